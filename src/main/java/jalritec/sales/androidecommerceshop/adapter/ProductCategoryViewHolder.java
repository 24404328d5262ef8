/*
 * Caches the image and name views of one category row, looked up once per inflated row, so an
 * adapter can fill them on each bind.
 */
package jalritec.sales.androidecommerceshop.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jalritec.sales.androidecommerceshop.R;

public class ProductCategoryViewHolder extends RecyclerView.ViewHolder {
    public ImageView categoryImage;
    public TextView categoryName;
    /**
     * The root row view itself, kept so callers can reach the whole row and not only its children.
     */
    public View mView;

    public ProductCategoryViewHolder(View view) {
        super(view);
        categoryImage = (ImageView) view.findViewById(R.id.category_image);
        categoryName = (TextView) view.findViewById(R.id.category_name);
        mView = view;
    }
}
