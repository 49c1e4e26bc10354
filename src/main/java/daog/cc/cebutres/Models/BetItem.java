/*
 * A bet record whose fields carry the backend's snake_case names and are read only through
 * getters. Every field except description starts as an empty string.
 */
package daog.cc.cebutres.Models;

public class BetItem {
    private String description;
    private String bet_number = "";
    private String rambol = "";
    private String bet_amt = "";
    private String bet_draw = "";
    private String bet_date = "";
    private String bet_ref = "";
    private String bet_id = "";
    private String bet_created = "";

    public String getDescription() {
        return description;
    }

    public String getBet_created() {
        return bet_created;
    }

    public String getBet_id() {
        return bet_id;
    }

    /**
     * Returns the bet_ref field.
     */
    public String getReferenceNumber() { return bet_ref; }

    public String getBetDrawTime() {
        return bet_draw;
    }

    public String getBetNumber() {
        return bet_number;
    }

    public String getBetDate(){
        return bet_date;
    }

    /**
     * True only for the exact string "1". Null, "0" or any other value reads as false.
     */
    public boolean isRambol(){
        return rambol != null && rambol.equals("1");
    }

    public String getBetAmount() {
        return bet_amt;
    }
}
