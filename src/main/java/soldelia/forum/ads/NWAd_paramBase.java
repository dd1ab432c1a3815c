/*
 * A plain holder for one ad request's unit id, Google Mobile Ads sizes, TAdParam, view id and
 * AdListener, exposed through getters and setters with no checks or defaults beyond Java's nulls
 * and zero.
 */
package soldelia.forum.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class NWAd_paramBase {
    public String adUnitId;
    public AdSize[] adSizes;
    public TAdParam adParam;
    public int viewId;
    public com.google.android.gms.ads.AdListener mDfpAdListener;

    public TAdParam getAdParam() {
        return adParam;
    }

    public void setAdParam(TAdParam adParam) {
        this.adParam = adParam;
    }

    public AdSize[] getAdSizes() {
        return adSizes;
    }

    public void setAdSizes(AdSize[] adSizes) {
        this.adSizes = adSizes;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public AdListener getDfpAdListener() {
        return mDfpAdListener;
    }

    public void setDfpAdListener(AdListener mDfpAdListener) {
        this.mDfpAdListener = mDfpAdListener;
    }
}
