/*
 * Wraps the Play Billing client for CashinActivity and reports server-side purchase results
 * through PurchaseHelperOnResult. The caller first calls startConnection, which on success
 * consumes owned purchases left from earlier. It then calls getProductsList, which fetches SKU ids
 * from ApiService once, caches them, queries their details and hands them to the activity's
 * product dialog. launchBillingFlow starts a purchase; Play then calls onPurchasesUpdated, and
 * handlePurchase reports each completed purchase to ApiService with the stored login token and
 * consumes it so it can be bought again.
 */
package daog.cc.cebutres.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import daog.cc.cebutres.Activities.CashinActivity;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Models.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MyInAppPurchaseHelper implements PurchasesUpdatedListener {

    private final CashinActivity activity;
    private final Context context;
    private final BillingClient billingClient;
    private ApiService apiService;
    /**
     * SKU ids cached from the server; null until the first successful fetch in getProductsList,
     * after which this instance does not ask the server again.
     */
    private List<String> productList;
    /**
     * Optional; every callback that reports a result checks it for null, so results are dropped
     * when no listener is set.
     */
    private PurchaseHelperOnResult purchaseHelperOnResult;

    /**
     * SKUs used by the testBilling methods; handlePurchase gives testSKUPurchased a branch of its
     * own.
     */
    private String testSKUPurchased = "android.test.purchased";
    private String testSKUCancelled = "android.test.canceled";
    private String testSKUUnavailble = "android.test.item_unavailable";

    /**
     * Login token read from "Prefs" once at construction; it is null when none is saved and is not
     * read again later.
     */
    private final String token;

    public interface PurchaseHelperOnResult {
        public void onPurchaseResult(String result);
        public void onPurchaseError(String error);
    }

    public void setPurchaseHelperOnResult(PurchaseHelperOnResult purchaseHelperOnResult){
        this.purchaseHelperOnResult = purchaseHelperOnResult;
    }

    public MyInAppPurchaseHelper(CashinActivity activity){
        this.activity = activity;
        this.context = activity;
        // The billing library requires enablePendingPurchases before build. Registering this
        // object as listener sends every purchase outcome to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        apiService = new ApiService(activity);

        SharedPreferences prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public void getProductsList(){
        if(productList != null) {
            showProducDetails(productList);
        } else {
            // On error nothing is reported and productList stays null, so the next call fetches
            // again.
            apiService.getProductsList(token, new Result.ResultsCallback<String>() {
                @Override
                public void resultResponse(List<String> data) {
                    productList = data;
                    showProducDetails(productList);
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    /**
     * Needs a connected billing client, so startConnection must have succeeded first. Details
     * arrive on the listener and reach the dialog only on an OK response; other response codes are
     * only logged.
     */
    public void showProducDetails(List<String> skuList){
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                if(activity == null) return;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e("BILLING", skuDetailsList.toString());
                    activity.showInAppProductsDialog(skuDetailsList);
                } else {
                    Log.e("BILLING", billingResult.getDebugMessage());
                }
            }
        });
    }

    public void launchBillingFlow(SkuDetails skuDetails){
        final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // The return value is ignored; the purchase outcome arrives later in onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    public void testBillingPurchased(){
        testBilling(testSKUPurchased);
    }
    public void testBillingCancelled(){
        testBilling(testSKUCancelled);
    }
    public void testBillingUnavailable(){
        testBilling(testSKUUnavailble);
    }

    /**
     * Queries the one given SKU and starts a purchase flow for each detail returned, so the
     * outcome reaches onPurchasesUpdated like any real purchase.
     */
    public void testBilling(String sku){
        List<String> skuList = new ArrayList<String>();
        skuList.add(sku);

        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                for(SkuDetails skuDetails : skuDetailsList) {
                    launchBillingFlow(skuDetails);
                }
            }
        });
    }

    public void startConnection(){
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // queryPurchases returns the owned in-app purchases synchronously. Consuming
                    // each one at connection clears items still owned from earlier; the consume
                    // results are ignored.
                    final List<Purchase> purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                    for(final Purchase purchase : purchases){
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String outToken) {

                            }
                        });
                    }

                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        // Cancellations and errors fall through with nothing reported. purchaseList can be null,
        // hence the check.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                handlePurchase(purchase);
            }
        }
    }

    private void handlePurchase(final Purchase purchase){
        // Only PURCHASED items go on; PENDING and UNSPECIFIED purchases return without being
        // reported or consumed.
        if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED){
            return;
        } else {
            // Only the first SKU of the purchase is checked.
            if(purchase.getSkus().get(0).equals(testSKUPurchased)){

                // The test purchase is reported with a random "test"-prefixed token and a fixed
                // product id. The listener hears of success only after the consume inside this
                // callback responds.
                apiService.purchase(token, "test" + UUID.randomUUID().toString(), "purchase_diamonds_100", new Result.ResultCallback<String>() {
                    @Override
                    public void resultResponse(final String result) {
                        ConsumeParams consumeParams =
                               ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                if(purchaseHelperOnResult != null){
                                    purchaseHelperOnResult.onPurchaseResult(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        if(purchaseHelperOnResult != null){
                            purchaseHelperOnResult.onPurchaseError(error);
                        }
                    }
                });
            } else {
                // Real purchases send Play's purchase token and SKU to the server, and the
                // listener gets the server's reply directly.
                apiService.purchase(token, purchase.getPurchaseToken(), purchase.getSkus().get(0), new Result.ResultCallback<String>() {
                    @Override
                    public void resultResponse(final String result) {
                       if(purchaseHelperOnResult != null){
                           purchaseHelperOnResult.onPurchaseResult(result);
                       }
                    }

                    @Override
                    public void onError(String error) {
                        if(purchaseHelperOnResult != null){
                            purchaseHelperOnResult.onPurchaseError(error);
                        }
                    }
                });
            }

            // Runs for both branches right after the server call is made, without waiting for its
            // reply; the consume result is ignored.
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {

                }
            });
        }
    }


}
