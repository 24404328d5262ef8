/*
 * Caches the name, image and price views of one category row, plus the row view itself. They are
 * looked up once in the constructor so an adapter can bind them without searching the layout
 * again.
 */
package jalritec.sales.androidecommerceshop.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jalritec.sales.androidecommerceshop.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {

    public View mItemView;
    public ImageView categoryImage;
    public TextView categoryName;
    public TextView categoryPrice;

    public CategoryViewHolder(View itemView) {
        super(itemView);

        mItemView = itemView;
        categoryName = itemView.findViewById(R.id.category_name);
        categoryImage = itemView.findViewById(R.id.category_image);
        categoryPrice = itemView.findViewById(R.id.category_price);
    }
}
