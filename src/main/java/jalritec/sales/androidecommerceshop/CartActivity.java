/*
 * Shows the stored cart in a list, lets each row raise or lower its quantity or drop the line, and
 * starts checkout. Every row change goes through cartChanged, which writes the whole cart back as
 * JSON, redraws the list and recomputes the total, so the stored copy, the list and the total stay
 * in step. Checkout reads the user's saved addresses from Firebase once and opens either address
 * selection or the new-address form, handing on the cart as JSON and the user id.
 */
package jalritec.sales.androidecommerceshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;
import java.util.List;

import jalritec.sales.androidecommerceshop.adapter.CartViewHolder;
import jalritec.sales.androidecommerceshop.entity.CartObject;
import jalritec.sales.androidecommerceshop.entity.UserObject;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;

/**
 * The cart that CustomSharedPreference keeps: change quantities, remove lines, and check out.
 */
public class CartActivity extends AppCompatActivity {
    /**
     * Formats money with exactly two decimals, so 12.5 shows as "12.50".
     */
    private final DecimalFormat precision = new DecimalFormat("0.00");
    private CustomApplication app;
    /**
     * Shared by the adapter and every handler, and rows edit its CartObjects in place.
     */
    private List<CartObject> cart;
    private TextView total, empty;
    private RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        setTitle("Cart");
        app = (CustomApplication) getApplication();
        cart = app.cartItems();
        total = (TextView) findViewById(R.id.cart_total);
        empty = (TextView) findViewById(R.id.cart_empty);
        list = (RecyclerView) findViewById(R.id.cart_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new CartAdapter());
        findViewById(R.id.checkout).setOnClickListener(v -> checkout());
        // Sets the empty label, the checkout button and the total before the first interaction.
        showTotal();
    }

    /**
     * Needed after any change to cart or its items. The items are changed in place, so without
     * notifyDataSetChanged the list would show old quantities, and without the write the stored
     * cart would lose the change.
     */
    private void cartChanged() {
        app.getShared().updateCartItems(app.getGsonObject().toJson(cart));
        list.getAdapter().notifyDataSetChanged();
        showTotal();
    }

    private void showTotal() {
        // An empty cart shows the empty label and disables checkout, so no empty order can start.
        empty.setVisibility(cart.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.checkout).setEnabled(!cart.isEmpty());
        // The subtotal comes from the application's getSubtotalAmount over the current lines.
        total.setText("Total: \u20B9 " + precision.format(app.getSubtotalAmount(cart)));
    }

    /** AddressSelect when the user has a saved address, else NewAddressActivity first. */
    private void checkout() {
        final UserObject user = app.getLoginFbeUser2();
        // The cart is serialised at the tap, so the order handed on is the cart as it was when
        // checkout started.
        final String finalOrder = app.getGsonObject().toJson(cart);
        final String userId = String.valueOf(user.getId());
        // Prefers the signed-in Firebase uid and falls back to the fbaUserId stored with the user
        // when no Firebase user is signed in.
        String uid = FirebaseAuth.getInstance().getCurrentUser() != null
                ? FirebaseAuth.getInstance().getCurrentUser().getUid() : user.getfbaUserId();
        // Reads the address list once instead of listening for changes, and the next screen is
        // chosen when the data arrives.
        FirebaseDatabase.getInstance().getReference("userAdrs/" + uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean hasAddress = false;
                for (DataSnapshot address : dataSnapshot.getChildren()) {
                    // An address counts unless it has an isDelete child equal to "Yes", and one
                    // live address is enough. For example, two children, one with isDelete "Yes"
                    // and one without isDelete, give true.
                    hasAddress |= !address.hasChild("isDelete") || !"Yes".equals(address.child("isDelete").getValue());
                }
                Intent intent;
                if (hasAddress) {
                    intent = new Intent(CartActivity.this, AddressSelect.class);
                    intent.putExtra("REDEEM", false);
                } else {
                    // With no live address the user adds one first. ADDRESS_ID 0 and ENTRY_TYPE
                    // ADD mark a new entry, and zeroAdrsCont tells the form there were none.
                    intent = new Intent(CartActivity.this, NewAddressActivity.class);
                    intent.putExtra("ENTRY_TYPE", "ADD");
                    intent.putExtra("USER_ID", user.getId());
                    intent.putExtra("ADDRESS_ID", 0L);
                    intent.putExtra("zeroAdrsCont", "true");
                    intent.putExtra("orderedItemssize", String.valueOf(cart.size()));
                    intent.putExtra("REDEEM", "false");
                }
                // Both paths carry the user id and the cart JSON on to the next screen.
                intent.putExtra("user_id", userId);
                intent.putExtra("FINAL_ORDER", finalOrder);
                startActivity(intent);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Each row is a position in cart, and getItemCount follows its size.
     */
    private class CartAdapter extends RecyclerView.Adapter<CartViewHolder> {
        @Override
        public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CartViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(CartViewHolder holder, int position) {
            final CartObject item = cart.get(position);
            holder.orderName.setText(item.getName() + " " + item.getDescription());
            holder.orderPack.setText("Pack: " + item.getSize());
            holder.orderPrice.setText("\u20B9 " + precision.format(item.getPrice()));
            holder.orderQuantity.setText(String.valueOf(item.getQuantity()));
            // The line amount is price times quantity, so 12.5 × 3 shows "= ₹ 37.50".
            holder.orderAmount.setText("= \u20B9 " + precision.format(item.getPrice() * item.getQuantity()));
            // The offers text and its icon show only when the line has offers, and getProdOffers
            // turns null into "".
            boolean offers = !item.getProdOffers().isEmpty();
            holder.prodoffers.setText(item.getProdOffers());
            holder.prodoffers.setVisibility(offers ? View.VISIBLE : View.GONE);
            holder.imgOffers.setVisibility(offers ? View.VISIBLE : View.GONE);
            // The handlers capture the item, not the position, so they act on the right line even
            // after earlier lines are removed.
            holder.plusButton.setOnClickListener(v -> {
                item.setQuantity(item.getQuantity() + 1);
                cartChanged();
            });
            holder.minusButton.setOnClickListener(v -> {
                // Quantity never drops below 1 from here, and a whole line is taken out only by
                // the remove button.
                if (item.getQuantity() > 1) {
                    item.setQuantity(item.getQuantity() - 1);
                    cartChanged();
                }
            });
            holder.removeOrder.setOnClickListener(v -> {
                cart.remove(item);
                cartChanged();
            });
        }

        @Override
        public int getItemCount() {
            return cart.size();
        }
    }
}
