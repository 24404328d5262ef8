/*
 * Holds the views of one product row for CategoryProductAdapter. The constructor finds six
 * children by id once, and mView keeps the whole row so the adapter can attach its tap listener
 * there.
 */
package jalritec.sales.androidecommerceshop.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jalritec.sales.androidecommerceshop.R;

public class CategoryProductViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public TextView code;
    public TextView description;
    public TextView price;
    public TextView inStock;
    public ImageView image;
    public View mView;

    public CategoryProductViewHolder(View itemView) {
        super(itemView);

        name = (TextView) itemView.findViewById(R.id.cap_name);
        code = (TextView) itemView.findViewById(R.id.cap_code);
        description = (TextView) itemView.findViewById(R.id.cap_description);
        price = (TextView) itemView.findViewById(R.id.cap_price);
        inStock = (TextView) itemView.findViewById(R.id.cap_in_stock);
        image = (ImageView) itemView.findViewById(R.id.cap_image);

        // The whole row, not a single child, is the tap target the adapter uses.
        mView = itemView;
    }
}
