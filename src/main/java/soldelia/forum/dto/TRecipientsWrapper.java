/*
 * Status response whose public recipients field is read from the JSON key list_redeem_recipients
 * and is null when that key is absent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TRecipientsWrapper extends TStatusWrapper {
    @SerializedName("list_redeem_recipients") public TRecipients recipients;

    public TRecipients getRecipients() {
        return recipients;
    }

    public void setRecipients(TRecipients recipients) {
        this.recipients = recipients;
    }
}
