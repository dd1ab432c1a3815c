/*
 * Adds the single private message from the "pm_view" key to the fields inherited from
 * TStatusWrapper.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TPmViewWrapper extends TStatusWrapper {

    @SerializedName("pm_view")
    private TPm pmView;

    public TPm getPmView() {
        return pmView;
    }

    public void setPmView(TPm pmView) {
        this.pmView = pmView;
    }
}
