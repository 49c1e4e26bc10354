/*
 * Covers the dashboard, the wallet, the add-credit screen and the buy-request list: what each
 * shows, which screen each button opens, and how coin conversion and buy requests change the
 * lists. Assertions compare whole screens or lists as the newline-joined texts from
 * StartApp.visibleTexts. Every dashboard is opened through dashboard(), which keeps its controller
 * so the @After method can destroy it. backend.clock is pinned only while the first dashboard
 * loads.
 */
package daog.cc.cebutres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Activities.CashinActivity;
import daog.cc.cebutres.Activities.DashboardActivity;
import daog.cc.cebutres.Activities.DrawerActivity;
import daog.cc.cebutres.Activities.ResultsActivity;
import daog.cc.cebutres.Activities.SettingsActivity;
import daog.cc.cebutres.Activities.TransactionsActivity;
import daog.cc.cebutres.Activities.WalletActivity;
import daog.cc.cebutres.Adapter.RecyclerViewBuyRequestAdapter;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.BuyRequest;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends AppTest {

    private static String screen(Activity a) {
        return StartApp.visibleTexts(a.getWindow().getDecorView());
    }

    /**
     * The always-true condition gives waitFor a single pass after the click, before the caller
     * checks the result.
     */
    private static void click(View v) {
        v.performClick();
        waitFor(() -> true);
    }

    private static View row(Activity a, int recycler, int position) {
        RecyclerView list = a.findViewById(recycler);
        // A RecyclerView binds only the rows that fit its layout. Measuring and laying it out at
        // 1000 by 5000 pixels binds every row here, so findViewHolderForAdapterPosition does not
        // return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of all the list's rows, each laid out in a tall list. */
    private static String rows(Activity a, int recycler) {
        // Called only for its layout side effect; the view holder it finds is discarded.
        row(a, recycler, 0);
        return StartApp.visibleTexts(a.findViewById(recycler));
    }

    /**
     * Controllers of every dashboard a test opened, so closeDashboards can destroy them even after
     * an assertion has failed.
     */
    private final List<ActivityController<DashboardActivity>> dashboards = new ArrayList<>();

    /** Opens the dashboard for the saved token and waits for its balances. */
    private DashboardActivity dashboard() {
        dashboards.add(Robolectric.buildActivity(DashboardActivity.class).setup());
        // The dashboard's own requests fill userInfo in the singleton, and the callers read
        // balances that depend on it.
        waitFor(() -> UserSingleton.getInstance().userInfo != null);
        return dashboards.get(dashboards.size() - 1).get();
    }

    /** Ends the dashboards' server clock timers. */
    @After
    public void closeDashboards() {
        for (ActivityController<DashboardActivity> d : dashboards) {
            // Destroying runs each dashboard's onDestroy, so no timer outlives its test.
            d.destroy();
        }
    }

    private String opens(Activity a, int id) {
        click(a.findViewById(id));
        // Pops the next started activity, so each call checks only the screen its own click
        // opened.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void dashboardShowsUserCoinsAnnouncementClockAndOpensScreens() {
        newUser();
        // The 500 goes to coin "2", which the spinner later lists at index 1 as SILVER 500.00.
        assertEquals(true, call(r -> new ApiService(context).userCashin(token(), "CODE-500-B2", "500", "2", r)));

        ZoneId zone = ZoneId.systemDefault();
        // Server time is pinned to 12:30 today only while the dashboard loads and is reset right
        // after, so the shown time must be the one fetched inside dashboard().
        backend.clock = Clock.fixed(LocalDate.now().atTime(12, 30).atZone(zone).toInstant(), zone);
        DashboardActivity a;
        try {
            a = dashboard();
        } finally {
            backend.clock = Clock.systemDefaultZone();
        }
        String shown = screen(a);
        // The header begins with the user's name and GOLD, the first coin, at 0.00, even though
        // SILVER holds the 500.
        assertTrue(shown, shown.startsWith("Test User\nGOLD 0.00\n0.00\n0.00\n"));
        assertTrue(shown, shown.contains("Draws today at 11AM, 4PM and 9PM. Bet responsibly."));
        assertTrue(shown, shown.contains("v1.1.6.20\nServer time: 12:30 PM"));
        assertTrue(shown, shown.contains("UPDATE"));

        Spinner coins = a.findViewById(R.id.spinner_coin_selection);
        assertEquals(2, coins.getCount());
        ImageView image = a.findViewById(R.id.img_coin_selection);
        waitFor(() -> image.getDrawable() != null);
        android.graphics.drawable.Drawable gold = image.getDrawable();
        // Volley's dispatcher threads are counted before the coin switch, and the count afterward
        // must match, so the switch starts no new request queue.
        long dispatchers = volleyThreads();
        coins.setSelection(1);
        // The coin image changes with the selection, so waiting on it ensures the switch handling
        // has run.
        waitFor(() -> image.getDrawable() != gold);
        assertEquals(dispatchers, volleyThreads());
        assertEquals("SILVER 500.00", coins.getSelectedItem());
        assertEquals("500.00", text(a, R.id.txt_user_balance));
        // The choice is kept in the singleton, where DrawerActivity reads selectedCoinTypeIndex.
        assertEquals(1, UserSingleton.getInstance().selectedCoinTypeIndex);

        assertEquals(DrawerActivity.class.getName(), opens(a, R.id.linear_games));
        assertEquals(ResultsActivity.class.getName(), opens(a, R.id.linear_results));
        assertEquals(WalletActivity.class.getName(), opens(a, R.id.linear_wallet));
        assertEquals(SettingsActivity.class.getName(), opens(a, R.id.linear_settings));
        // The update item requests permissions first, and WRITE_EXTERNAL_STORAGE is the second one
        // it asks for.
        click(a.findViewById(R.id.linear_update));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[1]);
    }

    private static long volleyThreads() {
        // Only threads whose class lies in the com.android.volley package count; that covers
        // Volley's cache and network dispatchers.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void walletConvertsWinningsIntoTheChosenCoin() {
        // This stored account already holds the balances listed below.
        login("09170000021", "wallet123");
        DashboardActivity d = dashboard();
        ((Spinner) d.findViewById(R.id.spinner_coin_selection)).setSelection(1);
        click(d.findViewById(R.id.linear_wallet));
        Intent intent = shadowOf(d).getNextStartedActivity();
        WalletActivity a = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();
        waitFor(() -> true);
        // Rows 0 to 2 are the coins, row 3 is Add credit, row 4 Convert Coin and row 5 Transaction
        // History; the clicks below use these positions.
        assertEquals("DIAMOND\n300.00\nGOLD\n100.00\nSILVER\n40.00\nAdd credit\nConvert Coin\nTransaction History\n",
                rows(a, R.id.recycler_wallet));

        click(row(a, R.id.recycler_wallet, 4));
        AlertDialog convert = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner coin = convert.findViewById(R.id.spinner_coin_send);
        assertEquals("SILVER 40.00", coin.getSelectedItem());
        // The dialog offers two coins to convert into, although the wallet lists three.
        assertEquals(2, coin.getCount());
        EditText amount = convert.findViewById(R.id.edt_convert_amount);
        amount.setText("1000");
        click(convert.findViewById(R.id.btn_convert_submit));
        // 1000 is more than the 300.00 in the first row, so the conversion is refused and the
        // dialog stays open for another try.
        waitFor(() -> dialogText().contains("Insufficient winnings."));
        assertTrue(convert.isShowing());

        amount.setText("120");
        click(convert.findViewById(R.id.btn_convert_submit));
        // Converting 120 moves value one to one: the first row falls from 300.00 to 180.00 and
        // SILVER rises from 40.00 to 160.00; the dialog closes and the list reloads.
        waitFor(() -> !convert.isShowing()
                && rows(a, R.id.recycler_wallet).startsWith("DIAMOND\n180.00\nGOLD\n100.00\nSILVER\n160.00\n"));

        click(row(a, R.id.recycler_wallet, 3));
        assertEquals(CashinActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(row(a, R.id.recycler_wallet, 5));
        assertEquals(TransactionsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addCreditRequestsAndConfirmsBuyCodes() {
        newUser();
        CashinActivity a = Robolectric.buildActivity(CashinActivity.class).setup().get();
        Spinner type = a.findViewById(R.id.spinner_outlet_type);
        Spinner outlet = a.findViewById(R.id.spinner_outlet);
        Spinner amount = a.findViewById(R.id.spinner_amount);
        // The three spinners fill from the backend asynchronously. With the first outlet type
        // selected there are two outlets, Palawan Express first.
        waitFor(() -> type.getCount() == 3 && amount.getCount() == 4 && outlet.getCount() == 2);
        assertEquals("Palawan Express", outlet.getSelectedItem());

        type.setSelection(1);
        // Changing the type reloads the outlets; BDO coming first shows that the list now belongs
        // to the second type.
        waitFor(() -> "BDO".equals(outlet.getSelectedItem()));
        outlet.setSelection(1);
        amount.setSelection(1);
        click(a.findViewById(R.id.btn_request_code));
        // Outlet index 1 of the second type is BPI, and amount index 1 is the 200.00 request seen
        // in the list below.
        waitFor(() -> dialogText().contains("submitted. Pay through BPI and confirm it here."));
        type.setSelection(2);
        waitFor(() -> outlet.getCount() == 1);
        amount.setSelection(3);
        click(a.findViewById(R.id.btn_request_code));
        // The third type has a single outlet, GCash, and amount index 3 is 1000.00.
        waitFor(() -> dialogText().contains("Pay through GCash"));
        // The list puts the newest first: 1000.00, then 200.00, both Pending with DETAILS and
        // CONFIRM. The \S+ \S+ pattern matches the two-part request time.
        waitFor(() -> rows(a, R.id.recycler_buy_requests).matches(
                "\\S+ \\S+\n1000.00\nPending\nDETAILS\nCONFIRM\n\\S+ \\S+\n200.00\nPending\nDETAILS\nCONFIRM\n"));

        View first = row(a, R.id.recycler_buy_requests, 0);
        click(first.findViewById(R.id.btn_confirm_request));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming with both fields empty is refused and changes nothing.
        assertTrue(dialogText().contains("Reference number and payment details cannot be empty."));

        click(first.findViewById(R.id.btn_confirm_request));
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.edit_ref_no)).setText("GC-778899");
        ((EditText) confirm.findViewById(R.id.edit_attachment)).setText("GCash from 09181234567");
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // With a reference and payment details filled in, the request moves to For verification
        // and loses its CONFIRM button.
        waitFor(() -> dialogText().contains("confirmed. It will be credited once verified."));
        waitFor(() -> rows(a, R.id.recycler_buy_requests).matches(
                "\\S+ \\S+\n1000.00\nFor verification\nDETAILS\n\\S+ \\S+\n200.00\nPending\nDETAILS\nCONFIRM\n"));
        click(row(a, R.id.recycler_buy_requests, 0).findViewById(R.id.btn_description));
        // DETAILS now shows the saved reference number.
        assertTrue(dialogText(), dialogText().contains("Reference number: GC-778899"));

        // In-app products: the backend names them, the billing library answers unpaid and no
        // product list or purchase follows.
        ShadowLog.clear();
        click(a.findViewById(R.id.btn_buy_products));
        waitFor(() -> !ShadowLog.getLogsForTag("BILLING").isEmpty());
        // The log was cleared before the click, so get(0) is the first BILLING line this click
        // produced.
        assertEquals("Service connection is disconnected.", ShadowLog.getLogsForTag("BILLING").get(0).msg);
        assertFalse(dialogText().contains("Buy credits"));
    }

    @Test
    public void walletOpenedBeforeAnyBalancesCameShowsThemWhenTheyCome() {
        newUser();
        WalletActivity a = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // Opened directly, the wallet has no balances yet and must fill in once they arrive, all
        // 0.00 for a new user.
        waitFor(() -> rows(a, R.id.recycler_wallet).startsWith("DIAMOND\n0.00\nGOLD\n0.00\nSILVER\n0.00\nAdd credit\n"));
    }

    @Test
    public void dashboardClosesWithoutAValidSession() {
        // With no saved token, the dashboard finishes during setup itself, with no wait.
        assertTrue(Robolectric.buildActivity(DashboardActivity.class).setup().get().isFinishing());

        prefs().edit().putString("token", "old-token").commit();
        // A token the backend does not know makes the dashboard finish once its reply comes back,
        // and the saved token is cleared.
        DashboardActivity expired = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(expired::isFinishing);
        assertNull(token());

        // A screen that hands back RESULT_OK has ended the session: the dashboard closes too;
        // any other result only refreshes the balances.
        newUser();
        DashboardActivity a = dashboard();
        click(a.findViewById(R.id.linear_wallet));
        // RESULT_CANCELED from the wallet leaves the dashboard open.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
        // Removing the token first leaves the same state as a screen that ended the session, as
        // the terminal does for a blocked account.
        Utility.removeToken(context);
        click(a.findViewById(R.id.linear_settings));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void buyRequestRowsFollowTheirStatus() {
        // Three statuses, one per row; Gson's fromJson parses leniently, so the single-quoted
        // names are accepted.
        BuyRequest[] requests = new com.google.gson.Gson().fromJson("[{'id':'1','date_requested':'06-01','amount':'100.00','status':'Cancelled'},"
                + "{'id':'2','date_requested':'06-02','amount':'200.00','status':'For verification','attachment':'paid'},"
                + "{'id':'3','date_requested':'06-03','amount':'300.00','status':'Pending','message':'Pay at<br>BDO'}]", BuyRequest[].class);
        AtomicReference<BuyRequest> confirmed = new AtomicReference<>();
        // A plain Activity hosts the list, so only RecyclerViewBuyRequestAdapter decides what each
        // row shows.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(a));
        // confirmed::set receives the request whose CONFIRM button is clicked.
        list.setAdapter(new RecyclerViewBuyRequestAdapter(a, java.util.Arrays.asList(requests), confirmed::set));
        a.setContentView(list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        // Cancelled shows no buttons, For verification shows only DETAILS, and Pending shows both
        // DETAILS and CONFIRM.
        assertEquals("06-01\n100.00\nCancelled\n06-02\n200.00\nFor verification\nDETAILS\n"
                + "06-03\n300.00\nPending\nDETAILS\nCONFIRM\n", StartApp.visibleTexts(list));
        View pending = list.findViewHolderForAdapterPosition(2).itemView;
        click(pending.findViewById(R.id.btn_description));
        // The message's <br> is displayed as a line break, so the text is read as HTML.
        assertTrue(dialogText(), dialogText().contains("Pay at\nBDO"));
        click(pending.findViewById(R.id.btn_confirm_request));
        // The callback gets the row's own BuyRequest, id 3.
        assertEquals("3", confirmed.get().getId());
    }
}
