/*
 * Shows the user's latest bets for one game and draw time, grouped into tickets, with their total,
 * and prints the list. onCreate builds the game choices with getGames. A game pick then refills
 * the draw times from that game's schedules and resets the time spinner. A time pick writes the
 * time into txtTime and calls getBetList, which reads it back from there. getBetList refills
 * ticketList, which the adapter shares, and sets the total label that the printout later copies.
 */
package daog.cc.cebutres.Activities;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Adapter.DatabaseListAdapter;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Config;
import daog.cc.cebutres.Helpers.PrinterCommands;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.BetItem;
import daog.cc.cebutres.Models.DrawSchedule;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.Models.Ticket;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BetListActivity extends AppCompatActivity {

    /**
     * Mode byte sent after ESC and 0x21 at the start of each printout; nothing shown assigns it,
     * so it holds the byte default of zero.
     */
    byte FONT_TYPE;
    private SharedPreferences sharedPreferences;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private DatabaseListAdapter adapter;
    private Button btnPrintList;
    private TextView txtTotalAmount;
    private Spinner gameSpinner, timeSpinner;
    private LinearLayout imgCalendar, imgTime;
    private TextView txtGame, txtTime;
    private LinearLayout linearBackButton;
    private ApiService service;
    private String token;
    /**
     * Shared with the adapter and only cleared and refilled in place, so notifyDataSetChanged sees
     * the new rows.
     */
    private List<Ticket> ticketList = new ArrayList<>();
    /**
     * Static and rebuilt by getGames, where currentGames and currentGameStrings are filled in the
     * same loop so one spinner position indexes both.
     */
    private static List<Game> gameList;
    private static ArrayList<Game> currentGames;
    private static ArrayList<String> currentGameStrings;
    private static int[] currentGameIDs;

    private Game currentGame;
    /**
     * Draw times of the current game, backing timeAdapter and cleared in place on each game pick.
     */
    private ArrayList<String> timeList;
    private ArrayAdapter<String> timeAdapter;

    private AlertDialog dialog;
    private EditText edtPassword;
    private Button btnSubmit, btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.database_list_layout);

        service = new ApiService(this);
        sharedPreferences = getSharedPreferences("Prefs", MODE_PRIVATE);
        token = sharedPreferences.getString("token", null);

        // Must run before the game spinner adapter below, which is built on currentGameStrings.
        getGames(null);

        layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.recyclerView);
        btnPrintList = findViewById(R.id.btnCutoff);
        txtTotalAmount = findViewById(R.id.txtTotalAmount);
        gameSpinner = findViewById(R.id.spinner_game);
        timeSpinner = findViewById(R.id.spinnerTime);
        imgCalendar = findViewById(R.id.imgCalendar);
        imgTime = findViewById(R.id.imgTime);
        txtGame = findViewById(R.id.txtGame);
        txtTime = findViewById(R.id.txtTime);
        linearBackButton = findViewById(R.id.linear_back_button);

        recyclerView.setLayoutManager(layoutManager);

        timeList = new ArrayList<>();

        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, currentGameStrings);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gameSpinner.setAdapter(spinnerArrayAdapter);

        gameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String selectedGameName = currentGameStrings.get(position);
                txtGame.setText(selectedGameName);
                // Same position as in currentGameStrings, since getGames fills both lists
                // together.
                currentGame = currentGames.get(position);
                timeList.clear();
                for (DrawSchedule ds : currentGame.getDrawSchedules()) {
                    timeList.add(ds.getTime());
                }
                // A fresh adapter per game makes the time spinner show the new game's times.
                updateTimeAdapter();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        imgCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameSpinner.performClick();
            }
        });

        gameSpinner.setSelection(0, true);

        // Gives the time spinner an adapter over timeList, which may still be empty, before any
        // game pick has been handled.
        updateTimeAdapter();

        imgTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeSpinner.performClick();
            }
        });

        btnPrintList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Prints the list returned by DatabaseListAdapter.getTicketList, not ticketList
                // itself.
                printTicketsList(DatabaseListAdapter.getTicketList());
            }
        });

        linearBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter = new DatabaseListAdapter(this, ticketList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Detaches the old adapter, then attaches a new one over timeList and a listener that keeps
     * txtTime and the bet list in step with the chosen time.
     */
    private void updateTimeAdapter() {
        timeSpinner.setAdapter(null);
        timeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timeList);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(timeAdapter);
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String selectedTime = timeList.get(position);
                // Must come before getBetList, which takes the draw time from this label.
                txtTime.setText(selectedTime);
                getBetList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fetches the latest bets for the current game and draw time and groups them into tickets by
     * reference with Ticket.groupByReference.
     */
    private void getBetList() {
        // Cleared before the request so old tickets are gone even if it fails.
        ticketList.clear();
        String gameID = String.valueOf(currentGame.getId());
        String drawTime = txtTime.getText().toString();
        service.getUserLatestBetByDrawtime(token, gameID, drawTime, new Result.ResultsCallback<BetItem>() {
            @Override
            public void resultResponse(List<BetItem> list) {
                ticketList.clear();
                ticketList.addAll(Ticket.groupByReference(list, BetListActivity.this));
                txtTotalAmount.setText(getTotalAmountOfList(ticketList));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String str) {
                // The list was emptied when the request went out: the rows and total follow it.
                txtTotalAmount.setText(getTotalAmountOfList(ticketList));
                adapter.notifyDataSetChanged();
                Utility.showErrorMessage(BetListActivity.this, str);
            }
        });
    }

    /**
     * Static, so it can run without an instance; it rebuilds the shared game lists from
     * UserSingleton, keeping enabled games in their order, and runs the optional callback once the
     * lists are ready.
     */
    public static void getGames(Runnable runnable) {
        gameList = UserSingleton.getInstance().gamesList;
        currentGames = new ArrayList<>();
        currentGameStrings = new ArrayList<>();
        for (Game g : gameList) {
            if (!g.isDisabled()) {
                currentGames.add(g);
                currentGameStrings.add(g.getName());
            }
        }

        if (runnable != null)
            runnable.run();
    }

    /**
     * Sums the amounts read by Ticket.amountOf. For example, "150.00 GOLD" counts as 150; "12.50"
     * and 150 give "162.5".
     */
    private String getTotalAmountOfList(List<Ticket> list) {
        BigDecimal total = BigDecimal.ZERO;
        for (Ticket t : list) {
            total = total.add(Ticket.amountOf(t.getBet_am()));
        }
        // toPlainString keeps the stripped result out of exponent form: a sum of 100.00 gives
        // "100" rather than "1E+2", and an empty list gives "0".
        return total.stripTrailingZeros().toPlainString();
    }

    private void printTicketsList(List<Ticket> list) {
        // Any exception, including a missing printer stream, ends printing with a message.
        try {
            OutputStream outputStream = Config.outputStream;
            // The mode bytes go first so they apply to all the text that follows.
            outputStream.write(new byte[]{PrinterCommands.ESC, 0x21, FONT_TYPE});
            String company = sharedPreferences.getString("company", "");
            String coordinator = sharedPreferences.getString("coordinator", "");
            String agent = UserSingleton.getInstance().userInfo.getName();

            PrinterCommands.printUnicode(outputStream);
            PrinterCommands.printCustom(outputStream, coordinator, 2, 1);
            PrinterCommands.printNewLine(outputStream);
            PrinterCommands.printCustom(outputStream, "Teller: " + agent, 1, 0);
            PrinterCommands.printNewLine(outputStream);
            for (Ticket t : list) {
                // Characters 11 to 15 of the timestamp, which for a "yyyy-MM-dd HH:mm:ss" value is
                // "HH:mm"; a timestamp shorter than 16 characters throws, and the catch turns that
                // into the failure message.
                PrinterCommands.printCustom(outputStream, t.getTimestamp().substring(11, 16), 1, 0);
                PrinterCommands.printCustom(outputStream, "Ticket ID: " + t.getId() + " Ticket Number: " + t.getTicketNumber(), 1, 0);
                PrinterCommands.printCustom(outputStream, "Draw Date: " + t.getDraw_date(), 1, 0);
                PrinterCommands.printCustom(outputStream, "Draw Time: " + t.getDraw_time(), 1, 0);
                PrinterCommands.printCustom(outputStream, "Bet Number: " + t.getBet_number() + " Bet Amount: " + t.getBet_am(), 1, 0);
                PrinterCommands.printCustom(outputStream, "Bets: " + t.getBets(), 1, 0);
                PrinterCommands.printNewLine(outputStream);
            }

            // Copies the total from the label set by getBetList rather than summing the printed
            // list.
            PrinterCommands.printCustom(outputStream, "Total: " + txtTotalAmount.getText().toString(), 1, 0);
            PrinterCommands.printNewLine(outputStream);
            PrinterCommands.printCustom(outputStream, "Version " + "1.1.6", 1, 1);
            PrinterCommands.printNewLine(outputStream);
            PrinterCommands.printNewLine(outputStream);
            PrinterCommands.printUnicode(outputStream);
            // Pushes any buffered bytes out to the printer stream.
            outputStream.flush();
        } catch (Exception e) {
            Utility.showErrorMessage(this, "Printing failed.");
        }
    }
}
