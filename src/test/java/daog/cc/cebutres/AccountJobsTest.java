/*
 * Drives the account screens end to end under Robolectric against the BackendStub server that
 * AppTest starts: logging in, registering, verifying a phone, settings, logging out, updating the
 * app and the form's refusals. Each test builds an activity, fills fields with type and presses
 * buttons with click. It then waits with waitFor or nextStarted until the backend's reply has been
 * handled on the main looper. State passes between steps through the "Prefs" shared preferences,
 * which tests clear or seed before building a screen, and through the intents one screen starts
 * and the next is built from. Accounts come from newUser or registerUnverified, with fresh phone
 * numbers so tests sharing the one backend do not collide.
 */
package daog.cc.cebutres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import daog.cc.cebutres.Activities.DrawerActivity;
import daog.cc.cebutres.Activities.LoginActivity;
import daog.cc.cebutres.Activities.RegisterActivity;
import daog.cc.cebutres.Activities.SettingsActivity;
import daog.cc.cebutres.Activities.VerifyPhoneActivity;
import daog.cc.cebutres.Helpers.UserSingleton;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the field's error as text, or null when the field shows none, so a test can
     * assertNull as well as compare messages.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Clicks the view, then runs whatever is queued on the main looper, so validation errors and
     * dialogs posted by the click exist before the next assertion; replies from the backend still
     * need waitFor.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the next activity the screen starts and returns its intent. */
    private static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda keep the intent it polled; getNextStartedActivity
        // removes the intent it returns, so the value must be kept from the call that found it
        // rather than fetched again.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the searchable spinner's dialog and picks the row with the text. */
    private static void pick(Spinner spinner, String text) {
        // The spinner's click must be handled and open a dialog; the latest dialog's first
        // ListView, found depth-first, is taken as the spinner's list.
        assertTrue(spinner.performClick());
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Every row whose item equals the text is clicked, not only the first; with no matching
        // row nothing is clicked and the spinner keeps its selection.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // Runs the main looper forward 100 ms so the selection and any delayed work it posts, such
        // as refilling the city list, take effect before the caller checks.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Searches the view tree depth-first, checking a view before its children, and returns the
     * first view of the type, or null when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Puts a '|' after each item, so a spinner holding Cebu then Bohol gives "Cebu|Bohol|", and a
     * contains check also proves the items are adjacent and in that order.
     */
    private static String items(Spinner spinner) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) out.append(spinner.getAdapter().getItem(i)).append('|');
        return out.toString();
    }

    @Test
    public void logIn() {
        // newUser saves a token; clearing the preferences afterwards starts the screen logged out,
        // with no saved number or password for it to use.
        String phone = newUser();
        prefs().edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Empty fields are checked one at a time: the phone number first, and the password only
        // once the phone is filled.
        click(login, R.id.btn_login);
        assertEquals("Cannot be empty", error(login, R.id.edit_phone_number));
        type(login, R.id.edit_phone_number, phone);
        click(login, R.id.btn_login);
        assertEquals("Cannot be empty", error(login, R.id.edit_password));

        type(login, R.id.edit_password, "wrong");
        click(login, R.id.btn_login);
        // A refused password shows a dialog and saves no token.
        waitFor(() -> dialogText().contains("Incorrect password."));
        assertNull(prefs().getString("token", null));

        type(login, R.id.edit_password, "secret123");
        click(login, R.id.btn_login);
        // The accepted login starts the drawer and saves both the token and the phone number as
        // auto_number.
        assertEquals(DrawerActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertNotNull(prefs().getString("token", null));
        assertEquals(phone, prefs().getString("auto_number", null));
    }

    @Test
    public void registerNewAccount() {
        prefs().edit().clear().commit();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The progress bar hides once the province list has loaded, so the spinners are filled
        // before they are read.
        waitFor(() -> register.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        Spinner province = register.findViewById(R.id.spinner_province);
        Spinner city = register.findViewById(R.id.spinner_city);
        assertTrue(items(province), items(province).contains("Cebu|Bohol|"));
        // The city spinner stays disabled until a province is chosen.
        assertFalse(city.isEnabled());

        // Pressing register with no province shows a dialog rather than a field error.
        click(register, R.id.btn_register);
        assertTrue(dialogText(), dialogText().contains("Please select province."));

        // Choosing a province enables the city spinner and fills it with that province's cities
        // after a "Select city..." row; choosing another province replaces the list rather than
        // adding to it.
        pick(province, "Bohol");
        assertTrue(city.isEnabled());
        assertEquals("Select city...|Tagbilaran City|Panglao|", items(city));
        pick(province, "Cebu");
        assertEquals("Select city...|Cebu City|Mandaue City|Lapu-Lapu City|", items(city));
        pick(city, "Mandaue City");

        // A fresh number keeps this registration from hitting an account left by another test on
        // the same backend.
        String phone = freshPhone();
        type(register, R.id.edit_phone_number, phone);
        type(register, R.id.edit_password, "pass1");
        type(register, R.id.edit_password_confirm, "pass2");
        type(register, R.id.edit_full_name, "Ana Cruz");
        click(register, R.id.btn_register);
        // Mismatched passwords are reported on the confirm field, before the confirm dialog
        // appears.
        assertEquals("Passwords do not match", error(register, R.id.edit_password_confirm));

        type(register, R.id.edit_password_confirm, "pass1");
        click(register, R.id.btn_register);
        // The confirm dialog comes first; only its positive button sends the registration.
        assertTrue(dialogText(), dialogText().contains("Confirm Registration"));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // A successful registration finishes the screen with RESULT_OK, shows a toast and makes
        // the backend text a verification code to the number.
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Please verify your account."));
        assertTrue(backend.lastSms(phone).contains("verification code"));

        // A login screen built afterwards goes straight to VerifyPhoneActivity, from what the
        // registration left in the preferences.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(VerifyPhoneActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void verifyPhone() {
        // The account is registered through ApiService but never verified.
        String phone = registerUnverified();
        // what RegisterActivity leaves for the login screen
        prefs().edit().clear().putBoolean("toVerify", true).putString("phoneNumber", phone).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The intent the login screen starts is reused to build the verify screen, so it carries
        // the phone number that fills the field.
        Intent toVerify = nextStarted(login);
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, toVerify).setup().get();
        assertEquals(phone, ((EditText) verify.findViewById(R.id.edit_phone_number)).getText().toString());

        // An empty code is a field error; a wrong code is a dialog from the backend.
        click(verify, R.id.btn_verify);
        assertEquals("Cannot be empty", error(verify, R.id.edit_code));
        type(verify, R.id.edit_code, "12");
        click(verify, R.id.btn_verify);
        waitFor(() -> dialogText().contains("Invalid verification code."));

        // Resending must change the latest SMS, so the first message is kept to compare against.
        String first = backend.lastSms(phone);
        click(verify, R.id.btn_resend);
        waitFor(() -> "Verification code sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(first.equals(backend.lastSms(phone)));

        // Stripping every non-digit from the latest SMS leaves the code, as long as the message
        // holds no other digits; a message reading "code: 4821" gives "4821".
        type(verify, R.id.edit_code, backend.lastSms(phone).replaceAll("\\D", ""));
        click(verify, R.id.btn_verify);
        waitFor(verify::isFinishing);
        // Verifying finishes the screen with RESULT_OK and saves a token.
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertNotNull(prefs().getString("token", null));
        // Handing that result back to the login screen, together with the intent it started, makes
        // it open the drawer.
        shadowOf(login).receiveResult(toVerify, Activity.RESULT_OK, null);
        assertEquals(DrawerActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void appSettings() {
        // newUser leaves a token, so the settings screen opens logged in; the update row showing
        // means the version check has answered.
        String phone = newUser();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitFor(() -> settings.findViewById(R.id.linear_update).getVisibility() == View.VISIBLE);
        Switch autoLogin = settings.findViewById(R.id.switch_auto_login);
        // Both options start off; clicking their rows turns them on, which Utility then reads
        // back.
        assertFalse(autoLogin.isChecked());
        click(settings, R.id.linear_auto_login);
        click(settings, R.id.linear_save_number);
        assertTrue(Utility.isAutoLogin(context) && Utility.isUsingSms(context));

        // on the next visit; the stand-in's answer "no newer version" is kept as an empty URL
        UserSingleton.getInstance().updateUrl = "";
        // A new settings screen shows the saved options checked and, with an empty update URL,
        // hides the update row.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.switch_auto_login)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switch_save_number)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.linear_update).getVisibility());

        // auto-login: the saved number and password log in at start
        prefs().edit().remove("token").putString("auto_number", phone).putString("auto_pass", "secret123").commit();
        // With no token, the saved auto_number and auto_pass log in at start without any typing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DrawerActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertNotNull(prefs().getString("token", null));
    }

    @Test
    public void logOut() {
        String phone = newUser();
        // The token newUser saved is cleared so the login below is the one that makes it.
        prefs().edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_phone_number, phone);
        type(login, R.id.edit_password, "secret123");
        click(login, R.id.btn_login);
        // The drawer is built from the intent the login screen started, and the token is kept to
        // check afterwards that the backend no longer accepts it.
        Intent toDrawer = nextStarted(login);
        String token = prefs().getString("token", null);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, toDrawer).setup().get();
        // The drawer counts as loaded once a fragment sits in its frame.
        waitFor(() -> drawer.getSupportFragmentManager().findFragmentById(R.id.frame) != null); // loaded

        // Logging out finishes the drawer with RESULT_OK, removes the token and both saved
        // credentials, and ends the token on the backend too.
        shadowOf(drawer).clickMenuItem(R.id.action_logout);
        waitFor(drawer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(drawer).getResultCode());
        assertNull(prefs().getString("token", null));
        assertFalse(prefs().contains("auto_number") || prefs().contains("auto_pass"));
        String reply = call(r -> new ApiService(context).isTokenValid(token, r));
        assertTrue(reply, reply.startsWith("error: Token expired"));

        // Given that result, the login screen starts nothing and shows its form again.
        shadowOf(login).receiveResult(toDrawer, Activity.RESULT_OK, null);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void appUpdate() {
        newUser();
        // The update row must be shown before it can be clicked.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitFor(() -> settings.findViewById(R.id.linear_update).getVisibility() == View.VISIBLE);

        // Clicking it asks for storage permission with request code 111; Robolectric records the
        // request as a started activity with the permission action.
        click(settings, R.id.linear_update);
        assertEquals(111, shadowOf(settings).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(settings).getNextStartedActivity().getAction());
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denied results show a dialog asking for storage access.
        settings.onRequestPermissionsResult(111, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText(), dialogText().contains("You must enable storage access"));

        // The permissions are granted in the shadow application as well as in the results passed
        // in, so any check of them also passes.
        shadowOf(settings.getApplication()).grantPermissions(storage);
        settings.onRequestPermissionsResult(111, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With both granted, the file is saved as apk/update.apk under the public Downloads folder
        // and handed to an installer intent; it must be 22 bytes long.
        Intent install = nextStarted(settings);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "apk/update.apk");
        assertEquals(22, apk.length());

        // a cancelled request hands back no results: nothing to act on
        Robolectric.buildActivity(LoginActivity.class).setup().get().onRequestPermissionsResult(111, storage, new int[0]);
    }

    @Test
    public void loginRefusals() {
        // An account that exists but was never verified, for the second refusal.
        String unverified = registerUnverified();
        prefs().edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A number the backend has no account for; the password plays no part in this refusal.
        type(login, R.id.edit_phone_number, "09990000000");
        type(login, R.id.edit_password, "secret123");
        click(login, R.id.btn_login);
        waitFor(() -> dialogText().contains("Mobile number is not registered."));
        type(login, R.id.edit_phone_number, unverified);
        click(login, R.id.btn_login);
        waitFor(() -> dialogText().contains("Account is not yet verified."));
        // After a refusal the login button is enabled again, so the user can retry.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());

        // a refused auto-login drops the saved credentials
        Utility.setAutoLogin(context, true);
        // newUser runs after edit() has made this editor and commits its own token first; this
        // editor's remove("token") commits later and drops it, leaving a saved number with a wrong
        // password and no token.
        prefs().edit().putString("auto_number", newUser()).putString("auto_pass", "changed").remove("token").commit();
        LoginActivity auto = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> dialogText().contains("Incorrect password."));
        // The refused auto-login shows the password dialog, removes both saved credentials and
        // opens no screen.
        assertFalse(prefs().contains("auto_number") || prefs().contains("auto_pass"));
        assertNull(shadowOf(auto).getNextStartedActivity());
    }

    @Test
    public void registerFormChecks() {
        // An account whose number the registration below must refuse.
        String taken = newUser();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        waitFor(() -> register.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // A province without a city is refused with a dialog, just as a missing province is.
        pick(register.findViewById(R.id.spinner_province), "Bohol");
        click(register, R.id.btn_register);
        assertTrue(dialogText(), dialogText().contains("Please select city."));
        pick(register.findViewById(R.id.spinner_city), "Panglao");

        type(register, R.id.edit_phone_number, taken);
        type(register, R.id.edit_password, "pass1");
        type(register, R.id.edit_password_confirm, "pass1");
        type(register, R.id.edit_full_name, "Ana Cruz");
        // An address with nothing after the @ is refused on the email field.
        type(register, R.id.edit_email, "ana@");
        click(register, R.id.btn_register);
        assertEquals("Invalid email address", error(register, R.id.edit_email));

        type(register, R.id.edit_email, "ana@example.com");
        click(register, R.id.btn_register);
        // Cancelling the confirm dialog sends nothing and leaves the register button enabled.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(register.findViewById(R.id.btn_register).isEnabled());
        // Confirming this time sends the registration, which the backend refuses for the taken
        // number; the screen stays open with the button enabled.
        click(register, R.id.btn_register);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialogText().contains("Mobile number is already registered."));
        assertTrue(register.findViewById(R.id.btn_register).isEnabled());
        assertFalse(register.isFinishing());

        // a province list that fails is reported and ends the loading
        backend.failing.add("get_province_list");
        // The finally block empties the failure list even when an assertion fails, since the
        // backend is static and shared by every later test.
        try {
            RegisterActivity failed = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            // The failed call's message is shown in a dialog, and the progress bar is hidden all
            // the same.
            waitFor(() -> dialogText().contains("noData"));
            assertEquals(View.GONE, failed.findViewById(R.id.progressBar).getVisibility());
        } finally {
            backend.failing.clear();
        }
    }

    private static String freshPhone() {
        // Builds an 11-digit number: a nanoTime remainder of 2345678 gives 1000000 + 2345678 =
        // 3345678 and so "09193345678"; non-negative remainders stay between 1000000 and 8999999,
        // always seven digits.
        return "0919" + (1000000 + System.nanoTime() % 8000000);
    }

    private String registerUnverified() {
        // The region arguments are passed as they stand, and the verification SMS is never used,
        // so the account stays unverified.
        String phone = freshPhone();
        call(r -> new ApiService(context).registerUser("Ben Reyes", "secret123", "", phone, "", "07", "Cebu", "Cebu City", "0722", r));
        return phone;
    }
}
