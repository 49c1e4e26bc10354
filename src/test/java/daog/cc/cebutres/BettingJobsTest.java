/*
 * Drives the betting terminal screens under Robolectric and checks what they show, refuse and
 * print. openGame builds DrawerActivity and picks a game. connectPrinter points
 * Config.outputStream at the in-memory printer and sends the link-up broadcast. at fixes the
 * backend clock so each test decides whether the draw is open. tap, press and add then drive the
 * keypad, and the tests read the entry list, dialogs, toolbar and printed bytes. All helpers share
 * the screen, drawer and printer fields, so openGame must run before any of them. connectPrinter
 * must come after openGame because it waits on the drawer's printer label.
 */
package daog.cc.cebutres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import daog.cc.cebutres.Activities.CutOffActivity;
import daog.cc.cebutres.Activities.DetectPrinterActivity;
import daog.cc.cebutres.Activities.DrawerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Placing bets, the cut-off and the printer through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone-sized screen: the keypad leaves room for the entry list
public class BettingJobsTest extends AppTest {
    /**
     * Kept so a test can drive lifecycle steps (pause, restart, recreate) on the same screen;
     * openGame sets it.
     */
    private ActivityController<DrawerActivity> screen;
    /**
     * Reassigned after recreate, because the controller then hands out a new activity instance.
     */
    private DrawerActivity drawer;
    /**
     * Receives every byte the app writes to Config.outputStream, so receipts and slips can be read
     * as text; it is reset before a print when only that print should be checked.
     */
    private final ByteArrayOutputStream printer = new ByteArrayOutputStream();

    /**
     * The clock and Config.outputStream are both static, so without this a fixed clock or a
     * leftover stream would carry into the next test.
     */
    @After
    public void restore() {
        backend.clock = Clock.systemDefaultZone();
        daog.cc.cebutres.Config.outputStream = null;
    }

    @Test
    public void placeBets() {
        // The later balance check expects 978 after 22 is spent, so this cash-in leaves a balance
        // of 1000.
        fundedUser("CODE-1000-C3");
        // 8:00 is before the 10:45 cut-off the toolbar shows in the cut-off test, so the 11AM draw
        // is still open.
        at(8, 0);
        openGame(1); // SWERTRES: three fields 0-9, straight and rambol
        connectPrinter();

        // ADD with nothing typed is refused with a field error on the first ball, not with a
        // dialog.
        tap(R.id.btn_key_add);
        assertEquals("Cannot be empty.", ((TextView) drawer.findViewById(R.id.edit_ball_one)).getError().toString());
        // The keys fill the three fields with 1, 2 and 3, then 10 goes into the amount; the
        // running total becomes 10.
        add("12310", "10");
        // Switches the next entry to rambol, so 4-5-6 at 12 brings the total to 10 + 12 = 22.
        tap(R.id.btn_key_rambol);
        add("45612", "22");
        // 9-9-9 at 50 raises the total to 72; this row is deleted below.
        add("99950", "72");
        String rows = StartApp.visibleTexts(drawer.findViewById(R.id.recycler_bet_entry));
        // The figures match the 450 multiplier shown in the toolbar: straight 10 × 450 = 4500, and
        // rambol 12 spread over six orderings is 2 each, 2 × 450 = 900.
        assertTrue(rows, rows.contains("1-2-3 Straight\n10\n4500.00") && rows.contains("4-5-6 Rambol\n12\n900.00"));
        RecyclerView list = drawer.findViewById(R.id.recycler_bet_entry);
        // Index 2 is the 9-9-9 row, which needs all three rows to be laid out; the phone-sized
        // screen qualifier makes room for them.
        list.getChildAt(2).findViewById(R.id.btn_delete_entry).performClick();
        // 72 − 50 = 22 once the row is gone.
        waitFor(() -> text(R.id.txt_total).equals("22"));

        tap(R.id.btn_key_submit);
        waitFor(() -> dialogText().contains("Success"));
        String receipt = printer.toString(ISO_8859_1);
        // The receipt is decoded as ISO-8859-1 so each byte maps to exactly one char, and the raw
        // command bytes survive for a substring match.
        String qrRaster = new String(new byte[]{0x1D, 0x76, 0x30, 0, 32, 0, (byte) 255, 0}, ISO_8859_1); // GS v 0, 255x255
        // The rambol entry prints one line per ordering at 12 / 6 = 2.00, for example 654. A first
        // print carries no REPRINT mark.
        assertTrue(receipt, receipt.contains("S3         123             10.00") && receipt.contains("TOTAL                      22.00")
                && receipt.contains("S3         654              2.00") && receipt.contains(qrRaster) && !receipt.contains("REPRINT"));
        // 1000 − 22 = 978 once the backend has debited the bet.
        waitFor(() -> text(R.id.text_balance).contains("978"));
        assertEquals("0", text(R.id.txt_total));

        // Cleared so the check below sees only the reprint output.
        printer.reset();
        tap(R.id.btn_key_reprint);
        assertTrue(printer.toString().contains("REPRINT REPRINT") && printer.toString().contains("S3         123"));
        // The counter lives in shared preferences; the cut-off summary later reports it.
        assertEquals(1, prefs().getInt("reprintCount", 0));
    }

