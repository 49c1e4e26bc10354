/*
 * Holds a draw result: lotto number, date, time, jackpot and winner count, plus a Game that can be
 * attached afterwards. drawDate is given out in two text forms. The nested callbacks differ only
 * in delivering one object or a list, and both report failures as a message.
 */
package daog.cc.cebutres.Models;

import com.google.gson.annotations.SerializedName;

import daog.cc.cebutres.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A draw result. The callback interfaces below are the ones every ApiService call reports to.
 */
public class Result {
    @SerializedName("lotto_number")
    private String lottoNumber;
    @SerializedName("draw_date")
    private Date drawDate;
    @SerializedName("draw_time")
    private String drawTime;
    private String jackpot;
    /**
     * An int, so a result without a winners value reads as 0.
     */
    private int winners;
    private Game game;

    public interface ResultCallback<T> {
        void resultResponse(T result);

        void onError(String message);
    }

    public interface ResultsCallback<T> {
        void resultResponse(List<T> list);

        void onError(String message);
    }

    public String getLottoNumber() {
        return lottoNumber;
    }

    /**
     * Gives the yyyy-MM-dd form, the same one SearchDialog uses for its date fields.
     */
    public String getDrawDateString() {
        return Utility.dateToDBDateString(drawDate);
    }

    public String getDrawDateFormatted() {
        // Full weekday and month names in US English, with the day not zero-padded.
        return new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(drawDate);
    }

    public String getDrawTime() {
        return drawTime;
    }

    public String getJackpot() {
        return jackpot;
    }

    public int getWinners() {
        return winners;
    }

    public Game getGame() {
        return game;
    }

    /**
     * Lets a caller attach or replace the game after the result has been loaded.
     */
    public void setGame(Game game) {
        this.game = game;
    }
}
