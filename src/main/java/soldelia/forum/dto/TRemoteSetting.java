/*
 * Serializable holder of one watermark string, matched by its field name.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class TRemoteSetting implements Serializable {

    private String watermark;

    public String getWatermark() {
        return watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }
}
