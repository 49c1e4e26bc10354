/*
 * Lists claims in item_claim rows showing reference number, date, description and status, with a
 * details button and an optional receipt button. Details opens an info dialog with the claim
 * message. The receipt button is shown only when the claim has an image URL and passes that URL to
 * Utility.showReceipt. The adapter takes an Activity rather than a plain Context and hands it to
 * both Utility dialogs.
 */
package daog.cc.cebutres.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Models.Claim;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.util.List;

public class RecyclerViewClaimsAdapter extends RecyclerView.Adapter<RecyclerViewClaimsAdapter.RVViewHolder> {

    Activity mContext;
    List<Claim> mData;

    public RecyclerViewClaimsAdapter(Activity mContext, List<Claim> mData){
        this.mContext = mContext;
        this.mData = mData;
    }


    @NonNull
    @Override
    public RVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_claim,parent,false);
        return new RVViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RVViewHolder holder, int position) {

        // Builds three lines of labelled text; a null field shows as the word null, since string
        // concatenation turns null into "null".
        holder.textInfo.setText("Reference #: " + mData.get(position).getRefno() + "\nDate: " + mData.get(position).getDateString() + "\nDesciption: " + mData.get(position).getDescription());
        holder.textStatus.setText(mData.get(position).getStatus());

        holder.btnDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "";
                // A null message opens the dialog with empty text instead of "null".
                if (mData.get(position).getMessage() != null)
                   msg += mData.get(position).getMessage();
                Utility.showInfoMessage(mContext,"Details", msg);
            }
        });

        // Only null hides the receipt button, so an empty URL still shows it. Visibility is set in
        // both branches because holders are recycled between claims that have a receipt and claims
        // that do not.
        if (mData.get(position).getImageUrl() != null) {
            holder.btnReceipt.setVisibility(View.VISIBLE);
            String imageUrl = mData.get(position).getImageUrl();
            holder.btnReceipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.showReceipt(mContext,"Details", imageUrl);
                }
            });
        } else {
            holder.btnReceipt.setVisibility(View.GONE);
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
        private Button btnReceipt;
        public RVViewHolder(@NonNull View itemView) {
            super(itemView);

            textStatus = itemView.findViewById(R.id.text_status);
            textInfo = itemView.findViewById(R.id.text_info);
            btnDescription = itemView.findViewById(R.id.btn_description);
            btnReceipt = itemView.findViewById(R.id.btn_receipt);
        }
    }


}
