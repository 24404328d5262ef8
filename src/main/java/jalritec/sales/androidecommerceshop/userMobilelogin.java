/*
 * Collects and checks a phone number, then passes it to VerifyPhoneActivity along with values
 * received from the previous screen. On start it reads those values from string extras and fills a
 * country spinner from CountryData. When Continue is pressed, it rejects short numbers, builds
 * "+", area code and number, and forwards everything.
 */
package jalritec.sales.androidecommerceshop;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class userMobilelogin extends AppCompatActivity {

    private static final String TAG = userMobilelogin.class.getSimpleName();

    private Spinner spinner;
    private EditText editText;
    /**
     * These fields hold the incoming extras only so the click handler can forward them; none is
     * parsed or validated here.
     */
    private String user_id;
    private String order_size;
    private String prod_disc;
    private String tex_per;
    private String fin_cost;
    private String address;
    private String ship_cost;
    private String pay_mode;
    private String final_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the no-title request and the
        // fullscreen flags come before the layout is set.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_mobilelogin);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Hide the support bar
        ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar) {
            supportActionBar.hide();
        }

        // getExtras() returns null when the launching intent carries no extras, so this screen
        // must be started with them. A single missing key just yields null and is forwarded as
        // such.
        user_id = getIntent().getExtras().getString("user_id");
        order_size = getIntent().getExtras().getString("order_size");
        prod_disc = getIntent().getExtras().getString("prod_disc");
        tex_per = getIntent().getExtras().getString("tex_per");
        fin_cost = getIntent().getExtras().getString("fin_cost");
        address = getIntent().getExtras().getString("address");
        ship_cost = getIntent().getExtras().getString("ship_cost");
        pay_mode = getIntent().getExtras().getString("pay_mode");
        final_list = getIntent().getExtras().getString("final_list");

        // Result Part not used ...
        String product_data = "USER_ID=" + user_id;
        product_data += ",QUANTITY=" + order_size;
        product_data += ",discount=" + prod_disc;
        product_data += ",tax=" + tex_per;
        product_data += ",price=" + fin_cost;
        product_data += ",address=" + address;
        product_data += ",shipping=" + ship_cost;
        product_data += ",payment_method=" + pay_mode;


        //Initializing the spinner
        spinner = (Spinner) findViewById(R.id.spinnerCountries);
        // Positions in this adapter are used as indexes into CountryData.countryAreaCodes on
        // Continue, so the names and codes arrays must list countries in the same order.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, CountryData.countryNames);

        spinner.setAdapter(arrayAdapter); //set the adapter to provide layout of rows and content

        // retrieve the default region setting of this device
        String deviceCountry = getApplicationContext().getResources().
                getConfiguration().locale.getDisplayCountry();

        // now select India as the default country
        @SuppressWarnings("unchecked")
        ArrayAdapter<String> myAdap = (ArrayAdapter<String>) spinner.getAdapter();
        // getPosition returns -1 when that exact text is not in the adapter's list, so the default
        // selection depends on the spelling matching CountryData.
        int spinnerPosition = myAdap.getPosition("India");
        spinner.setSelection(spinnerPosition);

        //Initializing the editText
        editText = (EditText) findViewById(R.id.editTextPhone);

        findViewById(R.id.buttonContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String code = CountryData.countryAreaCodes[spinner.getSelectedItemPosition()];

                String number = editText.getText().toString().trim();

                // Only a minimum length of ten characters after trimming is checked. For example,
                // "12345" sets an error on the field and stops, while any longer input passes.
                if (number.isEmpty() || number.length() < 10) {
                    editText.setError("Valid number is required");
                    editText.requestFocus();
                    return;
                }

                // With area code "12" and number "3456789012" this gives "+123456789012".
                String phoneNumber =  "+" + code + number;

                // The received extras go on under the same keys, plus the built number under
                // "phonenumber".
                Intent intent = new Intent(userMobilelogin.this, VerifyPhoneActivity.class);
                intent.putExtra("phonenumber", phoneNumber);
                intent.putExtra("user_id", user_id);
                intent.putExtra("order_size", order_size);
                intent.putExtra("prod_disc", prod_disc);
                intent.putExtra("tex_per", tex_per);
                intent.putExtra("fin_cost", fin_cost);
                intent.putExtra("address", address);
                intent.putExtra("ship_cost", ship_cost);
                intent.putExtra("pay_mode", pay_mode);
                intent.putExtra("final_list", final_list);
                startActivity(intent);
            }
        });

    }
}
