/*
 * Holds the process-wide list of verification creatives in one instance made at class load. The
 * setter turns null into an empty list, so it never stores null.
 */
package pelvarix;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide ad state: the verification creatives of the last received ad.
 */
public final class VponSdk {
    public static final VponSdk instance = new VponSdk();
    public List<Creative> measureConfig = new ArrayList<>();

    public static VponSdk getInstance() {
        return instance;
    }

    public List<Creative> getMeasureConfig() {
        return measureConfig;
    }

    public void setMeasureConfig(List<Creative> measureConfig) {
        this.measureConfig = measureConfig != null ? measureConfig : new ArrayList<Creative>();
    }
}
