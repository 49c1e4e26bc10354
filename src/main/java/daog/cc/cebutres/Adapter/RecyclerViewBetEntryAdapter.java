/*
 * Lists the bet entries being built, one item_bet_entry row each, with bet number, amount, winning
 * amount and a delete button. Two flags set before binding change what each row shows: hideType
 * drops the Rambol/Straight label, and hideWinning hides the winning amount. Deleting edits the
 * list passed in, so the caller's list shrinks too.
 */
package daog.cc.cebutres.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Models.BetEntry;
import daog.cc.cebutres.R;

import java.util.List;

public class RecyclerViewBetEntryAdapter extends RecyclerView.Adapter<RecyclerViewBetEntryAdapter.RVViewHolder> {

    Context mContext;
    List<BetEntry> mData;

    /**
     * Both flags are read only in onBindViewHolder, so a change made after rows are shown needs a
     * notify call before it takes effect.
     */
    boolean hideType = false;
    boolean hideWinning = false;

    public RecyclerViewBetEntryAdapter(Context mContext, List<BetEntry> mData){
        this.mContext = mContext;
        this.mData = mData;
    }

    public void setHideType(boolean hide) {
        this.hideType = hide;
    }

    public void setHideWinning(boolean hide) {
        this.hideWinning = hide;
    }

    @NonNull
    @Override
    public RVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_bet_entry,parent,false);
        return new RVViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RVViewHolder holder, int position) {

        // With hideType off, the text becomes for example "123 Rambol" when isRambol is true, or
        // "123 Straight" otherwise.
        if (hideType)
            holder.textBetNumber.setText(mData.get(position).getBetNumber());
        else
            holder.textBetNumber.setText(mData.get(position).getBetNumber() + " " + (mData.get(position).isRambol() ? "Rambol" : "Straight"));
        holder.textWinningAmount.setVisibility(hideWinning ? View.GONE : View.VISIBLE);
        holder.textAmount.setText(String.valueOf(mData.get(position).getAmount()));

        holder.textWinningAmount.setText(mData.get(position).getWinningAmount());

        holder.btnDeleteEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entry at the position captured when this row was bound;
                // notifyDataSetChanged then rebinds every row, which sets new listeners with the
                // shifted positions.
                mData.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class RVViewHolder extends RecyclerView.ViewHolder {
        private TextView textBetNumber;
        private TextView textAmount;
        private TextView textWinningAmount;
        private AppCompatImageButton btnDeleteEntry;

        public RVViewHolder(@NonNull View itemView) {
            super(itemView);

            textAmount = itemView.findViewById(R.id.text_bet_amount);
            textBetNumber = itemView.findViewById(R.id.text_bet_number);
            textWinningAmount = itemView.findViewById(R.id.text_winning_amount);
            btnDeleteEntry = itemView.findViewById(R.id.btn_delete_entry);
        }
    }


}
