/*
 * Completes a checkout. It reads the order figures from the launching intent and the cart JSON
 * from shared preferences, then claims the next order number from the Realtime Database in a
 * transaction. When that commits, it builds an InvoiceOrder and starts a background task that
 * sends the order and cart to the store server over HTTP. Only if that returns a usable body does
 * it save the invoice, its items and the order date under the signed-in user, empty the remote and
 * local carts, and open the confirmation screen. The submitCart flag lets that submission start
 * just once per activity instance, and phone-verification callbacks and Volley request helpers are
 * kept alongside.
 */
package jalritec.sales.androidecommerceshop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jalritec.sales.androidecommerceshop.entity.CartObject;
import jalritec.sales.androidecommerceshop.entity.InvoiceOrder;
import jalritec.sales.androidecommerceshop.entity.SuccessObject;
import jalritec.sales.androidecommerceshop.entity.UserObject;
import jalritec.sales.androidecommerceshop.network.GsonRequest;
import jalritec.sales.androidecommerceshop.network.VolleySingleton;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;
import jalritec.sales.androidecommerceshop.utils.CustomSharedPreference;
import jalritec.sales.androidecommerceshop.utils.Helper;

import org.json.JSONObject;

public class VerifyPhoneActivity extends AppCompatActivity {
    /**
     * PhoneNum receives the intent's phone number once an order id is committed, and PhoneOtp
     * keeps the last code typed into the field.
     */
    String PhoneNum = "", PhoneOtp = "";
    private static final String TAG = VerifyPhoneActivity.class.getSimpleName();

    private EditText editText;
    private ProgressBar progressBar;


    private CustomSharedPreference pref;
    private Gson mGson;

    private String user_id;
    private String order_size;
    private String prod_disc;
    private String tex_per;
    private String fin_cost;
    private String address;
    private String ship_cost;
    private String pay_mode;
    private String final_list;
    private UserObject user;
    private InvoiceOrder invOrder;
    private List<CartObject> orderedItems;
    /**
     * Starts at 0 and is set to 1 by the first doUpdatePostCartItems call. Nothing here sets it
     * back, so any later call does nothing.
     */
    private int submitCart = 0;

    /**
     * Set by onCodeSent. verifyCode builds its credential from it, so a code can only be checked
     * after that callback has run.
     */
    private String verificationId;
    private FirebaseAuth mAuth;

    /**
     * itemInCartPG is the raw cart JSON, sent to the server unchanged. fbaUserId stays empty when
     * no one is signed in. orderId is the counter value read in the transaction, and increOrderId
     * is the value written back and shown on the confirmation screen.
     */
    String itemInCartPG="", fbaUserId = "", orderDate = "",  adtnlNotes = "", orderId="",  phonenumber="", increOrderId="";
    DatabaseReference appSettingsRef, userOrdersRef, userOrdersDateRef;


