/*
 * Lists the signed-in user's past orders from the Firebase Realtime Database in a RecyclerView.
 * onCreate shows a progress bar and calls loadOrders. loadOrders reads the user's order dates and
 * starts one LoadOrdersforDate read per date, skipping a date that repeats the one just before it.
 * Each of those reads parses its orders into InvoiceOrder objects and appends them to the shared
 * resultsOrder list. A countdown field and a flag track the reads still pending, and
 * doLoadOrderList checks them every 200 ms until all have answered; showOrderList then reverses
 * the list and gives it to an InvoiceOrderAdapter.
 */
package jalritec.sales.androidecommerceshop;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jalritec.sales.androidecommerceshop.adapter.InvoiceOrderAdapter;
import jalritec.sales.androidecommerceshop.entity.CartObject;
import jalritec.sales.androidecommerceshop.entity.InvoiceOrder;
import jalritec.sales.androidecommerceshop.utils.Helper;

/**
 * Shows the signed-in user's previous orders. Order dates are read first, then the orders under
 * each date are fetched, and the list is built once polling sees every one of those loads answer.
 */
public class OrdersActivity extends AppCompatActivity {

    /**
     * Shown while loading; hidden when the list is attached or when the date read is empty or
     * fails.
     */
    private ProgressBar progressBar;
    RecyclerView recycler_view;
    /**
     * Shared result list, recreated on each loadOrders call and appended to by every date
     * listener; showOrderList reverses it in place before giving it to the adapter.
     */
    ArrayList<InvoiceOrder> resultsOrder;
    /**
     * Empty until loadOrders fills it from the signed-in user; if nobody is signed in it stays
     * empty and the database paths are built with an empty id segment.
     */
    String fbaUserId = "";
    /**
     * Countdown of order-date children not yet accounted for: set to the child count, then lowered
     * once per skipped child and once per answered or cancelled date read.
     */
    long totDBDate = 0;
    /**
     * Set to true by a date listener when its read finishes and cleared while requests are issued,
     * so the poll cannot pass before at least one read has answered.
     */
    boolean loadedOrderRec = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        this.setTitle("Previous Orders");
        // Fixed to portrait, so turning the device does not cause the configuration change that
        // would recreate the activity while reads are pending.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up button is
        // set only when there is one.
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        /*____for recycler view___*/
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view); //select the rv in xml

        // The views must be looked up before this call, because the callbacks it starts use
        // progressBar and recycler_view.
        loadOrders();
    }

    void loadOrders(){

        //take the signed-in user's id if none is set yet
        if(fbaUserId.equals("")) {
            // getCurrentUser returns null when no one is signed in, which leaves the id empty.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                fbaUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            }
        }

        // A new list on each call, so a repeated load does not keep orders from an earlier one.
        resultsOrder = new ArrayList<>();
        // Each child under this node holds a date string, which becomes a path segment for that
        // date's orders.
        DatabaseReference mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference("userOrdersDate/" + fbaUserId);
        mFirebaseDatabaseReference.addListenerForSingleValueEvent(
                new ValueEventListener() {
                    // Last date a request was issued for; it belongs to this listener, so it
                    // starts empty on every loadOrders call.
                    String cDate = "";
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if(dataSnapshot.getValue() != null) {
                            totDBDate = dataSnapshot.getChildrenCount();
                            loadedOrderRec = false;
                            for(DataSnapshot datesnapshot : dataSnapshot.getChildren()) {
                                // Compares only with the previously requested date, so just a
                                // repeat of the date directly before is skipped. Example: child
                                // values d1, d1, d2 set the countdown to 3; the second d1 takes it
                                // to 2, and the answers for d1 and d2 bring it to 0.
                                if (!cDate.equals(datesnapshot.getValue().toString())) {
                                    loadedOrderRec = false;
                                    cDate = datesnapshot.getValue().toString();
                                    // Children of userOrders/<date>/<uid> are that day's orders.
                                    LoadOrdersforDate("userOrders/" + cDate + "/" + fbaUserId);
                                } else {
                                    // A child that issued no request counts down here; one that
                                    // did counts down when its date's answer arrives.
                                    totDBDate--;
                                }
                            }
                            // Starts the polling loop 200 ms after all requests have been issued.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doLoadOrderList();
                                }
                            }, 200);
                        }
                        else {
                            // No date entries at all: no polling starts and no adapter is set;
                            // only the dialog is shown.
                            progressBar.setVisibility(View.GONE);
                            Helper.showMessageDialog(OrdersActivity.this, "No previous orders found...");
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w("NoLoad", "onCancelled", databaseError.toException());
                        // Same end state as an empty result, with a different message.
                        progressBar.setVisibility(View.GONE);
                        Helper.showMessageDialog(OrdersActivity.this, "Previous orders not loaded...");
                    }
                });
    }

    /**
     * Re-posts itself every 200 ms until the countdown is 0 and a date listener has set the flag,
     * so every requested date has answered, then builds the list after another 200 ms. All of
     * this runs on the main looper, as do the database callbacks, so the shared fields need no
     * locking.
     */
    void doLoadOrderList(){

        // poll until all order dates have been loaded
        if(totDBDate == 0 && loadedOrderRec)
        {
            // Another 200 ms pause before the list is built.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showOrderList();
                }
            }, 200);
        }
        else {
            // Not done yet, so check again in 200 ms; the loop has no limit and repeats until the
            // countdown and the flag agree.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doLoadOrderList();
                }
            }, 200);
        }
    }

    void showOrderList(){

        // Reverses the order in which listeners appended entries; since date reads can answer in
        // any order, the final order depends on that arrival order as well as on each snapshot's
        // child order.
        Collections.reverse(resultsOrder);

        System.out.println( "resultsOrderSize=" + resultsOrder.size());

        RecyclerView.LayoutManager layoutManager= new LinearLayoutManager(getApplicationContext());
        recycler_view.setLayoutManager(layoutManager);
        InvoiceOrderAdapter invoiceOrderAdapter = new InvoiceOrderAdapter(resultsOrder, OrdersActivity.this, "orderLists");
        recycler_view.setAdapter(invoiceOrderAdapter);
        // Hidden only after the adapter is set.
        progressBar.setVisibility(View.GONE);
    }
    /**
     * Each call lowers the countdown exactly once and sets the flag, whether the read returns
     * orders, returns nothing, or is cancelled.
     */
    void LoadOrdersforDate(String ordersPath){

            DatabaseReference mFirebaseDatabaseReference2 = FirebaseDatabase.getInstance().getReference(ordersPath);
            mFirebaseDatabaseReference2.addListenerForSingleValueEvent(
                    new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {

                                // Each child is one order, kept under its database key.
                                for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {

                                    Helper.Log_StringShow("childSnapshot2=" + childSnapshot.getValue().toString());

                                    // Line items of the order; a missing order_details node has no
                                    // children and gives an empty cart list.
                                    DataSnapshot dataOrderDetails = childSnapshot.child("order_details");
                                    List<CartObject> cartObjectList = new ArrayList<CartObject>();

                                    for (DataSnapshot dataorderDsn : dataOrderDetails.getChildren()) {

                                        Helper.Log_StringShow("childSnapshot=O2=" + dataorderDsn.getValue().toString());
                                        // id and quantity are parsed as int and price and size as
                                        // float, so a non-numeric value throws
                                        // NumberFormatException. Optional fields get defaults:
                                        // user_id and prodOffers become "", updateAt comes from
                                        // Helper.getUpdateAt(), and capQty becomes "0".
                                        CartObject cartObject = new CartObject(
                                                Integer.parseInt(dataorderDsn.child("id").getValue().toString()),
                                                dataorderDsn.child("code2").getValue().toString(),
                                                dataorderDsn.child("name").getValue().toString(),
                                                dataorderDsn.child("description").getValue().toString(),
                                                dataorderDsn.child("image").getValue().toString(),
                                                Float.parseFloat(dataorderDsn.child("price").getValue().toString()),
                                                Integer.parseInt(dataorderDsn.child("quantity").getValue().toString()),
                                                Float.parseFloat(dataorderDsn.child("size").getValue().toString()),
                                                dataorderDsn.hasChild("user_id") ? dataorderDsn.child("user_id").getValue().toString() : "",
                                                dataorderDsn.hasChild("prodOffers") ? dataorderDsn.child("prodOffers").getValue().toString() : "",
                                                dataorderDsn.hasChild("updateAt") ? dataorderDsn.child("updateAt").getValue().toString() : Helper.getUpdateAt(), dataorderDsn.hasChild("capQty") ? dataorderDsn.child("capQty").getValue().toString() : "0");
                                        cartObjectList.add(cartObject);

                                    }

                                    // Every field except updateAt and orderId is read without a
                                    // presence check; those two fall back to Helper.getUpdateAt()
                                    // and "".
                                    InvoiceOrder invoiceOrder = new InvoiceOrder(
                                            childSnapshot.child("userid").getValue().toString(),
                                            childSnapshot.child("orderDate").getValue().toString(),
                                            childSnapshot.child("order_size").getValue().toString(),
                                            childSnapshot.child("discount").getValue().toString(),
                                            childSnapshot.child("tax").getValue().toString(),
                                            childSnapshot.child("fin_cost").getValue().toString(),
                                            childSnapshot.child("address").getValue().toString(),
                                            childSnapshot.child("shipping").getValue().toString(),
                                            childSnapshot.child("payment_method").getValue().toString(),
                                            childSnapshot.child("adtnlNotes").getValue().toString(),
                                            childSnapshot.child("fba_user").getValue().toString(),
                                            childSnapshot.hasChild("updateAt") ? childSnapshot.child("updateAt").getValue().toString() : Helper.getUpdateAt(),
                                            childSnapshot.hasChild("orderId") ? childSnapshot.child("orderId").getValue().toString() : "",
                                            cartObjectList

                                    );
                                    // Keeps the order's database key, which the parsed fields do
                                    // not include.
                                    invoiceOrder.setcKey(childSnapshot.getKey());

                                    resultsOrder.add(invoiceOrder);

                                }
                            }
                            // Set by every date's answer, an empty one included, so the list is
                            // built even when no date held orders.
                            totDBDate--;
                            loadedOrderRec = true;

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.w("NoLoad", "onCancelled", databaseError.toException());
                            // A failed date still counts as answered, so polling can end and the
                            // orders other dates returned are still shown.
                            Helper.displayErrorMessage(OrdersActivity.this, "Some orders not loaded...");
                            totDBDate--;
                            loadedOrderRec = true;
                        }
                    });
    }
}
