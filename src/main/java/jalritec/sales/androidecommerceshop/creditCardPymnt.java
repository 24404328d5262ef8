/*
 * Splits the STRIPE_PAYMENT string and shows the name and amount. On a successful charge it passes
 * every field on to VerifyPhoneActivity. A failed charge shows a status message and goes no
 * further.
 */
package jalritec.sales.androidecommerceshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import billing.CardPaymentGateway;

/**
 * Card payment for the order that AddressSelect hands on under STRIPE_PAYMENT: user id, item
 * count, discount, tax, total, address, shipping, payment, cart JSON, name, email and phone,
 * joined by ";". A paid order goes on as cash on delivery does.
 */
public class creditCardPymnt extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);
        setTitle("Card payment");
        // The -1 limit keeps trailing empty fields, so the last three positions stay name, email
        // and phone even when email or phone is empty.
        final String[] parts = getIntent().getStringExtra("STRIPE_PAYMENT").split(";", -1);
        final String amount = parts[4];
        // Name, email and phone are taken from the end because the cart JSON in the middle may
        // itself contain ";".
        final String name = parts[parts.length - 3];
        ((TextView) findViewById(R.id.card_name)).setText("Name: " + name);
        ((TextView) findViewById(R.id.card_amount)).setText("Amount: \u20B9 " + amount);
        findViewById(R.id.card_pay).setOnClickListener(v -> {
            if (!CardPaymentGateway.charge(amount, name)) {
                ((TextView) findViewById(R.id.card_status)).setText("Payment failed. No order was placed.");
                return;
            }
            Intent intent = new Intent(this, VerifyPhoneActivity.class);
            intent.putExtra("phonenumber", parts[parts.length - 1]);
            intent.putExtra("user_id", parts[0]);
            intent.putExtra("order_size", parts[1]);
            intent.putExtra("prod_disc", parts[2]);
            intent.putExtra("tex_per", parts[3]);
            intent.putExtra("fin_cost", amount);
            intent.putExtra("address", parts[5]);
            intent.putExtra("ship_cost", parts[6]);
            intent.putExtra("pay_mode", parts[7]);
            // Rejoins everything between the payment field and the name with ";", which restores
            // the cart JSON even if it was split. For example, 13 parts give positions 8 and 9.
            intent.putExtra("final_list", TextUtils.join(";", Arrays.copyOfRange(parts, 8, parts.length - 3)));
            intent.putExtra("adtnlNotes", "");
            startActivity(intent);
        });
    }
}
