/*
 * Holds the inputs for one ad request as public fields with plain getters and setters. These cover
 * the AdBroker, the TAdParam, the target TAd, an ad unit id and key, banner sizes for Google and
 * Huawei, a view id, a listener object for each ad SDK, and two NWAdListener references. Nothing
 * is validated or derived: each setter stores the reference it is given and each getter returns it
 * unchanged. Fields never set stay null, and viewId stays 0.
 */
package soldelia.forum.ads;

import com.flurry.android.ads.FlurryAdNativeListener;
import com.google.android.gms.ads.AdSize;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.BannerAdSize;
import com.elmefen.AdControl;
import com.evrerio.ads.VponAdListener;

import soldelia.ad.AdBroker.AdBroker;
import soldelia.forum.dto.TAd;

public class NWAdParamBase
{
    public AdBroker adBroker;

    public TAdParam adParam;
    public AdListener hmsAdListener;
    /**
     * A single Google banner size, kept apart from the adSizes array below and from the Huawei
     * size in hmsAdSize.
     */
    public AdSize adSize;
    /**
     * The array is stored by reference in setAdSizes and returned as is by getAdSizes, so a change
     * made through any holder is seen by all of them.
     */
    public AdSize[] adSizes;
    public BannerAdSize hmsAdSize;
    public String adKey;
    public String adUnitId;
    /**
     * A second NWAdListener slot, set only through setCloneNWAdListener; nothing here links it to
     * mNWAdListener or keeps the two in sync.
     */
    public NWAdListener mCloneNWAdListener;
    public com.facebook.ads.AdListener mFBAdListener;
    public FlurryAdNativeListener mFlurryAdNativeListener;
    public com.google.android.gms.ads.AdListener mGmsAdListener;
    public NWAdListener mNWAdListener;
    public AdBroker.OnBannerAdListener mOnBannerAdListener;
    public AdControl.OnPMAdListener mOnPMAdListener;
    public TAd targetAd;
    /**
     * A primitive field, so it reads 0 until setViewId is called.
     */
    public int viewId;
    public VponAdListener mPelvarixAdListener;

    public AdBroker getAdBroker()
    {
        return adBroker;
    }

    public String getAdKey()
    {
        return adKey;
    }

    public TAdParam getAdParam()
    {
        return adParam;
    }

    public AdSize getAdSize()
    {
        return adSize;
    }

    public AdSize[] getAdSizes()
    {
        return adSizes;
    }

    public String getAdUnitId()
    {
        return adUnitId;
    }

    public NWAdListener getCloneNWAdListener()
    {
        return mCloneNWAdListener;
    }

    public com.facebook.ads.AdListener getFBAdListener()
    {
        return mFBAdListener;
    }

    public FlurryAdNativeListener getFlurryAdNativeListener()
    {
        return mFlurryAdNativeListener;
    }

    public com.google.android.gms.ads.AdListener getGmsAdListener()
    {
        return mGmsAdListener;
    }

    public AdListener getHmsAdListener() {
        return hmsAdListener;
    }

    public BannerAdSize getHmsAdSize() {
        return hmsAdSize;
    }

    public NWAdListener getNWAdListener()
    {
        return mNWAdListener;
    }

    public AdBroker.OnBannerAdListener getOnBannerAdListener()
    {
        return mOnBannerAdListener;
    }

    public AdControl.OnPMAdListener getOnPMAdListener()
    {
        return mOnPMAdListener;
    }

    public TAd getTargetAd()
    {
        return targetAd;
    }

    public int getViewId()
    {
        return viewId;
    }

    public VponAdListener getPelvarixAdListener()
    {
        return mPelvarixAdListener;
    }

    public void setAdBroker(AdBroker adBroker)
    {
        this.adBroker = adBroker;
    }

    public void setAdKey(String adKey)
    {
        this.adKey = adKey;
    }

    public void setAdParam(TAdParam adParam)
    {
        this.adParam = adParam;
    }

    public void setAdSize(AdSize adSize)
    {
        this.adSize = adSize;
    }

    /**
     * Stores the caller's array itself rather than a copy.
     */
    public void setAdSizes(AdSize[] adSizes)
    {
        this.adSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setCloneNWAdListener(NWAdListener cloneNWAdListener)
    {
        this.mCloneNWAdListener = cloneNWAdListener;
    }

    public void setFBAdListener(com.facebook.ads.AdListener fbAdListener)
    {
        this.mFBAdListener = fbAdListener;
    }

    public void setFlurryAdNativeListener(FlurryAdNativeListener flurryAdNativeListener)
    {
        this.mFlurryAdNativeListener = flurryAdNativeListener;
    }

    public void setGmsAdListener(com.google.android.gms.ads.AdListener gmsAdListener)
    {
        this.mGmsAdListener = gmsAdListener;
    }
    public void setHmsAdListener(AdListener hmsAdListener)
    {
        this.hmsAdListener = hmsAdListener;
    }
    public void setHmsAdSize(BannerAdSize hmsAdSize)
    {
        this.hmsAdSize = hmsAdSize;
    }

    public void setNWAdListener(NWAdListener nwAdListener)
    {
        this.mNWAdListener = nwAdListener;
    }

    public void setOnBannerAdListener(AdBroker.OnBannerAdListener onBannerAdListener)
    {
        this.mOnBannerAdListener = onBannerAdListener;
    }

    public void setOnPMAdListener(AdControl.OnPMAdListener onPMAdListener)
    {
        this.mOnPMAdListener = onPMAdListener;
    }

    public void setTargetAd(TAd tAd)
    {
        this.targetAd = tAd;
    }

    public void setViewId(int viewId)
    {
        this.viewId = viewId;
    }

    public void setPelvarixAdListener(VponAdListener pelvarixAdListener)
    {
        this.mPelvarixAdListener = pelvarixAdListener;
    }
}
