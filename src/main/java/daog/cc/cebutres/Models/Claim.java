/*
 * Holds one claim record with its reference number, texts and image address. The date is kept as a
 * Date and is given out only as display text.
 */
package daog.cc.cebutres.Models;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Claim {
    private String refno;
    private Date date;
    private String description;
    private String status;
    private String message;
    @SerializedName("image_url")
    private String imageUrl;

    public String getRefno() {
        return refno;
    }

    public String getDateString() {
        // Formats as a three-letter month, day and year, then 12-hour time with AM or PM, in US
        // English. A missing date gives "".
        return date == null ? "" : new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US).format(date);
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
