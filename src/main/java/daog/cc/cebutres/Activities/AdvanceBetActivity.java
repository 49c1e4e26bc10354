/*
 * Lists the signed-in user's bets for one game over a two-month window, grouped under a header for
 * each bet date, with a LOAD MORE row at the end that fetches the next window. onStart loads the
 * games and fills the spinner with the enabled ones, leaving out bingo. Each pick clears the rows
 * and calls loadData. loadData and the LOAD MORE click both pass their window to getAdvanceBets
 * and turn the reply into rows through loadDataFromTransactionList. The two date fields are shared
 * state: building rows leaves the end date on the last bet's date, and the next LOAD MORE starts
 * the day after it.
 */
package daog.cc.cebutres.Activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Adapter.AdvanceBetSectionItem;
import daog.cc.cebutres.Adapter.Items.ResultsHeaderItem;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Fragments.AddBetFragment;
import daog.cc.cebutres.Models.BetItem;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AdvanceBetActivity extends AppCompatActivity implements View.OnClickListener {

    private AdvanceBetActivity context;
    private Spinner spinner;
    /**
     * Holds only the games shown in the spinner, in spinner order, so a spinner position indexes
     * it directly.
     */
    private List<Game> listGames;
    private List<String> listGamesTitle;
    /**
     * Id of the game picked in the spinner, sent as a string with every bet request, LOAD MORE
     * included.
     */
    private String selectedGameID;
    private LinearLayout linearBackButton;
    private ApiService api;
    private String token;
    /**
     * Bounds of the last requested window as strings from Utility.dateToDBDateString; once rows
     * are built, the end holds the last bet's date instead of the requested end.
     */
    private String transactionEndDate, transactionStartDate;
    private FlexibleAdapter<IFlexible> adapter;
    /**
     * Raw list handed to the adapter: each change to it is followed by updateDataSet, and once
     * filled its last element is the LOAD MORE row.
     */
    private ArrayList list;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_bet);
        recyclerView = findViewById(R.id.recycler_transactions);
        linearBackButton = findViewById(R.id.linear_back_button);
        progressBar = findViewById(R.id.progressBar);
        spinner = findViewById(R.id.spinner_advance_bet);
        linearBackButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        list = new ArrayList();

        adapter = new FlexibleAdapter<>(list);
        adapter.setDisplayHeadersAtStartUp(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        context = this;
        api = new ApiService(context);
        token = getSharedPreferences("Prefs", MODE_PRIVATE).getString("token", null);
        // A missing saved token finishes the activity, and nothing is fetched.
        if (token == null) {
            finish();
            return;
        }
        // The game callback does not hide the bar; loadData's callbacks or onError below do.
        progressBar.setVisibility(View.VISIBLE);
        api.getGames(new Result.ResultsCallback<Game>() {
            @Override
            public void resultResponse(List<Game> list) {
                listGames = list;
                listGamesTitle = new ArrayList<String>();

                // Games and titles are added in the same loop, so title i names game i once
                // listGames is replaced by the filtered copy below.
                List<Game> gamesWithoutDisabled = new ArrayList<Game>();
                for (Game game : listGames) {
                    if (!game.isDisabled() && game.getId() != AddBetFragment.BINGO_ID) {
                        gamesWithoutDisabled.add(game);
                        listGamesTitle.add(game.getName());
                    }
                }

                listGames = new ArrayList<>();
                listGames.addAll(gamesWithoutDisabled);

                Utility.setupSpinnerData(listGamesTitle, spinner, context);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Indexes the filtered listGames, whose order matches the titles the
                        // spinner shows.
                        selectedGameID = String.valueOf(listGames.get(i).getId());

                        // Clearing before the request means a game with no bets shows an empty
                        // list rather than the previous game's rows.
                        AdvanceBetActivity.this.list.clear();
                        adapter.updateDataSet(AdvanceBetActivity.this.list);
                        loadData();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            @Override
            public void onError(String str) {
                progressBar.setVisibility(View.GONE);
                Utility.showErrorMessage(context, str);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requests from now to two calendar months ahead; Calendar keeps the day of month and clamps
     * it when the target month is shorter, as day 31 becomes 30.
     */
    private void loadData() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        this.transactionStartDate = Utility.dateToDBDateString(c.getTime());
        c.add(Calendar.MONTH, 2);
        this.transactionEndDate = Utility.dateToDBDateString(c.getTime());

        api.getAdvanceBets(token, selectedGameID, this.transactionStartDate, this.transactionEndDate,
                new Result.ResultsCallback<BetItem>() {
            @Override
            public void resultResponse(List<BetItem> list) {
                Log.e("sd", "sd");
                // An empty or null reply only hides the bar, leaving the rows as the spinner pick
                // cleared them.
                if (list != null &&
                        list.size() > 0) {
                    if (recyclerView != null) {
                        // Clearing again makes the reply replace the rows; addLoadMore must come
                        // after the section rows so the LOAD MORE row is last.
                        AdvanceBetActivity.this.list.clear();
                        ArrayList newList = loadDataFromTransactionList(list);

                        AdvanceBetActivity.this.list.addAll(newList);
                        addLoadMore();
                        adapter.updateDataSet(AdvanceBetActivity.this.list);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String str) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts a new section whenever a bet's date differs from the bet before it, so only adjacent
     * equal dates share a header, and rebuilds the closing row of each section with true as its
     * last argument. Example: dates A, A, B give rows A false, A true, B true. The list must not
     * be empty, since the final set would then throw; both callers pass only non-empty replies.
     */
    private ArrayList loadDataFromTransactionList(List<BetItem> list) {
        ArrayList listTemp = new ArrayList();
        ResultsHeaderItem sectionHeader = null;
        String tempDate = null;
        BetItem tempTxn = null;

        for (BetItem txn : list) {
            // Fills the start date only while it is null; both callers set it before requesting.
            if (this.transactionStartDate == null) {
                this.transactionStartDate = txn.getBetDate();
            }
            // Built for every bet but kept only when the date changes.
            ResultsHeaderItem header = new ResultsHeaderItem(context, txn.getBetDate());
            if (!txn.getBetDate().equals(tempDate)) {
                // Replaces the previous row, the last bet of the section being closed, with a copy
                // flagged true under its own header; on the first bet the list is empty, set(-1)
                // throws and the catch skips it.
                try {
                    listTemp.set(listTemp.size() - 1, new
                            AdvanceBetSectionItem(sectionHeader, context, tempTxn,
                            true));
                } catch (IndexOutOfBoundsException ex) {
                    // no previous section to close yet
                }

                listTemp.add(new AdvanceBetSectionItem(header, context, txn, false));
                tempDate = txn.getBetDate();
                sectionHeader = header;
            } else {
                listTemp.add(new AdvanceBetSectionItem(sectionHeader, context, txn, false));
            }
            // Leaves the end date on the last bet's date, which LOAD MORE uses to begin its next
            // window.
            this.transactionEndDate = txn.getBetDate();
            tempTxn = txn;
        }
        listTemp.set(listTemp.size() - 1, new AdvanceBetSectionItem(sectionHeader, context, tempTxn, true));

        return listTemp;
    }

    /**
     * Appends one LOAD MORE row whose click requests the next window and appends its sections
     * below the current ones.
     */
    private void addLoadMore() {
        ResultsHeaderItem header = new ResultsHeaderItem(context, "LOAD MORE", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("Load More", "Reload " + transactionStartDate + " " + transactionEndDate);
                // Example: if the last bet is on day 10, the new window starts on day 11 and ends
                // two months later. Both fields advance before the reply, so after an empty reply
                // the next click moves past this window.
                Date convertedDate = Utility.YMDStringToDate(AdvanceBetActivity.this.transactionEndDate);
                Calendar c = Calendar.getInstance();
                c.setTime(convertedDate);
                c.add(Calendar.DATE, 1);
                transactionStartDate = Utility.dateToDBDateString(c.getTime());
                c.add(Calendar.MONTH, 2);
                transactionEndDate = Utility.dateToDBDateString(c.getTime());

                Log.e("Load More", "Reload " + transactionStartDate + " " + transactionEndDate);
                progressBar.setVisibility(View.VISIBLE);

                api.getAdvanceBets(token, selectedGameID, transactionStartDate, transactionEndDate, new Result.ResultsCallback<BetItem>() {
                    @Override
                    public void resultResponse(List<BetItem> list) {
                        if (list != null &&
                                list.size() > 0) {
                            if (recyclerView != null) {

                                ArrayList newList = loadDataFromTransactionList(list);

                                // Pages are appended without clearing, so earlier sections stay
                                // above the new ones. The old LOAD MORE row, the last one, goes
                                // (a game picked meanwhile has cleared the rows, and it with them).
                                if (!AdvanceBetActivity.this.list.isEmpty())
                                    AdvanceBetActivity.this.list.remove(AdvanceBetActivity.this.list.size() - 1);
                                AdvanceBetActivity.this.list.addAll(newList);
                                addLoadMore();
                                adapter.updateDataSet(AdvanceBetActivity.this.list);
                                progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String str) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Adds a header-only row, then swaps it for one carrying the context, an empty BetItem and
        // the true flag; the net effect is one row, the last element, which the next load-more
        // reply removes.
        list.add(new AdvanceBetSectionItem(header, false));
        list.set(list.size() - 1, new AdvanceBetSectionItem(header, context, new BetItem(), true));
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, and it closes the screen.
        if (linearBackButton.getId() == view.getId()) {
            finish();
        }
    }
}
