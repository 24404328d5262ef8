/*
 * Shows a thank-you message with the orderId extra in a padded TextView built in code, with no
 * layout file.
 */
package jalritec.sales.androidecommerceshop;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tells the user that the order was placed, with its order id.
 */
public class ComfirmationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Order placed");
        TextView message = new TextView(this);
        // These padding values are pixels, not dp.
        message.setPadding(32, 32, 32, 32);
        message.setText("Thank you, your order is placed.\nOrder id: " + getIntent().getStringExtra("orderId"));
        setContentView(message);
    }
}
