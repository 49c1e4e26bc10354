/*
 * Shows a list of Ticket records in a RecyclerView, one database_item_layout row per ticket.
 * onCreateViewHolder inflates a row, and its ViewHolder looks up the eight TextViews once.
 * onBindViewHolder then fills them with labelled ticket fields for each position. The ticket list
 * is kept in a static field, so every instance shares it and getTicketList can read it without an
 * adapter reference.
 */
package daog.cc.cebutres.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Models.Ticket;
import daog.cc.cebutres.R;

import java.util.List;

public class DatabaseListAdapter extends RecyclerView.Adapter<DatabaseListAdapter.ViewHolder>{
    private Context context;
    /**
     * Static, so each constructor call replaces the list for all instances; every instance binds
     * and counts whichever list was passed to the most recently constructed adapter.
     */
    private static List<Ticket> ticketList;

    // Constructor
    public DatabaseListAdapter(Context context, List<Ticket> ticketList) {
        this.context = context;
        this.ticketList = ticketList;
    }

    // Create View
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View view = LayoutInflater.from(context).inflate(R.layout.database_item_layout, parent, false);
        // Create a new holder for the view
        return new DatabaseListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DatabaseListAdapter.ViewHolder holder, int position) {
        // Retrieve the ticket at the specified position
        Ticket ticket = ticketList.get(position);
        // Set the ticket details to the respective TextViews
        holder.txtTicketId.setText(String.format("Ticket ID: %s", ticket.getId()));
        holder.txtTicketNumber.setText(String.format("Ticket Number: %s", ticket.getTicketNumber()));
        holder.txtDrawTime.setText(String.format("Draw Time: %s", ticket.getDraw_time()));
        holder.txtDrawDate.setText(String.format("Draw Date: %s", ticket.getDraw_date()));
        holder.txtBetNumber.setText(String.format("Bet Number: %s", ticket.getBet_number()));
        holder.txtBetAmount.setText(String.format("Bet Amount: %s", ticket.getBet_am()));
        holder.txtBets.setText(String.format("Bets: %s", ticket.getBets()));
        // The timestamp is shown as returned, with no label, unlike the fields above.
        holder.txtTimeStamp.setText(ticket.getTimestamp());
    }

    // ViewHolder class
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTicketId;
        private TextView txtTicketNumber;
        private TextView txtDrawTime;
        private TextView txtDrawDate;
        private TextView txtBetNumber;
        private TextView txtBetAmount;
        private TextView txtBets;
        private TextView txtTimeStamp;

        /**
         * Each TextView is found once per inflated row so binding does not repeat the lookups;
         * every id must exist in database_item_layout, or that field stays null and the matching
         * setText in onBindViewHolder throws.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTicketId = itemView.findViewById(R.id.txtTicketId);
            txtTicketNumber = itemView.findViewById(R.id.txtTicketNumber);
            txtDrawTime = itemView.findViewById(R.id.txtDrawTime);
            txtDrawDate = itemView.findViewById(R.id.txtDrawDate);
            txtBetAmount = itemView.findViewById(R.id.txtBetAmount);
            txtBetNumber = itemView.findViewById(R.id.txtBetNumber);
            txtTimeStamp = itemView.findViewById(R.id.txtTimeStamp);
            txtBets = itemView.findViewById(R.id.txtBets);
        }
    }

    /**
     * Returns the shared static list, which is the same object given to the latest constructor, so
     * changes made through it reach the adapter once a notify call is made.
     */
    public static List<Ticket> getTicketList() {
        return ticketList;
    }

    @Override
    public int getItemCount() {
        return ticketList.size();
    }


}
