/*
 * Adds the message listing from the "pm_list" key, parsed as a TPmList, to the fields inherited
 * from TStatusWrapper.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TPmWrapper extends TStatusWrapper {

    @SerializedName("pm_list")
    private TPmList pmList;

    public TPmList getPmList() {
        return pmList;
    }

    public void setPmList(TPmList pmList) {
        this.pmList = pmList;
    }
}
