/*
 * Firebase Cloud Messaging entry point for the app. Every incoming message is shown as
 * notification id 1 on the cebutres_notification_channel channel, using the message's own title
 * and body when it has a notification part. A message with a data payload also queues a one-off
 * MyWorker job through WorkManager. A refreshed registration token is saved in the "Prefs" shared
 * preferences under FCM_REGISTRATION_ID and then passed to sendRegistrationToServer, which only
 * logs it.
 */
package daog.cc.cebutres.Helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import daog.cc.cebutres.Activities.DashboardActivity;
import daog.cc.cebutres.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Public key under which onNewToken stores the registration token in the "Prefs" preferences.
     */
    public static final String FCM_REGISTRATION_ID = "FCMRegistrationID";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // Only messages with a non-empty data map queue background work; notification-only
        // messages skip it.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());

            scheduleJob();
        }

        String notificationBody = "";

        // Defaults for messages without a notification part, which gives a notification with a
        // fixed title and an empty body.
        String notificationTitle = "Viking";
        if (remoteMessage.getNotification() != null) {
            notificationTitle = remoteMessage.getNotification().getTitle();
            notificationBody =  remoteMessage.getNotification().getBody();
            Log.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // On Android 8.0 and later the system shows the notification only if a channel with this
        // id already exists; this method does not create it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),"cebutres_notification_channel")
                .setSmallIcon(R.drawable.ic_notification_viking)
                .setContentTitle(notificationTitle)
                .setContentText(notificationBody)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // Every message reuses notification id 1, so a new message replaces the one shown before
        // instead of stacking.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.getApplicationContext());

        // notificationId is a unique int for each notification that you must define
        notificationManager.notify(1, builder.build());

    }

    @Override
    public void onNewToken(String token) {
        Log.e(TAG, "Refreshed token: " + token);

        // commit writes synchronously, so the token is stored before it is passed on.
        // MyInAppPurchaseHelper reads its login token from the same "Prefs" file.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FCM_REGISTRATION_ID, token);
        editor.commit();

        sendRegistrationToServer(token);
    }


    /**
     * A OneTimeWorkRequest with no constraints. WorkManager.getInstance() without a Context
     * depends on WorkManager having been initialised for the app.
     */
    private void scheduleJob() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class)
                .build();
        WorkManager.getInstance().beginWith(work)
                .enqueue();
    }
    private void handleNow() {
        Log.e(TAG, "Short lived task is done.");
    }
    private void sendRegistrationToServer(String token) {
        Log.e("REGID", token);
    }
    /**
     * Builds a notification that opens DashboardActivity, clearing any activities above it if it
     * is already in the task, and cancels itself when tapped.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification_viking)
                        .setContentTitle(getString(R.string.fcm_message))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Uses id 0, separate from id 1 in onMessageReceived, so the two paths do not replace each
        // other's notifications.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
