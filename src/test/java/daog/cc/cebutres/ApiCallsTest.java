/*
 * Calls ApiService methods directly against the BackendStub server and checks each reply as text,
 * without building any screen. Tests create accounts with newUser, take their tokens from the
 * preferences and chain calls whose outcome depends on earlier ones, such as a password change
 * that the next call must honour. The text helper turns every reply into one string, so success
 * messages, JSON of models and lists, and "error: " replies are all compared the same way. fbUid
 * handles the one call that answers through either of two callbacks.
 */
package daog.cc.cebutres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ApiService calls no screen reaches, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallsTest extends AppTest {
    /**
     * The reply every token-checking call gives for a token the backend does not know.
     */
    private static final String EXPIRED = "error: Token expired. Please log in again.";

    @Test
    public void accountCallsChangeTheAccount() {
        ApiService api = new ApiService(context);
        String phone = newUser();
        // Forgot password refuses an unknown number and, for a known one, texts a reset code that
        // the next line reads from the SMS.
        assertEquals("error: Mobile number is not registered.", text(r -> api.forgotPassword("09990000000", r)));
        assertEquals("A reset code was sent to your mobile number.", text(r -> api.forgotPassword(phone, r)));
        String code = backend.lastSms(phone).replaceAll("\\D", "");
        // A code with a letter in front is refused; the real code sets the new password.
        assertEquals("error: Invalid reset code.", text(r -> api.resetPassword("x" + code, phone, "newpass1", r)));
        assertEquals("Password changed. You may now log in.", text(r -> api.resetPassword(code, phone, "newpass1", r)));

        // Logs in with the reset password and saves that token for the calls below.
        String token = login(phone, "newpass1");
        // Changing the password needs the current one, which is now newpass1 rather than the
        // original secret123.
        assertEquals("error: Incorrect old password.", text(r -> api.updatePassword(token, "secret123", "newpass2", r)));
        assertEquals("true", text(r -> api.updatePassword(token, "newpass1", "newpass2", r)));
        assertEquals("error: Name cannot be empty.", text(r -> api.updateNameAndEmail(token, "", "a@example.com", null, r)));
        assertEquals("true", text(r -> api.updateNameAndEmail(token, "Juana Cruz", "juana@example.com", "09170000001", r)));
        // updateMobile checks the password as it stands after the change above: newpass1 is
        // refused, and newpass2 moves the account to the number with a 9 appended.
        assertEquals("error: Incorrect password.", text(r -> api.updateMobile(token, phone + "9", "newpass1", r)));
        assertEquals("error: Mobile number is not available.", text(r -> api.updateMobile(token, "09170000001", "newpass2", r)));
        assertEquals("true", text(r -> api.updateMobile(token, phone + "9", "newpass2", r)));

        // The model is serialised by Gson in the text helper, so the pattern also fixes the order
        // of its fields; the userId may be any run of digits.
        assertTrue(text(r -> api.getUserInfo(token, r)).matches("\\{\"name\":\"Juana Cruz\",\"email\":\"juana@example.com\",\"phone\":\""
                + phone + "9\",\"userId\":\"\\d+\",\"username\":\"" + phone + "9\",\"hasPassword\":true,\"hasRegionPcrMtx\":false}")); // newUser() gives no region
        assertEquals(EXPIRED, text(r -> api.getUserInfo("no-such-token", r)));
        assertEquals("Token is valid.", text(r -> api.isTokenValid(token, r)));
        assertEquals(EXPIRED, text(r -> api.isTokenValid("no-such-token", r)));
        // The old number no longer has an account, and the new number logs in with a hex token of
        // at least 16 characters.
        assertEquals("error: Mobile number is not registered.", text(r -> api.forgotPassword(phone, r)));
        assertTrue(login(phone + "9", "newpass2").matches("[0-9a-f]{16,}"));
    }

    @Test
    public void facebookAccountsAreCheckedAndRegistered() {
        ApiService api = new ApiService(context);
        // A uid already in the backend's data answers through the login callback with a token.
        assertTrue(fbUid("fb-uid-0005").matches("login [0-9a-f]{16,}"));
        // A nanoTime suffix makes a uid the backend has never seen, which it answers with "Create
        // user".
        String uid = "fb-uid-" + System.nanoTime();
        assertEquals("Create user", fbUid(uid));
        String phone = "0919" + (1000000 + System.nanoTime() % 8000000);
        // Registering returns a token directly, and afterwards the uid logs in.
        String token = text(r -> api.registerFBUser(uid, "Lito Gomez", "lito@example.com", phone, "", "07", "Cebu", "Cebu City", "0722", r));
        assertEquals("Token is valid.", text(r -> api.isTokenValid(token, r)));
        assertTrue(fbUid(uid).matches("login [0-9a-f]{16,}"));
        // A different uid cannot reuse the phone number, and a call with an empty name is refused.
        assertEquals("error: Mobile number is already registered.",
                text(r -> api.registerFBUser(uid + "b", "Lito Gomez", "", phone, "", "07", "Cebu", "Cebu City", "0722", r)));
        assertEquals("error: Name and mobile number are required.",
                text(r -> api.registerFBUser(uid + "c", "", "", phone + "1", "", "", "", "", "", r)));
    }

    @Test
    public void creditDepositAndClaimCalls() {
        ApiService api = new ApiService(context);
        String receiver = newUser();
        // token() reads whatever newUser saved last, so each account's token must be taken right
        // after its own newUser call.
        String receiverToken = token();
        String sender = newUser();
        String token = token();
        // The sender buys 500 GOLD and 100 DIAMOND; the balance checks below show the diamonds as
        // winnings.
        assertEquals("500.00 GOLD added.", text(r -> api.purchase(token, "gold-" + sender, "purchase_gold_500", r)));
        assertEquals("100.00 DIAMOND added.", text(r -> api.purchase(token, "diamond-" + sender, "purchase_diamonds_100", r)));

        // Checked in order: a wrong password, then 600 against a GOLD balance of 500, then a 150
        // send that leaves the receiver 150.00 and the sender 500 - 150 = 350.00.
        assertEquals("error: Incorrect password.", text(r -> api.sendCredit(token, receiver, "150", "wrong", "1", r)));
        assertEquals("error: Insufficient balance.", text(r -> api.sendCredit(token, receiver, "600", "secret123", "1", r)));
        assertEquals("Sent 150.00 GOLD to " + receiver + ".", text(r -> api.sendCredit(token, receiver, "150", "secret123", "1", r)));
        assertTrue(text(r -> api.getUserBalance(receiverToken, r)).contains("\"balance\":\"150.00\""));
        assertTrue(text(r -> api.getUserBalance(token, r)).contains("\"winnings\":\"100.00\",\"balance\":\"350.00\""));

        // A cash-in request needs a reference number; with one, the reply is the request's id,
        // which then appears in the sender's list of requests.
        assertEquals("error: Reference number is required.",
                text(r -> api.cashinRequest(token, "300", sender, "09170000001", "", "Paid", "GCash", "1", r)));
        String id = text(r -> api.cashinRequest(token, "300", sender, "09170000001", "GC-123", "Paid", "GCash", "1", r));
        assertTrue(text(r -> api.getBuyCodeRequests(token, r)).contains("\"id\":\"" + id + "\""));
        // Cash-in details exist for type "3" but not for type "9".
        assertEquals("Send the amount by GCash to 09170000001.", text(r -> api.getCashinDetails("3", r)));
        assertEquals("error: No details for this type.", text(r -> api.getCashinDetails("9", r)));
        assertEquals("[{\"id\":\"1\",\"name\":\"Mabolo Loading Station\",\"address\":\"Mabolo, Cebu City\"},"
                + "{\"id\":\"2\",\"name\":\"Banilad Payment Center\",\"address\":\"Banilad, Cebu City\"}]", text(r -> api.getMerchants(r)));
        // Lists come back through the text helper as JSON arrays.
        assertEquals("[\"500\",\"1000\",\"2000\",\"5000\"]", text(r -> api.getAmountsListForClaims(r)));
        assertTrue(text(r -> api.getCreditInfo(r)).startsWith("Add credit with a cash-in code"));

        // A claim of 50 costs 51 with its fee, within 100 of winnings; 100 costs 102, which is
        // more than the winnings.
        assertEquals("Amount: 50.00<br>Fee: 1.00<br>Total deducted: 51.00", text(r -> api.calculateClaim("50", token, r)));
        assertEquals("error: Insufficient winnings. Amount plus fee is 102.00.", text(r -> api.calculateClaim("100", token, r)));
        // The call with 2 and 9 is refused as an unknown outlet; the one with 3 and 1 submits a
        // claim and returns its CL number.
        assertEquals("error: Unknown outlet.", text(r -> api.addClaim(token, "Ana", "Cebu", "50", 2, 9, "001", sender, "secret123", null, null, null, null, r)));
        assertTrue(text(r -> api.addClaim(token, "Ana", "Cebu", "50", 3, 1, sender, sender, "secret123", null, null, null, null, r))
                .matches("Claim request CL\\d+ submitted\\."));
        // The submitted claim took 51 from the winnings, leaving 100 - 51 = 49, so the same claim
        // of 50 is now refused.
        assertEquals("error: Insufficient winnings. Amount plus fee is 51.00.", text(r -> api.calculateClaim("50", token, r)));
    }

    @Test
    public void drawAndInfoCalls() {
        ApiService api = new ApiService(context);
        newUser();
        String token = token();
        // The request for "2" returns the latest result with a count for each of its numbers; "9"
        // has no data.
        assertEquals("{\"latestResult\":\"3-8-1\",\"numbers\":[{\"number\":\"1\",\"count\":\"1\"},{\"number\":\"3\",\"count\":\"1\"},"
                + "{\"number\":\"8\",\"count\":\"1\"}]}", text(r -> api.getHotNumbers(token, "2", "11AM", "2024-06-01", "2024-06-01", r)));
        assertTrue(text(r -> api.getHotNumbers(token, "9", "11AM", "2024-06-01", "2024-06-01", r)).startsWith("error: noData"));
        // The numbers table is comma-separated groups of dash-joined numbers, with at least two
        // groups.
        assertTrue(text(r -> api.getNumbersTable(token, r)).matches("[0-9]+(-[0-9]+)+(,[0-9]+(-[0-9]+)+)+"));
        assertEquals(EXPIRED, text(r -> api.getNumbersTable("no-such-token", r)));
        assertEquals("[\"123\",\"456\",\"789\",\"507\"]", text(r -> api.getHearing(r)));
        // The drawing's URL points at the backend's own loopback address and port.
        assertTrue(text(r -> api.getHearingDrawing(r)).matches("http://127\\.0\\.0\\.1:\\d+/files/hearing\\.png"));
        assertEquals("[{\"name\":\"EZ2 live draw\",\"url\":\"https://example.com/live/ez2\"},"
                + "{\"name\":\"SWERTRES live draw\",\"url\":\"https://example.com/live/swertres\"}]", text(r -> api.getLiveDrawUrl(token, r)));
        assertEquals("https://m.me/example.outlet", text(r -> api.getMessengerUrl(r)));
        assertEquals("Call or text 0917-000-0000, 8AM to 9PM daily.", text(r -> api.getContact(r)));
        // An older version is told where to download or, with the second argument true, to use the
        // store; the current version is up to date.
        assertTrue(text(r -> api.getAppVersion("1.1.6.20", false, r)).matches("Version 1\\.1\\.7\\.0 is available\\. Download it at http://.*/files/update\\.apk"));
        assertEquals("Version 1.1.7.0 is available in the store.", text(r -> api.getAppVersion("1.1.6.20", true, r)));
        assertEquals("Your app is up to date.", text(r -> api.getAppVersion("1.1.7.0", false, r)));
        // saveNumber refuses an empty number and saves a filled one.
        assertEquals("error: Mobile number cannot be empty.", text(r -> api.saveNumber(token, "Maria", "", r)));
        assertEquals("Contact saved.", text(r -> api.saveNumber(token, "Maria", "09170000002", r)));
    }

    /** The reply as text: results as text (models as JSON), errors as "error: ". */
    private static String text(Consumer<Reply> request) {
        // Strings pass through unchanged; any other reply, a model or a List, is written as JSON,
        // so a list of strings becomes a JSON array.
        Object reply = call(request);
        return reply instanceof String ? (String) reply : new Gson().toJson(reply);
    }

    /**
     * checkFbUid answers through one of two callbacks: exists with text, or login with a token,
     * which gets a "login " prefix so both cases come back as one string.
     */
    private String fbUid(String uid) {
        Reply exists = new Reply();
        Reply login = new Reply();
        new ApiService(context).checkFbUid(uid, exists, login);
        waitFor(() -> exists.done || login.done);
        return exists.done ? (String) exists.value : "login " + login.value;
    }
}
