/*
 * Each category row shows its name and its image loaded by Glide, with a placeholder while
 * loading. Tapping a row starts CategoryProductActivity with the category's name under
 * CATEGORY_NAME and its id, as a string, under CATEGORY_ID. The list is kept as given, and its
 * size drives getItemCount.
 */
package jalritec.sales.androidecommerceshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import jalritec.sales.androidecommerceshop.CategoryProductActivity;
import jalritec.sales.androidecommerceshop.R;
import jalritec.sales.androidecommerceshop.entity.CategoryObject;

/**
 * Binds category rows; a row opens CategoryProductActivity for that category.
 */
public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryViewHolder> {
    /**
     * Used both for Glide and to start the next screen.
     */
    private final Context context;
    private final List<CategoryObject> categories;

    public ProductCategoryAdapter(Context context, List<CategoryObject> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public ProductCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductCategoryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_category_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductCategoryViewHolder holder, int position) {
        final CategoryObject category = categories.get(position);
        holder.categoryName.setText(category.getName());
        Glide.with(context).load(category.getImage()).placeholder(R.drawable.wait_load).into(holder.categoryImage);
        // The listener is set on each bind, so a recycled row opens the category it currently
        // shows.
        holder.mView.setOnClickListener(v -> {
            Intent intent = new Intent(context, CategoryProductActivity.class);
            intent.putExtra("CATEGORY_NAME", category.getName());
            intent.putExtra("CATEGORY_ID", String.valueOf(category.getId()));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