    /**
     * Loads the order data, parses the cart and starts the order-number transaction, whose
     * completion drives the rest of the submission.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);

        mAuth = FirebaseAuth.getInstance();

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        editText = (EditText) findViewById(R.id.editTextCode);

        // The spinner stays up from the start. Only the failure paths hide it, and on success the
        // confirmation screen replaces this one.
        progressBar.setVisibility(View.VISIBLE);

        phonenumber = getIntent().getStringExtra("phonenumber");

        // getExtras returns null when the intent carries no extras, so these reads need the extras
        // bundle to be present. A key that is absent just gives a null string.
        user_id = getIntent().getExtras().getString("user_id");
        order_size = getIntent().getExtras().getString("order_size");
        prod_disc = getIntent().getExtras().getString("prod_disc");
        tex_per = getIntent().getExtras().getString("tex_per");
        fin_cost = getIntent().getExtras().getString("fin_cost");
        address = getIntent().getExtras().getString("address");
        ship_cost = getIntent().getExtras().getString("ship_cost");
        pay_mode = getIntent().getExtras().getString("pay_mode");
        final_list = getIntent().getExtras().getString("final_list");
        adtnlNotes = getIntent().getExtras().getString("adtnlNotes");

        mGson = ((CustomApplication) getApplication()).getGsonObject();
        pref = ((CustomApplication) getApplication()).getShared();

        itemInCartPG =  pref.getCartItems();

        // The cart is kept twice: as text in itemInCartPG for the server request, and as
        // orderedItems, which are written one by one to the database.
        CartObject[] itemList = mGson.fromJson(itemInCartPG, CartObject[].class);
        orderedItems = ((CustomApplication) getApplication()).convertObjectArrayToListObject(itemList);

        String json = "";
        json+="USER_ID="+user_id;
        json+=",QUANTITY="+order_size;
        json+=",discount="+prod_disc;
        json+=",tax="+tex_per;
        json+=",price="+fin_cost;
        json+=",address="+address;
        json+=",shipping="+ship_cost;
        json+=",payment_method="+pay_mode;
        json+=",order_list="+final_list;

        // When no user is signed in, fbaUserId stays empty, and that empty value is then used in
        // the database paths below.
        if (FirebaseAuth.getInstance().getCurrentUser()!=null){
            fbaUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }

        Date targetDate = Calendar.getInstance().getTime();
        // Gives a four-digit year, month and day joined by hyphens. It becomes a path segment
        // under userOrders and the value stored in userOrdersDate.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        orderDate = df.format(targetDate);

        //update the current order
        appSettingsRef = FirebaseDatabase.getInstance().getReference("AppSettings");

        // The next order id is taken in a transaction, so two checkouts at once get two ids
        appSettingsRef.child("orderId").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                // doTransaction can run more than once for one transaction, so orderId and
                // increOrderId are overwritten on each run and hold the latest run's values. A
                // null current value is returned unchanged.
                if (currentData.getValue()!=null) {
                    // order id is a one-letter prefix followed by a number; take the next one
                    orderId = currentData.getValue().toString();
                    long num = Long.parseLong( orderId.substring(1));
                    num++;
                    // Worked example: a stored "A0041" gives 41, then 42, then "0042", and "A0042"
                    // is written. Past 9999 the padding no longer limits the width, so "A9999"
                    // becomes "A10000".
                    increOrderId = String.format("%04d", num);

                    increOrderId = orderId.substring(0, 1) + increOrderId;

                    currentData.setValue(increOrderId);
                }
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                // A commit with a null value means there was no counter to count from, so it falls
                // to the error branch like a failed commit.
                if (committed && currentData.getValue()!=null) {
                    invOrder = new InvoiceOrder(user_id, orderDate, order_size, prod_disc,
                            tex_per, fin_cost, address, ship_cost, pay_mode, adtnlNotes, fbaUserId, Helper.getUpdateAt(), increOrderId);
                    PhoneNum = phonenumber;
                    // invOrder and increOrderId are set at this point, before
                    // doUpdatePostCartItems hands them to the background task.
                    doUpdatePostCartItems();
                } else {
                    // A refused read or write, or no order id to count from
                    if (databaseError != null) {
                        Log.w("FbDb", "onComplete", databaseError.toException());
                    }
                    progressBar.setVisibility(View.GONE);
                    Helper.displayErrorMessage(VerifyPhoneActivity.this, "There is an issue why placing your order. Please try again");
                }
            }
        });



        // The button is hidden, yet its listener stays. Both routes lead through
        // doUpdatePostCartItems, where the flag lets only the first one proceed.
        findViewById(R.id.buttonSignIn).setVisibility(View.GONE);

        findViewById(R.id.buttonSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editText.getText().toString().trim();

                PhoneOtp = code;

                // Any code shorter than six characters is refused, which already covers the empty
                // case.
                if ((code.isEmpty() || code.length() < 6)) {
                    editText.setError("Enter code...");
                    editText.requestFocus();
                    return;
                }
                doUpdatePostCartItems();
            }
        });

    }

    /**
     * Gathers the order values and starts the upPostCartGrid task at most once. The customer's
     * name, phone and email come from the logged-in user object, not from the intent.
     */
    private void doUpdatePostCartItems() {
        if (submitCart == 0) {
            submitCart = 1;

            postCheckoutOrderToRemoteServer(user_id, order_size, prod_disc, tex_per, fin_cost, address, ship_cost, pay_mode, final_list);

            UserObject userLgn = ((CustomApplication) getApplication()).getLoginFbeUser2();

            String p1 = "upPostCartItems";
            String p2 = userLgn.getFullname();
            String p3 = userLgn.getPhone();
            String p4 = userLgn.getEmail();
            String p5 = user_id;
            String p6 = address;
            String p7 = ship_cost;
            String p8 = pay_mode;
            String p9 = order_size;
            String p10 = prod_disc;
            String p11 = tex_per;
            String p12 = fin_cost;


            // The order of the arguments is fixed: the task reads them by position from index 1
            // onward, and index 0 is only a label.
            new upPostCartGrid().execute(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12);
        }
    }

