/*
 * Shows draw results in a RecyclerView grouped by draw date, using FlexibleAdapter header and
 * section items. Every onStart builds a fresh ApiService and Session and calls
 * loadDataFromService. That method reads the stored search values, clears them and requests
 * matching results, then rebuilds the shared list field from the response and pushes it to the
 * adapter. The floating search button opens a SearchDialog whose submitted filters are stored
 * through a Session before the same load runs again.
 */
package daog.cc.cebutres.Activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import daog.cc.cebutres.Adapter.Items.ResultsHeaderItem;
import daog.cc.cebutres.Adapter.Items.ResultsSectionItem;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.SearchDialog;
import daog.cc.cebutres.Session;
import daog.cc.cebutres.Utility;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResultsActivity extends AppCompatActivity {
    private Context context;
    private Activity activity;

    private RecyclerView recyclerView;
    private FlexibleAdapter<IFlexible> adapter;
    /**
     * Backing list for the adapter; it is rebuilt in place on each load and then passed to
     * updateDataSet.
     */
    private List<IFlexible> list;

    private LinearLayout linearBack;
    private TextView txtTitle, txtUserBalance, txtUserWinnings, txtCurrentUser;
    private ProgressBar progressBar;
    private FloatingActionButton fabSearch;
    private ApiService service;
    private Session session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_results);

        activity = this;

        recyclerView = findViewById(R.id.recycler_results);
        linearBack = findViewById(R.id.linear_back_button);
        txtTitle = findViewById(R.id.text_title);
        txtUserBalance = findViewById(R.id.txt_user_balance);
        txtUserWinnings = findViewById(R.id.txt_user_winnings);
        txtCurrentUser = findViewById(R.id.text_current_user);
        progressBar = findViewById(R.id.progressBar);

        fabSearch = findViewById(R.id.fab);
        fabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        //RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        list = new ArrayList<>();

        adapter = new FlexibleAdapter<>(list);
        // Headers are shown from the first load, since every section item carries its header.
        adapter.setDisplayHeadersAtStartUp(true);
        recyclerView.setAdapter(adapter);

        linearBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle.setText("Results");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("RESULT","START");
        context = this;
        // service and session are created here rather than in onCreate, so they exist before the
        // first load, and the list reloads every time the activity becomes visible again.
        service = new ApiService(this);
        session = new Session(this);

        loadDataFromService();
    }

    public void showLoading(boolean loadStatus)
    {
        progressBar.setVisibility(loadStatus?View.VISIBLE:View.GONE);
    }

    public void loadDataFromService()
    {
        Log.e("Result","Load");
        // session is null only before the first onStart, in which case nothing is requested.
        if(session != null)
        {
            Map<String,String> searchVal = session.getSearchValues();
            // Search values are cleared as soon as they are read, so a filter from the search
            // dialog applies to one load only; the next onStart loads with whatever the cleared
            // Session then returns.
            session.clearSearchValues();

            Log.e("RESULT",searchVal.toString());
            showLoading(true);
            service.getResults(searchVal, new Result.ResultsCallback<Result>() {
                @Override
                public void resultResponse(List<Result> list) {
                    // A null list only hides the progress bar and keeps the current items on
                    // screen.
                    if(list == null)
                    {
                        showLoading(false);
                        return;
                    }

                    Log.e("RESULT","recycleView "+ recyclerView.toString());
                    if(recyclerView != null) {
                        ResultsActivity.this.list.clear();
                        String lastDate = null;
                        Result lastResult = null;
                        ResultsHeaderItem lastHeader = null;
                        ResultsHeaderItem headerItem = null;
                        ResultsSectionItem resItem = null;
                        ResultsSectionItem lastItem = null;

                        // Consecutive results that share a draw date form one section under one
                        // header, and the last item of each section is replaced by a copy built
                        // with true. For dates A, A, B: A1 and A2 are added with false; B causes
                        // A2 to be replaced with a true copy before B1 is added; after the loop,
                        // B1 is replaced the same way. A date that reappears later starts a new
                        // section, so results are expected in date order.
                        for (Result res : list) {
                            // A header is built for every result but kept only when its date
                            // starts a new section; otherwise the previous section's header is
                            // reused.
                            headerItem = new ResultsHeaderItem(context, res.getDrawDateFormatted());
                            Log.e("RES", res.getDrawDateFormatted() + " " + !res.getDrawDateFormatted().equals(lastDate));
                            if (!res.getDrawDateString().equals(lastDate)) {
                                // close the previous section by marking its last item
                                try {
                                    // On the very first result the list is empty, so set at index
                                    // -1 throws IndexOutOfBoundsException; catching it lets the
                                    // first section open without closing a previous one.
                                    lastItem = new ResultsSectionItem(lastHeader, context, lastResult, true);
                                    ResultsActivity.this.list.set(ResultsActivity.this.list.size() - 1, lastItem);
                                } catch (IndexOutOfBoundsException e) {

                                }

                                resItem = new ResultsSectionItem(headerItem, context, res, false);
                                ResultsActivity.this.list.add(resItem);
                                lastDate = res.getDrawDateString();
                                lastHeader = headerItem;
                            } else {
                                resItem = new ResultsSectionItem(lastHeader, context, res, false);
                                ResultsActivity.this.list.add(resItem);
                            }
                            lastResult = res;
                        }

                        // Closes the final section, which no later date change would otherwise
                        // mark; this is skipped for an empty response.
                        if (!ResultsActivity.this.list.isEmpty()) {
                            lastItem = new ResultsSectionItem(lastHeader, context, lastResult, true);
                            ResultsActivity.this.list.set(ResultsActivity.this.list.size() - 1, lastItem);
                        }

                        adapter.updateDataSet(ResultsActivity.this.list);

                        showLoading(false);
                        Log.e("RESULTS", ResultsActivity.this.list.size() + " ");
                       }
                }

                @Override
                public void onError(String errorMessage) {
                    showLoading(false);
                    Utility.showErrorMessage(context, errorMessage);
                }

            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("RESULT","RESUME");

    }

    private void showSearchDialog() {
        SearchDialog alert = new SearchDialog(this, new SearchDialog.SearchDialogSubmitButtonListener() {

            @Override
            public void searchSubmitButtonClicked(String gameId, String drawTime, String fromDate, String toDate) {
                Log.e("SCLICK",fromDate + " "+toDate);
                // Filters are written through a new Session on the application context;
                // loadDataFromService then reads search values from the session field and clears
                // them.
                Session session = new Session(getApplicationContext());
                session.setSearchValues(gameId, drawTime, fromDate, toDate);

                loadDataFromService();
            }
        });
        alert.show();
    }

}
