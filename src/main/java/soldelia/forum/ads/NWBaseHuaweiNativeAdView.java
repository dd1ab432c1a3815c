/*
 * Hosts and loads Huawei native ads inside a RelativeLayout whose ad content view comes from a
 * subclass. fetchNativeAd starts a load; when the ad arrives, onLoadNativeFetched either renders
 * it at once through showNow and renderNativeAdCell or adds it to a caller-supplied pool list. Two
 * static maps are shared by every instance. One maps a load listener's hash to the hash of the ad
 * it loaded, and the other maps an ad's hash to a trimmed copy of the parameters it was rendered
 * with. Click and impression callbacks read these maps to log each ad with its own parameters.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.VideoConfiguration;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;

import java.util.ArrayList;

import soldelia.forum.app.R;
import soldelia.forum.dto.SerializableSparseArray;
import soldelia.forum.ui.simple_webview.HtmlUtils;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

/**
 * @function For Huawei Native Ad Type - App Install Type & Content Type
 *
 */
public abstract class NWBaseHuaweiNativeAdView extends RelativeLayout
{
    /**
     * The ad most recently loaded or rendered by this view. The listener callbacks log this ad,
     * and destroy releases it unless it was pooled.
     */
    public NativeAd nativeAd; // The actual ads returned by Huawei       service

    /**
     * Fallback parameters, used whenever getActualAdParam finds no per-ad entry.
     * renderNativeAdCell copies them into hmNativeAd2AdParam.
     */
    public TAdParam          mAdParam;                                                                                     // For getting adParam when serving Ad cache
    public NWAdListener      nwAdListener;     // Customized AdListener
    public AdListener adListener; // adListener from user

    /**
     * Set only through setAdUnit. fetchNativeAd takes its unit as an argument and leaves this
     * field alone.
     */
    public String    adUnit;                                                                                        // To get Ad cache from NWHuaweiNativeManager

    /**
     * Maps a CusHuaweiNativeListener hashCode to the hashCode of the ad it loaded. A value of 0
     * means the load has not finished yet.
     */
    public static SparseIntArray      hmAdListener2NativeAd = new SparseIntArray();
    /**
     * Maps a NativeAd hashCode to the parameters stored for it in renderNativeAdCell. The static
     * maps are shared by all views, so a pooled ad keeps its entry whichever view shows it.
     */
    public static SparseArray<TAdParam> hmNativeAd2AdParam    = new SerializableSparseArray<>();

    public View adLayout;

    /**
     * Set when the last loaded ad went into the pool instead of being shown here. That ad belongs
     * to the view that takes it from the pool, so destroy() leaves it.
     */
    public boolean isNativeAdPooled;

    /**
     * A value in dp, converted to pixels in showAdvertiser before it is subtracted from the
     * advertiser label's width.
     */
    public final int MIN_MARGIN_CTA_ADVISTER = 25;  // The minimum margin between tvAdvertiser & btnCallToAction

    abstract public View onCreateAdView();

    /**
     * The content view is created during construction and starts hidden. renderNativeAdCell makes
     * it visible only when the ad has enough data.
     */
    public NWBaseHuaweiNativeAdView(Context context, TAdParam adParam)
    {
        super(context);
        mAdParam = adParam;
        adLayout = onCreateAdView();

        if(adLayout != null)
            adLayout.setVisibility(GONE);
    }

    /**
     * An ad is usable only if it has a non-null title and at least one image. A null ad returns
     * false without logging.
     */
    public static boolean isBasicDataExist(NativeAd nativeAd)
    {
        boolean isGood = false;

        if(nativeAd != null)
        {
            if (nativeAd.getTitle() != null && (nativeAd.getImages() != null && nativeAd.getImages().size() != 0)) // Description & CTA are not required
                isGood = true;
            else
                TUtil.logError(NWAdManager.TAG, "NOT Enough data for NativeAd !!!");
        }
        return isGood;
    }

    /**
     * A pooled ad is skipped here because the view that takes it from the pool owns it. References
     * are still cleared, so later render calls on this view return early because adLayout is null.
     */
    public void destroy()
    {
        if(nativeAd != null && !isNativeAdPooled)
            nativeAd.destroy();
        nativeAd = null;
        nwAdListener = null;
        adListener = null;
        adLayout = null;
    }

    /**
     * Resolves in two steps: listener hash to ad hash, then ad hash to the stored parameters.
     * SparseIntArray.get returns 0 for a missing listener, which is also the not-loaded marker.
     * Whenever the second map has no entry for the key, mAdParam is returned instead.
     */
    public TAdParam getActualAdParam(@NonNull CusHuaweiNativeListener adListener)
    {
        TAdParam adParam = null;
        Integer key = hmAdListener2NativeAd.get(adListener.hashCode());
        if(key != null)
        {
            adParam = hmNativeAd2AdParam.get(key);
            String.format("admob_native CusAdmobNativeListener ad[@%s], adParam: %s", key, adParam != null ? adParam.toString() : "NULL");
        }
        if(adParam == null)
            adParam = mAdParam;
        return adParam;
    }

