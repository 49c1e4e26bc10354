/*
 * Holds the connected printer's output stream for the rest of the app to share, and formats epoch
 * milliseconds as text.
 */
package daog.cc.cebutres;

import android.content.Context;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Config {
    // Stream of the connected Bluetooth printer, set by DetectPrinterActivity.
    public static OutputStream outputStream;

    public static String EpochToDate(Context context, long epochMillis, String format) {
        // Uses the device's default locale and time zone; a new formatter is built on each call,
        // so no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(epochMillis));
    }
}
