/*
 * Pairs a brand string with a list of SDK version strings, forming one entry of the video
 * exception list.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TVideoExceptionItem implements Serializable {
    private String brand;
    /**
     * Read from the sdk_version key. The versions stay strings, so any numeric comparison is up to
     * the caller.
     */
    @SerializedName("sdk_version")
    private ArrayList<String> sdkVersion;

    public TVideoExceptionItem() {
    }

    public String getBrand() {
        return this.brand;
    }

    public ArrayList<String> getSdkVersion() {
        return this.sdkVersion;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSdkVersion(ArrayList<String> sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
