/*
 * Read-only record of a buy request: id, requested date, amount, status, message and attachment,
 * all kept as text. This object is what OnBuyRequestItemConfirmDelegate receives.
 */
package daog.cc.cebutres.Models;

import com.google.gson.annotations.SerializedName;

public class BuyRequest {
    private String id;
    @SerializedName("date_requested")
    private String dateRequested;
    private String amount;
    private String status;
    private String message;
    private String attachment;

    public String getId() {
        return id;
    }

    public String getDateRequested() {
        return dateRequested;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getAttachment() {
        return attachment;
    }
}
