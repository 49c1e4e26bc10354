/*
 * Turns the delivery report for one SMS into a short toast, then unregisters itself.
 */
package daog.cc.cebutres.Helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/** Reports whether the SMS that SmsHelper sent reached the recipient. */
public class SmsReceiverDelivered extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any result code other than RESULT_OK counts as not delivered.
        if (getResultCode() == Activity.RESULT_OK) {
            Toast.makeText(context, "SMS delivered", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "SMS not delivered", Toast.LENGTH_SHORT).show();
        }
        // SmsHelper registers a new receiver for every message.
        context.unregisterReceiver(this);
    }
}
