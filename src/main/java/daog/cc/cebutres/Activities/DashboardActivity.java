/*
 * Runs the main menu screen: it shows the user's coin balances, winnings, server time and
 * announcement, and opens the games, results, wallet and settings screens. onCreate wires views
 * and listeners, checks the saved token and starts the first balance load. onStart runs on every
 * return to the foreground; it fetches the announcement and asks whether an app update exists.
 * Each child screen is started for a result, and onActivityResult either runs the logout check or
 * reloads the balance. The balance callback fills the coin spinner from UserSingleton and starts a
 * one-minute Timer that advances a locally held server time, which onDestroy cancels.
 */
package daog.cc.cebutres.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Constants;
import daog.cc.cebutres.HttpRequestHelper;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.Models.UserInfo;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DashboardActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

    private Context context;

    private ProgressBar progressBar;
    private LinearLayout linearWallet;
    private LinearLayout linearGames;
    private LinearLayout linearResult;
    private LinearLayout linearSettings;
    private LinearLayout linearUpdate;
    private LinearLayout linearCoin;
    private Spinner spinnerCoin;
    private Spinner spinnerCoinSend;
    private AppCompatImageView imgCoin;
    private TextView txtUserBalance;
    private TextView txtUserWinnings;
    private TextView txtCurrentUser;
    private TextView txtVersion;
    private TextView txtAnnouncement;

    /**
     * Spinner labels, one per coin type in UserSingleton order, so a spinner position is also an
     * index into coinTypes.
     */
    private ArrayList<String> listCoinsString;

    private ApiService service;
    private SharedPreferences sharedPreferences;
    private String token;
    private static final int PICK_CONTACT = 23;
    private AutoCompleteTextView editSendRecipient;
    private EditText editSendAmount;
    private EditText editSendPassword;
    private Button btnSendImport;
    private Button btnSendCancel;
    private Button btnSendSubmit;
    private AlertDialog dialog;
    private ProgressBar dialogProgress;
    private String autoUpdateUrl;
    /**
     * At most one timer runs. It ticks on its own thread, so every UI change it makes goes through
     * runOnUiThread.
     */
    private Timer serverTimeTimer;
    /**
     * Server time of day as parsed from the balance reply, then advanced by one minute per timer
     * tick; it is not resynced with the device clock between loads.
     */
    private Date dateServerTime;
    private String version;

    /**
     * Last UserInfo given to the balance callback; null until the first load succeeds.
     */
    UserInfo mUserInfo = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        context = this;

        //initialize
        txtUserBalance = findViewById(R.id.txt_user_balance);
        txtUserWinnings = findViewById(R.id.txt_user_winnings);
        txtCurrentUser = findViewById(R.id.text_current_user);
        txtVersion = findViewById(R.id.text_version);
        txtAnnouncement = findViewById(R.id.text_announcement);
        linearUpdate = findViewById(R.id.linear_update);
        linearGames = findViewById(R.id.linear_games);
        linearResult = findViewById(R.id.linear_results);
        linearWallet = findViewById(R.id.linear_wallet);
        linearSettings = findViewById(R.id.linear_settings);
        linearCoin = findViewById(R.id.linear_coin_clickable);
        imgCoin = findViewById(R.id.img_coin_selection);
        spinnerCoin = findViewById(R.id.spinner_coin_selection);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        //assign click listener
        linearGames.setOnClickListener(this);
        linearResult.setOnClickListener(this);
        linearWallet.setOnClickListener(this);
        linearSettings.setOnClickListener(this);
        linearUpdate.setOnClickListener(this);

        service = new ApiService(this);
        sharedPreferences = getSharedPreferences("Prefs", MODE_PRIVATE);
        // Runs before updateBalance so the token field is filled first. It may also finish the
        // activity, yet onCreate still goes on to start the balance load.
        fetchTokenOrLogout();
        updateBalance();


        // Kept in a field because both the balance callback and each timer tick rebuild the label
        // from it.
        version = "v1.1.6.20";
        txtVersion.setText(version);
        // The update row stays hidden until checkAppVersion in onStart reports an update.
        linearUpdate.setVisibility(View.GONE);

        linearCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole coin row opens the spinner's dropdown, not only the spinner itself.
                spinnerCoin.performClick();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        txtAnnouncement.setText("");
        txtAnnouncement.setVisibility(View.VISIBLE);
        txtAnnouncement.setSelected(true);
        // Errors are ignored, which leaves the announcement blank.
        service.getLatestAnnouncement(new Result.ResultCallback<String>() {
            @Override
            public void resultResponse(String response) {
                txtAnnouncement.setText(response);
                txtAnnouncement.setVisibility(View.VISIBLE);
                txtAnnouncement.setSelected(true);
            }

            @Override
            public void onError(String errorMessage) {

            }
        });

        // The token is read again on each start, so one saved while this screen was in the
        // background is used for the version check.
        token = context.getSharedPreferences("Prefs", MODE_PRIVATE).getString("token", null);
        // Only the success callback shows the update row and stores the reply as autoUpdateUrl,
        // which the update click passes to LoginActivity.autoUpdate; errors leave the row as it
        // was.
        service.checkAppVersion(token, "1.1.6.20", !Constants.NOT_APP_STORE, new Result.ResultCallback<String>() {
            @Override
            public void resultResponse(String response) {
                linearUpdate.setVisibility(View.VISIBLE);
                autoUpdateUrl = response;
            }

            @Override
            public void onError(String errorMessage) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the clock ticks, which would otherwise keep running and posting text to
        // this finished screen.
        if( serverTimeTimer != null)
            serverTimeTimer.cancel();
    }

    /**
     * Offline development mode skips all checks. A set toVerify flag finishes the screen with
     * RESULT_OK for the activity that started it, but execution still goes on to read the token. A
     * missing token then finishes the screen with the default result. The token field is refreshed
     * on every call, including when the screen stays open.
     */
    private void fetchTokenOrLogout() {
        if (Constants.DEV && Constants.NO_CONNECTION)
            return;
        if(sharedPreferences.getBoolean("toVerify",false)){
            this.setResult(RESULT_OK);
            this.finish();
        }
        token = sharedPreferences.getString("token", null);
        if (token == null) {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        // Request codes 1 to 4 tell the child screens apart in onActivityResult, though all four
        // are handled the same way there.
        if (this.linearGames.getId() == v.getId()) {
            Intent intent = new Intent(DashboardActivity.this, DrawerActivity.class);
            startActivityForResult(intent, 1);
        }
        else if (this.linearResult.getId() == v.getId()) {
            Intent intent = new Intent(DashboardActivity.this, ResultsActivity.class);
            startActivityForResult(intent, 2);
        }
        else if (this.linearWallet.getId() == v.getId()) {
            Intent intent = new Intent(DashboardActivity.this, WalletActivity.class);
            startActivityForResult(intent, 3);
        } else if (this.linearSettings.getId() == v.getId()) {
            Intent intent = new Intent(DashboardActivity.this, SettingsActivity.class);
            startActivityForResult(intent, 4);
        }
        else if (this.linearUpdate.getId() == v.getId()) {
            // autoUpdateUrl is only set once checkAppVersion has succeeded, which is also when
            // this row becomes visible.
            LoginActivity.autoUpdate(autoUpdateUrl, context, this);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (editSendRecipient.getId() == v.getId()) {
            if (hasFocus) {
                editSendRecipient.showDropDown();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position picks the coin: its balance replaces the balance text, and the
        // index is stored in UserSingleton so the next balance load reselects it. Example:
        // position 2 shows coinTypes.get(2).getCoinBalance().
        if (parent.getId() == spinnerCoin.getId() || parent.getId() == spinnerCoinSend.getId()) {
            UserSingleton userSingleton = UserSingleton.getInstance();
            List<CoinType> coinTypes = userSingleton.coinTypes;
            userSingleton.selectedCoinTypeIndex = position;
            CoinType ct = coinTypes.get(position);
            txtUserBalance.setText(ct.getCoinBalance());

            String imageUrl = ct.getImagePath();
            // The coin image is fetched through the shared Volley queue with no size limit (0, 0);
            // a failed load keeps the previous image.
            ImageRequest imageRequest = new ImageRequest(imageUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            imgCoin.setImageBitmap(response);
                        }
                    }, 0, 0, ImageView.ScaleType.FIT_CENTER, null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            HttpRequestHelper.getRequestQueue(this).add(imageRequest);
            imgCoin.setScaleType(ImageView.ScaleType.FIT_CENTER);

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Pressing the button clears the stored dialog reference and opens this app's page in the
     * system settings, where storage access can be granted.
     */
    public void showPermissionErrorMessage() {
        dialog = Utility.showErrorMessage(context, "You must enable storage access in the permissions setting.", "Needs permission", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DashboardActivity.this.dialog = null;
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                // RESULT_OK from any of these request codes skips the balance reload.
                // fetchTokenOrLogout then closes this screen only if toVerify is set or no token
                // is stored.
                if (resultCode == RESULT_OK) {
                    // Log Out user
                    fetchTokenOrLogout();
                    return;
                }
                // It doesn't matter which activity returned, call update balance
                break;

        }
        // Every other result, including a cancel and any request code not listed above, refreshes
        // the balance.
        updateBalance();
    }

    /**
     * Passed to the balance request as its expired-token handler. Utility.removeToken runs first,
     * then fetchTokenOrLogout rereads the token and finishes the screen if none is left.
     */
    private final Runnable onTokenExpired = new Runnable() {
        @Override
        public void run() {
            Utility.removeToken(context);
            fetchTokenOrLogout();
        }
    };

    public void updateBalance() {
        Log.e("API CALL", "UPDATE BALANCE " + token);
        // Skipped only when both DEV and NO_CONNECTION are set, the same offline mode in which
        // fetchTokenOrLogout returns early.
        if (!Constants.DEV || !Constants.NO_CONNECTION) {
            Utility.updateUserBalance(service, token, txtCurrentUser, txtUserWinnings,
                    null, progressBar, null, onTokenExpired, new Utility.UserInfoCallback() {
                        @Override
                        public void onUserInfo(UserInfo userInfo) {
                            mUserInfo = userInfo;
                            UserSingleton userSingleton = UserSingleton.getInstance();
                            List<CoinType> coinTypes = userSingleton.coinTypes;
                            // With no coin types the spinner keeps its old entries. Otherwise it
                            // is rebuilt, and the listener is attached before setSelection so that
                            // reselecting the stored index also runs onItemSelected.
                            if (coinTypes != null) {
                                listCoinsString = new ArrayList<>();
                                for (CoinType coinType : coinTypes) {
                                    listCoinsString.add(coinType.getName() + " " + coinType.getCoinBalance());
                                }
                                Utility.setupSpinnerData(listCoinsString, spinnerCoin, DashboardActivity.this);
                                spinnerCoin.setOnItemSelectedListener(DashboardActivity.this);
                                spinnerCoin.setSelection(userSingleton.selectedCoinTypeIndex);
                            }
                            // The server sends a time of day only. Parsing with HH:mm:ss gives a
                            // Date whose hours and minutes are all that is used later. A reply
                            // that does not parse leaves the old time and the old timer in place.
                            String timeFromServer = userSingleton.balance.getServerTime();
                            try {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                                dateServerTime = simpleDateFormat.parse(timeFromServer);
                                String timeText = getTimeFromDateServerTime();
                                txtVersion.setText(version + "\nServer time: " + timeText);
                                // Only one clock timer may run at a time
                                if (serverTimeTimer != null)
                                    serverTimeTimer.cancel();
                                serverTimeTimer = new Timer();
                                // The first tick comes a minute after each load, so the label
                                // shows the parsed time until then; each new load restarts this
                                // count.
                                serverTimeTimer.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        updateServerTimeTimer();
                                    }
                                }, 60000, 60000);// One minute

                            } catch (ParseException e) {
                            }

                        }
                    }, true);
        }
    }

    /**
     * Turns the held server time into 12-hour text with an AM/PM suffix taken from the 24-hour
     * field. Example: 13:05 gives "01:05 PM", and 00:30 gives "12:30 AM". The Calendar round trip
     * stores the same instant back into dateServerTime.
     */
    private String getTimeFromDateServerTime(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateServerTime);
        this.dateServerTime = calendar.getTime();
        int hours = calendar.get(Calendar.HOUR_OF_DAY); // 24 hours
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
        String timeText = sdf.format(this.dateServerTime);
        timeText += (hours >= 12)? " PM": " AM"; // add AM or PM
        return timeText;
    }

    /**
     * Runs on the Timer thread: it moves the held time forward one minute, builds the text there
     * and hands only the TextView update to the UI thread. Example: 23:59 becomes 00:00 and is
     * shown as "12:00 AM".
     */
    private void updateServerTimeTimer(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateServerTime);
        calendar.add(Calendar.MINUTE,1);
        dateServerTime = calendar.getTime();
        final String timeText = getTimeFromDateServerTime();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtVersion.setText(version + "\nServer time: " + timeText);

            }
        });

    }
}
