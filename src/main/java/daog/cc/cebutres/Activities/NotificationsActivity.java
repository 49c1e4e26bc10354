/*
 * Manages push-notification topics and the screen where they are switched on and off. The static
 * helpers subscribe this install to a Firebase Messaging topic for each channel whose flag is
 * stored in Session, using the "viking_" prefix plus the channel code plus
 * Constants.NOTIFICATION_SANDBOX. The activity builds three lists that must line up by index
 * (display names, channel codes and current switch states) and passes them with the Session to the
 * adapter.
 */
package daog.cc.cebutres.Activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;

import daog.cc.cebutres.Adapter.RecyclerViewNotificationsAdapter;
import daog.cc.cebutres.Constants;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationsActivity extends AppCompatActivity implements View.OnClickListener {
  public static final String CHANNEL_PREFIX = "viking_";

  private RecyclerView recyclerView;
  private LinearLayout linearBack;

  private RecyclerViewNotificationsAdapter adapter;

  private List<String> list;
  private List<String> codeList;
  private List<Boolean> switchList;

  private Session session;

  /**
   * Subscribes only the channels whose flag in Session is true and never unsubscribes any; for a
   * code "news" the key checked is "viking_news".
   */
  public static void setupNotifications(Session session, Resources resources) {
    List<String> list = Arrays.asList(resources.getStringArray(R.array.notifications_channels));
    String channel;
    for (String code : list) {
      channel = CHANNEL_PREFIX + code;
      Log.e("CHANNEL", channel + " " + session.getNotification(channel));
      if (session.getNotification(channel)) {
        listenToTopic(channel);
      }
    }
  }
  
  /**
   * Adds Constants.NOTIFICATION_SANDBOX to the given name, so callers pass the topic without that
   * suffix.
   */
  public static void listenToTopic(String channel) {
    FirebaseMessaging.getInstance().subscribeToTopic(channel+ Constants.NOTIFICATION_SANDBOX);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_notifications);
    linearBack = findViewById(R.id.linear_back_button);
    recyclerView = findViewById(R.id.recycler_notifications);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    session = new Session(this);

    list = Arrays.asList(getResources().getStringArray(R.array.notifications_channel_names));
    codeList = Arrays.asList(getResources().getStringArray(R.array.notifications_channels));

    switchList = new ArrayList<>();
    String channel;
    // The loop runs over the names array and indexes the codes array by the same position, so the
    // codes array must be at least as long as the names array.
    for (int i = 0; i < list.size(); i++) {
      channel = CHANNEL_PREFIX + codeList.get(i);
      switchList.add(session.getNotification(channel));
    }

    adapter = new RecyclerViewNotificationsAdapter(this, list, codeList, switchList, session);
    recyclerView.setAdapter(adapter);

    linearBack.setOnClickListener(this);
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  @Override
  public void onClick(View v) {
    finish();
  }
}
