/*
 * Decides whether, where and which ad to show, then builds and attaches ad views for list, splash,
 * search, browser, video, app-open and rewarded slots. A process-wide singleton from getInstance
 * shares the static configuration _TAdConfig, which is read from app storage, falls back to a
 * bundled asset, and is replaced by sync; most methods wrap it in a fresh AdConfig_Grabber to get
 * candidate TAd lists. extractAdObjs zeroes blocked networks, draws a target by weight through
 * bidAd and resolves its fallback list, giving a target/fallback pair that the factories turn into
 * ad objects. renderAd attaches views on the UI thread and pools list WebView ads so stopAdThreads
 * can recycle them. Audience segment ids are fetched, sent to a tracking endpoint and passed to
 * the pixel helper.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvera.sdk.ad.LorveraBanner;
import com.huawei.hms.ads.banner.BannerView;
import com.litesuits.common.utils.HandlerUtil;
import com.elmefen.AdControl;
import com.evrerio.ads.VponBanner;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import soldelia.ad.ui.AdbWebView;
import soldelia.forum.ads.rewarded.NWRewardedVideoAd;
import soldelia.forum.ads.rewarded.RewardedVideoAdFactory;
import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.R;
import soldelia.forum.comm.CookieManager;
import soldelia.forum.dto.LotameAudience;
import soldelia.forum.dto.LotameAudienceWrapper;
import soldelia.forum.dto.TAd;
import soldelia.forum.dto.TAdById;
import soldelia.forum.dto.TAdConfigWrapper;
import soldelia.forum.dto.TAdExtra;
import soldelia.forum.dto.TAdFallback;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TRules;
import soldelia.forum.dto.TSpecific;
import soldelia.forum.dto.TThread;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.DistributedRandom;
import soldelia.forum.util.FacebookHelper;
import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.FileUtil;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.IForumConstant;
import soldelia.forum.util.NWUuidManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.StringCodec;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.LotameAudienceErrorListener;
import unnamed.LotameAudienceResponseListener;
import unnamed.LotameTrackingErrorListener;
import unnamed.LotameTrackingResponseListener;

/**
 * The static fields ctx, _adman, _TAdConfig, mRequestQueue and mBrowserAdListener are shared by
 * every caller, and getInstance overwrites ctx on each call, so code that reads ctx uses whichever
 * context was passed most recently.
 */
public class NWAdManager {
    /**
     * Reports the end of a sync: true with the stored wrapper on success, or false with a null
     * wrapper and the VolleyError on failure.
     */
    public interface Callbacks{
        public void onAdConfigFinished(boolean s, TAdConfigWrapper dto, VolleyError err);
    }

    /**
     * Error listener used by sync: keeps the base toast handling, then turns any Volley failure
     * into a failed onAdConfigFinished call.
     */
    public static class CustomErrorListener extends ToastErrorListener{
        public Callbacks callbacks = null;

        public CustomErrorListener(Context ctx, Callbacks callbacks){
            super(ctx);
            this.callbacks = callbacks;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The base handling runs first, so the toast path happens before the callback sees the
            // error.
            super.onErrorResponse(error);
            // Only service-status errors get the extra error log with the message resolved through
            // VolleyErrorHelper; other errors go straight to the callback.
            if(error instanceof NWServiceStatusError){
                TUtil.logError(TAG, VolleyErrorHelper.getMessage(error, getContext()));
            }
            // Callbacks may be null, in which case the failure is only toasted and logged.
            if(callbacks!=null)
                callbacks.onAdConfigFinished(false, null, error);
        }
    }

    /**
     * Global switch read by the getters, prepare and render methods; when false they return 0,
     * null or do nothing. showAd and genAd do not read it.
     */
    public static boolean IS_AD_ENABLED = true;
    /**
     * Starts equal to the debugging state reported by TUtil when the class loads.
     */
    public static boolean IS_SHOWING_AD_DEBUG_VIEW = TUtil.isDebugging();

    public interface BrowserAdListener{
        void onSuc();
        void onFail();
    }

    public static final int DP_FLUID_ADSIZE_TABLET_PORTRAIT = 400;

    public final static String TAG = NWAdManager.class.getSimpleName();
    public final static int MIN_FLOOR_FOOTER_AD = 5;

    /**
     * Offsets added to the list position before the modulo in isShowAdByPosition. With an interval
     * of 5 and offset 2, positions 3, 8 and 13 get ads, since 3 + 2 = 5.
     */
    public static final int START_IDX_HOME_FOCUS = 2;
    public static final int START_IDX_HOME_PERSONAL = 2;
    public static final int START_IDX_NEWS = 2;
    public static final int START_IDX_VIDEO_CHANNEL = 2;

    /**
     * redirectUrlToGooglePlay looks for this text in a link and appends everything after it to
     * MARKETPREFIX, so the query part starting with '=' carries over unchanged.
     */
    public static final String GOOGLEPLAYPREFIX = "play.google.com/store/apps/details?id";
    public static final String MARKETPREFIX = "market://details?id";

    /**
     * Created once by getInstance; the config wrapper beside it is replaced by loadAdConfig and
     * read by almost every method here.
     */
    public static NWAdManager _adman = null;
    public static TAdConfigWrapper _TAdConfig = null;

    /**
     * Storage key written by sync and loadFromAssets and read by loadAdConfig; both writers call
     * forceLoadAdConfig afterwards so the static copy matches storage.
     */
    public final static String PREF_KEY_ADCONFIG = "ADCONFIG-v2";
    /**
     * Most selection methods replace this with a new grabber over the current _TAdConfig before
     * using it, so a grabber never outlives a config reload there; getAdConfigGrabber only builds
     * one when none exists.
     */
    public AdConfig_Grabber mAdConfigGrabber;
    /**
     * Holds ad views from WebView-based sources shown on POST_LIST and THREAD_LIST pages; renderAd
     * adds to it and stopAdThreads recycles and empties it.
     */
    public ArrayList<View> mAdPoolWebviewBased = new ArrayList<>();

    /**
     * Set by showBrowserAd and fired by openBrowserAdOnSuc and closeBrowserAdOnFail; being static,
     * the last listener registered by any instance wins.
     */
    public static BrowserAdListener mBrowserAdListener;

    //Boolean to determine whether to use criteo by percentage
    public boolean isUsingCriteo = false;

    public String visitedGid = "";

    /**
     * Context from the latest getInstance call; factories, inflaters, the tracking request and
     * loadAdConfig read it, so getInstance must run before them.
     */
    public static Context ctx;

    /**
     * Built lazily by getRequestQueue and then reused for all audience requests.
     */
    public static RequestQueue mRequestQueue;

    /**
     * -1 means no splash has been shown yet, so the cooldown check in canShowSplashAd passes from
     * the start.
     */
    public static long sLastSplashAdShownTime = -1L;
    /**
     * Stamps the current time as the last splash display; canShowSplashAd measures the cooldown
     * from this value.
     */
    public synchronized static void updateSplashAdShownTime(){
        sLastSplashAdShownTime = System.currentTimeMillis();
        String.format("updateSplashAdShownTime --> %s", sLastSplashAdShownTime);
    }

//---------------------------------------------------
// Start of Lotame
//---------------------------------------------------
    public static LotameAudienceWrapper getLotameAudienceData() {
        return sLotameAudience;
    }

    public static LotameAudienceWrapper sLotameAudience = null;
    /**
     * Built once at class load with the device UUID from NWUuidManager, so every audience request
     * in the process uses the same id.
     */
    public final static String LOTAME_AUDIENCE_URL = String.format(
        "https://ad.crwdcntrl.net/5/e=app/c=%s/mid=%s/pe=y",
        "YOUR_LOTAME_CLIENT_ID",
        NWUuidManager.getUUID(BaseApplication.getAppContext())
    );

    /**
     * Flattens the stored audience list into its ids in list order. Returns null, not an empty
     * list, when any step of the chain is null or the list is empty, so callers must null-check;
     * ids themselves are not filtered.
     */
    public static List<String> getLotameAudienceIds(){
        List<String> out = null;
        if(getLotameAudienceData()!=null &&
                getLotameAudienceData().getProfile()!=null &&
                getLotameAudienceData().getProfile().getAudiences()!=null &&
                getLotameAudienceData().getProfile().getAudiences().getAudienceList()!=null &&
                !getLotameAudienceData().getProfile().getAudiences().getAudienceList().isEmpty()
                ){
            ArrayList<LotameAudience> arrAud = getLotameAudienceData().getProfile().getAudiences().getAudienceList();
            out = new ArrayList<>(0);
            for(LotameAudience aud : arrAud)
                out.add(aud.getId());
        }
        return out;
    }

