/*
 * Holds one account-history row: a raw date, a ready date_string text, a description, and debit
 * and credit amounts kept as text. The setters let a caller rewrite the display fields after
 * loading, while the raw date can only be read.
 */
package daog.cc.cebutres.Models;

import com.google.gson.annotations.SerializedName;

public class Transaction {
    private String date;
    @SerializedName("date_string")
    private String dateString;
    private String description;
    private String debit;
    private String credit;

    public String getDate() {
        return date;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDebit() {
        return debit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }
}
