/*
 * Runs the address screens under Robolectric: the address book (AddressManage), the checkout
 * address screen (AddressSelect) and the new/edit form (NewAddressActivity). They use Firebase and
 * the store server held by TestSupport. Each test puts addresses under userAdrs/<uid> and a chosen
 * key under userAcc/<uid>, opens a screen and clicks through it. It then reads the database or the
 * store's received addresses back to check what was written. setUp must run first, because every
 * path uses the signed-in uid and the form posts to the URL set there.
 */
package jalritec.sales.androidecommerceshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import jalritec.sales.androidecommerceshop.model.userAdrs;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    private String uid;

    /**
     * Before each test, shared state is reset and a user signs in. The store URL goes into
     * CustomApplication because the form takes it from there. uid is read only after sign-in,
     * since there is no current user before that.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
        ((CustomApplication) RuntimeEnvironment.getApplication()).setappSerVar(TestSupport.store.storeUrl());
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Writes a full address under a new push key and returns that key. Push keys sort by creation
     * time, so addresses saved earlier come first when the children are read in order.
     */
    private String saveAddress(String name, String isDelete) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("userAdrs/" + uid).push();
        ref.setValue(new userAdrs(uid, name, "asha@example.com", "12 Lake Road", "Near Temple", "Tala", "Abu Road",
                "Rajasthan", "307510", "9876543210", "9876500000", "a", "b", isDelete, "2026-01-01 10:00:00"));
        return ref.getKey();
    }

    /**
     * Marks key as the account's chosen address in a new userAcc/<uid> entry that holds only
     * adrs_key. It returns that entry's key so tests can read adrs_key back.
     */
    private String choose(String key) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("userAcc/" + uid).push();
        ref.setValue(Collections.singletonMap("adrs_key", key));
        return ref.getKey();
    }

    /**
     * Opens the book from the account side: address JSON and selection are empty, and
     * fromCartAccount is "Account".
     */
    private static Intent bookIntent() {
        return new Intent().putExtra("respAdrsJson", "").putExtra("AddressSelected", "")
                .putExtra("userAccfba2", "").putExtra("fromCartAccount", "Account");
    }

    private Activity addressBook() throws InterruptedException {
        Activity book = Robolectric.buildActivity(AddressManage.class, bookIntent()).setup().get();
        // The condition never holds, so this only lets the timeout pass while the database
        // listeners fill the list.
        TestSupport.waitFor(() -> false, 100);
        return book;
    }

    private static RecyclerView rows(Activity book) {
        return (RecyclerView) book.findViewById(R.id.address_in_user);
    }

    /**
     * getChildAt counts only laid-out rows, so the row asked for must already be bound.
     */
    private static RadioButton radio(Activity book, int row) {
        return (RadioButton) rows(book).getChildAt(row).findViewById(R.id.address_select);
    }

    /**
     * Home, Office and a deleted Old are saved, and Office is chosen. Only the two addresses still
     * in use appear, in push order, and Office's radio starts checked.
     */
    @Test
    public void bookListsLiveAddressesChecksTheChosenOneAndSavesANewChoice() throws Exception {
        saveAddress("Home", "No");
        String office = saveAddress("Office", "No");
        saveAddress("Old", "Yes");
        String account = choose(office);
        Activity book = addressBook();
        assertEquals(2, rows(book).getChildCount());
        assertFalse(radio(book, 0).isChecked());
        assertTrue(radio(book, 1).isChecked());

        // Save with only the preselected address gives a toast, so a new click on a radio is
        // needed before Save writes anything.
        book.findViewById(R.id.save_button).performClick();
        assertEquals("Address not selected...", ShadowToast.getTextOfLatestToast());
        radio(book, 0).performClick();
        book.findViewById(R.id.save_button).performClick();
        TestSupport.waitFor(book::isFinishing, 1000);
        // Home was pushed first, so it is the first child under userAdrs/<uid>. The account entry
        // must now point at it, and the book returns 2002 with "Updated".
        String home = TestSupport.read("userAdrs/" + uid).getChildren().iterator().next().getKey();
        assertEquals(home, TestSupport.read("userAcc/" + uid + "/" + account + "/adrs_key").getValue());
        assertEquals(2002, shadowOf(book).getResultCode());
        assertEquals("Updated", shadowOf(book).getResultIntent().getStringExtra("MESSAGE"));
    }

    /**
     * Deleting Office, the chosen address, sets its isDelete to "Yes" and keeps its node. It also
     * empties adrs_key and removes the row, leaving only Home.
     */
    @Test
    public void deletingTheChosenAddressMarksItAndClearsTheChoice() throws Exception {
        saveAddress("Home", "No");
        String office = saveAddress("Office", "No");
        String account = choose(office);
        Activity book = addressBook();
        rows(book).getChildAt(1).findViewById(R.id.btnDeleAddress).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete this address ?", shadowOf(confirm).getMessage().toString());
        // Nothing is written until the confirmation dialog's positive button is pressed.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> rows(book).getChildCount() == 1, 1000);
        assertEquals("Yes", TestSupport.read("userAdrs/" + uid + "/" + office + "/isDelete").getValue());
        assertEquals("", TestSupport.read("userAcc/" + uid + "/" + account + "/adrs_key").getValue());
        assertEquals("Home", ((TextView) rows(book).getChildAt(0).findViewById(R.id.fullname)).getText().toString());
    }

    /** The address book and checkout, once closed, no longer follow changes to the addresses. */
    @Test
    public void closedAddressListsStopFollowingTheAddresses() throws Exception {
        // The rename of Home and the second address are written only after both screens are
        // destroyed. A screen still listening would show two items or "Moved".
        String home = saveAddress("Home", "No");
        ActivityController<AddressManage> book = Robolectric.buildActivity(AddressManage.class, bookIntent()).setup();
        ActivityController<AddressSelect> select = Robolectric.buildActivity(AddressSelect.class, new Intent()
                .putExtra("user_id", "9876543210").putExtra("FINAL_ORDER", TestSupport.cart(1)).putExtra("REDEEM", false)).setup();
        TestSupport.waitFor(() -> false, 100);
        book.pause().stop().destroy();
        select.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference("userAdrs/" + uid + "/" + home + "/fullname").setValue("Moved");
        saveAddress("Office", "No");
        TestSupport.waitFor(() -> false, 100);
        assertEquals(1, rows(book.get()).getAdapter().getItemCount());
        assertEquals("Home", TestSupport.text(select.get(), R.id.fullname));
    }

    /**
     * With no addresses, the book shows a hint toast. The back key then sets a result whose
     * MESSAGE is "BackKey".
     */
    @Test
    public void emptyBookSaysSoAndBackReturnsBackKey() throws Exception {
        Activity book = addressBook();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 1000);
        assertEquals("No Address found...\nAdd new Address...", ShadowToast.getTextOfLatestToast());
        book.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("BackKey", shadowOf(book).getResultIntent().getStringExtra("MESSAGE"));
    }

    /**
     * Edit opens the form with the stored city. After the change, a child count of 1 shows the
     * save reused Home's key rather than pushing a new one.
     */
    @Test
    public void editOpensPrefilledAndSavesOverTheSameKey() throws Exception {
        String home = saveAddress("Home", "No");
        Activity book = addressBook();
        rows(book).getChildAt(0).findViewById(R.id.btnEdit).performClick();
        Activity edit = TestSupport.next(book, 1000);
        EditText city = (EditText) edit.findViewById(R.id.city);
        assertEquals("Abu Road", city.getText().toString());
        city.setText("Sirohi");
        edit.findViewById(R.id.save_new_address).performClick();
        TestSupport.waitFor(edit::isFinishing, 1000);
        assertEquals("Sirohi", TestSupport.read("userAdrs/" + uid + "/" + home + "/city").getValue());
        assertEquals(1, TestSupport.read("userAdrs/" + uid).getChildrenCount());
        assertEquals(2002, shadowOf(edit).getResultCode());
    }

    /** Checkout -> Change address -> back keeps it; choosing the other one and Save shows it, and the order carries it. */
    @Test
    public void checkoutChangesTheAddressThroughTheBook() throws Exception {
        // Checkout opens on Home because Home was chosen. Each pass goes through the book with
        // Home's key as AddressSelected.
        String home = saveAddress("Home", "No");
        saveAddress("Office", "No");
        choose(home);
        Activity select = TestSupport.addressSelect(TestSupport.cart(1));
        assertEquals("Home", TestSupport.text(select, R.id.fullname));
        // The first pass leaves the book by back, so Home must stay. The second pass picks row 1
        // (Office) and saves, so the shown address must become Office.
        for (boolean back : new boolean[]{true, false}) {
            select.findViewById(R.id.btnSelect).performClick();
            Intent change = shadowOf(select).getNextStartedActivityForResult().intent;
            assertEquals(home, change.getStringExtra("AddressSelected"));
            Activity book = Robolectric.buildActivity(AddressManage.class, change).setup().get();
            TestSupport.waitFor(() -> false, 100);
            assertEquals(View.VISIBLE, radio(book, 0).getVisibility());
            assertTrue(radio(book, 0).isChecked());
            if (back) {
                book.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                radio(book, 1).performClick();
                book.findViewById(R.id.save_button).performClick();
                TestSupport.waitFor(book::isFinishing, 1000);
            }
            // The book's result is not delivered to checkout automatically here, so it is passed
            // in by hand with the book's code and intent.
            shadowOf(select).receiveResult(change, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
            TestSupport.waitFor(() -> false, 100);
            assertEquals(back ? "Home" : "Office", TestSupport.text(select, R.id.fullname));
        }
        ((RadioButton) select.findViewById(R.id.cash_on_delivery)).setChecked(true);
        select.findViewById(R.id.btnSelectAdd).performClick();
        // With cash on delivery checked, the next screen's intent carries the address as JSON
        // whose FULL_NAME is the chosen Office.
        Intent verify = shadowOf(select).getNextStartedActivity();
        assertEquals("Office", new JSONObject(verify.getStringExtra("address")).getString("FULL_NAME"));
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String field(Activity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /** The store server can't be reached: the form stays open to save again, and that save stores the address once. */
    @Test
    public void aNewAddressTheServerDoesNotTakeCanBeSavedAgain() throws Exception {
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        // A loopback address on port 1 makes the store post fail. The pincode lookup must still
        // fill the state.
        app.setappSerVar("http://127.0.0.1:1/store");
        Intent intent = new Intent().putExtra("ENTRY_TYPE", "ADD").putExtra("USER_ID", 9876543210L).putExtra("ADDRESS_ID", 0L);
        Activity form = Robolectric.buildActivity(NewAddressActivity.class, intent).setup().get();
        type(form, R.id.pincode, "307510");
        assertTrue(TestSupport.waitFor(() -> field(form, R.id.state).equals("Rajasthan"), 3000));
        type(form, R.id.fullname, "Asha Rao");
        type(form, R.id.mobile, "9876500000");
        type(form, R.id.address1, "12 Lake Road");
        type(form, R.id.address2, "Near Temple");
        form.findViewById(R.id.save_new_address).performClick();
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
        assertEquals("Data not saved...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failure, the form stays open with Save enabled, so the same input can be sent
        // again.
        assertFalse(form.isFinishing());
        assertTrue(form.findViewById(R.id.save_new_address).isEnabled());

        app.setappSerVar(TestSupport.store.storeUrl());
        form.findViewById(R.id.save_new_address).performClick();
        assertTrue(TestSupport.waitFor(form::isFinishing, 3000));
        // With the working store URL back in place, the second save closes the form. Exactly one
        // address in Firebase and one in the store show that the failed try left no extra copy.
        assertEquals(1, TestSupport.read("userAdrs/" + uid).getChildrenCount());
        assertEquals(1, TestSupport.store.addresses.size());
    }

    /**
     * The extras describe a pending order: zeroAdrsCont "true" and one item. A successful save
     * therefore leads to AddressSelect.
     */
    @Test
    public void newAddressNeedsEveryFieldFillsFromThePincodeAndIsStored() throws Exception {
        Intent intent = new Intent().putExtra("ENTRY_TYPE", "ADD").putExtra("USER_ID", 9876543210L).putExtra("ADDRESS_ID", 0L)
                .putExtra("zeroAdrsCont", "true").putExtra("orderedItemssize", "1").putExtra("user_id", "9876543210")
                .putExtra("FINAL_ORDER", "[]").putExtra("REDEEM", "false");
        Activity form = Robolectric.buildActivity(NewAddressActivity.class, intent).setup().get();
        type(form, R.id.fullname, "Asha Rao");
        type(form, R.id.mobile, "9876500000");
        type(form, R.id.address1, "12 Lake Road");
        type(form, R.id.address2, "Near Temple");
        type(form, R.id.area, "typed area");
        type(form, R.id.pincode, "999999");
        TestSupport.waitFor(() -> false, 500);
        // Pincode 999999 brings no lookup data, so the typed area stays. With state and city still
        // empty, Save is refused with a toast.
        assertEquals("typed area", field(form, R.id.area));
        form.findViewById(R.id.save_new_address).performClick();
        assertEquals("All input fields must be filled", ShadowToast.getTextOfLatestToast());

        type(form, R.id.pincode, "307510");
        assertTrue(TestSupport.waitFor(() -> field(form, R.id.state).equals("Rajasthan"), 3000));
        // A known pincode fills state, area and city, and the typed area is replaced.
        assertEquals("Tala", field(form, R.id.area));
        assertEquals("Abu Road", field(form, R.id.city));
        form.findViewById(R.id.save_new_address).performClick();
        Activity select = TestSupport.next(form, 3000);
        assertTrue(select instanceof AddressSelect);
        assertEquals("Asha Rao", TestSupport.read("userAdrs/" + uid).getChildren().iterator().next().child("fullname").getValue());
        // The form posts to the store with action Store_Address_Entry and sends the pincode under
        // PINCODE.
        assertEquals("Store_Address_Entry", TestSupport.store.addresses.get(0).get("action"));
        assertEquals("307510", TestSupport.store.addresses.get(0).get("PINCODE"));
    }
}
