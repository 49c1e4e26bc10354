/*
 * Lets an agent key in bet numbers for one game on an on-screen keypad, check them against the
 * game's limits, collect up to five entries, send them to the server and print a receipt to a
 * printer stream. Keypad buttons feed the focused field with synthetic key events;
 * afterTextChanged, onFocusChange and onKey then check each ball and move focus forward or back.
 * Adding an entry first asks the server about sold-out numbers and limits, and only its success
 * callback appends to listBets, whose adapter observer recomputes the total. Submitting sends
 * listBets with the chosen draw date, draw time and a fresh UUID, prints the lines built by
 * prepareItems, and saves the ticket in shared preferences so reprint can replay it. A Bluetooth
 * receiver registered in onStart keeps the printer status text current, and the submit and reprint
 * buttons read that text.
 */
package daog.cc.cebutres.Fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import daog.cc.cebutres.Activities.DrawerActivity;
import daog.cc.cebutres.Adapter.RecyclerViewBetEntryAdapter;
import daog.cc.cebutres.Adapter.SimpleStringLessSpacingAdapter;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Config;
import daog.cc.cebutres.Custom.NoImeEditText;
import daog.cc.cebutres.Helpers.PrinterCommands;
import daog.cc.cebutres.Helpers.SmsHelper;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.BetEntry;
import daog.cc.cebutres.Models.BetItem;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.DrawSchedule;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.Models.GameInfo;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class AddBetFragment extends Fragment implements View.OnClickListener, TextWatcher, View.OnKeyListener, View.OnFocusChangeListener  {

    /**
     * Game id that turns on the per-column bingo range checks, hides the winning column and locks
     * the draw date and time, and picks the spaced receipt layout in prepareItems and print.
     */
    public static final int BINGO_ID = 21;

    private TextView txtBetNumber, txtAmountHeader, txtTotal, txtWinningHeader, txtDrawDate, txtDrawTime, txtLatestTitle, txtBalance, txtPrinter, txtHideDialog, txtWarningSMS;
    private NoImeEditText editDrawDate, editDrawTime, editFirstNumber, editSecondNumber, editThirdNumber, editFourthNumber, editFiveNumber, editAmount;
    private EditText editSendName, editSendRecipient;

    private Button btnKeypad0, btnKeypad1, btnKeypad2, btnKeypad3, btnKeypad4, btnKeypad5, btnKeypad6, btnKeypad7, btnKeypad8, btnKeypad9;
    private Button btnKeypadStraight, btnKeypadRambol, btnKeypadSubmit, btnKeypadAdd;
    private AppCompatImageButton btnKeypadBackspace;
    private RecyclerView recyclerViewBetList, recyclerViewLatestBets;
    private TextView textNumbers;
    private RecyclerViewBetEntryAdapter adapter;
    private SimpleStringLessSpacingAdapter latestBetsAdapter;

    private Spinner spinnerSchedule;

    /**
     * Entries waiting to be submitted. The list is created once in initializeUIComponents and
     * handed to the adapter, so it is changed in place and never replaced; the add button refuses
     * a sixth entry.
     */
    private ArrayList<BetEntry> listBets;
    private List<BetItem> listLatestBets;

    private Button btnReprint, btnSendSubmit, btnSendCancel;
    private AppCompatImageView imgGreenDot, imgStraightCheck, imgRambolCheck;
    private RelativeLayout relativeLoader, relativeParent;
    private String token;

    private ApiService service;
    private SharedPreferences sharedPreferences;

    private boolean isStarted;
    /**
     * Bet type given to the next added entry. The straight and rambol buttons set it, and it is
     * stored with each entry, so one combination can be listed once as straight and once as
     * rambol.
     */
    private boolean isRambol = false;
    private AlertDialog dialog;
    private ProgressBar dialogProgress;
    private Switch switchHideDialog;

    /**
     * Copied from GameInfo in viewDidAppear. Submit is refused only when this is set and the
     * chosen date and time equal the current draw, so advance bets still go through after the
     * cut-off.
     */
    private boolean cutOff = false;
    /**
     * Scaled logo that print uses when a receipt has a logo. getCoordinatorImage fills it
     * asynchronously on resume, so it stays null until the image has loaded.
     */
    private Bitmap bmpIconForReceipt;

    /**
     * Sent as the third byte of the ESC 0x21 command at the start of each receipt; nothing in this
     * class assigns it.
     */
    byte FONT_TYPE;

    private List<String> listSchedules;
    /**
     * Draw date and time the bets are placed for. They start as the current draw and change
     * through the date picker and the schedule spinner; the sold-out check, the save call and the
     * receipt all read them.
     */
    private String advanceBetDate;
    private String advanceBetTime;
    /**
     * Last known focus state of the draw date and draw time fields, so the picker or spinner opens
     * only when focus is gained, not on every focus callback.
     */
    private boolean hasFocusEditDrawDate;
    private boolean hasFocusEditDrawTime;

    private Context context;

    /**
     * Printer stream, taken from Config.outputStream on the first print while still null and
     * reused afterwards.
     */
    OutputStream outputStream;

    private DrawerActivity activity;
    private Game game;
    private GameInfo gameInfo;
    /**
     * Current draw as reported by the server, kept apart from the advance fields so submit can
     * tell a bet on the cut-off draw from an advance bet, and so saveToServer can detect a new
     * draw.
     */
    private String currentDrawTime;
    private String currentDrawDate;
    /**
     * True while a save request is outstanding. It is set before the request and cleared in both
     * callbacks, so repeated taps on submit send a single request.
     */
    private boolean savingBetFlag = false;

    /**
     * The system recreates the fragment with this constructor; onCreate then restores the game and
     * its info from the arguments and takes the host activity.
     */
    public AddBetFragment() {
    }

    /**
     * The game, its info and the host activity are captured here, and every lifecycle method reads
     * them afterwards. The game and its info are also kept in the arguments for a recreation.
     */
    public AddBetFragment(Context context, Game game, DrawerActivity activity, GameInfo gameInfo) {
        this.activity = activity;
        this.context = context;
        this.game = game;
        this.gameInfo = gameInfo;
        service = new ApiService(context);
        // Gson turns both models into plain strings for the Bundle; onCreate parses them back into
        // Game and GameInfo with the same classes.
        Bundle arguments = new Bundle();
        arguments.putString("game", new Gson().toJson(game));
        arguments.putString("gameInfo", new Gson().toJson(gameInfo));
        setArguments(arguments);
    }

    /**
     * Returns the game, which onCreate may have rebuilt from the arguments rather than received
     * from the constructor.
     */
    public Game getGame() {
        return game;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null game means the no-argument constructor ran. The activity, context, service and
        // both models are then rebuilt from the host and the arguments; the cast needs the host to
        // be a DrawerActivity.
        if (game == null) {
            activity = (DrawerActivity) getActivity();
            context = activity.getBaseContext();
            game = new Gson().fromJson(getArguments().getString("game"), Game.class);
            gameInfo = new Gson().fromJson(getArguments().getString("gameInfo"), GameInfo.class);
            service = new ApiService(context);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_add_bet, container, false);

        // Views must be bound here, before onStart, because viewDidAppear reads them there.
        // hideLoader also re-enables the keypad buttons.
        initializeUIComponents(view);
        hideLoader();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens for Bluetooth link changes. mReceiver acts on connected and disconnected only; a
        // disconnect request is received but changes nothing.
        IntentFilter filter = new IntentFilter();

        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        getActivity().registerReceiver(mReceiver, filter);

        isStarted = true;

        // viewDidAppear runs at each start, so returning to the fragment reapplies the game setup
        // and, when bets are still pending, empties only the input fields.
        viewDidAppear();
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered at each start and kept while stopped, so a printer connected meanwhile is
        // still seen; released here with the views it updates.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receipt logo is reloaded on each resume, so a changed logo path in the settings is
        // picked up before the next print.
        getCoordinatorImage();
    }

    /**
     * Loads the logo from the settings image path and keeps a copy scaled to 180 pixels high with
     * the width in proportion. Nothing is loaded when the singleton, the settings or the path is
     * missing or empty.
     */
    public void getCoordinatorImage() {

        String logoUrl = null;

        UserSingleton singleton = UserSingleton.getInstance();

        if (singleton != null && singleton.settingsInfo != null)
            logoUrl = singleton.settingsInfo.image_path;

        if (logoUrl != null && !logoUrl.isEmpty()) {
            ImageLoader.getInstance().loadImage(logoUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    float originalHeight = loadedImage.getHeight();
                    float originalWidth = loadedImage.getWidth();

                    // Width is derived from the aspect ratio: a 600 by 300 image has ratio 2.0, so
                    // it is scaled to 360 by 180.
                    float ratio = originalWidth / originalHeight;

                    float maxH = 180f;

                    int resizeW = Math.round(maxH * ratio);

                    bmpIconForReceipt = Bitmap.createScaledBitmap(loadedImage, resizeW, 180, false);
                }
            });
        }

    }

    /**
     * Applies the game's rules to the form and, when no bets are pending, loads the current draw
     * into the date and time fields and wires the date picker and schedule spinner. It is called
     * from onStart after initializeUIComponents has bound the views.
     */
    public void viewDidAppear() {

        final int maxLength = game.getMaxLength();

        final int digitCount = game.getDigitCount();

        // The type buttons start invisible and are shown only for a game with more than one bet
        // type.
        if (game.getTypes().size() > 1) {
            btnKeypadRambol.setVisibility(View.VISIBLE);
            btnKeypadStraight.setVisibility(View.VISIBLE);
        }

        txtWinningHeader.setVisibility(game.getId() == BINGO_ID ? View.GONE : View.VISIBLE);


        // Bingo bets stay on the current draw, so its date and time fields cannot be opened.
        editDrawDate.setEnabled(game.getId() != BINGO_ID);
        editDrawTime.setEnabled(game.getId() != BINGO_ID);

        double price = game.getDefaultPrice();

        // A positive default price fixes the amount: it is shown as a whole number and locked.
        // clear and the add callbacks empty the amount only while it is enabled, so a locked price
        // stays. Example: 10.0 shows as 10.
        if (price > 0) {
            editAmount.setText(String.valueOf((int) price));
            editAmount.setEnabled(false);
        } else {
            editAmount.setEnabled(true);
        }

        // The optional balls are hidden first and then shown up to the digit count, so a reused
        // view drops fields from an earlier setup; a count of 4 shows the third and fourth balls
        // but not the fifth.
        editThirdNumber.setVisibility(View.GONE);
        editFourthNumber.setVisibility(View.GONE);
        editFiveNumber.setVisibility(View.GONE);

        if (digitCount >= 3) {
            editThirdNumber.setVisibility(View.VISIBLE);
            if (digitCount >= 4) {
                editFourthNumber.setVisibility(View.VISIBLE);
                if (digitCount >= 5) {
                    editFiveNumber.setVisibility(View.VISIBLE);
                }
            }
        }

        // Each ball is capped at maxLength characters, which is also the length at which
        // afterTextChanged checks the value and moves focus on.
        editFirstNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editSecondNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editThirdNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editFourthNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editFiveNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        sharedPreferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // Auth token sent with the sold-out check, read again at each appearance.
        token = sharedPreferences.getString("token", null);

        final GameInfo currentGameInfo = gameInfo;

        if (currentGameInfo != null) {

            if (gameInfo.getCutoffTime() != null) {

                String formatedDate;
                // A cut-off text containing "no draw" in any case is shown as it is. Otherwise it
                // is read as HH:mm on today's date and shown in 12-hour form, so 14:30 becomes
                // 02:30 PM in an English locale.
                if (gameInfo.getCutoffTime().toLowerCase().contains("no draw")) {
                    formatedDate = gameInfo.getCutoffTime();
                } else {
                    Date cutOffDate = dateForHHmm(gameInfo.getCutoffTime());

                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                    formatedDate = sdf.format(cutOffDate);
                }

                activity.addCutOffToTitle(game.getName(), formatedDate, gameInfo);
            }
            cutOff = gameInfo.isCutoff();
        }

        // Pending bets mean the fragment is coming back with its list intact; only the inputs are
        // emptied, so the entries and the chosen draw stay.
        if (listBets != null && listBets.size() > 0) {

            if (editAmount.isEnabled())
                editAmount.setText("");

            editFirstNumber.setText("");
            editSecondNumber.setText("");
            editThirdNumber.setText("");
            editFourthNumber.setText("");
            editFiveNumber.setText("");
        } else {

            final UserSingleton singleton = UserSingleton.getInstance();

            CoinType currentCoin = singleton.coinTypes.get(singleton.selectedCoinTypeIndex);

            if (currentGameInfo != null) {

                currentDrawTime = currentGameInfo.getCurrentDrawTime();
                currentDrawDate = currentGameInfo.getCurrentDrawDate();


                txtDrawDate.setText("Draw date:");
                txtDrawTime.setText("Draw time:");
                editDrawDate.setText(currentGameInfo.getCurrentDrawDate());
                advanceBetDate = currentDrawDate;
                editDrawTime.setText(currentDrawTime);

                // Spinner items are the schedule times in the game's order, so an index from the
                // spinner maps straight back into listSchedules.
                listSchedules = new ArrayList<>();

                for (DrawSchedule schedule : game.getDrawSchedules()) {
                    listSchedules.add(schedule.getTime());
                }

                Utility.setupSpinnerData(listSchedules, spinnerSchedule, getActivity());

                spinnerSchedule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Changing the draw time discards the pending entries, since each one was
                        // checked against the draw chosen before.
                        advanceBetTime = listSchedules.get(i);

                        if (advanceBetDate == null) {
                            advanceBetDate = currentGameInfo.getCurrentDrawDate();
                        }

                        editDrawTime.setText(advanceBetTime);

                        clear();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Selecting the current draw time fires the listener above. That is what first
                // fills advanceBetTime; advanceBetDate follows the date shown above.
                spinnerSchedule.setSelection(listSchedules.indexOf(currentDrawTime));

                // A disabled game shows a confirmation whose action leaves the screen through the
                // activity's back handling.
                if (currentGameInfo.isDisabled()) {
                    Utility.showConfirmation(context, "Disabled game", "Game is unavailable", new Runnable() {
                        @Override
                        public void run() {
                            activity.onBackPressed();
                        }
                    });
                }

                editDrawDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                                // DatePicker months are zero-based, hence the +1, and nothing is
                                // zero-padded: month index 2 and day 5 give year-3-5. print still
                                // parses this form with yyyy-MM-dd.
                                advanceBetDate = year + "-" + (month+1) + "-" + dayOfMonth;

                                if (advanceBetTime == null) {
                                    advanceBetTime = currentDrawTime;
                                }

                                editDrawDate.setText(advanceBetDate);

                                // As with the time, a new date empties the pending list.
                                clear();
                            }
                        };

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());

                        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                                dateListener,
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));

                        // Earlier days cannot be chosen; the minimum is the current moment, so
                        // today stays selectable.
                        datePickerDialog.getDatePicker().setMinDate(new Date().getTime());

                        datePickerDialog.show();
                    }
                });

                editDrawDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        // Opens the picker only on the change into focus; the stored flag stops a
                        // repeated focus callback from opening it again.
                        boolean firstTime = !hasFocusEditDrawDate && hasFocus;

                        if (firstTime)
                            editDrawDate.performClick();

                        hasFocusEditDrawDate = hasFocus;
                    }
                });

                editDrawTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The time field opens the spinner, whose listener writes the chosen time
                        // back into the field.
                        spinnerSchedule.performClick();
                    }
                });

                editDrawTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        boolean firstTime = !hasFocusEditDrawTime && hasFocus;

                        if (firstTime)
                            spinnerSchedule.performClick();

                        hasFocusEditDrawTime = hasFocus;
                    }
                });

                if (currentGameInfo.getCutoffTime() != null) {

                    String formatedDate;
                    if (currentGameInfo.getCutoffTime().toLowerCase().contains("no draw")) {
                        formatedDate = currentGameInfo.getCutoffTime();
                    } else {
                        Date cutOffDate = dateForHHmm(currentGameInfo.getCutoffTime());

                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                        formatedDate = sdf.format(cutOffDate);
                    }

                    activity.addCutOffToTitle(game.getName(), formatedDate, gameInfo);
                }
                cutOff = currentGameInfo.isCutoff();
            }
        }

        // Typing starts at the first ball each time the screen appears.
        if (editFirstNumber != null)
            editFirstNumber.requestFocus();

    }

    /**
     * Empties the pending bets and the inputs. notifyDataSetChanged also runs the adapter
     * observer, which sets the total back to 0; a locked amount keeps its price.
     */
    public void clear() {
        listBets.clear();
        adapter.notifyDataSetChanged();

        if (editAmount.isEnabled())
            editAmount.setText("");

        editFirstNumber.setText("");
        editSecondNumber.setText("");
        editThirdNumber.setText("");
        editFourthNumber.setText("");
        editFiveNumber.setText("");
    }

    /**
     * Builds a Date for today at the given hour and minute, with seconds and milliseconds zeroed.
     * A part that fails to parse stays -1 and leaves that field at the current time: "9:xx" gives
     * 9 o'clock with the current minute, and text without a colon keeps both hour and minute.
     */
    private Date dateForHHmm(String timeToParse) {
        String[] time = timeToParse.split(":");

        int hour = -1;
        int minute = -1;

        try {
            String hourString = time[0];
            String minuteString = time[1];

            hour = Integer.parseInt(hourString);

            minute = Integer.parseInt(minuteString);
        } catch (Exception e) {

        }

        Calendar calendar = getCurrentCalendar();

        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        if (hour >= 0)
            calendar.set(Calendar.HOUR_OF_DAY, hour);

        if (minute >= 0)
            calendar.set(Calendar.MINUTE, minute);

        return calendar.getTime();
    }

    private Calendar getCurrentCalendar() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        return now;
    }

    /**
     * Binds the views, routes keypad clicks, text changes, focus changes and keys to this
     * fragment, and creates the pending list with its adapter and the observer that keeps the
     * total.
     */
    private void initializeUIComponents(View view) {

        relativeLoader = view.findViewById(R.id.relative_addbet_loader);
        relativeParent = view.findViewById(R.id.relative_addbet_loader);


        recyclerViewBetList = view.findViewById(R.id.recycler_bet_entry);

        txtBetNumber = view.findViewById(R.id.text_bet_number);
        txtAmountHeader = view.findViewById(R.id.text_amount);
        txtWinningHeader = view.findViewById(R.id.text_winning_amount);
        txtTotal = view.findViewById(R.id.txt_total);

        txtDrawDate = view.findViewById(R.id.txt_draw_date);
        txtDrawTime = view.findViewById(R.id.txt_draw_time);

        editDrawDate = view.findViewById(R.id.edit_draw_date);
        editDrawTime = view.findViewById(R.id.edit_draw_time);

        editAmount = view.findViewById(R.id.edit_amount);

        editFirstNumber = view.findViewById(R.id.edit_ball_one);
        editSecondNumber = view.findViewById(R.id.edit_ball_two);

        editThirdNumber = view.findViewById(R.id.edit_ball_three);
        editFourthNumber = view.findViewById(R.id.edit_ball_four);
        editFiveNumber = view.findViewById(R.id.edit_ball_five);


        btnKeypad1 = view.findViewById(R.id.btn_key1);
        btnKeypad2 = view.findViewById(R.id.btn_key2);
        btnKeypad3 = view.findViewById(R.id.btn_key3);
        btnKeypad4 = view.findViewById(R.id.btn_key4);
        btnKeypad5 = view.findViewById(R.id.btn_key5);
        btnKeypad6 = view.findViewById(R.id.btn_key6);
        btnKeypad7 = view.findViewById(R.id.btn_key7);
        btnKeypad8 = view.findViewById(R.id.btn_key8);
        btnKeypad9 = view.findViewById(R.id.btn_key9);
        btnKeypad0 = view.findViewById(R.id.btn_key0);
        btnKeypadStraight = view.findViewById(R.id.btn_key_straight);
        btnKeypadRambol = view.findViewById(R.id.btn_key_rambol);
        btnKeypadBackspace = view.findViewById(R.id.btn_key_back);
        btnKeypadSubmit = view.findViewById(R.id.btn_key_submit);
        btnKeypadAdd = view.findViewById(R.id.btn_key_add);
        btnReprint = view.findViewById(R.id.btn_key_reprint);

        imgStraightCheck = view.findViewById(R.id.img_straight_check);
        imgRambolCheck = view.findViewById(R.id.img_rambol_check);

        txtBalance = view.findViewById(R.id.text_balance);
        txtPrinter = view.findViewById(R.id.text_printer);
        txtWarningSMS = view.findViewById(R.id.text_warning_sms);

        imgGreenDot = view.findViewById(R.id.img_greendot);
        spinnerSchedule = view.findViewById(R.id.spinner_sched);

        // Digit, type, backspace, add and submit keys all go through onClick, which tells them
        // apart by view id.
        btnKeypad1.setOnClickListener(this);
        btnKeypad2.setOnClickListener(this);
        btnKeypad3.setOnClickListener(this);
        btnKeypad4.setOnClickListener(this);
        btnKeypad5.setOnClickListener(this);
        btnKeypad6.setOnClickListener(this);
        btnKeypad7.setOnClickListener(this);
        btnKeypad8.setOnClickListener(this);
        btnKeypad9.setOnClickListener(this);
        btnKeypad0.setOnClickListener(this);
        btnKeypadStraight.setOnClickListener(this);
        btnKeypadRambol.setOnClickListener(this);
        btnKeypadBackspace.setOnClickListener(this);
        btnKeypadSubmit.setOnClickListener(this);
        btnKeypadAdd.setOnClickListener(this);

        // The type buttons start invisible; viewDidAppear shows them for games with several types.
        btnKeypadStraight.setVisibility(View.INVISIBLE);
        btnKeypadRambol.setVisibility(View.INVISIBLE);

        btnReprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Printer state is read from the status text that mReceiver writes, so this check
                // depends on that exact string.
                if (txtPrinter.getText().toString().equals("Printer: Disconnected")) {

                    new AlertDialog.Builder(getContext()).setTitle("Warning").setMessage("Printer is not connected!")
                            .setNeutralButton("OK", null).setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    reprint();
                }

            }
        });

        // The soft keyboard is kept from showing on these fields; input comes from the on-screen
        // keypad.
        Utility.disableSoftInputFromAppearing(editFirstNumber);
        Utility.disableSoftInputFromAppearing(editSecondNumber);
        Utility.disableSoftInputFromAppearing(editThirdNumber);
        Utility.disableSoftInputFromAppearing(editFourthNumber);
        Utility.disableSoftInputFromAppearing(editFiveNumber);
        Utility.disableSoftInputFromAppearing(editAmount);

        // The amount field gets the text watcher and key listener but not the focus listener;
        // afterTextChanged matches none of its branches, so amount edits are only checked for
        // emptiness at add time.
        editFirstNumber.addTextChangedListener(this);
        editSecondNumber.addTextChangedListener(this);
        editThirdNumber.addTextChangedListener(this);
        editFourthNumber.addTextChangedListener(this);
        editFiveNumber.addTextChangedListener(this);
        editAmount.addTextChangedListener(this);

        editFirstNumber.setOnFocusChangeListener(this);
        editSecondNumber.setOnFocusChangeListener(this);
        editThirdNumber.setOnFocusChangeListener(this);
        editFourthNumber.setOnFocusChangeListener(this);
        editFiveNumber.setOnFocusChangeListener(this);

        // The key listener moves focus back when backspace is pressed on an empty field.
        editFirstNumber.setOnKeyListener(this);
        editSecondNumber.setOnKeyListener(this);
        editThirdNumber.setOnKeyListener(this);
        editFourthNumber.setOnKeyListener(this);
        editFiveNumber.setOnKeyListener(this);
        editAmount.setOnKeyListener(this);

        txtBetNumber.setText("Bet Number");
        txtAmountHeader.setText("Amount");

        listBets = new ArrayList<>();

        adapter = new RecyclerViewBetEntryAdapter(context, listBets);

        // The type column is hidden when the game has a single type, and the winning column is
        // hidden for bingo.
        adapter.setHideType(game.getTypes().size() == 1);
        adapter.setHideWinning(game.getId() == BINGO_ID);

        // The total is recomputed from the whole list after each notifyDataSetChanged, with
        // amounts parsed as int; entries of 10 and 25 show 35.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                int sum = 0;
                for (BetEntry betEntry : listBets) {
                    sum += Integer.parseInt(betEntry.getAmount());
                }

                txtTotal.setText(String.valueOf(sum));
            }
        });

        recyclerViewBetList.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewBetList.setAdapter(adapter);

        UserSingleton singleton = UserSingleton.getInstance();

        CoinType currentCoin = singleton.coinTypes.get(singleton.selectedCoinTypeIndex);

        // The balance shown is the one of the selected coin type; fragmentUpdateUserBalance
        // refreshes it after a submit.
        txtBalance.setText("Balance: Php " + currentCoin.getCoinBalance());

        // Hide rambol check
        imgRambolCheck.setVisibility(View.GONE);
    }

    /**
     * Used by the loader to block keypad input while a server request runs. The reprint button is
     * not part of this set.
     */
    private void setAllButtonsEnabled(boolean enabled) {
        btnKeypad0.setEnabled(enabled);
        btnKeypad1.setEnabled(enabled);
        btnKeypad2.setEnabled(enabled);
        btnKeypad3.setEnabled(enabled);
        btnKeypad4.setEnabled(enabled);
        btnKeypad5.setEnabled(enabled);
        btnKeypad6.setEnabled(enabled);
        btnKeypad7.setEnabled(enabled);
        btnKeypad8.setEnabled(enabled);
        btnKeypad9.setEnabled(enabled);
        btnKeypadAdd.setEnabled(enabled);
        btnKeypadBackspace.setEnabled(enabled);
        btnKeypadRambol.setEnabled(enabled);
        btnKeypadStraight.setEnabled(enabled);
        btnKeypadSubmit.setEnabled(enabled);
    }

    private void showLoader() {
        relativeLoader.setVisibility(View.VISIBLE);
        // relativeParent is disabled alongside the keypad, and hideLoader enables it again.
        relativeParent.setEnabled(false);
        setAllButtonsEnabled(false);

    }

    private void hideLoader() {
        relativeLoader.setVisibility(View.GONE);
        relativeParent.setEnabled(true);
        setAllButtonsEnabled(true);
    }

    /**
     * Sends a key-down event to the focused input, tried in order from the first ball to the
     * amount, so the field's length filter, text watcher and key listener react as they would to a
     * hardware key. With no input focused the key is dropped.
     */
    private void inputFromKeyPad(int value) {
        NoImeEditText noImeEditText = null;
        if (editFirstNumber.hasFocus()) {
            noImeEditText = editFirstNumber;
        } else if (editSecondNumber.hasFocus()) {
            noImeEditText = editSecondNumber;
        } else if (editThirdNumber.hasFocus()) {
            noImeEditText = editThirdNumber;
        } else if (editFourthNumber.hasFocus()) {
            noImeEditText = editFourthNumber;
        } else if (editFiveNumber.hasFocus()) {
            noImeEditText = editFiveNumber;
        } else if (editAmount.hasFocus()) {
            noImeEditText = editAmount;
        }

        // Only the down action is sent; a key that would pass the field's length cap is filtered
        // out by the field itself.
        if (noImeEditText != null)
            new BaseInputConnection(noImeEditText, true)
                    .sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, value));
    }

    @Override
    public void onClick(final View view) {

        // Makes sure a key lands somewhere: with no input focused, the first ball takes focus
        // before the key is routed.
        if (!(editFirstNumber.hasFocus() || editSecondNumber.hasFocus() || editThirdNumber.hasFocus()
                || editFourthNumber.hasFocus() || editFiveNumber.hasFocus() || editAmount.hasFocus())) {
            editFirstNumber.requestFocus();
        }

        if (btnKeypad0.getId() == view.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_0);

        } else if (btnKeypad1.getId() == view.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_1);

        } else if (btnKeypad2.getId() == view.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_2);

        } else if (btnKeypad3.getId() == view.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_3);

        } else if (btnKeypad4.getId() == view.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_4);

        } else if (btnKeypad5.getId() == view.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_5);

        } else if (btnKeypad6.getId() == view.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_6);

        } else if (btnKeypad7.getId() == view.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_7);

        } else if (btnKeypad8.getId() == view.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_8);

        } else if (btnKeypad9.getId() == view.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_9);

        } else if (btnKeypadBackspace.getId() == view.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_DEL);

        } else if (btnKeypadRambol.getId() == view.getId()) {

            // Rambol is shown by tint and check icon; the flag takes effect when the next entry is
            // added, not on entries already listed.
            isRambol = true;

            ViewCompat.setBackgroundTintList(btnKeypadRambol,
                    getResources().getColorStateList(R.color.colorPrimary));
            ViewCompat.setBackgroundTintList(btnKeypadStraight,
                    getResources().getColorStateList(R.color.zui_color_grey_400));

            imgRambolCheck.setVisibility(View.VISIBLE);
            imgStraightCheck.setVisibility(View.GONE);

        } else if (btnKeypadStraight.getId() == view.getId()) {

            // Straight mode, the starting state, restores the opposite tints and icons.
            isRambol = false;

            ViewCompat.setBackgroundTintList(btnKeypadRambol,
                    getResources().getColorStateList(R.color.zui_color_grey_400));
            ViewCompat.setBackgroundTintList(btnKeypadStraight,
                    getResources().getColorStateList(R.color.colorPrimary));

            imgStraightCheck.setVisibility(View.VISIBLE);
            imgRambolCheck.setVisibility(View.GONE);

        } else if (btnKeypadAdd.getId() == view.getId()) {

            // Bingo column ranges: 1-15, 16-30, 31-45, 46-60, 61-75
            if (game.getId() == BINGO_ID) {

                // Each non-empty bingo ball is checked against its column again at add time; the
                // first out-of-range field gets an error and the add stops. Empty fields pass here
                // and are caught by the emptiness checks below.
                if (!editFirstNumber.getText().toString().isEmpty()) {
                    if (Integer.parseInt(editFirstNumber.getText().toString()) > 15
                            || Integer.parseInt(editFirstNumber.getText().toString()) < 1) {
                        editFirstNumber.setError("First input cannot be greater than " + 15 + " or less than " + 1);
                        return;
                    }
                }

                if (!editSecondNumber.getText().toString().isEmpty()) {
                    if (Integer.parseInt(editSecondNumber.getText().toString()) > 30
                            || Integer.parseInt(editSecondNumber.getText().toString()) < 16) {
                        editSecondNumber.setError("Second input cannot be greater than " + 30 + " or less than " + 16);
                        return;
                    }
                }

                if (!editThirdNumber.getText().toString().isEmpty()) {
                    if (Integer.parseInt(editThirdNumber.getText().toString()) > 45
                            || Integer.parseInt(editThirdNumber.getText().toString()) < 31) {
                        editThirdNumber.setError("Third input cannot be greater than " + 45 + " or less than " + 31);
                        return;
                    }
                }

                if (!editFourthNumber.getText().toString().isEmpty()) {
                    if (Integer.parseInt(editFourthNumber.getText().toString()) > 60
                            || Integer.parseInt(editFourthNumber.getText().toString()) < 46) {
                        editFourthNumber.setError("Fourth input cannot be greater than " + 60 + " or less than " + 46);
                        return;
                    }
                }

                if (!editFiveNumber.getText().toString().isEmpty()) {
                    if (Integer.parseInt(editFiveNumber.getText().toString()) > 75
                            || Integer.parseInt(editFiveNumber.getText().toString()) < 61) {
                        editFiveNumber.setError("Fifth input cannot be greater than " + 75 + " or less than " + 61);
                        return;
                    }
                }


            }



            // The digit count decides which balls are required and how many parts the combination
            // has.
            int digitCount = game.getDigitCount();

            Log.e("CHECKADD", String.valueOf(editSecondNumber.getError() != null
                    || editFirstNumber.getError() != null
                    || editThirdNumber.getError() != null
                    || editFourthNumber.getError() != null
                    || editFiveNumber.getError() != null));

            // At most five entries per submission, and this limit is checked before any field
            // error.
            if (listBets.size() >= 5) {
                Utility.showErrorMessage(getContext(), "Only 5 bets per submission. Submit bets to add more.");
                return;
            }

            // An error still set on any ball, such as a range or duplicate error from
            // afterTextChanged, blocks the add without a new message.
            if (editSecondNumber.getError() != null
                    || editFirstNumber.getError() != null
                    || editThirdNumber.getError() != null
                    || editFourthNumber.getError() != null
                    || editFiveNumber.getError() != null)
                return;

            // Required fields follow the digit count: the first two balls in all cases, the third
            // to fifth only when the game uses them, then the amount.
            if (editFirstNumber.getText().toString().isEmpty()) {
                editFirstNumber.setError("Cannot be empty.");
                return;
            }

            if (editSecondNumber.getText().toString().isEmpty()) {
                editSecondNumber.setError("Cannot be empty.");
                return;
            }

            if (digitCount >= 3 && editThirdNumber.getText().toString().isEmpty()) {
                editThirdNumber.setError("Cannot be empty.");
                return;
            }

            if (digitCount >= 4 && editFourthNumber.getText().toString().isEmpty()) {
                editFourthNumber.setError("Cannot be empty.");
                return;
            }

            if (digitCount >= 5 && editFiveNumber.getText().toString().isEmpty()) {
                editFiveNumber.setError("Cannot be empty.");
                return;
            }

            if (editAmount.getText().toString().isEmpty()) {
                editAmount.setError("Cannot be empty.");
                return;
            }

            // Both buttons stay disabled while the server check runs; each path below turns them
            // back on.
            btnKeypadAdd.setEnabled(false);
            btnKeypadSubmit.setEnabled(false);

            // Balls are joined with dashes up to the digit count, so 3, 14 and 7 with a count of 3
            // give 3-14-7. This string is the duplicate key, the number sent to the server and the
            // bet number stored in the entry.
            final String combination = editFirstNumber.getText().toString() + "-"
                    + editSecondNumber.getText().toString()
                    + (digitCount >= 3 ? "-" + editThirdNumber.getText().toString() : "")
                    + (digitCount >= 4 ? "-" + editFourthNumber.getText().toString() : "")
                    + (digitCount >= 5 ? "-" + editFiveNumber.getText().toString() : "");


            // Reject a combination already in the list with the same type.
            for (int i = 0; i < listBets.size(); i++) {

                BetEntry betEntry = listBets.get(i);
                // If number exists scroll to it.
                if (betEntry.getBetNumber().equals(combination) && betEntry.isRambol() == isRambol) {
                    // The matching entry is scrolled into view and the buttons restored. The balls
                    // are left filled so the agent can see the rejected number; only an editable
                    // amount is cleared.
                    btnKeypadAdd.setEnabled(true);
                    btnKeypadSubmit.setEnabled(true);

                    recyclerViewBetList.scrollToPosition(i);

                    Utility.showErrorMessage(getContext(),
                            "Duplicate number. You can remove the existing number and change it's amount",
                            "Invalid input.");

                    if (editAmount.isEnabled())
                        editAmount.setText("");
                    return;
                }
            }

            // Check sold-out numbers and limits before adding.
            final UserSingleton singleton = UserSingleton.getInstance();
            // The selected coin type's id goes with the check, along with the chosen draw date and
            // time.
            CoinType currentCoin = singleton.coinTypes.get(singleton.selectedCoinTypeIndex);

            // The loader disables the keypad buttons until one of the callbacks hides it.
            showLoader();

            // The server decides whether the number is sold out or over its limit. On success the
            // returned string is stored with the new entry; on error its message is shown and
            // nothing is added.
            service.checkNumberSoldoutAndLimit(token, String.valueOf(game.getId()), combination, editAmount.getText().toString(), isRambol, currentCoin.getId(), advanceBetDate, advanceBetTime, new Result.ResultCallback<String>() {
                @Override
                public void resultResponse(String response) {
                    hideLoader();

                    // The amount is read from the field when the callback runs, not when the
                    // request was sent.
                    listBets.add(new BetEntry(combination, editAmount.getText().toString(), isRambol, response));
                    adapter.notifyDataSetChanged();

                    editFirstNumber.setText("");
                    editSecondNumber.setText("");
                    editThirdNumber.setText("");
                    editFourthNumber.setText("");
                    editFiveNumber.setText("");
                    if (editAmount.isEnabled())
                        editAmount.setText("");


                    editFirstNumber.requestFocus();
                    // The newest entry is scrolled into view so the agent sees what was accepted.
                    recyclerViewBetList.scrollToPosition(listBets.size() - 1);

                    btnKeypadAdd.setEnabled(true);
                    btnKeypadSubmit.setEnabled(true);


                }

                @Override
                public void onError(String error) {
                    hideLoader();

                    Utility.showErrorMessage(getContext(), error, "Invalid input.");
                    btnKeypadAdd.setEnabled(true);
                    btnKeypadSubmit.setEnabled(true);

                    // A failed check keeps the balls and clears only an editable amount, so the
                    // agent can enter a lower amount and retry.
                    if (editAmount.isEnabled())
                        editAmount.setText("");
                }
            });

        } else if (btnKeypadSubmit.getId() == view.getId()) {

            // checking for printing
            final String printerStatus = txtPrinter.getText().toString();
            // Cut-off blocks only bets for the current draw; an advance date or time goes through.
            // Without a connected printer the agent may still send after confirming, and the
            // dialog then calls processBets.
            if (cutOff && advanceBetDate.equals(currentDrawDate) && advanceBetTime.equals(currentDrawTime)) {
                Utility.showErrorMessage(activity, "Bettings is already cutoff. Wait for next draw schedule.");
                return;
            } else if (printerStatus.equals("Printer: Disconnected")) {

                new AlertDialog.Builder(getContext()).setTitle("Warning").setMessage("Printer is not connected. Would you like to proceed sending bets?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                processBets();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

                return;
            }

            // With a connected printer the bets are sent at once.
            processBets();

        }
    }

    /**
     * Compares the given draw with the one last stored in preferences and stores the new one when
     * they differ. A missing stored value counts as a change. Example: stored time A and given
     * time B returns true and stores B; a second call with B returns false.
     */
    private boolean isDrawTimeChanged(String drawDate, String drawTime) {

        boolean changed = false;

        String current = sharedPreferences.getString("currentDrawTime", null);
        String currentDate = sharedPreferences.getString("currentDrawDate", null);

        if (currentDate == null || current == null || !(currentDate.equals(drawDate) && current.equals(drawTime)))
            changed = true;


        if (changed) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("currentDrawTime", drawTime);
            editor.putString("currentDrawDate", drawDate);
            // commit writes synchronously, so the stored draw is in place before the save request
            // is made.
            editor.commit();
        }

        return changed;
    }

    /**
     * Shared entry point for the direct submit path and the printer-warning dialog.
     */
    public void processBets() {
        saveToServer();
    }

    public void saveToServer() {

        if (savingBetFlag)  // A save bet request is in progress, intercept some spamming of save request
            return;

        btnKeypadSubmit.setEnabled(false);
        savingBetFlag = true;

        showLoader();

        // The current draw, not the advance one, is compared. On a new draw the per-draw keys,
        // including reprintCount, are removed so the count restarts for that draw.
        if (isDrawTimeChanged(currentDrawDate, currentDrawTime)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("cutoffDrawTime");
            editor.remove("cutoffDrawDate");
            editor.remove("reprintCount");
            editor.commit();
        }

        final UserSingleton userSingleton = UserSingleton.getInstance();
        CoinType currentCoin = userSingleton.coinTypes.get(userSingleton.selectedCoinTypeIndex);

        // A fresh UUID per submission. It is sent with the bets and becomes the receipt's ticket,
        // its transaction code and its QR text.
        final String guid = UUID.randomUUID().toString();

        service.saveBets(String.valueOf(game.getId()), token, listBets, advanceBetDate, advanceBetTime, currentCoin.getId(), guid, new Result.ResultCallback<String>() {
            @Override
            public void resultResponse(String response) {

                // Line breaks from the server in HTML form become newlines for the message dialog.
                response = response.replace("<br>", "\n");

               // A reply containing "invalid" in any case is shown as a warning and nothing is
               // printed or kept for reprint; the list is still cleared below.
               if (response.toLowerCase().contains("invalid")) {
                   Utility.showWarningMessage(getActivity(), response, false);
               } else {
                   Utility.showSuccessMessage(getActivity(), response, false);
                   String items = prepareItems(listBets);

                   boolean logo = false;


                   // The logo flag depends only on a non-empty settings path, not on whether
                   // bmpIconForReceipt has loaded.
                   if (userSingleton.settingsInfo != null && userSingleton.settingsInfo.image_path.length() > 0) {
                       logo = true;
                   }

                   // The receipt time is the current time as HH:mm:ss; print joins it with the
                   // draw date to show the bet date and time.
                   DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

                   // A ticket is saved for reprint only when printing succeeded. txtTotal is read
                   // here, before clear below sets it back to 0.
                   if (print(items, logo, userSingleton.userInfo.getName(), advanceBetTime, advanceBetDate, dateFormat.format(new Date()), txtTotal.getText().toString(), guid, "note", false))
                       saveLastTicket(items, logo, userSingleton.userInfo.getName(), advanceBetTime, advanceBetDate, dateFormat.format(new Date()), txtTotal.getText().toString(), guid, "note");
               }

                // clear runs after printing because prepareItems and the total read listBets and
                // txtTotal.
                clear();
                // The activity refreshes the balance and then calls back so this fragment's label
                // shows the new value.
                activity.updateUserBalance(new Runnable() {
                    @Override
                    public void run() {
                        fragmentUpdateUserBalance();
                    }
                });
                btnKeypadSubmit.setEnabled(true);
                savingBetFlag = false;

                hideLoader();
            }

            @Override
            public void onError(String error) {
                // On error the list is kept, so the agent can submit the same entries again.
                Utility.showErrorMessage(getActivity(), error);
                btnKeypadSubmit.setEnabled(true);
                savingBetFlag = false;
                hideLoader();
            }
        });
    }

    /**
     * Shows the selected coin's balance; nothing happens while the views are not yet bound.
     */
    public void fragmentUpdateUserBalance() {
        final UserSingleton userSingleton = UserSingleton.getInstance();
        CoinType currentCoin = userSingleton.coinTypes.get(userSingleton.selectedCoinTypeIndex);

        if (txtBalance != null) {
            txtBalance.setText("Balance: Php " + currentCoin.getCoinBalance());
        }
    }

    /**
     * Saves the printed receipt's arguments under the last_ keys so reprint can pass them back in
     * the same order. Each call overwrites the previous ticket; the draw time arrives in the
     * cutOff parameter and is saved as last_time.
     */
    public void saveLastTicket(String items, boolean logo, String teller, String cutOff, String drawDate, String time, String amount, String ticket, String note) {


        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("last_logo", logo);
        editor.putString("last_betItems", items);
        editor.putString("last_teller", teller);
        editor.putString("last_time", cutOff);
        editor.putString("last_date", drawDate);
        editor.putString("last_timeReceipt", time);
        editor.putString("last_amount", amount);
        editor.putString("last_ticket", ticket);
        editor.putString("last_note", note);
        editor.commit();
    }

    /**
     * Reprints the last saved ticket with the REPRINT banner and raises reprintCount only when
     * print returns true. With nothing saved, the empty date fails to parse inside print, so it
     * returns false and the count is left alone.
     */
    void reprint() {

        boolean logo = sharedPreferences.getBoolean("last_logo", false);
        String teller = sharedPreferences.getString("last_teller", "");
        String time = sharedPreferences.getString("last_time", "");
        String date = sharedPreferences.getString("last_date", "");
        String timeReceipt = sharedPreferences.getString("last_timeReceipt", "");
        String amount = sharedPreferences.getString("last_amount", "");
        String ticket = sharedPreferences.getString("last_ticket", "");
        String note = sharedPreferences.getString("last_note", "");
        String items = sharedPreferences.getString("last_betItems", "");


        if (print(items, logo, teller, time, date, timeReceipt, amount, ticket, note, true)) {
            // Only increment if successful
            int count = sharedPreferences.getInt("reprintCount", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("reprintCount", count+1);
            editor.commit();
        }
    }

    /**
     * Returns the distinct orderings of the characters of input by taking the first character and
     * inserting it at each position of every ordering of the rest. Example: "12" gives 12 and 21;
     * "112" gives 112, 121 and 211, since the Set drops repeats.
     */
    public static Set<String> generatePerm(String input) {
        Set<String> set = new HashSet<String>();
        if (input == "")
            return set;

        Character a = input.charAt(0);

        if (input.length() > 1) {
            input = input.substring(1);

            Set<String> permSet = generatePerm(input);
            for (String x : permSet) {
                for (int i = 0; i <= x.length(); i++) {
                    // Indices run from 0 to the length inclusive, placing the character before,
                    // between and after the others.
                    set.add(x.substring(0, i) + a + x.substring(i));
                }
            }
        } else {
            set.add(a + "");
        }
        return set;
    }

    /**
     * Builds the receipt body, one line per entry, or one per ordering for rambol, joined by
     * newlines. Amounts are left-padded to five characters by addSpacesToValue so they line up
     * under the header that print writes.
     */
    private String prepareItems(ArrayList<BetEntry> listBets) {

        String billItems = "";

        for (int i = 0; i < listBets.size(); i++) {

            if (billItems.length() > 0)
                billItems = billItems + "\n";

            BetEntry entry = listBets.get(i);

            if (game.getId() == BINGO_ID) {

                // Bingo balls are printed one by one with an extra space after a one-digit ball:
                // 5-20-33-50-70 with amount 20 gives "5  20 33 50 70 ", nine spaces, then "
                // 20.00".
                String[] bet = entry.getBetNumber().split("-");

                String num = "";
                for (String entryB : bet) {
                    if (entryB.length() == 1) {
                        num += entryB + "  ";
                    } else {
                        num += entryB + " ";
                    }
                }

                String bingo = num + "         " + addSpacesToValue(entry.getAmount()) + ".00";
                billItems += bingo;

            } else {

                // Straight entries show the game code, the combination without dashes and the
                // padded amount with .00 added.
                if (!entry.isRambol()) {

                    String formatted = gameInfo.getGameCode() + "         " + entry.getBetNumber().replace("-", "") + "          " + addSpacesToValue(entry.getAmount()) + ".00";
                    billItems += formatted;

                } else {

                    // Rambol: the amount is split evenly over every permutation of the number
                    double total = Double.parseDouble(entry.getAmount());
                    Set<String> generatedNumbers = generatePerm(entry.getBetNumber().replace("-", ""));

                    // Example: 30 over the six orderings of 123 gives 5.00 per line, and 10 over
                    // three orderings gives 3.33. The share is formatted with the default locale,
                    // and the lines follow HashSet iteration order rather than numeric order.
                    String perBetDouble = String.format("%.2f", total / generatedNumbers.size());

                    String perBet = "";

                    for (String betNum : generatedNumbers) {
                        if (perBet.length() > 0)
                            perBet += "\n";

                        perBet += gameInfo.getGameCode() + "         " + betNum + "             " + addSpacesToValue(perBetDouble);
                    }

                    billItems += perBet;
                }
            }

        }

        return billItems;
    }

    /**
     * Renders value as a 255 by 255 QR code, dark modules black and the rest white, in an ARGB
     * bitmap.
     */
    Bitmap encodeAsBitmap(String value) throws WriterException {

        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix bitMatrix = writer.encode(value, BarcodeFormat.QR_CODE, 255, 255);

        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();

        int[] pixels = new int[w * h];

        for (int y=0; y < h; ++y) {
            // Pixel (x, y) goes to index y*w+x, the row-major layout that setPixels expects with a
            // stride of w.
            int offset = y * w;

            for (int x = 0; x < w; ++x) {
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Writes a full receipt: print mode, logo or shop name, agent, bet date and time, draw time,
     * transaction code, items, total, footer, QR and closing lines. Any exception, such as a write
     * failure or an unparsable date, is logged and turned into false, which the callers use to
     * decide whether to save the ticket or count the reprint.
     */
    public boolean print(String items, boolean logo, String teller, String time, String date, String timeReceipt, String amount, String ticket, String note, boolean isReprint) {
        // The stream is taken from Config on first use and kept for later receipts.
        if (outputStream == null)
            outputStream = Config.outputStream;

        try {
            // The QR carries the ticket id behind a fixed text prefix.
            Bitmap qr = encodeAsBitmap("vikings::" + ticket);

            if (qr == null)
                qr = BitmapFactory.decodeResource(getResources(), R.drawable.qr);

            // ESC followed by 0x21 is the ESC/POS select-print-mode command, with FONT_TYPE as its
            // argument, sent before any text.
            outputStream.write(new byte[]{PrinterCommands.ESC, 0x21, FONT_TYPE});


            // With a logo the scaled bitmap from getCoordinatorImage is printed; otherwise the
            // shop name from the settings is printed as text.
            if (logo) {
                PrinterCommands.printImage(outputStream, bmpIconForReceipt);
            } else {
                String shopName = UserSingleton.getInstance().settingsInfo.name;
                PrinterCommands.printCustom(outputStream, shopName, 2, 1);
            }

            addReprintOrNewLine(isReprint, 1);

            PrinterCommands.printCustom(outputStream, "AGENT NAME : " + teller.toUpperCase(), 1, 0);

            // Draw date and receipt time are parsed together as yyyy-MM-dd HH:mm:ss and then shown
            // as a month-name date and a 12-hour time. Unpadded dates from the picker, such as
            // year-3-5, still parse.
            String combinedDate = date + " " + timeReceipt;
            Date createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(combinedDate);
            SimpleDateFormat dfDate  = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
            SimpleDateFormat dfTime = new SimpleDateFormat("h:mm a", Locale.getDefault());

            System.out.println(date);

            PrinterCommands.printCustom(outputStream, "BET DATE   : " +  dfDate.format(createDate), 1, 0);
            PrinterCommands.printCustom(outputStream, "BET TIME   : " +  dfTime.format(createDate), 1, 0);
            // The last two characters are split off as the day-half marker and ":00 " is put
            // before them, so "11AM" prints as "11:00 AM".
            String formattedCutoff = time.substring(0, time.length()-2) + ":00 " + time.substring(time.length()-2, time.length());
            PrinterCommands.printCustom(outputStream, "DRAW TIME  : " + formattedCutoff, 1, 0);
            String ticketDigits = ticket.replace("-", "");
            // The transaction code is the first twelve characters of the UUID without dashes,
            // split six and six: a ticket starting 1a2b3c4d-5e6f prints as 1a2b3c-4d5e6f.
            String transCode = ticketDigits.substring(0, 6) + "-" + ticketDigits.substring(6, 12);
            PrinterCommands.printCustom(outputStream, "TRANS CODE : "+ transCode, 1, 0);
            PrinterCommands.printCustom(outputStream, "--------------------------------", 1, 0);

            // The column header matches the layout that prepareItems used for this game.
            if (game.getId() == BINGO_ID)
                PrinterCommands.printCustom(outputStream, "B  I  N  G  O", 1, 0);
            else
                PrinterCommands.printCustom(outputStream, "GAME       COMBINATION       BET", 1, 0);

            PrinterCommands.printCustom(outputStream, "--------------------------------", 1, 0);

            PrinterCommands.printCustom(outputStream, items, 1, 0);

            PrinterCommands.printCustom(outputStream, "--------------------------------", 1, 0);

            // The total is padded like the item amounts, so 35 prints as "   35.00".
            PrinterCommands.printCustom(outputStream,"TOTAL                   " + addSpacesToValue(amount) + ".00", 1, 0);
            PrinterCommands.printNewLine(outputStream);

            // Footer text from the settings, with <br> turned into newlines, is printed only when
            // it is non-empty.
            String message = UserSingleton.getInstance().settingsInfo.footer_text;
            message = message.replace("<br>", "\n");
            if (!message.isEmpty()) {
                PrinterCommands.printCustom(outputStream, message, 1, 0);
            }

            PrinterCommands.printImage(outputStream, qr);
            PrinterCommands.printNewLine(outputStream);
            PrinterCommands.printCustom(outputStream," Thank you for supporting STL!", 1, 0);
            PrinterCommands.printNewLine(outputStream);
            // The closing banner uses the same helper, so a reprint is marked at both the top and
            // the bottom of the receipt.
            addReprintOrNewLine(isReprint, 1);
            PrinterCommands.printNewLine(outputStream);

            // Flushing pushes the buffered bytes to the printer before success is reported.
            outputStream.flush();

            String action = isReprint ? "Reprint" : "Sent";
            Toast.makeText(getContext(), action, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
            return false;
        }

        return true;
    }

    /**
     * Left-pads text with spaces to five characters. Longer text comes back unchanged because the
     * loop does not run for a negative difference. Example: "25" becomes three spaces followed by
     * 25.
     */
    private String addSpacesToValue(String text) {

        int amountLength = text.length();
        int diff = 5 - amountLength;
        String space = "";

        for (int x = 0; x < diff; x++)
            space+= " ";

        return space + text;
    }

    /**
     * For a reprint the banner takes the place of the blank line, so new receipts and reprints
     * keep the same layout around it.
     */
    private void addReprintOrNewLine(boolean isReprint, int contentTextSize) {
        // Add new line if not reprint
        if (isReprint) {
            PrinterCommands.printCustom(outputStream, "REPRINT REPRINT REPRINT REPRINT", contentTextSize, 1);
        } else {
            PrinterCommands.printNewLine(outputStream);
        }
    }

    /**
     * Only logs when the SMS request code comes back; any other code goes no further than the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == SmsHelper.SMS_REQUEST_CODE) {
            Log.e("SMS", "SEND AGAIN");
        }
    }

    /**
     * Checks the ball whose text changed. When the game forbids duplicates, a value already
     * present in another ball gets an error; otherwise a full-length value in range moves focus to
     * the next shown ball or to the amount, and an out-of-range one gets an error. Amount edits
     * match no branch.
     */
    @Override
    public void afterTextChanged(Editable s) {

        Log.e("PRESS", " " + s.toString());

        final int maxNumber = game.getMaxNumber();
        final int minNumber = game.getMinNumber();
        final int maxLength = game.getMaxLength();
        final int digitCount = game.getDigitCount();
        final boolean allowsDuplicates = game.canHaveDuplicates();

        // One watcher serves all fields, so the Editable's identity tells which one changed.
        if (s == editFirstNumber.getEditableText()) {

            // Other balls are wrapped in dashes so only whole values match: with other balls 12
            // and 3, typing 1 is not flagged but 12 is.
            final String input = "-" + editSecondNumber.getText().toString()
                    + "-" + editThirdNumber.getText().toString()
                    + "-" + editFourthNumber.getText().toString()
                    + "-" + editFiveNumber.getText().toString() + "-";

            if (!allowsDuplicates && editFirstNumber.getText().toString().length() > 0
                    && input.contains("-" + editFirstNumber.getText().toString() + "-")) {
                editFirstNumber.setError("Input cannot be a duplicate number");
            } else {
                // The range check waits until the field is full: with maxLength 2, typing 4 does
                // nothing and 45 is checked. A shorter bingo value is checked instead when focus
                // leaves, in onFocusChange.
                if (editFirstNumber.getText().toString().length() >= maxLength) {

                    // Game specific constraint, Bingo 15 - 30 - 45 - 60 - 75
                    if (game.getId() == BINGO_ID) {
                        if (Integer.parseInt(editFirstNumber.getText().toString()) <= 15
                                && Integer.parseInt(editFirstNumber.getText().toString()) >= 1) {
                            editSecondNumber.requestFocus();
                        } else {
                            editFirstNumber
                                    .setError("First input cannot be greater than " + 15 + " or less than " + 1);
                        }
                    } else {
                        if (Integer.parseInt(editFirstNumber.getText().toString()) <= maxNumber
                                && Integer.parseInt(editFirstNumber.getText().toString()) >= minNumber) {
                            editSecondNumber.requestFocus();
                        } else {
                            editFirstNumber
                                    .setError("Input cannot be greater than " + maxNumber + " or less than " + minNumber);
                        }
                    }


                }
            }

        } else if (s == editSecondNumber.getEditableText()) {
            final String input = "-" + editFirstNumber.getText().toString()
                    + "-" + editThirdNumber.getText().toString()
                    + "-" + editFourthNumber.getText().toString()
                    + "-" + editFiveNumber.getText().toString() + "-";

            if (!allowsDuplicates && editSecondNumber.getText().toString().length() > 0
                    && input.contains("-" + editSecondNumber.getText().toString() + "-")) {
                editSecondNumber.setError("Input cannot be a duplicate number");
            } else {

                if (editSecondNumber.getText().toString().length() >= maxLength) {

                    // Game specific constraint, Bingo 15 - 30 - 45 - 60 - 75
                    if (game.getId() == BINGO_ID) {
                        if (Integer.parseInt(editSecondNumber.getText().toString()) <= 30
                                && Integer.parseInt(editSecondNumber.getText().toString()) >= 16) {
                            editThirdNumber.requestFocus();
                        } else {
                            editSecondNumber
                                    .setError("Second input cannot be greater than " + 30 + " or less than " + 16);
                        }
                    } else {
                        if (Integer.parseInt(editSecondNumber.getText().toString()) <= maxNumber
                                && Integer.parseInt(editSecondNumber.getText().toString()) >= minNumber) {
                            // A two-ball game goes straight to the amount after the second ball.
                            if (digitCount == 2) {
                                editAmount.requestFocus();
                            } else {
                                editThirdNumber.requestFocus();
                            }
                        } else {
                            editSecondNumber
                                    .setError("Input cannot be greater than " + maxNumber + " or less than " + minNumber);
                        }

                    }


                }
            }
        } else if (s == editThirdNumber.getEditableText()) {
            final String input = "-" + editFirstNumber.getText().toString()
                    + "-" + editSecondNumber.getText().toString()
                    + "-" + editFourthNumber.getText().toString()
                    + "-" + editFiveNumber.getText().toString() + "-";

            if (!allowsDuplicates && editThirdNumber.getText().toString().length() > 0
                    && input.contains("-" + editThirdNumber.getText().toString() + "-")) {
                editThirdNumber.setError("Input cannot be a duplicate number");
            } else {
                if (editThirdNumber.getText().toString().length() >= maxLength) {

                    // Game specific constraint, Bingo 15 - 30 - 45 - 60 - 75
                    if (game.getId() == BINGO_ID) {
                        if (Integer.parseInt(editThirdNumber.getText().toString()) <= 45
                                && Integer.parseInt(editThirdNumber.getText().toString()) >= 31) {
                            editFourthNumber.requestFocus();
                        } else {
                            editThirdNumber
                                    .setError("Third input cannot be greater than " + 45 + " or less than " + 31);
                        }

                    } else {

                        if (Integer.parseInt(editThirdNumber.getText().toString()) <= maxNumber
                                && Integer.parseInt(editThirdNumber.getText().toString()) >= minNumber) {
                            // A three-ball game goes to the amount after the third ball; longer
                            // games go on to the fourth.
                            if (digitCount == 3) {
                                editAmount.requestFocus();
                            } else {
                                editFourthNumber.requestFocus();
                            }
                        } else {
                            editThirdNumber
                                    .setError("Input cannot be greater than " + maxNumber + " or less than " + minNumber);
                        }

                    }


                }
            }
        } else if (s == editFourthNumber.getEditableText()) {
            final String input = "-" + editFirstNumber.getText().toString()
                    + "-" + editSecondNumber.getText().toString()
                    + "-" + editThirdNumber.getText().toString()
                    + "-" + editFiveNumber.getText().toString() + "-";

            if (!allowsDuplicates && editFourthNumber.getText().toString().length() > 0
                    && input.contains("-" + editFourthNumber.getText().toString() + "-")) {
                editFourthNumber.setError("Input cannot be a duplicate number");
            } else {
                if (editFourthNumber.getText().toString().length() >= maxLength) {

                    // Game specific constraint, Bingo 15 - 30 - 45 - 60 - 75
                    if (game.getId() == BINGO_ID) {
                        if (Integer.parseInt(editFourthNumber.getText().toString()) <= 60
                                && Integer.parseInt(editFourthNumber.getText().toString()) >= 46) {
                            editFiveNumber.requestFocus();
                        } else {
                            editFourthNumber
                                    .setError("Fourth input cannot be greater than " + 60 + " or less than " + 46);
                        }
                    } else {
                        if (Integer.parseInt(editFourthNumber.getText().toString()) <= maxNumber
                                && Integer.parseInt(editFourthNumber.getText().toString()) >= minNumber) {
                            // A four-ball game goes to the amount; a five-ball game goes on to the
                            // fifth.
                            if (digitCount == 4) {
                                editAmount.requestFocus();
                            } else {
                                editFiveNumber.requestFocus();
                            }
                        } else {
                            editFourthNumber
                                    .setError("Input cannot be greater than " + maxNumber + " or less than " + minNumber);
                        }
                    }
                }
            }
        } else if (s == editFiveNumber.getEditableText()) {
            final String input = "-" + editFirstNumber.getText().toString()
                    + "-" + editSecondNumber.getText().toString()
                    + "-" + editThirdNumber.getText().toString()
                    + "-" + editFourthNumber.getText().toString() + "-";

            if (!allowsDuplicates && editFiveNumber.getText().toString().length() > 0
                    && input.contains("-" + editFiveNumber.getText().toString() + "-")) {
                editFiveNumber.setError("Input cannot be a duplicate number");
            } else {

                if (editFiveNumber.getText().toString().length() >= maxLength) {

                    // Game specific constraint, Bingo 15 - 30 - 45 - 60 - 75
                    if (game.getId() == BINGO_ID) {
                        if (Integer.parseInt(editFiveNumber.getText().toString()) <= 75
                                && Integer.parseInt(editFiveNumber.getText().toString()) >= 61) {
                            // The fifth bingo ball hands focus to the amount once it falls within
                            // its column.
                            editAmount.requestFocus();
                        } else {
                            editFiveNumber
                                    .setError("Fifth input cannot be greater than " + 75 + " or less than " + 61);
                        }

                    } else {

                        if (Integer.parseInt(editFiveNumber.getText().toString()) <= maxNumber
                                && Integer.parseInt(editFiveNumber.getText().toString()) >= minNumber) {
                            editAmount.requestFocus();
                        } else {
                            editFiveNumber
                                    .setError("Input cannot be greater than " + maxNumber + " or less than " + minNumber);
                        }

                    }


                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Backspace on an empty field moves focus to the previous field; from the amount it goes
        // to the last ball the digit count shows. Returning false leaves the key to the field's
        // own handling.
        final boolean isEmpty = ((EditText) v).getText().toString().isEmpty();

        int digitCount = game.getDigitCount();

        if (keyCode == KeyEvent.KEYCODE_DEL && isEmpty) {
            if (v.getId() == editSecondNumber.getId()) {
                editFirstNumber.requestFocus();
            } else if (v.getId() == editThirdNumber.getId()) {
                editSecondNumber.requestFocus();
            } else if (v.getId() == editFourthNumber.getId()) {
                editThirdNumber.requestFocus();
            } else if (v.getId() == editFiveNumber.getId()) {
                editFourthNumber.requestFocus();
            } else if (v.getId() == editAmount.getId()) {
                if (digitCount >= 5)
                    editFiveNumber.requestFocus();
                else if (digitCount >= 4)
                    editFourthNumber.requestFocus();
                else if (digitCount >= 3)
                    editThirdNumber.requestFocus();
                else if (digitCount >= 2)
                    editSecondNumber.requestFocus();
            }

            // While the first ball still has text, the backspace button is clicked, which through
            // onClick and inputFromKeyPad deletes a character in the field that has just taken
            // focus.
            if (!editFirstNumber.getText().toString().isEmpty())
                btnKeypadBackspace.performClick();
        }
        return false;
    }

    /**
     * For bingo only, checks a ball when it loses focus with text. This covers values shorter than
     * maxLength that afterTextChanged never checks; a valid value moves focus to the next column
     * and an invalid one gets that column's range error.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Game specific constraint, Bingo 15 - 30 - 45 - 60 - 75
        if (game.getId() == BINGO_ID) {
            if (v.getId() == editFirstNumber.getId() && !hasFocus && !editFirstNumber.getText().toString().isEmpty()) {
                if (Integer.parseInt(editFirstNumber.getText().toString()) <= 15
                        && Integer.parseInt(editFirstNumber.getText().toString()) >= 1) {
                    editSecondNumber.requestFocus();
                } else {
                    editFirstNumber
                            .setError("First input cannot be greater than " + 15 + " or less than " + 1);
                }
            } else if (v.getId() == editSecondNumber.getId() && !hasFocus && !editSecondNumber.getText().toString().isEmpty()) {
                if (Integer.parseInt(editSecondNumber.getText().toString()) <= 30
                        && Integer.parseInt(editSecondNumber.getText().toString()) >= 16) {
                    editThirdNumber.requestFocus();
                } else {
                    editSecondNumber
                            .setError("Second input cannot be greater than " + 30 + " or less than " + 16);
                }
            } else if (v.getId() == editThirdNumber.getId() && !hasFocus && !editThirdNumber.getText().toString().isEmpty()) {
                if (Integer.parseInt(editThirdNumber.getText().toString()) <= 45
                        && Integer.parseInt(editThirdNumber.getText().toString()) >= 31) {
                    editFourthNumber.requestFocus();
                } else {
                    editThirdNumber
                            .setError("Third input cannot be greater than " + 45 + " or less than " + 31);
                }
            } else if (v.getId() == editFourthNumber.getId() && !hasFocus && !editFourthNumber.getText().toString().isEmpty()) {
                if (Integer.parseInt(editFourthNumber.getText().toString()) <= 60
                        && Integer.parseInt(editFourthNumber.getText().toString()) >= 46) {
                    editFiveNumber.requestFocus();
                } else {
                    editFourthNumber
                            .setError("Fourth input cannot be greater than " + 60 + " or less than " + 46);
                }
            } else if (v.getId() == editFiveNumber.getId() && !hasFocus && !editFiveNumber.getText().toString().isEmpty()) {
                if (Integer.parseInt(editFiveNumber.getText().toString()) <= 75
                        && Integer.parseInt(editFiveNumber.getText().toString()) >= 61) {
                    editAmount.requestFocus();
                } else {
                    editFiveNumber
                            .setError("Fifth input cannot be greater than " + 75 + " or less than " + 61);
                }
            }

        }
    }

    public void sendUsingSms() {

    }

    /**
     * Sets the printer status text and green dot from Bluetooth link events of any device. The
     * text it writes is the exact value that the submit and reprint buttons compare against.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                txtPrinter.setText("Printer: Connected");

                imgGreenDot.setVisibility(View.VISIBLE);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                txtPrinter.setText("Printer: Disconnected");

                imgGreenDot.setVisibility(View.GONE);
            }
        }
    };

}
