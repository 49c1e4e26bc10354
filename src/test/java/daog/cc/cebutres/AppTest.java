package daog.cc.cebutres;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import backend.BackendStub;

import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.Result;

import java.io.IOException;
import java.net.BindException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the job tests: the backend stand-in on the port of Constants.API_URL, and waits. */
public abstract class AppTest {
    protected static BackendStub backend;
    protected Context context;

    @Before
    public void startBackend() throws IOException {
        context = RuntimeEnvironment.getApplication();
        UserSingleton.getInstance().clear();
        if (backend == null) {
            try {
                backend = BackendStub.start(new URL(Constants.API_URL).getPort(), "stubs/backend/data.json");
            } catch (BindException e) {
                // already started by an earlier test class loader in this run
            }
        }
        StartApp.startProviders();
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

    /** Logs in through ApiService and saves the token where the screens read it. */
    protected String login(String phone, String password) {
        AtomicReference<String> token = new AtomicReference<>();
        new ApiService(context).login(phone, password, "1.1.6.20", new Result.ResultCallback<String>() {
            @Override
            public void resultResponse(String result) {
                token.set(result);
            }

            @Override
            public void onError(String message) {
                token.set("error: " + message);
            }
        });
        waitFor(() -> token.get() != null);
        context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putString("token", token.get()).commit();
        return token.get();
    }
}
