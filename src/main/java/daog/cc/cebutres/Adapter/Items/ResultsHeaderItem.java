/*
 * Sticky header row for a FlexibleAdapter list that shows one date string and can forward taps on
 * that text to a supplied listener. Identity is the date string alone, so the adapter treats two
 * headers with equal text as the same header, and section items built against either end up in one
 * group. The inner holder looks up the date TextView once when the adapter inflates
 * item_result_header, and bindViewHolder only fills it in.
 */
package daog.cc.cebutres.Adapter.Items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import daog.cc.cebutres.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class ResultsHeaderItem  extends AbstractHeaderItem<ResultsHeaderItem.MyViewHolder> {

    String strDate;

    Context context;

    private View.OnClickListener onClick;

    public ResultsHeaderItem(Context context, String strDate){
        this.context = context;
        this.strDate = strDate;
    }

    public ResultsHeaderItem(Context context, String strDate, View.OnClickListener onClick){
        this.context = context;
        this.strDate = strDate;
        this.onClick = onClick;
    }

    /**
     * Equality and hashCode both use strDate only, so they stay consistent with each other; a null
     * strDate throws here and in hashCode.
     */
    public boolean equals(Object o) {
        if(o instanceof ResultsHeaderItem) {
            ResultsHeaderItem resultsHeaderItem = (ResultsHeaderItem)o;
            return this.strDate.equals(resultsHeaderItem.strDate);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.strDate.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_result_header;
    }

    @Override
    public MyViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> flexibleAdapter) {
        return new MyViewHolder(view, flexibleAdapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, MyViewHolder holder, int i, List<Object> list) {
        holder.textDate.setText(strDate);
        // The click listener is attached only when one was given through the three-argument
        // constructor.
        if(onClick != null){
            holder.textDate.setOnClickListener(onClick);
        }
    }

    public class MyViewHolder extends FlexibleViewHolder {

        private TextView textDate;

        public MyViewHolder(View view, FlexibleAdapter adapter) {
            // The third argument marks this holder as a sticky header for FlexibleAdapter's
            // sticky-header support.
            super(view, adapter, true);
            textDate = view.findViewById(R.id.text_date);
        }

    }
}
