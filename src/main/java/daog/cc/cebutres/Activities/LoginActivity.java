/*
 * Runs the sign-in screen: it validates a phone number and password, sends them to ApiService, and
 * on success stores the credentials and token in the "Prefs" preferences before opening
 * DrawerActivity. Child screens are started with request codes that onActivityResult routes on: 1
 * for registration, 2 for phone verification, 3 for the drawer, plus 4 for a Firebase user check
 * and 111 for the update flow. The stored "auto_number" and "auto_pass" values drive auto-login on
 * the next launch. A blocking dialog can offer an app update, whose URL is pulled from the message
 * text and then downloaded once storage permissions are granted.
 */
package daog.cc.cebutres.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.google.firebase.auth.FirebaseAuth;

import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Constants;
import daog.cc.cebutres.Helpers.UpdateApp;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Session;
import daog.cc.cebutres.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {
  private FirebaseAuth firebaseAuth;
  private EditText editPhoneNumber;
  private EditText editPassword;
  private RelativeLayout viewMain;
  private Button btnLogin;
  private Session session;
  private ProgressBar progressBar;
  private ApiService service;
  private Activity activity;
  private Context context;
  private SharedPreferences sharedPreferences;
  private String newVersionErrorMessage;
  /**
   * Holds whichever dialog is currently showing, either the update dialog or the permission
   * dialog; onStart only shows the update dialog while this is null, so it is never stacked twice.
   */
  private AlertDialog dialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    activity = this;
    session = new Session(this);
    service = new ApiService(this);
    context = this;
    sharedPreferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    firebaseAuth = FirebaseAuth.getInstance();

    // open the phone verification screen if a pending "toVerify" flag was saved
    checkRedirectionToVerify();

    editPhoneNumber = findViewById(R.id.edit_phone_number);
    editPassword = findViewById(R.id.edit_password);
    btnLogin = findViewById(R.id.btn_login);

    progressBar = findViewById(R.id.progressBar);
    viewMain = findViewById(R.id.relative_main_view);

    progressBar.setVisibility(View.GONE);

    btnLogin.setOnClickListener(this);

    editPhoneNumber.addTextChangedListener(this);

    // Submits the form from the password field's GO key or a hardware Enter key-down; the event is
    // null for soft-keyboard actions, so it is checked before use.
    editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_GO || event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
          Utility.hideKeyboardFromActivity(activity);
          btnLogin.performClick();
          return true;
        }
        return false;
      }
    });

    // Returning true consumes every touch on the background view, so tapping outside a field only
    // dismisses the keyboard.
    viewMain.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        Utility.hideKeyboardFromActivity(LoginActivity.this);
        return true;
      }
    });



    // Notification channels exist only from Android O, so the default low-importance channel is
    // registered there only.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      String channelId  = getString(R.string.default_notification_channel_id);
      String channelName = getString(R.string.default_notification_channel_name);
      NotificationManager notificationManager =
              this.getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(new NotificationChannel(channelId,
              channelName, NotificationManager.IMPORTANCE_LOW));
    }

    NotificationsActivity.listenToTopic("announcement" + Constants.NOTIFICATION_SANDBOX);
    NotificationsActivity.setupNotifications(session, getResources());

    // The saved credentials are put back into the fields and submitted through performClick, so
    // auto-login goes through the same validation and login path as a manual tap.
    if ( Utility.isAutoLogin(context)) {
      Pair<String, String> loginCreds = getAutoLoginCredentials();
      if (loginCreds != null) {
        editPhoneNumber.setText(loginCreds.first);
        editPassword.setText(loginCreds.second);
        btnLogin.performClick();
      }
    }
  }
  @Override
  protected void onStart() {
    super.onStart();
    // Runs on every start, so a pending update message is shown again after the activity returns
    // to the foreground, unless a dialog is already up.
    if (newVersionErrorMessage != null && dialog == null) {
      showNewVersionDialog();
    }
  }

  /**
   * Set when the update dialog's button finds a URL, and read again once the permission flow
   * finishes; it stays null until a match is found.
   */
  private String updateURL = null;
  private void showNewVersionDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    LayoutInflater inflater = getLayoutInflater();
    View dialogLayout = inflater.inflate(R.layout.login_error_dialog, null);
    builder.setView(dialogLayout);
    // The dialog cannot be cancelled, so its button is the only way out.
    builder.setCancelable(false);
    TextView textMessage = dialogLayout.findViewById(R.id.text_message);
    Button button = dialogLayout.findViewById(R.id.btn_cancel);
    textMessage.setText(Utility.renderNextLine(newVersionErrorMessage));
    textMessage.setEnabled(false);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A message containing "no app" finishes the activity; the URL search below still runs
        // afterwards.
        if (newVersionErrorMessage.toLowerCase().contains("no app")) {
          finish();
        }

        Pattern pattern = Pattern.compile("((https?:\\/\\/)?(www.)?(([a-zA-Z0-9-]){2,}\\.){1,4}([a-zA-Z]){2,6}(\\/([a-zA-Z-_\\/\\.0-9#:?+%=&;,]*)?)?)");
        Matcher matcher = pattern.matcher(newVersionErrorMessage);
        // Only the first URL-like substring in the message is used; if none matches, the button
        // does nothing and the dialog stays open.
        if (matcher.find()) {
          updateURL = matcher.group();

          dialog.dismiss();
          autoUpdate(updateURL, context, LoginActivity.this);
        }
      }
    });

    dialog = builder.show();
  }

  /**
   * A first-callback response containing "create" opens registration under code 1, and any other
   * response is shown as an error; a second-callback response is handled as a login token through
   * didFinishLogin, and its errors are ignored.
   */
  private void checkFbAuth(final String uid) {
    service.checkFbUid(uid, new Result.ResultCallback<String>() {
      @Override
      public void resultResponse(String response) {
        if (response.toLowerCase().contains("create")) {
          startActivityForResult( new Intent(context, RegisterActivity.class), 1);
        } else {
          Utility.showErrorMessage(context, response);
        }
      }

      @Override
      public void onError(String error) {
        Utility.showErrorMessage(context, error);
      }
    }, new Result.ResultCallback<String>() {
      @Override
      public void resultResponse(String response) {
        didFinishLogin(response);
      }

      @Override
      public void onError(String error) {

      }
    });
  }
  /**
   * Returns null when no number was ever saved; a missing password falls back to an empty string.
   */
  private Pair<String, String> getAutoLoginCredentials() {
    return sharedPreferences.contains("auto_number") ? Pair.create(sharedPreferences.getString("auto_number", ""),
            sharedPreferences.getString("auto_pass", "")) : null;
  }

  /**
   * The flag is removed and committed before VerifyPhoneActivity starts, so the redirect happens
   * once per saved flag; the return value lets onActivityResult skip the drawer redirect when
   * verification opens instead.
   */
  private boolean checkRedirectionToVerify() {
    if (sharedPreferences.getBoolean("toVerify", false)) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.remove("toVerify");
      editor.commit();

      startActivityForResult(new Intent(this, VerifyPhoneActivity.class),2);
      return true;
    }
    return false;
  }

  private boolean validateForm() {
    // The phone number is checked after trimming, but the password is checked by raw length, so a
    // password of only spaces passes here and login then sends it trimmed.
    if (editPhoneNumber.getText().toString().trim().length() <= 0) {
      editPhoneNumber.requestFocus();
      editPhoneNumber.setError("Cannot be empty");
      return false;
    }

    if (editPassword.getText().toString().length() <= 0) {
      editPassword.requestFocus();
      editPassword.setError("Cannot be empty");
      return false;
    }

    return true;
  }

  private void login() {
    // Both fields are trimmed before sending, and a fixed version string goes with them; the
    // button stays disabled until one of the callbacks runs.
    service.login(editPhoneNumber.getText().toString().trim(),
        editPassword.getText().toString().trim(),
            "1.1.6.20",
            new Result.ResultCallback<String>() {
              @Override
              public void resultResponse(String response) {
                didFinishLogin(response);
              }

              @Override
              public void onError(String error) {

                // When auto-login is on, a failed attempt deletes the saved credentials so the
                // next launch does not retry them.
                if ( Utility.isAutoLogin(context) ) {
                  SharedPreferences.Editor editor = sharedPreferences.edit();
                  editor.remove("auto_number");
                  editor.remove("auto_pass");
                  editor.commit();
                }

                btnLogin.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                Utility.showErrorMessage(context, error);

              }
            });
  }

  /**
   * Clears the cached user first, then re-enables the form and saves the number, password and the
   * response as "token". If an FCM registration ID is stored, it is sent with the token, "0" and
   * the device model, and the drawer opens under code 3 whether that call succeeds or fails; with
   * no ID it opens at once.
   */
  private void didFinishLogin(String response) {
    clearCachedData();

    btnLogin.setEnabled(true);
    progressBar.setVisibility(View.GONE);
    SharedPreferences.Editor editor = sharedPreferences.edit();

    editor.putString("auto_number", editPhoneNumber.getText().toString().trim());
    editor.putString("auto_pass", editPassword.getText().toString().trim());
    editor.putString("token",response);

    editor.commit();

    String currentId = sharedPreferences.getString("FCMRegistrationID", "");
    if ( currentId.length() > 0 ) {

      String model = android.os.Build.MODEL;
      service.saveRegistrationId(response, currentId, "0", model, new Result.ResultCallback<String>() {
        @Override
        public void resultResponse(String response) {

          startActivityForResult(new Intent(context, DrawerActivity.class), 3);
        }

        @Override
        public void onError(String error) {

          startActivityForResult(new Intent(context, DrawerActivity.class), 3);
        }
      });
    } else {
      startActivityForResult(new Intent(context, DrawerActivity.class), 3);
    }
  }

  private void clearCachedData() {
    UserSingleton.getInstance().clear();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Both registration (1) and the drawer (3) return here; on RESULT_OK a pending verification
    // flag wins, otherwise the drawer reopens if a token is stored.
    if (requestCode == 1 || requestCode == 3) {
      if (resultCode == Activity.RESULT_OK) {
        if ( !checkRedirectionToVerify()) {
          checkRedirectionToGames();
        }
      }
    } else if (requestCode == 2) {
      if (resultCode == Activity.RESULT_OK) {
        checkRedirectionToGames();
      } else {
        Utility.loadPhoneNumberToUI(context, editPhoneNumber);
      }
    } else if (requestCode == 4) {
      // Code 4 only acts if Firebase already has a signed-in user, whose UID is checked against
      // the server.
      if (firebaseAuth.getCurrentUser() != null) {
        Log.e("AUTH token", firebaseAuth.getCurrentUser().getUid());
        checkFbAuth(firebaseAuth.getCurrentUser().getUid());
      }
    } else if (requestCode == 111) {
      // On RESULT_OK without write permission, the permission is requested again under code 23
      // unless Android says a rationale should be shown; if it is already granted, the update
      // starts.
      if (resultCode == Activity.RESULT_OK) {
        if ( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
          if ( !ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE )) {
            ActivityCompat.requestPermissions( this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23 );
          }
        } else {
          autoUpdate(updateURL, context, LoginActivity.this);
        }
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Handles both the combined read/write request (111) and the write-only retry (23), judging by
    // the first result only: a grant starts the download, a denial shows the settings prompt.
    if ((requestCode == 111 || requestCode == 23) && grantResults.length > 0) {

      if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        autoUpdate(updateURL, context, LoginActivity.this);
      } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

        showPermissionErrorMessage();
      } else {
        autoUpdate(updateURL, context, LoginActivity.this);
      }
    }
  }

  /**
   * Stores the dialog in the shared field so onStart does not put the update dialog over it; its
   * button clears the field and opens this app's system settings page so the user can grant
   * storage access.
   */
  public void showPermissionErrorMessage() {
    dialog = Utility.showErrorMessage(context, "You must enable storage access in the permissions setting.", "Needs permission", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialog = null;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
      }});
  }

  private void checkRedirectionToGames() {
    // Opens the drawer only when a token from an earlier login is stored.
    if ( sharedPreferences.getString("token", null) != null) {
      startActivityForResult(new Intent(context, DrawerActivity.class), 3);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  @Override
  public void afterTextChanged(Editable editable) {
  }

  @Override
  public void onClick(View view) {
    if (btnLogin.getId() == view.getId()) {

      // With both developer flags on, the drawer opens at once with no validation or server call.
      if (Constants.DEV && Constants.NO_CONNECTION) {
        startActivityForResult(new Intent(context, DrawerActivity.class), 3);
        return;
      }
      if (this.validateForm()) {
        btnLogin.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        login();
      }
    }
  }

  /**
   * Needs both read and write storage permission; otherwise both are requested under code 111 and
   * onRequestPermissionsResult calls this again once they are granted.
   */
  public static void autoUpdate(String updateURL, Context context, Activity activity) {
    if (
            ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
      downloadAndInstallUpdate(updateURL, context, activity);
    } else {
      ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
    }
  }

  /**
   * Hands the URL to a new UpdateApp bound to the given context and activity, which performs the
   * download.
   */
  public static void downloadAndInstallUpdate(String updateURL, Context context, Activity activity) {
    UpdateApp updateApp = new UpdateApp();
    updateApp.setContext(context, activity);
    updateApp.execute(updateURL);
  }
}
