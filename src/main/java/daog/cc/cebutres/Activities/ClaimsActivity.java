/*
 * Shows the user's claims in a list. Each onStart reads the saved token and finishes the activity
 * if there is none. Otherwise it shows the progress bar and calls updateClaims, which replaces the
 * rows shared with the adapter by the fetched claims.
 */
package daog.cc.cebutres.Activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Adapter.RecyclerViewClaimsAdapter;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Models.Claim;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;

import java.util.ArrayList;
import java.util.List;

public class ClaimsActivity extends AppCompatActivity {

    private Context context;
    private Activity activity;
    private RecyclerViewClaimsAdapter adapter;
    /**
     * Shared with the adapter, so rows change by clearing and refilling it, followed by
     * notifyDataSetChanged.
     */
    private ArrayList list;
    private RecyclerView recyclerView;
    private LinearLayout linearBackButton;
    private ApiService api;
    private String token;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_claims);
        progressBar = findViewById(R.id.progressBar);
        linearBackButton = findViewById(R.id.linear_back_button);
        linearBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recycler_transactions);

        recyclerView.setLayoutManager(new LinearLayoutManager(ClaimsActivity.this));
        list = new ArrayList();
        adapter = new RecyclerViewClaimsAdapter(this, list);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        context = this;
        activity = this;
        api = new ApiService(this);
        token = getSharedPreferences("Prefs", MODE_PRIVATE).getString("token", null);
        // Without a saved token the activity is finished, and nothing is fetched.
        if (token == null) {
            finish();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        updateClaims();
    }

    /**
     * Each call replaces the rows with the latest claims; a null reply or an error only hides the
     * bar, keeps the current rows and shows no message.
     */
    public void updateClaims() {
        api.getClaims(token, new Result.ResultsCallback<Claim>() {
            @Override
            public void resultResponse(List<Claim> list) {
                if (list != null) {
                    // Clearing first keeps repeated calls, one per onStart, from duplicating
                    // claims.
                    ClaimsActivity.this.list.clear();
                    for (Claim t: list) {
                        ClaimsActivity.this.list.add(t);
                    }
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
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

    @Override
    public void onResume() {
        super.onResume();
    }

}
