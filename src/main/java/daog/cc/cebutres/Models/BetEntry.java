/*
 * Bet line that is never changed: number, amount and winning amount as text, plus the rambol flag.
 * All are set once in the constructor and only read afterwards.
 */
package daog.cc.cebutres.Models;

public class BetEntry {
    private String betNumber;
    private String amount;
    private boolean rambol;
    private String winningAmount;

    public BetEntry(String betNumber, String amount, boolean rambol, String winningAmount) {
        this.betNumber = betNumber;
        this.amount = amount;
        this.rambol = rambol;
        this.winningAmount = winningAmount;
    }

    public String getBetNumber() {
        return betNumber;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isRambol() {
        return rambol;
    }

    public String getWinningAmount() {
        return winningAmount;
    }
}
