/*
 * A FlexibleAdapter row that belongs to a ResultsHeaderItem section and shows one advance bet, or
 * stands as a load-more row with no bet. The last flag chooses the row layout. Equality rests on
 * the BetItem, so the adapter can match rows across updates. The view holder looks up its two text
 * views once, and bindViewHolder fills them from the bet.
 */
package daog.cc.cebutres.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import daog.cc.cebutres.Adapter.Items.ResultsHeaderItem;
import daog.cc.cebutres.Models.BetItem;
import daog.cc.cebutres.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * One advance bet under its date header: number (R for rambol), draw time and reference, with the
 * amount. Uses the transaction row layouts.
 */
public class AdvanceBetSectionItem extends AbstractSectionableItem<AdvanceBetSectionItem.MyViewHolder, ResultsHeaderItem> {

    /**
     * The bet shown; a row built with the load-more constructor has none.
     */
    BetItem data;
    Context mContext;
    /**
     * True for the section's final row, which uses the item_transaction_section_last layout.
     */
    boolean last;
    /**
     * Marks a row without a bet; binding and equality both check it first.
     */
    boolean loadMore;

    public AdvanceBetSectionItem(ResultsHeaderItem header, Context mContext, BetItem data, boolean last){
        super(header);
        this.mContext = mContext;
        this.data = data;
        this.last = last;
    }

    /**
     * Builds a row with no bet and no context, so binding writes nothing for it.
     */
    public AdvanceBetSectionItem(ResultsHeaderItem header, boolean loadMore){
        super(header);
        this.loadMore = true;
    }

    public boolean equals(Object inObject) {
        // A load-more row never counts as equal to another item.
        if(loadMore) {
            return false;
        } else if(inObject instanceof AdvanceBetSectionItem) {
            AdvanceBetSectionItem inItem = (AdvanceBetSectionItem)inObject;
            // Two bet rows match when their BetItems are equal, whatever their header or last
            // flag.
            return this.data.equals(inItem.data);
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Agrees with equals: equal BetItems give equal hashes, and a row with no data hashes to
        // 0.
        return data == null ? 0 : data.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return last ? R.layout.item_transaction_section_last : R.layout.transacton_section;
    }

    @Override
    public MyViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> flexibleAdapter) {
        return new MyViewHolder(view, flexibleAdapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, MyViewHolder holder, int i, List<Object> list) {

        // Nothing is written for a row without a bet, so its views keep whatever the layout or an
        // earlier binding put there.
        if(loadMore) return;

        // The LOAD MORE row holds an empty BetItem, so its line trims to nothing.
        String description = data.getBetNumber() + (data.isRambol() ? " R" : "")
                + "  " + data.getBetDrawTime() + "  " + data.getReferenceNumber();
        // Example: number 123, rambol, draw time 2PM, reference AB1 gives "123 R  2PM  AB1"; trim
        // drops the trailing spaces when the reference is empty.
        holder.textDescription.setText(description.trim());
        holder.textAmount.setText(data.getBetAmount());
    }

    public class MyViewHolder extends FlexibleViewHolder {

        /**
         * Field initialisers run after the FlexibleViewHolder constructor has set itemView, so
         * these lookups see the inflated row.
         */
        private TextView textDescription = itemView.findViewById(R.id.text_description);
        private TextView textAmount = itemView.findViewById(R.id.text_amount);

        public MyViewHolder(View view, FlexibleAdapter flexibleAdapter) {
            super(view, flexibleAdapter);
        }
    }
}
