/*
 * Shared helpers for the Robolectric tests. reset, called first in each test, empties Firebase
 * state, creates the store and socket servers once per run, and clears their orders and addresses;
 * seed and signIn then put settings, catalogue and a user in place. waitFor drives the main looper
 * alongside real time. next, read and addressSelect build on it to follow started activities and
 * callbacks, while screen reads what a screen shows.
 */
package jalritec.sales.androidecommerceshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jalritec.sales.androidecommerceshop.entity.CartObject;
import jalritec.sales.androidecommerceshop.entity.UserObject;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;
import stubserver.AppSocketServer;
import stubserver.StoreServer;

/** Starts the stand-in servers once, gives each test a fresh Firebase tree and user, and seeds it. */
final class TestSupport {
    /**
     * Directory holding the servers' data and catalogue.json, relative to the working directory.
     */
    static final String DATA = "stubs/data";
    /**
     * Shared by all tests after the first reset; tests read its URLs and its recorded orders.
     */
    static StoreServer store;
    static AppSocketServer socket;

    /**
     * Each Firebase class keeps its singleton in a static field named instance. Setting it to null
     * makes the next getInstance build a fresh one with an empty tree and no user.
     */
    static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The servers are created only on the first call and kept for the rest of the run.
        if (store == null) {
            store = new StoreServer(18080, DATA);
            socket = new AppSocketServer(29971, DATA);
        }
        // Otherwise orders and addresses left by an earlier test would be counted by the next one.
        store.orders.clear();
        store.addresses.clear();
        // Restores the socket host that IntroTest redirects, and points the pincode lookup at the
        // store server.
        System.setProperty("rss.socket.host", "127.0.0.1");
        System.setProperty("pincode.url", store.pincodeUrl());
    }

    /** AppSettings and the catalogue, as the start command seeds them. */
    static void seed(String appVer) throws Exception {
        Map<String, Object> settings = new HashMap<>();
        settings.put("appVer", appVer);
        settings.put("appSer", store.storeUrl());
        // Starting order id; JourneyTest expects the first order placed to get A0002.
        settings.put("orderId", "A0001");
        FirebaseDatabase.getInstance().getReference("AppSettings").setValue(settings);
        // The catalogue is stored as the file's raw JSON text, not as a parsed tree.
        FirebaseDatabase.getInstance().getReference("prodCtgryStore").setValue(catalogue());
    }

    /** A signed-in user, as the sign-in screen leaves it: a Firebase user and login_fbe_2. */
    static UserObject signIn() throws InterruptedException {
        // The current user is read on the next statement without waiting on the task this call
        // returns.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("test-token", null));
        // The id is the phone number as a long and the last field is the Firebase uid, the same
        // pairing phone sign-in produces in ShopTest.
        UserObject user = new UserObject(9876543210L, "Asha Rao", "asha@example.com", "9876543210",
                FirebaseAuth.getInstance().getCurrentUser().getUid());
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        // Saved as Gson JSON through the app's shared-preferences helper, which is enough for the
        // email login to skip straight to the shop.
        app.getShared().setUserData(app.getGsonObject().toJson(user));
        return user;
    }

    /** The node at path, read as the app reads it. */
    static DataSnapshot read(String path) throws InterruptedException {
        // A one-element array lets the callback hand its snapshot back to this method.
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Returns null when no callback arrives within one second.
        waitFor(() -> read[0] != null, 1000);
        return read[0];
    }

    /** A cart of one product, Cow Ghee G001 at 350, as Gson writes it. */
    static String cart(int packs) {
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        // Only the pack count varies between calls; the product fields are fixed.
        return app.getGsonObject().toJson(Arrays.asList(
                new CartObject(0, "G001", "Cow Ghee", "500 ml jar", "", 350, packs, 500, "9876543210", "Free 50 ml pack", "", "50")));
    }

    /** Checkout of finalOrder, as CartActivity starts it. */
    static Activity addressSelect(String finalOrder) throws InterruptedException {
        // user_id matches the phone number of the user that signIn saves.
        Intent intent = new Intent().putExtra("user_id", "9876543210").putExtra("FINAL_ORDER", finalOrder).putExtra("REDEEM", false);
        Activity select = Robolectric.buildActivity(AddressSelect.class, intent).setup().get();
        // Idles the looper for 100 ms so work started in onCreate can finish.
        waitFor(() -> false, 100);
        return select;
    }

    static String catalogue() throws Exception {
        // Read afresh on every call; a missing file throws to the calling test.
        return new String(Files.readAllBytes(Paths.get(DATA, "catalogue.json")), StandardCharsets.UTF_8);
    }

    /** Runs the main looper, its clock included, until the condition holds or ms pass. */
    static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        // The deadline uses wall-clock time, not the looper's clock.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each step moves the main looper's clock 10 ms forward, running whatever falls due,
            // then sleeps 10 ms of real time so server threads and callbacks can arrive. With a
            // condition that is never true the call is just a pause, about five steps for 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The condition is checked before each step, so one that already holds returns true
        // without idling.
        return true;
    }

    /** The next activity that from starts, created and shown, or null when none starts within ms. */
    static Activity next(Activity from, long ms) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so the condition keeps it for use
        // after the wait.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, ms);
        // Implicit intents such as dialing have no component and also give null, although they are
        // consumed.
        if (started[0] == null || started[0].getComponent() == null) {
            return null;
        }
        try {
            // Builds the started class by name with the same intent so the new screen sees its
            // extras, then idles 100 ms for its first loads.
            Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, started[0]).setup().get();
            waitFor(() -> false, 100);
            return activity;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** A list shown on the host screen, for adapters that the app builds but shows nowhere yet. */
    static RecyclerView listIn(Activity host) {
        // A fixed 600 by 800 size lets the list lay out and bind its rows.
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        ((FrameLayout) host.findViewById(android.R.id.content)).addView(list, new FrameLayout.LayoutParams(600, 800));
        return list;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen's class and the texts a user sees on it. */
    static String screen(Activity activity) {
        // The result is the class's simple name followed by a bracketed, comma-separated list of
        // its visible texts.
        return activity.getClass().getSimpleName() + " " + screen(activity.getWindow().getDecorView());
    }

    static String screen(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint: an empty field with hint Name adds "(Name)", and an empty field
            // with no hint adds nothing.
            if (text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null) {
                texts.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so texts come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