    @Test
    public void entryRulesAndRefusals() {
        newUser(); // no money
        at(8, 0);
        // Each pair of keys fills one two-digit field, then the amount follows.
        openGame(0); // EZ2: two fields 1-31, straight only, 7-11 sold out, limit 500
        // 3 then 2 makes 32 in the first field, above the 31 maximum.
        press("32");
        assertEquals("Input cannot be greater than 31 or less than 1", ((TextView) drawer.findViewById(R.id.edit_ball_one)).getError().toString());
        // Two backspaces clear 32, then 01 and 02 are typed with an amount of 600, which is over
        // the 500 limit; the backend refuses it, hence the wait.
        press("<<0102600");
        tap(R.id.btn_key_add);
        waitFor(() -> dialogText().contains("Bet limit for 1-2 is 500.00."));
        press("<<<<<071110");
        tap(R.id.btn_key_add);
        waitFor(() -> dialogText().contains("Number 7-11 is sold out."));
        press("<<<<<");
        add("010210", "10");
        // The same 1-2 again is refused at once: the assert needs no wait, so the check is made on
        // the screen.
        press("010205");
        tap(R.id.btn_key_add);
        assertTrue(dialogText().contains("Duplicate number"));
        press("<<<<<");
        // Every entry is 10, so the totals step 10, 20, 30, 40, 50.
        add("010310", "20");
        add("010410", "30");
        add("010510", "40");
        add("010610", "50");
        press("010710");
        tap(R.id.btn_key_add);
        // The sixth entry is refused on the screen after five.
        assertTrue(dialogText().contains("Only 5 bets per submission."));

        // Config.outputStream is null here, so reprint and submit both report no printer.
        tap(R.id.btn_key_reprint); // no printer connected
        assertTrue(dialogText().contains("Printer is not connected!"));
        tap(R.id.btn_key_submit);
        assertTrue(dialogText().contains("Printer is not connected. Would you like to proceed sending bets?"));
        // Confirming sends without printing. The new user has no balance, so the backend refuses
        // and the five entries stay (total 50).
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialogText().contains("Insufficient GOLD balance."));
        assertEquals("50", text(R.id.txt_total));
    }

    @Test
    public void cutOffClosesTheDrawAdvanceDrawsStayOpen() {
        fundedUser("BETS-500-B");
        // 10:50 is past the 10:45 cut-off, so today's 11AM draw is closed.
        at(10, 50);
        openGame(1);
        connectPrinter();
        // The first game's screen, replaced, listens no more
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)).size());
        // The toolbar joins the game name, the cut-off time and the multiplier.
        assertTrue(text(R.id.txtToolbarLeft), text(R.id.txtToolbarLeft).equals("SWERTRES - Cutoff 10:45 AM 1 x 450.0"));
        tap(R.id.btn_key_submit);
        // Shown at once without a wait, so the screen itself knows the draw is past its cut-off.
        assertTrue(dialogText().contains("Bettings is already cutoff. Wait for next draw schedule."));
        // The backend refuses this entry, so there is no total to wait for; the message names
        // today's date in ISO form.
        add("12310", null);
        waitFor(() -> dialogText().contains("Betting for the 11AM draw of " + LocalDate.now() + " is already closed."));

        ((Spinner) drawer.findViewById(R.id.spinner_sched)).setSelection(2); // 9PM
        tap(R.id.edit_draw_date);
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence the − 1.
        picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // The field shows month and day unpadded, e.g. 6 rather than 06.
        assertEquals(tomorrow.getYear() + "-" + tomorrow.getMonthValue() + "-" + tomorrow.getDayOfMonth(), text(R.id.edit_draw_date));
        assertEquals("9PM", text(R.id.edit_draw_time));
        // Moves keypad input back to the ball fields after the date field took focus.
        drawer.findViewById(R.id.edit_ball_one).requestFocus();
        add("12310", "10");
        tap(R.id.btn_key_submit);
        waitFor(() -> dialogText().contains("Success"));
        // java.sql.Date.valueOf turns the LocalDate into a Date so SimpleDateFormat can render it
        // the way the receipt does.
        String date = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(java.sql.Date.valueOf(tomorrow));
        assertTrue(printer.toString(), printer.toString().contains("BET DATE   : " + date) && printer.toString().contains("DRAW TIME  : 9:00 PM"));

        // Leaving and coming back shows the current draw again, and bets go to the draw shown
        screen.pause().stop().restart().resume();
        // After resume the draw fields return to today's 11AM draw, which is still closed at the
        // fixed 10:50.
        waitFor(() -> text(R.id.edit_draw_time).equals("11AM"));
        assertEquals(LocalDate.now().toString(), text(R.id.edit_draw_date));
        tap(R.id.btn_key_submit);
        assertTrue(dialogText().contains("Bettings is already cutoff."));
        // Recreated by the system (e.g. turned), the screen comes back and loads the games again
        drawer = screen.recreate().get();
        waitFor(() -> text(R.id.txtToolbarLeft).startsWith("EZ2 - Cutoff"));
    }

    @Test
    public void cutOffSummaryAndSlip() {
        fundedUser("BETS-500-A");
        at(8, 0);
        openGame(1);
        connectPrinter();
        // A single 30 straight bet; the cut-off income later reads 30.00.
        add("12330", "30");
        tap(R.id.btn_key_submit);
        waitFor(() -> dialogText().contains("Success"));
        // Reprinting makes the count 1, which both the summary and the slip must report.
        tap(R.id.btn_key_reprint);

        // Opened while the clock still reads 8:00, before the cut-off.
        CutOffActivity early = openCutOff();
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until); // the stand-in's answer: not cut off yet
        early.findViewById(R.id.btnCutOff).performClick();
        assertTrue(dialogText().contains("NOT YET CUTOFF TIME!"));

        // A fresh CutOffActivity is built after moving the clock, because the earlier one loaded
        // its answer at 8:00.
        at(10, 50);
        printer.reset();
        CutOffActivity cut = openCutOff();
        // Waits until the summary total has been filled from the backend.
        waitFor(() -> ((TextView) cut.findViewById(R.id.txtTotal)).getText().length() > 0);
        String summary = StartApp.visibleTexts(cut.getWindow().getDecorView());
        // The last ticket time, 08:00, is the fixed clock at the moment the bet was sent.
        assertTrue(summary, summary.contains("Draw Time: 11AM") && summary.contains("Teller: Test User")
                && summary.contains("cutOff Income: 30.00") && summary.contains("Reprint count: 1")
                && summary.matches("(?s).*Last Ticket: \\d+ / 08:00.*"));
        // With the printer stream set, pressing cut-off prints the slip into printer.
        cut.findViewById(R.id.btnCutOff).performClick();
        String slip = printer.toString();
        assertTrue(slip, slip.contains("CUT-OFF") && slip.contains("Draw Time: 11AM") && slip.contains("Teller: Test User")
                && slip.contains("Reprint Count: 1") && slip.contains("Total Income: 30.00"));

        prefs().edit().putString("token", "ended").commit(); // an ended session: the screen stays up, empty
        CutOffActivity ended = openCutOff();
        long later = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > later); // the stand-in's error reply comes and goes
        assertFalse(ended.isFinishing());
        assertEquals("", text(ended, R.id.txtTotal));
    }

    @Test
    public void printerPickedFromPairedDevices() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:01");
        BluetoothDevice pos = ShadowBluetoothDevice.newInstance("00:11:22:33:44:02");
        shadowOf(phone).setName("My Phone");
        shadowOf(pos).setName("POS-58 Printer");
        // LinkedHashSet keeps insertion order, so the list shows the phone first and the printer
        // second.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(phone, pos)));
        // A disabled adapter makes Detect ask the system to turn Bluetooth on.
        shadowOf(adapter).setEnabled(false);
        DetectPrinterActivity screen = Robolectric.buildActivity(DetectPrinterActivity.class).setup().get();

        screen.findViewById(R.id.btnDetect).performClick();
        Intent enable = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(screen).receiveResult(enable, Activity.RESULT_OK, null); // discovery starts
        ListView list = screen.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("My Phone", list.getAdapter().getItem(0));
        assertEquals("POS-58 Printer", list.getAdapter().getItem(1));

        BluetoothSocket socket = pos.createRfcommSocketToServiceRecord(null); // the one the shadow hands out
        // connect() on this socket now waits until it is unblocked.
        shadowOf(socket).blockConnect();
        // Unblocked a second later on another thread, so the connect is still pending when the
        // next asserts run.
        CompletableFuture.runAsync(() -> shadowOf(socket).unblockConnect(), CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
        // Position 1 is the printer entry.
        shadowOf(list).performItemClick(1);
        assertFalse(screen.isFinishing()); // the screen stays live while the printer links up
        // The screen finishes only after the socket has connected.
        waitFor(screen::isFinishing);
        assertFalse(adapter.isDiscovering());
        assertNotNull(daog.cc.cebutres.Config.outputStream);
        assertEquals("Connected To POS-58 Printer", ShadowToast.getTextOfLatestToast());
        assertEquals("POS-58 Printer", prefs().getString("device", null));
    }

    private void fundedUser(String code) {
        newUser();
        // The code doubles as the failure message, so a refused cash-in names the code.
        assertEquals(code, true, call(r -> new ApiService(context).userCashin(token(), code, "", "1", r)));
    }

    /** Sets the stand-in's clock to today at the given time. */
    private void at(int hour, int minute) {
        // Always today, at the given local time in the system zone.
        backend.clock = Clock.fixed(LocalDate.now().atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant(),
                ZoneId.systemDefault());
    }

    /** Opens the terminal (its window focused, as on a device) and picks the game's drawer item. */
    private void openGame(int item) {
        // screen is assigned first so later lifecycle calls reach this same activity.
        screen = Robolectric.buildActivity(DrawerActivity.class).setup().windowFocusChanged(true);
        drawer = screen.get();
        // Waits for the first fragment to fill the frame before the game is picked.
        waitFor(() -> drawer.getSupportFragmentManager().findFragmentById(R.id.frame) != null);
        NavigationView nav = drawer.findViewById(R.id.nav_view);
        // The tests pass 0 and 1 straight through as menu item ids.
        nav.getMenu().performIdentifierAction(item, 0);
        // Done once the toolbar starts with the chosen item's title.
        waitFor(() -> text(R.id.txtToolbarLeft).startsWith(nav.getMenu().findItem(item).getTitle().toString()));
    }

    /** The printer stream, and the link-up broadcast the system sends when the printer connects. */
    private void connectPrinter() {
        daog.cc.cebutres.Config.outputStream = printer;
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        // The label changes only once the drawer has handled the broadcast.
        waitFor(() -> text(R.id.text_printer).equals("Printer: Connected"));
    }

    private CutOffActivity openCutOff() {
        NavigationView nav = drawer.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_cutoff, 0);
        // Robolectric records the start but does not launch it, so the intent is taken from the
        // shadow and built here.
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        assertEquals(CutOffActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CutOffActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return text(drawer, id);
    }

    private void tap(int id) {
        drawer.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** Keypad presses: digits, and "<" for backspace. */
    private void press(String keys) {
        int[] ids = {R.id.btn_key0, R.id.btn_key1, R.id.btn_key2, R.id.btn_key3, R.id.btn_key4, R.id.btn_key5,
                R.id.btn_key6, R.id.btn_key7, R.id.btn_key8, R.id.btn_key9};
        for (char c : keys.toCharArray()) {
            // Any char other than '<' must be a digit from 0 to 9, since it indexes ids directly.
            tap(c == '<' ? R.id.btn_key_back : ids[c - '0']);
        }
    }

    /** Types an entry, taps ADD and waits for the total the checked entry gives (null: no wait). */
    private void add(String keys, String total) {
        press(keys);
        tap(R.id.btn_key_add);
        // null skips the wait for entries the backend refuses, whose total would not change.
        if (total != null) {
            waitFor(() -> text(R.id.txt_total).equals(total));
        }
    }
}
