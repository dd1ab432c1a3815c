/*
 * Adds the private message sent under the "pm_prepare" key to the fields it inherits from
 * TStatusWrapper.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TPmPrepareWrapper extends TStatusWrapper {

    @SerializedName("pm_prepare")
    private TPm pmPrepare;

    public TPm getPmPrepare() {
        return pmPrepare;
    }

    public void setPmPrepare(TPm pmPrepare) {
        this.pmPrepare = pmPrepare;
    }
}
