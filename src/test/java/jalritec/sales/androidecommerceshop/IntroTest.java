/*
 * Checks the launcher screen under Robolectric against a seeded Firebase tree and the local
 * settings servers. Each test starts from TestSupport.reset, may seed AppSettings with an app
 * version, builds IntroActivity, and then follows the screen it starts or the dialog it shows. A
 * current or older version leads to the phone sign-in screen, with the settings copied into
 * preferences and into the application. A newer version stops on an update dialog. Settings
 * missing from the tree are fetched from the socket server and written back, and a socket that
 * closes without answering ends in an error dialog.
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
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import jalritec.sales.androidecommerceshop.utils.CustomApplication;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void settingsAreKeptAndAnimationPlaysToItsLastFrameBeforeSignIn() throws Exception {
        TestSupport.seed("1.3.5");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Waits up to five seconds of real time, running the main looper, for the next screen to
        // start.
        Activity next = TestSupport.next(intro, 5000);
        assertTrue(next instanceof FirebasePhoneActivity);
        // The seeded store URL must reach both the private preferences file, under appSer, and the
        // application's own field.
        assertEquals(TestSupport.store.storeUrl(), intro.getSharedPreferences("JalritecSalesCRM", Context.MODE_PRIVATE)
                .getString("appSer", ""));
        assertEquals(TestSupport.store.storeUrl(), ((CustomApplication) intro.getApplication()).getappSerVar());
        AnimationDrawable frames = (AnimationDrawable) ((ImageView) intro.findViewById(R.id.imageGWAnime)).getBackground();
        // Reference comparison: the drawable's current frame must be its final frame, so the intro
        // animation has run through before sign-in is reached.
        assertTrue(frames.getCurrent() == frames.getFrame(frames.getNumberOfFrames() - 1));
    }

    @Test
    public void emptySettingsAreFetchedFromTheSocketServerAndStored() throws Exception {
        // Only the catalogue is written, so with no AppSettings node the launcher has to ask the
        // socket server on port 29971 for its settings.
        FirebaseDatabase.getInstance().getReference("prodCtgryStore").setValue(TestSupport.catalogue());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The wait is longer than in the seeded case because the reply comes over a real socket.
        assertTrue(TestSupport.next(intro, 10000) instanceof FirebasePhoneActivity);
        final String[] stored = new String[2];
        // Reads back what the launcher wrote into AppSettings; the callback runs on the main
        // looper, which waitFor drives.
        FirebaseDatabase.getInstance().getReference("AppSettings").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                stored[0] = snapshot.child("appVer").getValue().toString();
                stored[1] = snapshot.child("appSer").getValue().toString();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestSupport.waitFor(() -> stored[0] != null, 1000);
        assertEquals("1.3.5", stored[0]);
        // The address the socket server hands out points at the store server on port 18080, and
        // the application must hold the same value.
        assertEquals("http://127.0.0.1:18080/store", stored[1]);
        assertEquals(stored[1], ((CustomApplication) intro.getApplication()).getappSerVar());
    }

    @Test
    public void newerVersionAsksForTheUpdateAndOpensTheMarket() throws Exception {
        TestSupport.seed("1.4.0");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message shows both versions with their dots dropped: installed 1.3.5 as 135 and
        // seeded 1.4.0 as 140.
        assertEquals("Update Application \nVersion: 135\nNew version : 140", shadowOf(dialog).getMessage().toString());
        // While the dialog is open, no screen starts within 1.5 seconds.
        assertNull(TestSupport.next(intro, 1500));
        // The positive button leaves the app through an implicit intent whose data string names
        // this package.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent market = shadowOf(intro).getNextStartedActivity();
        assertNotNull(market);
        assertEquals("market://details?id=jalritec.sales.androidecommerceshop", market.getDataString());
    }

    @Test
    public void versionsAreComparedPartByPart() throws Exception {
        // Compared part by part, 1.2.10 is below the installed 1.3.5 because 2 < 3 in the second
        // part. With the dots dropped, 1210 would exceed 135 and trigger the update dialog. The
        // -rc suffix must not stop the launcher either.
        TestSupport.seed("1.2.10-rc");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertTrue(TestSupport.next(intro, 5000) instanceof FirebasePhoneActivity);
    }

    /** The socket server of empty settings closes without a line: the user is told, nothing crashes. */
    @Test
    public void settingsServerClosingWithoutAReplyIsReported() throws Exception {
        FirebaseDatabase.getInstance().getReference("prodCtgryStore").setValue(TestSupport.catalogue());
        try (ServerSocket silent = new ServerSocket(29971, 10, InetAddress.getByName("127.0.0.2"))) {
            // Sends the launcher to the silent socket; the next reset sets the host back.
            System.setProperty("rss.socket.host", "127.0.0.2");
            // Accepts exactly one connection and closes it at once, so the launcher reads end of
            // stream without any line.
            new Thread(() -> {
                try {
                    silent.accept().close();
                } catch (IOException ignored) {
                }
            }).start();
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            // The error dialog must appear within five seconds, and no screen follows it.
            assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
            assertEquals("App settings not loaded...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertNull(TestSupport.next(intro, 500));
        }
    }
}
