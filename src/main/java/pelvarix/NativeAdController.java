/*
 * Drives one native ad: it receives the ad config, unpacks native fields from the banner URL's
 * query parameters into NativeAdData, and hands them to a loaded listener. When an ad view is
 * attached, it disables clicks on most clickable descendants and routes clicks on the view and on
 * media views to a handler that opens the link URL. Viewability tracking and the measurement
 * presenter start from whichever of handleReceivedData and onViewAttached runs second, because
 * each checks whether the other side (adReady or adView) is already present. Third-party tracking
 * URLs gathered during parsing are requested once until resetVariables clears trackingSent.
 */
package pelvarix;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponMediaView;
import com.evrerio.ads.VponNativeAd;
import com.evrerio.pojo.VponObstructView;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class NativeAdController extends AbsAdnController {

    /**
     * Shared by the ad view and each media view, so all their clicks reach onAdClicked.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onAdClicked();
        }
    };
    /**
     * Created lazily by createAdLayout and reused afterwards, so both attach paths operate on the
     * same presenter.
     */
    public AdPresenter adHelper = null;
    /**
     * Set after the first sendThirdPartyTracking pass, so the URLs are requested only once;
     * resetVariables clears it.
     */
    public boolean trackingSent = false;
    public VponNativeAd.NativeAdData nativeAdData = null;
    public String linkUrl = null;
    public List<String> thirdPartyTrackingUrls = new ArrayList<String>();
    public VponNativeAd.OnNativeAdLoadedListener adLoadedListener = null;

    public NativeAdController(Context context, String licenseKey) {
        super(context, licenseKey);
    }

    @Override
    public void onAdClicked() {
        // An OnClickListener gets no touch position, so the placeholder -1,-1 is recorded before
        // the base click handling.
        setClickCoordinates("-1", "-1");
        super.onAdClicked();
        AdLogger.info("VponNativeAdController", "linkUrl : "+linkUrl);
        // Opens the lnk value stored by parseAdUri; it is null until an ad supplies lnk.
        openClickUrl(linkUrl);
    }

    @Override
    public void onViewAttached(View view) {
        super.onViewAttached(view);

        // Listeners are switched off before layoutListener is replaced, so the re-enable below
        // works with the tracker for this view.
        setViewabilityListeners(false);
        layoutListener = new ViewabilityTracker(view);

        // If data arrived first, adReady is set and viewability starts here; otherwise
        // handleReceivedData starts it once adView exists.
        if (adReady) {
            obsReady = true;
            setViewabilityListeners(true);
        } else {
            AdLogger.e("VponNativeAdController", "not match condition to check viewability check, isAdReady = false");
        }

        setupChildClicks(view);

        view.setOnClickListener(clickListener);

        // The presenter is attached only once; if handleReceivedData already attached it, this
        // branch does nothing.
        if (hasAdData()) {
            AdPresenter adPresenter = createAdLayout();
            boolean hasLoadView = adPresenter.isViewAttached();
            if (!hasLoadView) {
                adPresenter.attachView(view);
                adPresenter.start();
                adPresenter.notifyLoaded();
            }
        }
    }

    @Override
    public void sendThirdPartyTracking() {
        super.sendThirdPartyTracking();

        if (!trackingSent) {
            for (String thirdPartyUrl : thirdPartyTrackingUrls) {
                try {
                    // Each URL is enqueued as its own GET; a failure to build the client is
                    // logged, and the loop moves on to the next URL.
                    RetrofitClient.getInstance(AdWebView.buildUserAgent(this.contextRef.get())).enqueueGet(thirdPartyUrl, new HttpCallbacks.ResponseCallback( "ThirdPartyTracking", true));
                } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
                    AdLogger.error("VponNativeAdController", e.getMessage(), e);
                }
            }

            trackingSent = true;
        }
    }

    @Override
    public AdPresenter createAdLayout() {
        if (adHelper == null){
            // Built on the first call only, from the SDK's global measurement config.
            adHelper = new InReadMeasureController(getContext(), VponSdk.getInstance().getMeasureConfig());
        }
        return adHelper;
    }

    @Override
    public String getAdFormat() {
        return "na";
    }

    @Override
    public void resetVariables() {
        super.resetVariables();
        trackingSent = false;
        // A fresh list ensures URLs from the previous ad are not requested for the next one.
        thirdPartyTrackingUrls = new ArrayList<String>();
    }

    // Only the media view keeps its own clicks; other clickable children hand them to the ad view.
    public final void setupChildClicks(View view) {
        // A view that is not a group has no children to process, so it is only logged.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();

            for (int i = 0; i < childCount; ++i) {
                View child = group.getChildAt(i);
                if (child.isClickable()) {
                    AdLogger.d("VponNativeAdController", "tag : "+child.getTag());
                    // The constant is compared first, so children with a null tag are handled
                    // without error.
                    if (!"MEDIAVIEW_WEBVIEW_CLICK".equals(child.getTag()) && !"VponMediaView".equals(child.getTag())) {
                        child.setClickable(false);
                    }
                }

                // Media views get the shared listener whatever their tag, and setOnClickListener
                // also makes them clickable again.
                if (child instanceof VponMediaView) {
                    child.setOnClickListener(this.clickListener);
                }

                // Recursion reaches every nested group, so media views deep in the layout are
                // covered too.
                if (child instanceof ViewGroup) {
                    setupChildClicks(child);
                }
            }
        } else {
            AdLogger.error("VponNativeAdController", "view is not a viewGroup");
        }
    }

    @Override
    public void setViewabilityListeners(boolean enabled) {
        super.setViewabilityListeners(enabled);
        // Fires a global-layout dispatch on the ad view's tree, so registered layout listeners run
        // immediately instead of waiting for the next layout pass.
        if (enabled && adView != null && layoutListener != null) {
            adView.getViewTreeObserver().dispatchOnGlobalLayout();
        }

    }

    @Override
    public void handleReceivedData(AdConfig adConfig) {
        super.handleReceivedData(adConfig);
        // adReady lets a later onViewAttached start viewability tracking.
        adReady = true;

        notifyAdLoadResult((VponAdRequest.VponErrorCode) null);

        // Fields are parsed only when a listener is set and the config carries a banner URL;
        // otherwise no link or tracking URLs are collected for this ad.
        if(adLoadedListener != null && adConfig.getBannerUrl()!= null){
            Uri uri = Uri.parse(adConfig.getBannerUrl());
            nativeAdData = parseAdUri(uri);
            adLoadedListener.onNativeAdLoaded(nativeAdData);
        }


        if (adView != null) {
            obsReady = true;
            setViewabilityListeners(true);
        } else {
            AdLogger.e("VponNativeAdController", "not match condition to check viewability check, adView null");
        }

        // prepare runs on every data delivery, while attaching waits for an ad view that is not
        // yet bound.
        if (hasAdData()) {
            AdPresenter adPresenter = createAdLayout();
            adPresenter.prepare();
            if(adView!=null && !adPresenter.isViewAttached()) {
                adPresenter.attachView(adView);
                adPresenter.start();
                adPresenter.notifyLoaded();
            }
        }
    }

    /**
     * Stores the caller's data object first, because parseAdUri fills its fields in place when the
     * config arrives.
     */
    public void onNativeAdReady(AdLoadRequest request,final VponAdController.AdListenerHolder listenerHolder, VponNativeAd.NativeAdData data) {
        this.nativeAdData = data;
        loadRequest(request, listenerHolder);

    }

    /**
     * Each present, non-empty query parameter overwrites one field of the existing nativeAdData,
     * and absent ones leave it unchanged, so nativeAdData must already be set. It also stores lnk
     * and appends tracking URLs as side effects.
     */
    public final VponNativeAd.NativeAdData parseAdUri(Uri uri) {

        String title = uri.getQueryParameter("title");
        if (title != null && !title.isEmpty()) {
            nativeAdData.setTitle(title);
        }

        String iconUrl = uri.getQueryParameter("icon_url");
        String iconWidth = uri.getQueryParameter("icon_w");
        String iconHeight = uri.getQueryParameter("icon_h");
        if (iconUrl != null && !iconUrl.isEmpty()) {
            // The icon size defaults to 128x128; an unparsable icon_w such as "abc" keeps 128,
            // while a valid icon_h still applies.
            int width = 128;
            int height = 128;

            if (iconWidth != null && !iconWidth.isEmpty()) {
                try {
                    width = Integer.parseInt(iconWidth);
                } catch (Exception e) { }
            }
            if (iconHeight != null && !iconHeight.isEmpty()) {
                try {
                    height = Integer.parseInt(iconHeight);
                } catch (Exception e) { }
            }

            nativeAdData.setIcon(width, height, iconUrl);
        }

        String coverUrl = uri.getQueryParameter("cover_url");
        String coverWidth = uri.getQueryParameter("cover_w");
        String coverHeight = uri.getQueryParameter("cover_h");
        if (coverUrl != null && !coverUrl.isEmpty()) {
            // The cover defaults to 1200x627 for any dimension that is missing or not an integer.
            int width = 1200;
            int height = 627;

            if (coverWidth != null && !coverWidth.isEmpty()) {
                try {
                    width = Integer.parseInt(coverWidth);
                } catch (Exception e) { }
            }
            if (coverHeight != null && !coverHeight.isEmpty()) {
                try {
                    height = Integer.parseInt(coverHeight);
                } catch (Exception e) { }
            }
            nativeAdData.setCoverUrl(coverUrl);
            nativeAdData.setCoverImage(width,height,coverUrl);
        }

        String social_c = uri.getQueryParameter("social_c");
        if (social_c != null && !social_c.isEmpty()) {
            nativeAdData.setSocialContent(social_c);
        }

        String body = uri.getQueryParameter("body");
        if(body != null && !body.isEmpty()){
            nativeAdData.setBody(body);
        }

        String callToAction = uri.getQueryParameter("action_name");
        if (callToAction != null && !callToAction.isEmpty()) {
            nativeAdData.setCallToAction(callToAction);
        }

        String rs = uri.getQueryParameter("r_s");
        String rv = uri.getQueryParameter("r_v");
        if (rs != null && !rs.isEmpty()){
            // With no r_v, the rating equals the star count: "r_s=5" alone gives setRating(5.0,
            // 5.0). A non-numeric value leaves the existing rating untouched.
            if(rv == null || rv.isEmpty()){
                rv = rs;
            }
            try {
                double numStars = Double.parseDouble(rs);
                double rating = Double.parseDouble(rv);
                nativeAdData.setRating(rating,numStars);
            } catch (NumberFormatException e) { }
        }

        // This local shadows the field; only a non-empty lnk replaces this.linkUrl, so an earlier
        // link remains when an ad has none.
        String linkUrl = uri.getQueryParameter("lnk");
        if (null != linkUrl && !linkUrl.isEmpty()) {
            this.linkUrl = linkUrl;
        }

        String thrTrack = uri.getQueryParameter("thr_track");
        if (null != thrTrack && !thrTrack.isEmpty()) {
            // thr_track is added without the http prefix check applied to tr0..tr9.
            thirdPartyTrackingUrls.add(thrTrack);
        }

        // extra tracking urls come as tr0 .. tr9
        for (int i = 0; i < 10; i++) {
            String tr = uri.getQueryParameter("tr" + i);
            if (tr != null && !tr.isEmpty()) {
                if (tr.toLowerCase().startsWith("http")) {
                    thirdPartyTrackingUrls.add(tr);
                }
            }
        }

        AdLogger.info("VponNativeAdController", "thirdPartyTrackingUrls.size : "+thirdPartyTrackingUrls.size());

        return nativeAdData;
    }

    public void setAdLoadedListener(VponNativeAd.OnNativeAdLoadedListener adLoadedListener) {
        this.adLoadedListener = adLoadedListener;
    }

    /**
     * Exposes the controller's obstruction lists, friendly views and license key to the exposure
     * base class, and writes measured exposure back into the controller.
     */
    public class ViewabilityTracker extends ExposureListener {
        public ViewabilityTracker(View view) {
            super(view);
        }

        @Override
        public List<VponObstructView> getObstructViews() {
            return obstructs;
        }

        @Override
        public String getAdUnitId() {
            return licenseKey;
        }

        @Override
        public List<VponObstructView> getObstructViewsList() {
            return friendlyObstructs;
        }

        @Override
        public List<View> getFriendlyViews() {
            return obsViews;
        }

        @Override
        public void onAdViewVisible() {
            // Visibility is handed off to scheduleObsPayload.
            scheduleObsPayload();
        }

        @Override
        public void onViewabilityChanged(double exposure, Rect visibleRect, Rect clipRect, Rect obstructionRect) {
            AdLogger.info("VponNativeAdController", "onExposureChanged(" + exposure + "/" + (visibleRect != null ? visibleRect.toShortString() : "N/A") + ")");
            // The latest exposure replaces viewability; earlier values are not kept.
            viewability = exposure;
        }
    }

}
