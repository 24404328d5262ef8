/*
 * Exercises the phone sign-in screen, the email login screen, and the shop's tabs, icons and back
 * navigation. setUp resets Firebase and seeds version 1.3.5 before each test. Tests that need a
 * signed-in user call TestSupport.signIn before building ShopActivity; the last test builds it
 * without one to drive Google sign-in through activity results. Most checks read the next started
 * intent from Robolectric's shadow, which consumes it, so each assertion sees only the intent of
 * the action just before it.
 */
package jalritec.sales.androidecommerceshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jalritec.sales.androidecommerceshop.entity.UserObject;
import jalritec.sales.androidecommerceshop.fragment.AboutFragment;
import jalritec.sales.androidecommerceshop.fragment.AccountFragment;
import jalritec.sales.androidecommerceshop.fragment.CategoryFragment3;
import jalritec.sales.androidecommerceshop.fragment.NotificationFragment;
import jalritec.sales.androidecommerceshop.fragment.WalletFragment;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.seed("1.3.5");
    }

    /**
     * Fills in name, email and the given phone, then presses continue. Validation happens inside
     * the click, since shortNumberIsRefusedAndNothingSaved reads the toast right afterwards
     * without waiting.
     */
    private static void enterSignIn(Activity signIn, String phone) {
        ((EditText) signIn.findViewById(R.id.editTextName)).setText("Asha Rao");
        ((EditText) signIn.findViewById(R.id.editTextEmail)).setText("asha@example.com");
        ((EditText) signIn.findViewById(R.id.editTextPhone)).setText(phone);
        signIn.findViewById(R.id.buttonContinue).performClick();
    }

    @Test
    public void phoneSignInKeepsTheUserAndOpensTheShop() throws Exception {
        Activity signIn = Robolectric.buildActivity(FirebasePhoneActivity.class).setup().get();
        enterSignIn(signIn, "9876543210");
        // A valid ten-digit number opens the shop within three seconds.
        Activity shop = TestSupport.next(signIn, 3000);
        assertTrue(shop instanceof ShopActivity);
        // The saved user pairs the Firebase uid with the phone number parsed into a long id.
        UserObject user = ((CustomApplication) signIn.getApplication()).getLoginFbeUser2();
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), user.getfbaUserId());
        assertEquals(9876543210L, user.getId());
        assertEquals("Asha Rao", user.getFullname());
        // The shop opens on the category fragment.
        assertTrue(current(shop) instanceof CategoryFragment3);
    }

    @Test
    public void shortNumberIsRefusedAndNothingSaved() throws Exception {
        Activity signIn = Robolectric.buildActivity(FirebasePhoneActivity.class).setup().get();
        // Five digits are refused before any sign-in: a toast, no next screen, no saved user and
        // no Firebase user.
        enterSignIn(signIn, "98765");
        assertEquals("Valid number is required", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.next(signIn, 500));
        assertNull(((CustomApplication) signIn.getApplication()).getLoginFbeUser2());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signedInUserGoesStraightToTheShop() throws Exception {
        // With a Firebase user and saved user data already in place, the email login finishes
        // during setup and starts the shop.
        TestSupport.signIn();
        Activity signIn = Robolectric.buildActivity(loginfbEmail.class).setup().get();
        assertTrue(signIn.isFinishing());
        assertEquals(ShopActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The fragment currently shown in the shop's content container, read straight from the
     * fragment manager.
     */
    private static Fragment current(Activity shop) {
        return ((ShopActivity) shop).getSupportFragmentManager().findFragmentById(R.id.content_shop);
    }

    /**
     * Selects every tab whose label equals text, then pauses.
     */
    private static void selectTab(ShopActivity shop, String text) throws InterruptedException {
        TabLayout tabs = (TabLayout) shop.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getText().toString().equals(text)) {
                tabs.getTabAt(i).select();
            }
        }
        // The condition is never true, so this only runs the main looper for about 50 ms, letting
        // the fragment change take effect.
        TestSupport.waitFor(() -> false, 50);
    }

    @Test
    public void tabsIconsAndBackWalkTheHistoryToHomeThenAskToExit() throws Exception {
        TestSupport.signIn();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // The history built here is home, Wallet, Notification, Store, Wallet again, then Account.
        selectTab(shop, "Wallet");
        assertTrue(current(shop) instanceof WalletFragment);
        selectTab(shop, "Notification");
        assertTrue(current(shop) instanceof NotificationFragment);
        selectTab(shop, "Store");
        assertTrue(current(shop) instanceof AboutFragment);
        selectTab(shop, "Wallet");
        shop.findViewById(R.id.imageAccount).performClick();
        TestSupport.waitFor(() -> false, 50);
        assertTrue(current(shop) instanceof AccountFragment);
        // While the account page shows, the tab bar is hidden (INVISIBLE), not removed (GONE).
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.tabsLn).getVisibility());

        // Back unwinds Account to Wallet, then Store, Notification and home. The first Wallet
        // entry is never met again, so selecting a fragment already in the history must move it to
        // the top rather than add a copy.
        Class<?>[] expected = {WalletFragment.class, AboutFragment.class, NotificationFragment.class, CategoryFragment3.class};
        for (Class<?> type : expected) {
            shop.onBackPressed();
            TestSupport.waitFor(() -> false, 50);
            assertEquals(type, current(shop).getClass());
        }
        // Back at home, the tab bar shows again and no dialog has been opened yet.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tabsLn).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // At home, back asks before leaving instead of unwinding further.
        shop.onBackPressed();
        assertEquals("Click yes to exit!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void ordersCallAndLogout() throws Exception {
        TestSupport.signIn();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // The orders icon opens the orders screen directly.
        shop.findViewById(R.id.imageOrders).performClick();
        assertEquals(OrdersActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        // The call icon and the Call tab both open the dialer through ACTION_DIAL.
        shop.findViewById(R.id.imageCall).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(shop).getNextStartedActivity().getAction());
        selectTab(shop, "Call");
        assertEquals(Intent.ACTION_DIAL, shadowOf(shop).getNextStartedActivity().getAction());
        // Logout returns to the email login, sets the saved user to an empty string rather than
        // removing the key, and finishes the shop.
        selectTab(shop, "Logout");
        assertEquals(loginfbEmail.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", shop.getSharedPreferences("JalritecSales", Context.MODE_PRIVATE).getString("login_fbe_2", null));
        assertTrue(shop.isFinishing());
    }

    @Test
    public void accountShowsTheUserAndOpensTheAddressBookAndAboutShowsTheVersion() throws Exception {
        TestSupport.signIn();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // The account page fills in from the user that TestSupport.signIn saved.
        selectTab(shop, "Account");
        assertEquals("Asha Rao", ((TextView) shop.findViewById(R.id.account_name)).getText().toString());
        assertEquals("asha@example.com", ((TextView) shop.findViewById(R.id.account_email)).getText().toString());
        assertEquals("9876543210", ((TextView) shop.findViewById(R.id.account_mobile)).getText().toString());
        // The address book opens in account mode, and its user extra arrives empty.
        shop.findViewById(R.id.account_addresses).performClick();
        Intent addresses = shadowOf(shop).getNextStartedActivity();
        assertEquals(AddressManage.class.getName(), addresses.getComponent().getClassName());
        assertEquals("Account", addresses.getStringExtra("fromCartAccount"));
        assertEquals("", addresses.getStringExtra("userAccfba2"));
        // The About page is a single TextView showing the shop name and version 1.3.5.
        shop.findViewById(R.id.imageAbout).performClick();
        TestSupport.waitFor(() -> false, 50);
        assertEquals("Demo Shop\nVersion 1.3.5", ((TextView) current(shop).getView()).getText().toString());
    }

    @Test
    public void withoutFirebaseUserGoogleSignInRunsAndItsResultSignsIn() throws Exception {
        // With no Firebase user, the shop at once starts Google sign-in for a result.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // receiveResult below is given this same intent so each result reaches the pending
        // request.
        Intent signIn = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertNotNull(signIn);
        // A cancelled result shows a failure toast and signs nobody in.
        shadowOf(shop).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Login Unsuccessful", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The Google account as the sign-in service returns it (the library's own JSON form).
        Intent success = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab(
                "{\"tokenId\":\"google-id-token\",\"expirationTime\":0,\"obfuscatedIdentifier\":\"g1\",\"grantedScopes\":[]}"));
        // An OK result carrying the account leads to a Firebase sign-in that can finish after the
        // callback returns, hence the wait.
        shadowOf(shop).receiveResult(signIn, Activity.RESULT_OK, success);
        TestSupport.waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null, 1000);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
