/*
 * Wraps the private "JalritecSales" preferences file. It keeps two JSON strings under fixed keys:
 * the signed-in user under login_fbe_2 and the cart under cart_items. Each setter replaces the
 * whole string, and each getter returns an empty string when nothing was saved.
 */
package jalritec.sales.androidecommerceshop.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "JalritecSales" preferences: the signed-in user under login_fbe_2 and the local cart.
 */
public class CustomSharedPreference {
    private final SharedPreferences prefs;

    public CustomSharedPreference(Context context) {
        prefs = context.getSharedPreferences("JalritecSales", Context.MODE_PRIVATE);
    }

    public void setUserData(String userJson) {
        // commit writes synchronously, so the value is on disk when this returns.
        prefs.edit().putString("login_fbe_2", userJson).commit();
    }

    public String getUserData() {
        // An empty string here means no user is stored, which CustomApplication turns into null.
        return prefs.getString("login_fbe_2", "");
    }

    public void updateCartItems(String cartJson) {
        // The whole cart is replaced by the given JSON. Items are not merged.
        prefs.edit().putString("cart_items", cartJson).commit();
    }

    public String getCartItems() {
        // An empty string means no cart has been saved yet.
        return prefs.getString("cart_items", "");
    }
}
