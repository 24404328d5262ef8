/*
 * Parses the product from the first element of the JSON array under PRODUCT_DET, fills the detail
 * views, and looks up its offers in the catalogue stored in shared preferences. Adding to the cart
 * checks the typed quantity, then merges it into any line with the same code2 or adds a new line.
 * The cart is then saved as JSON and the cart screen opens.
 */
package jalritec.sales.androidecommerceshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import jalritec.sales.androidecommerceshop.entity.CartObject;
import jalritec.sales.androidecommerceshop.entity.UserObject;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;
import jalritec.sales.androidecommerceshop.utils.Helper;

/**
 * Shows the product handed on under PRODUCT_DET and adds it to the cart with the chosen quantity.
 */
public class ProductDetailsActivity extends AppCompatActivity {
    /**
     * Stays null if PRODUCT_DET could not be parsed, and addToCart then refuses to add.
     */
    private JSONObject product;
    /**
     * Filled by offersFor and copied into new cart lines.
     */
    private String offers = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        setTitle(getIntent().getStringExtra("PRODUCT_NAME"));
        try {
            // A JSON error at any field skips the remaining fields, but the add button is still
            // wired below.
            product = new JSONArray(getIntent().getStringExtra("PRODUCT_DET")).getJSONObject(0);
            ((TextView) findViewById(R.id.product_name)).setText(product.getString("name"));
            ((TextView) findViewById(R.id.product_description)).setText(product.getString("description"));
            ((TextView) findViewById(R.id.product_price)).setText("\u20B9 " + product.getString("price"));
            offers = offersFor(product.getString("code2"));
            ((TextView) findViewById(R.id.product_offers)).setText(offers);
            Glide.with(this).load(product.getString("image")).placeholder(R.drawable.wait_load)
                    .into((ImageView) findViewById(R.id.product_image));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        findViewById(R.id.add_to_cart).setOnClickListener(v -> addToCart());
    }

    /** The prod_offers of the catalogue row with this prodCode, or "". */
    private String offersFor(String code) {
        // The catalogue is a JSON array of rows kept under prodCtgry. A missing or unparseable
        // value ends in the catch and gives "".
        String catalogue = getSharedPreferences("JalritecSales", Context.MODE_PRIVATE).getString("prodCtgry", "");
        try {
            JSONArray rows = new JSONArray(catalogue);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (row.getString("prodCode").equals(code)) {
                    // The first matching row wins, and a row without prod_offers gives "".
                    return row.optString("prod_offers", "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void addToCart() {
        String quantityText = ((EditText) findViewById(R.id.product_quantity)).getText().toString().trim();
        // Only plain digits are accepted, so "2.5", "-1" or "" become 0 and are rejected below.
        int quantity = quantityText.matches("\\d+") ? Integer.parseInt(quantityText) : 0;
        if (quantity < 1 || product == null) {
            Helper.displayErrorMessage(this, "Enter a quantity of at least 1");
            return;
        }
        CustomApplication app = (CustomApplication) getApplication();
        Gson gson = app.getGsonObject();
        UserObject user = app.getLoginFbeUser2();
        List<CartObject> cart = app.cartItems();
        try {
            String code = product.getString("code2");
            boolean found = false;
            // Every line with the same code2 gets the added quantity, and no new line is made. For
            // example, a line of 2 with 3 typed becomes 5.
            for (CartObject item : cart) {
                if (item.getCode2().equals(code)) {
                    item.setQuantity(item.getQuantity() + quantity);
                    found = true;
                }
            }
            if (!found) {
                // A new line takes PRODUCT_ID (0 if absent) and the price and size parsed with
                // toFloat. It takes the user's id, or "" when no user is stored, and the product's
                // quantity field as capQty.
                cart.add(new CartObject(getIntent().getIntExtra("PRODUCT_ID", 0), code, product.getString("name"),
                        product.getString("description"), product.getString("image"), toFloat(product.getString("price")),
                        quantity, toFloat(product.getString("size")), user == null ? "" : String.valueOf(user.getId()),
                        offers, Helper.getUpdateAt(), product.getString("quantity")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error nothing is saved and the cart does not open.
            return;
        }
        app.getShared().updateCartItems(gson.toJson(cart));
        startActivity(new Intent(this, CartActivity.class));
    }

    /**
     * Non-numeric text such as "1kg" becomes 0 instead of throwing.
     */
    private static float toFloat(String text) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