    /**
     * Queues a GET to the audience URL with the shared singleton listeners; a null context, or one
     * without an application context, sends nothing.
     */
    public static void fetchLotameAudienceIds(Context ctx){
        if(ctx!=null &&
                ctx.getApplicationContext()!=null) {
            StringRequest req = new StringRequest(Request.Method.GET, LOTAME_AUDIENCE_URL,
                    LotameAudienceResponseListener.INSTANCE,LotameAudienceErrorListener.INSTANCE);
            // The application context is used for getRequestQueue, so if this call creates the
            // queue it is built from the application rather than from the caller's context.
            ctx = ctx.getApplicationContext();
            getRequestQueue(ctx).add(req);
        }
    }
    /**
     * Sends one tracking GET carrying the cookie, device id, profile ids and joined audience ids,
     * then forwards the ids to the pixel helper. Needs a profile with a valid audience list and
     * pid; otherwise it only logs. Reads the static ctx set by getInstance, not a parameter.
     */
    public static void fireLotameAudienceTrackingRequest(){
        if(
                getLotameAudienceData()!=null &&
                getLotameAudienceData().getProfile()!=null &&
                getLotameAudienceData().getProfile().getAudiences()!=null &&
                AppUtil.isValidList(getLotameAudienceData().getProfile().getAudiences().getAudienceList()) &&
                AppUtil.isValidStr(getLotameAudienceData().getProfile().getPid())
                ){
            String nwtc = CookieManager.getInstance().getCookie("nwtc");
            String mid  = NWUuidManager.getUUID(ctx);
            String pid  = TUtil.Null2Str(getLotameAudienceData().getProfile().getPid());
            String tpid = TUtil.Null2Str(getLotameAudienceData().getProfile().getTpid());
            // Each valid id is followed by '|' and the final pipe is cut off, so ids 11 and 22
            // give "11|22|" and then "11|22"; an empty or null list leaves aud empty.
            String aud  = "";
            List<String> audiencesList = getLotameAudienceIds();
            if(audiencesList!=null){
                for(String s: audiencesList){
                    if(AppUtil.isValidStr(s))
                        aud = aud + s + "|";
                }
                if(aud.length()>0)
                    aud = aud.substring(0,aud.length()-1);
            }
            StringBuilder builder = new StringBuilder();
            // Fields are type=aud and so=a followed by nwtc, mid, pid, tpid and aud; every value
            // passes through urlencode, which turns null into an empty string first.
            builder.append(IForumConstant.TRACK_LOTAME_AUDIENCE_URL).append("?").append("type").append("=");
            String url = builder.append(urlencode("aud")).append("&")
                    .append("so").append("=").append(urlencode("a")).append("&")
                    .append("nwtc").append("=").append(urlencode(nwtc)).append("&")
                    .append("mid").append("=").append(urlencode(mid)).append("&")
                    .append("pid").append("=").append(urlencode(pid)).append("&")
                    .append("tpid").append("=").append(urlencode(tpid)).append("&")
                    .append("aud").append("=").append(urlencode(aud)).toString();

            if(ctx!=null &&
                    ctx.getApplicationContext()!=null) {
                StringRequest req = new StringRequest(Request.Method.GET, url,
                        new LotameTrackingResponseListener(url), new LotameTrackingErrorListener(url));
                getRequestQueue(ctx).add(req);
            }
            //Send to FB
            if(audiencesList!=null && audiencesList.size()>0)
                FacebookHelper.logFbPixel_LotameAudienceIds(ctx, audiencesList);
        }else{
            TUtil.logError("LotameTrack" , "fireLotameAudienceTrackingRequest() ignore actions!");
        }
    }
//---------------------------------------------------
// End of Lotame
//---------------------------------------------------
    public static boolean checkPagePlaceUsingMy(String pageClassName){
        return ("SEARCH".equals(pageClassName) || "MY".equals(pageClassName));
    }

    /**
     * Both feature checks return false for a null context without asking FeatureManager.
     */
    public static boolean isFeatureOnGoogleAdRequestWithContentUrl (Context ctx){
        if(ctx==null)
            return false;
        return FeatureManager.shouldFeatureOn(ctx, "adrequest_content_url");
    }
    public static boolean isFeatureOnGoogleAdRequestWithNeighboringUrl (Context ctx){
        if(ctx==null)
            return false;
        return FeatureManager.shouldFeatureOn(ctx, "adrequest_neighboring_urls");
    }

    /**
     * Merges segment ids for the group and then the forum: the gid list is kept in order and forum
     * ids are appended only if not already present, so [a,b] plus [b,c] gives [a,b,c]. Empty ids
     * skip their lookup and the result is never null. Replaces mAdConfigGrabber as a side effect.
     */
    public ArrayList<String> getDfpSegmentIds(String gid, String fid){
        mAdConfigGrabber = new AdConfig_Grabber(_TAdConfig);
        ArrayList<String> out = new ArrayList<>(0);
        if(!TUtil.isEmpty(gid)) {
            ArrayList<String> arrByGidOut = mAdConfigGrabber.grabDfpSegmentIdsByGid(gid);
            if (arrByGidOut != null && arrByGidOut.size() > 0)
                out.addAll(arrByGidOut);
        }
        if(!TUtil.isEmpty(fid)) {
            ArrayList<String> arrByFidOut = mAdConfigGrabber.grabDfpSegmentIdsByFid(fid);
            if (arrByFidOut != null && arrByFidOut.size() > 0) {
                for (String s : arrByFidOut)
                    if (!out.contains(s))
                        out.add(s);
            }
        }
        return out;
    }
    /**
     * Collects the tids of up to two items before and two after the ad slot, skipping null items
     * and invalid tids, and formats each into a view-post link. Returns null for a null context,
     * an invalid list or a negative position, and an empty list when the position is at or past
     * the end.
     */
    public static ArrayList<String> getNeighboringContentUrlsForThreadList(final Context ctx,
                                                                           final List<? extends TThread> posts,
                                                                           final int positionOfTheAd){
        if(ctx==null || !AppUtil.isValidList(posts) || positionOfTheAd<0)
            return null;
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> arrPids = new ArrayList<>();
        int nearbyRange = 2;
        if(positionOfTheAd>=0 &&
                positionOfTheAd< posts.size()) {

            // Get previous 2 post if applicable
            for(int i= nearbyRange; i>0; i--){
                if(positionOfTheAd-i>=0 &&
                        positionOfTheAd-i< posts.size() &&
                        posts.get(positionOfTheAd-i)!=null){
                    String tid = ((posts.get(positionOfTheAd-i)).getTid());
                    if(AppUtil.isValidStr(tid))
                        arrPids.add(tid);
                }
            }
            // Get post after 2 post if applicable
            for(int i= 1; i<=nearbyRange; i++){
                if(positionOfTheAd+i>=0 &&
                        positionOfTheAd+i< posts.size() &&
                        posts.get(positionOfTheAd+i)!=null){
                    String tid = ((posts.get(positionOfTheAd+i)).getTid());
                    if(AppUtil.isValidStr(tid))
                        arrPids.add(tid);
                }
            }
            // Only the tid is placed in the link, one link per neighbouring item.
            if(!arrPids.isEmpty())
                for(int i=0; i<arrPids.size(); i++)
                    urls.add(String.format("https://www.forum.example/viewpost.php?tid=%s",arrPids.get(i)));
        }
        TUtil.log(TAG, String.format(">>>>> getNeighboringContentUrlsForThreadList output for Ad#%s:\n%s", positionOfTheAd, Arrays.toString(urls.toArray())));
        return urls;
    }
    /**
     * Same neighbour collection for a paged post list: PostListUtil.getPostByPosition looks each
     * position up across the page map using totalSize, and a null result or invalid pid is
     * skipped. Each link carries the thread tid and the neighbour's pid.
     */
    public static ArrayList<String> getNeighboringContentUrlsForPostList(final Context ctx, String tid,
                                                                         final ArrayMap<Integer, ArrayList<TPost>> postPages,
                                                                         final int positionOfTheAd,
                                                                         final int totalSize) {
        if (ctx == null || !AppUtil.isValidStr(tid) || postPages == null || positionOfTheAd < 0 || totalSize < 0)
            return null;
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> arrPids = new ArrayList<>();
        int nearbyRange = 2;
        // A position at or past totalSize produces an empty list rather than null.
        if(positionOfTheAd>=0 &&
           positionOfTheAd< totalSize) {
            // Get previous 2 post if applicable
            for(int i= nearbyRange; i>0; i--){
                TPost prev = PostListUtil.getPostByPosition(positionOfTheAd-i, totalSize, postPages);
                if(prev!=null &&
                   AppUtil.isValidStr(prev.getPid()))
                   arrPids.add(prev.getPid());
            }
            // Get post after 2 post if applicable
            for(int i= 1; i<=nearbyRange; i++){
                TPost next = PostListUtil.getPostByPosition(positionOfTheAd+i, totalSize, postPages);
                if(next!=null &&
                   AppUtil.isValidStr(next.getPid()))
                   arrPids.add(next.getPid());
            }
            if(!arrPids.isEmpty())
                for(int i=0; i<arrPids.size(); i++)
                    urls.add(String.format("https://www.forum.example/viewpost.php?tid=%s&pid=%s",tid, arrPids.get(i)));
        }
        TUtil.log(TAG, String.format(">>>>> getNeighboringContentUrlsForPostList output for Ad#%s:\n%s", positionOfTheAd, Arrays.toString(urls.toArray())));
        return urls;
    }

    /**
     * Reads the configured share as a float, giving 0 when ads are disabled, the config is absent
     * or the value is null; NumberUtil parsing falls back to 0 for unreadable text.
     */
    public float getCriteoUsePercentage(){
        if(IS_AD_ENABLED &&
           _TAdConfig!=null &&
           _TAdConfig.getAdConfig()!=null &&
           _TAdConfig.getAdConfig().getSetting().getCriteoUsePercentage()!=null)
           return NumberUtil.parseFloat(_TAdConfig.getAdConfig().getSetting().getCriteoUsePercentage(), 0f);
        else
           return 0f;
    }

    public void refreshCriteoUse(){
        // The share is compared with a uniform draw in [0, 1), so it acts as a fraction: 0.25
        // turns the flag on for about a quarter of calls.
        float betP          =  getCriteoUsePercentage();

        Random r = new Random();
        float lot=r.nextFloat();

        // Requiring lot above 0 means a share of 0 can never turn the flag on, even on an exact
        // zero draw.
        if(lot>0f && lot<=betP)
            isUsingCriteo=true;
        else
            isUsingCriteo=false;
        TUtil.log(TAG, String.format("refreshCriteoUse bet: %s, lot: %s >>> isUsingCriteo: %s", betP, lot, isUsingCriteo));
    }

    public boolean isUsingCriteo(){
        return isUsingCriteo;
    }