    /**
     * The listener's hashCode is registered with 0 before loading starts, so the callbacks can
     * look it up before and after the ad arrives. The same key goes to
     * CusOnNativeAdLoadedListener, which links it to the ad.
     */
    public void fetchNativeAd(String adUnit, ArrayList<NativeAd> adNativeArr, boolean isShowAfterLoaded)
    {
        CusHuaweiNativeListener adListener = new CusHuaweiNativeListener();
        int key = adListener.hashCode();
        hmAdListener2NativeAd.put(key, 0); // 0 means this ad has NOT been loaded

        AdParam adParam = new AdParam.Builder().build();

        NativeAdLoader.Builder builder = new NativeAdLoader.Builder(getContext(), adUnit);
        builder.setNativeAdLoadedListener(new CusOnNativeAdLoadedListener(isShowAfterLoaded, adNativeArr, key));
        builder.setAdListener(adListener);

        // Video ads are configured to start muted.
        NativeAdConfiguration adConfiguration = new NativeAdConfiguration.Builder()
                .setVideoConfiguration(
                        new VideoConfiguration.Builder().setStartMuted(true).build())
                .build();
        NativeAdLoader loader = builder.setNativeAdOptions(adConfiguration).build();
        loader.loadAd(adParam);
    }

    /**
     * Carries the per-request choice (show now or pool) and the listener key from fetchNativeAd
     * into onLoadNativeFetched.
     */
    public class CusOnNativeAdLoadedListener implements NativeAd.NativeAdLoadedListener
    {
        public boolean isShowAfterLoaded = false;
        public ArrayList<NativeAd>  adNativeArr;
        public int adListenerId;

        public CusOnNativeAdLoadedListener(boolean isShowAfterLoaded, ArrayList<NativeAd> adNativeArr, int adListenerId)
        {
            this.isShowAfterLoaded = isShowAfterLoaded;
            this.adNativeArr = adNativeArr;
            this.adListenerId = adListenerId;
        }

        @Override
        public void onNativeAdLoaded(NativeAd ad)
        {
            TUtil.log(NWAdManager.TAG, "<<< NativeAd >>>");
            onLoadNativeFetched(ad, isShowAfterLoaded, adNativeArr, adListenerId);
        }
    }

    /**
     * Each callback logs, calls the SDK base method, and then forwards the event to the caller's
     * adListener if one is set. Only clicks and impressions are also reported to AdDataLogger.
     */
    public class CusHuaweiNativeListener extends AdListener
    {
        @Override
        public void onAdClosed()
        {
            TUtil.log(NWAdManager.TAG, "HuaweiNativeAd Base :: onAdClosed()");
            super.onAdClosed();
            if (adListener != null)
                adListener.onAdClosed();
        }

        @Override
        public void onAdFailed(int errorCode)
        {
            TUtil.logError(NWAdManager.TAG, "HuaweiNativeAd Base :: onAdFailed() errorCode: "+errorCode);
            super.onAdFailed(errorCode);
            if (adListener != null)
                adListener.onAdFailed(errorCode);
        }

        @Override
        public void onAdLeave()
        {
            TUtil.log(NWAdManager.TAG, "HuaweiNativeAd Base :: onAdLeave()");
            super.onAdLeave();
            if (adListener != null)
                adListener.onAdLeave();
        }

        @Override
        public void onAdOpened()
        {
            TUtil.log(NWAdManager.TAG, "HuaweiNativeAd Base :: onAdOpened()");
            super.onAdOpened();
            if (adListener != null)
                adListener.onAdOpened();
        }

        @Override
        public void onAdClicked()
        {
            TUtil.log(NWAdManager.TAG, "HuaweiNativeAd Base :: onAdClicked()");
            TAdParam adParam = getActualAdParam(this);
            // The last argument is 1 for clicks and 0 for impressions. nativeAd and adUnit are
            // read from this view's current fields.
            AdDataLogger.getInstance().logData_NativeAd("huawei_native", adUnit, adParam, nativeAd, 1);
            super.onAdClicked();
            if (adListener != null)
                adListener.onAdClicked();
        }

        @Override
        public void onAdLoaded()
        {
            TUtil.log(NWAdManager.TAG, "HuaweiNativeAd Base :: onAdLoaded()");
            super.onAdLoaded();
            if (adListener != null)
                adListener.onAdLoaded();
        }

