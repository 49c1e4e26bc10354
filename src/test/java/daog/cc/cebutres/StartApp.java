/*
 * Starts the app the way a device would: first the manifest's two content providers, then
 * LoginActivity built by Robolectric. It then walks the window's view tree and collects the texts
 * a user can read. visibleTexts is public and static because the other tests reuse it to compare
 * whole screens or lists as newline-joined strings.
 */
package daog.cc.cebutres;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.google.firebase.provider.FirebaseInitProvider;

import daog.cc.cebutres.Activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start here: Robolectric is its host. Like Android, it starts the manifest's
 * providers, then the launcher activity, and prints the texts the screen shows.
 * Run alone with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Firebase's init provider has to run before anything uses Firebase, and androidx.startup's
     * provider runs the registered initializers; both authorities are the package name plus the
     * provider's suffix.
     */
    public static void startProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "daog.cc.cebutres.firebaseinitprovider");
        Robolectric.setupContentProvider(InitializationProvider.class, "daog.cc.cebutres.androidx-startup");
    }

    /** The visible texts and hints of a view tree, one a line. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /**
     * The walk is depth-first in child order, so texts come out in layout order. A view that is
     * not VISIBLE ends the walk for its whole subtree, because none of its children can be seen
     * either.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, as the screen shows it. Buttons are TextViews
            // too, so labels such as BACK or DETAILS appear in the output.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() {
        startProviders();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the tasks the activity posted to the main looper, so the printed screen includes
        // what they set.
        ShadowLooper.idleMainLooper();
        String screen = visibleTexts(activity.getWindow().getDecorView());
        System.out.println("=== " + activity.getTitle() + " ===\n" + screen);
        // The collected texts serve as the failure message, so a failed run shows what the screen
        // held instead.
        assertTrue(screen, activity.findViewById(R.id.edit_phone_number).isShown()
                && activity.findViewById(R.id.edit_password).isShown()
                && activity.findViewById(R.id.btn_login).isShown());
    }
}
