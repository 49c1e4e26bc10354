/*
 * Exercises DrawerActivity, the betting terminal, against AppTest's backend object: its header and
 * game menu, cash-in codes, claims on scanned receipts and a blocked account. Tests that depend on
 * draw times swap backend.clock for a fixed Clock and restore it in finally, so later tests run on
 * real time. The private helpers drive the drawer menu, the code dialog and the scanner result the
 * way a user and zxing would, then wait on the UI for the outcome.
 */
package daog.cc.cebutres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.client.android.Intents;

import daog.cc.cebutres.Activities.CaptureActivityAnyOrientation;
import daog.cc.cebutres.Activities.DrawerActivity;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.Balance;
import daog.cc.cebutres.Models.BetEntry;
import daog.cc.cebutres.Models.Game;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TerminalJobsTest extends AppTest {

    /**
     * Parses a date-time with no zone and pins it in the system zone, so the backend's times and
     * the times the app displays share one zone.
     */
    private static Clock at(String time) {
        ZoneId zone = ZoneId.systemDefault();
        return Clock.fixed(LocalDateTime.parse(time).atZone(zone).toInstant(), zone);
    }

    private DrawerActivity openTerminal() {
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // The terminal counts as ready once a fragment fills R.id.frame; the toolbar and menu
        // checks depend on it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame) != null);
        return activity;
    }

    /**
     * performIdentifierAction fires the same selection listener that a tap on that drawer item
     * would.
     */
    private static void pick(DrawerActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        waitFor(() -> true);
    }

    /** Sends the code through the drawer's dialog; returns the error shown on the field, or null. */
    private static String enterCode(DrawerActivity activity, String code, String amount) {
        pick(activity, R.id.nav_input);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edit_code);
        edit.setText(code);
        ((EditText) dialog.findViewById(R.id.edit_code_amount)).setText(amount);
        dialog.findViewById(R.id.btn_code_submit).performClick();
        // A success dismisses the dialog, while a rejected code leaves it open with an error on
        // the code field; either one ends the wait.
        waitFor(() -> !dialog.isShowing() || edit.getError() != null);
        if (edit.getError() == null) return null;
        // Cancelling closes the dialog, so the next call's pick opens a fresh one and
        // getLatestDialog finds it.
        dialog.findViewById(R.id.btn_code_cancel).performClick();
        return edit.getError().toString();
    }

    /** The scanner's result for the drawer's scan item, as zxing hands it back; the dialog shown. */
    private static AlertDialog scan(DrawerActivity activity, String contents) {
        // Kept so the result dialog can be told apart from any dialog shown before the scan.
        Dialog before = ShadowDialog.getLatestDialog();
        pick(activity, R.id.nav_qr);
        // The scan item must start the capture activity for a result; if it starts another screen,
        // the assertion fails.
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivityAnyOrientation.class.getName(), scanner.getComponent().getClassName());
        // Hands back the result the way zxing does, with the scanned text in the SCAN_RESULT extra
        // of an Intents.Scan.ACTION intent.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, contents));
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void terminalShowsUserBalanceGamesAndSwitchesGame() {
        Clock real = backend.clock;
        // Pins the backend to 09:00, before the 10:45 AM cutoff the toolbar shows.
        backend.clock = at("2030-01-02T09:00");
        try {
            newUser();
            DrawerActivity activity = openTerminal();
            assertEquals("Test User", activity.txtDrawerUser.getText().toString());
            assertEquals("0.00", activity.txtDrawerBalance.getText().toString());
            Menu games = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_group_games).getSubMenu();
            // Only EZ2 and SWERTRES are listed, in that order; the disabled game is left out of
            // the menu.
            assertEquals(2, games.size()); // PICK4 is disabled
            assertEquals("EZ2", games.getItem(0).getTitle().toString());
            assertEquals("SWERTRES", games.getItem(1).getTitle().toString());
            // The toolbar reads the game, its cutoff and the rate per unit for the selected coin,
            // 400.0 for EZ2 with the default coin.
            assertEquals("EZ2 - Cutoff 10:45 AM 1 x 400.0", text(activity, R.id.txtToolbarLeft));
            String screen = StartApp.visibleTexts(activity.getWindow().getDecorView());
            // EZ2's bet screen shows the day's date and the 11AM draw but no RAMBOL option. That
            // option appears only after switching to SWERTRES, whose rate is 450.0.
            assertTrue(screen, screen.contains("2030-01-02\n") && screen.contains("11AM\n") && !screen.contains("RAMBOL"));

            pick(activity, games.getItem(1).getItemId());
            assertEquals("SWERTRES - Cutoff 10:45 AM 1 x 450.0", text(activity, R.id.txtToolbarLeft));
            assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("RAMBOL"));
        } finally {
            backend.clock = real;
        }
    }

    @Test
    public void aListedGameWhoseInfoSaysDisabledIsPassedOver() {
        newUser();
        List<Game> games = new ArrayList<>(list(r -> new ApiService(context).getGames(r)));
        // Game(3) is put first, as if it had been listed while still enabled; the terminal must
        // read its info, pass it over and show EZ2 next.
        games.add(0, new Game(3)); // PICK4, listed while enabled; its info now says disabled
        UserSingleton.getInstance().gamesList = games;
        DrawerActivity activity = openTerminal();
        waitFor(() -> text(activity, R.id.txtToolbarLeft).startsWith("EZ2 - Cutoff"));
    }

    @Test
    public void cashInCodeCreditsSelectedCoinOnce() {
        newUser();
        UserSingleton singleton = UserSingleton.getInstance();
        // Index 1 is SILVER, and its toolbar rate of 350.0 differs from the 400.0 of the default
        // coin at index 0.
        singleton.selectedCoinTypeIndex = 1; // SILVER, as the dashboard's coin selector leaves it
        DrawerActivity activity = openTerminal();
        assertTrue(text(activity, R.id.txtToolbarLeft).endsWith(" 1 x 350.0"));
        // The code's 100 goes to the selected SILVER coin only: the drawer shows 100.00 while coin
        // 0 stays at 0.00.
        assertNull(enterCode(activity, "CODE-100-A1", "100"));
        assertEquals("Successfully added credit!", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "100.00".contentEquals(activity.txtDrawerBalance.getText()));
        assertEquals("SILVER", singleton.coinTypes.get(1).getName());
        assertEquals("0.00", singleton.coinTypes.get(0).getCoinBalance());
        // the bet screen follows once the user info, the refresh's last request, is back
        waitFor(() -> StartApp.visibleTexts(activity.findViewById(R.id.frame)).contains("Balance: Php 100.00"));

        // A reused code and an unknown code are both refused on the field, and the balance stays
        // at 100.00.
        assertEquals("Code has already been used.", enterCode(activity, "CODE-100-A1", "100"));
        assertEquals("Invalid code.", enterCode(activity, "NO-SUCH-CODE", ""));
        assertEquals("100.00", activity.txtDrawerBalance.getText().toString());
    }

    @Test
    public void scannedWinningTicketIsClaimedOnce() {
        Clock real = backend.clock;
        backend.clock = at("2031-03-03T09:00"); // the data file's SWERTRES 11AM result that day: 4-2-7
        try {
            newUser();
            ApiService service = new ApiService(context);
            // Funds the three bets below with a 50 cash-in on coin "1".
            call(r -> service.userCashin(token(), "CODE-50-D4", "50", "1", r));
            String ref = UUID.randomUUID().toString();
            // The bets are 4-2-7 straight, 7-2-4 with the true flag (shown as R, rambol) and a
            // losing 1-1-1; ref is the receipt's reference.
            call(r -> service.saveBets("2", token(), Arrays.asList(new BetEntry("4-2-7", "10", false, ""),
                    new BetEntry("7-2-4", "6", true, ""), new BetEntry("1-1-1", "5", false, "")), "", "", "1", ref, r));
            // Moving past the 11AM draw lets that draw's result decide the receipt.
            backend.clock = at("2031-03-03T11:05");

            DrawerActivity activity = openTerminal();
            // The receipt QR contents are vikings:: followed by the reference.
            AlertDialog receipt = scan(activity, "vikings::" + ref);
            String shown = dialogText();
            // The payouts follow the SWERTRES rate of 450: the 10.00 straight wins 10 × 450 =
            // 4500.00, the 6.00 rambol wins 450.00 (75 per unit), and the loser shows no WIN.
            assertTrue(shown, shown.contains("Scanned Receipt") && shown.contains("4-2-7 S 10.00 WIN 4500.00")
                    && shown.contains("7-2-4 R 6.00 WIN 450.00") && shown.contains("1-1-1 S 5.00\n") && shown.contains("Winning ticket."));
            // Claiming adds 4500.00 + 450.00 = 4950.00 to the winnings.
            receipt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != receipt);
            assertTrue(dialogText(), dialogText().contains("Successfully claimed!") && dialogText().contains("4950.00 added to your winnings."));

            AlertDialog again = scan(activity, "vikings::" + ref);
            assertTrue(dialogText(), dialogText().contains("Already claimed."));
            // A claimed receipt hides its claim button, so it cannot be claimed twice.
            assertEquals(View.GONE, again.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
            // The backend's balance agrees that the winnings hold exactly one claim.
            assertEquals("4950.00", ((Balance) call(r -> service.getUserBalance(token(), r))).getWinnings());

            // Text without the receipt prefix is refused.
            scan(activity, "4-2-7 not a ticket");
            assertTrue(dialogText(), dialogText().contains("Invalid QR Code!") && dialogText().contains("Scanned data is not valid"));
        } finally {
            backend.clock = real;
        }
    }

    @Test
    public void blockedAccountCashInEndsTheSession() {
        // This account is stored as blocked, yet login still saves a token and the terminal opens;
        // the block shows only on the cash-in.
        login("09170000003", "blocked789");
        DrawerActivity blocked = openTerminal();
        pick(blocked, R.id.nav_input);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_code)).setText("DRAWER-ANY");
        dialog.findViewById(R.id.btn_code_submit).performClick();
        // The blocked reply ends the session: the terminal finishes with RESULT_OK, shows the
        // toast and removes the saved token. The dashboard test in WalletJobsTest closes on that
        // same RESULT_OK.
        waitFor(blocked::isFinishing);
        assertEquals("User account blocked.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(blocked).getResultCode());
        assertNull(token());
    }
}
