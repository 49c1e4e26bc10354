/*
 * State of one game for the current draw: bet limit, sold-out numbers, draw date and time, cut-off
 * flag and texts, disabled flag, game code and multipliers. The no-argument constructor gives
 * non-null defaults for everything except gameCode and multipliers. Those two are set only through
 * their setters.
 */
package daog.cc.cebutres.Models;

import java.util.ArrayList;
import java.util.List;

public class GameInfo {

    private String gameID;
    private int betLimit;
    private List<String> soldoutNumbers;

    private String currentDrawDate;
    private String currentDrawTime;

    /**
     * cutoff is the flag, while cutofftime and cutoffdisplay are text fields stored beside it.
     */
    private boolean cutoff;
    private boolean disabled;
    private String cutofftime;
    private String cutoffdisplay;
    private String gameCode;
    private List<Multiplier> multipliers;

    public List<Multiplier> getMultipliers() {
        return multipliers;
    }

    public void setMultipliers(List<Multiplier> multipliers) {
        this.multipliers = multipliers;
    }

    /**
     * gameCode and multipliers stay null after this constructor.
     */
    public GameInfo(String gameID, int betLimit, List<String> soldoutNumbers, String currentDrawDate, String currentDrawTime, boolean cutoff, boolean disabled, String cutofftime, String cutoffdisplay) {
        this.gameID = gameID;
        this.betLimit = betLimit;
        this.soldoutNumbers = soldoutNumbers;
        this.currentDrawDate = currentDrawDate;
        this.currentDrawTime = currentDrawTime;
        this.cutoff = cutoff;
        this.disabled = disabled;
        this.cutofftime = cutofftime;
        this.cutoffdisplay = cutoffdisplay;
    }

    /**
     * Defaults are betLimit 100, empty strings for the id, draw and cut-off texts, an empty
     * mutable sold-out list and both flags false. gameCode and multipliers stay null.
     */
    public GameInfo() {
        gameID = "";
        betLimit = 100;
        currentDrawDate = "";
        currentDrawTime = "";
        soldoutNumbers = new ArrayList<>();
        cutoff = false;
        disabled = false;
        cutofftime = "";
        cutoffdisplay = "";
    }

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public String getCutofftime() {
        return cutofftime;
    }

    public void setCutofftime(String cutofftime) {
        this.cutofftime = cutofftime;
    }

    public String getCutoffdisplay() {
        return cutoffdisplay;
    }

    public void setCutoffdisplay(String cutoffdisplay) {
        this.cutoffdisplay = cutoffdisplay;
    }

    /**
     * Same field as getCutofftime. Both spellings read and write cutofftime, so a value set
     * through either one is seen by both.
     */
    public String getCutoffTime() {
        return cutofftime;
    }

    public void setCutoffTime(String cutofftime) {
        this.cutofftime = cutofftime;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isCutoff() {
        return cutoff;
    }

    public void setCutoff(boolean cutoff) {
        this.cutoff = cutoff;
    }

    public String getGameID() {
        return gameID;
    }

    public void setGameID(String gameID) {
        this.gameID = gameID;
    }

    public int getBetLimit() {
        return betLimit;
    }

    public void setBetLimit(int betLimit) {
        this.betLimit = betLimit;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this object's state.
     */
    public List<String> getSoldoutNumbers() {
        return soldoutNumbers;
    }

    public void setSoldoutNumbers(List<String> soldoutNumbers) {
        this.soldoutNumbers = soldoutNumbers;
    }

    public String getCurrentDrawDate() {
        return currentDrawDate;
    }

    public void setCurrentDrawDate(String currentDrawDate) {
        this.currentDrawDate = currentDrawDate;
    }

    public String getCurrentDrawTime() {
        return currentDrawTime;
    }

    public void setCurrentDrawTime(String currentDrawTime) {
        this.currentDrawTime = currentDrawTime;
    }
}
