/*
 * Follows the launcher through every screen it starts, printing each screen's class and visible
 * texts, until no further screen starts within five seconds. With settings seeded at 1.3.5, the
 * run must stop after two screens, the launcher and phone sign-in, and the launcher must have
 * cached the catalogue text.
 */
package jalritec.sales.androidecommerceshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the launcher runs with the seeded Firebase tree and each screen it opens is followed
 * and printed. README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherCachesCatalogueAndOpensSignIn() throws Exception {
        TestSupport.reset();
        TestSupport.seed("1.3.5");
        List<Activity> screens = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // next returns null once a screen starts nothing, which ends the loop after a five-second
        // wait.
        while (activity != null) {
            screens.add(activity);
            System.out.println("SCREEN " + TestSupport.screen(activity));
            activity = TestSupport.next(activity, 5000);
        }
        assertEquals(2, screens.size());
        assertTrue(screens.get(1) instanceof FirebasePhoneActivity);
        // The value cached under prodCtgry must be exactly the text of the catalogue file.
        assertEquals(TestSupport.catalogue(), screens.get(0).getSharedPreferences("JalritecSales", Context.MODE_PRIVATE)
                .getString("prodCtgry", ""));
    }
}
