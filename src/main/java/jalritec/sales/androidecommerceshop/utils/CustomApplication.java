/*
 * Keeps, for the life of the process, what several screens share: one Gson, the preferences
 * wrapper and the store server's base URL. It also builds the cart list that the preferences keep
 * as JSON and sums it. onCreate must run before any getter, because gson and shared stay null
 * until then. The cart methods chain: cartItems parses the stored JSON, cartItemCount counts it,
 * and the subtotal methods add up whatever list they are given.
 */
package jalritec.sales.androidecommerceshop.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jalritec.sales.androidecommerceshop.entity.CartObject;
import jalritec.sales.androidecommerceshop.entity.UserObject;

/**
 * Holds what the screens share: one Gson, the preferences wrapper, the store server's base URL
 * and the cart sums.
 */
public class CustomApplication extends Application {
    private Gson gson;
    private CustomSharedPreference shared;
    /**
     * Starts empty until setappSerVar is called or the first getappSerVar falls back to the stored
     * value.
     */
    private String appSerVar = "";

    @Override
    public void onCreate() {
        super.onCreate();
        gson = new Gson();
        shared = new CustomSharedPreference(getApplicationContext());
    }

    public Gson getGsonObject() {
        return gson;
    }

    public CustomSharedPreference getShared() {
        return shared;
    }

    /**
     * Only the in-memory value changes; nothing is written to preferences here.
     */
    public void setappSerVar(String appSer) {
        appSerVar = appSer;
    }

    public String getappSerVar() {
        // Once a non-empty value is held, later calls return it without touching preferences.
        if (TextUtils.isEmpty(appSerVar)) {
            // This reads the "JalritecSalesCRM" file, not the "JalritecSales" file that
            // CustomSharedPreference uses. If no appSer is stored, the result stays empty and the
            // read is tried again on the next call.
            appSerVar = getSharedPreferences("JalritecSalesCRM", Context.MODE_PRIVATE).getString("appSer", "");
        }
        return appSerVar;
    }

    /**
     * Returns null when no user JSON is stored; otherwise it returns the stored user parsed by
     * Gson.
     */
    public UserObject getLoginFbeUser2() {
        String json = shared.getUserData();
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, UserObject.class);
    }

    public List<CartObject> convertObjectArrayToListObject(CartObject[] items) {
        // A null array gives an empty list. The copy into a new ArrayList lets callers add and
        // remove items, which the fixed-size Arrays.asList view would not allow.
        return items == null ? new ArrayList<CartObject>() : new ArrayList<>(Arrays.asList(items));
    }

    /** The cart that CustomSharedPreference keeps, as a list. */
    public List<CartObject> cartItems() {
        // Parses the stored cart on every call. Changes made to the returned list are not saved
        // until the JSON is written back through updateCartItems.
        return convertObjectArrayToListObject(gson.fromJson(shared.getCartItems(), CartObject[].class));
    }

    public int cartItemCount() {
        return cartItems().size();
    }

    /**
     * Adds price times quantity for each item. For example, a 250.0 item with quantity 2 and a
     * 100.0 item with quantity 1 give 600.0. An empty list gives 0.
     */
    public double getSubtotalAmount(List<CartObject> items) {
        double total = 0;
        for (CartObject item : items) {
            total += item.getPrice() * item.getQuantity();
        }
        return total;
    }

    /**
     * Same sum as the amount, but with each item's size, so two items of size 1.5 give 3.0.
     */
    public double getSubtotalSize(List<CartObject> items) {
        double total = 0;
        for (CartObject item : items) {
            total += item.getSize() * item.getQuantity();
        }
        return total;
    }
}
