/*
 * Status response whose public details field holds a TRedeemStoreDetails read from the JSON key
 * get_redeem_details.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TRedeemStoreDetailsWrapper extends TStatusWrapper {
    @SerializedName("get_redeem_details")
    public TRedeemStoreDetails details;

    public TRedeemStoreDetails getDetails() {
        return details;
    }

    public void setDetails(TRedeemStoreDetails details) {
        this.details = details;
    }
}
