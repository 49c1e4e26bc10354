/*
 * Holds the winnings and balance texts and the server date and time of a balance request.
 * Utility.updateUserBalance stores it in UserSingleton and falls back to getBalance when no coin
 * types are known.
 */
package daog.cc.cebutres.Models;

public class Balance {
    private String winnings;
    private String balance;
    private String serverDate;
    private String serverTime;

    public String getWinnings() {
        return winnings;
    }

    public void setWinnings(String winnings) {
        this.winnings = winnings;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }
}