    /**
     * Returns the post-list screen time setting as an int, or 0 when ads are off, the config is
     * missing or the value is null.
     */
    public int getAdPostListScreenTime(){
        if(IS_AD_ENABLED &&
           _TAdConfig!=null &&
           _TAdConfig.getAdConfig()!=null &&
           _TAdConfig.getAdConfig().getSetting().getAd_postlist_screentime()!=null)
                return NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAd_postlist_screentime(), 0);
        else
            return 0;
    }

    /**
     * Returns the splash cooldown in seconds, which canShowSplashAd multiplies by 1000; 0 means no
     * cooldown.
     */
    public int getAdSplashCoolDownTime(){
        if(IS_AD_ENABLED &&
           _TAdConfig!=null &&
           _TAdConfig.getAdConfig()!=null &&
           _TAdConfig.getAdConfig().getSetting().getAd_splash_cooldown()!=null)
           return NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAd_splash_cooldown(), 0);
        else
           return 0;
    }

    /**
     * True only when the page class name is exactly BROWSER; a null param or name gives false.
     */
    public static boolean isBrowserAd(TAdParam adParam){
        if(adParam!=null &&
           adParam.getPageClassName()!=null)
           return ("BROWSER".equals(adParam.getPageClassName()));
        else
           return false;
    }

    /**
     * Allows a splash when the cooldown has passed since the last one or no cooldown is set. With
     * 60 s and a splash at time T, a call at T+30 s logs 30000 ms remaining and returns false,
     * while T+60 s returns true.
     */
    public synchronized boolean canShowSplashAd(){
        boolean out = false;
        long coolDownMillis = getAdSplashCoolDownTime() * 1000L;
        if(System.currentTimeMillis() >= sLastSplashAdShownTime + coolDownMillis ||
                coolDownMillis<=0){
           out = true;
        }else
           Log.w(TAG, String.format("canShowSplashAd() No splash ad will be shown again by %s ms", (sLastSplashAdShownTime + coolDownMillis - System.currentTimeMillis())));
        return out;
    }

    /**
     * True only when extended reading lists at least one ad whose percentage parses above 0.
     */
    public boolean isShowExtendedReadingAd(){
        if(_TAdConfig!=null &&
           _TAdConfig.getAdConfig().getExtendedReading()!=null &&
           _TAdConfig.getAdConfig().getExtendedReading().getTads()!=null &&
           _TAdConfig.getAdConfig().getExtendedReading().getTads().size()!=0) {
           return !isAllPercentageZero(_TAdConfig.getAdConfig().getExtendedReading().getTads());
        }else
           return false;
    }

    /**
     * Returns the image-viewer ad interval from settings, or 0 when the setting, the image-viewer
     * ads or every positive weight is missing.
     */
    public int getAdInterval_ImageViewer() {
        if(_TAdConfig==null ||
           _TAdConfig.getAdConfig().getSetting().getAdAfterImageViewer()==null ||
           _TAdConfig.getAdConfig().getImageViewer()==null ||
           _TAdConfig.getAdConfig().getImageViewer().getTads()==null ||
           _TAdConfig.getAdConfig().getImageViewer().getTads().size()==0)
           return 0;
        if(isAllPercentageZero(_TAdConfig.getAdConfig().getImageViewer().getTads()))
          return 0;

        return NumberUtil.parseInt(
                   _TAdConfig.getAdConfig().getSetting().getAdAfterImageViewer()
               );
    }

    /**
     * Unparsable percentages count as 0 and the loop stops at the first positive one; an empty
     * list gives true.
     */
    public final boolean isAllPercentageZero(ArrayList<TAd> ads){
        boolean out = true;
        for(TAd ad :ads){
            if(NumberUtil.parseFloat(ad.getPercentage(), 0f)>0){
                out = false;
                break;
            }
        }
        return out;
    }

    /**
     * Returns the build-time feature flag; the context is not consulted.
     */
    public static boolean isUsingGoogleAdaptiveBannerAdSize(Context ctx){
        return Feature.ENABLE_GOOGLE_AD_ADAPTIVE_BANNER;
    }

    /**
     * The first caller's context creates the queue; later contexts are ignored once it exists.
     */
    public static RequestQueue getRequestQueue(Context ctx) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(ctx);
        }
        return mRequestQueue;
    }

    /**
     * On tablets only, every WebView inside the ad view gets a 200% initial scale and FAR default
     * zoom; on phones the view is left unchanged.
     */
    public static void handleAdViewForScreenResolution(final View adView){
        if(!DeviceUtil.isTablet(adView.getContext()))
            return;

        List<WebView> webViews = TUtil.findAllWebViews(adView);
        for(WebView wv : webViews){
            wv.setInitialScale(200);
            wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
    }

    /**
     * True when the URL's host contains any domain from the configured browser white list, so an
     * entry ads.net matches img.ads.net. Invalid URLs, missing settings or a null list give false,
     * and any exception or error while parsing is logged and also leaves false.
     */
    public static boolean isURLInAdWhiteList(String url){
        if(url==null || !URLUtil.isValidUrl(url))
            return false;
        if(_TAdConfig==null ||
           _TAdConfig.getAdConfig()==null ||
           _TAdConfig.getAdConfig().getSetting()==null)
            return false;

        boolean inWhiteList = false;
        try {
            ArrayList<String> browserWhiteList = _TAdConfig.getAdConfig().getSetting().getBrowserWhiteList();
            if(browserWhiteList!=null){
                String host = new URL(url).getHost();
                if(host!=null){
                    for(String domain : browserWhiteList){
                        if(domain!=null && host.contains(domain)){
                            inWhiteList = true;
                            break;
                        }
                    }
                }
            }
        } catch(Exception ex){
            TUtil.printException(ex);
        } catch (Error error) {
            TUtil.printError(error);
        }
        TUtil.log(TAG, String.format("isURLInWhiteList(%s) isURLInWhiteList: %s", url, inWhiteList));
        return inWhiteList;
    }

    /**
     * Tears down every ad view found under adView: each SDK banner or native view type found by
     * class lookup is destroyed, then every WebView under the tree is recycled through TUtil.
     * Meant for an ad view that is being discarded.
     */
    public static void recycleAdView(View adView){
        for(AdView view : TUtil.findViewsByClass(adView, AdView.class))
            view.destroy();
        for(AdControl control : TUtil.findViewsByClass(adView, AdControl.class))
            control.destroyAd();
        for(LorveraBanner banner : TUtil.findViewsByClass(adView, LorveraBanner.class)){
            if(banner!=null){
                Log.w(TAG, "       recycleAdView() XXXXXXX === Lorvera Banner");
                banner.destroy();
            }
        }
        for(VponBanner banner : TUtil.findViewsByClass(adView, VponBanner.class)){
            Log.w(TAG, "       recycleAdView() XXXXXXX === Vpon Banner");
            if(banner!=null)
                banner.destroy();
        }
        for(NWBaseVponNativeAdView view : TUtil.findViewsByClass(adView, NWBaseVponNativeAdView.class)){
            Log.w(TAG, "       recycleAdView() XXXXXXX === Vpon Native Banner");
            if(view!=null)
                view.destroy();
        }
        for(NWInnityEngageAdView view : TUtil.findViewsByClass(adView, NWInnityEngageAdView.class)){
            Log.w(TAG, "       recycleAdView() XXXXXXX === Innity Banner");
            if(view!=null)
                view.destroy();
        }
        for(BannerView view : TUtil.findViewsByClass(adView, BannerView.class))
            view.destroy();
        for(NWBaseHuaweiNativeAdView view : TUtil.findViewsByClass(adView, NWBaseHuaweiNativeAdView.class))
            view.destroy();
        for(WebView wv : TUtil.findAllWebViews(adView)){
            Log.w(TAG, "       recycleAdView() XXXXXXX === WebView Ad");
            TUtil.recycleWebView(wv);
        }
    }

    /**
     * Opens a Google Play web link in the store app through a market scheme intent. Returns false
     * without starting anything when the context is not an Activity or the link lacks the Play
     * prefix.
     */
    public static boolean redirectUrlToGooglePlay(Context ctx, String url){
        if(ctx==null ||
           !(ctx instanceof Activity) ||
           !TUtil.Null2Str(url).toLowerCase().contains(GOOGLEPLAYPREFIX))
            return false;

        // Replace the Google Play web prefix with the market scheme
        String marketUrl = MARKETPREFIX + url.substring(url.indexOf(GOOGLEPLAYPREFIX) + GOOGLEPLAYPREFIX.length());
        Activity activity = (Activity) ctx;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (ActivityNotFoundException e) {
            // No store app: the caller opens the web link as it would any other.
            return false;
        }
        // Runs only after startActivity succeeded, so a missing store app returns false with no
        // transition.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return true;
    }

    /**
     * Stored as a persistent preference, so the choice survives restarts until set again.
     */
    public static void setShouldIgnoreHomeSplashAd(Context ctx, boolean ignore){
        PrefUtil.setBoolean(ctx, "should_ignore_home_splash_ad", ignore);
        TUtil.log(TAG, String.format("\t>> setShouldIgnoreHomeSplashAd: %s", ignore));
    }

    /**
     * Defaults to false when the preference was never written.
     */
    public static boolean shouldIgnoreHomeSplashAd(Context ctx){
        boolean out = PrefUtil.getBoolean(ctx, "should_ignore_home_splash_ad", false);
        TUtil.log(TAG, String.format("shouldIgnoreSplashAd: %s", out));
        return out;
    }

    /**
     * Fetches the remote ad config through TPhoneService and returns the queued request, or null
     * for a null context. A non-null response is stored, reloaded into _TAdConfig and reported as
     * success; a null response reports failure with a no-data error; network errors go through
     * CustomErrorListener.
     */
    public static Request<?> sync(final Context ctx, final Callbacks callbacks){
        TUtil.log(TAG, "sync() w/ Callbacks");
        if(ctx==null)
            return null;

        return TPhoneService.newInstance(TAG).getAdConfig(
                new Response.Listener<TAdConfigWrapper>() {
                    @Override
                    public void onResponse(TAdConfigWrapper resp) {
                        if (resp != null) {
                            // Storing comes before forceLoadAdConfig because the reload reads from
                            // storage, not from resp.
                            AppUtil.putAppStorage(ctx, PREF_KEY_ADCONFIG, resp);
                            forceLoadAdConfig();
                            if(callbacks!=null)
                                callbacks.onAdConfigFinished(true, resp, null);
                        } else {
                            TUtil.logError(TAG, "sync(): Invalid response");
                            if(callbacks!=null)
                                callbacks.onAdConfigFinished(false, resp,
                                                             new VolleyError(ctx.getString(R.string.xd_general_noData)));
                        }
                    }
                }, new NWAdManager.CustomErrorListener(ctx, callbacks));
    }

    /**
     * Records the context on every call, creates the singleton once while logging the Play
     * services status, and then ensures a config is loaded. Static synchronized, so concurrent
     * first calls create only one instance.
     */
    public static synchronized NWAdManager getInstance (Context context) {
        ctx = context;

        if (_adman == null)  {
            _adman = new NWAdManager();
            if(ctx!=null) {
                int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
                TUtil.log(TAG, "Google Play Service Status: " + status);
            }
            TUtil.log(TAG, "NWAdManager object created");
        }

        // Without force this only reads storage when no config is loaded yet, so repeated
        // getInstance calls stay cheap.
        loadAdConfig(false);
        
        return _adman;
    }

    // [MAJOR] Shall load if local ADCONFIG is null
    public static void loadAdConfig(boolean forced){
        // With forced true storage is read even when a config exists; this is how sync and
        // loadFromAssets publish a newly stored config.
        if( forced ||
            _TAdConfig==null ||
            _TAdConfig.getAdConfig()==null ) {
            _TAdConfig = (TAdConfigWrapper) AppUtil.getAppStorage(ctx, PREF_KEY_ADCONFIG, TAdConfigWrapper.class);

            if (_TAdConfig != null && _TAdConfig.getAdConfig()!=null) {
                TUtil.log(TAG, "NWAdManager TAdConfig Return is Not Null");
            } else {
                TUtil.logError(TAG, "NWAdManager TAdConfig Return is Null, load from assets");
                // If storage holds nothing usable, loadFromAssets parses the bundled JSON, stores
                // it and calls forceLoadAdConfig, which reads storage again.
                loadFromAssets(ctx);
            }
        }
    }
    public static void forceLoadAdConfig(){
        loadAdConfig(true);
    }

    // Grab the configuration string from default assets file.
    public static final String ASSET_FILENAME = "adconfig_default.json";

    /**
     * Reads the bundled default config, and when it parses to a wrapper, stores it under
     * PREF_KEY_ADCONFIG and reloads. A null context or an empty asset string leaves storage
     * unchanged.
     */
    public static void loadFromAssets(Context ctx) {
        if(ctx==null)
            return;
        String str = FileUtil.getStringFromAssets(ctx, ASSET_FILENAME);
        TUtil.log(TAG, "loadFromAsset(): " + str);
        TAdConfigWrapper tmp = null;
        if(AppUtil.isValidStr(str))
            tmp = GsonHelper.getGson().fromJson(str, TAdConfigWrapper.class);
        if(tmp!=null){
            AppUtil.putAppStorage(ctx, PREF_KEY_ADCONFIG, tmp);
            forceLoadAdConfig();
            TUtil.log(TAG, "loadFromAsset() done");
        }
    }

    /**
     * Returns the existing grabber, which keeps the config it was built with until another method
     * replaces it.
     */
    public AdConfig_Grabber getAdConfigGrabber(){
        if(mAdConfigGrabber==null)
            mAdConfigGrabber= new AdConfig_Grabber(_TAdConfig);
        return mAdConfigGrabber;
    }

    /**
     * Returns the rewarded video config entry from a fresh grabber, or null when ads are disabled.
     */
    public TAdById getRewardedVideoAdConfig(){
        if(!IS_AD_ENABLED)
            return null;
        mAdConfigGrabber= new AdConfig_Grabber(_TAdConfig);
        return mAdConfigGrabber.getRewardedVideoConfig();
    }

    /**
     * Returns the regular-page candidate list for the given params; slot 0 is logged as regular
     * and slot 1 as child. params must be non-null.
     */
    public ArrayList<TAd> extractAdList(TAdParam params) {
        mAdConfigGrabber= new AdConfig_Grabber(_TAdConfig);

        ArrayList<TAd> tads = mAdConfigGrabber.grabTAds(params);

        if(params.getAdSlot()==0)
            TUtil.log(TAG, "   Regular Ad !!!");
        else if(params.getAdSlot()==1)
            TUtil.log(TAG, "   Child Ad ###");
        else
            TUtil.log(TAG, "   UNKnow <<>>");

        TUtil.log(TAG, "target ad list >>> " + tads);

        return tads;
    }

    /**
     * Turns a fallback list into weighted candidates: the pool is chosen by slot (2 and 7 splash,
     * 3 after-video, 4 search, 5 video, 6 rewarded, else regular), each entry's ad unit is matched
     * in that pool or the default by-id list, and the entry's p becomes the match's percentage.
     * Null or empty input, or null params, give null.
     */
    public List<TAd> extractAdList_fromFbTo(List<TAdFallback> fbToList, TAdParam params){
        if(fbToList==null || fbToList.size()==0 ||
           params==null)
           return null;

        mAdConfigGrabber = new AdConfig_Grabber(_TAdConfig);
        ArrayList<TAd> tadsList;

        if(params.getAdSlot()== 2||params.getAdSlot()== 7)
            tadsList = mAdConfigGrabber.grabSplashAds(params);
        else if(params.getAdSlot() == 3)
            tadsList = mAdConfigGrabber.grabAfterVideoAds(params);
        else if(params.getAdSlot() == 4)
            tadsList = mAdConfigGrabber.grabSearchAds(params);
        else if(params.getAdSlot() == 5)
            tadsList = mAdConfigGrabber.grabVideoAds(params);
        else if(params.getAdSlot() == 6)
            tadsList = mAdConfigGrabber.grabRewardedVideoAds(params);
        else
            tadsList = mAdConfigGrabber.grabTAds(params);


        ArrayList<TAd> tadsListToUse = new ArrayList<>();
        // Entries without a src or a p are skipped, so they can never be drawn.
        for(TAdFallback ad : fbToList){
            if(ad==null ||
               TUtil.isEmpty(ad.getSrc())||
               TUtil.isEmpty(ad.getP()))
                continue;

            String tmpAdUnitId      = ad.getSrc();
            // A src like "A###B" holds two ad units: B is used on POST_LIST and A on every other
            // page; a src without "###" is used whole.
            if(ad.getSrc().contains("###")){
                String[] splitArr   = ad.getSrc().split("###");
                if("POST_LIST".equals(params.getPageClassName()))
                    tmpAdUnitId     = splitArr[1];
                else
                    tmpAdUnitId     = splitArr[0];
            }

            ArrayList<TAd> tmpTAds  = mAdConfigGrabber.findTAdByAdSource(tmpAdUnitId, tadsList);
            // When the slot's pool has no match, the default by-id list is searched before the
            // entry is dropped.
            if(tmpTAds==null)
                tmpTAds             = mAdConfigGrabber.findTAdByAdSource(tmpAdUnitId, mAdConfigGrabber.getTAdByIdDefault());

            if(tmpTAds!=null){
                for(TAd tmpAd: tmpTAds){
                    // The fallback entry's p replaces the matched ad's weight, so the fallback
                    // list controls the draw made later in bidAd.
                    tmpAd.setPercentage(ad.getP());
                    tadsListToUse.add(tmpAd);
                }
            }
        }

        // Runs after the list is built, so Google sources in the fallback also get weight 0 when
        // Google ads are excluded for this page.
        if(isGoogleAdsNetworkStop(params))
            stopGoogleAdsNetwork(tadsListToUse, String.format("%s-FbTo", params.getPageClassName()));

        return tadsListToUse;
    }

    /**
     * Central selection: zeroes Google sources when excluded, draws a target, applies the
     * thread-list gallery override in view mode 1, and, when the target's fb is "1", draws a
     * fallback from its fallback list. Returns null for an empty list or no target; otherwise a
     * two-element array whose fallback may be null.
     */
    public TAd[] extractAdObjs(List<TAd> probeList, TAdParam params){

        if(probeList==null || probeList.size()==0)
            return null;

        if(isGoogleAdsNetworkStop(params))
            stopGoogleAdsNetwork(probeList, params.getPageClassName());

        TAd targetAd = bidAd(probeList);
        if(targetAd == null)
            return null;

        if("THREAD_LIST".equals(params.getPageClassName()) &&
           params.getViewMode() == 1)
            targetAd = postProcessAdObjForThreadList(targetAd);

        TUtil.log(TAG, "targetAd >>> " + targetAd);

        List<TAd> fbToAdList = null;
        if("1".equals(targetAd.getFb()))
            fbToAdList = extractAdList_fromFbTo(targetAd.getFallbackTo(), params);

        TUtil.log(TAG, "fallbackAdList >>> " + fbToAdList);

        // bidAd returns null for a null list, so the fallback is null whenever fb is not "1" or no
        // fallback entry resolved.
        TAd fallbackAd = bidAd(fbToAdList);

        // The same gallery override is applied to the fallback, which
        // postProcessAdObjForThreadList passes through when null.
        if("THREAD_LIST".equals(params.getPageClassName()) &&
           params.getViewMode() == 1)
            fallbackAd = postProcessAdObjForThreadList(fallbackAd);

        TUtil.log(TAG, "fallbackAd >>> " + fallbackAd);

        return new TAd[]{targetAd, fallbackAd};
    }

    public static void reportAdClick(String adNetwork, TAdParam params){
    }

    /**
     * Returns the video target/fallback pair, or null when ads are disabled, the param is null or
     * no video ad can be drawn.
     */
    public TAd[] extractVideoAd(TAdParam adParam){
        if(adParam==null ||
                !IS_AD_ENABLED)
            return null;
        mAdConfigGrabber= new AdConfig_Grabber(_TAdConfig);

        TAd[] adObjs = extractAdObjs(
                mAdConfigGrabber.grabVideoAds(adParam),
                adParam
        );

        return adObjs;
    }

    /**
     * The factory fills the passed NWVideoAd with the chosen target and fallback.
     */
    public void genVideoAd(Context ctx, TAd targetAd, TAd fallbackAd, TAdParam adParam, NWVideoAd nwVideoAd){
        VideoAdFactory.getAd(ctx, targetAd, fallbackAd, adParam, nwVideoAd);
    }

    /**
     * Draws from the after-video pool and builds an NWVideoAd with the static ctx; null when ads
     * are disabled, the param is null or nothing is drawn.
     */
    public NWVideoAd prepareAfterVideoAd(TAdParam adParam){

        if(adParam==null ||
           !IS_AD_ENABLED)
            return null;

        mAdConfigGrabber= new AdConfig_Grabber(_TAdConfig);

        TAd[] adObjs = extractAdObjs(
                                mAdConfigGrabber.grabAfterVideoAds(adParam),
                                adParam
                       );
        if(adObjs==null)
            return null;

        NWVideoAd videoAd = new NWVideoAd();
        genVideoAd(ctx, adObjs[0], adObjs[1], adParam, videoAd);

        return videoAd;
    }

    /**************
     * Reward Video
     **************/
    @Nullable
    public NWRewardedVideoAd generateRewardedVideoAd(TAdParam adParam) {
        // Draws from the rewarded pool and builds through RewardedVideoAdFactory with the static
        // ctx; null when ads are disabled, the param is null or nothing is drawn.
        if (adParam == null || !IS_AD_ENABLED)
            return null;

        mAdConfigGrabber = new AdConfig_Grabber(_TAdConfig);

        TAd[] adObjs = extractAdObjs(
                mAdConfigGrabber.grabRewardedVideoAds(adParam),
                adParam
        );

        if(adObjs==null)
            return null;

        return RewardedVideoAdFactory.getVideoAd(ctx, adObjs[0], adObjs[1], adParam);
    }

    /**
     * Builds a rewarded ad from a pair already chosen, without a new draw; also null when no
     * context has been recorded by getInstance.
     */
    public NWRewardedVideoAd generateNextRewardedVideoAd(TAd targetAd, TAd fallbackAd, TAdParam adParam){
        if(targetAd==null || adParam==null || !IS_AD_ENABLED || ctx==null)
            return null;
        return RewardedVideoAdFactory.getVideoAd(ctx, targetAd, fallbackAd, adParam);
    }

    /**
     * Draws from the app-open pool and hands the pair and listener to AppOpenAdFactory, which
     * fills a new preload holder; null when ads are disabled, the param is null or nothing is
     * drawn.
     */
    public NWPreloadAppOpenAd prepareAppOpenAd(TAdParam adParam, NWAdListener appOpenAdListener){

        if(adParam==null ||
           !IS_AD_ENABLED)
            return null;

        mAdConfigGrabber= new AdConfig_Grabber(_TAdConfig);

        TAd[] adObjs = extractAdObjs(
                                mAdConfigGrabber.grabAppOpenAds(adParam),
                                adParam
                       );
        if(adObjs==null)
            return null;

        NWPreloadAppOpenAd preloadAppOpenAd = new NWPreloadAppOpenAd();
        genAppOpenAd(ctx, adObjs[0], adObjs[1], adParam, preloadAppOpenAd, appOpenAdListener);

        return preloadAppOpenAd;
    }

    public void genAppOpenAd(Context ctx, TAd targetAd, TAd fallbackAd, TAdParam adParam, NWPreloadAppOpenAd preloadAppOpenAd, NWAdListener appOpenAdListener){
        AppOpenAdFactory.getAd(ctx, targetAd, fallbackAd, adParam, preloadAppOpenAd, appOpenAdListener);
    }

    /**
     * Attaches the gid's pixel, dfp and webad keys to the params before selection, then builds a
     * splash into a new preload holder without showing it.
     */
    public NWSplashAd prepareSplashAd(TAdParam adParam){
        if(adParam==null ||
           !IS_AD_ENABLED)
            return null;

        mAdConfigGrabber= new AdConfig_Grabber(_TAdConfig);
        ArrayList<TAd> tads =  mAdConfigGrabber.grabSplashAds(adParam);

        HashMap<String, String> hmDfpInfo = getDfpInfoByGid(adParam.getGid());
        // Set before extractAdObjs, so the keys travel with the params into both target and
        // fallback.
        adParam.setHmDfpInfo(hmDfpInfo);

        TAd[] adObjs = extractAdObjs(tads, adParam);
        if(adObjs == null)
            return null;

        NWPreloadSplashAd preloadSplashAd = new NWPreloadSplashAd();
        return renderSplashAd(adObjs[0], adObjs[1], adParam, false, preloadSplashAd);
    }


    /**
     * Sets slot 7 on the caller's param object, which stays set afterwards, and then takes the
     * normal splash path; the fallback path treats slot 7 like slot 2.
     */
    public NWSplashAd prepareExitSplashAd(TAdParam adParam) {
        if (adParam == null ||
                !IS_AD_ENABLED) {
            return null;
        }

        adParam.setAdSlot(7);

        return prepareSplashAd(adParam);
    }

    /**
     * Builds a splash through SplashAdFactory and calls show() only when shouldShow is true; null
     * when the target, params or context is missing or ads are disabled.
     */
    public NWSplashAd renderSplashAd(TAd targetAd, TAd fallbackAd, TAdParam adParam, boolean shouldShow, NWPreloadSplashAd preloadSplashAd){
        if(targetAd==null ||
           adParam==null ||
           !IS_AD_ENABLED ||
           ctx==null)
            return null;

        if(preloadSplashAd!=null)
            TUtil.log("NWPreloadSplashAd", String.format("renderSplashAd() @%s", preloadSplashAd.hashCode()));

        NWSplashAd splashAd = SplashAdFactory.getAd(ctx, targetAd, fallbackAd, adParam, shouldShow, preloadSplashAd);
        if(splashAd!=null && shouldShow)
            splashAd.show();

        return splashAd;
    }

    /**
     * Builds and loads a search ad on the calling thread and appends its view straight to the
     * param's container. Returns null when the ad has no view, even though load() has already run.
     */
    public NWAd renderSearchAd(TAd targetAd, TAd fallbackAd, TAdParam adParams, NWAdListener searchAdListener){

        if(targetAd==null ||
                adParams==null ||
                !IS_AD_ENABLED)
            return null;

        NWAd ad = NWAdFactory.getAd(ctx, targetAd, fallbackAd, adParams, searchAdListener);
        if(ad!=null){
            ad.load();

            View adView = ad.getAdView();
            if(adView==null)
                return null;

            ViewGroup adContainer = adParams.getAdContainer();
            if(adContainer!=null)
                adContainer.addView(adView);
        }

        return ad;
    }

    /**
     * Clears the container, forces slot 4, gives the container the nwAdContainer id and the
     * primary background, then draws and renders a search ad. Does nothing when the param or
     * container is missing or ads are disabled.
     */
    public void showSearchAd(TAdParam adParams, NWAdListener searchAdListener){
        if(adParams==null ||
                !IS_AD_ENABLED ||
                adParams.getAdContainer() == null)
            return;

        ViewGroup adContainer = adParams.getAdContainer();
        adContainer.removeAllViews();

        adParams.setAdSlot(4);
        // With this id the container itself is found by findViewById(R.id.nwAdContainer) lookups
        // from the container.
        adParams.getAdContainer().setId(R.id.nwAdContainer);
        adParams.getAdContainer().setBackgroundColor(ContextCompat.getColor(adContainer.getContext(), R.color.primaryBackground));

        mAdConfigGrabber= new AdConfig_Grabber(_TAdConfig);
        TAd[] adObjs = extractAdObjs(mAdConfigGrabber.grabSearchAds(adParams), adParams);
        if(adObjs!=null)
            renderSearchAd(adObjs[0], adObjs[1], adParams, searchAdListener);

        TUtil.log(TAG, adParams.getPageClassName() + " showSearchAd: add a new Ad banner");
    }
    
    /**************
     * Child Helper function
     **************/
    public static String getAdSourcePostList(String str){
        return str + "_postlist";
    }

    /**
     * Fills a list cell: clears it, hides it when isShowAdByPosition says no, otherwise reuses the
     * view cached for that position or inflates cell_ad, generates an ad into it and caches it,
     * then attaches and shows it. A null cache means every call inflates a new view.
     */
    public void showAd(TAdParam adParams, LruCache<Integer, LinearLayout> sAdsCache) {
        if (adParams == null ||
            adParams.getAdContainer() == null)
            return;

        ViewGroup adContainer = adParams.getAdContainer();

        adContainer.removeAllViews();

        // getInstance stores ctx again and may load a missing config before the position check.
        if (false == (NWAdManager.getInstance(ctx)).isShowAdByPosition(adParams)) {
            adContainer.setVisibility(View.GONE);
            return;
        }
        TUtil.log(TAG, String.format("NWAdManager.getInstance(ctx).isShowAdByPosition() #%s ==> TRUE", adParams.getPosition()));

        LinearLayout tmpAdView = null;
        // Skip cached Innity engage Ad
        boolean skipInnityAdCache = false;
        if(sAdsCache!= null){
            tmpAdView = sAdsCache.get(adParams.getPosition());

            // A cached view containing an NWInnityEngageAdView is not reused: it is detached from
            // its old parent and a new view is built, whose put below replaces the cache entry.
            if(tmpAdView!=null &&
               AppUtil.isValidList(TUtil.findViewsByClass(tmpAdView, NWInnityEngageAdView.class))){
                TUtil.logError(TAG, String.format("showAd() %s found in the cache!", NWInnityEngageAdView.class.getSimpleName()));
                skipInnityAdCache=true;
                AppUtil.detachParent(tmpAdView);
            }
        }
        if(skipInnityAdCache)
            tmpAdView = null;

        if (tmpAdView != null) {
            // A reused view may still sit in another container, and Android refuses to add a view
            // that already has a parent.
            AppUtil.detachParent(tmpAdView);
        }else{
            tmpAdView = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.cell_ad, null);
            // The caller's param now points at the inflated cell, which genAd uses as the root for
            // its container lookups.
            adParams.setAdContainer(tmpAdView);
            NWAdManager adman = NWAdManager.getInstance(ctx);
            adman.genAd(adParams);

            // Cached by position, so scrolling back to the same position reuses the view instead
            // of loading a new ad.
            if (sAdsCache != null)
                sAdsCache.put(adParams.getPosition(), tmpAdView);

            TUtil.log(TAG, adParams.getPageClassName() + " showAd: add a new Ad banner at #" + adParams.getPosition());
        }
        adContainer.addView(tmpAdView);

        adContainer.setVisibility(View.VISIBLE);
        TUtil.blockClickThru(adContainer);
    }

    /**
     * Shows immediately, with the time-delay flag false.
     */
    public void showSplashAd(TAdParam adParams){
        showSplashAd(adParams, false);
    }

    /**
     * Draws a splash with gid keys attached and renders it with shouldShow true and no preload
     * holder, so it is displayed as soon as the factory builds it.
     */
    public void showSplashAd(TAdParam adParams, boolean shouldShowSplashAdByTimeDelay){
        if(adParams==null ||
                !IS_AD_ENABLED)
            return;

        mAdConfigGrabber= new AdConfig_Grabber(_TAdConfig);
        ArrayList<TAd> tads =  mAdConfigGrabber.grabSplashAds(adParams);

        HashMap<String, String> hmDfpInfo = getDfpInfoByGid(adParams.getGid());
        adParams.setHmDfpInfo(hmDfpInfo);

        TAd[] adObjs = extractAdObjs(tads, adParams);
        if(adObjs==null)
            return;

        renderSplashAd(adObjs[0], adObjs[1], adParams, true, null);
    }

    /**
     * Fills the regular slot (0) in regularAd_container, or the whole view when that id is absent,
     * and then the child slot (1) in childAd_container when the layout has one. Each slot is drawn
     * from a clone of adParams; an invalid param does nothing, and no drawable child ad ends the
     * method after the regular ad.
     */
    public void genAd(TAdParam adParams){
        if(!adParams.isValidAdParam())
            return;
        View view = adParams.getAdContainer();

        TAdParam adParamsCopy = adParams.clone();
        // Both slots get the size list from makeAdSizes, which needs a loaded config.
        adParamsCopy.setAdSizes(makeAdSizes());
        if(view.findViewById(R.id.regularAd_container)!=null)
            adParamsCopy.setAdContainer((ViewGroup) view.findViewById(R.id.regularAd_container));
        adParamsCopy.setAdSlot(0);

        ArrayList<TAd> tads = extractAdList(adParamsCopy);
        TAd[] adObjs = extractAdObjs(tads, adParamsCopy);
        if(adObjs!=null)
            renderAd(adObjs[0], adObjs[1], adParamsCopy);

        View childAdView = view.findViewById(R.id.childAd_container);
        if(childAdView!=null){
            TAdParam adParams2 = adParams.clone();
            adParams2.setAdSizes(makeAdSizes());
            adParams2.setAdContainer((ViewGroup)childAdView);
            adParams2.setAdSlot(1);

            tads = extractAdList(adParams2);
            TAd[] adObjs2 = extractAdObjs(tads, adParams2);
            if(adObjs2==null)
                return;
            renderAd(adObjs2[0], adObjs2[1], adParams2);
        }

    }

    /**
     * Replaces the shared browser listener, clears the container, inflates cell_ad, generates a
     * browser ad into it and attaches it visibly. Does nothing when the param or container is
     * missing or ads are disabled.
     */
    public void showBrowserAd(TAdParam adParams, final BrowserAdListener adListener){
        if(adParams==null ||
                !IS_AD_ENABLED ||
                adParams.getAdContainer() == null)
            return;

        mBrowserAdListener = adListener;

        ViewGroup adContainer = adParams.getAdContainer();

        adContainer.removeAllViews();

        LinearLayout tmpAdView = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.cell_ad, null);
        adParams.setAdContainer(tmpAdView);
        NWAdManager adman = NWAdManager.getInstance(ctx);
        adman.genBrowserAd(adParams, adListener);

        TUtil.log(TAG, adParams.getPageClassName() + " showBrowserAd: add a new Ad banner");

        adContainer.addView(tmpAdView);

        adContainer.setVisibility(View.VISIBLE);
        TUtil.blockClickThru(adContainer);
    }

    /**
     * Forwards success to the last listener given to showBrowserAd; nothing happens if none was
     * set.
     */
    public void openBrowserAdOnSuc(){
        if(mBrowserAdListener!=null)
            mBrowserAdListener.onSuc();
    }

    /**
     * Forwards failure to the same shared listener.
     */
    public void closeBrowserAdOnFail(){
        if(mBrowserAdListener!=null)
            mBrowserAdListener.onFail();
    }

    /**
     * Decides if a list position gets an ad: per-page floor rules first, then an interval test on
     * position. IMAGE_VIEWER, EXTENDED_READING and INFO_BAR always return true, unknown pages use
     * default floors and the MY interval, and a missing config returns false. A page in the first
     * chain whose interval is zero or unset falls through to the second chain's default branch.
     */
    public boolean isShowAdByPosition(TAdParam adParam) {
        if(_TAdConfig==null)
            return false;

        String pageClassName    = adParam.getPageClassName();
        int position            = adParam.getPosition();

        AdConfig_Grabber adConfigGrabber = new AdConfig_Grabber(_TAdConfig);

        if( "HOME_FOCUS".equals(pageClassName) ) {
            TRules hfRules = adConfigGrabber.getTRulesHome();
            if(isShowAdByFloor(adParam, hfRules))
                return true;

            int adAfterHome = NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAd_after_home());
            if( adAfterHome > 0) {
                // With an interval of 5, position 3 becomes 5 and returns true while position 0
                // becomes 2 and returns false.
                position += START_IDX_HOME_FOCUS;
                return (0 == position % adAfterHome);
            }
        }
        else if( "HOME_PERSONALIZE".equals(pageClassName) ) {
            TRules psRules = adConfigGrabber.getTRulesPersonal();
            if(isShowAdByFloor(adParam, psRules))
                return true;

            int adAfterPersonal = NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAdAfterPersonal());
            if (adAfterPersonal > 0) {
                position += START_IDX_HOME_PERSONAL;
                return (0 == position % adAfterPersonal);
            }
        }
        else if( "VIDEO_CHANNEL".equals(pageClassName) ) {
            TRules vcRules = adConfigGrabber.getTRulesVideoChannel();
            if(isShowAdByFloor(adParam, vcRules))
                return true;

            int adAfterVideoChannel = NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAdAfterVideoChannel());
            if (adAfterVideoChannel > 0) {
                position += START_IDX_VIDEO_CHANNEL;
                return (0 == position % adAfterVideoChannel);
            }
        }
        else if( "NEWS".equals(pageClassName) ) {
            TRules newsRules = adConfigGrabber.getTRulesNews();
            if(isShowAdByFloor(adParam, newsRules))
                return true;

            int adAfterNews = NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAdAfterNews());
            if (adAfterNews > 0) {
                position += START_IDX_NEWS;
                return (0 == position % adAfterNews);
            }
        }
        else if( "HOME_THEMATIC".equals(pageClassName) ) {
            TRules htRules = adConfigGrabber.getTRulesThematic();
            if(isShowAdByFloor(adParam, htRules))
                return true;

            int adAfterThematic = NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAdAfterThematic());
            if(adAfterThematic>0) {
                // Same offset of 2 as the named home, news and video constants.
                position += 2;
                return (0 == position % adAfterThematic);
            }
        }else if ( "THREAD_LIST".equals(pageClassName) ) {
            // Process the exact Forum's rule first
            TRules rulesGid = adConfigGrabber.getTRulesGid(adParam);
            TRules rulesFid = adConfigGrabber.getTRulesFid(adParam);

            if(rulesFid!=null){

                if(isShowAdByFloor(adParam, rulesFid))
                    return true;
            }else{
                if(rulesGid!=null &&
                        isShowAdByFloor(adParam, rulesGid))
                    return true;

            }

            // THREAD_LIST adds no offset, so position 0 and every multiple of the interval return
            // true when the interval is above 0.
            int adAfterThreadsCount = NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAd_after_threads());
            if (adAfterThreadsCount > 0)
                 return 0 == (position % adAfterThreadsCount);
        }

        // A POST_LIST position of Integer.MAX_VALUE returns true before any rule is read.
        if("POST_LIST".equals(pageClassName) &&
           position==Integer.MAX_VALUE)
           return true;
        //------
        if("POST_LIST".equals(pageClassName)) {
            // Process the exact Forum's rule first
            TRules rulesGid = adConfigGrabber.getTRulesGid(adParam);
            TRules rulesFid = adConfigGrabber.getTRulesFid(adParam);

            if(rulesFid!=null){

                if(isShowAdByFloor(adParam, rulesFid))
                    return true;
            }else{
                if(rulesGid!=null &&
                   isShowAdByFloor(adParam, rulesGid))
                   return true;
            }

            // No offset here either: with an interval of 4, positions 0, 4 and 8 get ads.
            int adAfter_postsCount = NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAd_after_posts());
            if (adAfter_postsCount > 0)
                 return (0 == position % adAfter_postsCount);
        } else if( "RANK_TOPIC".equals(pageClassName) ) {
            TRules rankingRules = adConfigGrabber.getTRulesRanking();
            if(isShowAdByFloor(adParam, rankingRules))
                return true;

            int adAfterRanking = NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAdAfterRanking());
            if (adAfterRanking > 0) {
                return (0 == position % adAfterRanking);
            }
        } else if( checkPagePlaceUsingMy(pageClassName) ) {
            TRules myRules = adConfigGrabber.getTRulesMy();
            if(isShowAdByFloor(adParam, myRules))
                return true;

            int adAfterMy = NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAd_after_my());
            if(adAfterMy>0) {
                return (0 == position % adAfterMy);
            }
        } else if("IMAGE_VIEWER".equals(pageClassName) ||
                   "EXTENDED_READING".equals(pageClassName) ||
                   "INFO_BAR".equals(pageClassName)){
            // These pages always place an ad; no rule or interval is checked.
            return true;
        } else{

            // Any page not matched above, including first-chain pages that fell through, uses the
            // default floors and the MY interval.
            TRules defaultRules = adConfigGrabber.getTRulesDefault();
            if (isShowAdByFloor(adParam, defaultRules))
                return true;

            int adAfterMy = NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAd_after_my());
            if(adAfterMy>0) {
                return (0 == position % adAfterMy);
            }
        }
        return false;
    }


    /**
     * True when the position appears in the comma-separated floors of any specific in the rules:
     * "3,8" matches positions 3 and 8. Entries that do not parse become -1 and never match a
     * non-negative position; null or empty rules give false.
     */
    public final boolean isShowAdByFloor(TAdParam adParams, TRules rules){
        if(rules==null ||
                rules.getSpecifics()==null ||
                rules.getSpecifics().size()==0)
            return false;

        int position = adParams.getPosition();
        ArrayList<TSpecific> tspecs =  rules.getSpecifics();

        for(TSpecific tspec: tspecs){
            String floorStr = tspec.getFloors();
            if (!TUtil.isEmpty(floorStr)) {
                String[] floors =  floorStr.split(",");
                for(String floor: floors) {
                    if (position == NumberUtil.parseInt(floor, -1))
                        return true;
                }
            }
        }
        return false;
    }
    /*============
    * Helpers
    *============*/

    public String getVisitedGid() {
        return visitedGid;
    }

    public void setVisitedGid(String visitedGid) {
        this.visitedGid = visitedGid;
    }

    /**
     * Walks the pool and recycles every WebView inside pooled WebView-based ad views; every entry
     * is removed, so the pool ends empty.
     */
    public void stopAdThreads(){
        TUtil.log(TAG, "stopAdThreads() !!!!  "+mAdPoolWebviewBased.size());

        if(mAdPoolWebviewBased.size()==0)
            return;
        // Iterate backwards since views are removed inside the loop
        for(int i= mAdPoolWebviewBased.size()-1; i >= 0; i--){
            View view = mAdPoolWebviewBased.get(i);

            // Any other pooled view type is removed without recycling.
            if(view instanceof AdView ||
                view instanceof AdbWebView ||
                view instanceof WebView ||
                view instanceof AdManagerAdView){

                List<WebView> liWebview = TUtil.findAllWebViews(view);
                if(liWebview!=null){
                    for(int j=0; j<liWebview.size(); j++){
                        if(liWebview.get(j)!=null)
                            TUtil.recycleWebView(liWebview.get(j));
                    }
                }
                mAdPoolWebviewBased.remove(view);
            }else {
                mAdPoolWebviewBased.remove(view);
            }
        }
    }

    public void emptyAdPool(){
    }

    /**
     * Draws from the browser pool, which is grabbed with the original params, and renders slot 0
     * into regularAd_container when present, else into the whole container. An invalid param or no
     * drawable ad does nothing.
     */
    public void genBrowserAd(TAdParam adParams, BrowserAdListener adListener){
        if(!adParams.isValidAdParam())
            return;
        View view = adParams.getAdContainer();
        mAdConfigGrabber = new AdConfig_Grabber(_TAdConfig);

        TAdParam adParamsCopy = adParams.clone();
        adParamsCopy.setAdSizes(makeAdSizes());
        if(view.findViewById(R.id.regularAd_container)!=null)
            adParamsCopy.setAdContainer((ViewGroup) view.findViewById(R.id.regularAd_container));
        adParamsCopy.setAdSlot(0);

        ArrayList<TAd> tads = mAdConfigGrabber.grabBrowserAds(adParams);
        TAd[] adObjs = extractAdObjs(tads, adParamsCopy);
        if(adObjs==null)
            return;
        renderAd(adObjs[0], adObjs[1], adParamsCopy);
    }

    /**
     * Renders without a listener.
     */
    public void renderAd(TAd targetAd, TAd fallbackAd, TAdParam adParams){
        renderAd(targetAd, fallbackAd, adParams, null);
    }

    /**
     * Returns early when the target is null or the params are invalid; the rest runs on the UI
     * thread, where the ad is built, loaded and placed into the nwAdContainer found under the
     * param's container. If the factory, view or container is missing, nothing is attached.
     */
    public void renderAd(final TAd targetAd, final TAd fallbackAd, final TAdParam adParams, final NWAdListener adListener){

        if(targetAd==null ||
            !adParams.isValidAdParam())
            return;

        TUtil.log("NWAd", "renderAd adParam.isValidAdParam() == false "+!adParams.isValidAdParam());

        HandlerUtil.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    TUtil.log("NWAd", "renderAd adContainer==null %s , divContainer==null %s , ad=null %s "
                            + !adParams.isValidAdParam());

                    NWAd ad = NWAdFactory.getAd(ctx, targetAd, fallbackAd, adParams, adListener);

                    if(ad==null)
                        return;

                    ad.load();

                    View adView = ad.getAdView();

                    if(adView==null)
                        return;

                    // findViewById also matches the root itself, so a container given the
                    // nwAdContainer id, as showSearchAd does, is found here.
                    ViewGroup adContainer = adParams.getAdContainer().findViewById(R.id.nwAdContainer);

                    if(adContainer==null)
                        return;
                    // [MAJOR]: Must remove all the views in the old screen
                    adContainer.removeAllViews();

                    // When the layout has a divider container it is cleared and recorded on the
                    // params, so NWAd.getDivView below can use it.
                    ViewGroup divContainer = adParams.getAdContainer().findViewById(R.id.nwDivContainer);
                    if (divContainer != null) {
                        divContainer.removeAllViews();
                        adParams.setDivContainer(divContainer);
                    }

                    // The ad view is detached first because it may still be attached elsewhere,
                    // and addView would refuse it.
                    TUtil.detachFromParent(adView);
                    adContainer.addView(adView);

                    if((targetAd.getSource().equals("admob")||
                        targetAd.getSource().equals(getAdSourcePostList("admob"))||
                        targetAd.getSource().equals("dfp")||
                        targetAd.getSource().equals(getAdSourcePostList("dfp"))||
                        targetAd.getSource().equals("adx")||
                        targetAd.getSource().equals(getAdSourcePostList("adx"))||
                        targetAd.getSource().equals("huawei")||
                        targetAd.getSource().equals(getAdSourcePostList("huawei")) /*HUAWEI adaptive banner*/) &&
                       (divContainer != null) ) {
                        // Margins are added except on INFO_BAR, and only when adaptive banners are
                        // off or the source is a huawei one: with adaptive banners on, "dfp" gets
                        // none and "huawei_postlist" gets them.
                        if (!"INFO_BAR".equals(adParams.getPageClassName()) && (
                        		(!isUsingGoogleAdaptiveBannerAdSize(ctx)) ||
                                targetAd.getSource().equals("huawei") ||
                                targetAd.getSource().equals(getAdSourcePostList("huawei")))) {
                            int margin = DeviceUtil.getDimenResPx(ctx, R.dimen.ad_margin);
                            TUtil.setMargins(adContainer, 0, margin, 0, margin);
                            TUtil.log(TAG, "   Banner Ad Add Margins !!!!!!");
                        }
                        View divView = NWAd.getDivView(ctx, adParams);
                        divContainer.addView(divView);
                    }

                    // Keep WebView based ads of lists so that they can be recycled later
                    if(targetAd.getSource().equals("admob")||
                       targetAd.getSource().equals(getAdSourcePostList("admob"))||
                       targetAd.getSource().equals("webad")||
                       targetAd.getSource().equals(getAdSourcePostList("webad"))||
                       targetAd.getSource().equals("adbroker")||
                       targetAd.getSource().equals(getAdSourcePostList("adbroker"))||
                       targetAd.getSource().equals("dfp")||
                       targetAd.getSource().equals(getAdSourcePostList("dfp"))||
                       targetAd.getSource().equals("adx")||
                       targetAd.getSource().equals(getAdSourcePostList("adx"))||
                       targetAd.getSource().equals("huawei")||
                       targetAd.getSource().equals(getAdSourcePostList("huawei")))
                    {
                        // Only list pages are pooled, so stopAdThreads never recycles views from
                        // other pages.
                        if("POST_LIST".equals(adParams.getPageClassName()) ||
                           "THREAD_LIST".equals(adParams.getPageClassName()))
                            mAdPoolWebviewBased.add(adView);
                    }
                }
            }
        );
    }

    /**
     * Always offers the standard banner and adds the medium rectangle when use_admob_iab_mrect is
     * "1"; needs _TAdConfig loaded.
     */
    public final ArrayList<String> makeAdSizes(){

        ArrayList<String> adSizes = new ArrayList<String>();

        adSizes.add("admob_banner");

        if("1".equals(_TAdConfig.getAdConfig().getSetting().getUse_admob_iab_mrect()))
            adSizes.add("admob_medium_rectangle");

        return adSizes;
    }

    /**************
     * Helper functions for mediations
     **************/
    public TAd bidAd(List<TAd> tads){
        // Draws one ad by weight: ads whose network is on the stop list get percentage "0" on the
        // objects passed in, then every ad with a source and a positive percentage joins
        // DistributedRandom with that weight, and its result is returned. A null or empty list
        // gives null.
        if(tads==null ||
           tads.size()==0)
           return null;

        for(TAd tad:tads){
            if(isAdNetworkStop(tad.getSource()))
                tad.setPercentage("0");
        }
        DistributedRandom dr = new DistributedRandom();
        for(TAd tad : tads){
            boolean pass = tad!=null &&
                           TUtil.isNotEmpty(tad.getSource()) &&
                           TUtil.isNotEmpty(tad.getPercentage()) &&
                           (NumberUtil.parseFloat(tad.getPercentage()) > 0);
            if(pass)
               dr.addEntity(tad, Float.parseFloat(tad.getPercentage()));
        }

        return (TAd)dr.getResult();
    }
    /**
     * True when the trimmed source equals an entry in the configured stop list exactly; entries
     * are not trimmed, and a disabled switch, missing config or null source gives false.
     */
    public boolean isAdNetworkStop(String adSource){
        boolean stop = false;
        if(IS_AD_ENABLED &&
                _TAdConfig!=null &&
                _TAdConfig.getAdConfig()!=null &&
                _TAdConfig.getAdConfig().getSetting()!=null &&
                _TAdConfig.getAdConfig().getSetting().getStopAdNetwork()!=null &&
                _TAdConfig.getAdConfig().getSetting().getStopAdNetwork().size()!=0 &&
                adSource!=null){
            for(String an : _TAdConfig.getAdConfig().getSetting().getStopAdNetwork()){
                if(adSource.trim().equals(an)) {
                    stop = true;
                    break;
                }
            }
        }
        return stop;
    }

    /**
     * Google ads are excluded only when the build feature is on and the param itself says so.
     */
    public boolean isGoogleAdsNetworkStop(TAdParam adParam){
        if(adParam==null || !Feature.ENABLE_GOOGLE_AD_BLOCK)
            return false;
        else
            return adParam.isGoogleAdsExcluded();
    }

    /**
     * Sets weight "0" on every ad whose trimmed source contains admob, dfp or adx, which covers
     * the "_postlist" variants, or equals adsense_search. The log line runs even when the feature
     * is off.
     */
    public void stopGoogleAdsNetwork(List<TAd> tads, String pageName){
        TUtil.logError(TAG, String.format("	>>> stopGoogleAdsNetwork [%s] <<<", pageName));
        if(!Feature.ENABLE_GOOGLE_AD_BLOCK || tads==null)
            return ;

        String googleAdMobAdSource = "admob";
        String googleDfpAdSource = "dfp";
        String googleAdxAdSource = "adx";
        String adSenseSearchAdSource= "adsense_search";

        for(TAd ad : tads){
            String adtmp = ad.getSource().trim();
            if(adtmp.contains(googleAdMobAdSource)||
               adtmp.contains(googleDfpAdSource)||
               adtmp.contains(googleAdxAdSource)||
               adSenseSearchAdSource.equals(adtmp)){
               ad.setPercentage("0");
               TUtil.logError(TAG, String.format("	>>> stopGoogleAdsNetwork source[%s] detected!!!"+
                                                   " ---> set percentage: %s", adtmp, ad.getPercentage()));
            }
        }
    }

    /**
     * In thread-list view mode 1, an extra named threadlist_gallery may hold a TAd as JSON; each
     * of its non-empty fields overwrites the same field on onlyAd in place. Without that extra, or
     * with malformed JSON, the ad is returned unchanged.
     */
    public final TAd postProcessAdObjForThreadList(final TAd onlyAd){
        if(onlyAd==null)
            return null;

        if(onlyAd.getExtras()==null ||
           onlyAd.getExtras().size()==0)
           return onlyAd;

        String gallery = getExtraStrByKey(onlyAd, "threadlist_gallery");
        if(TUtil.isEmpty(gallery))
            return onlyAd;

        Gson gson = new Gson();
        try {
            TAd tmpAd = gson.fromJson(gallery, TAd.class);
            if(!TUtil.isEmpty(tmpAd.getSource()))
                onlyAd.setSource(tmpAd.getSource());
            if(!TUtil.isEmpty(tmpAd.getKey()))
                onlyAd.setKey(tmpAd.getKey());
            if(!TUtil.isEmpty(tmpAd.getPercentage()))
                onlyAd.setPercentage(tmpAd.getPercentage());
            if(!TUtil.isEmpty(tmpAd.getFb()))
                onlyAd.setFb(tmpAd.getFb());
            if(tmpAd.getFallbackTo()!=null)
                onlyAd.setFallbackTo(tmpAd.getFallbackTo());
            if(tmpAd.getExtras()!=null)
                onlyAd.setExtras(tmpAd.getExtras());

            return onlyAd;
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }

        return onlyAd;
    }

    /**
     * Null becomes an empty string before StringCodec encodes it.
     */
    public static String urlencode(String str){
        return StringCodec.urlencode(TUtil.Null2Str(str));
    }

    /**
     * Returns ad_after_home as an int: "6" gives 6, while a missing config, a value of 0 or a
     * parse failure gives -1; null or empty text becomes 0 through NullEmpty2zero and then -1.
     */
    public static int getAdHomeListCount(Context ctx) {

        if(_TAdConfig == null ||
            _TAdConfig.getAdConfig() == null)
            return -1;

        int adAfterHome = -1;
        try {
            adAfterHome = Integer.parseInt(TUtil.NullEmpty2zero(_TAdConfig.getAdConfig().getSetting().getAd_after_home()));
        } catch(Exception ex){
            TUtil.printException(ex);
        } catch (Error error) {
            TUtil.printError(error);
        }

        if (adAfterHome == 0)
            adAfterHome = -1;

        return adAfterHome;
    }
    /**
     * Prefix and suffix getters return the configured template text, or null when ads are off or
     * the config or value is missing.
     */
    public String getAdBrokerTemplatePrefix() {
        if(IS_AD_ENABLED &&
                _TAdConfig != null &&
                _TAdConfig.getAdConfig() != null &&
                _TAdConfig.getAdConfig().getSetting().getAdbroker_template_prefix() != null)
            return _TAdConfig.getAdConfig().getSetting().getAdbroker_template_prefix();
        return null;
    }
    public String getAdBrokerTemplateSuffix() {
        if(IS_AD_ENABLED &&
                _TAdConfig != null &&
                _TAdConfig.getAdConfig() != null &&
                _TAdConfig.getAdConfig().getSetting().getAdbroker_template_suffix() != null)
            return _TAdConfig.getAdConfig().getSetting().getAdbroker_template_suffix();
        return  null;
    }

    /**
     * Returns the configured native ad URL, or null under the same conditions.
     */
    public String getNativeAdUrl(){
        if(IS_AD_ENABLED &&
                _TAdConfig != null &&
                _TAdConfig.getAdConfig() != null &&
                _TAdConfig.getAdConfig().getSetting().getNative_ad_url() != null)
            return _TAdConfig.getAdConfig().getSetting().getNative_ad_url();
        return  null;
    }

    /**
     * Builds the pixel, dfp and webad keys for a group: splash-wide ads set the base, the last
     * entry per source winning; then the first splash gid entry equal to gid replaces keys with
     * its non-empty ones. Returns null for a null gid or missing config.
     */
    public final HashMap<String, String> getDfpInfoByGid(String gid){

        if(gid == null || _TAdConfig == null)
            return null;

        String DFP_KEY = "";
        String PIXEL_KEY = "";
        String WEBAD_KEY = "";

        // get home dfp, pixel and webad key
        ArrayList<TAd> ads = _TAdConfig.getAdConfig().getSplash().getTads();
        for(int i=0;i<ads.size();i++){

            if(ads.get(i).getSource().equals("pixel")){
                PIXEL_KEY = ads.get(i).getKey();
            }else if(ads.get(i).getSource().equals("dfp")){
                DFP_KEY = ads.get(i).getKey();
            }else if(ads.get(i).getSource().equals("webad")){
                WEBAD_KEY = ads.get(i).getKey();
            }

        }

        boolean div_found = false;
        for (int i=0;i<_TAdConfig.getAdConfig().getSplash().getSplashGids().size();i++) {

            // if div found, break
            if(_TAdConfig.getAdConfig().getSplash().getSplashGids().get(i).getId().equals(gid)) {
                // override with the non-empty keys of the gid
                for (TAd ad : _TAdConfig.getAdConfig().getSplash().getSplashGids().get(i).getTads()) {

                    if (ad.getSource().equals("pixel")) {
                        if (ad.getKey().length() > 0)
                            PIXEL_KEY = ad.getKey();
                    } else if (ad.getSource().equals("dfp")) {
                        if (ad.getKey().length() > 0)
                            DFP_KEY = ad.getKey();
                    } else if (ad.getSource().equals("webad")) {
                        if (ad.getKey().length() > 0)
                            WEBAD_KEY = ad.getKey();
                    }

                }

                div_found = true;
                break;
            }

        }

        HashMap<String, String> out = new HashMap<>();
        out.put("pixel", PIXEL_KEY.trim());
        // The dfp key is kept only when the gid matched a splash entry or is "home", so an
        // unmatched gid "x" gets "" while "home" keeps the splash-wide key.
        out.put("dfp", ((div_found==true || gid.equals("home")) ? DFP_KEY : "").trim());
        out.put("webad", WEBAD_KEY.trim());

        return out;
    }

    /**
     * Picks one ad unit from a "A###B" value: B only on THREAD_LIST in view mode 1, A in every
     * other case, including THREAD_LIST mode 0. A value without "###" is returned whole, and null
     * or empty gives "".
     */
    public static String extractAdUnitId(final String srcAUIdPt, final TAdParam adParam){
        if(srcAUIdPt==null || srcAUIdPt.length()==0)
            return "";

        if(!srcAUIdPt.contains("###"))
            return srcAUIdPt;

        String[] splitArr = srcAUIdPt.split("###");
        if("THREAD_LIST".equals(adParam.getPageClassName())){
            if(adParam.getViewMode()== 0)
                return splitArr[0];
            else if(adParam.getViewMode()==1)
                return splitArr[1];
        }

        return splitArr[0];
    }

    /**
     * Returns the text of the first extra whose trimmed key equals the trimmed extraKey, or null
     * when the ad has no extras or none match.
     */
    public static String getExtraStrByKey(TAd tad, String extraKey){
        if(tad==null ||
           tad.getExtras()==null ||
           tad.getExtras().size()==0)
            return null;
        ArrayList<TAdExtra> tads = tad.getExtras();

        for(TAdExtra it : tads){
            if(extraKey.trim().equals(it.getExtraKey().trim()))
               return it.getExtraStr();
        }

        return null;
    }
}
