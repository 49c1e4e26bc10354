/*
 * Static helpers shared by screens. They cover a chained refresh of balance, coin types and user
 * info into UserSingleton and optional views, login flags in the "Prefs" preferences, form checks,
 * spinner setup, date and text conversion, and ready-made AlertDialogs. Nothing is held in fields
 * here; shared state lives in the preferences and in UserSingleton, so every screen sees the same
 * values. The refresh starts each request from the previous one's callback, so they run strictly
 * one after another. Dialog helpers show the dialog at once and return it, so callers can dismiss
 * it later.
 */
package daog.cc.cebutres;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.Balance;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.Models.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utility {

    /**
     * Receives the user info when updateUserBalance finishes. The value comes from UserSingleton,
     * so it may be null or come from an earlier fetch.
     */
    public interface UserInfoCallback {
        void onUserInfo(UserInfo userInfo);
    }

    /**
     * Same file name and mode as Session, so keys written here and there live in one store.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    }

    // Balance, coins and user info

    public static void updateUserBalance(ApiService service, String token, TextView txtUser, TextView txtWinnings,
                                         TextView txtBalance, ProgressBar progressBar, Runnable onFinish, Runnable onTokenExpired) {
        // Short form with no user-info callback and fetchUserInfo false, so the chain stops after
        // the coin types.
        updateUserBalance(service, token, txtUser, txtWinnings, txtBalance, progressBar, onFinish, onTokenExpired, null, false);
    }

    /**
     * Fetches the balance, then the coin types with their balances, then (when fetchUserInfo) the
     * user info, keeps them in UserSingleton and shows them in the views that are not null. The
     * balance view shows the selected coin's balance. onFinish and userInfoCallback run at the end;
     * onTokenExpired runs instead when the balance request reports an expired token.
     */
    public static void updateUserBalance(final ApiService service, final String token, final TextView txtUser,
                                         final TextView txtWinnings, final TextView txtBalance, final ProgressBar progressBar,
                                         final Runnable onFinish, final Runnable onTokenExpired,
                                         final UserInfoCallback userInfoCallback, final boolean fetchUserInfo) {
        // Shown at the start. Every path through the chain hides it again, either in finish or in
        // the balance error handler.
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);

        // Common end of the chain, built once so the coin-info error, the no-user-info branch and
        // both user-info outcomes all end the same way. It reads userInfo from UserSingleton, so a
        // failed or skipped user-info fetch still shows the name stored before.
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                UserSingleton singleton = UserSingleton.getInstance();
                if (txtUser != null && singleton.userInfo != null)
                    txtUser.setText(singleton.userInfo.getName());
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (userInfoCallback != null)
                    userInfoCallback.onUserInfo(singleton.userInfo);
                if (onFinish != null)
                    onFinish.run();
            }
        };

        // Every error of this first request goes to onTokenExpired, whatever the message. finish
        // does not run on that path, so onFinish and userInfoCallback are skipped.
        service.getUserBalance(token, new Result.ResultCallback<Balance>() {
            @Override
            public void resultResponse(Balance balance) {
                // Stored before the coin request, so the balance view can fall back to
                // balance.getBalance() when no coin types are known.
                UserSingleton.getInstance().balance = balance;
                if (txtWinnings != null)
                    txtWinnings.setText(balance.getWinnings());

                // Started only after the balance has arrived, which keeps the requests in order.
                service.getCoinInfo(token, new Result.ResultsCallback<CoinType>() {
                    @Override
                    public void resultResponse(List<CoinType> list) {
                        UserSingleton singleton = UserSingleton.getInstance();
                        // A null list keeps the coin types from an earlier refresh rather than
                        // clearing them.
                        if (list != null)
                            singleton.coinTypes = list;
                        // Keeps the selected index inside the list: with 3 coin types and index 5
                        // it becomes 0. With no list or an empty one it is also reset to 0, and
                        // the view falls back to the plain balance below.
                        if (singleton.coinTypes == null || singleton.selectedCoinTypeIndex >= singleton.coinTypes.size())
                            singleton.selectedCoinTypeIndex = 0;
                        if (txtBalance != null) {
                            if (singleton.coinTypes != null && !singleton.coinTypes.isEmpty())
                                txtBalance.setText(singleton.coinTypes.get(singleton.selectedCoinTypeIndex).getCoinBalance());
                            else
                                txtBalance.setText(singleton.balance.getBalance());
                        }

                        // Without fetchUserInfo the chain ends here, once the coin types are
                        // stored.
                        if (!fetchUserInfo) {
                            finish.run();
                            return;
                        }
                        service.getUserInfo(token, new Result.ResultCallback<UserInfo>() {
                            @Override
                            public void resultResponse(UserInfo userInfo) {
                                UserSingleton.getInstance().userInfo = userInfo;
                                finish.run();
                            }

                            @Override
                            public void onError(String message) {
                                // A failed user-info fetch is only logged; finish still runs with
                                // whatever userInfo UserSingleton already holds.
                                Log.e("Utility", "User info: " + message);
                                finish.run();
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        // When the coin request fails, the balance view keeps its old text, but
                        // the chain still finishes normally.
                        finish.run();
                    }
                });
            }

            @Override
            public void onError(String message) {
                // The progress bar is hidden here because finish does not run on this path.
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (onTokenExpired != null)
                    onTokenExpired.run();
            }
        });
    }

    /** Signs out of the given screen: the token is dropped and the screen closes with RESULT_OK. */
    public static Runnable tokenExpiredFinishActivity(final Activity activity) {
        // Fits the onTokenExpired parameter of updateUserBalance.
        return new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Session expired. Please log in again.", Toast.LENGTH_LONG).show();
                // Only "token" is removed; the auto-login credentials and flags stay.
                removeToken(activity);
                // A caller that started this screen for a result gets RESULT_OK rather than the
                // RESULT_CANCELED of a back press, so it can tell the two closes apart.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        };
    }

    // Stored login

    public static void removeToken(Context context) {
        // commit writes synchronously, so the token is gone before a screen that calls this
        // finishes.
        prefs(context).edit().remove("token").commit();
    }

    public static void removeAutoLoginCredentials(Context context) {
        // Removes the stored credential pair but leaves the "autoLogin" flag as it is.
        prefs(context).edit().remove("auto_number").remove("auto_pass").commit();
    }

    public static boolean isAutoLogin(Context context) {
        // Reads false when the flag was never set; useSms below has the same default.
        return prefs(context).getBoolean("autoLogin", false);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        prefs(context).edit().putBoolean("autoLogin", autoLogin).commit();
    }

    public static boolean isUsingSms(Context context) {
        return prefs(context).getBoolean("useSms", false);
    }

    public static void setUsingSms(Context context, boolean useSms) {
        prefs(context).edit().putBoolean("useSms", useSms).commit();
    }

    /** Puts the number saved at registration into the field. */
    public static void loadPhoneNumberToUI(Context context, EditText editPhoneNumber) {
        // Leaves the field untouched when no number is stored.
        String phoneNumber = prefs(context).getString("phoneNumber", null);
        if (phoneNumber != null)
            editPhoneNumber.setText(phoneNumber);
    }

    // Forms and keyboard

    /** password and passwordConfirm may be null when the form has no password. */
    public static boolean validateForm(EditText editPhone, EditText editPassword, EditText editPasswordConfirm,
                                       EditText editFullname, EditText editEmail) {
        // Checks run in field order and stop at the first failure, so only one field gets focus
        // and an error at a time. Phone and full name are trimmed before the empty check, so
        // spaces alone fail. The password is not trimmed, so a password of only spaces passes.
        if (editPhone.getText().toString().trim().length() <= 0)
            return showFieldError(editPhone, "Cannot be empty");
        if (editPassword != null && editPassword.getText().toString().length() <= 0)
            return showFieldError(editPassword, "Cannot be empty");
        // Compares the exact, untrimmed texts. editPassword must be non-null whenever
        // editPasswordConfirm is.
        if (editPasswordConfirm != null && !editPasswordConfirm.getText().toString().equals(editPassword.getText().toString()))
            return showFieldError(editPasswordConfirm, "Passwords do not match");
        if (editFullname.getText().toString().trim().length() <= 0)
            return showFieldError(editFullname, "Cannot be empty");
        String email = editEmail.getText().toString().trim();
        // Email is optional: an empty field passes, and only non-empty text must match
        // Patterns.EMAIL_ADDRESS.
        if (email.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(email).matches())
            return showFieldError(editEmail, "Invalid email address");
        return true;
    }

    /**
     * Always returns false, so callers can return its result directly as the failed check.
     */
    private static boolean showFieldError(EditText editText, String error) {
        editText.requestFocus();
        editText.setError(error);
        return false;
    }

    public static void hideKeyboardFromActivity(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // Without a focused view, a fresh View stands in so there is an object to ask for a window
        // token.
        if (view == null)
            view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void disableSoftInputFromAppearing(EditText editText) {
        // The field can still take focus; only the on-screen keyboard is kept from opening when it
        // does.
        editText.setShowSoftInputOnFocus(false);
    }

    public static void setupSpinnerData(List<String> list, Spinner spinner, Context context) {
        // The adapter shows the given list object. Callers that later read entries by spinner
        // position must read from the same list they passed here.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    // Text and dates

    /** Server texts break lines with "<br>". */
    public static String renderNextLine(String text) {
        // Case-insensitive, and allows whitespace and a closing slash: "a<BR />b" and "a<br>b"
        // both become "a", a newline, then "b". Null gives "".
        return text == null ? "" : text.replaceAll("(?i)<br\\s*/?>", "\n");
    }

    /** Parses the leading yyyy-MM-dd of the text; today when it cannot be read. */
    public static Date YMDStringToDate(String text) {
        try {
            // parse(String) reads from the start and ignores trailing text, so a date followed by
            // a time still parses. Parsing is lenient by default, so an out-of-range month or day
            // rolls into the next month or year instead of failing.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            Log.e("Utility", "Unreadable date " + text);
            return new Date();
        }
    }

    public static String dateToDBDateString(Date date) {
        // Formats in the device time zone, the same one pickDate's Calendar uses, so a picked day
        // prints as that day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    // Dialogs

    public static AlertDialog showErrorMessage(Context context, String message) {
        // First step of an overload chain that ends in the four-argument form: the title defaults
        // to "Error", and OK just closes the dialog.
        return showErrorMessage(context, message, "Error");
    }

    public static AlertDialog showErrorMessage(Context context, String message, String title) {
        return showErrorMessage(context, message, title, null);
    }

    public static AlertDialog showErrorMessage(Context context, String message, String title, DialogInterface.OnClickListener onOk) {
        // show() is called here, so the returned dialog is already on screen.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("OK", onOk).show();
    }

    public static AlertDialog showInfoMessage(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("OK", null).show();
    }

    public static AlertDialog showWarningMessage(Activity activity, String message, boolean finishOnClose) {
        return showClosingMessage(activity, "Warning", message, finishOnClose);
    }

    public static AlertDialog showSuccessMessage(Activity activity, String message, boolean finishOnClose) {
        return showClosingMessage(activity, "Success", message, finishOnClose);
    }

    private static AlertDialog showClosingMessage(final Activity activity, String title, String message, final boolean finishOnClose) {
        // With finishOnClose the dialog cannot be closed by back or an outside tap, so OK, which
        // finishes the activity, is the only way out. Otherwise the dialog closes either way and
        // the activity stays.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(!finishOnClose)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnClose)
                            activity.finish();
                    }
                }).show();
    }

    /** A dialog with only OK, which runs onConfirm (may be null). */
    public static AlertDialog showConfirmation(Context context, String message, String title, Runnable onConfirm) {
        // Not cancellable, so OK is the only way to close the dialog and onConfirm always gets its
        // chance to run.
        return confirmationBuilder(context, message, title, onConfirm).setCancelable(false).show();
    }

    /** OK runs onConfirm; Cancel, back or a tap outside runs onCancel. */
    public static AlertDialog showConfirmation(Context context, String message, String title, Runnable onConfirm, final Runnable onCancel) {
        return confirmationBuilder(context, message, title, onConfirm)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() rather than dismiss(), so the Cancel button goes through the
                        // OnCancelListener below and runs onCancel the same way back and outside
                        // taps do.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (onCancel != null)
                            onCancel.run();
                    }
                }).show();
    }

    /**
     * Sets the title, message and OK handler shared by both showConfirmation forms; each caller
     * adds its own cancel behavior and shows the dialog.
     */
    private static AlertDialog.Builder confirmationBuilder(Context context, String message, String title, final Runnable onConfirm) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onConfirm != null)
                            onConfirm.run();
                    }
                });
    }

    /** Shows the receipt image at imageUrl, loaded from the backend. */
    public static AlertDialog showReceipt(Context context, String title, String imageUrl) {
        final ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The dialog opens at once with an empty image view; the bitmap arrives later through the
        // request below.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(imageView)
                .setPositiveButton("OK", null).show();
        // A maximum width and height of 0 tell Volley not to scale the bitmap down. It is decoded
        // as ARGB_8888 and fitted to the center.
        ImageRequest request = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // Volley delivers responses on the main thread, so the view can be updated
                // directly here.
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Utility", "Receipt image " + imageUrl + ": " + error);
                // On failure a stock broken-image icon replaces the empty view, so the dialog does
                // not stay blank.
                imageView.setImageResource(android.R.drawable.ic_menu_report_image);
            }
        });
        // The request starts once it is added to the queue from HttpRequestHelper. The method
        // returns without waiting for it, giving back the dialog already shown.
        HttpRequestHelper.getRequestQueue(context).add(request);
        return dialog;
    }
}
