/*
 * Lets a signed-in user ask the backend for a buy code and confirm its payment, or buy credit
 * through in-app billing. onCreate reads the saved token and leaves at once without one. Otherwise
 * it starts three loads: the user's requests into the shared list behind the adapter, the outlet
 * catalogue that fills the outlet-type spinner, and the amount choices. Picking an outlet type
 * refills the outlet spinner from the matching catalogue list. requestBuyCode later reads the
 * three spinner positions as indexes into outletsInfo, outlets and amounts, so those lists must
 * stay in step with what each spinner shows. Every successful request or confirmation reloads the
 * request list.
 */
package daog.cc.cebutres.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;

import daog.cc.cebutres.Adapter.RecyclerViewBuyRequestAdapter;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Helpers.MyInAppPurchaseHelper;
import daog.cc.cebutres.Interfaces.OnBuyRequestItemConfirmDelegate;
import daog.cc.cebutres.Models.BuyRequest;
import daog.cc.cebutres.Models.OutletsInfo;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Add credit: the user's buy-code requests (each confirmed with its payment reference), a form
 * for a new request (outlet type, outlet, amount) and the in-app products.
 */
public class CashinActivity extends AppCompatActivity implements View.OnClickListener,
        OnBuyRequestItemConfirmDelegate {

    //  UI
    private LinearLayout linearBackButton;
    private RecyclerView recyclerBuyRequests;
    private Spinner spinnerOutletType, spinnerOutlet, spinnerAmount;
    private Button btnRequestCode, btnBuyProducts;
    private ProgressBar progressBar;

    //  VARS
    private Context context;
    private String token;
    /**
     * The same instance is handed to the adapter, so it is only ever cleared and refilled, never
     * replaced.
     */
    private List<BuyRequest> list = new ArrayList<>();
    private RecyclerViewBuyRequestAdapter adapter;
    /**
     * Null until getOutletsInfo answers; requestBuyCode refuses to send while it is.
     */
    private OutletsInfo outletsInfo;
    /**
     * The entries shown in spinnerOutlet for the chosen outlet type, in the spinner's order; the
     * list is replaced on every type selection.
     */
    private List<OutletsInfo.KeyValue> outlets = new ArrayList<>();
    /**
     * The amount strings shown in spinnerAmount, in the same order, and sent to the backend as
     * they are.
     */
    private List<String> amounts = new ArrayList<>();

    //  Dependencies
    private ApiService apiService;
    private MyInAppPurchaseHelper purchaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashin);
        // Kept so the anonymous listeners below can reach the activity as a Context.
        context = this;

        linearBackButton = findViewById(R.id.linear_back_button);
        recyclerBuyRequests = findViewById(R.id.recycler_buy_requests);
        spinnerOutletType = findViewById(R.id.spinner_outlet_type);
        spinnerOutlet = findViewById(R.id.spinner_outlet);
        spinnerAmount = findViewById(R.id.spinner_amount);
        btnRequestCode = findViewById(R.id.btn_request_code);
        btnBuyProducts = findViewById(R.id.btn_buy_products);
        progressBar = findViewById(R.id.progressBar);

        linearBackButton.setOnClickListener(this);
        btnRequestCode.setOnClickListener(this);
        btnBuyProducts.setOnClickListener(this);

        recyclerBuyRequests.setLayoutManager(new LinearLayoutManager(this));
        // The activity is both the context and the confirm delegate, so a confirm tap on a row
        // comes back to onBuyRequestItemConfirmed.
        adapter = new RecyclerViewBuyRequestAdapter(this, list, this);
        recyclerBuyRequests.setAdapter(adapter);

        apiService = new ApiService(this);
        // VerifyPhoneActivity writes this key after a successful verification, and every backend
        // call here except the amounts list needs it.
        token = getSharedPreferences("Prefs", MODE_PRIVATE).getString("token", null);
        if (token == null) {
            // Returning before the purchase helper is built leaves purchaseHelper null, which
            // onDestroy checks for.
            finish();
            return;
        }

        purchaseHelper = new MyInAppPurchaseHelper(this);
        // Billing results and errors are only shown as messages; the product list reaches this
        // activity separately, through showInAppProductsDialog.
        purchaseHelper.setPurchaseHelperOnResult(new MyInAppPurchaseHelper.PurchaseHelperOnResult() {
            @Override
            public void onPurchaseResult(String result) {
                Utility.showInfoMessage(context, "Purchase", result);
            }

            @Override
            public void onPurchaseError(String error) {
                Utility.showErrorMessage(context, error);
            }
        });
        // The store connection must be up before getProductsList or launchBillingFlow can reach
        // the store; onDestroy ends it.
        purchaseHelper.startConnection();

        // The type spinner is only filled just after outletsInfo has been set, so outletsInfo is
        // in place by the time a type is chosen here.
        spinnerOutletType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The outlet types come in the order of the lists after them in the reply:
                // remittances, banks, other.
                List<List<OutletsInfo.KeyValue>> byType = Arrays.asList(outletsInfo.getRemittances(),
                        outletsInfo.getBanks(), outletsInfo.getOthers());
                // A position past the three lists, say 3 when four outlet types come back, gives
                // an empty outlet list and an empty outlet spinner.
                outlets = position < byType.size() ? byType.get(position) : new ArrayList<OutletsInfo.KeyValue>();
                List<String> names = new ArrayList<>();
                for (OutletsInfo.KeyValue outlet : outlets) {
                    names.add(outlet.getValue());
                }
                // Replacing outlets and the spinner data together keeps outletPosition in
                // requestBuyCode pointing into the right list.
                Utility.setupSpinnerData(names, spinnerOutlet, context);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The three loads are started without waiting for one another, so nothing below depends on
        // the order of their replies.
        loadBuyRequests();

        apiService.getOutletsInfo(token, new Result.ResultCallback<OutletsInfo>() {
            @Override
            public void resultResponse(OutletsInfo result) {
                outletsInfo = result;
                List<String> names = new ArrayList<>();
                // Only the names go to the spinner; the keys stay in outletsInfo and are read back
                // by position in requestBuyCode.
                for (OutletsInfo.KeyValue outletType : result.getOutletTypes()) {
                    names.add(outletType.getValue());
                }
                Utility.setupSpinnerData(names, spinnerOutletType, context);
            }

            @Override
            public void onError(String error) {
                Utility.showErrorMessage(context, error);
            }
        });

        // Unlike the other two loads, this one sends no token.
        apiService.getAmountsListForCashin(new Result.ResultsCallback<String>() {
            @Override
            public void resultResponse(List<String> result) {
                // A null list leaves amounts and the amount spinner as they were.
                if (result == null) return;
                amounts = result;
                Utility.setupSpinnerData(amounts, spinnerAmount, context);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        if (purchaseHelper != null) {
            // Ends the billing connection started in onCreate.
            purchaseHelper.getBillingClient().endConnection();
        }
        super.onDestroy();
    }

    private void loadBuyRequests() {
        // Stays visible until either callback arrives.
        progressBar.setVisibility(View.VISIBLE);
        apiService.getBuyCodeRequests(token, new Result.ResultsCallback<BuyRequest>() {
            @Override
            public void resultResponse(List<BuyRequest> result) {
                progressBar.setVisibility(View.GONE);
                // Clearing before refilling means a reload never duplicates rows; a null result
                // leaves the list empty.
                list.clear();
                if (result != null) list.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void requestBuyCode() {
        int typePosition = spinnerOutletType.getSelectedItemPosition();
        int outletPosition = spinnerOutlet.getSelectedItemPosition();
        int amountPosition = spinnerAmount.getSelectedItemPosition();
        // getSelectedItemPosition returns -1 when a spinner has nothing selected, for example
        // before its data has loaded.
        if (outletsInfo == null || typePosition < 0 || outletPosition < 0 || amountPosition < 0) {
            Utility.showErrorMessage(context, "Please select an outlet and an amount.");
            return;
        }

        // Disabled until a reply arrives so a second tap cannot send the same request twice; both
        // callbacks enable it again.
        btnRequestCode.setEnabled(false);
        // Keys are sent, not the names shown: the type key by position in getOutletTypes, the
        // outlet key by position in outlets, and the amount string itself.
        apiService.requestBuyCode(token, outletsInfo.getOutletTypes().get(typePosition).getKey(),
                outlets.get(outletPosition).getKey(), amounts.get(amountPosition),
                new Result.ResultCallback<String>() {
                    @Override
                    public void resultResponse(String message) {
                        btnRequestCode.setEnabled(true);
                        Utility.showInfoMessage(context, "Request sent", message);
                        // Reloading makes the new request appear in the list, where it can be
                        // confirmed.
                        loadBuyRequests();
                    }

                    @Override
                    public void onError(String error) {
                        btnRequestCode.setEnabled(true);
                        Utility.showErrorMessage(context, error);
                    }
                });
    }

    @Override
    public void onBuyRequestItemConfirmed(final BuyRequest buyRequest) {
        // Inflated with no parent because the dialog supplies the container.
        View view = getLayoutInflater().inflate(R.layout.dialog_confirm_buy_code, null);
        final EditText editRefNo = view.findViewById(R.id.edit_ref_no);
        final EditText editAttachment = view.findViewById(R.id.edit_attachment);

        new AlertDialog.Builder(this)
                .setTitle("Confirm payment")
                .setView(view)
                .setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String refNo = editRefNo.getText().toString().trim();
                        String attachment = editAttachment.getText().toString().trim();
                        // Both fields are required; if either is empty, an error is shown and
                        // nothing is sent.
                        if (refNo.isEmpty() || attachment.isEmpty()) {
                            Utility.showErrorMessage(context, "Reference number and payment details cannot be empty.");
                            return;
                        }
                        // The arguments go in this order: token, payment details, request id,
                        // reference number.
                        apiService.confirmBuyCode(token, attachment, buyRequest.getId(), refNo,
                                new Result.ResultCallback<String>() {
                                    @Override
                                    public void resultResponse(String message) {
                                        Utility.showInfoMessage(context, "Payment confirmed", message);
                                        // Reloading shows each request as the backend now holds
                                        // it.
                                        loadBuyRequests();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        Utility.showErrorMessage(context, error);
                                    }
                                });
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }

    /**
     * Called by MyInAppPurchaseHelper with the products the store knows; picking one starts its
     * billing flow.
     */
    public void showInAppProductsDialog(final List<SkuDetails> skuDetailsList) {
        // One title per product, "title  price", in the list's order, so a tapped row index is
        // also the product's index.
        String[] titles = new String[skuDetailsList.size()];
        for (int i = 0; i < skuDetailsList.size(); i++) {
            titles[i] = skuDetailsList.get(i).getTitle() + "  " + skuDetailsList.get(i).getPrice();
        }

        new AlertDialog.Builder(this)
                .setTitle("Buy credits")
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which is the tapped row, and therefore the same index in skuDetailsList.
                        purchaseHelper.launchBillingFlow(skuDetailsList.get(which));
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; only these three views have this activity as their click
        // listener.
        if (linearBackButton.getId() == v.getId()) {
            finish();
        } else if (btnRequestCode.getId() == v.getId()) {
            requestBuyCode();
        } else if (btnBuyProducts.getId() == v.getId()) {
            // Asks the helper for the store's products; the reply arrives in
            // showInAppProductsDialog.
            purchaseHelper.getProductsList();
        }
    }
}
