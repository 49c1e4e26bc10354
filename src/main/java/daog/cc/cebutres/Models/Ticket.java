/*
 * Builds a ticket view of bets. groupByReference merges BetItems that share a reference number
 * into one Ticket each, joining their bets as lines and summing their amounts. amountOf strips the
 * backend's amount formatting so amounts can be added as BigDecimal. Tickets keep the order in
 * which their reference numbers were first seen.
 */
package daog.cc.cebutres.Models;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Ticket {

    private int id;
    private String ticketNumber;
    private String draw_time;
    private String draw_date;
    private String bet_am;
    private String bet_number;
    private String timestamp;
    private String bets;
    private String referenceNumber;


    /**
     * Searches the tickets built so far for the same reference, so cost grows with items times
     * tickets. An item with a new reference starts a new Ticket.
     */
    public static List<Ticket> groupByReference(List<BetItem> list, Context context){
        List<Ticket> tickets = new ArrayList<>();
        for(BetItem betItem: list){
            Ticket root = null;
            for(Ticket ticket: tickets){
                if(betItem.getReferenceNumber().equals(ticket.referenceNumber)){
                    root = ticket;
                    break;
                }
            }
            // A matching reference appends this bet as a new line. For example, a ticket holding
            // "123-R10" plus an item "4-5-6", not rambol, amount "20.00", gains the line
            // "456-S20".
            if(root != null){
                //exists
                root.bets = root.bets + "\n" + betItem.getBetNumber().replace("-", "") + "-" + (betItem.isRambol() ? "R" : "S") + betItem.getBetAmount().replace(".00", "");
                // Amounts add as BigDecimal and are stored back as text, so "10.00" plus "20.00"
                // gives "30". A non-numeric amount throws NumberFormatException.
                root.bet_am = String.valueOf(amountOf(betItem.getBetAmount()).add(amountOf(root.getBet_am())));
            }else{
                //does not exist
                tickets.add(new Ticket(betItem, context));
            }
        }
        return tickets;
    }

    /** An amount as the backend writes it: ".00", thousands separators and "GOLD" are dropped. */
    public static BigDecimal amountOf(String amount) {
        // Example: "1,234.00 GOLD" becomes "1234" after the replacements and trim, so the result
        // is 1234. Every ".00" is removed, not just a trailing one.
        return new BigDecimal(amount.replace(".00", "").replace(",", "").replace("GOLD", "").trim());
    }




    /**
     * Copies every field, so changing the copy's fields leaves the source ticket unchanged.
     */
    public Ticket(Ticket ticket) {
        this.id = ticket.id;
        this.ticketNumber = ticket.ticketNumber;
        this.draw_time = ticket.draw_time;
        this.draw_date = ticket.draw_date;
        this.bet_am = ticket.bet_am;
        this.bet_number = ticket.bet_number;
        this.timestamp = ticket.timestamp;
        this.bets = ticket.bets;
        this.referenceNumber = ticket.referenceNumber;
    }

    /**
     * bet_id feeds id, ticketNumber and bet_number. id is parsed from it, so a non-numeric bet_id
     * throws NumberFormatException. bets starts as a single line in the same format that
     * groupByReference appends.
     */
    public Ticket(BetItem betItem, Context context) {
        this.id = Integer.parseInt(betItem.getBet_id());
        this.ticketNumber = betItem.getBet_id();
        this.referenceNumber = betItem.getReferenceNumber();
        this.draw_time = betItem.getBetDrawTime();
        this.draw_date = betItem.getBetDate();
        this.bet_number = betItem.getBet_id();
        this.timestamp = betItem.getBet_created();
        this.bet_am = betItem.getBetAmount();
        this.bets = betItem.getBetNumber().replace("-", "") + "-" + (betItem.isRambol() ? "R" : "S") + betItem.getBetAmount().replace(".00", "");
    }

    public Ticket() {

    }

    /**
     * referenceNumber is left null here.
     */
    public Ticket(int id, String ticketNumber, String draw_time, String draw_date, String bet_am, String bet_number, String timestamp, String bets) {
        this.id = id;
        this.ticketNumber = ticketNumber;
        this.draw_time = draw_time;
        this.draw_date = draw_date;
        this.bet_am = bet_am;
        this.bet_number = bet_number;
        this.timestamp = timestamp;
        this.bets = bets;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public String getDraw_time() {
        return draw_time;
    }

    public void setDraw_time(String draw_time) {
        this.draw_time = draw_time;
    }

    public String getDraw_date() {
        return draw_date;
    }

    public void setDraw_date(String draw_date) {
        this.draw_date = draw_date;
    }

    public String getBet_am() {
        return bet_am;
    }

    public void setBet_am(String bet_am) {
        this.bet_am = bet_am;
    }

    public String getBet_number() {
        return bet_number;
    }

    public void setBet_number(String bet_number) {
        this.bet_number = bet_number;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBets() {
        return bets;
    }

    public void setBets(String bets) {
        this.bets = bets;
    }
}
