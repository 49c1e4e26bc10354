/*
 * Shows one row per notification topic with a title and an on/off switch. It keeps the switch, the
 * given switchState list, the Session and the Firebase Cloud Messaging topic subscription in step.
 * Turning a switch on records the new state, calls session.clearNotification and subscribes to the
 * topic; turning it off calls session.setNotification with false and unsubscribes. Rows also hide
 * the divider under the last item and tint the switch thumb and track where the platform version
 * allows.
 */
package daog.cc.cebutres.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;

import daog.cc.cebutres.Constants;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Session;

import java.util.List;

public class RecyclerViewNotificationsAdapter extends RecyclerView.Adapter<RecyclerViewNotificationsAdapter.RVViewHolder> {

    Context mContext;
    List<String> mData;
    /**
     * mData, codeNames and switchState are all read at the same position, so they must have the
     * same length and order; codeNames supplies the topic part and mData the shown title.
     */
    List<String> codeNames;
    List<Boolean> switchState;
    Session session;

    public RecyclerViewNotificationsAdapter(Context mContext,
                                            List<String> mData,
                                            List<String> codeNames,
                                            List<Boolean> switchState, Session session){
        this.switchState = switchState;
        this.mContext = mContext;
        this.mData = mData;
        this.codeNames = codeNames;
        this.session = session;
    }


    @NonNull
    @Override
    public RVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_notification,parent,false);
        return new RVViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RVViewHolder holder, int position) {

        holder.textTitle.setText(mData.get(position));

        // The starting state comes from switchState, and toggling the switch writes back into that
        // list. A recycled row's listener, still for its old position, is dropped before the state
        // is set.
        holder.switchButton.setOnCheckedChangeListener(null);
        holder.switchButton.setChecked(switchState.get(position));
        holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchState.set(position, isChecked);
                if (isChecked) {
                    // you are now subbed to this and will recieve any notifcations for this topic
                    session.clearNotification("viking_" + codeNames.get(position) + Constants.NOTIFICATION_SANDBOX);
                    // The topic name is "viking_" plus the code name plus the
                    // Constants.NOTIFICATION_SANDBOX suffix. Both branches build it the same way,
                    // so subscribe and unsubscribe target the same topic.
                    FirebaseMessaging.getInstance().subscribeToTopic("viking_" + codeNames.get(position) + Constants.NOTIFICATION_SANDBOX);
                }
                else  {
                    // unsub from topic, you won't recieve those notifications
                    session.setNotification("viking_" + codeNames.get(position) + Constants.NOTIFICATION_SANDBOX, false);
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("viking_" + codeNames.get(position) + Constants.NOTIFICATION_SANDBOX);
                }
            }
        });


        // The last row hides its divider; INVISIBLE rather than GONE keeps the divider's space, so
        // the last row keeps the same height as the others.
        if (codeNames.size() - 1 == position) {
            holder.imgDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.imgDivider.setVisibility(View.VISIBLE);
        }


        // ColorStateList uses the first state set that matches, so the order here matters: a
        // disabled switch gets colorPrimary, an enabled checked one gets colorAccent, and the
        // empty set matches everything else, giving light gray.
        int states[][] = {{-android.R.attr.state_enabled}, {android.R.attr.state_checked}, {}};

        int thumbColors[] = {mContext.getResources().getColor(R.color.colorPrimary), mContext.getResources().getColor(R.color.colorAccent), Color.LTGRAY};


        ColorStateList thumbStateList = new ColorStateList(states, thumbColors);
        // setThumbTintList exists from API 23 (M), so older devices keep the default thumb colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.switchButton.setThumbTintList(thumbStateList);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Track tint is colorPrimary when disabled and light gray otherwise, blended over the
            // track drawable with OVERLAY mode, and applied only on API 24 (N) and above.
            ColorStateList trackStateList = new ColorStateList(new int[][] {{-android.R.attr.state_enabled},  {}}, new int[] {mContext.getColor(R.color.colorPrimary), Color.LTGRAY });
            holder.switchButton.setTrackTintList(trackStateList);
            holder.switchButton.setTrackTintMode(PorterDuff.Mode.OVERLAY);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class RVViewHolder extends RecyclerView.ViewHolder {
        private TextView textTitle;
        private Switch switchButton;
        private ImageView imgDivider;
        public RVViewHolder(@NonNull View itemView) {
            super(itemView);

            imgDivider = itemView.findViewById(R.id.img_divider);
            textTitle = itemView.findViewById(R.id.text_notification_name);
            switchButton = itemView.findViewById(R.id.switch_notification);
        }
    }


}
