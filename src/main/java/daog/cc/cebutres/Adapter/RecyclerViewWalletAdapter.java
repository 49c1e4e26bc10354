/*
 * Shows a wallet list in which coin rows come first and action rows follow, all using the
 * item_wallet layout. The adapter keeps the caller's lists, not copies, so the caller must notify
 * it after changing either list. A tap reports the row's position across the whole list, and the
 * listener tells coins from actions by comparing that position with the coin count.
 */
package daog.cc.cebutres.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.R;

import java.util.List;

/**
 * Coin rows (name and balance) first, then one row per action string. A tap passes the row's
 * position to the listener.
 */
public class RecyclerViewWalletAdapter extends RecyclerView.Adapter<RecyclerViewWalletAdapter.RVViewHolder> {

    public interface OnItemClickListener {
        /**
         * index is the whole-list position: below mData.size() it is a coin, otherwise
         * actions.get(index - mData.size()).
         */
        void onItemClick(int index);
    }

    Context mContext;
    List<CoinType> mData;
    List<String> actions;
    OnItemClickListener listener;

    public RecyclerViewWalletAdapter(Context mContext, List<CoinType> mData, List<String> actions, OnItemClickListener listener){
        this.mContext = mContext;
        this.mData = mData;
        this.actions = actions;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_wallet, parent, false);
        return new RVViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RVViewHolder holder, int position) {
        // Example: with 3 coins and 2 actions there are 5 rows, and position 4 shows
        // actions.get(1) with an empty value.
        if (position < mData.size()) {
            CoinType coinType = mData.get(position);
            holder.textName.setText(coinType.getName());
            holder.textValue.setText(String.valueOf(coinType.getCoinBalance()));
        } else {
            holder.textName.setText(actions.get(position - mData.size()));
            // Cleared because a recycled holder may still show a coin balance.
            holder.textValue.setText("");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured when the row was bound, so
                // it follows rows that have moved since binding.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size() + actions.size();
    }

    public static class RVViewHolder extends RecyclerView.ViewHolder {
        private TextView textName;
        private TextView textValue;

        public RVViewHolder(@NonNull View itemView) {
            super(itemView);

            textName = itemView.findViewById(R.id.text_name);
            textValue = itemView.findViewById(R.id.text_value);
        }
    }
}
