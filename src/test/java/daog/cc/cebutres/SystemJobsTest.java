/*
 * Drives three system-facing paths through the app's own classes. These are notification topic
 * switches persisted in Session, push messages and token updates handled by
 * MyFirebaseMessagingService, and SMS sending through SmsHelper with Robolectric's shadow
 * SmsManager. The private helpers read results back from the switch rows, the shadow
 * NotificationManager, WorkManager's queue and, by reflection, the backend object's user map.
 * Context, sign-up and waitFor come from AppTest.
 */
package daog.cc.cebutres;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import daog.cc.cebutres.Activities.DrawerActivity;
import daog.cc.cebutres.Activities.LoginActivity;
import daog.cc.cebutres.Activities.NotificationsActivity;
import daog.cc.cebutres.Helpers.MyFirebaseMessagingService;
import daog.cc.cebutres.Helpers.MyWorker;
import daog.cc.cebutres.Helpers.SmsHelper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Notification topics, push messages and SMS. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest extends AppTest {

    @Test
    public void topicSwitchesAreKeptAcrossVisits() {
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        // The rows are results, promos and cut-off, in that order, and all are on for a new
        // install; positions 0, 1 and 2 below refer to them.
        assertEquals("BACK\nDraw Results\nPromos\nCut-off Reminders\n", StartApp.visibleTexts(screen.getWindow().getDecorView()));
        assertEquals("true true true", switches(screen));

        // Turning off row 1 must store false for viking_promos and leave the others true.
        topicSwitch(screen, 1).performClick();
        Session session = new Session(context);
        assertTrue(!session.getNotification("viking_promos") && session.getNotification("viking_results"));
        // Scrolled away, the row is reused for another topic, then shows this one again
        RecyclerView list = screen.findViewById(R.id.recycler_notifications);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        // Rebinding row 1's holder to position 2 must not write its unchecked state into
        // viking_cutoff; the next assertion shows the switch listener stayed quiet during the
        // bind.
        list.getAdapter().bindViewHolder(row, 2);
        assertTrue(!session.getNotification("viking_promos") && session.getNotification("viking_cutoff"));
        // Bound back to position 1, the recycled switch reads the saved false again, so the state
        // lives in Session, not in the view.
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals("true false true", switches(screen));
        // Subscribed at start: only the topics still on
        NotificationsActivity.setupNotifications(session, context.getResources());

        // A new instance reads the saved choices, with promos still off. Turning it back on stores
        // true, and a third instance shows all three on.
        NotificationsActivity again = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        assertEquals("true false true", switches(again));
        topicSwitch(again, 1).performClick();
        assertTrue(session.getNotification("viking_promos"));
        assertEquals("true true true", switches(Robolectric.buildActivity(NotificationsActivity.class).setup().get()));
    }

    @Test
    public void pushMessagesNotifyScheduleWorkAndTheTokenGoesAtLogin() throws Exception {
        // create() without binding gives a service instance, so onMessageReceived and onNewToken
        // are called directly on it.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle message = new Bundle();
        // gcm.n.e set to "1" makes RemoteMessage treat the bundle as a notification message, so
        // its title and body come from the gcm.n keys below.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Draw results");
        message.putString("gcm.n.body", "SWERTRES 11AM: 3-8-1");
        // The MyWorker request count taken before any message serves as the baseline.
        int before = work();
        service.onMessageReceived(new RemoteMessage(message));
        assertEquals("cebutres_notification_channel|Draw results|SWERTRES 11AM: 3-8-1", lastNotification());
        // Without a game key, the message only notifies and no work is queued.
        assertEquals(before, work());

        // With a game key added, the same handler also queues one MyWorker request, so the count
        // rises by exactly one; the notification again replaces the one under id 1.
        message.putString("game", "2");
        message.putString("gcm.n.body", "SWERTRES 4PM: 0-5-5");
        service.onMessageReceived(new RemoteMessage(message));
        assertEquals("cebutres_notification_channel|Draw results|SWERTRES 4PM: 0-5-5", lastNotification());
        assertEquals(before + 1, work());

        // The token reaches the service before anyone is signed in. After the login, the backend's
        // record for this user holds it as registrationId, so it travels with the login.
        String phone = newUser();
        service.onNewToken("fcm-token-" + phone);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.edit_phone_number)).setText(phone);
        ((android.widget.EditText) login.findViewById(R.id.edit_password)).setText("secret123");
        login.findViewById(R.id.btn_login).performClick();
        // Login has succeeded once it starts the next activity. Peek leaves that intent queued, so
        // the next line can take it and check that it is DrawerActivity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(DrawerActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("fcm-token-" + phone, backendUser(phone, "registrationId"));
    }

    @Test
    public void smsAsksForThePermissionThenSendsAndReports() throws Exception {
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without SEND_SMS granted, the helper asks for it with SMS_REQUEST_CODE and sends
        // nothing, which the null last-sent params confirm.
        SmsHelper.sendSMS(screen, "Ticket 123456-789012: 3-8-1 S 10.00", "09170000002");
        assertEquals(SmsHelper.SMS_REQUEST_CODE, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        assertNull(radio.getLastSentTextMessageParams());

        // Once the permission is granted, the same call sends at once and passes the number and
        // text unchanged.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        SmsHelper.sendSMS(screen, "Ticket 123456-789012: 3-8-1 S 10.00", "09170000002");
        ShadowSmsManager.TextSmsParams sent = radio.getLastSentTextMessageParams();
        assertEquals("09170000002|Ticket 123456-789012: 3-8-1 S 10.00", sent.getDestinationAddress() + "|" + sent.getText());
        // Firing the sent and delivery PendingIntents with a result code plays the radio's
        // reports, and the helper turns each one into a toast.
        sent.getSentIntent().send(Activity.RESULT_OK);
        waitFor(() -> true);
        assertEquals("SMS sent", ShadowToast.getTextOfLatestToast());
        sent.getDeliveryIntent().send(Activity.RESULT_OK);
        waitFor(() -> true);
        assertEquals("SMS delivered", ShadowToast.getTextOfLatestToast());

        SmsHelper.sendSMS(screen, "Second", "09170000002");
        // A failed send reports its error code, and RESULT_ERROR_RADIO_OFF maps to the radio-off
        // toast.
        radio.getLastSentTextMessageParams().getSentIntent().send(SmsManager.RESULT_ERROR_RADIO_OFF);
        waitFor(() -> true);
        assertEquals("SMS not sent: radio off", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the switch of the row-th laid-out child. Children match adapter positions only while
     * the list is unscrolled, which holds for these three short rows.
     */
    private static Switch topicSwitch(Activity screen, int row) {
        RecyclerView list = screen.findViewById(R.id.recycler_notifications);
        return list.getChildAt(row).findViewById(R.id.switch_notification);
    }

    private static String switches(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_notifications);
        StringBuilder states = new StringBuilder();
        // Joins every row's checked state with spaces; for example, "true false true" means promos
        // is off.
        for (int i = 0; i < list.getChildCount(); i++) {
            states.append(i > 0 ? " " : "").append(topicSwitch(screen, i).isChecked());
        }
        return states.toString();
    }

    private String lastNotification() {
        // Both push messages post under id 1, so the second replaces the first and this always
        // reads the latest one, formatted as channel|title|text.
        Notification n = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
        return n.getChannelId() + "|" + n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT);
    }

    /** MyWorker requests WorkManager holds; WorkManager runs on its own threads, so give it a moment. */
    private int work() throws Exception {
        Thread.sleep(300);
        // WorkManager tags each request with its worker's class name, so this counts every
        // MyWorker request enqueued, finished or not. The sleep lets an enqueue in flight land
        // before the query.
        return WorkManager.getInstance(context).getWorkInfosByTag(MyWorker.class.getName()).get(10, TimeUnit.SECONDS).size();
    }

    /** A field of the stand-in backend's record of the user. */
    private static String backendUser(String phone, String field) throws Exception {
        // Reflection reaches the backend object's private users map, keyed by phone, and then the
        // named String field of that user; an unknown phone gives a null user and a
        // NullPointerException.
        Field users = backend.getClass().getDeclaredField("users");
        users.setAccessible(true);
        Object user = ((Map<?, ?>) users.get(backend)).get(phone);
        Field value = user.getClass().getDeclaredField(field);
        value.setAccessible(true);
        return (String) value.get(user);
    }
}
