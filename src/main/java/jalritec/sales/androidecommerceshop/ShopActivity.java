/*
 * Runs the shop's main screen: a toolbar with a cart badge, a row of shortcut icons, a tab bar,
 * and a content area that shows one fragment at a time. Tab selections and icon taps both push a
 * navigation id onto a stack that holds each id at most once. doLoadFragStack turns that id into a
 * fragment swap, a dialer or settings launch, or a logout, and onBackPressed pops the stack to
 * step back. User details read from the application object in onCreate go into one Bundle given to
 * every fragment it creates. When Firebase has no current user, onCreate starts Google sign-in,
 * and onActivityResult exchanges the returned ID token for a Firebase credential.
 */
package jalritec.sales.androidecommerceshop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.Stack;

import jalritec.sales.androidecommerceshop.entity.UserObject;
import jalritec.sales.androidecommerceshop.fragment.AboutFragment;
import jalritec.sales.androidecommerceshop.fragment.AccountFragment;
import jalritec.sales.androidecommerceshop.fragment.BestSellerFragment;
import jalritec.sales.androidecommerceshop.fragment.CategoryFragment3;
import jalritec.sales.androidecommerceshop.fragment.DealsFragment;
import jalritec.sales.androidecommerceshop.fragment.NotificationFragment;
import jalritec.sales.androidecommerceshop.fragment.WalletFragment;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;
import jalritec.sales.notifications.SettingsActivity;

public class ShopActivity extends AppCompatActivity {
    private static final String TAG = ShopActivity.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult in onCreate; onActivityResult handles only
     * results carrying this code.
     */
    private static final int RC_SIGN_IN = 1;

    private FirebaseAuth.AuthStateListener authStateListener;
    private FirebaseAuth firebaseAuth;
    private GoogleApiClient googleApiClient;
    private FragmentManager fragmentManager;
    /**
     * Built once in onCreate and handed as the same instance to every fragment through
     * setArguments.
     */
    private Bundle bundle2;
    /**
     * Holds the most recently created fragment. Ids that build no new fragment leave it unchanged,
     * so the replace at the end of doLoadFragStack commits the previous one again.
     */
    private Fragment fragment = null;
    String idToken;
    /**
     * Navigation history of menu ids, with the current screen on top. Callers remove an existing
     * entry before pushing, so an id appears only once: with [explore, accounts, about], opening
     * accounts again gives [explore, about, accounts].
     */
    Stack<Integer> STACK = new Stack<>();
    private TextView cartBadge;
    private ImageView imgOrdr, imgAbt, imgAcc, imgCall;

    private String userEmail, userMobile, userName;

    TabLayout tabLayout;

    LinearLayout tabsLn;

    public String getUserEmail() {
        return userEmail;
    }

    public String getuserMobile() {
        return userMobile;
    }
    public String getuserName() {
        return userName;
    }

    /**
     * Cart item count read from the application in onCreate and again in every onResume, shown on
     * the cart badge.
     */
    private int mCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        imgOrdr = (ImageView)findViewById(R.id.imageOrders);
        imgAcc = (ImageView)findViewById(R.id.imageAccount);
        imgAbt = (ImageView)findViewById(R.id.imageAbout);
        imgCall = (ImageView)findViewById(R.id.imageCall);
        tabsLn = (LinearLayout)findViewById(R.id.tabsLn);

        imgOrdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShopActivity.this, OrdersActivity.class);
                startActivity(intent);
            }
        });
        // Hides the shortcut row while Account is open; only the nav_explore branch of
        // doLoadFragStack makes it visible again.
        imgAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLoadTabsLnLy(R.id.nav_accounts);
                tabsLn.setVisibility(View.INVISIBLE);
            }
        });
        imgAbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLoadTabsLnLy(R.id.nav_about);
                tabsLn.setVisibility(View.INVISIBLE);
            }
        });
        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in and needs the user to
                // start the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+15555550100", null));
                startActivity(intent);
            }
        });

        CustomApplication app = (CustomApplication) getApplication();
        // Without a logged-in user object the three fields stay null, and the fragments receive
        // null values for those keys.
        UserObject loginFbeUser2 = ((CustomApplication) this.getApplication()).getLoginFbeUser2();
        if (loginFbeUser2 != null) {
            userEmail = loginFbeUser2.getEmail();
            userName = loginFbeUser2.getFullname();
            userMobile = loginFbeUser2.getPhone();
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mCount = app.cartItemCount();

        firebaseAuth = FirebaseAuth.getInstance();
        // Sign-in is started only when Firebase has no signed-in user; its result comes back
        // through onActivityResult with RC_SIGN_IN.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

            googleApiClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //map the selected tab's text to a navigation id and load the matching fragment
                int nav_id=-1;
                // Matches on the tab's visible label, so renaming a tab breaks the match. Any
                // other label leaves nav_id at -1, which is still pushed, and doLoadFragStack then
                // creates no new fragment for it.
                String tabSelected = tab.getText().toString();
                if(tabSelected.equals("Home")){
                    nav_id=R.id.nav_explore;
                }else if(tabSelected.equals("Account")){
                    nav_id=R.id.nav_accounts;
                }else if (tabSelected.equals("Notification")){
                    nav_id=R.id.nav_notification;
                }else if (tabSelected.equals("Wallet")){
                    nav_id=R.id.nav_wallet;
                }else if (tabSelected.equals("Store")){
                    nav_id=R.id.nav_about;
                }else if (tabSelected.equals("Call")){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+15555550100", null));
                    startActivity(intent);
                    // Returns before touching the stack, so Back never comes back to Call.
                    return;
                }else if (tabSelected.equals("Logout")){
                    nav_id=R.id.nav_logout;
                }
                // indexOf yields a position, so this calls remove(int index); passing nav_id
                // itself would also pick remove(int) and treat the id as an index.
                if(STACK.indexOf(nav_id)>=0){
                    STACK.remove(STACK.indexOf(nav_id));
                }
                STACK.push(nav_id);
                doLoadFragStack(nav_id);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Home forms the bottom of the stack before the first fragment is shown.
        STACK.push(R.id.nav_explore);
        //load first fragment.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        bundle2 = new Bundle();
        bundle2.putString("userEmail", userEmail);
        bundle2.putString("userMobile", userMobile);
        bundle2.putString("userName", userName);
        fragment = new CategoryFragment3();
        fragment.setArguments(bundle2);
        fragmentTransaction.replace(R.id.content_shop, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Used by the shortcut icons. It moves an id to the top of the stack the same way as the tab
     * listener, but without going through a tab.
     */
    void doLoadTabsLnLy(int id){
        if(STACK.indexOf(id)>=0){
            STACK.remove(STACK.indexOf(id));
        }
        STACK.push(id);
        doLoadFragStack(id);
    }

    private void doLoadFragStack(int id) {
        if (id == R.id.nav_explore) {
            fragment = new CategoryFragment3();
            fragment.setArguments(bundle2);
            tabsLn.setVisibility(View.VISIBLE);

        } else if (id == R.id.nav_call) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+15555550100", null));
            startActivity(intent);
        } else if (id == R.id.nav_best_seller) {
            fragment = new BestSellerFragment();
            fragment.setArguments(bundle2);
            // Best Seller and Promotion hide the tab bar, and nothing in this class sets it
            // visible again.
            tabLayout.setVisibility(View.INVISIBLE);

        } else if (id == R.id.nav_promotion) {
            fragment = new DealsFragment();
            fragment.setArguments(bundle2);
            tabLayout.setVisibility(View.INVISIBLE);

        } else if (id == R.id.nav_notification) {
            fragment = new NotificationFragment();
            fragment.setArguments(bundle2);

        } else if (id == R.id.nav_wallet) {
            fragment = new WalletFragment();
            fragment.setArguments(bundle2);

        } else if (id == R.id.nav_about) {
            fragment = new AboutFragment();
            fragment.setArguments(bundle2);

        } else if (id == R.id.nav_settings) {
            Intent settings = new Intent(ShopActivity.this, SettingsActivity.class);
            startActivity(settings);
        } else if (id == R.id.nav_accounts) {
            fragment = new AccountFragment();
            fragment.setArguments(bundle2);

        } else if (id == R.id.nav_logout) {
            // Logout overwrites the saved login value. commit writes it synchronously before the
            // login screen starts, and NEW_TASK with CLEAR_TOP plus finish drops this screen from
            // the back history.
            SharedPreferences sharedPreferences = getSharedPreferences("JalritecSales", MODE_PRIVATE);
            SharedPreferences.Editor myEdit = sharedPreferences.edit();
            myEdit.putString("login_fbe_2", "");
            myEdit.commit();
            Intent settings = new Intent(ShopActivity.this, loginfbEmail.class);
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(settings);
            finish();
        }

        // Runs for every id, including the branches that only start another activity.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_shop, fragment);
        fragmentTransaction.commit();
    }


    /**
     * Selects the first tab whose label equals text, which fires onTabSelected and loads its
     * screen. Home returns at once, and a label with no matching tab changes nothing.
     */
    void selectTabforText(String text){
        if(text.equals("Home")){
            return;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if(tabLayout.getTabAt(i).getText().toString().equals(text)){
                tabLayout.getTabAt(i).select();
                return;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cart action's view is the badge; a tap on it opens the cart.
        cartBadge = new TextView(this);
        formatBadgeCounter(cartBadge);
        // Shows the count cached in mCount; onResume rewrites this text after the badge exists.
        cartBadge.setText("Cart " + mCount);
        cartBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ShopActivity.this, CartActivity.class));
            }
        });
        // The menu item's title is never shown because the badge view replaces it; returning true
        // makes the menu appear.
        menu.add("Cart").setActionView(cartBadge).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    private void formatBadgeCounter(TextView actionView) {
        // setWidth takes pixels, so the badge width does not scale with screen density.
        actionView.setWidth(96);
        actionView.setGravity(Gravity.CENTER);
        setViewBackground(actionView);
        actionView.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    @SuppressWarnings("deprecation")
    private void setViewBackground(TextView actionView) {
        // setBackground exists from API 16; older versions fall back to the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            actionView.setBackground(getResources().getDrawable(R.drawable.brown));
        } else {
            actionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.brown));
        }
    }

    //onBackPressed
    @Override
    public void onBackPressed() {
        // With more than one entry, the top is dropped and the new top is reloaded: [explore,
        // wallet] becomes [explore] and shows Home. A single non-Home entry is replaced by Home.
        // Otherwise the exit dialog appears and the stack is left empty, so a later Back after No
        // goes straight to the dialog. The selected tab is not changed here.
        if(STACK.size()>1){
            STACK.removeElementAt(STACK.size()-1);
            doLoadFragStack(STACK.get(STACK.size()-1));
        }else{
            if(STACK.size()>0){
                int n = STACK.remove(STACK.size()-1);
                if(n!=R.id.nav_explore){
                    STACK.push(R.id.nav_explore);
                    doLoadFragStack(R.id.nav_explore);
                    return;
                }
            }

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(ShopActivity.this, R.style.MyAlertDialogStyle);
            builder.setTitle("Demo Shop");
            builder.setMessage("Click yes to exit!");
            builder.setIcon(R.mipmap.ic_launcher_round);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ShopActivity.this.finish();
                    // finishAffinity also closes the activities below this one in the task before
                    // System.exit ends the process.
                    ShopActivity.this.finishAffinity();
                    System.exit(0);
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // Reads the Google sign-in outcome from the returned intent, whether it succeeded or
            // failed.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // The Google ID token becomes a Firebase credential; the access token argument is
            // null.
            idToken = result.getSignInAccount().getIdToken();
            AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
            firebaseAuthWithGoogle(credential);
        } else {
            Log.e(TAG, "Login Unsuccessful. " + result);
            Toast.makeText(this, "Login Unsuccessful", Toast.LENGTH_SHORT).show();
        }
    }

    private void firebaseAuthWithGoogle(AuthCredential credential) {
        // A listener registered with an Activity is removed when that activity stops. Failure is
        // only logged and shown as a toast; success needs no further step here, because the auth
        // state then holds the user.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            task.getException().printStackTrace();
                            Toast.makeText(ShopActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        CustomApplication app = (CustomApplication) getApplication();
        // Refreshes the count when the screen comes back, for example from CartActivity. cartBadge
        // is null until onCreateOptionsMenu has run, so the first resume skips the update.
        mCount = app.cartItemCount();
        if (cartBadge != null) {
            cartBadge.setText("Cart " + mCount);
        }
        super.onResume();
    }
}
