/*
 * Base class for the job tests: it starts one BackendStub server on a free port, points the API
 * URL property at it, resets shared app state before each test and cancels pending requests after
 * it. Requests go through call, which hands a Reply to an ApiService method and runs the main
 * looper through waitFor until the reply arrives. newUser and login create accounts and save their
 * tokens in the "Prefs" preferences, where the screens read them. prefs, token and dialogText give
 * tests what the screens left behind.
 */
package daog.cc.cebutres;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import backend.BackendStub;

import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.Result;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the job tests: the backend stand-in on the port of Constants.API_URL, and waits. */
public abstract class AppTest {
    /** Started once per test class loader, on a free port that Constants.API_URL then names. */
    protected static final BackendStub backend = startBackendStub();
    protected Context context;

    @Before
    public void startApp() {
        // Before each test the user singleton is cleared, so nothing a previous test stored there
        // carries over.
        context = RuntimeEnvironment.getApplication();
        UserSingleton.getInstance().clear();
        StartApp.startProviders();
    }

    /** Replies still on their way belong to this test's screens: none reaches the next test. */
    @After
    public void cancelRequests() {
        // Cancels every request still in the queue, using a filter that accepts all of them.
        HttpRequestHelper.getRequestQueue(context).cancelAll(request -> true);
    }

    private static BackendStub startBackendStub() {
        // Binding port 0 lets the system pick a free port; the socket is closed before the server
        // binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            int port = socket.getLocalPort();
            socket.close();
            // Being reached from a static field initializer, this sets the property once, before
            // any test method runs.
            System.setProperty("cebutres.api_url", "http://127.0.0.1:" + port + "/");
            return BackendStub.start(port, "stubs/backend/data.json");
        } catch (IOException e) {
            // Without a port there is no backend, so failing class setup stops every test.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, as replies from the backend come in. */
    public static void waitFor(BooleanSupplier condition) {
        // Allows 15000 ms, that is 15 seconds, for the condition to hold before failing with
        // "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs what is queued on the main looper, where replies are handled, then
            // sleeps 20 ms so the backend and request threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, without the condition holding.
                return;
            }
        }
        // Once the condition holds, the looper runs once more so work the reply posted is done
        // before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Counts newUser calls, so two numbers made with the same nanoTime remainder still differ.
     */
    private static int users = 0;

    /** Registers a new account through ApiService, verifies it with the code the stand-in sent,
     *  saves its token and returns its phone number (password "secret123"). */
    protected String newUser() {
        // Example: a remainder of 2345678 with users at 3 gives 1000000 + 2345678 + 3 = 3345681
        // and so "09183345681".
        String phone = "0918" + (1000000 + System.nanoTime() % 8000000 + users++);
        ApiService service = new ApiService(context);
        call(r -> service.registerUser("Test User", "secret123", "t@example.com", phone, "", "", "Cebu", "Cebu City", "0722", r));
        // The verify call answers with the token; the code is the digits of the latest SMS sent to
        // the number.
        String token = call(r -> service.verifyCode(phone, backend.lastSms(phone).replaceAll("\\D", ""), r));
        prefs().edit().putString("token", token).commit();
        return phone;
    }

    /** Any ApiService callback: keeps the result (a list for list calls), or "error: " + message. */
    @SuppressWarnings("rawtypes")
    protected static class Reply implements Result.ResultCallback, Result.ResultsCallback {
        public Object value;
        /**
         * done is volatile and written after value, so a thread that sees done as true also sees
         * value.
         */
        public volatile boolean done;

        public void resultResponse(Object result) {
            value = result;
            done = true;
        }

        /**
         * The cast picks the Object overload; without it this method would call itself.
         */
        public void resultResponse(List list) {
            resultResponse((Object) list);
        }

        /**
         * Errors become a String reply, so callers tell them apart from results only by the
         * "error: " prefix.
         */
        public void onError(String message) {
            resultResponse("error: " + message);
        }
    }

    /** Makes the request, waits for its reply and returns it: the result, or "error: " + message. */
    @SuppressWarnings("unchecked")
    protected static <T> T call(Consumer<Reply> request) {
        Reply reply = new Reply();
        request.accept(reply);
        waitFor(() -> reply.done);
        // The cast is unchecked: a reply of another type fails where the caller assigns it, for
        // example an "error: " String where a List was expected.
        return (T) reply.value;
    }

    /** The items a list request answers; fails on an error. */
    @SuppressWarnings("unchecked")
    protected static <T> List<T> list(Consumer<Reply> request) {
        Object reply = call(request);
        // The message is the reply itself, so a failed list call shows its error text.
        assertTrue(String.valueOf(reply), reply instanceof List);
        return (List<T>) reply;
    }

    /** The text of the screen's text view with the id. */
    protected static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts the latest dialog shows. */
    protected static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // With no dialog yet this is an empty string, so contains checks inside waitFor keep
        // polling instead of failing.
        return dialog == null ? "" : StartApp.visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Logs in through ApiService and saves the token where the screens read it. */
    protected String login(String phone, String password) {
        String token = call(r -> new ApiService(context).login(phone, password, "1.1.6.20", r));
        prefs().edit().putString("token", token).commit();
        return token;
    }

    protected SharedPreferences prefs() {
        // Every helper reads and writes the one "Prefs" file in private mode.
        return context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    }

    /** The token the screens read. */
    protected String token() {
        return prefs().getString("token", null);
    }
}