        @Override
        public void onAdImpression()
        {
            // Ads may come from the pre-loaded Ad Pool, so the adParam is looked up inside this callback
            TUtil.log(NWAdManager.TAG, "HuaweiNativeAd Base :: onAdImpression()");
            TAdParam adParam = getActualAdParam(this);
            AdDataLogger.getInstance().logData_NativeAd("huawei_native", adUnit, adParam, nativeAd, 0);
            super.onAdImpression();
            if (adListener != null)
                adListener.onAdImpression();
        }
    }

    /**
     * Nothing happens unless both views exist and srcView already has a parent. The swap waits for
     * the next global layout so srcView has a measured size.
     */
    public void replaceView(final View srcView, final View dstView)
    {
        if(srcView != null && dstView != null && srcView.getParent() != null)
        {
            srcView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // The listener is removed first, so the swap runs once even though global
                    // layout fires repeatedly.
                    srcView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    ViewGroup parent = (ViewGroup) srcView.getParent();
                    if(parent != null)
                    {
                        int originalWidth = srcView.getWidth();
                        int originalHeight = srcView.getHeight();
                        // srcView's own LayoutParams object is changed to its measured pixel size
                        // and then reused for dstView. For example, a 300x250 source yields a
                        // 300x250 replacement at the same child index.
                        ViewGroup.LayoutParams layout = srcView.getLayoutParams();
                        layout.width = originalWidth;
                        layout.height = originalHeight;
                        int index = parent.indexOfChild(srcView);
                        parent.addView(dstView, index, layout);

                        // Inside a RelativeLayout the source stays in place but invisible, still
                        // taking its space. Other parents have it removed.
                        if(parent instanceof RelativeLayout)
                            srcView.setVisibility(View.INVISIBLE);
                        else
                            parent.removeView(srcView);
                    }
                }
            });
        }
    }

    @SuppressWarnings("WeakerAccess")
    private void onLoadNativeFetched(NativeAd nativeAd, boolean isShowAfterLoaded, ArrayList<NativeAd> adArr, int adListenerId)
    {
        TUtil.log(NWAdManager.TAG, "Huawei Native - onFetched (Centralize process AppInstallAd & ContentAd)");
        String.format("huawei_native onFetched ad[@%s]", nativeAd.hashCode());

        // Links the load listener to this ad, so getActualAdParam can later find the ad's
        // parameters.
        hmAdListener2NativeAd.put(adListenerId, nativeAd.hashCode());
        this.nativeAd = nativeAd;
        // An ad is marked pooled only when it goes into adArr. When neither showing nor pooling
        // applies, the ad stays unpooled and destroy will release it.
        isNativeAdPooled = !isShowAfterLoaded && adArr != null;

        if(isShowAfterLoaded)
        {
            showNow(nativeAd);
        }
        else if(adArr != null)
        {
            adArr.add(nativeAd);
            TUtil.log(NWAdManager.TAG, "Huawei Native - add 1 Ad into Ad Pool >>> " + adArr.size());
        }
        else
            TUtil.log(NWAdManager.TAG, "Huawei Native - Ad Pool -> NULL");

        // The caller hears onAdLoaded once from this method. It may hear it again when the SDK
        // calls the listener's own onAdLoaded.
        if(adListener != null)
            adListener.onAdLoaded();
    }

    /**
     * Stores a trimmed copy of mAdParam under the ad's hash, resizes the button and sponsor text,
     * and then shows or hides the view based on isBasicDataExist.
     */
    public void renderNativeAdCell(NativeAd ad)
    {
        String.format("huawei_native renderNativeAdCell ad[@%s], adParam: %s", ad.hashCode(), String.valueOf(mAdParam));

        if(adLayout == null)
            return;

        int adKey = ad.hashCode();
        if(mAdParam != null)
        {
            // The clone drops the container, the DFP info and the source history, so the static
            // map does not hold those objects for each ad.
            TAdParam adParam = (TAdParam) mAdParam.clone();
            adParam.setAdContainer(null);
            adParam.setHmDfpInfo(null);
            adParam.setAdSourceHistory(null);
            hmNativeAd2AdParam.put(adKey, adParam);
        }

        if(nwAdListener != null)
            nwAdListener.setAdUnit(adUnit);

        // Reduce btnCallToAction text size
        Button  btnCallToAction = adLayout.findViewById(R.id.btnFbCallToAction);
        if(btnCallToAction != null)
            btnCallToAction.setTextSize(15.0F);

        // Reduce tvSponsorLabel size
        TextView tvSponsorLabel = adLayout.findViewById(R.id.tvSponsorLabel);
        if(tvSponsorLabel != null)
            tvSponsorLabel.setTextSize(15.0F);

        // Lacking a title or any image, the whole view is hidden and the caller gets onAdFailed
        // with code 4.
        if(!isBasicDataExist(ad))
        {
            setVisibility(GONE);
            if(adListener != null)
                adListener.onAdFailed(4);
        }
        else
        {
            setVisibility(VISIBLE);
            adLayout.setVisibility(VISIBLE);

            if(nwAdListener != null)
                nwAdListener.onNWAdOpened(null);
        }

        // The "Ad" label view is hidden in both branches.
        View tvAdLabel = adLayout.findViewById(R.id.tvAdLabel);
        if(tvAdLabel != null)
            tvAdLabel.setVisibility(GONE);
    }

    public void setAdParam(TAdParam adParam)
    {
        this.mAdParam = adParam;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public void setNwAdListener(NWAdListener nwAdListener)
    {
        this.nwAdListener = nwAdListener;
    }

    /**
     * The current unit is kept when TUtil.Null2Str yields an empty string.
     */
    public void setAdUnit(String adUnit)
    {
        if(TUtil.Null2Str(adUnit).length() == 0)
            return;

        this.adUnit = adUnit;
    }

    /**
     * Does nothing until setAdUnit has supplied a unit. Otherwise the manager is asked to serve a
     * pooled ad for that unit to this view.
     */
    public void show()
    {
        if(TUtil.isEmpty(adUnit))
            return;

        NWHuaweiNativeManager.getInstance(getContext()).fetchNativeAdFromPool(adUnit, mAdParam, this);
    }

    public void showNow(NativeAd ad)
    {
        if(ad == null)
            return;

        renderNativeAdCell(ad);
    }

    /**
     * Makes tvAdvertiser fill the space to the left of the call-to-action button, leaving a gap of
     * MIN_MARGIN_CTA_ADVISTER dp.
     */
    public void showAdvertiser(final String advertiser, final View btnCTA, final TextView tvAdvertiser)
    {
        btnCTA.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                int[] pos = new int[2];
                int[] lblCTAPos = new int[2];
                tvAdvertiser.getLocationInWindow(pos);
                btnCTA.getLocationInWindow(lblCTAPos);
                // A GONE button gives no position to measure against, so the text is set at its
                // current width and the listener is removed.
                if(btnCTA.getVisibility() == GONE)
                {
                    btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if(TUtil.isNotEmpty(advertiser))
                        tvAdvertiser.setText(HtmlUtils.fromHtml(getContext(), advertiser));
                    return;
                }

                // Until the button reports an x greater than 0, the listener stays attached and
                // runs again on every layout pass.
                if(lblCTAPos[0] > 0)
                {
                    btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int deltaDp = Math.round(DeviceUtil.dp2px(getContext(), MIN_MARGIN_CTA_ADVISTER));
                    // Example: the button at x=900px, a density where 25dp is 50px, and the label
                    // at x=200px give a width of 900-50-200 = 650px.
                    int avaiWidth = (lblCTAPos[0] - deltaDp) - pos[0];
                    tvAdvertiser.getLayoutParams().width = avaiWidth;
                    tvAdvertiser.setWidth(avaiWidth);

                    if(tvAdvertiser != null && TUtil.isNotEmpty(advertiser))
                        tvAdvertiser.setText(HtmlUtils.fromHtml(getContext(), advertiser));
                }
            }
        });
    }

    /**
     * Null after destroy.
     */
    public View getAdView()
    {
        return adLayout;
    }

    /********************
     * @function Update label "Ad"
     *******************/
    public void updateSponsorLabel()
    {
        if(adLayout == null)
            return;

        // Nothing is styled if the layout has no wrapperAdLogo.
        ViewGroup wrapperAdLogo = adLayout.findViewById(R.id.wrapperAdLogo);
        if(wrapperAdLogo == null)
            return;

        wrapperAdLogo.setBackgroundColor(getResources().getColor(R.color.bgSponsorHuaweiNative));

        View imgAdLogo = wrapperAdLogo.findViewById(R.id.imgAdLogo);
        if(imgAdLogo != null)
            imgAdLogo.setVisibility(GONE);

        TextView tvSponsorLabel = wrapperAdLogo.findViewById(R.id.tvSponsorLabel);
        if(tvSponsorLabel != null)
        {
            tvSponsorLabel.setText("Ad");
            tvSponsorLabel.setTextColor(Color.WHITE);
            tvSponsorLabel.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

            // The cast requires tvSponsorLabel's parent to be a LinearLayout. Its left and right
            // margins are set to 3dp converted to pixels.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvSponsorLabel.getLayoutParams();
            int margin = Math.round(DeviceUtil.dp2px(getContext(), 3));
            params.setMargins(margin, 0, margin, 0);
            tvSponsorLabel.setLayoutParams(params);
        }
    }
}
