/*
 * Shows a list of products in a RecyclerView and opens a details screen when a row is tapped. Each
 * row is inflated from one layout into a CategoryProductViewHolder. Each bind fills the holder
 * from the ProductObject at that position and loads its image with Glide. A tap packs the
 * product's fields into a one-element JSON array string and sends it to ProductDetailsActivity as
 * an intent extra, along with the id and name.
 */
package jalritec.sales.androidecommerceshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import org.json.JSONObject;

import jalritec.sales.androidecommerceshop.ProductDetailsActivity;
import jalritec.sales.androidecommerceshop.R;
import jalritec.sales.androidecommerceshop.entity.ProductObject;


public class CategoryProductAdapter extends RecyclerView.Adapter<CategoryProductViewHolder> {

    private static final String TAG = CategoryProductAdapter.class.getSimpleName();
    /**
     * Kept by reference, so the row count follows the caller's list; the adapter itself never adds
     * or removes items.
     */
    private List<ProductObject> productList;
    /**
     * Used both for Glide loads and to start the details activity when a row is tapped.
     */
    private Context context;


    public CategoryProductAdapter(Context context, List<ProductObject> productList) {

        this.context = context;
        this.productList = productList;
    }

    @Override
    public CategoryProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_in_category_layout, parent, false);

        return new CategoryProductViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(CategoryProductViewHolder holder, int position) {

        final ProductObject productObject = productList.get(position);
        // A null entry skips binding entirely, so a recycled holder keeps showing the item it was
        // last bound to.
        if (productObject != null) {


            final int id = productObject.getId();
            final String images = productObject.getImages();

            // Caches both the source and the resized image on disk. Decodes to at most 500 by 500
            // pixels, scaled to fit inside that box with its aspect ratio kept.
            Glide.with(context)
                    .load(images)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .override(500, 500)
                    .into(holder.image);

            holder.code.setText(productObject.getCode());
            holder.name.setText(productObject.getNames());
            holder.description.setText(productObject.getDescription());
            holder.price.setText("\u20B9 " + productObject.getPrice());
            holder.inStock.setText(productObject.getStatus());

            // A new listener replaces the old one on every bind, so a recycled row always opens
            // the product it currently shows.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Builds text such as [{"code2":"A1","name":"Cap",...}]. JSONObject.quote
                    // wraps each value in double quotes and escapes it, so every field arrives as
                    // a JSON string, price and quantity included.
                    String  Product_Details  = "[";
                    Product_Details +=   "{" ;
                    Product_Details +=   "\"code2\":" + JSONObject.quote(productObject.getCode()) ;
                    Product_Details +=  ",\"name\":" + JSONObject.quote(productObject.getNames()) ;
                    Product_Details +=   ",\"description\":" + JSONObject.quote(productObject.getDescription()) ;
                    Product_Details +=   ",\"image\":" + JSONObject.quote(productObject.getImages()) ;
                    Product_Details +=   ",\"price\":" + JSONObject.quote(productObject.getPrice()) ;
                    Product_Details +=   ",\"color\":" + JSONObject.quote(productObject.getColor()) ;
                    Product_Details +=   ",\"size\":" + JSONObject.quote(productObject.getSize()) ;
                    Product_Details +=   ",\"quantity\":" + JSONObject.quote(productObject.getQuantity()) ;
                    Product_Details +=   ",\"status\":" + JSONObject.quote(productObject.getStatus()) ;
                    Product_Details +=   "}" ;
                    Product_Details += "]";

                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                    intent.putExtra("PRODUCT_ID", id);
                    intent.putExtra("PRODUCT_NAME", productObject.getNames());
                    intent.putExtra("PRODUCT_DET", Product_Details);

                    context.startActivity(intent);


                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }


}
