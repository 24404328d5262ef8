/*
 * Builds a product list from the JSON array passed under ALL_CATEGORY, read into ProductObjects
 * through the application's Gson, and shows it with CategoryProductAdapter. Without that extra the
 * list stays empty but the screen still opens.
 */
package jalritec.sales.androidecommerceshop;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jalritec.sales.androidecommerceshop.adapter.CategoryProductAdapter;
import jalritec.sales.androidecommerceshop.entity.ProductObject;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;

/**
 * Lists the products of one catalogue row, handed on as JSON under ALL_CATEGORY.
 */
public class CategoryProductActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_product);
        String name = getIntent().getStringExtra("CATEGORY_NAME");
        String allCategory = getIntent().getStringExtra("ALL_CATEGORY");
        List<ProductObject> products = new ArrayList<>();
        if (allCategory != null) {
            ProductObject[] items = ((CustomApplication) getApplication()).getGsonObject()
                    .fromJson(allCategory, ProductObject[].class);
            products.addAll(Arrays.asList(items));
        }
        // The title is a non-empty CATEGORY_NAME, else "Products" for an empty list, else the
        // first product's name. For example, no name and products [Rice, Dal] give "Rice".
        setTitle(name != null && !name.isEmpty() ? name : products.isEmpty() ? "Products" : products.get(0).getNames());
        RecyclerView list = (RecyclerView) findViewById(R.id.product_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new CategoryProductAdapter(this, products));
    }
}
