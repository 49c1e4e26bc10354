/*
 * Sends one text message from an Activity and asks for SEND_SMS permission first if it is missing.
 * Without permission it only makes the request, tagged with SMS_REQUEST_CODE, and sendSMS must be
 * called again after the grant. With permission it registers SmsReceiverSent and
 * SmsReceiverDelivered for the SMS_SENT and SMS_DELIVERED broadcasts and hands matching
 * PendingIntents to SmsManager, so the receivers get the send and delivery status.
 */
package daog.cc.cebutres.Helpers;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SmsHelper {

    /**
     * The Activity matches this code in onRequestPermissionsResult to recognise the SMS permission
     * answer.
     */
    public static int SMS_REQUEST_CODE = 1328;
    String SENT = "SMS_SENT";

    public static void sendSMS(Activity context, String message, String number){
        if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.SEND_SMS}, SMS_REQUEST_CODE);
        }else{
            // Any exception while sending is swallowed, so the caller gets neither a return value
            // nor an exception on failure.
            try {

                PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), 0);
                PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED"), 0);


                context.registerReceiver(new SmsReceiverSent(), new IntentFilter("SMS_SENT"));
                context.registerReceiver(new SmsReceiverDelivered(), new IntentFilter("SMS_DELIVERED"));

                SmsManager sms = SmsManager.getDefault();
                sms.sendTextMessage(number, null, message, sentPI, deliveredPI);

            } catch (Exception e) {
            }
        }
    }
}
