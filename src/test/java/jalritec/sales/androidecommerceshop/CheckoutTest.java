/*
 * Covers the steps after the cart under Robolectric: address selection and its totals, placing an
 * order through VerifyPhoneActivity, the order history with reorder, the card payment screen,
 * mobile login and the orders adapter. Before each test, setUp resets and seeds test data, signs a
 * user in, points the application at the test store server, caches the test catalogue and puts a
 * two-unit cart in place. After each test, tearDown turns the card gateway's paid flag back off.
 * Results are read from views, toasts, dialogs, recorded intents, the orders the test store server
 * received and the Firebase database.
 */
package jalritec.sales.androidecommerceshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import billing.CardPaymentGateway;
import jalritec.sales.androidecommerceshop.adapter.OrdersAdapter;
import jalritec.sales.androidecommerceshop.entity.CartObject;
import jalritec.sales.androidecommerceshop.entity.OrdersObject;
import jalritec.sales.androidecommerceshop.model.userAdrs;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private CustomApplication app;
    /**
     * The signed-in user's id, which forms part of every per-user database path.
     */
    private String uid;
    /**
     * The cart JSON as stored, compared with what later screens pass on.
     */
    private String cartJson;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.seed("1.3.5");
        TestSupport.signIn();
        app = (CustomApplication) RuntimeEnvironment.getApplication();
        app.setappSerVar(TestSupport.store.storeUrl());
        app.getSharedPreferences("JalritecSales", Context.MODE_PRIVATE).edit().putString("prodCtgry", TestSupport.catalogue()).commit();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The totals asserted below, one item line and 700 for the items, imply a single product
        // at 350 a unit with quantity 2.
        cartJson = TestSupport.cart(2);
        app.getShared().updateCartItems(cartJson);
    }

    @After
    public void tearDown() {
        // The paid flag belongs to the gateway class rather than to a test, so it is reset to keep
        // a paid run from reaching another test.
        CardPaymentGateway.setPaidForTest(false);
    }

    private void saveAddress() {
        // Pushes one address marked isDelete "No" under the user's userAdrs node; the selection
        // screen shows its full name.
        FirebaseDatabase.getInstance().getReference("userAdrs/" + uid).push().setValue(new userAdrs(uid, "Asha Rao",
                "asha@example.com", "12 Lake Road", "Near Temple", "Tala", "Abu Road", "Rajasthan", "307510",
                "9876543210", "9876500000", "a", "b", "No", "2026-01-01 10:00:00"));
    }

    @Test
    public void addressSelectShowsTotalsAndCashOnDeliveryGoesToVerify() throws Exception {
        saveAddress();
        Activity select = TestSupport.addressSelect(cartJson);
        assertEquals("Asha Rao", TestSupport.text(select, R.id.fullname));
        assertEquals("1", TestSupport.text(select, R.id.order_item_count));
        // Items 2 × 350 = 700, shipping 150, total 850. Amounts show two decimals after a leading
        // space.
        assertEquals(" 700.00", TestSupport.text(select, R.id.order_total_amount));
        assertEquals(" 150.00", TestSupport.text(select, R.id.order_shipping));
        assertEquals(" 850.00", TestSupport.text(select, R.id.order_full_amounts));
        RecyclerView items = (RecyclerView) select.findViewById(R.id.checkout_item);
        assertEquals("Free 50 ml pack", ((TextView) items.getChildAt(0).findViewById(R.id.cap_prodoffers)).getText().toString());
        select.findViewById(R.id.btnAddNew).performClick();
        assertEquals("ADD", shadowOf(select).getNextStartedActivity().getStringExtra("ENTRY_TYPE"));

        select.findViewById(R.id.btnSelectAdd).performClick();
        // Placing without a payment choice is refused, and so is UPI; only cash on delivery moves
        // on.
        assertEquals("Payment option must be selected before checkout", ShadowToast.getTextOfLatestToast());
        ((RadioButton) select.findViewById(R.id.google_pay_payment)).setChecked(true);
        select.findViewById(R.id.btnSelectAdd).performClick();
        assertEquals("UPI Payment is not enabled...\nPlease select Cash On Delivery", ShadowToast.getTextOfLatestToast());
        ((RadioButton) select.findViewById(R.id.cash_on_delivery)).setChecked(true);
        select.findViewById(R.id.btnSelectAdd).performClick();
        Intent verify = shadowOf(select).getNextStartedActivity();
        assertEquals(VerifyPhoneActivity.class.getName(), verify.getComponent().getClassName());
        // fin_cost carries the full amount as a float string.
        assertEquals("850.0", verify.getStringExtra("fin_cost"));
        assertEquals("CASH ON DELIVERY", verify.getStringExtra("pay_mode"));
        assertTrue(verify.getStringExtra("address").contains("12 Lake Road"));
    }

    @Test
    public void shippingIsFreeOnceTheOrderSizeReaches5000() throws Exception {
        saveAddress();
        Activity select = TestSupport.addressSelect(TestSupport.cart(10));
        // With cart(10) the items come to 3500 and shipping to 0, so the full amount equals the
        // item total.
        assertEquals(" 0.00", TestSupport.text(select, R.id.order_shipping));
        assertEquals(" 3500.00", TestSupport.text(select, R.id.order_full_amounts));
    }

    @Test
    public void withoutAnAddressPlacingTheOrderIsRefused() throws Exception {
        // The account record has an empty adrs_key and no address exists, so the screen opens a
        // dialog and refuses to place the order.
        FirebaseDatabase.getInstance().getReference("userAcc/" + uid).push().setValue(java.util.Collections.singletonMap("adrs_key", ""));
        Activity select = TestSupport.addressSelect(cartJson);
        assertEquals("No Address found...\nAdd new Address...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        select.findViewById(R.id.btnSelectAdd).performClick();
        assertEquals("No address selected...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    private Activity placeOrder(Intent extras) throws InterruptedException {
        Activity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, extras).setup().get();
        // Waits up to 5 s for the screen that verification starts, which must be the confirmation
        // screen.
        Activity done = TestSupport.next(verify, 5000);
        assertTrue(done instanceof ComfirmationActivity);
        return done;
    }

    private Intent orderExtras() {
        // The notes contain double quotes, so they check escaping into the posted JSON and into
        // the database.
        return new Intent().putExtra("phonenumber", "").putExtra("user_id", "9876543210").putExtra("order_size", "1")
                .putExtra("prod_disc", "0").putExtra("tex_per", "0.0").putExtra("fin_cost", "850.0")
                .putExtra("address", "{\"FULL_NAME\":\"Asha Rao\",\"MOBILE\":\"9876500000\",\"ADDRESS_1\":\"12 Lake Road\","
                        + "\"ADDRESS_2\":\"Near Temple\",\"AREA\":\"Tala\",\"CITY\":\"Abu Road\"}")
                .putExtra("ship_cost", "150").putExtra("pay_mode", "CASH ON DELIVERY").putExtra("final_list", cartJson)
                .putExtra("adtnlNotes", "Ring twice, \"gate 2\"");
    }

    @Test
    public void placingTheOrderTakesTheNextIdStoresItAndClearsTheCart() throws Exception {
        // The stored last id is A0041; placing an order must take A0042 and write it back.
        FirebaseDatabase.getInstance().getReference("AppSettings/orderId").setValue("A0041");
        Activity done = placeOrder(orderExtras());
        assertTrue(TestSupport.screen(done).contains("Order id: A0042"));
        assertEquals("A0042", TestSupport.read("AppSettings/orderId").getValue());
        assertEquals(1, TestSupport.store.orders.size());
        Map<String, String> posted = TestSupport.store.orders.get(0);
        // postData is first searched as raw text for the id, then parsed to read the notes, so the
        // quotes must have been escaped for parsing to succeed.
        assertTrue(posted.get("postData").contains("\"partyDet13\":\"A0042\""));
        assertEquals("Ring twice, \"gate 2\"", new JSONObject(posted.get("postData")).getString("partyDet12"));
        // userOrdersDate holds the order's date key, and the order itself sits under userOrders,
        // then that date, then the user id.
        String date = TestSupport.read("userOrdersDate/" + uid).getChildren().iterator().next().getValue().toString();
        DataSnapshot order = TestSupport.read("userOrders/" + date + "/" + uid).getChildren().iterator().next();
        assertEquals("A0042", order.child("orderId").getValue());
        assertEquals("Ring twice, \"gate 2\"", order.child("adtnlNotes").getValue());
        assertEquals("G001", order.child("order_details").getChildren().iterator().next().child("code2").getValue());
        // The cart is cleared both in the database and in local storage.
        assertEquals("", TestSupport.read("userCarts/" + uid).getValue());
        assertEquals("", app.getShared().getCartItems());
    }

    @Test
    public void twoCheckoutsAtOnceTakeTwoOrderIds() throws Exception {
        // create() alone starts both checkouts before either finishes, so they race for ids. The
        // two must still receive different consecutive ids.
        Robolectric.buildActivity(VerifyPhoneActivity.class, orderExtras()).create();
        Robolectric.buildActivity(VerifyPhoneActivity.class, orderExtras()).create();
        assertTrue(TestSupport.waitFor(() -> TestSupport.store.orders.size() == 2, 5000));
        Set<String> ids = new HashSet<>();
        for (Map<String, String> posted : TestSupport.store.orders) {
            ids.add(new JSONObject(posted.get("postData")).getString("partyDet13"));
        }
        assertEquals(new HashSet<>(Arrays.asList("A0002", "A0003")), ids);
    }

    @Test
    public void anOrderTheStoreServerDoesNotTakeIsNotSavedAndTheCartStays() throws Exception {
        // Nothing listens on port 1 locally, so posting the order fails.
        app.setappSerVar("http://127.0.0.1:1/store");
        Activity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, orderExtras()).setup().get();
        assertTrue(TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        assertEquals("There is an issue why placing your order. Please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(verify).getNextStartedActivity());
        // Neither an order date nor a changed cart is left behind.
        assertNull(TestSupport.read("userOrdersDate/" + uid).getValue());
        assertEquals(cartJson, app.getShared().getCartItems());
    }

    /** A date with no orders left under it, then an order: the list loads, and reorder with no catalogue keeps its prices. */
    @Test
    public void ordersLoadPastAnEmptyDateAndReorderWithoutACatalogue() throws Exception {
        // A date with no order under it; the screen must still finish loading instead of waiting
        // forever.
        FirebaseDatabase.getInstance().getReference("userOrdersDate/" + uid).push().setValue("2026-01-05");
        Activity empty = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> empty.findViewById(R.id.progressbar).getVisibility() == View.GONE, 3000));

        placeOrder(orderExtras());
        // With the catalogue emptied, reorder keeps the 350 stored with the order.
        app.getSharedPreferences("JalritecSales", Context.MODE_PRIVATE).edit().putString("prodCtgry", "").commit();
        Activity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recycler_view);
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 1, 3000));
        list.getChildAt(0).findViewById(R.id.btn_reorder).performClick();
        CartObject[] cart = app.getGsonObject().fromJson(app.getShared().getCartItems(), CartObject[].class);
        assertEquals(350f, cart[0].getPrice(), 0);
    }

    @Test
    public void previousOrdersAreListedAndReorderRefreshesPricesIntoTheCart() throws Exception {
        Activity empty = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 1000);
        assertEquals("No previous orders found...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        placeOrder(orderExtras());
        // The catalogue price drops from 350 to 330. Reorder must take the new price and carry the
        // offers into the cart.
        String cheaper = TestSupport.catalogue().replace("\"price\":\"350\"", "\"price\":\"330\"");
        app.getSharedPreferences("JalritecSales", Context.MODE_PRIVATE).edit().putString("prodCtgry", cheaper).commit();
        Activity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recycler_view);
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 1, 3000));
        TextView address = (TextView) list.getChildAt(0).findViewById(R.id.txtaddress);
        assertEquals("Asha Rao, 9876500000\n12 Lake Road, Near Temple\nTala, Abu Road", address.getText().toString());
        // SimpleDateFormat uses the default time zone, so "today" matches what the screen formats
        // on the same machine.
        String today = new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());
        assertEquals(today, ((TextView) list.getChildAt(0).findViewById(R.id.txtorderDate)).getText().toString());

        list.getChildAt(0).findViewById(R.id.btn_reorder).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
        CartObject[] cart = app.getGsonObject().fromJson(app.getShared().getCartItems(), CartObject[].class);
        assertEquals(330f, cart[0].getPrice(), 0);
        assertEquals("Free 50 ml pack\nFree recipe book", cart[0].getProdOffers());
        // Firebase returns whole numbers as Long, hence 330L for the user's cart copy in the
        // database.
        assertEquals(330L, TestSupport.read("userCarts/" + uid).getChildren().iterator().next().child("price").getValue());
    }

    private Activity card() throws InterruptedException {
        // Semicolon-separated payment fields, in the order the card screen reads them.
        String payment = "9876543210;1;0;0.0;850.0;{\"CITY\":\"Abu Road\"};150;CREDIT CARD;" + cartJson
                + ";Asha Rao;asha@example.com;9876543210";
        return Robolectric.buildActivity(creditCardPymnt.class, new Intent().putExtra("STRIPE_PAYMENT", payment)).setup().get();
    }

    @Test
    public void cardPaymentIsRefusedUnpaidAndGoesOnAsCashOnDeliveryWhenPaid() throws Exception {
        Activity unpaid = card();
        assertEquals("Amount: \u20B9 850.0", TestSupport.text(unpaid, R.id.card_amount));
        assertEquals("Name: Asha Rao", TestSupport.text(unpaid, R.id.card_name));
        unpaid.findViewById(R.id.card_pay).performClick();
        // Unpaid, the screen reports the failure and starts nothing.
        assertEquals("Payment failed. No order was placed.", TestSupport.text(unpaid, R.id.card_status));
        assertNull(shadowOf(unpaid).getNextStartedActivity());

        // With the paid flag set, the card screen hands the same cart and cost on to
        // VerifyPhoneActivity.
        CardPaymentGateway.setPaidForTest(true);
        Activity paid = card();
        paid.findViewById(R.id.card_pay).performClick();
        Intent verify = shadowOf(paid).getNextStartedActivity();
        assertEquals(VerifyPhoneActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(cartJson, verify.getStringExtra("final_list"));
        assertEquals("850.0", verify.getStringExtra("fin_cost"));
    }

    @Test
    public void mobileLoginPreselectsIndiaAndRefusesAShortNumber() throws Exception {
        Intent extras = new Intent().putExtra("user_id", "9876543210").putExtra("final_list", cartJson);
        Activity login = Robolectric.buildActivity(userMobilelogin.class, extras).setup().get();
        assertEquals("India", ((Spinner) login.findViewById(R.id.spinnerCountries)).getSelectedItem());
        EditText phone = (EditText) login.findViewById(R.id.editTextPhone);
        phone.setText("98765");
        login.findViewById(R.id.buttonContinue).performClick();
        // A five-digit number is refused with an error on the field.
        assertEquals("Valid number is required", phone.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        phone.setText("9876543210");
        login.findViewById(R.id.buttonContinue).performClick();
        Intent verify = shadowOf(login).getNextStartedActivity();
        // With India selected, ten digits gain the +91 prefix.
        assertEquals("+919876543210", verify.getStringExtra("phonenumber"));
        assertEquals(cartJson, verify.getStringExtra("final_list"));
    }

    @Test
    public void orderRowsShowNumberStatusAndDate() throws Exception {
        Activity host = Robolectric.buildActivity(CartActivity.class).setup().get();
        RecyclerView list = TestSupport.listIn(host);
        // The order number is shown after a fixed label. The stored date, given as year-month-day
        // with a time, is shown day-month-year without the time.
        list.setAdapter(new OrdersAdapter(host, Arrays.asList(new OrdersObject(42, "Delivered", "2026-03-05 10:20:30"))));
        TestSupport.waitFor(() -> list.getChildCount() == 1, 1000);
        assertEquals("ORDER NUMBER 42", ((TextView) list.getChildAt(0).findViewById(R.id.product_name)).getText().toString());
        assertEquals("Delivered", ((TextView) list.getChildAt(0).findViewById(R.id.product_status)).getText().toString());
        assertEquals("05-03-2026", ((TextView) list.getChildAt(0).findViewById(R.id.product_order_date)).getText().toString());
    }
}
