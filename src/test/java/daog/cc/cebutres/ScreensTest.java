/*
 * Opens each activity of the app under Robolectric and checks that it either builds its window or,
 * with the saved token "ended", finishes itself. newUser from AppTest gives the first test's
 * screens a signed-in user. The second test writes its token straight into the "Prefs" store the
 * screens read.
 */
package daog.cc.cebutres;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;

import daog.cc.cebutres.Activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

    @Test
    public void everyScreenOpensWithItsResources() {
        newUser();
        // Every screen gets the same signed-in user; setup() runs create, start, post-create and
        // resume and makes the activity visible, so a broken layout or resource fails here with
        // the screen's simple name as the message.
        Class<?>[] screens = {RegisterActivity.class, VerifyPhoneActivity.class, DashboardActivity.class,
                DrawerActivity.class, WalletActivity.class, CashinActivity.class, TransactionsActivity.class,
                ResultsActivity.class, BetListActivity.class, ClaimsActivity.class, AdvanceBetActivity.class,
                CutOffActivity.class, DetectPrinterActivity.class, NotificationsActivity.class,
                SettingsActivity.class, CaptureActivityAnyOrientation.class};
        for (Class<?> screen : screens) {
            // The array holds Class<?>, so the cast to Class<Activity> is unchecked; every entry
            // listed is an Activity subclass.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            waitFor(() -> true);
            assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView());
        }
    }

    @Test
    public void screensCloseOnAnEndedToken() {
        // commit() writes synchronously, so the token is stored before the first screen's setup
        // reads it.
        context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putString("token", "ended").commit();
        Class<?>[] screens = {DrawerActivity.class, TransactionsActivity.class, ClaimsActivity.class, CashinActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            // isFinishing turns true only once the screen has called finish(), and waitFor keeps
            // checking, so a finish that follows a later reply still passes.
            waitFor(activity::isFinishing);
        }
    }
}
