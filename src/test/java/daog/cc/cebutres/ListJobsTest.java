/*
 * Sets up backend state through ApiService calls (cash-ins, bets, claims), moving the backend
 * clock to chosen days where a call must happen at another time. It then opens each list screen
 * and compares its visible text, flattened by StartApp.visibleTexts, against expected strings.
 * start must run first, because api and token are set there and cashIn, bet and winningTicket all
 * use them. Clock moves are undone after every test by putting back the clock captured when the
 * class loaded. find and click locate buttons by their exact visible label.
 */
package daog.cc.cebutres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Activities.AdvanceBetActivity;
import daog.cc.cebutres.Activities.BetListActivity;
import daog.cc.cebutres.Activities.ClaimsActivity;
import daog.cc.cebutres.Activities.ResultsActivity;
import daog.cc.cebutres.Activities.TransactionsActivity;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.BetEntry;
import daog.cc.cebutres.Models.Result;

import java.io.ByteArrayOutputStream;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Transaction history, results, bet list, claims and advance bets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class ListJobsTest extends AppTest {
    /**
     * Captured once at class load, before any test changes it.
     */
    private static final Clock REAL = backend.clock;
    /**
     * US locale pins month and weekday names, whatever the device locale is.
     */
    private static final DateTimeFormatter LONG = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US);
    private static final DateTimeFormatter HEADER = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US);
    private ApiService api;
    private String token;
    /**
     * Set by winningTicket; the results test reads it to know which numbers to expect.
     */
    private String winningNumber;

    @After
    public void restoreClock() {
        backend.clock = REAL;
    }

    private void start() {
        newUser();
        token = token();
        api = new ApiService(context);
    }

    /** Fails on an error reply: these requests only set the scene. */
    private static void ok(Object reply) {
        // A null reply becomes "null" here, which does not start with "error: " and therefore
        // passes.
        assertFalse(String.valueOf(reply), String.valueOf(reply).startsWith("error: "));
    }

    private void cashIn(String code) {
        ok(call(r -> api.userCashin(token, code, "", "1", r)));
    }

    /** Saves one ticket of SWERTRES bets ("1-2-3" straight, "R4-5-6" rambol, with amounts). */
    private String bet(LocalDate date, String time, String... numbersAndAmounts) {
        // A fresh reference makes every ticket unique; it is returned so claims can refer to it.
        String ref = UUID.randomUUID().toString();
        // An odd trailing argument is dropped by the integer division.
        BetEntry[] entries = new BetEntry[numbersAndAmounts.length / 2];
        for (int i = 0; i < entries.length; i++) {
            String number = numbersAndAmounts[2 * i];
            // A leading R marks rambol and is stripped from the number.
            entries[i] = new BetEntry(number.replace("R", ""), numbersAndAmounts[2 * i + 1], number.startsWith("R"), "");
        }
        // A null date is sent as an empty string.
        ok(call(r -> api.saveBets("2", token, Arrays.asList(entries), date == null ? "" : date.toString(), time, "1", ref, r)));
        return ref;
    }

    private static void at(LocalDate date, int hour) {
        backend.clock = Clock.fixed(date.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
    }

    /** A winning straight SWERTRES 11AM ticket for the day; the stand-in's clock is left after the draw. */
    private String winningTicket(LocalDate day) {
        // Noon, after the 11AM draw, so the backend already has that day's result.
        at(day, 12);
        winningNumber = ((Result) list(r -> api.getResults(Map.of("gameid", "2", "drawtime", "11AM",
                "datefrom", day.toString(), "dateto", day.toString()), r)).get(0)).getLottoNumber();
        // The bet goes out on the real clock. At noon on the draw day the 11AM draw is already
        // closed, while the day itself is still ahead in real time.
        backend.clock = REAL;
        String ref = bet(day, "11AM", winningNumber, "10");
        // Moved back after the draw, so the ticket now counts as a winner.
        at(day, 12);
        return ref;
    }

    private static String screen(Activity activity) {
        waitFor(() -> true);
        return StartApp.visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search that skips hidden subtrees and returns the first exact match, or null
     * when nothing matches.
     */
    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(Activity activity, String text) {
        // A missing label makes find return null, so the click throws and the test fails.
        find(activity.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void transactionHistoryGroupsMovementsByDateAndLoadsOlderOnes() {
        start();
        LocalDate today = LocalDate.now();
        // 32 days back is beyond the first page of history; only LOAD MORE brings it in.
        at(today.minusDays(32), 10);
        cashIn("LISTS-100-A");
        at(today.minusDays(2), 10);
        cashIn("LISTS-50-B");
        backend.clock = REAL;
        bet(null, "", "1-2-3", "20");

        TransactionsActivity activity = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        waitFor(() -> screen(activity).contains("LOAD MORE"));
        String shown = screen(activity);
        // Rows are grouped under a long-form date header, newest first.
        assertTrue(shown, shown.contains(today.format(LONG) + "\nBet SWERTRES"));
        // The bet shows as −20.00, and LOAD MORE follows the last row of the first page.
        assertTrue(shown, shown.contains("-20.00\n" + today.minusDays(2).format(LONG) + "\nCash-in code LISTS-50-B (GOLD)\n50.00\nLOAD MORE"));
        assertFalse(shown, shown.contains("LISTS-100-A"));

        click(activity, "LOAD MORE");
        waitFor(() -> screen(activity).contains("LISTS-100-A"));
        shown = screen(activity);
        assertTrue(shown, shown.contains(today.minusDays(32).format(LONG) + "\nCash-in code LISTS-100-A (GOLD)\n100.00"));
        assertEquals(shown, shown.indexOf("LOAD MORE"), shown.lastIndexOf("LOAD MORE")); // a single LOAD MORE row
    }

    @Test
    public void resultsShowByDateAndTheSearchDialogNarrowsThem() {
        start();
        cashIn("LISTS-50-E");
        LocalDate day = LocalDate.now().plusDays(9);
        winningTicket(day);
        // The screen shows the lotto number one digit per line.
        String numbers = winningNumber.replace("-", "\n");

        ResultsActivity activity = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        waitFor(() -> screen(activity).contains("W("));
        String shown = screen(activity);
        assertTrue(shown, shown.contains(day.format(HEADER) + "\n" + day + "\n11AM\n"));
        // P 4,500 agrees with a 10 straight bet at the 450 multiplier; W(1) counts the single
        // winning ticket.
        assertTrue(shown, shown.contains(day + "\n11AM\nP 4,500\nW(1)\n" + numbers));
        assertTrue(shown, shown.contains(day.minusDays(1).format(HEADER) + "\n" + day.minusDays(1) + "\n9PM\nP 4,"));

        // Game position 2 and draw time position 1, narrowed to the single day.
        search(activity, 2, 1, day, day);
        // Waits only for a change, since the reply may take more than one pass.
        waitFor(() -> !screen(activity).equals(shown));
        assertEquals("BACK\nResults\n" + day.format(HEADER) + "\n" + day + "\n11AM\nP 4,500\nW(1)\n" + numbers + "\n",
                screen(activity));
        ImageView icon = activity.findViewById(R.id.img_game);
        assertEquals(R.drawable.game_s3_res, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** Picks the game and draw time by position and both dates in the search dialog, then searches. */
    private static void search(ResultsActivity activity, int game, int time, LocalDate from, LocalDate to) {
        activity.findViewById(R.id.fab).performClick();
        waitFor(() -> true);
        android.app.Dialog search = ShadowDialog.getLatestDialog();
        Spinner games = search.findViewById(R.id.spinner_game), times = search.findViewById(R.id.spinner_draw_time);
        waitFor(() -> games.getCount() > game); // the dialog's games come from the backend
        games.setSelection(game);
        waitFor(() -> times.getCount() > time); // the draw times follow the picked game
        times.setSelection(time);
        for (LocalDate day : new LocalDate[]{from, to}) {
            search.findViewById(day == from ? R.id.text_from_date : R.id.text_to_date).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Months are zero-based in DatePickerDialog.
            picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> true);
        }
        search.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void betListShowsTheLatestDrawsTicketsWithTotalAndPrintsThem() {
        start();
        cashIn("LISTS-100-C");
        LocalDate day = LocalDate.now().plusDays(3);
        // On the day before, so it must not appear; neither may the 9PM ticket.
        bet(day.minusDays(1), "4PM", "9-9-9", "5");
        bet(day, "4PM", "1-2-3", "10", "R4-5-6", "6");
        bet(day, "4PM", "7-8-9", "20");
        bet(day, "9PM", "1-1-1", "5");
        // what the drawer, which opens this screen, has loaded
        list(r -> api.getGames(r));
        // The screen reads the teller from this singleton, as the drawer would have left it.
        UserSingleton.getInstance().userInfo = call(r -> api.getUserInfo(token, r));

        BetListActivity activity = Robolectric.buildActivity(BetListActivity.class).setup().get();
        TextView total = activity.findViewById(R.id.txtTotalAmount);
        ((Spinner) activity.findViewById(R.id.spinner_game)).setSelection(1);
        waitFor(() -> total.getText().toString().equals("0")); // no 11AM bets
        ((Spinner) activity.findViewById(R.id.spinnerTime)).setSelection(1);
        // 4PM holds 10 + 6 + 20 = 36 over two tickets.
        waitFor(() -> total.getText().toString().equals("36"));
        String shown = screen(activity);
        assertTrue(shown, shown.contains("Draw Date: " + day + "\nDraw Time: 4PM\nBet Number: ")
                && shown.contains("Bets: 123-S10\n456-R6") && shown.contains("Bets: 789-S20") && !shown.contains("999"));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        daog.cc.cebutres.Config.outputStream = null;
        // With no stream the press must print nothing; the new stream is attached only afterwards.
        activity.findViewById(R.id.btnCutoff).performClick(); // no printer: a message, nothing printed
        ByteArrayOutputStream printer = new ByteArrayOutputStream();
        daog.cc.cebutres.Config.outputStream = printer;
        activity.findViewById(R.id.btnCutoff).performClick();
        String printed = printer.toString();
        assertTrue(printed, printed.contains("Teller: Test User") && printed.contains("Bets: 123-S10\n456-R6")
                && printed.contains("Bets: 789-S20") && printed.contains("Total: 36") && !printed.contains("999"));
    }

    @Test
    public void claimsListWithStatusDetailsAndReceipt() {
        start();
        cashIn("LISTS-50-D");
        String ref = winningTicket(LocalDate.now().plusDays(10));
        // The winning ticket must reach the claimed state before it lists as Claimed with a
        // receipt.
        ok(call(r -> api.updateClaimRequestByReference(token, ref, r)));
        // The amount 100 and the fee of 2 reappear in the details dialog.
        ok(call(r -> api.addClaim(token, "Test User", "Cebu City", "100", 1, 2, "12345",
                "09181234567", "secret123", null, null, null, null, r)));

        ClaimsActivity activity = Robolectric.buildActivity(ClaimsActivity.class).setup().get();
        waitFor(() -> screen(activity).contains("Claimed"));
        String shown = screen(activity);
        assertTrue(shown, shown.contains("Claim 100.00 via Cebuana Lhuillier\nPending\nDETAILS\nReference #: CL"));
        // Winnings of 4500.00 are 10 × 450 for the straight ticket.
        assertTrue(shown, shown.contains("winnings 4500.00\nClaimed\nDETAILS\nRECEIPT\n"));
        click(activity, "DETAILS");
        assertTrue(dialogText(), dialogText().contains("Account: 12345\nMobile: 09181234567\nAmount: 100.00\nFee: 2.00"));
        // Dismissed so the next getLatestDialog returns the receipt dialog.
        ShadowDialog.getLatestDialog().dismiss();

        click(activity, "RECEIPT");
        ViewGroup receipt = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        waitFor(() -> ((ImageView) receipt.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        // The receipt image is only checked for being a loaded bitmap of width 1.
        assertEquals(1, ((BitmapDrawable) ((ImageView) receipt.getChildAt(0)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void advanceBetsSectionedByDateWithLoadMore() {
        start();
        cashIn("LISTS-50-F");
        LocalDate today = LocalDate.now();
        // Placed out of date order, to show that the list sorts by draw date.
        bet(today.plusDays(5), "9PM", "R4-5-6", "6");
        bet(today.plusDays(3), "11AM", "1-2-3", "10");
        bet(today.plusMonths(2).plusDays(3), "4PM", "7-8-9", "5");

        AdvanceBetActivity activity = Robolectric.buildActivity(AdvanceBetActivity.class).setup().get();
        waitFor(() -> screen(activity).contains("EZ2"));
        // EZ2, the first spinner entry, has no advance bets here.
        assertEquals("BACK\nEZ2\n", screen(activity));
        ((Spinner) activity.findViewById(R.id.spinner_advance_bet)).setSelection(1);
        waitFor(() -> screen(activity).contains("LOAD MORE"));
        String shown = screen(activity);
        assertTrue(shown, shown.contains("SWERTRES\n" + today.plusDays(3) + "\n1-2-3  11AM  "));
        assertTrue(shown, shown.contains("10.00\n" + today.plusDays(5) + "\n4-5-6 R  9PM  "));
        // The ticket two months ahead is left for the next page.
        assertTrue(shown, shown.endsWith("6.00\nLOAD MORE\n"));

        click(activity, "LOAD MORE");
        waitFor(() -> screen(activity).contains("7-8-9"));
        shown = screen(activity);
        assertTrue(shown, shown.contains("6.00\n" + today.plusMonths(2).plusDays(3) + "\n7-8-9  4PM  "));
        assertEquals(shown, shown.indexOf("LOAD MORE"), shown.lastIndexOf("LOAD MORE")); // a single LOAD MORE row
    }

    @Test
    public void noTokenClosesAndEmptyListsOfferNoLoadMore() {
        // Built before start(), with no token, so the screen closes itself.
        assertTrue(Robolectric.buildActivity(AdvanceBetActivity.class).setup().get().isFinishing());
        start();
        TransactionsActivity history = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        waitFor(() -> history.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // An empty history shows no rows and no LOAD MORE.
        assertEquals("BACK\n", screen(history));
        AdvanceBetActivity advance = Robolectric.buildActivity(AdvanceBetActivity.class).setup().get();
        waitFor(() -> screen(advance).contains("EZ2"));
        ((Spinner) advance.findViewById(R.id.spinner_advance_bet)).setSelection(1);
        waitFor(() -> advance.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("BACK\nSWERTRES\n", screen(advance));
    }

    @Test
    public void aSearchWithReversedDatesShowsNothingAndIsUsedOnce() {
        start();
        at(LocalDate.now(), 10); // no draw passes between the two loads compared
        LocalDate day = LocalDate.of(2024, 6, 1);
        org.robolectric.android.controller.ActivityController<ResultsActivity> controller =
                Robolectric.buildActivity(ResultsActivity.class).setup();
        ResultsActivity activity = controller.get();
        waitFor(() -> screen(activity).contains("W("));
        String all = screen(activity);
        // The from date is one day after the to date.
        search(activity, 0, 0, day, day.minusDays(1));
        waitFor(() -> screen(activity).equals("BACK\nResults\n"));
        // Stop then start reloads the full list, so the one-off search must not be applied again.
        controller.stop().start();
        waitFor(() -> screen(activity).equals(all));
    }
}
