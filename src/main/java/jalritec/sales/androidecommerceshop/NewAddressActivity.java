/*
 * Collects a delivery address, either blank for adding or pre-filled from the starting intent's
 * extras for editing, and stores it for the logged-in user. Typing a six-digit pincode starts a
 * background lookup whose JSON answer fills area, city and state. Saving requires all eight fields
 * to be non-empty, disables the button and writes a userAdrs record to Firebase under
 * userAdrs/<userId>. In ADD mode that write is followed by the same values sent to the app server
 * through HttpGetRequest2; in edit mode the child at cKey is overwritten. Every save attempt ends
 * in retnSuccessUpdate, which opens AddressSelect or returns result 2002, or in retnFailedUpdate,
 * which re-enables the button for another try.
 */
package jalritec.sales.androidecommerceshop;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zenrolio.gwala.rsslibrary.rssSocketRead;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jalritec.sales.androidecommerceshop.entity.UserObject;
import jalritec.sales.androidecommerceshop.model.userAdrs;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;
import jalritec.sales.androidecommerceshop.utils.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAddressActivity extends AppCompatActivity {

    private static final String TAG = NewAddressActivity.class.getSimpleName();
    /**
     * Replaced in onCreate by the ENTRY_TYPE extra; onCreate compares it with "EDIT", but
     * userAddressEntry compares it with "ADD", so any other value takes the edit branch when
     * saving.
     */
    String ENTRY_TYPE = "ADD";
    Long ADDRESS_ID;

    /**
     * The chained assignment sets ADDRESS_ID and USER_ID to 0 before onCreate reads them;
     * Bundle.getLong also yields 0 when the extra is absent.
     */
    Long USER_ID = ADDRESS_ID = 0L;
    /**
     * The eight form values start as the extras used for pre-filling; the save click overwrites
     * them with the current field text before userAddressEntry reads them.
     */
    String FULL_NAME = "";
    String MOBILE = "";
    String AREA = "";
    String ADDRESS_1 = "";
    String ADDRESS_2 = "";
    String CITY = "";
    String STATE = "";
    String PINCODE = "";
    /**
     * Firebase child key of this address: in edit mode it comes from the extra and names the node
     * to overwrite; in ADD mode it stays empty until the first save creates one with push().
     */
    String cKey = "";

    /**
     * These five extras are passed through from the caller and are read only in retnSuccessUpdate,
     * to choose the next screen and to forward values to AddressSelect.
     */
    String zeroAdrsCont = "";
    String user_id = "";
    String FINAL_ORDER = "";
    String REDEEM = "";
    String orderedItemssize = "";
/**
 * Shown while a save is in progress; progressbarpin is shown during a pincode lookup.
 */
ProgressBar progressBar;
ProgressBar progressbarpin;
    private EditText fullname, mobile, area, address1, address2, city, state, pincode;
    private TextView primaryAddress;
    private Button saveAddressButton;

    /**
     * Reassigned on each save to the node that save writes.
     */
    private DatabaseReference myDatabase;


    /**
     * Expects the starting intent to carry extras including ENTRY_TYPE, since both are
     * dereferenced directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle(getString(R.string.new_addres));
        //get intent data
        ENTRY_TYPE = getIntent().getExtras().getString("ENTRY_TYPE");
        ADDRESS_ID = getIntent().getExtras().getLong("ADDRESS_ID");
        USER_ID = getIntent().getExtras().getLong("USER_ID");
        FULL_NAME = getIntent().getExtras().getString("FULL_NAME");
        MOBILE = getIntent().getExtras().getString("MOBILE");
        AREA = getIntent().getExtras().getString("AREA");
        ADDRESS_1 = getIntent().getExtras().getString("ADDRESS_1");
        ADDRESS_2 = getIntent().getExtras().getString("ADDRESS_2");
        CITY = getIntent().getExtras().getString("CITY");
        STATE = getIntent().getExtras().getString("STATE");
        PINCODE = getIntent().getExtras().getString("PINCODE");

        cKey = getIntent().getExtras().getString("cKey");

        zeroAdrsCont = getIntent().getExtras().getString("zeroAdrsCont");
        user_id = getIntent().getExtras().getString("user_id");
        FINAL_ORDER = getIntent().getExtras().getString("FINAL_ORDER");
        REDEEM = getIntent().getExtras().getString("REDEEM");
        orderedItemssize = getIntent().getExtras().getString("orderedItemssize");

        if (ENTRY_TYPE.equals("EDIT")) {
            setTitle("Edit Delivery Address");
        }
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressbarpin = (ProgressBar) findViewById(R.id.progressbarpin);

        fullname = (EditText) findViewById(R.id.fullname);
        mobile = (EditText) findViewById(R.id.mobile);
        area = (EditText) findViewById(R.id.area);
        address1 = (EditText) findViewById(R.id.address1);
        address2 = (EditText) findViewById(R.id.address2);
        city = (EditText) findViewById(R.id.city);
        state = (EditText) findViewById(R.id.state);
        pincode = (EditText) findViewById(R.id.pincode);

        // Pre-filling happens before the pincode watcher is attached below, so a six-digit pincode
        // set here does not start a lookup.
        if (ENTRY_TYPE.equals("EDIT")) {
            fullname.setText(FULL_NAME);
            mobile.setText(MOBILE);
            address1.setText(ADDRESS_1);
            address2.setText(ADDRESS_2);
            area.setText(AREA);
            city.setText(CITY);
            state.setText(STATE);
            pincode.setText(PINCODE);
        }else{
            fullname.setText("");
            mobile.setText("");
            area.setText("");
            address1.setText("");
            address2.setText("");
            city.setText("");
            state.setText("");
            pincode.setText("");
        }

        pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every change to the pincode field; a lookup starts whenever the text is
            // exactly six characters, for example on typing the sixth digit or on replacing one
            // digit of six, so several lookups can run one after another.
            @Override
            public void afterTextChanged(Editable s) {
                String id = pincode.getText().toString();
                if (pincode.getText().length() == 6) {

                    progressbarpin.setVisibility(View.VISIBLE);
                    doGetPinCodeDet(id);
                }

            }
        });

        saveAddressButton = (Button) findViewById(R.id.save_new_address);
        saveAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are copied into the members before validation, so even a rejected
                // save replaces the values read from the extras.
                FULL_NAME = fullname.getText().toString();
                MOBILE = mobile.getText().toString();
                AREA = area.getText().toString();
                ADDRESS_1 = address1.getText().toString();
                ADDRESS_2 = address2.getText().toString();
                CITY = city.getText().toString();
                STATE = state.getText().toString();
                PINCODE = pincode.getText().toString();

                // TextUtils.isEmpty only rejects null or zero-length text, so a field holding just
                // spaces passes; ADDRESS_2 is required like the rest.
                if (TextUtils.isEmpty(ADDRESS_1) || TextUtils.isEmpty(ADDRESS_2) || TextUtils.isEmpty(CITY)
                        || TextUtils.isEmpty(STATE) || TextUtils.isEmpty(PINCODE) || TextUtils.isEmpty(FULL_NAME) || TextUtils.isEmpty(MOBILE) || TextUtils.isEmpty(AREA)) {
                    Helper.displayErrorMessage(NewAddressActivity.this, "All input fields must be filled");
                } else {
                    progressBar.setVisibility(View.VISIBLE);

                    // The button stays disabled until retnFailedUpdate re-enables it or the
                    // activity finishes, so a second tap cannot start another write while one is
                    // pending.
                    saveAddressButton.setClickable(false);
                    saveAddressButton.setEnabled(false);

                    userAddressEntry();
                }
            }
        });




    }




    /**
     * Reads the logged-in user from the application object and builds arr with 13 values in the
     * order HttpGetRequest2 reads them: index 0 is the action name, 1 the login phone, then entry
     * type, ids and the eight form values. The array is built now, so it holds the values as they
     * are at the moment of saving.
     */
    private void userAddressEntry() {

        UserObject user = ((CustomApplication) getApplication()).getLoginFbeUser2();
        String userId =  user.getfbaUserId();
        final String arr[]={"Store_Address_Entry", user.getPhone(), ENTRY_TYPE, String.valueOf(USER_ID), String.valueOf(ADDRESS_ID),
                FULL_NAME, MOBILE, AREA, ADDRESS_1, ADDRESS_2, CITY, STATE, PINCODE
        };
        String userEmail = user.getEmail();
        String userPhone = user.getPhone();


        if (ENTRY_TYPE.equals("ADD")) {
            myDatabase = FirebaseDatabase.getInstance().getReference("userAdrs/"+userId);

            // push() makes the new child key once; a save tried again after a failure writes the
            // same child. The server call follows only once this write reports no error, and the
            // screen closes on the server's answer.
            if (TextUtils.isEmpty(cKey)) {
                cKey = myDatabase.push().getKey();
            }
            myDatabase.child(cKey).setValue(new userAdrs(userId,  FULL_NAME,userEmail,ADDRESS_1,ADDRESS_2, AREA,CITY,STATE, PINCODE, userPhone,  MOBILE, "a", "b", "No", Helper.getUpdateAt()), new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError error, DatabaseReference ref) {
                    if (error != null) {
                        retnFailedUpdate();
                    } else {
                        new HttpGetRequest2().execute(arr);
                    }
                }
            });
        } else {
            //EDIT MODE
            myDatabase = FirebaseDatabase.getInstance().getReference("userAdrs/"+userId+"/"+cKey);

            // setValue replaces every field under userAdrs/<userId>/<cKey>; the activity closes
            // only once this write reports no error, otherwise it stays open, shows a dialog and
            // lets the user save again.
            myDatabase.setValue( new userAdrs(userId,  FULL_NAME,userEmail,ADDRESS_1,ADDRESS_2, AREA,CITY,STATE, PINCODE, userPhone,  MOBILE, "a", "b", "No", Helper.getUpdateAt()), new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError error, DatabaseReference ref) {
                    if (error != null) {

                        retnFailedUpdate();
                    } else {

                        retnSuccessUpdate();
                    }
                }
            });

        }


    }




    /**
     * Hides the spinner and re-enables the button so the user can retry; in ADD mode the retry
     * reuses the cKey already created.
     */
    void retnFailedUpdate(){
        progressBar.setVisibility(View.GONE);
        saveAddressButton.setClickable(true);
        saveAddressButton.setEnabled(true);
        Helper.showMessageDialog(NewAddressActivity.this, "Data not saved...");
    }

    /**
     * Missing extras default to zeroAdrsCont "false" and orderedItemssize "1". Because &&
     * short-circuits, parseInt runs only when zeroAdrsCont is "true", and then orderedItemssize
     * must hold a decimal integer. Example: "true" with "3" opens AddressSelect, forwarding
     * user_id, FINAL_ORDER and REDEEM; "true" with "0", or "false" with any value, returns to the
     * caller instead.
     */
    void retnSuccessUpdate(){
        if(zeroAdrsCont==null){zeroAdrsCont="false";}
        if(  orderedItemssize==null){orderedItemssize="1";}
        if(zeroAdrsCont.equals("true") && Integer.parseInt(orderedItemssize) > 0){

            Intent intent = new Intent(NewAddressActivity.this, AddressSelect.class);
            intent.putExtra("user_id", user_id);
            intent.putExtra("FINAL_ORDER", FINAL_ORDER);
            intent.putExtra("REDEEM", REDEEM);

            startActivity(intent);
            finish();
        }else{
            Intent intent = new Intent();
            intent.putExtra("MESSAGE", "Updated successfully...");
            intent.putExtra("zeroAdrsCont", zeroAdrsCont);

            // Same result code as the back-key path; only the MESSAGE extra tells them apart
            // ("Updated successfully..." against "BackKey").
            setResult(2002, intent);
            finish();
        }

    }






    /**
     * The URL is the base, which the system property pincode.url can override, followed by the
     * pincode field's current text at the moment of the call.
     */
    void doGetPinCodeDet(String entityNo) {
        String ReqUrl = System.getProperty("pincode.url", "https://api.postalpincode.in/pincode/")+pincode.getText().toString();
        PincodeTask pincodeTask = new PincodeTask();
        pincodeTask.execute(ReqUrl);

    }

    /**
     * Downloads the lookup response off the main thread; a new instance is made per lookup, so res
     * starts empty each time.
     */
    public class PincodeTask extends AsyncTask<String, String, String> {
        String res ="";

        @Override
        protected String doInBackground(String... params) {
            try
            {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection(); urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // Lines are joined with no separator. On any exception the text read so far,
                // possibly "", is returned, and parsing it then fails inside showPincodeDetails,
                // leaving the fields unchanged.
                while ((line = r.readLine()) != null) {
                    res=res+line;
                }inputStream.close();
            } catch (Exception ex)
            {ex.printStackTrace();
            }
        return res;
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        /**
         * Runs on the main thread, which is why showPincodeDetails may update the views directly.
         */
        @Override protected void onPostExecute(String res) {
            super.onPostExecute(res);
            showPincodeDetails(res);
        }
    }
    void showPincodeDetails( String StringRes) {
        // Hidden before parsing so the spinner also disappears when the response cannot be parsed.
        progressbarpin.setVisibility(View.GONE);
        System.out.println("StringRes=" + StringRes);


        try {
            // Expects a top-level array whose first element holds a PostOffice array; if that key
            // is missing or not an array, getJSONArray throws and the catch below leaves the
            // fields as they were.
            JSONArray ja = new JSONArray(StringRes);

            //{"Message":"Post Offices found","Status":"Success","PostOffice":[{"Name":"Tala","Description":null,"BranchType":"B.O","DeliveryStatus":"Delivery","Circle":"Rajasthan","District":"Sirohi","Division":"Abu Road","Region":"Jodhpur","State":"Rajasthan","Country":"India","Pincode":"307510"}]}]
            JSONObject jsonObject = ja.getJSONObject(0);

            JSONArray ja2 = jsonObject.getJSONArray("PostOffice");
            // Every entry whose DeliveryStatus is "Delivery" overwrites the three fields, so the
            // last such entry wins. Example: entries [A: Delivery, B: Non-Delivery, C: Delivery]
            // leave C's values shown; with no Delivery entry nothing changes. The city field takes
            // the Division value, not the District.
            for (int i = 0; i < ja2.length(); i++) {
                JSONObject j2 = ja2.getJSONObject(i);
                //{"Name":"Tala","Description":null,"BranchType":"B.O","DeliveryStatus":"Delivery","Circle":"Rajasthan","District":"Sirohi","Division":"Abu Road","Region":"Jodhpur","State":"Rajasthan","Country":"India","Pincode":"307510"}
                if(j2.getString("DeliveryStatus").equals("Delivery")){
                    String area1 = j2.getString("Name");
                    String city1 = j2.getString("Division");
                    String state1 = j2.getString("State");

                    area.setText(area1);
                    city.setText(city1);
                    state.setText(state1);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    void doGetPinCodeDet2(String entityNo) {
        String[] req = {"getPincodeDet" ,entityNo};
        rssSocketRead pincodeRead = new rssSocketRead(NewAddressActivity.this, req);
        pincodeRead.setCustomObjectListener(new rssSocketRead.MyCustomObjectListener() {
            @Override
            public void onDataLoaded(String responseResult) {//Result
                try {progressbarpin.setVisibility(View.GONE);
                    JSONArray ja = new JSONArray(responseResult);
                    if (ja.length() > 0) {
                        JSONObject postOffice = ja.getJSONObject(0);
                        //{"officename":"Tala Post Office","pincode":"307510","officeType":"B.O","deliveryStatus":"Delivery","divisionname":"Abu Road","regionname":"Jodhpur","circlename":"Rajasthan","Taluk":"Abu Road","Districtname":"Sirohi","statename":"Rajasthan"}
                        String officename = postOffice.getString("officename");
                        String officeType = postOffice.getString("officeType");
                        String divisionname = postOffice.getString("divisionname");
                        String regionname = postOffice.getString("regionname");
                        String circlename = postOffice.getString("circlename");
                        String Taluk = postOffice.getString("Taluk");
                        String Districtname = postOffice.getString("Districtname");
                        String statename = postOffice.getString("statename");

                        String area1 = officename.substring(0, officename.indexOf(officeType));
                        area.setText(area1);
                        city.setText(divisionname);
                        state.setText(statename);
                        if(!Taluk.equals("NA")){
                            area.setText(Districtname+","+Taluk+","+area1);
                        }
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onObjectReady(String title) { //Result


            }
        });


    }


    /**
     * Turns each key of params into a URL-encoded key=value pair and joins the pairs with "&", in
     * the order keys() yields them; an empty object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);
            // Example: keys a="x y" then b="1" give "a=x+y&b=1", since URLEncoder turns spaces
            // into "+".
            if (first) first = false;
            else result.append("&");
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }
    /**
     * Sends the address to the app server and reports the outcome back on the main thread. Any
     * body the server returns, even an empty one, counts as success, since onPostExecute checks
     * only for null and the "Exception: " prefix.
     */
    public class HttpGetRequest2 extends AsyncTask<String, Void, String> {
        public static final String REQUEST_METHOD = "GET";
        /**
         * Both timeouts are in milliseconds, so each limit is 15 seconds.
         */
        public static final int READ_TIMEOUT = 15000;
        public static final int CONNECTION_TIMEOUT = 15000;

        @Override
        protected String doInBackground(String... params) {
            String stringUrl = params[0];
            String inputLine;
            try {
                // Keys follow the layout of arr in userAddressEntry: the action comes from
                // params[0], the login phone is sent as "mobile", and the form's mobile number as
                // "MOBILE2".
                JSONObject formDetail = new JSONObject();
                formDetail.put("action", params[0]);
                formDetail.put("mobile", params[1]);
                formDetail.put("ENTRY_TYPE", params[2]);
                formDetail.put("USER_ID", params[3]);
                formDetail.put("ADDRESS_ID", params[4]);
                formDetail.put("FULL_NAME", params[5]);
                formDetail.put("MOBILE2", params[6]);
                formDetail.put("AREA", params[7]);
                formDetail.put("ADDRESS_1", params[8]);
                formDetail.put("ADDRESS_2", params[9]);
                formDetail.put("CITY", params[10]);
                formDetail.put("STATE", params[11]);
                formDetail.put("PINCODE", params[12]);

                String payload = getPostDataString(formDetail);

                // The whole form travels in the query string appended to the server base from
                // CustomApplication; nothing is written to the request body even though the method
                // is POST.
                String finalURI = ((CustomApplication) getApplication()).getappSerVar() + "?" + payload;
                //Create a connection
                try {
                    URL myUrl = new URL(finalURI);
                    HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
                    //Set methods and timeouts
                    connection.setRequestMethod("POST");
                    connection.setReadTimeout(READ_TIMEOUT);
                    connection.setConnectTimeout(CONNECTION_TIMEOUT);
                    //Connect to our url
                    connection.connect();
                    //Create a new InputStreamReader
                    InputStreamReader streamReader = new
                            InputStreamReader(connection.getInputStream());
                    //Create a new buffered reader and String Builder
                    BufferedReader reader = new BufferedReader(streamReader);
                    // The response lines are joined with no separator, as in PincodeTask.
                    StringBuilder stringBuilder = new StringBuilder();
                    //Check if the line we are reading is not null
                    while ((inputLine = reader.readLine()) != null) {
                        stringBuilder.append(inputLine);
                    }
                    //Close our InputStream and Buffered reader
                    reader.close();
                    streamReader.close();
                    return stringBuilder.toString();
                }catch(IOException e){ e.printStackTrace();
                }

            } catch (Exception ex) {
                // Other exceptions, such as JSONException or UnsupportedEncodingException from
                // building the payload, come back as a string with this prefix so onPostExecute
                // can tell them from a server answer.
                return "Exception: " + ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The activity moves on only when the server answered; after null (an IOException)
            // or an "Exception: ..." message it stays open so the address can be saved again.
            if (result == null || result.startsWith("Exception: ")) {
                retnFailedUpdate();
            } else {
                retnSuccessUpdate();
            }
        }
    }
















    private void userAddressEntry2() {
        String user_id = String.valueOf(USER_ID);
        String ADDRESS_ID_ = String.valueOf(ADDRESS_ID);

        Context context = getApplicationContext();

    }





    private void userAddressEntry33() {


        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/shop/ecom/admin/addressentry2.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response.equals("Updated successfully...")) {

                                Intent intent = new Intent();
                                intent.putExtra("MESSAGE", response);
                                setResult(2002, intent);
                                finish();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                //the first one is key which you use to retrive value in php
                params.put("ENTRY_TYPE", ENTRY_TYPE);
                params.put("USER_ID", String.valueOf(USER_ID));
                params.put("ADDRESS_ID", String.valueOf(ADDRESS_ID));
                params.put("ADDRESS_1", ADDRESS_1);
                params.put("ADDRESS_2", ADDRESS_2);
                params.put("CITY", CITY);
                params.put("STATE", STATE);
                params.put("PINCODE", PINCODE);

                return params;
            }
        };
        requestQueue.add(postRequest);
    }






    /**
     * The back key returns result 2002 with MESSAGE "BackKey" and finishes, and the event is still
     * passed to super afterwards; every other key goes straight to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("MESSAGE", "BackKey");
            setResult(2002, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
