/*
 * Shows the signed-in user's transaction history, grouped under date headers, with a load-more row
 * at the end that fetches older records. onStart reads the token from the "Prefs" preferences and
 * closes the screen if there is none. Otherwise it requests the history. Each reply is turned into
 * section items by loadDataFromTransactionList and put into the shared list that backs the
 * FlexibleAdapter. transactionStartDate and transactionEndDate carry the loaded date range between
 * loads, and each load-more click moves that range further back.
 */
package daog.cc.cebutres.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Adapter.Items.ResultsHeaderItem;
import daog.cc.cebutres.Adapter.Items.TransactionsSectionItem;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.Models.Transaction;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TransactionsActivity extends AppCompatActivity implements View.OnClickListener {
    //  UI
    private RecyclerView recyclerView;
    private LinearLayout linearBackButton;
    private ProgressBar progressBar;

    //  VARS
    private TransactionsActivity context;
    /**
     * Backing list for the adapter: section items followed by exactly one load-more row. The
     * load-more handler relies on that when it removes the last element.
     */
    private ArrayList list;
    private FlexibleAdapter<IFlexible> adapter;
    private String token;
    /**
     * The start date is only set while it is still null, the end date is overwritten by every row
     * processed, and load-more rewrites both.
     */
    private String transactionStartDate;
    private String transactionEndDate;

    //  Dependencies
    private ApiService api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_transactions);

        //  Link UI elements
        recyclerView = findViewById(R.id.recycler_transactions);
        linearBackButton = findViewById(R.id.linear_back_button);
        progressBar = findViewById(R.id.progressBar);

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

        SharedPreferences sharedPreferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", null);

        // Without a token nothing can be requested, so the screen closes. Because this runs on
        // every onStart, the history is fetched again each time the screen becomes visible.
        if (token == null) {
            finish();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadData () {
        api.getUserTransactionHistory(token, new Result.ResultsCallback<Transaction>() {
            @Override
            public void resultResponse(List<Transaction> resultList) {
                if (resultList == null) return;

                if (recyclerView != null) {
                    // A full reload replaces everything, including pages added by load-more, and
                    // ends with one fresh load-more row.
                    list.clear();

                    ArrayList newList = loadDataFromTransactionList(resultList);

                    list.addAll(newList);
                    addLoadMore();
                    adapter.updateDataSet(list);

                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts a new header whenever the date string changes and sets the true flag on the last item
     * of each date. Example: dates A, A, B first give A1 false and A2 false. On reaching B, the
     * second item is rewritten as A2 true and B1 false is added. After the loop B1 becomes true,
     * so the result is A1 false, A2 true, B1 true.
     */
    private ArrayList loadDataFromTransactionList (List<Transaction> resultList) {
        ArrayList newList = new ArrayList();

        String currentDate = null;
        ResultsHeaderItem headerItem = null;
        Transaction currentTransaction = null;
        for (Transaction transaction : resultList) {
            if (transactionStartDate == null) transactionStartDate = transaction.getDate();

            // Built for every row but kept only on a date change; rows of the same date share the
            // earlier header.
            ResultsHeaderItem newHeaderItem = new ResultsHeaderItem(context, transaction.getDateString());
            if (!transaction.getDateString().equals(currentDate)) {
                // On the first date the list is empty, so set at index -1 throws and is swallowed.
                // Later, this rewrites the previous date's last row with its own header, its own
                // transaction and the true flag.
                try {
                    //  Update previous currentItem
                    newList.set(newList.size() - 1, new TransactionsSectionItem(headerItem, context, currentTransaction, true));
                } catch (IndexOutOfBoundsException e) {
                    //  No previous item yet
                }

                //  Create new currentItem
                newList.add(new TransactionsSectionItem(newHeaderItem, context, transaction, false));

                currentDate = transaction.getDateString();
                headerItem = newHeaderItem;
            } else {
                newList.add(new TransactionsSectionItem(headerItem, context, transaction, false));
            }

            // Left at the date of the last row processed, which load-more steps back from. Empty
            // input leaves both dates untouched.
            transactionEndDate = transaction.getDate();
            currentTransaction = transaction;
        }

        //  Finished loop --> update last currentItem
        if (!newList.isEmpty()) {
            newList.set(newList.size() - 1, new TransactionsSectionItem(headerItem, context, currentTransaction, true));
        }

        return newList;
    }

    private void addLoadMore () {
        ResultsHeaderItem resultsHeaderItem = new ResultsHeaderItem(context, "LOAD MORE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Load More", "Reload " + transactionStartDate + " " + transactionEndDate);

                // Example: if transactionEndDate is day D, the new start is D minus 1 and the new
                // end is D minus 31, so each click asks for the 31 days before it.
                Date date = Utility.YMDStringToDate(transactionEndDate);

                Calendar c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.DATE, -1);

                transactionStartDate = Utility.dateToDBDateString(c.getTime());
                c.add(Calendar.DATE, -30);

                transactionEndDate = Utility.dateToDBDateString(c.getTime());

                Log.e("Load More", "Reload " + transactionStartDate + " " + transactionEndDate);

                progressBar.setVisibility(View.VISIBLE);
                // The older date is passed first. If the page comes back empty, transactionEndDate
                // stays at D minus 31, so the next click moves another 31 days back.
                api.getUserTransactionHistory(token, transactionEndDate, transactionStartDate,
                        new Result.ResultsCallback<Transaction>() {
                    @Override
                    public void resultResponse(List<Transaction> resultList) {
                        if (resultList == null) return;

                        if (recyclerView != null) {
                            ArrayList newList = loadDataFromTransactionList(resultList);

                            // The old load-more row, the last one, gives way to the page and a new one.
                            list.remove(list.size() - 1);
                            // Grouping restarts for each page, so the first row of the new page
                            // gets its own header even if its date is the last one already shown.
                            list.addAll(newList);
                            addLoadMore();
                            adapter.updateDataSet(list);

                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
        list.add(new TransactionsSectionItem(resultsHeaderItem, false));

        Transaction dummy = new Transaction();
        dummy.setDateString("");
        dummy.setDebit("");
        dummy.setCredit("");
        dummy.setDescription("");
        // The header-only row is replaced at once by one holding a transaction with empty fields
        // and the true flag, giving it the same form as the last row of a date section.
        list.set(list.size() - 1,
                new TransactionsSectionItem(resultsHeaderItem, context, dummy, true));
    }

    @Override
    public void onClick(View v) {
        if (linearBackButton.getId() == v.getId()) {
            finish();
        }
    }
}
