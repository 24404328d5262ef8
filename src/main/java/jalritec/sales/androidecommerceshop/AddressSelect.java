/*
 * Runs the checkout step of the shop. It reads the cart JSON, the redemption flag and the user id
 * from the launching intent, lists the cart lines, and shows the subtotal, the shipping and the
 * grand total. It reads the signed-in user's saved addresses from Firebase Realtime Database,
 * shows the account's default address and stores it as the delivery address. On confirm, the
 * selected radio button picks the path: card payment gets a semicolon-joined payload, cash on
 * delivery goes to phone verification, and a UPI intent returns through onActivityResult, whose
 * response is parsed before the same handoff. Fields filled in onCreate, showShippingAndTotal and
 * the address listener (AddressSelected, finalCost, shippingCost, couponDiscountType) are read
 * later by the click handlers. Child screens opened with request code 2002 trigger an address
 * reload when they return.
 */
package jalritec.sales.androidecommerceshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jalritec.sales.androidecommerceshop.adapter.CheckoutAdapter;
import jalritec.sales.androidecommerceshop.adapter.userAddressAdapter;
import jalritec.sales.androidecommerceshop.entity.CartObject;
import jalritec.sales.androidecommerceshop.entity.UserObject;
import jalritec.sales.androidecommerceshop.entity.useraddressObject;
import jalritec.sales.androidecommerceshop.network.GsonRequest;
import jalritec.sales.androidecommerceshop.network.VolleySingleton;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;
import jalritec.sales.androidecommerceshop.utils.CustomSharedPreference;
import jalritec.sales.androidecommerceshop.utils.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressSelect extends AppCompatActivity {
    private static final String TAG = AddressSelect.class.getSimpleName();
    private RecyclerView recyclerView;
    private RadioGroup radioGroup;
    private RadioButton payPalPayment, creditCardPayment,cashOnDelivery,GooglePay;
    private TextView adtnlNotes;
    private ProgressBar progressBar;
    public TextView btnSelect,fullname,mobile,address1,address2,area,city,state,pincode;
    private TextView orderItemCount, capItems, orderTotalAmount, orderVat, orderFullAmount, orderDiscount, capDiscount,orderShipping,selCaption;
    private TextView restaurantName, restaurantAddress;
    /**
     * Cart lines parsed from the FINAL_ORDER extra in onCreate; its size is sent as the item count
     * in both payment payloads.
     */
    private List<CartObject> checkoutOrder;
    private CustomSharedPreference shared;
    private UserObject user;
    private String user_id = "";
    /**
     * subTotal is the price sum, and subTotalSize is the amount compared with the free-shipping
     * threshold. finalCost is subTotal plus shippingCost once showShippingAndTotal has run.
     */
    private double subTotal, subTotalSize,finalCost;
    private int shippingCost;
    private Gson gson;
    Gson mGson;
    private float taxPercent;
    /**
     * JSON object text of the address to deliver to. It is empty until the address listener or
     * doGetAddressSelectChoice sets it, and the checkout button refuses to continue while it is
     * empty.
     */
    private String AddressSelected="";
    String fbaUserId="";
    String AdpStr="";
    /**
     * Two slots, coupon type then amount as text, both null when no cart line carries a coupon
     * type.
     */
    private String[] couponDiscountType;
    private boolean isDiscount = false;
    /**
     * userAccfba holds the adrs_key of the first account entry, which is the key of the default
     * address. userAccfba2 holds that entry's own key. respAdrsJson is the JSON array of all
     * loaded addresses.
     */
    String userAccfba="", userAccfba2 ="", respAdrsJson="";
    String adtnlNotesStr="";
    private String finalList;
    private FirebaseListAdapter<UserObject> adapterDb;
    private LinearLayout lnLyNotes;

    //code for upi payment
    final int UPI_PAYMENT = 9990;
    /**
     * Label returned by getSelectedPayment; the click handler sets it and doUpdatePostOrders and
     * the card payload read it.
     */
    String paymentSelected = "";
    private static final String GOOGLE_TEZ_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";
    /**
     * Stays 0 unless REDEEM is true, in which case the checkout click parses it from the coupon
     * amount.
     */
    int productDiscount=0;
    /**
     * Copy of AddressSelected taken at the moment of checkout, so a later address reload does not
     * change what gets sent.
     */
    String sAddress="";

    /**
     * Points at userAcc/<uid> and is read once per loadAddresses call.
     */
    DatabaseReference rootRef;
    // The live listener on the user's addresses, replaced on each reload and removed at destroy
    private DatabaseReference adrsRef;
    private ValueEventListener adrsListener;

    /**
     * Target list for the FirebaseListAdapter built in userAddressList552.
     */
    ListView listOfMessages;
    private DatabaseReference myDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_select);
        /****** Set Screen Orientation PORTRAIT **********/
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle("SELECT DELIVERY ADDRESS");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        lnLyNotes = (LinearLayout) findViewById(R.id.lnLyNotes);
        // getExtras() must be non-null, so the caller has to supply extras. getBoolean returns
        // false when REDEEM is absent, and the string extras come back null when missing.
        user_id = getIntent().getExtras().getString("user_id");
        isDiscount = getIntent().getExtras().getBoolean("REDEEM");
        finalList = getIntent().getExtras().getString("FINAL_ORDER");

        // fbaUserId starts from the app's cached login user and is replaced in loadAddresses when
        // a Firebase user is signed in.
        user = ((CustomApplication) getApplication()).getLoginFbeUser2();
        fbaUserId = user.getfbaUserId();

        // This field's RecyclerView holds the address cards that listResponse fills. The checkout
        // lines use a separate local RecyclerView further down.
        recyclerView = (RecyclerView) findViewById(R.id.address_in_user);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager2);
        recyclerView.setHasFixedSize(true);
        listOfMessages = (ListView) findViewById(R.id.list_of_messages);

        mGson = ((CustomApplication) getApplication()).getGsonObject();
        radioGroup = (RadioGroup)findViewById(R.id.radio_group);
        payPalPayment = (RadioButton)findViewById(R.id.pay_pal_payment);
        creditCardPayment = (RadioButton)findViewById(R.id.credit_card_payment);
        cashOnDelivery = (RadioButton)findViewById(R.id.cash_on_delivery);
        GooglePay = (RadioButton)findViewById(R.id.google_pay_payment);
        adtnlNotes = (TextView) findViewById(R.id.adtnlNotes);

        fullname = (TextView) findViewById(R.id.fullname);
        mobile = (TextView) findViewById(R.id.mobile);
        address1 = (TextView) findViewById(R.id.address1);
        address2 = (TextView) findViewById(R.id.address2);
        area = (TextView) findViewById(R.id.area);
        city = (TextView) findViewById(R.id.city);
        state = (TextView) findViewById(R.id.state);
        pincode = (TextView) findViewById(R.id.pincode);
        btnSelect = (TextView) findViewById(R.id.btnSelect);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address book checks and saves keys, so it gets the shown address's key.
                Intent intent = new Intent(AddressSelect.this, AddressManage.class);
                // respAdrsJson is still empty if the address listener has not fired yet. The
                // result comes back under 2002, and onActivityResult reloads the addresses unless
                // MESSAGE is BackKey.
                intent.putExtra("respAdrsJson", respAdrsJson);
                intent.putExtra("AddressSelected", userAccfba);
                intent.putExtra("userAccfba2", userAccfba2);
                intent.putExtra("fromCartAccount", "Cart");
                startActivityForResult(intent, 2002);
            }
        });
        // Without a network only the address load is skipped; the cart lines and totals below are
        // still built.
        if (!Helper.isNetworkAvailable(AddressSelect.this)) {
            Helper.displayErrorMessage(AddressSelect.this, getString(R.string.no_internet));
        } else {
            loadAddresses(user_id);
        }

        Button btnAddress = (Button)findViewById(R.id.btnSelectAdd);
        btnAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // AddressSelected is the JSON of the displayed address. It is empty until a
                // Firebase address arrives, and it is cleared again whenever a 2002 result
                // triggers a reload.
                if (AddressSelected.equals("")) {
                    Helper.displayErrorMessage(AddressSelect.this, "No address selected...");
                } else{
                    // getCheckedRadioButtonId returns -1 when no button in the group is checked,
                    // which the next test catches.
                    int checkedId = radioGroup.getCheckedRadioButtonId();

                    if (checkedId < 0) {
                        Helper.displayErrorMessage(AddressSelect.this,  "Payment option must be" +
                                " selected before checkout");
                    } else {

                        sAddress = AddressSelected;
                        Log.d(TAG, "Address: " + sAddress);
                        paymentSelected = getSelectedPayment();
                        Log.d(TAG, "Payment: " + paymentSelected);
                        if(isDiscount) {
                            // This parse needs a cart line with a coupon. If none had one, slot 1
                            // is null and Integer.parseInt throws NumberFormatException.
                            productDiscount = Integer.parseInt(couponDiscountType[1]);
                        }
                        // nextInt(90000000) gives 0 to 89999999, so the sum runs from 9999999 up
                        // to 99999998. For example, a draw of 12345 gives 10012344.
                        int transactionNo = new Random().nextInt(90000000) + 9999999;
                        String transactionId = "" + transactionNo;
                        // String concatenation of a double prints it with a decimal point, so a
                        // finalCost of 1150 is sent as "1150.0".
                        String amount = "" + finalCost;

                        // getSelectedPayment maps the UPI radio button to exactly this label, so
                        // selecting it shows an error and starts no payment. The numbered labels
                        // below are matched only on an equal string.
                        if (paymentSelected.equals("Google Pay")) {
                            Helper.displayErrorMessage(AddressSelect.this, "UPI Payment is not enabled...\nPlease select Cash On Delivery");
                        } else if (paymentSelected.equals("Google Pay3")) {
                            Uri uri = new Uri.Builder()
                                    .scheme("upi")
                                    .authority("pay")
                                    .appendQueryParameter("pa", "merchant@bank.example")
                                    .appendQueryParameter("pn", "Example Merchant")
                                    .appendQueryParameter("mc", "1234")
                                    .appendQueryParameter("tr", transactionId)
                                    .appendQueryParameter("tn", "test transaction note")
                                    .appendQueryParameter("am", amount)
                                    .appendQueryParameter("cu", "INR")
                                    .appendQueryParameter("url", "https://www.merchant.example")
                                    .build();

                            Intent upiPayIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            upiPayIntent.setData(uri);
                            upiPayIntent.setPackage(GOOGLE_TEZ_PACKAGE_NAME);
                            // The payment app's answer comes back to onActivityResult under
                            // UPI_PAYMENT and is parsed in upiPaymentDataOperation.
                            startActivityForResult(upiPayIntent, UPI_PAYMENT);
                        } else if (paymentSelected.equals("Google Pay2")) {
                            Uri uri = Uri.parse("upi://pay").buildUpon()
                                    .appendQueryParameter("pa", "merchant@bank.example")
                                    .appendQueryParameter("pn", "Example Merchant")
                                    .appendQueryParameter("tn", "")
                                    .appendQueryParameter("am", amount)
                                    .appendQueryParameter("cu", "INR")
                                    .build();
                        } else if (paymentSelected.equals("Google Pay4")) {
                            double amt = finalCost;
                            // This variant lets the user choose any installed UPI app.
                            // resolveActivity returns null when no app handles the intent;
                            // starting it anyway would throw ActivityNotFoundException, so a toast
                            // is shown instead.
                            Uri uri = Uri.parse("upi://pay").buildUpon()
                                    .appendQueryParameter("pa", "merchant@bank.example")
                                    .appendQueryParameter("pn", "Example Merchant")
                                    .appendQueryParameter("mc", "")
                                    .appendQueryParameter("tr", transactionId)
                                    .appendQueryParameter("tn", "")
                                    .appendQueryParameter("am", amount)
                                    .appendQueryParameter("cu", "INR")
                                    .appendQueryParameter("url", "https://www.merchant.example")
                                    .build();

                            Intent upiPayIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            upiPayIntent.setData(uri);

                            Intent chooser = Intent.createChooser(upiPayIntent, "Pay with");
                            if (chooser.resolveActivity(getPackageManager()) != null) {
                                startActivityForResult(chooser, UPI_PAYMENT);
                            } else {
                                Toast.makeText(AddressSelect.this, "No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (paymentSelected.equals("PAY PAL")) {
                                // no PayPal flow
                            } else if (paymentSelected.equals("CREDIT CARD")) {

                                // Twelve fields joined by ';' in a fixed order: user id, item
                                // count, discount, tax percent, total, address JSON, shipping,
                                // payment label, cart JSON, name, email, phone. A reader of
                                // STRIPE_PAYMENT must split them in this same order; for example
                                // it starts "42;3;0;0.0;1150.0;{...".
                                String paymentContent = user.getId() + ";" +  checkoutOrder.size() + ";" +
                                        productDiscount + ";" + taxPercent + ";" + finalCost + ";" +
                                        sAddress + ";" + shippingCost + ";" +
                                        paymentSelected + ";" + finalList + ";" + user.getFullname() + ";" +
                                        user.getEmail() + ";" + user.getPhone();
                                Intent intent = new Intent(AddressSelect.this, creditCardPymnt.class);
                                Log.d(TAG, "Server Content " + paymentContent);
                                intent.putExtra("STRIPE_PAYMENT", paymentContent);
                                startActivity(intent);
                            } else if (paymentSelected.equals("CASH ON DELIVERY")) {
                                // Cash on delivery needs no payment step and goes straight to
                                // phone verification with the order details.
                                doUpdatePostOrders();
                            }
                        }
                    }
                }
            }
        });

        Button btnAddNew = (Button)findViewById(R.id.btnAddNew);
        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ENTRY_TYPE ADD with blank fields and ADDRESS_ID 0 opens an empty form.
                // Long.valueOf throws NumberFormatException if user_id is not numeric. Request
                // code 2002 makes a saved address reload this list, as for the address book.
                Intent intent = new Intent(AddressSelect.this, NewAddressActivity.class);
                intent.putExtra("ENTRY_TYPE", "ADD");
                intent.putExtra("USER_ID", Long.valueOf(user_id));
                intent.putExtra("FULL_NAME", "");
                intent.putExtra("MOBILE", "");
                intent.putExtra("AREA", "");
                intent.putExtra("ADDRESS_ID", Long.valueOf(0));
                intent.putExtra("ADDRESS_1", "");
                intent.putExtra("ADDRESS_2", "");
                intent.putExtra("CITY", "");
                intent.putExtra("STATE", "");
                intent.putExtra("PINCODE", "");
                startActivityForResult(intent, 2002);
            }
        });

        Log.d(TAG, "JSON FORMAT" + finalList);
        // Gson turns the FINAL_ORDER JSON array into CartObject[]; this has to happen before the
        // discount lookup and the totals below.
        CartObject[] cartObjects = mGson.fromJson(finalList, CartObject[].class);
        checkoutOrder = ((CustomApplication) getApplication()).convertObjectArrayToListObject(cartObjects);

        // Computed before the discount labels because the REDEEM branch below reads both slots.
        couponDiscountType = getProductDiscount(checkoutOrder);
        RecyclerView recyclerView= (RecyclerView) findViewById(R.id.checkout_item);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        CheckoutAdapter checkoutAdapter = new CheckoutAdapter(this, checkoutOrder, "checkOutList");

        recyclerView.setAdapter(checkoutAdapter);

        if (!Helper.isNetworkAvailable(AddressSelect.this)) {
            Helper.displayErrorMessage(AddressSelect.this, getString(R.string.no_internet));
        }

        orderItemCount = (TextView) findViewById(R.id.order_item_count);
        capItems = (TextView) findViewById(R.id.cap_items);
        orderTotalAmount = (TextView) findViewById(R.id.order_total_amount);
        orderVat = (TextView) findViewById(R.id.order_vat);
        orderFullAmount = (TextView) findViewById(R.id.order_full_amounts);
        orderDiscount = (TextView) findViewById(R.id.order_discount);
        capDiscount = (TextView) findViewById(R.id.cap_discount);
        if (isDiscount) {
            // Percentage coupons show as "10%", and other coupon types show the plain amount.
            if (couponDiscountType[0].equals("Percentage")) {
                orderDiscount.setText(couponDiscountType[1] + "%");
            } else {
                orderDiscount.setText(" " + couponDiscountType[1]);
            }
        }
        orderShipping = (TextView) findViewById(R.id.order_shipping);

        // The discount row is hidden whether or not a coupon applies; the text set above stays
        // only inside the hidden view.
        orderDiscount.setVisibility(View.GONE);
        capDiscount.setVisibility(View.GONE);

        // Only the one-item case changes the caption; for any other count the layout's caption
        // stays.
        if (checkoutOrder.size() == 1) {
            capItems.setText("Item:");
        }
        orderItemCount.setText(String.valueOf(checkoutOrder.size()));

        // The application computes both sums from the cart lines; subTotalSize only decides
        // shipping in showShippingAndTotal.
        subTotal = ((CustomApplication) getApplication()).getSubtotalAmount(checkoutOrder);
        subTotalSize = ((CustomApplication) getApplication()).getSubtotalSize(checkoutOrder);

        orderTotalAmount.setText(" " +  new DecimalFormat("0.00").format(subTotal));
        if (orderItemCount.getText().equals("1")) {
            setTitle(String.valueOf(checkoutOrder.size()) + " Item in Cart");
        } else {
            setTitle(String.valueOf(checkoutOrder.size()) + " Items in Cart");
        }

        // Provisional total without shipping; showShippingAndTotal overwrites finalCost, the VAT
        // label and the full-amount label.
        finalCost = subTotal;
        orderVat.setText("0 %");
        orderFullAmount.setText(" " + String.valueOf(finalCost));

        if (!Helper.isNetworkAvailable(AddressSelect.this)) {
            Helper.displayErrorMessage(AddressSelect.this, getString(R.string.no_internet));
        }
        // Must run after subTotal and subTotalSize are set, since it reads both.
        showShippingAndTotal();

    }

    /**
     * Sends the order fields as strings to VerifyPhoneActivity. It reads sAddress and
     * paymentSelected, so it must be called after the checkout click has set them. The notes text
     * includes any UPI reference appended by upiPaymentDataOperation.
     */
    void doUpdatePostOrders() {
        Intent intent = new Intent(AddressSelect.this, VerifyPhoneActivity.class);
        intent.putExtra("phonenumber", "");
        intent.putExtra("user_id", String.valueOf(user.getId()));
        intent.putExtra("order_size", String.valueOf(checkoutOrder.size()));
        intent.putExtra("prod_disc", String.valueOf(productDiscount));
        intent.putExtra("tex_per", String.valueOf(taxPercent));
        intent.putExtra("fin_cost", String.valueOf(finalCost));
        intent.putExtra("address", sAddress);
        intent.putExtra("ship_cost", String.valueOf(shippingCost));
        intent.putExtra("pay_mode", paymentSelected);
        intent.putExtra("final_list", finalList);
        intent.putExtra("adtnlNotes", adtnlNotes.getText().toString());
        startActivity(intent);
    }

    /**
     * The checks run in order and a later checked button overwrites an earlier one; inside one
     * RadioGroup only one can be checked. Returns an empty string when none is checked.
     */
    private String getSelectedPayment () {
        String selected = "";
        if (payPalPayment.isChecked()) {
            selected = "PAY PAL";
        }
        if (creditCardPayment.isChecked()) {
            selected = "CREDIT CARD";
        }
        if(cashOnDelivery.isChecked()){
            selected = "CASH ON DELIVERY";
        }
        if(GooglePay.isChecked()){
            selected = "Google Pay";

        }
        return selected;
    }

    /**
     * Shipping is a flat 150 and tax is 0, and tax is not added to the total. Example: subtotal
     * 1000 with size 1200 gives shipping 150.00 and total 1150.00. With size 5000 shipping becomes
     * 0.00, the total is 1000.00 and the notes block is hidden.
     */
    private void showShippingAndTotal() {
        shippingCost = 150;
        taxPercent = 0.0f;
        if (subTotalSize >= 5000) {
            shippingCost = 0; // free shipping once the order size reaches 5000
            lnLyNotes.setVisibility(View.GONE);
        }
        DecimalFormat formatter = new DecimalFormat("0.00");
        // Show the result
        orderShipping.setText(" " + formatter.format(shippingCost));
        // String.valueOf on a float 0 prints "0.0", so the label reads "0.0%".
        orderVat.setText(String.valueOf(taxPercent) + "%");
        finalCost = subTotal + shippingCost;
        orderFullAmount.setText( " " + formatter.format(finalCost));
    }

    /**
     * Returns {type, amount}. TextUtils.isEmpty treats both null and "" as no coupon. Example:
     * lines [none, Percentage 10, Fixed 50] give {"Percentage", "10"}. With no coupon lines both
     * slots stay null.
     */
    private String[] getProductDiscount (List<CartObject> checkoutOrder) {

       String[] couponTypeArray = new String[2];

            // first item that carries a coupon decides the discount
            for (int i=0; i<checkoutOrder.size(); i++) {
                CartObject coupon = checkoutOrder.get(i);
                if (!TextUtils.isEmpty(coupon.getCouponType())) {
                    String couponType = coupon.getCouponType();
                    int couponDiscount = coupon.getDiscount();
                    couponTypeArray[0] = couponType;
                    couponTypeArray[1] = String.valueOf(couponDiscount);
                    break;
                }
            }
        return couponTypeArray;
    }

    /**
     * Replaces the delivery address used at checkout with the given text and echoes it in a
     * dialog.
     */
    public void doGetAddressSelectChoice(String selAddress){
        AddressSelected = selAddress;
        String Message = "Address="+selAddress;
        Helper.showMessageDialog(AddressSelect.this, Message);
    }

    /**
     * Opens a fresh copy of this screen with the same cart, user and redeem flag plus DEL_ADDRESS.
     * No intent flags are set, so the current copy stays on the back stack.
     */
    public void doGetAddressSelect(String selAddress){
        Intent i = new Intent(AddressSelect.this, AddressSelect.class);
        i.putExtra("user_id", user_id);
        i.putExtra("FINAL_ORDER", finalList);
        i.putExtra("REDEEM", isDiscount);
        i.putExtra("DEL_ADDRESS", selAddress);

        startActivity(i);
    }

    /**
     * Two steps in order. A one-time read of userAcc/<uid> picks the default address key, and only
     * then is a live listener attached to userAdrs/<uid>, so the filter below already knows that
     * key when the first address snapshot arrives.
     */
    public void loadAddresses(String userId) {
        FirebaseAuth fbaAuth = FirebaseAuth.getInstance();
        FirebaseUser user = fbaAuth.getCurrentUser();
        // When no Firebase user is signed in, the uid from the cached login user read in onCreate
        // is kept.
        if (user != null) {
            // User is signed in
            fbaUserId = user.getUid();
        }
        rootRef = FirebaseDatabase.getInstance().getReference("userAcc/" + fbaUserId);
        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Only the first child is used, because of the break below. If it has no adrs_key,
                // userAccfba keeps its previous value, which is "" on first load.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    userAccfba2 = ds.getKey();
                    if (ds.hasChild("adrs_key")) {
                        userAccfba = ds.child("adrs_key").getValue().toString();
                    }
                    System.out.println("snapKey="+ds.getKey()+",userAccfba2="+userAccfba2+",userAccfba="+userAccfba+",fbaUserId="+fbaUserId);
                    // only the first account entry is read
                    break;
                }

                // Reloads after a 2002 result call this again, so the old listener is detached
                // first; otherwise each reload would add another listener rewriting the same
                // views.
                if (adrsListener != null) {
                    adrsRef.removeEventListener(adrsListener);
                }
                adrsRef = FirebaseDatabase.getInstance().getReference("userAdrs").child(fbaUserId);
                adrsListener = adrsRef.addValueEventListener(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // getValue is null when the node does not exist, meaning the user
                                // has no saved address.
                                if (dataSnapshot.getValue() != null) {
                                    String jsonString = "";
                                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                        // The fields read without hasChild must exist on every
                                        // address, because getValue returns null for a missing
                                        // child and toString would then throw. A missing isDelete
                                        // becomes "" and a missing updateAt becomes the current
                                        // time from Helper.
                                        useraddressObject currAdrs = new useraddressObject(1,
                                                postSnapshot.child("user_id").getValue().toString(),
                                                postSnapshot.child("email").getValue().toString(),
                                                postSnapshot.child("address").getValue().toString(),
                                                postSnapshot.child("address2").getValue().toString(),
                                                postSnapshot.child("city").getValue().toString(),
                                                postSnapshot.child("state").getValue().toString(),
                                                postSnapshot.child("pincode").getValue().toString(),
                                                "",
                                                postSnapshot.child("mobile").getValue().toString(),
                                                postSnapshot.child("mobile2").getValue().toString(),
                                                postSnapshot.child("fullname").getValue().toString(),
                                                postSnapshot.child("area").getValue().toString(),
                                                postSnapshot.getKey().toString(),
                                                postSnapshot.hasChild("isDelete") ? postSnapshot.child("isDelete").getValue().toString() : "",
                                                postSnapshot.hasChild("updateAt") ? postSnapshot.child("updateAt").getValue().toString() : Helper.getUpdateAt());

                                        // Builds a JSON array by hand, with a comma before every
                                        // entry but the first; two addresses give "[{...},{...}]".
                                        if (!jsonString.equals("")) {
                                            jsonString += ",";
                                        }
                                        jsonString += mGson.toJson(currAdrs);

                                        // show only the account's default address, or any if none is set
                                        if (!userAccfba.equals("") && !userAccfba.equals(postSnapshot.getKey().toString())) {
                                            continue;
                                        }
                                        System.out.println("userAccfba=" + userAccfba);

                                        // The spinner is hidden only once an address is actually
                                        // shown.
                                        progressBar.setVisibility(View.GONE);
                                        fullname.setText(currAdrs.getfullname());
                                        mobile.setText(currAdrs.getmobile2());
                                        area.setText(currAdrs.getarea());
                                        address1.setText(currAdrs.getaddress());
                                        address2.setText(currAdrs.getaddress2());
                                        city.setText(currAdrs.getcity());
                                        state.setText(currAdrs.getstate());
                                        pincode.setText(currAdrs.getpincode());

                                        try {
                                            JSONArray jsonArray = new JSONArray();
                                            // USER_ID is always blank and ADDRESS_ID always "1"
                                            // here. AddressSelected becomes text such as
                                            // {"USER_ID":"","FULL_NAME":"...",...,"PINCODE":"..."},
                                            // and that text is what the checkout payloads carry as
                                            // the address.
                                            JSONObject userJson = new JSONObject();
                                            userJson.put("USER_ID", "");
                                            userJson.put("FULL_NAME", currAdrs.getfullname());
                                            userJson.put("MOBILE", currAdrs.getmobile2());
                                            userJson.put("AREA", currAdrs.getarea());
                                            userJson.put("ADDRESS_ID", "1");
                                            userJson.put("ADDRESS_1", currAdrs.getaddress());
                                            userJson.put("ADDRESS_2", currAdrs.getaddress2());
                                            userJson.put("CITY", currAdrs.getcity());
                                            userJson.put("STATE", currAdrs.getstate());
                                            userJson.put("PINCODE", currAdrs.getpincode());

                                            jsonArray.put(userJson);

                                            AddressSelected = userJson.toString();

                                        } catch (Exception ex) {
                                        }
                                    }
                                    // respAdrsJson is what the address-book button passes on.
                                    jsonString = "[" + jsonString + "]";
                                    respAdrsJson = jsonString;
                                } else {
                                    Helper.showMessageDialog(AddressSelect.this, "No Address found...\nAdd new Address...");
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                // Failed to read value
                                Log.w(TAG, "onCancelled", databaseError.toException());
                            }
                        }
                );
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Failed to read value
                Log.w(TAG, "onCancelled", databaseError.toException());
            }
        };
        // A single read, not a live one; changes to the account's default key are picked up only
        // on the next loadAddresses call.
        rootRef.addListenerForSingleValueEvent(eventListener);

    }

    /**
     * Binds the whole userAdrs node to listOfMessages as UserObject rows. AdpStr is reset only
     * here, so each bound row appends to it and the toast shows everything bound so far.
     * Separately, a live listener on userAdrs/<uid> builds the same JSON array as loadAddresses
     * and hands it to listAddresses for the recycler.
     */
    public void userAddressList552(String userId){
        AdpStr="";
        myDatabase = FirebaseDatabase.getInstance().getReference("userAdrs");
        adapterDb = new FirebaseListAdapter<UserObject>(this, UserObject.class,
                R.layout.message, myDatabase) {
            @Override
            protected void populateView(View v, UserObject model, int position) {
                // Get references to the views of message.xml
                TextView adpMobileNum = (TextView) v.findViewById(R.id.mobileNumDb);
                TextView adpLoginId = (TextView) v.findViewById(R.id.loginidDb);
                TextView messageTime = (TextView)v.findViewById(R.id.message_time);
                TextView adpEmailId = (TextView) v.findViewById(R.id.emailidDb);
                TextView adpSelMobile = (TextView) v.findViewById(R.id.selMobileDb);
                TextView adpSelLogin = (TextView) v.findViewById(R.id.selLoginDb);
                TextView adpMsgId = (TextView) v.findViewById(R.id.RcvrClientIdDb);
                TextView adpMsgType = (TextView) v.findViewById(R.id.selMsgType);
                // Set their text
                adpMobileNum.setText(model.getPhone());
                adpLoginId.setText(model.getFullname());
                adpMsgId.setText(model.getAddress2());
                AdpStr += model.getPhone()+","+model.getFullname()+","+model.getCity()+","+model.getAddress()+","+model.getAddress2();

                Toast.makeText(getApplicationContext(), AdpStr, Toast.LENGTH_SHORT).show();

            }
        };
        listOfMessages.setAdapter(adapterDb);
        FirebaseDatabase.getInstance().getReference("userAdrs").child(fbaUserId).addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Unlike loadAddresses, this path applies no default-key filter; every
                        // address goes to the recycler.
                        if (dataSnapshot.getValue() != null) {
                            progressBar.setVisibility(View.GONE);
                            String jsonString="";
                            for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                                useraddressObject currAdrs = new useraddressObject(1,
                                        postSnapshot.child("user_id").getValue().toString(),
                                        postSnapshot.child("email").getValue().toString(),
                                        postSnapshot.child("address").getValue().toString(),
                                        postSnapshot.child("address2").getValue().toString(),
                                        postSnapshot.child("city").getValue().toString(),
                                        postSnapshot.child("state").getValue().toString(),
                                        postSnapshot.child("pincode").getValue().toString(),
                                        "",
                                        postSnapshot.child("mobile").getValue().toString(),
                                        postSnapshot.child("mobile2").getValue().toString(),
                                        postSnapshot.child("fullname").getValue().toString(),
                                        postSnapshot.child("area").getValue().toString(),
                                        postSnapshot.getKey().toString(),
                                        postSnapshot.hasChild("isDelete") ? postSnapshot.child("isDelete").getValue().toString() : "",
                                        postSnapshot.hasChild("updateAt") ? postSnapshot.child("updateAt").getValue().toString() : Helper.getUpdateAt());

                                if (!jsonString.equals("")) {
                                    jsonString += ",";
                                }
                                jsonString += mGson.toJson(currAdrs);
                            }
                            jsonString = "["+ jsonString +"]";
                            listAddresses(jsonString);
                        } else {
                            Helper.showMessageDialog(AddressSelect.this, "No Address found...\nAdd new Address...");
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // Failed to read value
                        Log.w(TAG, "onCancelled", databaseError.toException());
                    }
                }
        );

    }

    /**
     * Background GET-style call whose body is fed to listAddresses, so the server must answer with
     * a JSON array of address objects. params[0] to params[3] become action, loginid, loginpsw and
     * mobile in the query string; any further argument is ignored.
     */
    public class HttpGetRequest2 extends AsyncTask<String, Void, String> {
        public static final String REQUEST_METHOD = "GET";
        public static final int READ_TIMEOUT = 15000;
        public static final int CONNECTION_TIMEOUT = 15000;

        @Override
        protected String doInBackground(String... params) {
            String result;
            String inputLine;
            try {
                // request parameters sent in the query string
                JSONObject p = new JSONObject();
                p.put("action", params[0]);
                p.put("loginid", params[1]);
                p.put("loginpsw", params[2]);
                p.put("mobile", params[3]);

                String postData = getPostDataString(p);
                // The parameters travel in the URL after the base address taken from the
                // application, even though the method set below is POST and no body is written.
                String stringUrl = ((CustomApplication)getApplication()).getappSerVar()+"?"+postData;
                try {
                    URL myUrl = new URL(stringUrl);
                    //create a connection
                    HttpURLConnection connection = (HttpURLConnection)
                            myUrl.openConnection();

                    connection.setRequestMethod("POST");

                    //use a string builder to build the result
                    StringBuilder sb = new StringBuilder();

                    // Both limits are 15000 ms; a timeout surfaces as an IOException and gives a
                    // null result.
                    connection.setReadTimeout(READ_TIMEOUT);
                    connection.setConnectTimeout(CONNECTION_TIMEOUT);

                    //Connect to our url
                    connection.connect();

                    //Create a new InputStreamReader
                    InputStreamReader streamReader = new
                            InputStreamReader(connection.getInputStream());

                    //Create a new buffered reader and String Builder
                    BufferedReader reader = new BufferedReader(streamReader);

                    //Check if the line we are reading is not null
                    while((inputLine = reader.readLine()) != null){
                        // Lines are joined without newlines, which is fine for JSON but loses line
                        // breaks from any other body.
                        sb.append(inputLine);
                    }

                    //Close our InputStream and Buffered reader
                    reader.close();
                    streamReader.close();

                    //Set our result equal to our stringBuilder
                    result = sb.toString();
                } catch(IOException e){
                    e.printStackTrace();
                    // A network failure yields null. Failures outside the connection, such as a
                    // short params array or a bad URL, return "Exception: ..." text instead, which
                    // is not JSON.
                    result = null;
                }
                return result;
            } catch (Exception e) {
                return "Exception: " + e.getMessage();
            }
        }

        protected void onPostExecute(String result){
            super.onPostExecute(result);

            // Runs on the main thread, so listAddresses can touch the views directly.
            listAddresses(result);
        }
    }

    /**
     * Joins keys in the order the JSONObject's key iterator yields them, each URL-encoded as
     * UTF-8. Example: action=Store_Address_List and mobile "98 76" give
     * "action=Store_Address_List&mobile=98+76", since URLEncoder turns a space into '+'.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }

    /**
     * Clears the selected address before the request. The arguments map as loginid = userId,
     * loginpsw = full name and mobile = phone; the email is passed as params[4], which
     * doInBackground does not read.
     */
    public void userAddressList555(String userId){
        AddressSelected="";
        UserObject usrObj =((CustomApplication)getApplication()).getLoginFbeUser2();
        new HttpGetRequest2().execute("Store_Address_List", userId,
                usrObj.getFullname(),usrObj.getPhone(), usrObj.getEmail());
    }

    public void userAddressList56(String userId) {
        String fullname = "";
        String userId2 = "";
        UserObject usrObj =((CustomApplication)getApplication()).getLoginFbeUser2();
        fullname = usrObj.getFullname();
        userId2 = usrObj.getPhone();
        String userId3 = usrObj.getEmail();

        Context context = getApplicationContext();
    }


    /**
     * Gson returns null for a null body, and listResponse then fails on length inside its own try
     * and only prints the trace. A body that is not valid JSON throws from fromJson here, outside
     * any catch.
     */
    void listAddresses(String jsonString) {
        gson = ((CustomApplication)getApplicationContext()).getGsonObject();
        listResponse(gson.fromJson(jsonString, useraddressObject[].class));
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Sends id as a form field to the fixed address endpoint and shows the raw reply in a dialog
     * before trying to parse it as a JSON array. Parse failures are printed and network errors are
     * toasted. A new request queue is created on each call.
     */
    private void userAddressList3(String userId){
        String url = "https://203.0.113.10/store/ecom/admin/addressinuser.php";
        StringRequest request = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showAlert(response);
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++){
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),error.toString(),Toast.LENGTH_SHORT).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("id",userId);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Cancelable dialog whose Ok button only dismisses it.
     */
    void showAlert(String jsonString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddressSelect.this);
        builder.setMessage(jsonString);
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Posts id as a form field and deserializes the reply straight into useraddressObject[]
     * through GsonRequest; success goes to listResponse and errors are only printed.
     */
    private void userAddressList(String userId){
        Map<String,String> params = new HashMap<>();
        params.put("id",userId);
        GsonRequest<useraddressObject[]> useraddressObjectRequest
                = new GsonRequest<>(Request.Method.POST, "https://203.0.113.10/store/ecom/admin/addressinuser.php", useraddressObject[].class, params, createRequestSuccessListener(), createRequestErrorListener());

        // Set retry policy, in case the data load takes longer than Volley's default timeout
        useraddressObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));

        // Add the GsonRequest to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(useraddressObjectRequest);
    }

    /**
     * Copies the array into a list for userAddressAdapter (the three extra arguments are blank)
     * and shows it in the address RecyclerView. An empty array brings up the no-address dialog
     * instead. Any exception, including a null array, is printed and swallowed.
     */
    private void listResponse(useraddressObject[] response) {
        try {
            if (response.length > 0) {
                List<useraddressObject> objectConvertor = new ArrayList<>();
                for (int i = 0; i < response.length; i++) {
                    objectConvertor.add(response[i]);
                }
                userAddressAdapter mAdapter = new userAddressAdapter(this, objectConvertor, "", "", "");
                recyclerView.setAdapter(mAdapter);

            } else {
                Helper.showMessageDialog(AddressSelect.this, "No Address found...\nAdd new address... ");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private Response.Listener<useraddressObject[]> createRequestSuccessListener() {
        return new Response.Listener<useraddressObject[]>() {
            @Override
            public void onResponse(useraddressObject[] response) {

                listResponse(response);
            }
        };
    }

    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive from the UPI app, from the address screens under 2002, and under 1421.
        switch (requestCode) {
            case UPI_PAYMENT:
                // Besides RESULT_OK, result code 11 is also treated as a returned payment. Any
                // other code is handled as "nothing", which upiPaymentDataOperation reports as a
                // user cancellation.
                if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                    if (data != null) {
                        String trxt = data.getStringExtra("response");
                        Log.d("UPI", "onActivityResult: " + trxt);
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add(trxt);
                        upiPaymentDataOperation(dataList);
                    } else {
                        Log.d("UPI", "onActivityResult: " + "Return data is null");
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add("nothing");
                        upiPaymentDataOperation(dataList);
                    }
                } else {
                    Log.d("UPI", "onActivityResult: " + "Return data is null");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    upiPaymentDataOperation(dataList);
                }
                break;
            case 2002:
                // data must be non-null here, because getStringExtra is called on it directly.
                // BackKey means the child screen changed nothing, so the list is left alone; any
                // other MESSAGE clears the selection and reloads from Firebase.
                if (!data.getStringExtra("MESSAGE").equals("BackKey")) {
                    AddressSelected = "";
                    recyclerView.removeAllViewsInLayout();
                    loadAddresses(user_id);
                }
                break;
            case 1421:
                // Only shows the returned response text in a toast; no order is placed on this
                // path.
                if (resultCode == Activity.RESULT_OK) {
                    Log.e("data", "response " + data.getStringExtra("response"));
                    Toast.makeText(this, "response : " + data.getStringExtra("response"), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(this, "Payment failed..response : " + "null", Toast.LENGTH_LONG).show();
                break;

            default:

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the live address listener so Firebase stops calling back into this destroyed
        // activity's views.
        if (adrsListener != null) {
            adrsRef.removeEventListener(adrsListener);
        }
    }

    /**
     * Parses the UPI response as &-separated key=value pairs with case-insensitive keys. Example:
     * "txnId=9&Status=SUCCESS&txnRef=77" gives status "success" and refNo "77". "nothing" has no
     * '=', so it sets the cancel message. A null response becomes "discard" and is reported the
     * same way.
     */
    private void upiPaymentDataOperation(ArrayList<String> data) {
        if (Helper.isConnectionAvailable(AddressSelect.this)) {
            String str = data.get(0);
            Log.d("UPIPAY", "upiPaymentDataOperation: " + str);
            String paymentData = str != null ? str : "discard";
            String status = "";
            String refNo = "";
            String message = "";

            String[] response = paymentData.split("&");
            for (int i = 0; i < response.length; i++) {
                String[] equalStr = response[i].split("=");

                if (equalStr.length >= 2) {

                    // Status values are lowercased, so SUCCESS and Success both match the check
                    // below.
                    if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                        status = equalStr[1].toLowerCase();
                    } else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase()) ||
                            equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                        // When both ApprovalRefNo and txnRef appear, whichever comes later in the
                        // string is kept.
                        refNo = equalStr[1];
                    }
                } else {
                    message = "Payment cancelled by user.";
                }
            }

            // Success is checked first, so a success status wins even when some pair without '='
            // also set the cancel message.
            if (status.equals("success")) {
                //Code to handle successful transaction here.
                Toast.makeText(AddressSelect.this, "Transaction successful.", Toast.LENGTH_SHORT).show();
                // The time and reference are appended to the notes before doUpdatePostOrders reads
                // them, so the reference travels with the order.
                adtnlNotes.setText(adtnlNotes.getText().toString() + "\n Payment Done on " + Helper.getUpdateAt() + "\n RefNum:" + refNo);
                doUpdatePostOrders();
                Log.d("UPI", "responseStr: " + refNo);
            } else if ("Payment cancelled by user.".equals(message)) {
                Toast.makeText(AddressSelect.this, "Payment cancelled by user.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AddressSelect.this, "Transaction failed.Please try again", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(AddressSelect.this, "Internet connection is not available. Please check and try again", Toast.LENGTH_SHORT).show();
        }

    }

}
