/*
 * Maps the sent status of one SMS to a toast message, then unregisters the receiver once it has
 * reported.
 */
package daog.cc.cebutres.Helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

/** Reports whether the SMS that SmsHelper sent left the phone. */
public class SmsReceiverSent extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String message;
        // The system attaches this result code when it fires the sent PendingIntent.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                message = "SMS sent";
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                message = "SMS not sent: no service";
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                message = "SMS not sent: radio off";
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                message = "SMS not sent: no PDU";
                break;
            // Any other code, such as RESULT_ERROR_GENERIC_FAILURE, gets the plain message.
            default:
                message = "SMS not sent";
                break;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        // SmsHelper registers a new receiver for every message.
        context.unregisterReceiver(this);
    }
}
