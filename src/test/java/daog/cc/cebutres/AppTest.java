package daog.cc.cebutres;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import backend.BackendStub;

import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.Result;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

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
        context = RuntimeEnvironment.getApplication();
        UserSingleton.getInstance().clear();
        StartApp.startProviders();
    }

    private static BackendStub startBackendStub() {
        try (ServerSocket socket = new ServerSocket(0)) {
            int port = socket.getLocalPort();
            socket.close();
            System.setProperty("cebutres.api_url", "http://127.0.0.1:" + port + "/");
            return BackendStub.start(port, "stubs/backend/data.json");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, as replies from the backend come in. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static int users = 0;

    /** Registers a new account through ApiService, verifies it with the code the stand-in sent,
     *  saves its token and returns its phone number (password "secret123"). */
    protected String newUser() {
        String phone = "0918" + (1000000 + System.nanoTime() % 8000000 + users++);
        AtomicReference<String> reply = new AtomicReference<>();
        ApiService service = new ApiService(context);
        service.registerUser("Test User", "secret123", "t@example.com", phone, "", "", "Cebu", "Cebu City", "0722",
                callback(reply));
        waitFor(() -> reply.get() != null);
        reply.set(null);
        service.verifyCode(phone, backend.lastSms(phone).replaceAll("\\D", ""), callback(reply));
        waitFor(() -> reply.get() != null);
        context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putString("token", reply.get()).commit();
        return phone;
    }

    private static Result.ResultCallback<String> callback(AtomicReference<String> reply) {
        return new Result.ResultCallback<String>() {
            @Override
            public void resultResponse(String result) {
                reply.set(result);
            }

            @Override
            public void onError(String message) {
                reply.set("error: " + message);
            }
        };
    }

    /** The texts the latest dialog shows. */
    protected static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null ? "" : StartApp.visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Logs in through ApiService and saves the token where the screens read it. */
    protected String login(String phone, String password) {
        AtomicReference<String> token = new AtomicReference<>();
        new ApiService(context).login(phone, password, "1.1.6.20", callback(token));
        waitFor(() -> token.get() != null);
        context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putString("token", token.get()).commit();
        return token.get();
    }
}
