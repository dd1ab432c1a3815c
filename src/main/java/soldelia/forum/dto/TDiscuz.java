/*
 * device has no @SerializedName, so Gson maps it by its field name from the JSON key "device".
 */
package soldelia.forum.dto;

import java.io.Serializable;

/**
 * The device answer of the device id service.
 */
public class TDiscuz implements Serializable {
    private TDevice device;

    public TDevice getDevice() {
        return device;
    }

    public void setDevice(TDevice device) {
        this.device = device;
    }

}
