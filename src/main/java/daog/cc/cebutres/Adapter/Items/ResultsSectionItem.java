/*
 * List row for a single draw result, filed under a ResultsHeaderItem date header inside a
 * FlexibleAdapter. The constructor fixes the header, the Result and whether this is the last row
 * of its group, and that flag picks a separate layout. On bind, the hyphen-separated number string
 * is spread over up to six number cells, the date, time, jackpot and winner count are written as
 * text, and the game id picks the game's drawable. Equality follows the wrapped Result, so the
 * adapter can match rows across updates.
 */
package daog.cc.cebutres.Adapter.Items;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class ResultsSectionItem extends AbstractSectionableItem<ResultsSectionItem.MyViewHolder, ResultsHeaderItem> {

    Result data;
    Context mContext;
    /**
     * True for the final row of a header group; getLayoutRes then returns the _last layout
     * variant.
     */
    boolean last;

    public ResultsSectionItem(ResultsHeaderItem header, Context mContext, Result data, boolean last){
        super(header);
        this.mContext = mContext;
        this.data = data;
        this.last = last;
    }

    /**
     * Rows are equal when their Result objects are equal under Result.equals; the header and the
     * last flag play no part.
     */
    public boolean equals(Object inObject) {
        if(inObject instanceof ResultsSectionItem) {
            ResultsSectionItem inItem = (ResultsSectionItem)inObject;
            return this.data.equals(inItem.data);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.data.hashCode();
    }


    @Override
    public int getLayoutRes() {
        return last ? R.layout.item_result_section_last :  R.layout.item_result_section;
    }

    @Override
    public MyViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> flexibleAdapter) {
        return new MyViewHolder(view, flexibleAdapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, MyViewHolder holder, int i, List<Object> list) {

        // Example: "3-12-27" splits into three parts, so cells 0 to 2 get text and cells 3 to 5
        // are hidden.
        String[] numbers = data.getLottoNumber().split("-");

        for (int idx = 0; idx < holder.textDraw.length; idx++ ){

            // Visibility is set on each cell's parent rather than on the TextView, so the whole
            // container of a cell with no number disappears.
            View parent = (View)  holder.textDraw[idx].getParent();
            // Reading past the end of numbers throws ArrayIndexOutOfBoundsException, a subclass of
            // IndexOutOfBoundsException, and that is how the loop finds a missing number.
            // INVISIBLE keeps the cell's space, so the remaining cells do not shift.
            try {
                holder.textDraw[idx].setText(numbers[idx]);
                parent.setVisibility(View.VISIBLE);
            } catch (IndexOutOfBoundsException e) {
                parent.setVisibility(View.INVISIBLE);
            }
        }

        holder.textDrawDate.setText(data.getDrawDateString());
        holder.textTime.setText(data.getDrawTime());


        // A null or empty jackpot gives an empty string rather than a bare prefix. The text is
        // written on every bind, so a recycled holder never keeps an earlier amount.
        String jackpot = data.getJackpot();
        if (jackpot != null && !jackpot.isEmpty()) {
            holder.textJackpot.setText("P " + jackpot);
        } else {
            holder.textJackpot.setText("");
        }

        holder.textWinners.setText("W(" + data.getWinners() + ")");
        // game_2d is the fallback for any game id outside 1 to 15, because the switch has no
        // default branch.
        int resId = R.drawable.game_2d;

        switch (data.getGame().getId()) {
            case 1:
                resId = R.drawable.game_ez2_res;
                break;
            case 2:
                resId = R.drawable.game_s3_res;
                break;
            case 3:
                resId = R.drawable.game_4d;
                break;
            case 4:
                resId = R.drawable.game_658;
                break;
            case 5:
                resId = R.drawable.game_655;
                break;
            case 6:
                resId = R.drawable.game_649;
                break;
            case 7:
                resId = R.drawable.game_645;
                break;
            case 8:
                resId = R.drawable.game_642;
                break;
            case 9:
                resId = R.drawable.game_6d;
                break;
            case 10:
                resId = R.drawable.game_stl3;
                break;
            case 11:
                resId = R.drawable.game_stl2;
                break;
            case 12:
                resId = R.drawable.game_stlp;
                break;
            case 13:
                resId = R.drawable.game_b3_res;
                break;
            case 14:
                resId = R.drawable.game_l2_on;
                break;
            case 15:
                resId = R.drawable.game_w3_l2_on;
                break;

        }

        holder.imgGame.setImageResource(resId);

    }

    public class MyViewHolder extends FlexibleViewHolder {

        /**
         * Field initializers run after super(view, ...) has set itemView, so these lookups see the
         * inflated view. The constructor fills the six number cells in order, so index idx in
         * bindViewHolder matches text_draw_(idx+1).
         */
        private TextView[] textDraw = new TextView[6];
        private ImageView imgGame = itemView.findViewById(R.id.img_game);
        private TextView textTime = itemView.findViewById(R.id.text_time);
        private TextView textDrawDate = itemView.findViewById(R.id.text_date);
        private TextView textJackpot  = itemView.findViewById(R.id.text_jackpot);
        private TextView textWinners  = itemView.findViewById(R.id.text_winners);

        public MyViewHolder(View view, FlexibleAdapter flexibleAdapter) {
            super(view, flexibleAdapter);
            textDraw[0] = itemView.findViewById(R.id.text_draw_1);
            textDraw[1] = itemView.findViewById(R.id.text_draw_2);
            textDraw[2] = itemView.findViewById(R.id.text_draw_3);
            textDraw[3] = itemView.findViewById(R.id.text_draw_4);
            textDraw[4] = itemView.findViewById(R.id.text_draw_5);
            textDraw[5] = itemView.findViewById(R.id.text_draw_6);
        }
    }
}
