/*
 * Build-wide switches and the backend base URL read by the rest of the app; the cebutres.api_url
 * system property overrides the URL.
 */
package daog.cc.cebutres;

public class Constants {
    // Base URL of the backend; every endpoint name is appended to it, so it ends in "/".
    public static final String API_URL = System.getProperty("cebutres.api_url", "http://127.0.0.1:8089/");
    public static final boolean DEV = false;
    public static final boolean NO_CONNECTION = false;
    // Suffix of every notification topic; empty outside the sandbox.
    public static final String NOTIFICATION_SANDBOX = "";
    // Installed from the APK that check_app_version names, not from a store.
    public static final boolean NOT_APP_STORE = true;
}
