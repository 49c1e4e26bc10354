/*
 * Shows the user's balances and a wallet list made of coin rows followed by three action rows, and
 * runs the coin-conversion dialog. Balances are requested through Utility.updateUserBalance, which
 * is given the two text views, the progress bar and a Runnable that rebuilds the coin rows from
 * UserSingleton via updateCoins. This refresh runs when the screen opens, whenever a started
 * screen returns, and after a successful conversion. Clicks on rows past the coin rows open
 * cash-in, the conversion dialog or the transaction history. The dialog's spinner and
 * onItemSelected share UserSingleton.selectedCoinTypeIndex, which the submit handler reads to pick
 * the coin.
 */
package daog.cc.cebutres.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Adapter.RecyclerViewWalletAdapter;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.util.ArrayList;
import java.util.List;

public class WalletActivity extends AppCompatActivity implements View.OnClickListener,
        RecyclerViewWalletAdapter.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private Activity activity;
    //  Dependency
    private SharedPreferences sharedPreferences;

    //  UI
    private RecyclerView recyclerWallet;
    private TextView txtUserBalance;
    private TextView txtUserWinnings;
    private LinearLayout linearBackButton;
    private ProgressBar progressBar;
    private EditText editConvertAmount;
    private Button btnConvertSubmit;
    private Button btnConvertCancel;
    private Spinner spinnerCoinSend;

    //  VARS
    private Context context;
    private String token;
    private RecyclerViewWalletAdapter adapter;
    /**
     * Coin rows, which the adapter shows first. The list is empty until both the balance and the
     * coin types exist; after that it holds a DIAMOND row followed by every entry of
     * UserSingleton.coinTypes.
     */
    private List<CoinType> list;
    /**
     * Labels for the action rows after the coin rows. Their order matches the adapterIndex
     * branches in onItemClick, so reordering one means reordering the other.
     */
    private List<String> stringList;
    /**
     * The latest conversion dialog, kept so the submit and cancel handlers can dismiss it. show()
     * assigns it before any of its buttons can be pressed.
     */
    private AlertDialog dialog;

    //  Dependencies
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        activity = this;

        //  Attach UI elements
        linearBackButton = findViewById(R.id.linear_back_button);
        recyclerWallet = findViewById(R.id.recycler_wallet);

        recyclerWallet.setLayoutManager(new LinearLayoutManager(this));

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        //  Attach listeners
        linearBackButton.setOnClickListener(this);

        txtUserBalance = findViewById(R.id.txt_user_balance);
        txtUserWinnings = findViewById(R.id.txt_user_winnings);

        apiService = new ApiService(this);
        sharedPreferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", null);

        context = this;

        // The Runnable calls updateCoins, which uses list and adapter. Those are only created
        // further down, so the Runnable must not run before onCreate reaches them.
        Utility.updateUserBalance(apiService, token, null,
                txtUserWinnings, txtUserBalance, progressBar, new Runnable() {
                    @Override
                    public void run() {
                        updateCoins();
                    }
                }, Utility.tokenExpiredFinishActivity(activity));

        list = new ArrayList();
        stringList = new ArrayList<>();
        stringList.add("Add credit");
        stringList.add("Convert Coin");
        stringList.add("Transaction History");

        adapter = new RecyclerViewWalletAdapter(this, list, stringList, this);
        recyclerWallet.setAdapter(adapter);

        // Fills the coin rows at once from whatever UserSingleton already holds, before the
        // refresh reply arrives.
        updateCoins();
    }

    /**
     * Rebuilds the coin rows from UserSingleton. Call it after the balances there have been
     * refreshed; until they first come there are no coin rows.
     */
    public void updateCoins () {
        list.clear();

        UserSingleton user = UserSingleton.getInstance();
        if (user.balance != null && user.coinTypes != null) {
            // Winnings become a coin row with id "-1" placed first. As a result, list positions
            // are one higher than the matching indices in UserSingleton.coinTypes.
            CoinType diamond = new CoinType("-1", "DIAMOND", user.balance.getWinnings());
            list.add(diamond);
            list.addAll(user.coinTypes);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request and result codes are ignored, so a return from either cash-in (3) or history
        // (2) refreshes the balances.
        Utility.updateUserBalance(apiService, token, null, txtUserWinnings, txtUserBalance,
                progressBar, new Runnable() {
                    @Override
                    public void run() {
                        updateCoins();
                    }
                }, Utility.tokenExpiredFinishActivity(activity));
    }

    @Override
    public void onClick(View v) {
        if (linearBackButton.getId() == v.getId()) {
            finish();
        }
    }

    @Override
    public void onItemClick(int index) {
        // Adapter positions past the coin rows map to stringList. Example: with two coin types,
        // list has three rows, so index 3 gives adapterIndex 0 (cash-in), 4 gives convert and 5
        // gives history. Coin rows do nothing here.
        if (index >= list.size()) {
            int adapterIndex = index - list.size();
            if (adapterIndex == 0) {
                startActivityForResult(new Intent(WalletActivity.this,
                        CashinActivity.class), 3);
            } else if (adapterIndex == 1) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                View view = getLayoutInflater().inflate(R.layout.convert_dialog, null);
                dialogBuilder.setView(view);
                // Not cancelable, so only Cancel or a successful conversion closes it.
                dialogBuilder.setCancelable(false);

                //  link UI
                editConvertAmount = view.findViewById(R.id.edt_convert_amount);
                btnConvertSubmit = view.findViewById(R.id.btn_convert_submit);
                btnConvertCancel = view.findViewById(R.id.btn_convert_cancel);
                spinnerCoinSend = view.findViewById(R.id.spinner_coin_send);

                UserSingleton user = UserSingleton.getInstance();
                List<CoinType> coinTypes = user.coinTypes;

                // Built in coinTypes order without the DIAMOND row, so a spinner position is
                // directly an index into coinTypes.
                ArrayList<String> listDataString = new ArrayList<>();
                for (CoinType coinType : coinTypes) {
                    listDataString.add(coinType.getName() + " " + coinType.getCoinBalance());
                }
                Utility.setupSpinnerData(listDataString, spinnerCoinSend, this);
                spinnerCoinSend.setOnItemSelectedListener(this);
                // Restores the last chosen coin; onItemSelected writes each new choice back to the
                // singleton.
                spinnerCoinSend.setSelection(user.selectedCoinTypeIndex);

                btnConvertSubmit.setEnabled(true);

                btnConvertSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserSingleton user = UserSingleton.getInstance();
                        // Reads the index stored by onItemSelected rather than asking the spinner,
                        // so the two must stay in step.
                        CoinType coinType = user.coinTypes.get(user.selectedCoinTypeIndex);

                        // Disabled while the request is pending so repeated taps send no duplicate
                        // conversions; both reply paths enable it again.
                        btnConvertSubmit.setEnabled(false);

                        // The amount is sent as the raw text; no parsing or range check happens
                        // here.
                        apiService.convertWinningToCredit(token, editConvertAmount.getText().toString(),
                                coinType.getId(), new Result.ResultCallback<String>() {
                                    @Override
                                    public void resultResponse(String result) {
                                        Utility.updateUserBalance(apiService, token, null,
                                                txtUserWinnings, txtUserBalance, progressBar,
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        updateCoins();
                                                    }
                                                }, Utility.tokenExpiredFinishActivity(activity),
                                                null, true);

                                        // Only success closes the dialog; on error it stays open
                                        // with the entered amount for another try.
                                        dialog.dismiss();
                                        btnConvertSubmit.setEnabled(true);
                                    }

                                    @Override
                                    public void onError(String error) {
                                        Utility.showErrorMessage(context, error);
                                        btnConvertSubmit.setEnabled(true);
                                    }
                                });

                    }
                });

                btnConvertCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog = dialogBuilder.show();
            } else if (adapterIndex == 2) {
                startActivityForResult(new Intent(WalletActivity.this,
                        TransactionsActivity.class), 2);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the conversion spinner updates the shared index.
        if (parent.getId() == spinnerCoinSend.getId()) {
            UserSingleton user = UserSingleton.getInstance();
            user.selectedCoinTypeIndex = position;
        }
    }

    /**
     * Leaves the stored index as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
