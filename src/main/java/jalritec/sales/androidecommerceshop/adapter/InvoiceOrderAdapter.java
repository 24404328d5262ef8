/*
 * Lists past invoice orders as cards, each with delivery address, date, totals, a nested item list
 * drawn by CheckoutAdapter and a reorder button. The constructor reads the Gson instance from the
 * application and the product catalogue JSON from shared preferences. On reorder, the items are
 * refreshed against that catalogue and written to the Firebase node "userCarts/<uid>" after it is
 * cleared. They are then saved locally as JSON through the application's shared helper, and
 * CartActivity opens. The context must be an Activity whose application is CustomApplication,
 * because both the constructor and the click handler cast it.
 */
package jalritec.sales.androidecommerceshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jalritec.sales.androidecommerceshop.CartActivity;
import jalritec.sales.androidecommerceshop.R;
import jalritec.sales.androidecommerceshop.entity.CartObject;
import jalritec.sales.androidecommerceshop.entity.InvoiceOrder;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceOrderAdapter extends
        RecyclerView.Adapter<InvoiceOrderAdapter.Viewholder>{

    /**
     * The orders shown, one card per entry.
     */
    private ArrayList<InvoiceOrder> data;
    /**
     * Holds the order from the most recent bind; the click handler works from its own captured
     * item list, not from this field.
     */
    private InvoiceOrder model;
    private Context context;
    /**
     * Firebase user id, filled on the first reorder click when a user is signed in, then reused by
     * every card of this adapter.
     */
    private String fbaUserId = "";
    private SharedPreferences prefs;
    /**
     * Parsed catalogue; it starts empty, so lookups find no match when nothing could be parsed.
     */
    private JSONArray jsonArr = new JSONArray();
    private String dispType = "",prodCtgry="";
    private Gson mGson;

    public InvoiceOrderAdapter(ArrayList<InvoiceOrder> dataItem,Context adapterContext,String mdispType) {
        this.data = dataItem;
        this.context = adapterContext;
        this.dispType = mdispType;
        mGson = ((CustomApplication) ((Activity) context).getApplication()).getGsonObject();

        prefs = context.getSharedPreferences(
                "JalritecSales", Context.MODE_PRIVATE);
        // The product catalogue is stored as JSON under "prodCtgry". On reorder its price and
        // offers take precedence over the order's. If the stored text does not parse as an array,
        // the exception is printed and jsonArr stays empty, so the order's own values are kept.
        prodCtgry = prefs.getString("prodCtgry", "");
        try {
            jsonArr = new JSONArray(prodCtgry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.user_in_order, parent, false);
        return new Viewholder(v);
    }

    @Override
    public void onBindViewHolder(final Viewholder holder, int position) {

        // Get the current item
        model = data.get(position);
        // Get the Address and parse it
        String adr = model.getaddress();
        JSONObject mJobj;
        String getAddress = "";
        // Cleared before parsing, so a recycled card shows no address instead of the previous
        // order's when the address JSON lacks a key or fails to parse.
        holder.txtaddress.setText(getAddress);
        try {
            // The address is a JSON object whose keys build three lines: name and mobile, the two
            // address lines, then area and city.
            mJobj = new JSONObject(adr);
            getAddress = mJobj.getString("FULL_NAME") + ", " + mJobj.getString("MOBILE");
            getAddress += "\n" + mJobj.getString("ADDRESS_1") + ", " + mJobj.getString("ADDRESS_2");
            getAddress += "\n" + mJobj.getString("AREA") + ", " + mJobj.getString("CITY");
            holder.txtaddress.setText(getAddress);
        } catch (Exception e) {
            Log.e("jInvOrder", "json Exception: " + e.getMessage());
        }

        // Load the order items here
        final List<CartObject> checkoutList = model.getorder_details();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        holder.checkoutRecyclerView.setLayoutManager(linearLayoutManager);
        holder.checkoutRecyclerView.setHasFixedSize(true);

        // Passing this adapter's display type on lets the nested list show or hide prices and
        // offers for this screen.
        CheckoutAdapter adapter = new CheckoutAdapter(context, checkoutList,this.dispType);
        holder.checkoutRecyclerView.setAdapter(adapter);

        holder.btn_reorder.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Check the empty value of fbaUserId
                if(fbaUserId.equals("")) {
                    // Check if user connected
                    if (FirebaseAuth.getInstance().getCurrentUser() != null)
                    {
                        fbaUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    }
                }

                // The whole remote cart is first overwritten with an empty value, so the reorder
                // replaces the cart instead of adding to it.
                DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference("userCarts/"+ fbaUserId);
                databaseRef.setValue("");

                List<CartObject> cartLst = new ArrayList<>();
                // Loop through the order items, refreshing price and offers from the stored catalogue
                for (CartObject co : checkoutList) {
                    try {
                        // Each catalogue entry whose prodCode matches the item's code2 overwrites
                        // the item's price and offer text. For example, a catalogue price of
                        // "12.50" against an item price of 10.0 sets the price to 12.5. Items
                        // change in place, so the order's own list sees the new values. A
                        // JSONException ends the scan for that item only, and the item is still
                        // added with whatever was updated before it.
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jObj = jsonArr.getJSONObject(i);
                            if(jObj.getString("prodCode").equals(co.getCode2())) {
                                if(Float.parseFloat(jObj.getString("price"))!=co.getPrice()) {
                                    co.setPrice(Float.parseFloat(jObj.getString("price")));
                                }
                                if(!(jObj.getString("prod_offers").equals(co.getProdOffers()))) {
                                    co.setProdOffers(jObj.getString("prod_offers"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Add items to Cart, the same ones as the remote cart
                    cartLst.add(co);
                    // Each item goes under a new generated child key of the cart node, so the
                    // remote entries match cartLst one to one.
                    databaseRef.push().setValue(co);
                }
                ((CustomApplication) ((Activity) context).getApplication()).getShared().updateCartItems("");
                // The local cart is first set to an empty string, then to the Gson JSON of the
                // refreshed list, so it matches the remote cart.
                String strCart = mGson.toJson(cartLst);
                ((CustomApplication) ((Activity) context).getApplication()).getShared().updateCartItems(strCart);

                // Opens the cart screen after both copies of the cart hold the reordered items.
                Intent cart = new Intent(context, CartActivity.class);
                context.startActivity(cart);
            }
        });
        // Set the values of the invoice order
        holder.txtuserid.setText(model.getuserid());
        holder.txtorderId.setText(model.getOrderId());
        String fromDate = model.getorderDate();
        // Order dates are stored as year-month-day and shown as day-month-year. If parsing fails,
        // the exception is printed and the date view keeps its previous text.
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");
        String showDate = "";
        try {
            Date date = originalFormat.parse(fromDate);
            showDate = targetFormat.format(date);
            holder.txtorderDate.setText(showDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.txtorder_size.setText(model.getorder_size());
        holder.txtdiscount.setText(model.getdiscount());
        holder.txttax.setText(model.gettax());
        holder.txtfin_cost.setText(model.getfin_cost());
        holder.txtshipping.setText(model.getshipping());
        holder.txtpayment_method.setText(model.getpayment_method());
        holder.txtfba_user.setText(model.getfba_user());
        holder.txtadtnlNotes.setText(model.getadtnlNotes());
        holder.txtcKey.setText(model.getcKey());
        // These six views are filled but hidden on every bind; the other views keep the visibility
        // given in the layout.
        holder.txtuserid.setVisibility(View.GONE);
        holder.txtorder_size.setVisibility(View.GONE);
        holder.txtdiscount.setVisibility(View.GONE);
        holder.txttax.setVisibility(View.GONE);
        holder.txtfba_user.setVisibility(View.GONE);
        holder.txtcKey.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up every view of one invoice card once by id, including the reorder button and the
     * nested RecyclerView for the order's items.
     */
    public static class Viewholder extends RecyclerView.ViewHolder {
        public TextView txtuserid;
        public TextView txtorderId;
        public TextView txtorderDate;
        public TextView txtorder_size;
        public TextView txtdiscount;
        public TextView txttax;
        public TextView txtfin_cost;
        public TextView txtaddress;
        public TextView txtshipping;
        public TextView txtpayment_method;
        public TextView txtfba_user;
        public TextView txtadtnlNotes;
        public TextView txtcKey;
        public Button btn_reorder;
        public RecyclerView checkoutRecyclerView;

        public Viewholder(View itemView) {
            super(itemView);

            txtuserid = (TextView) itemView.findViewById(R.id.txtuserid);
            txtorderId = (TextView) itemView.findViewById(R.id.txtorderId);
            txtorderDate = (TextView) itemView.findViewById(R.id.txtorderDate);
            txtorder_size = (TextView) itemView.findViewById(R.id.txtorder_size);
            txtdiscount = (TextView) itemView.findViewById(R.id.txtdiscount);
            txttax = (TextView) itemView.findViewById(R.id.txttax);
            txtfin_cost = (TextView) itemView.findViewById(R.id.txtfin_cost);
            txtaddress = (TextView) itemView.findViewById(R.id.txtaddress);
            txtshipping = (TextView) itemView.findViewById(R.id.txtshipping);
            txtpayment_method = (TextView) itemView.findViewById(R.id.txtpayment_method);
            txtfba_user = (TextView) itemView.findViewById(R.id.txtfba_user);
            txtadtnlNotes = (TextView) itemView.findViewById(R.id.txtadtnlNotes);
            txtcKey = (TextView) itemView.findViewById(R.id.txtcKey);

            btn_reorder = (Button) itemView.findViewById(R.id.btn_reorder);
            checkoutRecyclerView = (RecyclerView) itemView.findViewById(R.id.checkout_item);
        }
    }
}
