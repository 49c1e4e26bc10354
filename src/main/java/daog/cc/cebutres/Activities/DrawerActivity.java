/*
 * Main screen of the app: it builds a navigation drawer, loads the user's balance and the list of
 * games from ApiService, and shows one fragment per enabled game. Control runs from onCreate to
 * updateUserBalance, then setupGames, then setupFragments, which sends one info request per game;
 * each reply, success or error, counts through checkFinishedLoading until didFinishLoading shows
 * the first ready fragment and hides the progress bar. The token in the preferences store is
 * shared by all of these calls. The activity also runs the QR receipt claim flow through
 * onActivityResult, the cash-in code dialog, the drawer and options menus, and logout.
 */
package daog.cc.cebutres.Activities;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Constants;
import daog.cc.cebutres.Fragments.AddBetFragment;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.BooleanString;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.Models.GameInfo;
import daog.cc.cebutres.Models.Multiplier;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.Models.SettingsInfo;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Session;
import daog.cc.cebutres.Utility;

import java.util.ArrayList;
import java.util.List;

public class DrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Header views of the drawer; they stay null if the navigation view has no header, and are
     * handed to Utility.updateUserBalance to show the name and balance.
     */
    public TextView txtDrawerUser;
    public TextView txtDrawerBalance;

    // executes a check to see if all fragments are fully loaded
    protected int dataFlagCounter = 0;
    /**
     * Number of getInfo replies to wait for, set in setupFragments to the count of enabled games;
     * dataFlagCounter counts the replies that have arrived.
     */
    protected int dataFlag = 0;

    /**
     * Each getInfo callback in setupFragments calls this once, on success and on error alike. Once
     * the counter reaches dataFlag it resets to 0 and shows the first fragment; with 3 games, only
     * the third reply triggers didFinishLoading.
     */
    protected void checkFinishedLoading(){
        dataFlagCounter++;
        if(dataFlagCounter >= dataFlag) {
            dataFlagCounter = 0;
            didFinishLoading();
        }
    }

    /**
     * Ties a game to its drawer menu item and its fragment. The holder's index in listFragments is
     * also the menu item's id, which onNavigationItemSelected uses to find it again.
     */
    public class CustomGameFragmentMenuItem {
        AddBetFragment fragment;
        Game game;
        MenuItem menuItem;
    }
    /**
     * Holds only enabled games, in the order the server returned them; the fragment field is
     * filled later, asynchronously.
     */
    ArrayList<CustomGameFragmentMenuItem> listFragments = new ArrayList<>();
    /**
     * Holds the cash-in code dialog, assigned when builder.show() returns; the click listeners
     * read it only at click time, after it is set.
     */
    AlertDialog dialog;
    RelativeLayout layoutForProgress;

    EditText edtName;
    EditText edtLocation;

    // button for code
    private Button btnSubmit;
    /**
     * Kept as fields so the nested callbacks can enable and disable them; each call to
     * showEnterCodeDialog replaces them with the buttons of the newest dialog.
     */
    private Button btnCodeSubmit;
    private Button btnCodeCancel;

    /**
     * Filled with three empty BetSavedData slots in onCreate and public so other classes can read
     * and write them.
     */
    public ArrayList<BetSavedData> listBetsStorage;

    private TextView txtToolbarTitle;
    private TextView txtToolbarRight;

    private NavigationView navigationView;


    private ApiService service;
    private ProgressBar progressBar;
    private SharedPreferences sharedPreferences;
    /**
     * Read from the "Prefs" store in onCreate and read again in fetchTokenOrLogout; it is passed
     * to the server requests below.
     */
    private String token;

    private Session session;

    /**
     * One saved bet slot; it starts with an empty list and empty strings, not nulls, so readers
     * can use it without null checks.
     */
    public class BetSavedData {
        public ArrayList listBetsArray;
        public String cutoff;
        public String totalAmount;

        public BetSavedData() {
            listBetsArray = new ArrayList();
            cutoff = "";
            totalAmount = "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be looked up before showLoading runs further down, because showLoading
        // uses progressBar.
        setContentView(R.layout.activity_drawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtToolbarTitle = findViewById(R.id.txtToolbarLeft);
        txtToolbarRight = findViewById(R.id.txtToolbarRight);
        layoutForProgress = findViewById(R.id.layoutForProgressTint);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        if (null != headerView) {
            txtDrawerUser = headerView.findViewById(R.id.txt_drawer_user);
            txtDrawerBalance = headerView.findViewById(R.id.txt_drawer_balance);
        }

        sharedPreferences = getSharedPreferences("Prefs", MODE_PRIVATE);
        navigationView.setNavigationItemSelectedListener(this);
        // The token is read before the service is built and before any request below that sends
        // it.
        token = sharedPreferences.getString("token", null);
        service = new ApiService(this);
        // Creates exactly three slots, so code reading index 0 to 2 finds a non-null entry.
        listBetsStorage = new ArrayList<>();
        listBetsStorage.add(new BetSavedData());
        listBetsStorage.add(new BetSavedData());
        listBetsStorage.add(new BetSavedData());

        //Init Image Loader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        // The global ImageLoader is set up here, before any fragment is created, so image loading
        // code can use the singleton.
        ImageLoader.getInstance().init(config);

        // The bar stays visible until didFinishLoading runs or the games request fails.
        showLoading(true);

        // If this calls finish(), onCreate still continues, so the requests below are still sent.
        fetchTokenOrLogout();

        // get user balance
        updateUserBalance(new Runnable() {
            @Override
            public void run() {
                setupGames();
            }
        });

        // get settings data from server
        service.getSettingsInfo(token, new Result.ResultCallback<SettingsInfo>() {
            @Override
            public void resultResponse(SettingsInfo settingsInfo) {
                // store in user singleton
                UserSingleton.getInstance().settingsInfo = settingsInfo;
            }

            @Override
            public void onError(String message) {
            }
        });

        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        session = new Session(this);
        NotificationsActivity.setupNotifications(session, getResources());
    }

    /**
     * Checks the stored state. With the DEV and NO_CONNECTION flags it returns at once. A true
     * "toVerify" flag closes the activity with RESULT_OK, and a missing token closes it with no
     * result set. onActivityResult calls it again so the token is read fresh.
     */
    private void fetchTokenOrLogout() {
        // DEV FLAG
        if (Constants.DEV) {
            if (Constants.NO_CONNECTION) {
                return;
            }
        }

        boolean verified = sharedPreferences.getBoolean("toVerify", false);
        if (verified) {
            setResult(RESULT_OK);
            finish();
        }
        token = sharedPreferences.getString("token", null);
        if(token == null) {
            finish();
        }
    }

    public void updateUserBalance() {
        updateUserBalance(null);
    }

    /**
     * Utility fetches the balance into the header views. Afterwards the callback runs the
     * didUpdateUserBalance hook and then the caller's runnable, if one was given. When the token
     * has expired, the handler from Utility.tokenExpiredFinishActivity is used.
     */
    public void updateUserBalance(final Runnable didFinishBalance) {
        Utility.updateUserBalance(service, token, txtDrawerUser, null, txtDrawerBalance,
                null, new Runnable() {
                    @Override
                    public void run() {
                        didUpdateUserBalance();
                        if (didFinishBalance != null)
                            didFinishBalance.run();
                    }
                }, Utility.tokenExpiredFinishActivity(this), null, true);
    }

    /**
     * An empty hook that runs after every balance update, before the caller's runnable.
     */
    private  void didUpdateUserBalance() {

    }

    /**
     * This shows the fragment of the first listed game that has one. A game's fragment stays null
     * if its info came back disabled or its request failed.
     */
    protected void didFinishLoading() {
        for (CustomGameFragmentMenuItem holder : listFragments) {
            if (holder.fragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.frame, holder.fragment);
                fragmentTransaction.commit();
                break;
            }
        }

        // Runs even when every game failed or was disabled; the frame then stays empty, but
        // loading still ends.
        showLoading(false);
    }

    /**
     * Builds the toolbar text from the cutoff and the multiplier for the selected coin type.
     * Example: "Game", "9:00" and multiplier "450" give "Game - Cutoff 9:00 1 x 450.0". An empty
     * cutoff drops the game name and leaves " 1 x 450.0". A missing or unparseable multiplier
     * gives "1 x 0.0".
     */
    public void addCutOffToTitle(String toolbarTitle, String cutoffTime, GameInfo gi) {
        String finalTitle = "";
        if (null != cutoffTime && cutoffTime.length() > 0) {
            finalTitle += toolbarTitle + " - Cutoff " + cutoffTime;
        }

        if (null != gi) {
            double multiplier = 0;
            UserSingleton singleton = UserSingleton.getInstance();
            // selectedCoinTypeIndex must fall within coinTypes, or get() throws.
            CoinType type = singleton.coinTypes.get(singleton.selectedCoinTypeIndex);
            Multiplier tmpMultiplier = null;
            for(Multiplier mult : gi.getMultipliers()){
                // Takes the first multiplier whose coin type matches the selected coin type's id;
                // later matches are ignored.
                if(mult.coin_type.equals(type.getId())) {
                    tmpMultiplier = mult;
                    break;
                }
            }
            
            if (null != tmpMultiplier) {
                try {
                    // A malformed number is ignored, so the multiplier stays 0.
                    multiplier += Double.parseDouble(tmpMultiplier.multiplier);
                } catch (NumberFormatException ex) {}
            }

            finalTitle += " 1 x " + multiplier;
        }

        updateToolbarTitle(finalTitle);
    }

    /**
     * Adds a drawer item for each enabled game, then starts the per-game info requests. Disabled
     * games get neither a menu item nor a holder.
     */
    private void setupGames() {
        service.getGames(new Result.ResultsCallback<Game>() {
            @Override
            public void resultResponse(List<Game> games) {
                Menu menu = navigationView.getMenu();
                MenuItem groupItem = menu.findItem(R.id.nav_group_games);
                SubMenu menuGroup = groupItem.getSubMenu();

                for(Game g : games){
                    if (!g.isDisabled()) {
                        CustomGameFragmentMenuItem gameItem = new CustomGameFragmentMenuItem();
                        gameItem.game = g;
                        // The item id is the list size before adding, so the first enabled game
                        // gets id 0, the next id 1, and so on, matching its index in
                        // listFragments.
                        gameItem.menuItem = menuGroup.add(0, listFragments.size(), 0, g.getName());
                        listFragments.add(gameItem);
                    }
                }

                // add fragment
                setupFragments();
            }

            @Override
            public void onError(String message) {
                // setupFragments is not called on this path, so no fragment is ever shown; the bar
                // is hidden here instead.
                showLoading(false);
                Utility.showConfirmation(DrawerActivity.this, "Something went wrong.", "Game is unavailable", null);
            }
        });

    }

    /**
     * dataFlag is set before any request goes out, so the count of replies is compared against the
     * full total. Replies may arrive in any order, but didFinishLoading always picks by list
     * order, not by which reply came first.
     */
    protected void setupFragments() {
        dataFlag = listFragments.size();
        UserSingleton singleton = UserSingleton.getInstance();
        // Every game's info is requested for the coin type selected right now.
        final CoinType type = singleton.coinTypes.get(singleton.selectedCoinTypeIndex);
        for(final CustomGameFragmentMenuItem gameItem : listFragments) {
            service.getInfo(String.valueOf(gameItem.game.getId()), type.getId(), new Result.ResultCallback<GameInfo>() {
                @Override
                public void resultResponse(GameInfo gi) {
                    // A disabled game keeps a null fragment; its menu item stays in the drawer but
                    // selecting it does nothing.
                    if (!gi.isDisabled()) {
                        gameItem.fragment = new AddBetFragment(getBaseContext(), gameItem.game, DrawerActivity.this, gi);
                    }
                    checkFinishedLoading();
                }

                @Override
                public void onError(String message) {
                    checkFinishedLoading();
                }
            });
        }
    }

    public void showLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void updateToolbarTitle(String title) {
        txtToolbarTitle.setText(title);
    }

    public void updateToolbarRight(String title) {
        txtToolbarRight.setText(title);
    }

    public String getToolbarRight() {
        return txtToolbarRight.getText().toString();
    }

    @Override
    public void onBackPressed() {
        Log.e("HIDE", "CHECK BACK PRESS");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the first back press; only with the drawer closed does back leave
        // the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The result parsed from the scanner is non-null only for the scanner's own request code,
        // so the other requests fall through to the else branch.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            String contents = scanResult.getContents();
            if (null != contents) {

                // Only codes with this prefix are treated as receipts. Example: "vikings::ABC"
                // gives refNo "ABC" and the query "?app_bet_reference=ABC&token=" followed by the
                // current token.
                if (contents.contains("vikings::")) {
                    progressBar.setVisibility(View.VISIBLE);
                    final String refNo = contents.replace("vikings::", "");
                    final DrawerActivity activity = this;
                    String params = contents.replace("vikings::", "?app_bet_reference=") + "&token=" + token;
                    service.getClaimRequestByReference(params, new Result.ResultCallback<BooleanString>() {
                        @Override
                        public void resultResponse(BooleanString result) {
                            progressBar.setVisibility(View.GONE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                    .setTitle("Scanned Receipt")
                                    .setMessage(result.string.replace("<br>", "\n"));
                            // The CLAIM button is added only when the server says the receipt can
                            // be claimed; otherwise the dialog only shows the message.
                            if (result.bool) {
                                builder = builder.setPositiveButton("CLAIM", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        progressBar.setVisibility(View.VISIBLE);
                                        service.updateClaimRequestByReference(token, refNo, new Result.ResultCallback<String>() {
                                            @Override
                                            public void resultResponse(String result) {
                                                progressBar.setVisibility(View.GONE);
                                                Utility.showInfoMessage(activity, "Successfully claimed!", result);
                                            }

                                            @Override
                                            public void onError(String message) {
                                                progressBar.setVisibility(View.GONE);
                                                Utility.showErrorMessage(activity, message, "Error");
                                            }
                                        });
                                    }
                                });
                            }

                            builder.show();
                        }

                        @Override
                        public void onError(String message) {
                            progressBar.setVisibility(View.GONE);
                            Utility.showErrorMessage(activity, message, "Error");
                        }
                    });
                }
                else {
                    Utility.showErrorMessage(this, "Scanned data is not valid", "Invalid QR Code!");
                }
            }
        }
        else if ((requestCode == 2 || requestCode == 3 || requestCode == 4) && resultCode == RESULT_OK) {
            fetchTokenOrLogout();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_transaction) {
            Intent intent = new Intent(DrawerActivity.this, TransactionsActivity.class);
            startActivityForResult(intent, 3);
        } else if (id == R.id.nav_input) {
            showEnterCodeDialog();
        } else if (id == R.id.nav_qr) {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setPrompt("Scan");
            integrator.setBeepEnabled(true);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
            integrator.setOrientationLocked(true);
            integrator.setBarcodeImageEnabled(true);
            integrator.initiateScan();
        } else if (id == R.id.nav_results) {
            Intent intent = new Intent(DrawerActivity.this, ResultsActivity.class);
            startActivityForResult(intent, 2);
        }  else if (id == R.id.nav_bets) {
            Intent intent = new Intent(DrawerActivity.this, BetListActivity.class);
            startActivityForResult(intent, 4);
        } else if (id == R.id.nav_claims) {
            Intent intent = new Intent(DrawerActivity.this, ClaimsActivity.class);
            startActivityForResult(intent, 6);
        } else if (id == R.id.nav_advance_bets) {
            Intent intent = new Intent(DrawerActivity.this, AdvanceBetActivity.class);
            startActivityForResult(intent, 7);
        } else if (id == R.id.nav_cutoff) {
            Intent intent = new Intent(DrawerActivity.this, CutOffActivity.class);
            startActivityForResult(intent, 5);
        } else if (id >= 0 && id < listFragments.size()){
            CustomGameFragmentMenuItem holder =  listFragments.get(id);
            if (null != holder) {
                if (null != holder.fragment) {
                    changeFragment(holder.fragment);
                }
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The dialog cannot be cancelled by touching outside it or pressing back, so it closes only
     * through the Cancel button or a successful cash-in.
     */
    public void showEnterCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.enter_code_dialog, null);
        builder.setView(dialogView);

        builder.setCancelable(false);
        final EditText editCode = dialogView.findViewById(R.id.edit_code);
        final EditText editCodeAmount = dialogView.findViewById(R.id.edit_code_amount);
        TextView textAmounts = dialogView.findViewById(R.id.textAmounts);

        btnCodeSubmit = dialogView.findViewById(R.id.btn_code_submit);
        btnCodeCancel = dialogView.findViewById(R.id.btn_code_cancel);

        btnCodeCancel.setEnabled(true);
        btnCodeSubmit.setEnabled(true);

        btnCodeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled while the request runs, so the same code cannot be
                // submitted twice at once.
                btnCodeSubmit.setEnabled(false);
                btnCodeCancel.setEnabled(false);
                String code = editCode.getText().toString();
                String amount = editCodeAmount.getText().toString();

                UserSingleton singleton = UserSingleton.getInstance();
                CoinType type = singleton.coinTypes.get(singleton.selectedCoinTypeIndex);

                service.userCashin(token, code, amount, type.getId(), new Result.ResultCallback<Boolean>() {
                    @Override
                    public void resultResponse(Boolean success) {
                        // The buttons come back on any reply; if success is false, nothing is
                        // shown and the dialog stays open.
                        btnCodeSubmit.setEnabled(true);
                        btnCodeCancel.setEnabled(true);
                        if (success) {
                            Toast.makeText(DrawerActivity.this, "Successfully added credit!", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            // update user balance
                            Utility.updateUserBalance(service, token, txtDrawerUser, null, txtDrawerBalance, progressBar, new Runnable() {
                                @Override
                                public void run() {
                                    for (final CustomGameFragmentMenuItem g : listFragments) {
                                        // disabled games have no fragment
                                        if (g.fragment != null) {
                                            g.fragment.fragmentUpdateUserBalance();
                                        }
                                    }
                                }
                            }, Utility.tokenExpiredFinishActivity(DrawerActivity.this), null, true);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Errors are matched case-insensitively. "user account blocked" removes
                        // the token synchronously with commit() and closes the activity with
                        // RESULT_OK. A message containing "expire" shows nothing here and leaves
                        // both buttons disabled. Any other message is shown on the code field and
                        // the buttons are enabled again.
                        if (message.toLowerCase().contains("user account blocked")) {
                            Toast.makeText(DrawerActivity.this, message, Toast.LENGTH_LONG).show();
                            sharedPreferences.edit().remove("token").commit();
                            setResult(RESULT_OK);
                            finish();
                        }
                        else if (!message.toLowerCase().contains("expire")) {
                            editCode.setError(message);
                            btnCodeSubmit.setEnabled(true);
                            btnCodeCancel.setEnabled(true);
                            editCode.requestFocus();
                        }
                    }
                });
            }
        });

        btnCodeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // builder.show() creates and shows the dialog in one step; its return value is what the
        // listeners above dismiss.
        dialog = builder.show();
    }

    /**
     * A null fragment still commits an empty transaction, so the current fragment stays in place.
     */
    public void changeFragment(Fragment fragment) {
        Log.e("HIDE", "CHECK CHANGE FRAG");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (null != fragment) {
            fragmentTransaction.replace(R.id.frame, fragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Assumes the inflated menu has at least one item; its icon is replaced with the settings
        // drawable.
        menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.setttings));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_bluetooth_settings) {
            startActivity(new Intent(this, DetectPrinterActivity.class));
        } else if (id == R.id.action_notifications) {
            startActivity(new Intent(this, NotificationsActivity.class));
        } else if (id == R.id.action_app_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_logout) {
            // Whether the server call succeeds or fails, the token is removed and the activity
            // closes with RESULT_OK; only on success are the auto-login credentials cleared as
            // well.
            service.logout(token, new Result.ResultCallback() {
                @Override
                public void resultResponse(Object result) {
                    setResult(RESULT_OK);
                    Utility.removeToken(DrawerActivity.this);
                    Utility.removeAutoLoginCredentials(DrawerActivity.this);
                    finish();
                }

                @Override
                public void onError(String message) {
                    setResult(RESULT_OK);
                    Utility.removeToken(DrawerActivity.this);
                    finish();
                }
            });
        }
        // Every item, including logout, still goes through the superclass, and its return value is
        // passed back.
        return super.onOptionsItemSelected(item);
    }

}