    private void sendVerificationCode(String num){
    }


    /**
     * Phone-verification callbacks. They store the verification id, auto-complete a received SMS
     * code, or show the failure text in a toast.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks(){

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            verificationId = s;
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // When no SMS code is available, nothing is filled in or checked.
            String code = phoneAuthCredential.getSmsCode();
            if (code != null){
                editText.setText(code);
                verifyCode(code);
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            Toast.makeText(VerifyPhoneActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    };

    /**
     * Pairs the stored verificationId with the entered code and signs in with the resulting
     * credential.
     */
    private void verifyCode(String code){
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }


    /**
     * A successful sign-in calls postCheckoutOrderToRemoteServer, and a failure shows the
     * exception message in a toast.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            postCheckoutOrderToRemoteServer(user_id, order_size, prod_disc, tex_per, fin_cost, address, ship_cost, pay_mode, final_list);

                        } else {
                            //verification unsuccessful.. display an error message
                            Toast.makeText(VerifyPhoneActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Asks Firebase to verify the number with a 60-second timeout, delivering the callbacks on the
     * main thread.
     */
    private void sendVerificationCode2(String number){
        progressBar.setVisibility(View.VISIBLE);
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                number,
                60,
                TimeUnit.SECONDS,
                TaskExecutors.MAIN_THREAD,
                mCallBack
        );
    }


    /**
     * Turns each key/value pair into URL-encoded key=value text joined by '&'. For example,
     * {"action":"StoreOrderPost"} gives "action=StoreOrderPost". Keys appear in the object's
     * iteration order, and an empty object gives an empty string.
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
     * Sends the order to the store server in the background and, on a usable reply, saves it to
     * the database and moves to the confirmation screen.
     */
    public class upPostCartGrid extends AsyncTask<String, Void, String> {

        /**
         * Both the connect and the read time out after 15 seconds.
         */
        public static final int READ_TIMEOUT = 15000;
        public static final int CONNECTION_TIMEOUT = 15000;
        public static final String REQUEST_METHOD = "GET";

        @Override
        protected String doInBackground(String... ParaObj) {
            InputStreamReader inputStreamReader = null;

            String p2 = ParaObj[1];
            String p3 = ParaObj[2];
            String p4 = ParaObj[3];
            String p5 = ParaObj[4];
            String p6 = ParaObj[5];
            String p7 = ParaObj[6];
            String p8 = ParaObj[7];
            String p9 = ParaObj[8];
            String p10 = ParaObj[9];
            String p11 = ParaObj[10];
            String p12 = ParaObj[11];

            String json = "";
            // quote escapes each value into a JSON string. The keys stand for name, phone, email,
            // user id, shipping, payment, quantity, discount, tax, final cost, notes and order id;
            // partyDet5 is sent separately.
            json+="{\"partyDet1\":"+JSONObject.quote(p2);
            json+=",\"partyDet2\":"+JSONObject.quote(p3);
            json+=",\"partyDet3\":"+JSONObject.quote(p4);
            json+=",\"partyDet4\":"+JSONObject.quote(p5);
            json+=",\"partyDet6\":"+JSONObject.quote(p7);
            json+=",\"partyDet7\":"+JSONObject.quote(p8);
            json+=",\"partyDet8\":"+JSONObject.quote(p9);
            json+=",\"partyDet9\":"+JSONObject.quote(p10);
            json+=",\"partyDet10\":"+JSONObject.quote(p11);
            json+=",\"partyDet11\":"+JSONObject.quote(p12);
            json+=",\"partyDet12\":"+JSONObject.quote(adtnlNotes);
            json+=",\"partyDet13\":"+JSONObject.quote(increOrderId);
            json+="}";

            String json5 = "";
            // The address is inserted without quoting, so this text is valid JSON only when the
            // address is itself a JSON value.
            json5+="{\"partyDet5\":"+p6+"";
            json5+="}";


            String json6 ="";
            // The cart text from preferences is embedded as is, as the value of partyOrder.
            json6 += "{\"partyOrder\":" + itemInCartPG;
            json6 += "}";


            try {

                // The three JSON texts go in as string values, so they are escaped once more when
                // URL-encoded.
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("action", "StoreOrderPost");
                postDataParams.put("postData", json);
                postDataParams.put("partyDet5", json5);
                postDataParams.put("partyOrder", json6);


                String postData = getPostDataString(postDataParams);

                // All the data travels in the query string after the server base URL supplied by
                // the application. The request itself sends no body.
                String stringUrl = ((CustomApplication) getApplication()).getappSerVar()+"?"+postData;
                System.out.println("stringUrl="+stringUrl);

                HttpURLConnection conn = null;
                BufferedReader reader = null;

                try {
                    URL url = new URL(stringUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setReadTimeout(READ_TIMEOUT);
                    conn.setConnectTimeout(CONNECTION_TIMEOUT);

                    conn.connect();

                    // For HTTP error statuses, getInputStream throws an IOException, so those
                    // replies end up in the null return below.
                    inputStreamReader = new InputStreamReader(conn.getInputStream());
                    reader = new BufferedReader(inputStreamReader);

                    StringBuilder buffer = new StringBuilder();
                    String line = "";

                    // readLine drops line breaks, so a body spread over several lines comes back
                    // joined into one string.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }

                    reader.close();
                    inputStreamReader.close();
                    return buffer.toString();

                } catch (IOException e) {
                    // A bad URL, a timeout or an error status returns null, which onPostExecute
                    // treats as a failed order.
                    e.printStackTrace();
                    return null;
                }

            }catch (Exception e) {
                // Any other failure, such as while building or encoding the parameters, returns
                // text with this prefix, which onPostExecute also checks for.
                return "Exception: " + e.getMessage(); }
        }


        @Override
        protected void onPostExecute(String result) {
            // Any other body, including an empty one, is taken as the server accepting the order.
            super.onPostExecute(result);

            // The store server did not take the order, so nothing is saved and the cart stays
            if (result == null || result.startsWith("Exception: ")) {
                progressBar.setVisibility(View.GONE);
                Helper.displayErrorMessage(VerifyPhoneActivity.this, "There is an issue why placing your order. Please try again");
                return;
            }

            // Orders are grouped by date and then by user; userOrdersDate holds, per user, the
            // dates on which orders were placed.
            userOrdersRef = FirebaseDatabase.getInstance().getReference("userOrders/"+orderDate+"/"+fbaUserId );
            userOrdersDateRef = FirebaseDatabase.getInstance().getReference("userOrdersDate/"+fbaUserId );

            // push adds a new generated child each time, so a date appears once per order, not
            // once per day.
            userOrdersDateRef.push().setValue(orderDate);

            // push().getKey() only generates a key locally, without writing. The invoice and its
            // details are then written beneath that key.
            String orderFbid = userOrdersRef.push().getKey();

            //orderInvoice
            userOrdersRef.child(orderFbid).setValue(invOrder);

            //orderDetails
            for (CartObject cartItemSubmit : orderedItems){
                // Each cart item is stored under its own generated key inside order_details.
                userOrdersRef.child(orderFbid).child("order_details").push().setValue(cartItemSubmit);
            }

            //clear additional cart details
            final DatabaseReference userCartsRef = FirebaseDatabase.getInstance().getReference("userCarts/"+fbaUserId);
            // Writing an empty string replaces the user's whole cart node.
            userCartsRef.setValue("");

            // The database writes are not waited for, so the confirmation screen opens at once.
            Intent intent = new Intent(VerifyPhoneActivity.this, ComfirmationActivity.class);
            intent.putExtra("orderId", increOrderId);
            startActivity(intent);

            ((CustomApplication) getApplication()).getShared().updateCartItems("");
        }
    }


    private void postCheckoutOrderToRemoteServer(String user_id, String order_size, String prod_disc, String tex_per, String fin_cost, String address, String ship_cost, String pay_mode, String final_list) {

    }

    private void postCheckoutOrderToRemoteServer2(String user_id, String order_size, String prod_disc, String tex_per, String fin_cost, String address, String ship_cost, String pay_mode, String final_list) {
        getApplicationContext();
    }

    /**
     * Builds a form-parameter POST for the placeorder endpoint. Its listeners handle the reply.
     */
    private void postCheckoutOrderToRemoteServer22(String user_id, String order_size, String prod_disc, String tex_per, String fin_cost, String address, String ship_cost, String pay_mode, String final_list) {

        Map<String, String> params = new HashMap <>();
        params.put("USER_ID", user_id);
        params.put("QUANTITY", order_size);
        params.put("DISCOUNT", prod_disc);
        params.put("TAX", tex_per);
        params.put("TOTAL_PRICE", fin_cost);
        params.put("ADDRESS", address);
        params.put("SHIPPING", ship_cost);
        params.put("PAYMENT", pay_mode);
        params.put("ORDER_LIST", final_list);

        GsonRequest<SuccessObject> submitPostOrder = new GsonRequest<SuccessObject>(
                Request.Method.POST,
                "https://203.0.113.10/shop/ecom/public/api/placeorder",
                SuccessObject.class,
                params,
                createOrderRequestSuccessListener(),
                createOrderRequestErrorListener());

        // A 5000 ms timeout with 0 retries means the request is tried exactly once.
        submitPostOrder.setRetryPolicy(new DefaultRetryPolicy(5000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(VerifyPhoneActivity.this).addToRequestQueue(submitPostOrder);
    }


    /**
     * A success value of 1 clears the local cart and opens the confirmation screen with
     * increOrderId. Any other value shows the error message. Exceptions thrown while handling the
     * reply are only printed.
     */
    private Response.Listener<SuccessObject> createOrderRequestSuccessListener() {
        return new Response.Listener<SuccessObject>() {
            @Override
            public void onResponse(SuccessObject response) {
                try {
                    Log.d(TAG, "Json Response " + response.getSuccess());

                        if (response.getSuccess() == 1) {
                            ((CustomApplication) getApplication()).getShared().updateCartItems("");

                            Intent intent = new Intent(VerifyPhoneActivity.this, ComfirmationActivity.class);
                            intent.putExtra("orderId", increOrderId);
                            startActivity(intent);

                        } else {
                            Helper.displayErrorMessage(VerifyPhoneActivity.this, "There is an issue why placing your order. Please try again");
                        }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * A failed request only prints the error: no message is shown and the spinner is left as it
     * is.
     */
    private Response.ErrorListener createOrderRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

            }
        };
    }

    /**
     * Returns the coupon name and discount from the first cart item whose coupon type is not
     * empty, or {null, null} when there is none. For example, items with coupon types "", "SAVE"
     * and "X" give {"SAVE", that item's discount}.
     */
    private String[] getProductDiscount(List<CartObject> orderedItems) {
        String couponName = null;
        String couponDiscount = null;

        for (int i = 0; i < orderedItems.size(); i++) {
            CartObject cartItem = orderedItems.get(i);
            if (!TextUtils.isEmpty(cartItem.getCouponType())) {
                couponName = cartItem.getCouponType();
                couponDiscount = String.valueOf(cartItem.getDiscount());
                break;
            }
        }
        String[] productDiscount = {couponName, couponDiscount};
        return productDiscount;
    }


    /**
     * Posts the phone number and code to the OTP endpoint as a single 5-second attempt, with the
     * reply parsed into a UserObject.
     */
    private void userMobileSignInUpdate(String user_mobile_num, String user_mobile_otp) {
        Map<String, String> params = new HashMap<>();
        params.put("user_mobile_num", user_mobile_num);
        params.put("user_mobile_otp", user_mobile_otp);

        GsonRequest<UserObject> userMobileUpRequest = new GsonRequest<UserObject>(
                Request.Method.POST,
                "https://203.0.113.10/shop/ecom/admin/mobileOtp.php",
                UserObject.class,
                params,
                createRequestSuccessListener2(),
                createRequestErrorListener2());
        userMobileUpRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(VerifyPhoneActivity.this).addToRequestQueue(userMobileUpRequest);
    }


    private Response.Listener<UserObject> createRequestSuccessListener2() {
        return new Response.Listener<UserObject>() {
            @Override
            public void onResponse(UserObject response) {
                try {
                    Log.d(TAG, "Json Response " + response.getStatus());

                    // An empty status means success: the reply is serialized back to JSON and
                    // stored as the user data. A non-empty status is shown as a toast.
                    if (TextUtils.isEmpty(response.getStatus())) {

                        String userJson = ((CustomApplication) getApplication()).getGsonObject().toJson(response);
                        ((CustomApplication) getApplication()).getShared().setUserData(userJson);
                    } else {
                        Toast.makeText(VerifyPhoneActivity.this, response.getStatus(), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * A failed OTP request only prints the error, so nothing changes on screen.
     */
    private Response.ErrorListener createRequestErrorListener2() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

            }
        };
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
