/*
 * List row for one account transaction under a ResultsHeaderItem group, plus a placeholder form
 * that binds nothing. The four-argument constructor wraps a Transaction and uses the last flag to
 * pick the layout. The two-argument constructor builds a load-more placeholder whose data stays
 * null. Binding writes the description and the amount, showing debit when it is present and
 * otherwise credit with a leading minus.
 */
package daog.cc.cebutres.Adapter.Items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import daog.cc.cebutres.Models.Transaction;
import daog.cc.cebutres.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class TransactionsSectionItem   extends AbstractSectionableItem<TransactionsSectionItem.MyViewHolder, ResultsHeaderItem> {

    Transaction data;
    Context mContext;
    boolean last;
    /**
     * Set only by the placeholder constructor. Such rows never compare equal to anything,
     * themselves included, and they skip binding.
     */
    boolean loadMore;

    public TransactionsSectionItem(ResultsHeaderItem header, Context mContext, Transaction data, boolean last){
        super(header);
        this.mContext = mContext;
        this.data = data;
        this.last = last;
    }

    public TransactionsSectionItem(ResultsHeaderItem header, boolean loadMore){
        super(header);
        this.loadMore = true;
    }

    public boolean equals(Object inObject) {
        if(loadMore) {
            return false;
        } else if(inObject instanceof TransactionsSectionItem) {
            TransactionsSectionItem inItem = (TransactionsSectionItem)inObject;
            return this.data.equals(inItem.data);
        } else {
            return false;
        }
    }

    /**
     * Placeholders carry no data, so they hash to 0 instead of dereferencing null.
     */
    public int hashCode() {
        return data == null ? 0 : data.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return last ? R.layout.item_transaction_section_last : R.layout.transacton_section;
    }

    @Override
    public TransactionsSectionItem.MyViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> flexibleAdapter) {
        return new TransactionsSectionItem.MyViewHolder(view, flexibleAdapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, TransactionsSectionItem.MyViewHolder holder, int i, List<Object> list) {

        // Placeholder rows have no Transaction, so binding stops before any data access.
        if(loadMore) return;


        holder.textDescription.setText(data.getDescription());

        // Example: debit "500" shows as 500; with debit null and credit "200" the row shows -200.
        if(data.getDebit() != null){
            holder.textAmount.setText(data.getDebit());
        } else {
            holder.textAmount.setText("-" + data.getCredit());
        }

    }

    public class MyViewHolder extends FlexibleViewHolder {

        private TextView textDescription = itemView.findViewById(R.id.text_description);
        private TextView textAmount = itemView.findViewById(R.id.text_amount);

        public MyViewHolder(View view, FlexibleAdapter flexibleAdapter) {
            super(view, flexibleAdapter);
        }
    }
}
