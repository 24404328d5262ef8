/*
 * Walks one order through the whole app, starting each screen from the intent the previous one
 * started. The path runs from the launcher through phone sign-in, the shop, the product list,
 * product details, the cart, a new address, address selection and verification to the order
 * confirmation. The clicks and typed fields copy a user's steps. The end checks the confirmation
 * text and the number of orders the store server holds.
 */
package jalritec.sales.androidecommerceshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A first order, from the launcher to the confirmation, as a new user meets the screens. */
@RunWith(RobolectricTestRunner.class)
public class JourneyTest {
    /**
     * Sets the text of the EditText with the given id directly, without key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns the first child of the container whose visible texts contain name as a substring, so
     * "Ghee" would also match a "Cow Ghee" row placed before it. The test fails when no row
     * matches.
     */
    private static View child(View parent, int containerId, String name) {
        ViewGroup rows = (ViewGroup) parent.findViewById(containerId);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // TestSupport.screen skips views that are not shown, so texts inside a collapsed row
            // cannot match.
            if (TestSupport.screen(rows.getChildAt(i)).contains(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void launchSignInBrowseAddToCartAddAnAddressAndPlaceAnOrder() throws Exception {
        // This class has no setUp, so the test resets and seeds version 1.3.5 itself, a version
        // that lets the launcher go on to sign-in.
        TestSupport.reset();
        TestSupport.seed("1.3.5");
        Activity signIn = TestSupport.next(Robolectric.buildActivity(IntroActivity.class).setup().get(), 5000);
        type(signIn, R.id.editTextName, "Asha Rao");
        type(signIn, R.id.editTextEmail, "asha@example.com");
        type(signIn, R.id.editTextPhone, "9876543210");
        signIn.findViewById(R.id.buttonContinue).performClick();
        Activity shop = TestSupport.next(signIn, 3000);

        // Opens the Ghee category row, then the Cow Ghee row inside it; the two clicks on that row
        // lead to the product list.
        View ghee = child(shop.getWindow().getDecorView(), R.id.linear_listview, "Ghee");
        ghee.findViewById(R.id.linearFirst).performClick();
        View cowGhee = child(ghee, R.id.linear_scroll, "Cow Ghee");
        cowGhee.findViewById(R.id.linearSecond).performClick();
        cowGhee.findViewById(R.id.linearThird).performClick();
        Activity products = TestSupport.next(shop, 1000);
        ((RecyclerView) products.findViewById(R.id.product_list)).getChildAt(0).performClick();
        Activity details = TestSupport.next(products, 1000);
        details.findViewById(R.id.add_to_cart).performClick();
        Activity cart = TestSupport.next(details, 1000);
        cart.findViewById(R.id.checkout).performClick();

        Activity address = TestSupport.next(cart, 1000);
        assertTrue(address instanceof NewAddressActivity);
        type(address, R.id.fullname, "Asha Rao");
        type(address, R.id.mobile, "9876500000");
        type(address, R.id.address1, "12 Lake Road");
        type(address, R.id.address2, "Near Temple");
        type(address, R.id.pincode, "307510");
        // Saving waits until the pincode lookup, served through the pincode.url property, has
        // filled in the state field.
        TestSupport.waitFor(() -> ((TextView) address.findViewById(R.id.state)).getText().length() > 0, 3000);
        address.findViewById(R.id.save_new_address).performClick();

        Activity select = TestSupport.next(address, 3000);
        // City and total come from the pincode lookup and the one-product cart.
        assertEquals("Abu Road", ((TextView) select.findViewById(R.id.city)).getText().toString());
        // The leading space is part of the amount as shown.
        assertEquals(" 500.00", ((TextView) select.findViewById(R.id.order_full_amounts)).getText().toString());
        ((RadioButton) select.findViewById(R.id.cash_on_delivery)).setChecked(true);
        select.findViewById(R.id.btnSelectAdd).performClick();
        Activity verify = TestSupport.next(select, 1000);
        // The verification screen moves on to the confirmation by itself within five seconds.
        Activity done = TestSupport.next(verify, 5000);
        System.out.println("SCREEN " + TestSupport.screen(done));
        // seed stores orderId A0001, and the first order placed is expected to get A0002.
        assertTrue(TestSupport.screen(done).contains("Order id: A0002"));
        // The store server must have received exactly this one order.
        assertEquals(1, TestSupport.store.orders.size());
    }
}
