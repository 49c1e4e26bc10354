/*
 * Lists buy requests, one item_buy_request row each, showing the request date, amount and status
 * with a details button and a confirm button. Cancelled requests show only text. For the others,
 * details opens an info dialog with the request message, and confirm is offered only while the
 * request has no attachment. Pressing confirm hands the request to the
 * OnBuyRequestItemConfirmDelegate given at construction, which decides what confirming does.
 */
package daog.cc.cebutres.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Interfaces.OnBuyRequestItemConfirmDelegate;
import daog.cc.cebutres.Models.BuyRequest;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.util.List;

public class RecyclerViewBuyRequestAdapter extends RecyclerView.Adapter<RecyclerViewBuyRequestAdapter.RVViewHolder> {

    Context mContext;
    List<BuyRequest> mData;

    /**
     * Called back on confirm, so it must be non-null whenever a row without an attachment can be
     * tapped.
     */
    OnBuyRequestItemConfirmDelegate onBuyRequestItemConfirmDelegate;

    public RecyclerViewBuyRequestAdapter(Context mContext, List<BuyRequest> mData, OnBuyRequestItemConfirmDelegate onBuyRequestItemConfirmDelegate){
        this.mContext = mContext;
        this.mData = mData;
        this.onBuyRequestItemConfirmDelegate = onBuyRequestItemConfirmDelegate;
    }


    @NonNull
    @Override
    public RVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_buy_request,parent,false);
        return new RVViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RVViewHolder holder, int position) {

        holder.textInfo.setText(mData.get(position).getDateRequested() + "\n" + mData.get(position).getAmount());
        holder.textStatus.setText(mData.get(position).getStatus());
        // Both buttons are made visible again first because a recycled holder may come from a
        // cancelled row that hid them.
        holder.btnDescription.setVisibility(View.VISIBLE);
        holder.btnConfirmRequest.setVisibility(View.VISIBLE);

        // Matches any status containing "cancel" in any case, for example "Cancelled". Returning
        // here leaves both buttons hidden and sets no new listeners, and getStatus must not be
        // null.
        if (mData.get(position).getStatus().toLowerCase().contains("cancel")) {
            holder.btnDescription.setVisibility(View.GONE);
            holder.btnConfirmRequest.setVisibility(View.GONE);
            return;
        }

        holder.btnDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "";
                // A missing request or a null message leaves msg empty, so the dialog still opens,
                // with empty text.
                if (mData.get(position) != null) {
                    if (mData.get(position).getMessage() != null)
                        msg += mData.get(position).getMessage();
                }
                Utility.showInfoMessage(mContext,"Details", Utility.renderNextLine(msg.trim()));
            }
        });

        String attachment = mData.get(position).getAttachment();

        // An empty attachment string counts as no attachment, so confirm stays available; once any
        // attachment text is present, the button is both hidden and disabled.
        if (attachment != null && !attachment.isEmpty()) {
            holder.btnConfirmRequest.setEnabled(false);
            holder.btnConfirmRequest.setVisibility(View.GONE);
        } else {
            holder.btnConfirmRequest.setEnabled(true);
            holder.btnConfirmRequest.setVisibility(View.VISIBLE);
            holder.btnConfirmRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBuyRequestItemConfirmDelegate.onBuyRequestItemConfirmed(mData.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class RVViewHolder extends RecyclerView.ViewHolder {
        private TextView textInfo;
        private TextView textStatus;
        private Button btnDescription;
        private Button btnConfirmRequest;

        public RVViewHolder(@NonNull View itemView) {
            super(itemView);

            textInfo = itemView.findViewById(R.id.text_info);
            textStatus = itemView.findViewById(R.id.text_status);
            btnDescription = itemView.findViewById(R.id.btn_description);
            btnConfirmRequest = itemView.findViewById(R.id.btn_confirm_request);
        }
    }


}
