/*
 * Shows one ad at a time for a numeric SID inside a RelativeLayout. setSID checks the SID and
 * fetches the ad item on a single-thread executor through CommonXMLHandler, then posts the parsed
 * AdRoot back to the main thread. There onFeedCompleted picks a path by banner type: a WebView
 * banner, an MRAID banner or interstitial, a full-screen or overlay browser dialog, an audio
 * dialog, an external video player, or an inline native video on a SurfaceView. Most paths fire
 * impression, third-party and viewability trackers, and 250 ms Timer tasks feed
 * startViewabilityCheck and pauseViewabilityCheck, which share the stopwatch, globalTimeTracker
 * and the one-shot 1/5/15/30 second flags. Native video progress is saved in SharedPreferences
 * keyed by bannerID, so surfaceDestroyed and surfaceCreated can carry it across surfaces.
 * destroyAd stops the timers, dismisses the dialogs recorded for the SID and writes a destroy flag
 * under a name built from adRequestNanoTime.
 */
package com.elmefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmefen.CommonXMLHandler.AdRoot;
import com.elmefen.mraid.MRAIDBanner;
import com.elmefen.mraid.MRAIDBannerListener;
import com.elmefen.mraid.MRAIDInterstitial;
import com.elmefen.mraid.MRAIDInterstitialListener;
import com.elmefen.socialmedia.SocialMediaUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implements SurfaceHolder.Callback so that the SurfaceView built by setupMediaControlLayout
 * reports its lifecycle to this control, where the MediaPlayer is created, saved and released. The
 * lint suppression covers the JavaScript-enabled WebView and API-level checks such as
 * setWebContentsDebuggingEnabled.
 */
@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class AdControl extends RelativeLayout implements SurfaceHolder.Callback {
    // Set once in init to the absolute System.nanoTime as decimal text. It is appended to
    // SharedPreferences file names ("destroy" plus it, and bannerid plus it), so flags written for
    // this control instance do not mix with another instance's flags.
    public String adRequestNanoTime;

    // When the window becomes VISIBLE, clears the paused and background flags that the viewability
    // ticks and setSID(…, true) read. It then compares the display rotation with the one stored
    // for this SID: a change stores the new value and tears the ad down through destroyAd, and no
    // change only dismisses an open media dialog. GONE marks the app as backgrounded, so the ticks
    // pause counting. INVISIBLE changes nothing.
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        Config.LogDebug("AdControl", "onWindowVisibilityChanged");
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            appPausedState = false;
            appIsInBackground = false;
            // Display.getOrientation gives the rotation value. setSID stores the same call's
            // result per SID, so the two numbers compare like with like.
            int BEFORErotation = display.getOrientation();
            try {
                if (BEFORErotation != Commons.getOrientationBySID(SID)) {
                    Config.LogDebug("AdControl",
                            "Orientation change to " + ((BEFORErotation == Configuration.ORIENTATION_PORTRAIT) ? "Portrait" : "Landscape"));
                    Commons.setOrientationBySID(SID, BEFORErotation);
                    destroyAd();
                } else {
                    if (MediaPlayerDialog.mediaDialog != null) {
                        MediaPlayerDialog.mediaDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                // Any failure in the per-SID lookup or teardown re-seeds this SID with the current
                // rotation and an empty dialog list, then closes a media dialog if one is open, so
                // the next visibility change has state to compare against.
                Commons.setOrientationBySID(SID, display.getOrientation());
                Commons.setOpenedDialogsBySID(SID, new ArrayList<Dialog>());
                if (MediaPlayerDialog.mediaDialog != null) {
                    MediaPlayerDialog.mediaDialog.dismiss();
                }
            }
        } else if (visibility == View.GONE) {
            appPausedState = true;
            appIsInBackground = true;
        }
    }

    // String.format template: %f receives a scale which the page script divides by
    // window.devicePixelRatio and rounds up to two decimals before writing it as initial-scale and
    // maximum-scale, and %s receives the body markup. Example: 2.0 on a device with ratio 3 gives
    // 0.6667, rounded up to 0.67.
    public static final String BROSWER_HTML_FORMAT = "<!DOCTYPE><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv='X-UA-Compatible' content='chrome=1'><meta name='viewport' content='width=device-width' /><script>var _scale = %f/window.devicePixelRatio;_scale = Math.ceil(_scale*100)/100;document.querySelector('meta[name=\"viewport\"]').content = \"width=device-width, initial-scale=\"+_scale+\", maximum-scale=\"+_scale;</script></head><body style='text-align: center;margin: 0px;padding: 0px'>%s</body></html>";
    // The same page template without the X-UA-Compatible meta tag, with the same %f scale and %s
    // body slots.
    private static final String STANDARD_BANNER_HTML_FORMAT = "<!DOCTYPE><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta name='viewport' content='width=device-width' /><script>var _scale = %f/window.devicePixelRatio;_scale = Math.ceil(_scale*100)/100;document.querySelector('meta[name=\"viewport\"]').content = \"width=device-width, initial-scale=\"+_scale+\", maximum-scale=\"+_scale;</script></head><body style='text-align: center;margin: 0px;padding: 0px'>%s</body></html>";

    /**
     * Common variables
     */
    private String SID = "";
    // Raw adjxml text returned with the feed. fireThirdPartyTrackers searches it for a
    // thirdparty_view_tracker block, and an empty string means no third-party tracker is fired.
    private String adjxmlFile = "";
    // Single WebView for standard banners. initWebView replaces it, and destroyAd adds it back
    // after removeAllViews, so the same instance stays a child after a teardown.
    private WebView webview;

    // Localized strings for toasts and browsers. init takes them from the XML language attribute
    // first, then from the constructor argument, and otherwise uses English.
    private Commons.Language language;
    // Playback position in ms loaded from SharedPreferences in surfaceCreated. While it is
    // non-zero, periodicPlayerCheck seeks to it and starts playback on each tick, and it is set
    // back to 0 once the prepared player reports it is playing.
    public int stopPosition = 0;
    private boolean recordedStopPosition = false;
    private Context context;
    // Created in init. It adds every dialog a browser or click handler opens to the per-SID list,
    // which is looked up when the callback runs, so it follows later SID changes and
    // dismissAllDialogs can close them all.
    private OnDialogCreateListener onDialogCreateListener;
    private int orientation;
    private Display display;
    // Bound to the thread that constructs the view, normally the main thread. setSID uses it to
    // post fetch results back so that views are touched only there.
    private Handler handler = new Handler();
    // Tolerance in degrees used by isLandscape and isPortrait.
    private int THRESHOLD = 15;
    // Single worker thread, so fetches from successive setSID calls run one at a time in call
    // order and never overlap.
    private Executor singleTp;
    private Bundle userAttributes;

    // Ad width and height in dp copied from the banner item before rendering. onMeasure reads
    // them, and 0 and 0 means the item gave no size.
    private int adWidth = 0;
    private int adHeight = 0;
    // Height divided by width, used by onMeasure's fit-to-width cases. It starts at 0.15, and
    // standardBannerAction recomputes it, for example 50/320 = 0.15625.
    private float bannerRatio = 0.15f;
    // Latest parsed item. It is written on the executor thread before the post to the main thread,
    // and onMeasure, isMRAID, setupMediaControlLayout and setFullScreen read it.
    private CommonXMLHandler.AdRoot adRootAdItem;
    // Interstitial item kept so that showAd can reach its tracker URLs and banner id after
    // loading.
    private CommonXMLHandler.AdRoot crazyAdItem;
    // One-shot impression guard shared by every viewability tick. onFeedCompleted resets it for
    // each new item, so each ad logs its view tracker at most once through the ticks.
    private boolean impressionTrackerFired;
    // Prefix of the "pixels.mediaplayer" preferences that hold native video state. A missing
    // banner leaves it at 0, and surfaceCreated restores nothing while it is 0.
    private int bannerID;

    // Width in px set through setCustomWidth. When above 0 it replaces the display width in
    // splashBannerInit's scale ratio.
    public int CustomWidth = 0;
    // Static, so getBannerType on any instance reports the type of the last item that any
    // AdControl processed.
    private static CommonXMLHandler.AdRoot.Banner.ContentType bannerType;
    // isFullScreen returns the negation of this flag.
    private boolean mFullScreen = true;
    // Non-MRAID interstitial, loaded and hidden in onFeedCompleted and shown by showAd.
    private FullScreenBrowser crazyAdBrowser;

    // Public click listener that setFullScreen passes on to inlineVideoBannerBrowser.
    public View.OnClickListener sharedOnClickListener;

    // Static size mode shared by all instances. disableFitToWidth sets it, and every init resets
    // it to false, so constructing another AdControl brings back fit-to-width for all of them.
    private static boolean BANNERSIZE_OBEY_ADJXML;
    // One-shot viewability milestone flags for 1, 5, 15 and 30 seconds of visible time. setSID,
    // destroyAd and showAd reset them so that a new ad can report them again.
    private boolean adControl1SecondViewed = false;
    private boolean adControl5SecondsViewed = false;
    private boolean adControl15SecondsViewed = false;
    private boolean adControl30SecondsViewed = false;

    // True while the stopwatch is counting. With paused it makes start and pause act only on a
    // real change of state, not on every 250 ms tick.
    private boolean running = false;


    // Once true, startGlobalTimer does nothing, so the load-time base is set only while this flag
    // is false.
    private boolean globalTimerRunning = false;
    private boolean stopwatchIsRunning = false;
    private long timeWhenStopped = 0;

    // Length in ms of the last pause, added to the stopwatch base on restart so that hidden time
    // is left out of the visible-time count.
    private long intervalOnPause = 0;
    private long globalIntervalOnPause = 0;
    // Visible time in ms from the last startViewabilityCheck, compared against the milestone
    // thresholds.
    private long elapsedMillis = 0;
    // elapsedRealtime when the stopwatch was last paused. 0 means a fresh count, so
    // chronometerStart sets the base to now instead of shifting it.
    private long mLastStopTime = 0;
    private long mGlobalLastStopTime = 0;

    // Starts true so that a pause request before any visible tick does nothing and leaves
    // mLastStopTime at 0.
    public boolean paused = true;
    public boolean globalTimerPaused = true;

    // Native video progress events, each fired once. They are saved under the keys threesecs and
    // completion25/50/75/100 so that a surface re-creation does not fire them again.
    private boolean threeSecondTrackerFired = false;

    private boolean completion25Fired = false;
    private boolean completion50Fired = false;
    private boolean completion75Fired = false;
    private boolean completion100Fired = false;


    // Player position in whole seconds, taken in setFullScreen by integer division of
    // milliseconds.
    private double currentPlayerTime = 0;
    private double totalVideoDuration = 0;
    // Set when trackerFireHandler first sees playback past position 0 and hides the spinner.
    // setFullScreen does nothing before that.
    private boolean loadingIsGone = false;
    public MediaPlayer player;
    // Becomes true on any replayVideo call and is passed to the full-screen VideoAdBrowser.
    private boolean replayAlreadyClicked = false;
    // Written by onWindowVisibilityChanged on the main thread and read by the Timer-thread ticks,
    // which pause the count while it is true.
    public boolean appIsInBackground = false;
    // True between showInterstitial and the MRAID dismiss callback. The showAd tick counts
    // viewability only while it is set.
    public boolean mraidInterstitialShowing = false;

    // Together with mraidInterstitialShown, lets setSID(…, true) drop one resume request that
    // follows an MRAID interstitial while the window had gone GONE.
    private boolean appPausedState = false;
    private boolean mraidInterstitialShown = false;


    /**
     * Specific for video banner
     */
    public static AtomicBoolean rebootPlayer = new AtomicBoolean(false);
    // Static switch for the one-second player check timers of all instances. Each timer cancels
    // itself at the first tick that reads false, and setting it back to true does not restart a
    // timer that has already stopped.
    public static AtomicBoolean runIntersectChecker = new AtomicBoolean(true);
    // Static, so preparing or destroying one instance's player changes what every instance's
    // periodic check does with its own player.
    public static boolean PREPARED = false;
    // Overlays inside videoSurfaceFrameLayoutContainer. The spinner overlay is shown until
    // playback moves past 0, and the replay overlay is shown at the end of the video and hidden
    // again by replayVideo.
    public RelativeLayout relativeLayoutProgressSpinnerOverlay;
    public RelativeLayout relativeLayoutReplayOverlay;
    public ImageView replayOverlayImageView;
    public FrameLayout videoSurfaceFrameLayoutContainer;
    // Counts time with the ad at least half on screen, or showing for dialogs. It is created again
    // for each ad, and chronometerStart and chronometerPause move its base.
    public Chronometer stopwatch;
    // Counts time since the ad loaded. The milestone pings send it in seconds as vatt.
    public Chronometer globalTimeTracker;
    // Base URL for native video activity events. Each event appends a code, "/", and a
    // yyyyMMddHHmmss timestamp: 1 replay, 2 three seconds, 3 full screen, 4 25%, 5 50%, 6 75%, 7
    // end.
    public String trimmedActivityTracker;
    // Caches the first positive measured width, so later fit-to-width measures keep that width
    // even if the parent offers another.
    private int measuredWidth = 0;
    // setFullScreen needs both URLs to be non-empty. initMediaPlayer keeps retrying each second
    // until videoLink is set.
    public String seeMoreURL = "";
    public String videoLink = "";

    private OnPMAdListener onPMAdListener;
    private AdMobDFPClickListener adMobDFPClickListener;
    // Static expand setting read through getMraidExpandSetting. init sets it to true on every
    // construction.
    private static boolean MRAID_EXPAND_ENABLED = true;
    private OnPreCacheCompletedListener onPreCacheCompletedListener;
    private OnPreCacheFailedListener onPreCacheFailedListener;
    // Set by the MRAID onInterstitialLoaded callback or the browser's onAdLoadCompleted. showAd
    // consumes it, so each load can be shown once.
    private boolean interstitialIsReady = false;
    // Chooses how showAd displays the prepared interstitial: through mraidInterstitial or through
    // crazyAdBrowser.
    private boolean interstitialIsMRAID = false;

    private MRAIDInterstitial mraidInterstitial;
    // Viewability ticks and MRAID visibility ticks. Each use creates a new Timer because a
    // cancelled Timer cannot take new tasks.
    public Timer pixelsBannerViewabilityDetector, mraidBannerVisibilityDetector;

    // One-shot auto-dismiss for browser interstitials. It is scheduled in splashBannerInit and
    // cancelled when the browser closes, by setSID and by destroyAd.
    private Timer autoDismissScheduler;
    // One-second native video progress timer. initMediaPlayer cancels any earlier one before
    // creating it, and surfaceDestroyed cancels it.
    private Timer trackerTimer;
    // Set when setSID(…, true) drops a resume request. While it is set, showAd does not show an
    // MRAID interstitial.
    private boolean adCallWasBlocked = false;
    // Static. When true, mediated banners keep the measurement from super in onMeasure instead of
    // the ad size, and mediated MRAID banners take MATCH_PARENT width.
    public static boolean MEDIATED_SMART_BANNER = false;

    private boolean comscoreSDKFlag = true;

    public void clearTimeStamp() {
    }

    public AdControl(Context context) {
        this(context, null);
        init(context, null, null);
    }

    public AdControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, null);
    }

    public AdControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, null);

    }

    // The language argument applies only when the XML attributes did not choose one, as init
    // checks the attribute first.
    public AdControl(Context context, AttributeSet attrs, int defStyle, Config.Language language) {
        super(context, attrs, defStyle);
        init(context, attrs, language);
    }

    // Runs from every constructor. It creates fresh Timers, resets the static MRAID-expand and
    // size flags for all instances, stamps adRequestNanoTime, and refreshes the global location
    // and user-agent state. The view starts GONE and becomes visible only when a content path
    // shows it. An "sid" attribute in XML starts an ad request during construction.
    private void init(Context context, AttributeSet attrs, Config.Language language) {
        mraidBannerVisibilityDetector = new Timer();
        pixelsBannerViewabilityDetector = new Timer();
        autoDismissScheduler = new Timer();
        comscoreSDKFlag = true;
        impressionTrackerFired = false;
        allowMraidExpand(true);
        BANNERSIZE_OBEY_ADJXML = false;
        adRequestNanoTime = "" + Math.abs(System.nanoTime());
        this.context = context;
        // The context is cast to Activity here, outside the try, so constructing with a
        // non-Activity context throws. Later runOnUiThread and window-manager calls rely on the
        // same cast.
        Commons.SDK_GPSLocation = LocationRetriever.getLastKnownLocation((Activity) context, 10, LocationRetriever.LocationAwareness.NORMAL);
        Commons.gpsLocation = "";
        Config.setUserAgent(context);

        Commons.checkPermission(context);
        Commons.isTabletDevice(context);

        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        singleTp = Executors.newSingleThreadExecutor();
        onDialogCreateListener = new OnDialogCreateListener() {
            public void onDialogCreate(Dialog dialog) {
                ArrayList<Dialog> dialogs = Commons.getOpenedDialogsBySID(SID);
                dialogs.add(dialog);
            }
        };

        // No padding, so the WebView or video container fills the control edge to edge and the
        // visible-percent checks measure only ad content.
        setPadding(0, 0, 0, 0);
        // Stays GONE until onPageFinished, onBannerLoaded or setupMediaControlLayout sets it
        // VISIBLE, so an empty ad slot takes no layout space.
        setVisibility(View.GONE);

        try {
            if (attrs != null) {
                String value = attrs.getAttributeValue(null, "language");
                // Compares the attribute with the lowercased enum name. Any other value, or a
                // missing one, leaves language null for the fallbacks below.
                if (Config.Language.TRADITIONAL_CHINESE.toString().toLowerCase().equals(value)) {
                    this.language = new Commons.Language(Config.Language.TRADITIONAL_CHINESE);
                } else if (Config.Language.SIMPIFIED_CHINESE.toString().toLowerCase().equals(value)) {
                    this.language = new Commons.Language(Config.Language.SIMPIFIED_CHINESE);
                }

                // Starts the fetch during construction. An invalid SID reports failure only to an
                // OnPMAdListener, and none is set yet at this point.
                if (attrs.getAttributeValue(null, "sid") != null) {
                    setSID(attrs.getAttributeValue(null, "sid"));
                }
            }

            // Fallback order: the layout attribute, then the constructor argument, then English,
            // so language is never null after init unless an exception skipped these lines.
            if (this.language == null && language != null) {
                this.language = new Commons.Language(language);
            } else if (this.language == null) {
                this.language = new Commons.Language(Config.Language.ENGLISH);
            }
        } catch (Exception e) {
            Config.LogDebug("AdControl", "init Error");
            e.printStackTrace();
        }
    }

    public void setOnPreCacheCompletedListener(
            OnPreCacheCompletedListener onPreCacheCompletedListener) {
        this.onPreCacheCompletedListener = onPreCacheCompletedListener;
    }

    public void setOnPreCacheFailedListener(OnPreCacheFailedListener onPreCacheFailedListener) {
        this.onPreCacheFailedListener = onPreCacheFailedListener;
    }

    public void setOnPMAdListener(OnPMAdListener onPMAdListener) {
        this.onPMAdListener = onPMAdListener;
    }


    /**
     * Set SID with GPS info
     *
     * @param SID
     * @param latitude
     * @param longitude
     */
    public void setSID(String SID, double latitude, double longitude) {
        Config.LogDebug("AdControl", "set SID with GPS, latitude:" + latitude + " longitude:" + longitude);
        // Stores the coordinates as "latitude,longitude" in the shared Commons.gpsLocation before
        // requesting, for example 22.3 and 114.2 become "22.3,114.2". init clears it, so only
        // requests after this call carry it.
        Commons.gpsLocation = latitude + "," + longitude;
        setSID(SID);
    }

    /**
     * Requests an ad for the given SID.
     *
     * @param SID
     */
    public void setSID(String SID) {
        // Writes false to the flag that destroyAd sets to true, in the private preferences named
        // "destroy" plus adRequestNanoTime, marking this control live again for the new request.
        context.getSharedPreferences("destroy" + adRequestNanoTime + "", 0).edit().putBoolean("destroy", false).apply();
        adControl1SecondViewed = false;
        adControl5SecondsViewed = false;
        adControl15SecondsViewed = false;
        adControl30SecondsViewed = false;
        // Stops the previous ad's viewability, MRAID visibility and auto-dismiss timers. The paths
        // that use them later create new Timer objects, since a cancelled Timer rejects new tasks.
        try {
            pixelsBannerViewabilityDetector.cancel();
            mraidBannerVisibilityDetector.cancel();
            autoDismissScheduler.cancel();
        } catch (Exception ignored) {
        }
        // Only all-digit SIDs are requested. For example "1234" passes, while "", "ab12" and null
        // go to the failure branch at the end.
        if (SID != null && SID.matches("[0-9]+")) {
            // Within 60 seconds of Config.MediaLoginTimeStamp, in epoch seconds, the request is
            // dropped with no callback. For example, a stamp of 1000 and now at 1030 give diff 30,
            // so the method returns. Once 60 seconds have passed, the stamp is cleared and later
            // calls skip this check.
            if (Config.MediaLoginTimeStamp > 0) {
                long now = (int) (System.currentTimeMillis() / 1000L);
                long diff = now - Config.MediaLoginTimeStamp;
                if (diff < 60) {
                    Config.LogDebug("AdControl", "Media login not expiry yet");
                    return;
                }

                Config.MediaLoginTimeStamp = 0;
            }
            this.SID = SID;
            Config.LogDebug("AdControl", "SID:" + this.SID);
            // The first use of an SID stores its rotation and an empty dialog list, which
            // onWindowVisibilityChanged, onDialogCreateListener and dismissAllDialogs read.
            if (!Commons.containSID(SID)) {
                Commons.setOrientationBySID(SID, display.getOrientation());
                Commons.setOpenedDialogsBySID(SID, new ArrayList<Dialog>());
            }

            // The network fetch and parse run on the single worker thread. Only the hand-off
            // through handler.post touches views.
            singleTp.execute(new Runnable() {

                public void run() {
                    try {
                        // update returns both the raw adjxml text and the parsed AdRoot, which are
                        // kept separately below.
                        final AdRootAndAdjxml result = new CommonXMLHandler().update(context, SID);
                        try {
                            // Assigned on the worker thread before the post, so onFeedCompleted
                            // and fireThirdPartyTrackers on the main thread see both values.
                            adjxmlFile = result.getAdjxmlValue();
                            adRootAdItem = (AdRoot) result.getAdrootValue();
                        } catch (Exception e) {
                            Config.LogDebug("AdControl", "passing result: " + result.getAdrootValue());

                        }
                        // A missing banner makes bannerID 0, and surfaceCreated skips restoring
                        // video state while it is 0.
                        try {
                            bannerID = adRootAdItem.banner.bannerid;
                        } catch (Exception e) {
                            bannerID = 0;
                        }
                        if (result != null) {
                            handler.post(new Runnable() {
                                public void run() {
                                    try {
                                        Config.LogDebug("AdControl", "passing result: " + result.getAdrootValue());
                                        // Any exception thrown while onFeedCompleted renders the
                                        // item is turned into onFailedToLoad with the message
                                        // "Return item is empty".
                                        onFeedCompleted((AdRoot) result.getAdrootValue());
                                    } catch (Exception e) {
                                        Config.LogDebug("AdControl", "onFeedCompleted Error");
                                        if (onPMAdListener != null) {
                                            // With a mediation click listener set, the failure
                                            // callback is re-posted through runOnUiThread instead
                                            // of called inline.
                                            if (adMobDFPClickListener != null) {
                                                try {
                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            onPMAdListener.onFailedToLoad(new Exception("Return item is empty"));
                                                        }
                                                    });
                                                } catch (Exception reportingError) {
                                                    Config.LogDebug("AdControl", "mediation onfailedtoload error: " + reportingError.toString());
                                                }
                                            } else {
                                                onPMAdListener.onFailedToLoad(new Exception("Return item is empty"));
                                            }
                                        }
                                    }
                                    // Copies the resolved type name back into the stored item's
                                    // banner_type field, which onMeasure reads when choosing a
                                    // size rule.
                                    if (result.getAdrootValue() != null && ((AdRoot) result.getAdrootValue()).banner != null) {
                                        String bannerTypeSTRING = ((AdRoot) result.getAdrootValue()).banner.getBannerType().toString();
                                        Config.LogDebug("AdControl", "adrootaditem bannertype = " + bannerTypeSTRING);
                                        adRootAdItem.banner.banner_type = bannerTypeSTRING;

                                        if (((AdRoot) result.getAdrootValue()).banner.getBannerType().equals(CommonXMLHandler.AdRoot.Banner.ContentType.nativevideoad)) {
                                            //Native Video Ad Construction

                                        }
                                    }

                                }
                            });
                        } else {
                            Config.LogDebug("AdControl", "XML Null Result");
                        }
                    } catch (Exception x) {
                        // Fetch or parse errors on the worker thread are reported as "Return item
                        // is empty". Both branches move the callback to the UI thread, as the
                        // listener may touch views.
                        Config.LogDebug("AdControl", "SID Can not be set");
                        if (onPMAdListener != null) {
                            if (adMobDFPClickListener != null) {
                                try {
                                    ((Activity) context).runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            onPMAdListener
                                                    .onFailedToLoad(new Exception(
                                                            "Return item is empty"));
                                        }
                                    });
                                } catch (Exception eas) {
                                    Config.LogDebug("AdControl", "mediation onfailedtoload error: " + eas.toString());
                                }
                            } else {
                                try {
                                    ((Activity) context).runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            onPMAdListener
                                                    .onFailedToLoad(new Exception(
                                                            "Return item is empty"));
                                        }
                                    });
                                } catch (Exception error) {
                                    Config.LogDebug("AdControl", "ERROR_RETURN_ITEM_EMPTY error: " + error.toString());
                                }
                            }
                        }
                    }
                }
            });
        } else {
            // Invalid SID: reports a bare Exception, inline unless a mediation listener is set,
            // and starts no fetch.
            Config.LogDebug("AdControl", "Error SID:" + SID);
            if (onPMAdListener != null) {
                if (adMobDFPClickListener != null) {
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onPMAdListener.onFailedToLoad(new Exception());
                            }
                        });
                    } catch (Exception eas) {
                        Config.LogDebug("AdControl", "mediation onfailedtoload error: " + eas.toString());
                    }
                } else {
                    onPMAdListener.onFailedToLoad(new Exception());
                }
            }
        }
    }

    // With onResume true, one request is dropped if an MRAID interstitial was shown and the window
    // had gone GONE since the last visible change. The drop sets adCallWasBlocked, which also
    // stops showAd from showing the MRAID interstitial, and clears both flags so the next resume
    // call goes through. Without onResume, the request always continues to setSID.
    public void setSID(String SID, boolean onResume) {
        Config.LogDebug("AdControl", "onResumeAd: " + onResume);
        if (onResume) {
            if (mraidInterstitialShown) {
                if (appPausedState) {
                    Config.LogDebug("AdControl", "block due to onResume.");
                    adCallWasBlocked = true;
                    mraidInterstitialShown = false;
                    appPausedState = false;
                } else {
                    adCallWasBlocked = false;
                    Config.LogDebug("AdControl", "1) call permitted.");
                    setSID(SID);
                }
            } else {
                adCallWasBlocked = false;
                Config.LogDebug("AdControl", "1) call permitted.");
                setSID(SID);
            }
        } else {
            Config.LogDebug("AdControl", "2) call permitted.");
            setSID(SID);
        }
    }

    public void enablePreCache(boolean enable) {
    }

    // Resets the saved native video state for the current bannerID: position, pending resume, and
    // the five progress flags. The next surfaceCreated then starts at 0 and all trackers can fire
    // again. Before any feed, bannerID is 0 and the file named "0pixels.mediaplayer" is the one
    // reset.
    public void clearVideoLogs() {
        SharedPreferences prefs = context.getSharedPreferences(bannerID + "pixels.mediaplayer", Context.MODE_PRIVATE);
        prefs.edit().putInt("position", 0).apply();
        prefs.edit().putInt("resume", 0).apply();
        prefs.edit().putBoolean("completion25", false).apply();
        prefs.edit().putBoolean("completion50", false).apply();
        prefs.edit().putBoolean("completion75", false).apply();
        prefs.edit().putBoolean("completion100", false).apply();
        prefs.edit().putBoolean("threesecs", false).apply();
    }

    // The same reset as clearVideoLogs, plus clearing runIntersectChecker, so every instance's
    // one-second player check timer stops at its next tick.
    public void handleVideoCleanup() {
        SharedPreferences prefs = context.getSharedPreferences(bannerID + "pixels.mediaplayer", Context.MODE_PRIVATE);
        prefs.edit().putInt("position", 0).apply();
        prefs.edit().putInt("resume", 0).apply();
        prefs.edit().putBoolean("completion25", false).apply();
        prefs.edit().putBoolean("completion50", false).apply();
        prefs.edit().putBoolean("completion75", false).apply();
        prefs.edit().putBoolean("completion100", false).apply();
        prefs.edit().putBoolean("threesecs", false).apply();
        runIntersectChecker.set(false);
    }

    // Clears PREPARED so periodicPlayerCheck does not drive the player until the next onPrepared.
    // It also allows player check timers again, but only timers created afterwards or not yet
    // stopped keep running.
    public void handleVideoResume() {
        PREPARED = false;
        runIntersectChecker.set(true);
    }


    private void initPrecacheHandler(String SID) {
    }

    // Hides the control and removes its children, then adds the existing WebView back so
    // standardBannerAction's initWebView can still remove and replace it. It closes the per-SID
    // dialogs, resets the milestones, stops the timers, records the destroy flag, and clears the
    // static isShown flags of the three browser classes.
    public void destroyAd() {
        Config.LogDebug("AdControl", "destroyAd");
        setVisibility(View.GONE);

        try {
            removeAllViews();
        } catch (Exception error) {
            Config.LogDebug("AdControl", "remove view: " + error.toString());
        }
        if (webview != null) {
            addView(webview);
        }

        try {
            dismissAllDialogs();
        } catch (Exception error) {
            Config.LogDebug("AdControl", "dismiss dialogs: " + error.toString());
        }

        adControl1SecondViewed = false;
        adControl5SecondsViewed = false;
        adControl15SecondsViewed = false;
        adControl30SecondsViewed = false;
        // These two Timers are cancelled outside a try. They are never null here because init
        // creates them and later code only replaces them with new instances.
        mraidBannerVisibilityDetector.cancel();
        pixelsBannerViewabilityDetector.cancel();
        try {
            autoDismissScheduler.cancel();
        } catch (Exception ignored) {
        }

        // The counterpart of the write in setSID: true under the preferences named "destroy" plus
        // adRequestNanoTime marks this request as torn down.
        context.getSharedPreferences("destroy" + adRequestNanoTime + "", 0).edit().putBoolean("destroy", true).apply();

        CustomBuilder.isShown.set(false);
        ClassicBrowser.isShown.set(false);
        FullScreenBrowser.isShown.set(false);

    }

    // Dismisses from the front and removes each entry until the shared per-SID list is empty. A
    // dismiss failure is ignored so that one broken dialog cannot stop the loop. Because the list
    // object itself is emptied, later lookups for this SID see no dialogs.
    private void dismissAllDialogs() {
        ArrayList<Dialog> dialogs = Commons.getOpenedDialogsBySID(SID);
        while (dialogs.size() > 0) {
            try {
                dialogs.get(0).dismiss();
            } catch (Exception ex) {
            }
            dialogs.remove(0);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures first, so every path that throws, or returns early for a mediated smart
        // banner, keeps the measurement from super. Before any item arrives, adRootAdItem is null
        // and the outer catch leaves that result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            // Native video branch: the shorter screen side at a 1.8 to 1 ratio, the same size
            // setupMediaControlLayout gives the video container. For example, a 1080x1920 portrait
            // screen gives 1080 x 600.
            if (adRootAdItem.banner.banner_type == CommonXMLHandler.AdRoot.Banner.ContentType.nativevideoad.toString()) {
                Config.LogDebug("AdControl", "scale for native video");
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay()
                        .getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels;
                int height = displaymetrics.heightPixels;
                if (width >= height) {
                    width = displaymetrics.heightPixels;
                }
                try {
                    double newHeight = width / 1.8;
                    setMeasuredDimension(width, (int) newHeight);
                } catch (Exception error) {
                    Config.LogDebug("AdControl", "measure error caught: " + error.toString());
                }
            } else {
                if (adRootAdItem.banner.mraid == 0) {

                    Config.LogDebug("AdControl", "scale for elmefen");
                    // Fit-to-width, the default until disableFitToWidth is called, without
                    // mediation. The width is the first positive measured width, cached, and the
                    // height is width times bannerRatio. For example, 1080 px and a 320x50 ad give
                    // 1080 x 168.
                    if (!BANNERSIZE_OBEY_ADJXML && adMobDFPClickListener == null) {

                        Config.LogDebug("AdControl", "sizing case 3");

                        if (measuredWidth <= 0) {
                            measuredWidth = getMeasuredWidth();
                        }
                        setMeasuredDimension(measuredWidth, (int) (measuredWidth * bannerRatio));

                    } else if (adWidth == 0 && adHeight == 0) {
                        Config.LogDebug("AdControl", "sizing case 2");
                        if (measuredWidth <= 0) {
                            measuredWidth = getMeasuredWidth();
                        }
                        setMeasuredDimension(measuredWidth, (int) (measuredWidth * bannerRatio));
                    } else {
                        // The item has a size: its dp values are converted to px with the screen
                        // density and forced as EXACTLY specs. For example, 300x250 dp at density
                        // 2.0 gives 600x500 px. A mediated smart banner returns first and keeps
                        // the measurement from super.
                        Config.LogDebug("AdControl", "sizing case 1");
                        if (adMobDFPClickListener != null) {
                            Config.LogDebug("AdControl", "mediated non-mraid");
                            try {
                                if (MEDIATED_SMART_BANNER) {
                                    return;
                                }
                                Resources r = getResources();
                                int width = (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, adWidth,
                                        r.getDisplayMetrics());
                                int height = (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, adHeight,
                                        r.getDisplayMetrics());
                                super.onMeasure(
                                        MeasureSpec.makeMeasureSpec(width,
                                                MeasureSpec.EXACTLY),
                                        MeasureSpec.makeMeasureSpec(height,
                                                MeasureSpec.EXACTLY));
                            } catch (Exception error) {
                                Config.LogDebug("AdControl", "problem scaling for mediation");
                            }
                        } else {

                            try {
                                Resources r = getResources();
                                int width = (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, adWidth,
                                        r.getDisplayMetrics());
                                int height = (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, adHeight,
                                        r.getDisplayMetrics());
                                super.onMeasure(
                                        MeasureSpec.makeMeasureSpec(width,
                                                MeasureSpec.EXACTLY),
                                        MeasureSpec.makeMeasureSpec(height,
                                                MeasureSpec.EXACTLY));
                            } catch (Exception error) {
                                Config.LogDebug("AdControl", "problem scaling for non-mediation");
                            }

                        }
                    }
                } else {
                    // MRAID branch. A mediated smart banner gets MATCH_PARENT width and the ad
                    // height in px through FrameLayout params, which assumes a FrameLayout parent.
                    // Every other case forces the exact dp-converted ad size as above.
                    Config.LogDebug("AdControl", "scale for MRAID elmefen");
                    if (adMobDFPClickListener != null) {
                        Config.LogDebug("AdControl", "mediated mraid");
                        try {
                            if (MEDIATED_SMART_BANNER) {
                                Config.LogDebug("AdControl", "smart banner 1");
                                Resources r = getResources();

                                int height = (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, adHeight,
                                        r.getDisplayMetrics());

                                setLayoutParams(new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, height));

                            } else {
                                Config.LogDebug("AdControl", "regular banner 1");
                                Resources r = getResources();
                                int width = (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, adWidth,
                                        r.getDisplayMetrics());
                                int height = (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, adHeight,
                                        r.getDisplayMetrics());
                                super.onMeasure(
                                        MeasureSpec.makeMeasureSpec(width,
                                                MeasureSpec.EXACTLY),
                                        MeasureSpec.makeMeasureSpec(height,
                                                MeasureSpec.EXACTLY));
                            }
                        } catch (Exception error) {
                            Config.LogDebug("AdControl", "problem scaling for mraid mediation");
                        }
                    } else {
                        try {
                            Resources r = getResources();
                            int width = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, adWidth,
                                    r.getDisplayMetrics());
                            int height = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, adHeight,
                                    r.getDisplayMetrics());
                            super.onMeasure(
                                    MeasureSpec.makeMeasureSpec(width,
                                            MeasureSpec.EXACTLY),
                                    MeasureSpec.makeMeasureSpec(height,
                                            MeasureSpec.EXACTLY));
                        } catch (Exception error) {
                            Config.LogDebug("AdControl", "problem scaling for mraid non-mediation");
                        }
                    }
                }
            }
        } catch (Exception error) {
            Config.LogDebug("AdControl", "measure error caught: " + error.toString());
        }
    }

    // True for sensor angles within THRESHOLD degrees of 90, which is 75 to 105 inclusive with the
    // default of 15.
    private boolean isLandscape(int orientation) {
        int BORDER = THRESHOLD;
        return (orientation >= 90 - BORDER && orientation <= 90 + BORDER);
    }

    // True within THRESHOLD of 0 or 360, so the range wraps around: 345 to 360 or 0 to 15 with the
    // default.
    private boolean isPortrait(int orientation) {
        int BORDER = THRESHOLD;
        return (orientation >= 360 - BORDER && orientation <= 360)
                || (orientation >= 0 && orientation <= BORDER);
    }

    public static void setWeiboKey(String appKey) {
    }

    public static void setTwitterKey(String appKey, String appSecret) {
        SocialMediaUtil.twitter_appkey = appKey;
        SocialMediaUtil.twitter_appsecret = appSecret;
        SocialMediaUtil.TWITTER_CALLBACK_URL = "oauth://" + appKey;
    }


    public void onActivityResult(int requestCode, int resultCode,
                                        Intent data) {

    }

    public static void onSaveInstanceState(Bundle outState) {

    }

    public static void onDestroy() {
        SocialMediaUtil.onDestroy();
    }

    // Clears the media-login stamp, so setSID no longer applies its 60-second drop after the
    // activity is created.
    public static void onCreate(Activity activity, Bundle savedInstanceState, String motionCode) {
        Config.MediaLoginTimeStamp = 0;
    }

    public static void onResume() {
    }

    // Main-thread handler for a fetched item. It returns early with onFailedToLoad when there is
    // no banner or the content URL is empty, and it drops some items without any callback (see
    // below). Otherwise it reports onFeedCompleted and then either treats the item as a tracking
    // pixel or renders it by type. Each rendering path sets adWidth and adHeight before views are
    // added, so onMeasure sees the right size.
    private void onFeedCompleted(AdRoot adItem) {
        Config.LogDebug("AdControl", "XML Data Feed Completed");

        if (adItem.banner == null || adItem.banner.banner_content_url == null || ("").equals(adItem.banner.banner_content_url)) {
            if (onPMAdListener != null) {
                if (adMobDFPClickListener != null) {
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                onPMAdListener
                                        .onFailedToLoad(new Exception(
                                                "Return item is empty"));
                            }
                        });
                    } catch (Exception eas) {
                        Config.LogDebug("AdControl", "mediation onfailedtoload error: " + eas.toString());
                    }
                } else {
                    onPMAdListener
                            .onFailedToLoad(new Exception("Return item is empty"));
                }
            }
            return;
        }
        bannerType = adItem.banner.getBannerType();
        // While a media dialog is open, only "bannerad" items go on, and other types are dropped
        // with no callback so they cannot replace or stack on the playing media.
        if (MediaPlayerDialog.isShown.get()) {
            if (!adItem.banner.banner_type.equals(CommonXMLHandler.AdRoot.Banner.ContentType.bannerad.toString())) {
                Config.LogDebug("AdControl", "Media Player is Shown, Only Starndard Banner will be executed");
                return;
            }
        }

        // videoBannerAction sets justPlayVideoBanner before launching the external player. The
        // next audio or video item is skipped once and the flag cleared, so returning from the
        // player does not start more media at once.
        if (Commons.justPlayVideoBanner) {
            if (adItem.banner.banner_type
                    .equals(CommonXMLHandler.AdRoot.Banner.ContentType.audioad.toString())
                    || adItem.banner.banner_type
                    .equals(CommonXMLHandler.AdRoot.Banner.ContentType.videoad
                            .toString())) {
                Config.LogDebug("AdControl", "Video Player is just played, Media Banner will not be executed");
                Commons.justPlayVideoBanner = false;
                return;
            }
        }

        final AdRoot mad1 = adItem;
        // Shared click handler for overlays and browsers. It changes an expanded content type of
        // "video" to "media" on the item before Commons.onAdClick opens it, then notifies
        // mediation. The change is made to the item itself, so later clicks already see "media".
        final OnClickListener onClickListener = new OnClickListener() {
            public void onClick(View v) {
                Config.LogDebug("AdControl", "Banner Clicked");
                try {
                    if (mad1.expended_content.expended_content_type.equals("video")) {
                        mad1.expended_content.expended_content_type =
                                "media";
                    }

                    Commons.onAdClick(context, mad1, language, onPMAdListener, onDialogCreateListener);
                    if (adMobDFPClickListener != null) {
                        adMobDFPClickListener.onClick();
                    }
                } catch (Exception error) {
                    Config.LogDebug(this.getClass().getName(), error.getMessage());
                }
            }
        };

        if (onPMAdListener != null) {
            onPMAdListener.onFeedCompleted();
        }

        // A height of 1 or less, other than audio or video, is a tracking pixel: the view tracker
        // is logged and load completion reported without any rendering, visibility timers or other
        // trackers.
        if (adItem.banner.banner_height <= 1 && !(adItem.banner.banner_type.equals("audioad")) && !(adItem.banner.banner_type.equals("videoad"))) {
            Config.LogDebug("impression","9 impression hit");
            Commons.logAdEvent(adItem.tracker.view_tracker_url, "View Tracker", getContext());
            if (onPMAdListener != null) {
                onPMAdListener.onAdLoadCompleted();
            }
        } else {
            // The "downloaded" value in pixel_preCachePref is searched as plain text for the zip
            // name. Any substring match marks the item as cached, so "a.zip" matches inside
            // "xa.zip".
            String preCacheCompleted = context
                    .getSharedPreferences(
                            "pixel_preCachePref",
                            Context.MODE_PRIVATE).getString(
                            "downloaded", "");

            if (adItem.banner.banner_content_zip != null
                    && !adItem.banner.banner_content_zip.trim().equals("")
                    && preCacheCompleted.indexOf(
                    adItem.banner.banner_content_zip) >= 0) {
                Config.LogDebug("AdControl", "Cached Item: " + adItem.banner.banner_content_zip);
                adItem.banner.isCached = true;
            }
            Config.LogDebug("AdControl", "Banner Type: " + adItem.banner.banner_type);
            // Removes every literal "$$" from the content URL or markup, so "a$$b$$c" becomes
            // "abc". The regex escapes the dollar signs, which are otherwise anchors.
            adItem.banner.banner_content_url =
                    adItem.banner.banner_content_url.replaceAll("\\$\\$",
                            "");

            // Resets the impression guard so the new item's ticks can log its view tracker once.
            impressionTrackerFired = false;

            switch (adItem.banner.getBannerType()) {
                case bannerad:
                    try {
                        Config.LogDebug("mraid", "mraid? " + adItem.banner.mraid);
                        adWidth = adItem.banner.banner_width;
                        adHeight = adItem.banner.banner_height;
                        // A non-zero mraid value takes the MRAID path, which runs its own trackers
                        // and timers in mraidBanner.
                        if (adItem.banner.mraid != 0) {
                            Config.LogDebug("mraid", "mraid banner detected!");
                            mraidBanner(adItem);
                        } else {
                            // Renders first so the WebView exists, then fires the tracker requests
                            // for this impression.
                            standardBannerAction(adItem, onClickListener);

                            // firing tracker for impression
                            fireComscoreTracker(adItem);
                            fireThirdPartyTrackers(adItem);

                            // New chronometers with stop times at 0, so visible time for this ad
                            // starts at 0. startGlobalTimer marks the load time used for the vatt
                            // value.
                            stopwatch = new Chronometer(context);
                            mLastStopTime = 0;
                            globalTimeTracker = new Chronometer(context);
                            mGlobalLastStopTime = 0;
                            startGlobalTimer();

                            // First viewability ping with every value 0, meaning loaded but not
                            // yet viewed.
                            fireViewabilityTracker(adItem.tracker.viewability_tracker_url, 0, 0, 0, 0);

                            // Every 250 ms on a Timer thread: the first tick that finds at least
                            // 1% on screen with the app in the foreground logs the view tracker
                            // once. Ticks at 50% or more add to the visible-time stopwatch, and
                            // lower values pause it. For example, four ticks at 60% add about one
                            // second and fire the 1-second milestone. startViewabilityCheck
                            // cancels this timer at 30 seconds.
                            pixelsBannerViewabilityDetector = new Timer();
                            pixelsBannerViewabilityDetector.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        // Before the control is attached, getParent is null, so
                                        // the tick throws and is only logged until the control has
                                        // a parent.
                                        ViewGroup v = (ViewGroup) getParent();
                                        Rect rect = new Rect();
                                        v.getHitRect(rect);
                                        int visPer = getVisiblePercent(AdControl.this);

                                        if (getLocalVisibleRect(rect) && !appIsInBackground) {
                                            if (visPer >= 1 && !impressionTrackerFired) {
                                                Config.LogDebug("impression","2 impression hit");
                                                impressionTrackerFired = true;
                                                Commons.logAdEvent(adItem.tracker.view_tracker_url,
                                                        "View Tracker", getContext());
                                            }
                                            if (visPer >= 50) {
                                                startViewabilityCheck(adItem.tracker.viewability_tracker_url, visPer);
                                            } else {
                                                pauseViewabilityCheck();
                                            }
                                        } else {
                                            pauseViewabilityCheck();
                                        }
                                    } catch (Exception error) {
                                        Config.LogDebug("viewability", "checking viewability: " + error.toString());
                                    }
                                }
                            }, 0, 250);
                        }
                    } catch (Exception error) {
                        Config.LogDebug("AdControl", "banner error: " + error.toString());
                    }
                    break;
                // Splash: the ClassicBrowser is built and loaded at once. Its tick counts the ad
                // as 100% visible whenever the browser dialog is showing and the app is in the
                // foreground, with no on-screen area check.
                case splashad:
                    adWidth = adItem.banner.banner_width;
                    adHeight = adItem.banner.banner_height;
                    ClassicBrowser theSplashAdBrowser = splashBannerBrowser(adItem, onClickListener);
                    splashBannerInit(adItem, theSplashAdBrowser);

                    // Fire the tracker
                    fireComscoreTracker(adItem);
                    fireThirdPartyTrackers(adItem);
                    // Records this banner's impression against the SID with the item's fc_dura.
                    // Every rendered type does this except the non-MRAID standard banner path.
                    FrequencyCapHandler.update(context, SID, adItem.banner.bannerid + "", adItem.banner.fc_dura);

                    stopwatch = new Chronometer(context);
                    mLastStopTime = 0;
                    globalTimeTracker = new Chronometer(context);
                    mGlobalLastStopTime = 0;
                    startGlobalTimer();
                    fireViewabilityTracker(adItem.tracker.viewability_tracker_url, 0, 0, 0, 0);

                    pixelsBannerViewabilityDetector = new Timer();
                    pixelsBannerViewabilityDetector.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                if (theSplashAdBrowser.isShowing() && !appIsInBackground) {
                                    if (!impressionTrackerFired) {
                                        Config.LogDebug("impression","3 impression hit");
                                        impressionTrackerFired = true;
                                        Commons.logAdEvent(adItem.tracker.view_tracker_url, "View Tracker", getContext());
                                    }

                                    startViewabilityCheck(adItem.tracker.viewability_tracker_url, 100);
                                } else {
                                    pauseViewabilityCheck();
                                }
                            } catch (Exception error) {
                                Config.LogDebug("viewability", "checking viewability: " + error.toString());
                            }
                        }
                    }, 0, 250);
                    break;
                // Interstitial: prepared and not yet shown. showAd displays it after a load
                // callback sets interstitialIsReady. Trackers and the frequency cap are fired at
                // load time.
                case crazyad:
                    try {
                        Config.LogDebug("mraid", "mraid? " + adItem.banner.mraid);

                        crazyAdItem = adItem;

                        if (adItem.banner.mraid != 0) {
                            Config.LogDebug("mraid", "mraid interstitial detected!");
                            interstitialIsMRAID = true;
                            adWidth = adItem.banner.banner_width;
                            adHeight = adItem.banner.banner_height;
                            // Local copy of the nanotime passed to the MRAID loader, so that it
                            // uses the same preference-name suffix as this control's viewability
                            // reads.
                            final String adRequestNanotime = adRequestNanoTime;
                            mraidInterstitial = new MRAIDInterstitial();
                            mraidInterstitial.loadInterstitial(context,
                                    new MRAIDInterstitialListener.InterstitialListener() {
                                        @Override
                                        public void onInterstitialClicked() {
                                            Config.LogDebug("mraid", "interstitial onInterstitialClicked");
                                            Commons.logAdEvent(adItem.tracker.click_tracker_url, "Click Tracker", getContext());
                                            if (adMobDFPClickListener != null) {
                                                adMobDFPClickListener.onClick();
                                            }
                                        }

                                        @Override
                                        public void onInterstitialDismissed() {
                                            Config.LogDebug("mraid", "interstitial onInterstitialDismissed");
                                            mraidInterstitialShowing = false;
                                            // On dismiss, writes false to the "view" flag in the
                                            // preferences named bannerid plus adRequestNanoTime.
                                            // The showAd tick needs that flag to be true to count
                                            // impression or viewability, so counting stops after
                                            // dismissal.
                                            context.getSharedPreferences(adItem.banner.bannerid
                                                    + adRequestNanoTime, 0).edit().putBoolean("view",
                                                    false).apply();
                                            if (onPMAdListener != null) {
                                                onPMAdListener.onBrowserClosed();
                                            }

                                        }

                                        @Override
                                        public void onInterstitialFailed(String reason) {
                                            Config.LogDebug("mraid", "interstitial onInterstitialFailed");
                                            if (onPMAdListener != null) {
                                                onPMAdListener.onFailedToLoad(new Exception(reason));
                                            }
                                        }

                                        @Override
                                        public void onInterstitialLoaded() {
                                            Config.LogDebug("AdControl", "MRAID crazy ad is ready.");
                                            // Consumed by showAd, so the interstitial can be shown
                                            // once per load.
                                            interstitialIsReady = true;
                                            Config.LogDebug("mraid", "interstitial onInterstitialLoaded");
                                            if (onPMAdListener != null) {
                                                onPMAdListener.onAdLoadCompleted();
                                            }

                                        }

                                        @Override
                                        public void onInterstitialShown() {
                                            Config.LogDebug("mraid", "interstitial onInterstitialShown");
                                            // Read by setSID(…, true) to drop the next resume
                                            // request that arrives after the app went to the
                                            // background.
                                            mraidInterstitialShown = true;

                                        }

                                        @Override
                                        public void onLeaveApplication() {
                                            Config.LogDebug("mraid", "interstitial onLeaveApplication");
                                        }
                                    }, adItem, adRequestNanotime);
                            fireComscoreTracker(adItem);
                            fireThirdPartyTrackers(adItem);
                            FrequencyCapHandler.update(context, SID, adItem.banner.bannerid + "", adItem.banner.fc_dura);
                        } else {
                            interstitialIsMRAID = false;
                            crazyAdItem = adItem;
                            adWidth = adItem.banner.banner_width;
                            adHeight = adItem.banner.banner_height;
                            // crazyBannerBrowser always builds a FullScreenBrowser, so the cast
                            // below holds.
                            ClassicBrowser crazyAdBrowser = crazyBannerBrowser(adItem, onClickListener);
                            splashBannerInit(adItem, crazyAdBrowser);

                            //For showAd() and delayed impression
                            this.crazyAdBrowser = (FullScreenBrowser) crazyAdBrowser;

                            // Fire the tracker
                            fireComscoreTracker(adItem);
                            fireThirdPartyTrackers(adItem);
                            FrequencyCapHandler.update(context, SID, adItem.banner.bannerid + "", adItem.banner.fc_dura);
                            // Hidden right after loading. showAd sets requestShowAd and calls
                            // show.
                            crazyAdBrowser.hide();
                        }
                    } catch (Exception e) {
                        Config.LogDebug("interstitial error: ", e.getMessage());
                    }
                    break;
                // Audio: the media dialog opens at once and the view tracker is logged at once,
                // with no visibility timer.
                case audioad:
                    adWidth = adItem.banner.banner_width;
                    adHeight = adItem.banner.banner_height;
                    audioBannerAction(adItem);

                    // Fire the tracker
                    fireComscoreTracker(adItem);
                    fireThirdPartyTrackers(adItem);
                    FrequencyCapHandler.update(context, SID, adItem.banner.bannerid + "", adItem.banner.fc_dura);

                    Config.LogDebug("impression","7 impression hit");
                    Commons.logAdEvent(adItem.tracker.view_tracker_url, "View Tracker", getContext());
                    break;
                // Video: the content URL is handed to an external video activity, and the view
                // tracker is logged at once.
                case videoad:
                    adWidth = adItem.banner.banner_width;
                    adHeight = adItem.banner.banner_height;
                    videoBannerAction(adItem);

                    // Fire the tracker
                    fireComscoreTracker(adItem);
                    fireThirdPartyTrackers(adItem);
                    FrequencyCapHandler.update(context, SID, adItem.banner.bannerid + "", adItem.banner.fc_dura);
                    Config.LogDebug("impression","8 impression hit");
                    Commons.logAdEvent(adItem.tracker.view_tracker_url, "View Tracker", getContext());
                    break;
                // Overlay: a TransparentBrowser is built and loaded, and the view tracker is
                // logged at once, with no visibility timer.
                case overlayad:
                    adWidth = adItem.banner.banner_width;
                    adHeight = adItem.banner.banner_height;
                    splashBannerInit(adItem,
                            overlayBannerBrowser(adItem, onClickListener));

                    // Fire the tracker
                    fireComscoreTracker(adItem);
                    fireThirdPartyTrackers(adItem);
                    FrequencyCapHandler.update(context, SID, adItem.banner.bannerid + "", adItem.banner.fc_dura);
                    Config.LogDebug("impression","6 impression hit");
                    Commons.logAdEvent(adItem.tracker.view_tracker_url, "View Tracker", getContext());
                    break;
                case nativevideoad:
                    // Load completion is reported before the player exists. The MediaPlayer starts
                    // only when the SurfaceView's surface is created.
                    if (onPMAdListener != null) {
                        onPMAdListener.onAdLoadCompleted();
                    }
                    // Must run before the image download, because DownloadImage's onPostExecute
                    // sets the icon on replayOverlayImageView, which this call creates.
                    setupMediaControlLayout(context, language);
                    adWidth = adItem.banner.banner_width;
                    adHeight = adItem.banner.banner_height;

                    DownloadImage downloadImage = new DownloadImage();
                    downloadImage.execute("https://secure.adserver.example/icons/replay.png");

                    //Play Video
                    nativeVideoAdBannerAction(adItem);

                    // Fire the tracker
                    fireComscoreTracker(adItem);
                    fireThirdPartyTrackers(adItem);
                    FrequencyCapHandler.update(context, SID, adItem.banner.bannerid + "", adItem.banner.fc_dura);

                    stopwatch = new Chronometer(context);
                    mLastStopTime = 0;
                    globalTimeTracker = new Chronometer(context);
                    mGlobalLastStopTime = 0;
                    startGlobalTimer();
                    fireViewabilityTracker(adItem.tracker.viewability_tracker_url, 0, 0, 0, 0);

                    // The same 250 ms tick as the standard banner, here measuring the whole
                    // control.
                    pixelsBannerViewabilityDetector = new Timer();
                    pixelsBannerViewabilityDetector.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                ViewGroup v = (ViewGroup) getParent();
                                Rect rect = new Rect();
                                v.getHitRect(rect);
                                int visPer = getVisiblePercent(AdControl.this);

                                if (getLocalVisibleRect(rect) && !appIsInBackground) {
                                    if (visPer >= 1 && !impressionTrackerFired) {
                                        Config.LogDebug("impression","10 impression hit");
                                        impressionTrackerFired = true;
                                        Commons.logAdEvent(adItem.tracker.view_tracker_url,
                                                "View Tracker", getContext());
                                    }
                                    if (visPer >= 50) {
                                        startViewabilityCheck(adItem.tracker.viewability_tracker_url, visPer);
                                    } else {
                                        pauseViewabilityCheck();
                                    }
                                } else {
                                    pauseViewabilityCheck();
                                }
                            } catch (Exception error) {
                                Config.LogDebug("viewability", "checking viewability: " + error.toString());
                            }
                        }
                    }, 0, 250);
                    break;
                // Any other type reports "Unknown Banner Type", moved to the UI thread when
                // mediated.
                default:
                    if (onPMAdListener != null) {
                        if (adMobDFPClickListener != null) {
                            try {
                                ((Activity) context).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        onPMAdListener
                                                .onFailedToLoad(new Exception(
                                                        "Unknown Banner Type"));
                                    }
                                });
                            } catch (Exception eas) {
                                Config.LogDebug("AdControl", "mediation onfailedtoload error: " + eas.toString());
                            }
                        } else {
                            onPMAdListener
                                    .onFailedToLoad(new Exception(
                                            "Unknown Banner Type"));
                        }
                    }
                    break;
            }
        }
    }

    // Loads an MRAID banner and starts its timers and trackers at once, without waiting for the
    // load. The banner view is added only in onBannerLoaded, after the control is made visible and
    // measured. The 250 ms tick also needs the "view" flag in the preferences named bannerid plus
    // adRequestNanoTime to be true, and this class itself only ever writes false to that flag.
    private void mraidBanner(AdRoot adItem) {
        new MRAIDBanner().loadBanner(context,
                new MRAIDBannerListener.CustomEventBannerListener() {
                    @Override
                    public void onBannerClicked() {
                        Config.LogDebug("mraid", "onBannerClicked");
                        Commons.logAdEvent(adItem.tracker.click_tracker_url, "Click Tracker", getContext());
                        if (adMobDFPClickListener != null) {
                            adMobDFPClickListener.onClick();
                        }
                    }

                    @Override
                    public void onBannerCollapsed() {
                        Config.LogDebug("mraid", "onBannerCollapsed");
                    }

                    @Override
                    public void onBannerExpanded() {
                        Config.LogDebug("mraid", "onBannerExpanded");
                    }

                    @Override
                    public void onBannerFailed(String reason) {
                        Config.LogDebug("mraid", "onBannerFailed");
                    }

                    @Override
                    public void onBannerLoaded(final View banner) {
                        Config.LogDebug("mraid", "onBannerLoaded");
                        // Made visible before sizing and adding the banner, so the visibility tick
                        // below sees an on-screen control.
                        setVisibility(View.VISIBLE);

                        // Every 250 ms, sets the banner view VISIBLE when any part of this control
                        // is on screen and INVISIBLE otherwise. The changes are posted to the UI
                        // thread because the tick runs on a Timer thread.
                        mraidBannerVisibilityDetector = new Timer();
                        mraidBannerVisibilityDetector.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    ViewGroup v = (ViewGroup) getParent();
                                    Rect rect = new Rect();
                                    v.getHitRect(rect);
                                    if (getLocalVisibleRect(rect)) {
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                banner.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    } else {
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                banner.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                    }
                                } catch (Exception error) {
                                    Config.LogDebug("viewability", "checking viewability: " + error.toString());
                                }
                            }
                        }, 0, 250);

                        // No size in the item: measures at 320x50 dp, for example 960x150 px at
                        // density 3.0. Otherwise the item's dp size is converted the same way.
                        if (adWidth == 0 && adHeight == 0) {
                            Config.LogDebug("AdControl", "case 2 width: " + adWidth + ". Height: + " + adHeight);
                            Resources r = getResources();
                            int width = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 320,
                                    r.getDisplayMetrics());
                            int height = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 50,
                                    r.getDisplayMetrics());
                            measure(
                                    MeasureSpec.makeMeasureSpec(width,
                                            MeasureSpec.EXACTLY),
                                    MeasureSpec.makeMeasureSpec(height,
                                            MeasureSpec.EXACTLY));
                        } else {
                            Config.LogDebug("AdControl", "case 1 width: " + adWidth + ". Height: " + adHeight);
                            Resources r = getResources();
                            int width = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, adWidth,
                                    r.getDisplayMetrics());
                            int height = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, adHeight,
                                    r.getDisplayMetrics());
                            measure(
                                    MeasureSpec.makeMeasureSpec(width,
                                            MeasureSpec.EXACTLY),
                                    MeasureSpec.makeMeasureSpec(height,
                                            MeasureSpec.EXACTLY));
                        }
                        if (onPMAdListener != null) {
                            onPMAdListener.onAdLoadCompleted();
                        }
                        // Added after the listener is told about completion, so the view joins the
                        // layout already measured to the ad size.
                        addView(banner);
                    }

                    @Override
                    public void onLeaveApplication() {
                        Config.LogDebug("mraid", "onLeaveApplication");
                    }

                }, adItem, adRequestNanoTime);
        stopwatch = new Chronometer(context);
        mLastStopTime = 0;
        globalTimeTracker = new Chronometer(context);
        mGlobalLastStopTime = 0;
        startGlobalTimer();
        fireViewabilityTracker(adItem.tracker.viewability_tracker_url, 0, 0, 0, 0);

        // The preference name is the int id followed by the nanotime text, so id 42 with "123"
        // gives "42123".
        int bannerIdString = adItem.banner.bannerid;
        pixelsBannerViewabilityDetector = new Timer();
        pixelsBannerViewabilityDetector.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    ViewGroup v = (ViewGroup) getParent();
                    Rect rect = new Rect();
                    v.getHitRect(rect);
                    int visPer = getVisiblePercent(AdControl.this);

                    boolean viewableState = context.getSharedPreferences(bannerIdString
                            + adRequestNanoTime, 0).getBoolean("view", false);
                    if (getLocalVisibleRect(rect) && viewableState) {
                        if (visPer >= 1 && !impressionTrackerFired) {
                            Config.LogDebug("impression","11 impression hit");
                            impressionTrackerFired = true;
                            Commons.logAdEvent(adItem.tracker.view_tracker_url, "View Tracker", getContext());
                        }
                        if (visPer >= 50) {
                            startViewabilityCheck(adItem.tracker.viewability_tracker_url, visPer);
                        } else {
                            pauseViewabilityCheck();
                        }
                    } else {
                        pauseViewabilityCheck();
                    }
                } catch (Exception error) {
                    Config.LogDebug("viewability", "checking viewability: " + error.toString());
                }
            }
        }, 0, 250);

        fireComscoreTracker(adItem);
        fireThirdPartyTrackers(adItem);
        FrequencyCapHandler.update(context, SID, adItem.banner.bannerid + "", adItem.banner.fc_dura);
    }

    // Creates a new WebView, may cover it with a click-catching overlay, and sizes the control. It
    // then loads the content according to banner_content_type: image, HTML fragment, or any other
    // value as a URL. The control becomes visible, and completion is reported, only in
    // onPageFinished.
    private void standardBannerAction(AdRoot adItem, OnClickListener onClickListener) {

        initWebView();

        // Unless user_interaction is "YES", a clickable FrameLayout aligned to all four WebView
        // edges takes every tap and sends it to the shared click handler, so the page never
        // receives touches. The alignment uses the id set in initWebView.
        if (!adItem.banner.user_interaction.equals("YES")) {
            FrameLayout overlay = new FrameLayout(context);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_LEFT, webview.getId());
            params.addRule(RelativeLayout.ALIGN_RIGHT, webview.getId());
            params.addRule(RelativeLayout.ALIGN_TOP, webview.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, webview.getId());
            overlay.setClickable(true);
            overlay.setOnClickListener(onClickListener);
            addView(overlay, params);
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);

        try {
            // Float division, so a zero width gives a non-finite ratio instead of an exception.
            bannerRatio = (float) this.adHeight / this.adWidth;
            // Only after disableFitToWidth does this method measure the control itself: 0x0 gives
            // a zero size, and otherwise the dp size is converted to px as EXACTLY specs.
            if (BANNERSIZE_OBEY_ADJXML) {

                if (adHeight == 0 && adWidth == 0) {
                    Config.LogDebug("AdControl", "case 4 width: " + adWidth + ". Height: + " + adHeight);
                    measure(MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0,
                                    MeasureSpec.EXACTLY));
                } else {
                    Config.LogDebug("AdControl", "case 3 width: " + adWidth + ". Height: " + adHeight);
                    Resources r = getResources();
                    int width = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, adWidth,
                            r.getDisplayMetrics());
                    int height = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, adHeight,
                            r.getDisplayMetrics());
                    measure(MeasureSpec.makeMeasureSpec(width,
                            MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height,
                                    MeasureSpec.EXACTLY));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        short banner_width = adItem.banner.banner_width;

        if (adItem.banner.banner_content_type
                .equals("image")) {
            Config.LogDebug("AdControl", "Banner Resource is Image");

            // Mediated image banners get a centred img on a transparent, margin-free page whose
            // viewport disables user scaling.
            if (adMobDFPClickListener != null) {
                String image_content = "<head><style>*{ -webkit-tap-highlight-color: rgba(0,0,0,0.0);} body { background-color:transparent; margin:0px; padding:0px;}</style><meta name=\"viewport\" content=\"width=device-width,user-scalable=no,initial-scale=1,maximum-scale=1\"></head><body><div align=\"center\">";

                image_content += "<img style= "
                        + "width=\"" + adWidth + "\" "
                        + "height=\"" + adHeight + "\" "
                        + "src=\"" + adItem.banner.banner_content_url + "\"/>";
                image_content += " </body>";
                // If the page has no viewport meta, the script creates one at device width with no
                // user scaling. If the meta holds "width=320", that part is replaced with
                // "width=device-width".
                image_content += "<script>var element = document.querySelector(\"meta[name=viewport]\");if (!element) {element = document.createElement(\"meta\");element.setAttribute('name', 'viewport');element.setAttribute('content', 'width=device-width, user-scalable=no,initial-scale=1');document.getElementsByTagName('head')[0].appendChild(element);}else {var width_check = element.content.match('width=320');if (width_check) {    var str = element.content.replace('width=320', 'width=device-width');    element.setAttribute('content', str);    var view_string_test = element.content;}}</script>";
                image_content += "</div>";
                // the finished content is wrapped once more in the same head and viewport script
                webview.loadDataWithBaseURL(null,
                        "<head><style>*{ -webkit-tap-highlight-color: rgba(0,0,0,0.0);} body { background-color:transparent; margin:0px; padding:0px;}</style><meta name=\"viewport\" content=\"width=device-width,user-scalable=no,initial-scale=1,maximum-scale=1\"></head><body><div align=\"center\">"
                                + image_content
                                + "<script>var element = document.querySelector(\"meta[name=viewport]\");if (!element) {element = document.createElement(\"meta\");element.setAttribute('name', 'viewport');element.setAttribute('content', 'width=device-width, user-scalable=no,initial-scale=1');document.getElementsByTagName('head')[0].appendChild(element);}else {var width_check = element.content.match('width=320');if (width_check) {    var str = element.content.replace('width=320', 'width=device-width');    element.setAttribute('content', str);    var view_string_test = element.content;}}</script></div>",
                        "text/html", "UTF-8", null);
            } else {
                // Non-mediated images stretch to the full WebView width inside the page template,
                // formatted here with a scale of 0.0.
                String image_content = "<img style=\"width:100%\" src=\""
                        + adItem.banner.banner_content_url + "\"/>";

                String html = String
                        .format("<!DOCTYPE><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta name='viewport' content='width=device-width' /><script>var _scale = %f/window.devicePixelRatio;_scale = Math.ceil(_scale*100)/100;document.querySelector('meta[name=\"viewport\"]').content = \"width=device-width, initial-scale=\"+_scale+\", maximum-scale=\"+_scale;</script></head><body style='text-align: center;margin: 0px;padding: 0px'>%s</body></html>",
                                0.0, image_content);
                webview.loadDataWithBaseURL(null, html, "text/html",
                        "utf8", null);
            }
        } else if (adItem.banner.banner_content_type
                .equals("html")) {
            Config.LogDebug("AdControl", "Banner Resource is Html");
            // For html banners, banner_content_url holds the markup itself. It is placed inside a
            // centred div, followed by the viewport script.
            String html_content = "<head><style>*{  -webkit-tap-highlight-color: rgba(0,0,0,0.0);} body {  background-color:transparent;  margin:0px;  padding:0px;}</style><meta name=\"viewport\" content=\"width=device-width,user-scalable=no,initial-scale=1,maximum-scale=1\"></head>";

            html_content +=
                    "<body><div align=\"center\">"
                            + adItem.banner.banner_content_url;
            html_content += "<script>var element = document.querySelector(\"meta[name=viewport]\");if (!element) {element = document.createElement(\"meta\");element.setAttribute('name', 'viewport');element.setAttribute('content', 'width=device-width, user-scalable=no,initial-scale=1');document.getElementsByTagName('head')[0].appendChild(element);}else {var width_check = element.content.match('width=320');if (width_check) {    var str = element.content.replace('width=320', 'width=device-width');    element.setAttribute('content', str);    var view_string_test = element.content;}}</script>";
            html_content += "</div>";
            webview.loadDataWithBaseURL(null, html_content,
                    "text/html", "utf8", null);
        } else {
            Config.LogDebug("AdControl", "Banner Resource is Link");
            // Any other content type loads the field as a URL.
            webview.loadUrl(adItem.banner.banner_content_url);
        }
        // onPageFinished reveals the control and reports load completion. Errors from the listener
        // are caught so they cannot escape the WebView callback.
        webview.setWebViewClient(new CustomWebViewClient(
                context, language, adItem, onDialogCreateListener) {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AdControl.this.setVisibility(View.VISIBLE);
                Config.LogDebug("AdControl", "onPageFinished");
                try {
                    if (onPMAdListener != null) {
                        onPMAdListener.onAdLoadCompleted();
                    }
                } catch (Exception errorcaught) {
                    errorcaught.printStackTrace();
                }
            }
        });
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    // Returns a Boolean: null before any item arrives (the null dereference is caught), otherwise
    // whether banner.mraid is non-zero. Callers must check for null before unboxing.
    public Boolean isMRAID() {
        try {
            if (adRootAdItem.banner.mraid == 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Config.LogDebug("mraid", "attempt to check isMRAID, not yet received banner.");
        }
        return null;
    }

    // MediaPlayerDialog.isShown is a static guard, so only one media dialog exists across
    // instances. It is set before construction and cleared by cancel, by dismiss, or by a failure
    // here. The cancel and dismiss listeners also clear the static mediaDialog and report
    // onBrowserClosed.
    private void audioBannerAction(final AdRoot adItem) {
        if (MediaPlayerDialog.isShown.get()) {
            Config.LogDebug("Commons", "Banner double Clicked");

            return;
        } else {
            MediaPlayerDialog.isShown.set(true);
        }
        try {
            final MediaPlayerDialog dialog = new MediaPlayerDialog(context,
                    null);
            dialog.setMediaPath(adItem.banner.banner_content_url);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    MediaPlayerDialog.mediaDialog = null;
                    MediaPlayerDialog.isShown.set(false);
                    if (onPMAdListener != null) {
                        onPMAdListener.onBrowserClosed();
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MediaPlayerDialog.mediaDialog = null;
                    MediaPlayerDialog.isShown.set(false);
                    if (onPMAdListener != null) {
                        onPMAdListener.onBrowserClosed();
                    }
                }
            });
            dialog.startPlay();
            dialog.show();
        } catch (Exception error) {
            // Releases the guard on failure, so a later audio ad can still open the dialog, and
            // shows the localized FAILED_OPEN_LINK toast.
            MediaPlayerDialog.isShown.set(false);
            Toast.makeText(context, language.FAILED_OPEN_LINK,
                    Toast.LENGTH_LONG).show();
            error.printStackTrace();
        }
    }

    private void videoBannerAction(AdRoot mad1) {
        try {
            Intent video = new Intent(Intent.ACTION_VIEW);
            video.setDataAndType(Uri.parse(mad1.banner.banner_content_url),
                    "video/*");
            Commons.justPlayVideoBanner = true;
            context.startActivity(video.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception error) {
            Toast.makeText(context, language.FAILED_OPEN_LINK,
                    Toast.LENGTH_LONG).show();
            error.printStackTrace();
        }
    }


    // Relays for adapter code. Each calls onPMAdListener without a null check, so
    // setOnPMAdListener must have been called first.
    public void OnAdapterFeedCompleted() {
        onPMAdListener.onFeedCompleted();
    }

    public void OnBrowserCloseListener() {
        onPMAdListener.onBrowserClosed();
    }

    public void OnFailedToLoadListener(Exception e) {
        onPMAdListener.onFailedToLoad(e);
    }

    public void OnAdLoadCompleted() {
        onPMAdListener.onAdLoadCompleted();
    }

    public void setAdMobDFPClickListener(AdMobDFPClickListener adMobDFPClickListener) {
        this.adMobDFPClickListener = adMobDFPClickListener;
    }

    // Calls adMobDFPClickListener directly, so setAdMobDFPClickListener must come first.
    public void onAdMobDFPClick() {
        adMobDFPClickListener.onClick();
    }

    /**
     * Specific for video banner
     */
    public class DownloadImage extends AsyncTask<String, Integer, Drawable> {

        @Override
        public Drawable doInBackground(String... params) {
            // Runs on the AsyncTask worker thread, and params[0] is the image URL passed to
            // execute.
            String imageURL = params[0];
            Drawable bmp = downloadImage(imageURL);
            return bmp;
        }

        /**
         * Opens the URL stream, decodes a Bitmap and wraps it as a drawable. Any failure is logged
         * and null is returned, which onPostExecute then sets as the background.
         */
        private Drawable downloadImage(String url) {
            Drawable d = null;
            try {
                InputStream is = new URL(url).openStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                Bitmap bmp = BitmapFactory.decodeStream(bis);
                if (is != null) {
                    is.close();
                }
                bis.close();
                d = new BitmapDrawable(bmp);

            } catch (Exception e) {
                Log.e("Error reading file", e.toString());
            }
            return d;
        }

        @Override
        public void onPostExecute(Drawable result) {
            setImage(result);
        }

    }

    private void setImage(Drawable result) {
        replayOverlayImageView.setBackgroundDrawable(result);
    }

    // Builds the inline video UI: a FrameLayout sized to the shorter screen side by that side
    // divided by 1.8, holding a SurfaceView, a spinner overlay shown until playback moves past 0,
    // and a hidden replay overlay. Tapping the control opens the full-screen browser, and tapping
    // the replay overlay replays. Registering the surface callback comes last, so surfaceCreated
    // finds every overlay already built.
    private void setupMediaControlLayout(final Context context, Commons.Language mLanguage) {
        runIntersectChecker.set(true);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        videoSurfaceFrameLayoutContainer = new FrameLayout(context);
        float scalingFactor = getVideoScalingFactor(adRootAdItem.banner.banner_width);

        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        if (width >= height) {
            width = displaymetrics.heightPixels;
        }

        // For example, a 720x1280 screen gives a 720 x 400 container.
        double newHeight = width / 1.8;
        LayoutParams surfaceLayout = new LayoutParams(width, (int) newHeight);
        videoSurfaceFrameLayoutContainer.setLayoutParams(surfaceLayout);

        SurfaceView videoSurface = new SurfaceView(context);
        LayoutParams surfaceLayoutGuts = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoSurface.setLayoutParams(surfaceLayoutGuts);
        videoSurface.setVisibility(View.VISIBLE);

        videoSurfaceFrameLayoutContainer.addView(videoSurface);

        //Construct replay overlay
        relativeLayoutReplayOverlay = new RelativeLayout(context);
        LayoutParams replayOverlRelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayoutReplayOverlay.setLayoutParams(replayOverlRelParams);
        // Black at half alpha in ARGB, so the video stays faintly visible behind the overlay.
        relativeLayoutReplayOverlay.setBackgroundColor(Color.parseColor("#80000000"));
        relativeLayoutReplayOverlay.setGravity(Gravity.CENTER);
        relativeLayoutReplayOverlay.setVisibility(View.GONE);

        //Construct replay icon
        replayOverlayImageView = new ImageView(context);
        LayoutParams replayOverIconParams;
        // Icon size in raw px by density bucket, 60 to 150. Unknown densities use 150.
        int DM = getResources().getDisplayMetrics().densityDpi;
        switch (DM) {
            case DisplayMetrics.DENSITY_LOW:
                replayOverIconParams = new LayoutParams(60, 60);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                replayOverIconParams = new LayoutParams(70, 70);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                replayOverIconParams = new LayoutParams(80, 80);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                replayOverIconParams = new LayoutParams(110, 110);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                replayOverIconParams = new LayoutParams(150, 150);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                replayOverIconParams = new LayoutParams(150, 150);
                break;
            default:
                //for unknown densities
                replayOverIconParams = new LayoutParams(150, 150);
        }
        replayOverIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        replayOverlayImageView.setLayoutParams(replayOverIconParams);
        relativeLayoutReplayOverlay.addView(replayOverlayImageView);

        //Construct replay label
        TextView replayOverLabel = new TextView(context);
        LayoutParams replayLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        replayOverLabel.setText("Replay");
        replayOverLabel.setTextSize(20);
        replayOverLabel.setTextColor(Color.parseColor("#FFFFFF"));
        replayLabelParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        replayLabelParams.addRule(RelativeLayout.RIGHT_OF, replayOverlayImageView.getId());
        //Replay label margin by density

        DM = getResources().getDisplayMetrics().densityDpi;
        // Left margin in raw px by density bucket, pushing the label to the right past the icon.
        // Unknown densities use 170.
        switch (DM) {
            case DisplayMetrics.DENSITY_LOW:
                replayLabelParams.setMargins(70, 0, 0, 0);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                replayLabelParams.setMargins(80, 0, 0, 0);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                replayLabelParams.setMargins(130, 0, 0, 0);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                replayLabelParams.setMargins(140, 0, 0, 0);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                replayLabelParams.setMargins(170, 0, 0, 0);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                replayLabelParams.setMargins(170, 0, 0, 0);
                break;
            default:
                //for unknown densities
                replayLabelParams.setMargins(170, 0, 0, 0);
        }
        replayOverLabel.setLayoutParams(replayLabelParams);
        relativeLayoutReplayOverlay.addView(replayOverLabel);

        //Construct overlay for progress spinner
        relativeLayoutProgressSpinnerOverlay = new RelativeLayout(context);
        LayoutParams overlRelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayoutProgressSpinnerOverlay.setLayoutParams(overlRelParams);
        relativeLayoutProgressSpinnerOverlay.setBackgroundColor(Color.parseColor("#80000000"));
        relativeLayoutProgressSpinnerOverlay.setGravity(Gravity.CENTER);

        ProgressBar videoLoadingSpinner = new ProgressBar(context);
        LayoutParams progressLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        videoLoadingSpinner.setLayoutParams(progressLayout);
        relativeLayoutProgressSpinnerOverlay.addView(videoLoadingSpinner);

        // The replay overlay is added after the spinner, so it draws above it when both are
        // visible.
        videoSurfaceFrameLayoutContainer.addView(relativeLayoutProgressSpinnerOverlay);
        videoSurfaceFrameLayoutContainer.addView(relativeLayoutReplayOverlay);

        addView(videoSurfaceFrameLayoutContainer);
        setVisibility(View.VISIBLE);
        invalidate();

        relativeLayoutReplayOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replayVideo();
            }
        });

        // The whole control opens the full-screen browser and notifies mediation. The replay
        // overlay has its own click listener, so taps on it replay instead.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
                if (adMobDFPClickListener != null) {
                    adMobDFPClickListener.onClick();
                }
            }
        });

        videoSurface.getHolder().addCallback(this);

    }

    // Stores the video URL, the expanded "see more" URL and the activity tracker base. A missing
    // expanded content or tracker throws, and a toast is shown instead.
    private void nativeVideoAdBannerAction(AdRoot mad1) {

        try {
            setVideoLink(mad1.banner.banner_content_url);
            setSeeMoreURL(mad1.expended_content.expended_content_url);
            trimmedActivityTracker = adRootAdItem.tracker.activity_tracker_url;
        } catch (Exception error) {
            Toast.makeText(context, language.FAILED_OPEN_LINK,
                    Toast.LENGTH_LONG).show();
            error.printStackTrace();
        }
    }

    // Screen width in px divided by the given width, for example 1080/320 = 3.375. Float division,
    // so 0 gives Infinity.
    private float getVideoScalingFactor(int pixalID) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);

        int screenWidth = displaymetrics.widthPixels;

        return (float) screenWidth / (float) pixalID;
    }

    // Fills __name__ placeholders in the template URL with va (viewed flag), vat (milestone
    // seconds), vap (visible percent) and vatt (seconds since load). It then sends a GET on a new
    // thread, ignoring the response and any error. Placeholders with other names are kept as they
    // are. For example, "…?a=__va__&t=__vat__" with 1 and 5 becomes "…?a=1&t=5".
    private void fireViewabilityTracker(String viewability_tracker_url, int isView, int timetrigger, int visPer, long timeSinceLoaded)
    {
        // Long division happens before widening to double, so 2500 ms becomes 2.0 and is sent as
        // "2.0".
        double timeSinceLoadedSec = timeSinceLoaded / 1000;
        String viewabilityUrl = viewability_tracker_url;
        final HashMap<String, String> map = new HashMap<String, String>() {{
            put("va", String.valueOf(isView));
            put("vat", String.valueOf(timetrigger));
            put("vap", String.valueOf(visPer));
            put("vatt", String.valueOf(timeSinceLoadedSec));
        }};
        StringBuffer sb = new StringBuffer();
        try {
            Pattern p = Pattern.compile("__(.+?)__");
            Matcher m = p.matcher(viewabilityUrl);

            while (m.find()) {
                String replacement = map.get(m.group(1));
                if (replacement != null) {
                    m.appendReplacement(sb, replacement);
                }
            }
            // A null template makes the matcher throw. sb then stays empty, and the request below
            // fails inside its thread without a trace.
            m.appendTail(sb);
        } catch (Exception error){
        }
        viewabilityUrl = sb.toString();
        final String finalVUrl = viewabilityUrl;
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(finalVUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url
                            .openConnection();
                    urlConnection.setRequestProperty("User-Agent", Config.getSavedUserAgent(getContext()));
                    try {
                        // Getting the input stream sends the request. The body is never read.
                        InputStream in = new BufferedInputStream(
                                urlConnection.getInputStream());
                    } finally {
                        urlConnection.disconnect();
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    // Called on each tick that counts as viewable. The first call after a pause restarts the
    // stopwatch. Elapsed visible time, now minus the base, is then checked against 1, 5, 15 and 30
    // seconds, and each milestone fires once with va=1, its seconds, the current percent and the
    // time since load. At 30 seconds the viewability Timer is cancelled, ending all checks for
    // this ad. For example, 3 s visible, 10 s hidden, then 2.5 s visible gives 5.5 s, so the 1 and
    // 5 second pings have fired.
    private void startViewabilityCheck(String vurl, int visPer) {
        if (!running) {
            Config.LogDebug("viewability", "starting chronometer");
            chronometerStart();
            running = true;
            paused = false;
        }
        try {
            elapsedMillis = SystemClock.elapsedRealtime()
                    - stopwatch.getBase();
            Config.LogDebug("viewability", "view time: " + elapsedMillis);
            if (elapsedMillis >= 1000 && !adControl1SecondViewed) {
                adControl1SecondViewed = true;
                Config.LogDebug("viewability", "1 second marked");
                fireViewabilityTracker(vurl, 1, 1, visPer, SystemClock.elapsedRealtime() - globalTimeTracker.getBase());
            }
            if (elapsedMillis >= 5000 && !adControl5SecondsViewed) {
                adControl5SecondsViewed = true;
                Config.LogDebug("viewability", "5 second marked");
                fireViewabilityTracker(vurl, 1, 5, visPer, SystemClock.elapsedRealtime() - globalTimeTracker.getBase());
            }
            if (elapsedMillis >= 15000 && !adControl15SecondsViewed) {
                adControl15SecondsViewed = true;
                Config.LogDebug("viewability", "15 second marked");
                fireViewabilityTracker(vurl, 1, 15, visPer, SystemClock.elapsedRealtime() - globalTimeTracker.getBase());
            }

            if (elapsedMillis >= 30000) {
                if (!adControl30SecondsViewed) {
                    adControl30SecondsViewed = true;
                    Config.LogDebug("viewability", "30 second marked");
                    fireViewabilityTracker(vurl, 1,30, visPer, SystemClock.elapsedRealtime() - globalTimeTracker.getBase());
                }
                pixelsBannerViewabilityDetector.cancel();
            }

        } catch (Exception e) {
            Config.LogDebug("viewability", "error caught: " + e.toString());
        }

    }

    // mLastStopTime at 0 means a fresh count, so the base becomes now. Otherwise the base moves
    // forward by the paused span. For example, base 10000, paused at 13000 and resumed at 20000
    // gives base 17000, so elapsed time reads 3000 at the restart.
    private void chronometerStart() {
        if (mLastStopTime == 0) {
            stopwatch.setBase(SystemClock.elapsedRealtime());
        } else {
            intervalOnPause = (SystemClock.elapsedRealtime() - mLastStopTime);
            stopwatch.setBase(stopwatch.getBase() + intervalOnPause);
        }
        stopwatch.start();
    }

    // Same base logic as chronometerStart for the load-time clock, guarded so only the first call
    // while globalTimerRunning is false sets the base.
    private void startGlobalTimer() {
        if (!globalTimerRunning) {
            if (mGlobalLastStopTime == 0) {
                globalTimeTracker.setBase(SystemClock.elapsedRealtime());
            } else {
                globalIntervalOnPause = (SystemClock.elapsedRealtime() - mGlobalLastStopTime);
                globalTimeTracker.setBase(globalTimeTracker.getBase() + globalIntervalOnPause);
            }
            Config.LogDebug("viewability", "Global timer started!");
            globalTimeTracker.start();
            globalTimerRunning = true;
            globalTimerPaused = false;
        }
    }

    // Stops the stopwatch and records when, so that chronometerStart can later remove the hidden
    // span.
    private void chronometerPause() {
        stopwatch.stop();
        mLastStopTime = SystemClock.elapsedRealtime();

    }

    // Acts only on the first pause after counting, so repeated hidden ticks do not move
    // mLastStopTime forward. If they did, the base shift on restart would be too small and hidden
    // time would be counted as visible.
    private void pauseViewabilityCheck() {
        try {
            if (!paused) {
                Config.LogDebug("viewability", "pause viewability");
                chronometerPause();
                paused = true;
                running = false;
            }
        } catch (Exception e) {
            Config.LogDebug("viewability", "error with timer: " + e.toString());
        }
    }

    // Sends one GET to the item's tracker.comscore_url on a new thread with the saved user agent.
    // The response is ignored, and any failure, a null URL included, is swallowed.
    private void fireComscoreTracker(AdRoot adItem) {

        final AdRoot finalItem = adItem;
        new Thread(new Runnable() {
            public void run() {
                try {
                    String comscoreUrl = finalItem.tracker.comscore_url;

                    URL url = new URL(comscoreUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url
                            .openConnection();
                    urlConnection.setRequestProperty("User-Agent", Config.getSavedUserAgent(getContext()));
                    try {
                        InputStream in = new BufferedInputStream(
                                urlConnection.getInputStream());
                    } finally {
                        urlConnection.disconnect();
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    // Takes the first thirdparty_view_tracker block from the raw adjxml with a regex, wraps its
    // inner text in a root element and parses it with DOM. It collects the text of each direct
    // thirdparty_view_tracker_url child and requests each URL on its own thread. With no block,
    // find fails, group throws, and the catch fires nothing.
    private void fireThirdPartyTrackers(AdRoot adItem) {

        final AdRoot finalItem = adItem;

        if (adjxmlFile.equals("")) {

        } else {
            try {
                Pattern pattern = Pattern
                        .compile("<thirdparty_view_tracker>(.+?)</thirdparty_view_tracker>");
                Matcher matcher = pattern.matcher(adjxmlFile);
                matcher.find();
                String trackerXml = "<root>"
                        + matcher.group(1)
                        + "</root>";
                DocumentBuilder db = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder();
                org.w3c.dom.Document doc = db.parse(new InputSource(
                        new ByteArrayInputStream(trackerXml
                                .getBytes("utf-8"))));
                Element rootElement = doc
                        .getDocumentElement();
                NodeList nodeList = rootElement
                        .getChildNodes();
                ArrayList<String> finalizedList = new ArrayList<String>();

                if (nodeList != null && nodeList.getLength() > 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        org.w3c.dom.Node node = nodeList.item(i);
                        if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                            Element nameElement = (Element) node;
                            if (nameElement
                                    .getNodeName()
                                    .equals("thirdparty_view_tracker_url")) {
                                finalizedList
                                        .add(nameElement.getTextContent());
                            }
                        }
                    }
                }

                if (!finalizedList.isEmpty() && finalizedList != null) {
                    for (int i = 0; i < finalizedList.size(); i++) {
                        final int index = i;
                        new Thread(new Runnable() {
                            public void run() {
                                try {

                                    URL url = new URL(finalizedList
                                            .get(index).toString());
                                    // Chooses the HTTPS connection class whenever the URL text
                                    // contains "https", and the plain one otherwise.
                                    if (url.toString().contains("https")) {
                                        HttpsURLConnection urlConnection = (HttpsURLConnection) url
                                                .openConnection();
                                        urlConnection.setRequestProperty("User-Agent", Config.getSavedUserAgent(getContext()));
                                        try {
                                            InputStream in = new BufferedInputStream(
                                                    urlConnection.getInputStream());
                                        } finally {
                                            urlConnection.disconnect();
                                        }
                                    } else {
                                        HttpURLConnection urlConnection = (HttpURLConnection) url
                                                .openConnection();
                                        urlConnection.setRequestProperty("User-Agent", Config.getSavedUserAgent(getContext()));
                                        try {
                                            InputStream in = new BufferedInputStream(
                                                    urlConnection.getInputStream());
                                        } finally {
                                            urlConnection.disconnect();
                                        }
                                    }
                                } catch (Exception error) {
                                    Config.LogDebug(
                                            "thirdpartytrack",
                                            "thirdpartytrack fire failed."
                                                    + error.toString());
                                }
                            }
                        }).start();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // Replaces any earlier WebView: the old one is removed, and a new one is built on the
    // application context and added at MATCH_PARENT by WRAP_CONTENT. It has a transparent
    // background, JavaScript and DOM storage on, no cache and no zoom. Web content debugging is
    // turned on only for debuggable builds.
    private void initWebView() {

        if (webview != null) {
            removeView(webview);
        }
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webview = new WebView(context.getApplicationContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(webview, params);
        webview.setPadding(0, 0, 0, 0);
        webview.setBackgroundColor(Color.TRANSPARENT);

        //enable JavaScript
        webview.getSettings().setJavaScriptEnabled(true);

        //turns on some immersive mode features
        webview.setFitsSystemWindows(true);

        //Embed content mixing in 5.0+
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, lets secure pages load some insecure content in compatibility
            // mode.
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //new viewport features
        webview.getSettings().setUseWideViewPort(true);

        //enable dom storage APIs
        webview.getSettings().setDomStorageEnabled(true);

        // Uses the hashCode as the view id so the overlay in standardBannerAction can align its
        // rules to the WebView.
        webview.setId(webview.hashCode());
        webview.getSettings().setLoadWithOverviewMode(true);

        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webview.getSettings().setSupportZoom(false);

    }

    // Sets close_button to "YES" on the item, so splashBannerInit never hides the close button for
    // splash ads. With user_interaction "YES", the constructor without a click handler is used.
    // Otherwise the browser receives the shared click handler.
    private ClassicBrowser splashBannerBrowser(final AdRoot adItem,
                                               final OnClickListener onClickListener) {
        adItem.banner.close_button = "YES";

        ClassicBrowser CRAZYBROWSER = null;

        if (adItem.banner.user_interaction.equals("YES")) {
            CRAZYBROWSER = new ClassicBrowser(context, language, adItem,
                    onDialogCreateListener);
        } else {
            CRAZYBROWSER = new ClassicBrowser(context, language, adItem,
                    onClickListener, onDialogCreateListener);
        }
        return CRAZYBROWSER;
    }

    // The same choice of constructor as the splash browser, but always building a
    // FullScreenBrowser, which onFeedCompleted's cast relies on. The item's close_button is left
    // unchanged.
    private ClassicBrowser crazyBannerBrowser(final AdRoot adItem,
                                              final OnClickListener onClickListener) {
        ClassicBrowser CRAZYBROWSER = null;
        if (adItem.banner.user_interaction.equals("YES")) {
            CRAZYBROWSER = new FullScreenBrowser(context, language, adItem,
                    onDialogCreateListener);
        } else {
            CRAZYBROWSER = new FullScreenBrowser(context, language, adItem,
                    onClickListener, onDialogCreateListener);
        }

        return CRAZYBROWSER;
    }

    // The same choice of constructor, building a TransparentBrowser for overlay ads.
    private ClassicBrowser overlayBannerBrowser(final AdRoot adItem, final OnClickListener onClickListener) {
        ClassicBrowser CRAZYBROWSER = null;
        if (adItem.banner.user_interaction.equals("YES")) {
            CRAZYBROWSER = new TransparentBrowser(context, language, adItem,
                    onDialogCreateListener);
        } else {
            CRAZYBROWSER = new TransparentBrowser(context, language, adItem,
                    onClickListener, onDialogCreateListener);
        }

        return CRAZYBROWSER;
    }

    // Sets up a browser and loads its content. The close button is hidden when close_button is
    // "NO", and the logo is always hidden. The installed listener marks the interstitial ready,
    // passes load and close events on, and schedules auto-dismiss. Image content uses scale 0.5
    // with a full-width img, HTML content is scaled by device width over banner width, and any
    // other type loads as a URL. Any failure is reported through onFailedToLoad.
    private void splashBannerInit(final AdRoot adItem,
                                  final ClassicBrowser crazyAdBrowser) {
        try {
            if (adItem.banner.close_button.equals("NO")) {
                crazyAdBrowser.setCloseButtonVisibility(View.GONE);
            }
            crazyAdBrowser.setImageLogoVisibility(View.GONE);
            crazyAdBrowser.setAdMobDFPClickListener(new AdMobDFPClickListener() {
                @Override
                public void onClick() {
                    Config.LogDebug("AdControl", "AdMob/DFP onClick");
                    if (adMobDFPClickListener != null) {
                        adMobDFPClickListener.onClick();
                    }
                }
            });
            crazyAdBrowser.setOnPMAdListener(new OnPMAdListener() {
                @Override
                public void onFailedToLoad(Exception e) {

                }

                @Override
                public void onAdLoadCompleted() {
                    Config.LogDebug("AdControl", "Regular crazy ad is READY");
                    interstitialIsReady = true;
                    if (onPMAdListener != null) {
                        onPMAdListener.onAdLoadCompleted();
                    }
                    // autodismiss is in seconds, so 5 dismisses the browser 5000 ms after load
                    // completes and then runs destroyAd. The Timer fires on its own thread, so the
                    // work is moved to the UI thread. Closing the browser first cancels it in
                    // onBrowserClosed.
                    if (adItem.banner.autodismiss > 0) {
                        Config.LogDebug("AdControl", "autodismiss: " + adItem.banner.autodismiss);
                        autoDismissScheduler = new Timer();
                        autoDismissScheduler.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Config.LogDebug("AdControl", "Dismissing using autodismiss");
                                        crazyAdBrowser.dismiss();
                                        try {
                                            destroyAd();
                                        } catch (Exception error) {
                                            Config.LogDebug("AdControl", "autodismiss destroyad: " + error.toString());
                                        }
                                    }
                                });
                                }
                            }, adItem.banner.autodismiss * 1000);

                    }
                }

                @Override
                public void onFeedCompleted() {

                }

                @Override
                public void onBrowserClosed() {
                    try {
                        autoDismissScheduler.cancel();
                    } catch (Exception ignored) {
                    }
                    if (onPMAdListener != null) {
                        onPMAdListener.onBrowserClosed();
                    }

                }
            });

            // Display width in px, or CustomWidth when set. For example, 1080 px and a 320 banner
            // give a ratio of 3.375, used as the scale in the HTML template.
            float device_width = display.getWidth();
            if (CustomWidth > 0) {
                device_width = CustomWidth;
            }
            float ratio = device_width / adItem.banner.banner_width;
            String html = "";

            if (adItem.banner.banner_content_type
                    .equals("image")) {
                Config.LogDebug("AdControl", "Interstitial Resource is Image");
                String image_content = "<img style=\"width:100%\" src=\""
                        + adItem.banner.banner_content_url + "\"/>";

                html = String
                        .format("<!DOCTYPE><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv='X-UA-Compatible' content='chrome=1'><meta name='viewport' content='width=device-width' /><script>var _scale = %f/window.devicePixelRatio;_scale = Math.ceil(_scale*100)/100;document.querySelector('meta[name=\"viewport\"]').content = \"width=device-width, initial-scale=\"+_scale+\", maximum-scale=\"+_scale;</script></head><body style='text-align: center;margin: 0px;padding: 0px'>%s</body></html>",
                                0.5, image_content);
                crazyAdBrowser.loadDataWithBaseURL(html);
            } else if (adItem.banner.banner_content_type.equals("html")) {
                Config.LogDebug("AdControl", "Interstitial Resource is Html");
                String image_content = adItem.banner.banner_content_url;
                html = String
                        .format("<!DOCTYPE><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv='X-UA-Compatible' content='chrome=1'><meta name='viewport' content='width=device-width' /><script>var _scale = %f/window.devicePixelRatio;_scale = Math.ceil(_scale*100)/100;document.querySelector('meta[name=\"viewport\"]').content = \"width=device-width, initial-scale=\"+_scale+\", maximum-scale=\"+_scale;</script></head><body style='text-align: center;margin: 0px;padding: 0px'>%s</body></html>",
                                ratio, image_content);

                crazyAdBrowser.loadDataWithBaseURL(html);
            } else {
                Config.LogDebug("AdControl", "Interstitial Resource is Link");
                crazyAdBrowser.loadUrl(adItem.banner.banner_content_url);
            }
            crazyAdBrowser.setAdMobDFPClickListener(adMobDFPClickListener);

        } catch (final java.lang.Exception ex) {
            ex.printStackTrace();

            if (onPMAdListener != null) {
                if (adMobDFPClickListener != null) {
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                onPMAdListener
                                        .onFailedToLoad(ex);
                            }
                        });
                    } catch (Exception eas) {
                        Config.LogDebug("AdControl", "mediation onfailedtoload error: " + eas.toString());
                    }
                } else {
                    onPMAdListener.onFailedToLoad(ex);
                }
            }
        }
    }

    /**
     * Full screen video view
     */
    public boolean isFullScreen() {
        // Returns the negation of mFullScreen, which is the value toggleFullScreen passes on.
        return !mFullScreen;
    }

    // Does nothing until both URLs are set and the spinner has cleared. It takes the position in
    // whole seconds, for example 12750 ms becomes 12.0, fires activity code 3 with a timestamp,
    // and opens the full-screen VideoAdBrowser at that time.
    public void setFullScreen(boolean yes) {

        if (videoLink.equals("") || seeMoreURL.equals("")) {
            return;
        }

        if (!loadingIsGone) {
            return;
        }

        try {
            currentPlayerTime = player.getCurrentPosition() / 1000;
            Date now = new Date();
            Commons.logAdEvent(trimmedActivityTracker
                            + "3/"
                            + new SimpleDateFormat("yyyyMMddHHmmss",
                            Locale.ENGLISH).format(now), "Fullscreen Activity Tracker",
                    getContext());
            inlineVideoBannerBrowser(adRootAdItem,
                    sharedOnClickListener, videoLink,
                    seeMoreURL, currentPlayerTime,
                    adRootAdItem.tracker.click_tracker_url,
                    trimmedActivityTracker);

        } catch (Exception error) {
            Config.LogDebug("AdControl", "player time error: " + error.toString());
        }
    }

    public void toggleFullScreen() {
        setFullScreen(isFullScreen());
    }

    // Builds the VideoAdBrowser with the field values of trimmedActivityTracker, bannerID and
    // replayAlreadyClicked, and keeps no reference to it.
    private void inlineVideoBannerBrowser(final AdRoot adItem,
                                          final OnClickListener onClickListener, String videoLink,
                                          String seeMoreURL, double currentPlayerTime,
                                          String clickTracker, String activityTracker) {
        new VideoAdBrowser(context, language, adItem, null, onDialogCreateListener, videoLink
                , seeMoreURL
                , currentPlayerTime
                , clickTracker
                , trimmedActivityTracker
                , bannerID
                , replayAlreadyClicked);

    }

    public void setVideoLink(String myVideoLink) {
        videoLink = myVideoLink;
    }

    public void setSeeMoreURL(String mySeeMoreURL) {
        seeMoreURL = mySeeMoreURL;

    }

    // Replaces the context used for preferences, toasts and the Activity casts, so the new one
    // must also be an Activity.
    public void setContext(Context context) {
        this.context = context;
    }

    public void log(String tag, String message) {
        Config.LogDebug(tag, message);
    }

    /**
     * Video banner
     */

    public void initMediaPlayer(final SurfaceHolder surfaceHolder) {
        // Until videoLink is set, retries once a second on a new Timer. Once it is set, builds a
        // muted MediaPlayer on the surface and prepares it asynchronously. It then starts two
        // one-second timers: periodicPlayerCheck plays or pauses by visibility, and
        // trackerFireHandler fires progress events.
        if (!videoLink.equals("")) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                // Data source errors are swallowed. The player is then not initialized, and the
                // later calls fail inside their own try blocks.
                player.setDataSource(context, Uri.parse(videoLink));
            } catch (IllegalArgumentException e) {
                e.toString();
            } catch (SecurityException e) {
                e.toString();
            } catch (IllegalStateException e) {
                e.toString();
            } catch (IOException e) {
                e.toString();
            }

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Static flag, and the periodic check drives playback only while it is true.
                    PREPARED = true;
                }
            });

            // When playback ends past position 0, pauses and shows the replay overlay on the UI
            // thread, unless it is already visible.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        if (PREPARED && player.getCurrentPosition() != 0) {
                            int currentPlayerPosition = player.getCurrentPosition();
                            player.pause();
                            if (relativeLayoutReplayOverlay.getVisibility() == View.GONE
                                    || relativeLayoutReplayOverlay.getVisibility() == View.INVISIBLE) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        relativeLayoutReplayOverlay.setVisibility(View.VISIBLE);
                                        player.pause();
                                    }
                                });
                            }
                        }
                    } catch (Exception error) {
                        Config.LogDebug("AdControl", "error: " + error.toString());
                    }
                }
            });

            // On an error, releases the player and builds a new one on the same surface, then
            // blocks further rebuilds for 2 s through the static rebootPlayer flag. Returning true
            // marks the error as handled, so MediaPlayer does not call the completion listener.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (!rebootPlayer.get()) {
                        player.release();
                        initMediaPlayer(surfaceHolder);
                        rebootPlayer.set(true);
                        Timer t = new Timer();
                        t.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                rebootPlayer.set(false);
                            }
                        }, 2000);
                    }
                    return true;
                }
            });

            player.setDisplay(surfaceHolder);
            // Starts muted, with volume 0 on both channels.
            player.setVolume(0f, 0f);


            try {
                player.prepareAsync();
            } catch (Exception error) {
                Config.LogDebug("AdControl", "async: " + error.toString());
            }

            final Timer t = new Timer();

            // Stops itself at the first tick after runIntersectChecker becomes false. Otherwise it
            // keeps running once a second, even after the surface is destroyed.
            t.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        final ViewGroup parentView = (ViewGroup) AdControl.this.getParent();
                        final FrameLayout mediaController = videoSurfaceFrameLayoutContainer;

                        periodicPlayerCheck(parentView, mediaController);
                        if (!runIntersectChecker.get()) {
                            t.cancel();
                        }
                    } catch (Exception error) {
                        Config.LogDebug("AdControl", "player check error: " + error.toString());
                    }
                }
            }, 0L, 1000L);

            // Keeps one progress timer per control: a rebuild after an error would otherwise start
            // a second one and fire the checks twice.
            if (trackerTimer != null) {
                trackerTimer.cancel();
            }
            trackerTimer = new Timer();
            trackerTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    trackerFireHandler();
                }
            }, 0L, 1000L);

        } else {
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        initMediaPlayer(surfaceHolder);
                    } catch (Exception error) {
                        Config.LogDebug("AdControl", "Timer task error: " + error.toString());
                    }
                }
            }, 1000);

        }
    }

    // Starts the player for the new surface, then polls every 500 ms on the UI thread until
    // bannerID is known. It then loads the saved position and progress flags for that banner and
    // zeroes the saved position and resume, so they apply once. periodicPlayerCheck applies the
    // restored stopPosition.
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        initMediaPlayer(holder);

        final Timer t = new Timer();
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerID != 0) {
                            int bidInt = bannerID;
                            SharedPreferences prefs = context.getSharedPreferences(bannerID + "pixels.mediaplayer", Context.MODE_PRIVATE);
                            stopPosition = prefs.getInt("position", 0);
                            prefs.edit().putInt("resume", 0).apply();
                            prefs.edit().putInt("position", 0).apply();
                            completion25Fired = prefs.getBoolean("completion25", false);
                            completion50Fired = prefs.getBoolean("completion50", false);
                            completion75Fired = prefs.getBoolean("completion75", false);
                            completion100Fired = prefs.getBoolean("completion100", false);
                            threeSecondTrackerFired = prefs.getBoolean("threesecs", false);
                            int sp = stopPosition;
                            boolean c25 = completion25Fired;
                            boolean c50 = completion50Fired;
                            boolean c75 = completion75Fired;
                            boolean c100 = completion100Fired;
                            boolean tsc = threeSecondTrackerFired;
                            t.cancel();
                        }
                    }
                });
            }
        }, 0L, 500L);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int f1, int f2, int f3) {
    }

    // Clears PREPARED first so the periodic check stops driving the player. It saves the position
    // in ms and the five progress flags under this bannerID, cancels the progress timer and
    // releases the player.
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder1) {
        PREPARED = false;
        try {
            SharedPreferences prefs = context.getSharedPreferences(bannerID + "pixels.mediaplayer", Context.MODE_PRIVATE);
            int resume = player.getCurrentPosition();
            prefs.edit().putInt("resume", 0).apply();
            prefs.edit().putInt("position", resume).apply();
            prefs.edit().putBoolean("completion25", completion25Fired).apply();
            prefs.edit().putBoolean("completion50", completion50Fired).apply();
            prefs.edit().putBoolean("completion75", completion75Fired).apply();
            prefs.edit().putBoolean("completion100", completion100Fired).apply();
            prefs.edit().putBoolean("threesecs", threeSecondTrackerFired).apply();
        } catch (Exception error) {
            Config.LogDebug("AdControl", "save state error: " + error.toString());
        }
        if (trackerTimer != null) {
            trackerTimer.cancel();
        }
        try {
            player.release();
        } catch (Exception error) {
            Config.LogDebug("AdControl", "surface destroyed error caught: " + error.toString());
        }
    }

    // Marks replay as clicked, then acts only while the replay overlay is visible: it fires
    // activity code 1 with a timestamp, hides the overlay and starts the player on the UI thread.
    public void replayVideo() {
        replayAlreadyClicked = true;
        try {
            if (relativeLayoutReplayOverlay.getVisibility() == View.VISIBLE) {
                //fire replay tracker
                Date now = new Date();
                Commons.logAdEvent(trimmedActivityTracker
                                + "1/"
                                + new SimpleDateFormat("yyyyMMddHHmmss",
                                Locale.ENGLISH).format(now), "Replay Activity Tracker",
                        getContext()
                );
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        relativeLayoutReplayOverlay.setVisibility(View.GONE);
                        player.start();
                    }
                });
            }
        } catch (Exception error) {
            Config.LogDebug("AdControl", "error 2: " + error.toString());
        }
    }

    // Runs once a second on the tracker Timer, and synchronized so overlapping ticks cannot fire
    // an event twice. It returns while the position is 0 or while the 25% mark is not positive,
    // which includes an unknown duration. The first progress hides the spinner and sets
    // loadingIsGone. For example, a 30000 ms video fires at 3000, 7500, 15000, 22500 and 29000 ms.
    private synchronized void trackerFireHandler() {
        try {
            int cur = player.getCurrentPosition();
            int fin = player.getDuration();
            double firstQPosition = (player.getDuration() * 25) / 100; //quarter of the duration
            double secondQPosition = (player.getDuration() * 50) / 100; //half of the duration
            double thirdQPosition = (player.getDuration() * 75) / 100; //three quarters of the duration
            double fourthQPosition = player.getDuration();
            if (player.getCurrentPosition() == 0) {
                return;
            } else if (firstQPosition <= 0 || secondQPosition <= 0 || thirdQPosition <= 0) {
                return;
            } else if (relativeLayoutProgressSpinnerOverlay.getVisibility() == View.VISIBLE) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        relativeLayoutProgressSpinnerOverlay.setVisibility(View.GONE);
                        loadingIsGone = true;
                    }
                });
            }


            if (!threeSecondTrackerFired) {
                if (player.getCurrentPosition() >= 3000) {
                    threeSecondTrackerFired = true;
                    Date now = new Date();
                    Commons.logAdEvent(trimmedActivityTracker
                                    + "2/"
                                    + new SimpleDateFormat("yyyyMMddHHmmss",
                                    Locale.ENGLISH).format(now), "3 Second Activity Tracker",
                            getContext());
                }
            }
            if (!completion25Fired) {
                if (player.getCurrentPosition() >= firstQPosition) {
                    completion25Fired = true;
                    Date now = new Date();
                    Commons.logAdEvent(trimmedActivityTracker
                                    + "4/"
                                    + new SimpleDateFormat("yyyyMMddHHmmss",
                                    Locale.ENGLISH).format(now), "Activity Tracker 25%",
                            getContext());
                }
            }
            if (!completion50Fired) {
                if (player.getCurrentPosition() >= secondQPosition) {
                    completion50Fired = true;
                    Date now = new Date();
                    Commons.logAdEvent(trimmedActivityTracker
                                    + "5/"
                                    + new SimpleDateFormat("yyyyMMddHHmmss",
                                    Locale.ENGLISH).format(now), "Activity Tracker 50%",
                            getContext());
                }
            }
            if (!completion75Fired) {
                if (player.getCurrentPosition() >= thirdQPosition) {
                    completion75Fired = true;
                    Date now = new Date();
                    Commons.logAdEvent(trimmedActivityTracker
                                    + "6/"
                                    + new SimpleDateFormat("yyyyMMddHHmmss",
                                    Locale.ENGLISH).format(now), "Activity Tracker 75%",
                            getContext());
                }
            }
            if (!completion100Fired) {
                // The end event fires one second before the duration, so a video that stops
                // slightly short of its reported length still fires it.
                if (player.getCurrentPosition() >= (fourthQPosition - 1000)) {
                    completion100Fired = true;
                    Date now = new Date();
                    Commons.logAdEvent(trimmedActivityTracker
                                    + "7/"
                                    + new SimpleDateFormat("yyyyMMddHHmmss",
                                    Locale.ENGLISH).format(now), "Activity Tracker 100%",
                            getContext());

                }
            }
        } catch (Exception error) {
            String test = "player check error: " + error;
        }
    }

    // Drives the player once a second from a Timer thread. After preparation it applies a pending
    // "resume" value, read as seconds, seeked to times 1000 and then cleared. While the player is
    // playing, it clears the saved position and flags so a later surface does not resume an old
    // run. Then it plays when more than 50% of the container is on screen and the replay overlay
    // is hidden, shows the overlay at the end, and pauses otherwise. Always returns false.
    public boolean periodicPlayerCheck(View ver, FrameLayout mediaController) {
        try {

            if (player == null)
                return false;
            if (PREPARED) {
                SharedPreferences prefs = context.getSharedPreferences(bannerID + "pixels.mediaplayer", Context.MODE_PRIVATE);
                final int resume = prefs.getInt("resume", 0);
                if (resume != 0) {
                    player.pause();
                    try {

                        if (relativeLayoutReplayOverlay.getVisibility() == View.VISIBLE) {

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    relativeLayoutReplayOverlay.setVisibility(View.GONE);
                                }
                            });


                        }
                        // The stored value is in seconds, so 12 seeks to 12000 ms. It is cleared
                        // afterwards so the seek happens once.
                        player.seekTo(resume * 1000);
                        prefs.edit().putInt("resume", 0).apply();
                    } catch (Exception ex) {
                        try {
                            player.pause();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (relativeLayoutReplayOverlay.getVisibility() == View.VISIBLE) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                relativeLayoutReplayOverlay.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                    player.seekTo(resume * 1000);
                                    prefs.edit().putInt("resume", 0).apply();
                                }
                            }, 500);
                        } catch (Exception finalExcept) {
                            String test = "error seeking to RESUME position: " + ex;
                            prefs.edit().putInt("resume", 0).apply();
                        }
                    }
                }

                // Once playing, the saved start point and progress flags are cleared, so only
                // surfaceDestroyed's next save can restore a position.
                if (player.isPlaying()) {
                    stopPosition = 0;
                    prefs.edit().putInt("position", 0).apply();
                    prefs.edit().putBoolean("completion25", false).apply();
                    prefs.edit().putBoolean("completion50", false).apply();
                    prefs.edit().putBoolean("completion75", false).apply();
                    prefs.edit().putBoolean("completion100", false).apply();
                    prefs.edit().putBoolean("threesecs", false).apply();
                }
            }


            // While stopPosition is non-zero, each tick seeks there and starts playback. A visible
            // replay overlay sends the player back to 0 and paused instead.
            if (stopPosition != 0) {
                try {
                    player.seekTo(stopPosition);
                    player.start();
                    if (relativeLayoutReplayOverlay.getVisibility() == View.VISIBLE) {
                        player.seekTo(0);
                        player.pause();
                    }
                } catch (Exception ex) {
                    String test = "error seeking to stop position: " + ex;
                    try {
                        player.pause();

                    } catch (Exception finalExcept) {
                    }
                }
            }


            Rect rect = new Rect();
            ver.getHitRect(rect);
            double visPer = getVisiblePercent(mediaController);
            visPer = getVisiblePercent(mediaController);

            // Fills rect with this container's on-screen area. A false result means no part of it
            // is visible, so the player is paused.
            if (mediaController.getLocalVisibleRect(rect)) {
                if (visPer > 50) {
                    try {
                        if (PREPARED) {
                            if (relativeLayoutReplayOverlay.getVisibility() == View.GONE)
                                player.start();
                            // Shows the replay overlay when the position equals the duration, the
                            // spinner has gone and the overlay is hidden.
                            if (relativeLayoutProgressSpinnerOverlay.getVisibility() == View.GONE
                                    && player.getDuration() == player.getCurrentPosition()
                                    && (relativeLayoutReplayOverlay.getVisibility() == View.GONE
                                    || relativeLayoutReplayOverlay.getVisibility() == View.INVISIBLE)) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        relativeLayoutReplayOverlay.setVisibility(View.VISIBLE);
                                        player.pause();
                                    }
                                });
                            }
                        }
                    } catch (Exception any) {
                        String test = "error 3: " + any;
                    }

                    return false;

                } else {
                    try {
                        if (PREPARED)
                            player.pause();
                    } catch (Exception e) {
                        String test = e.toString();
                    }
                }
            } else {
                try {
                    if (PREPARED)
                        player.pause();
                } catch (Exception e) {
                    String test = e.toString();
                }
            }

        } catch (IllegalStateException e) {
        }
        return false;

    }

    // Visible area over total area as an integer percent, so a 1000x200 view with 1000x100 on
    // screen gives 50. Returns -1 when the view or an ancestor is not visible or it is detached. A
    // zero-size view gives NaN, which the int cast turns into 0.
    public static int getVisiblePercent(View v) {
        if (v.isShown()) {
            Rect r = new Rect();
            v.getLocalVisibleRect(r);
            double sVisible = r.width() * r.height();
            double sTotal = v.getWidth() * v.getHeight();
            return (int) (100 * sVisible / sTotal);
        } else {
            return -1;
        }
    }


    public void initDebug(TextView view, EditText editText) {
        // Passes this control's main-thread handler, so debug output can be posted to the given
        // views.
        Config.initDebug(view, editText, handler);
    }


    // Static, so it affects all instances. Every init resets it to true, so it must be called
    // after construction.
    public void allowMraidExpand(boolean enabled) {
        AdControl.MRAID_EXPAND_ENABLED = enabled;
    }

    public static boolean getMraidExpandSetting() {
        return AdControl.MRAID_EXPAND_ENABLED;
    }

    // Static, so it affects all instances. Constructing another AdControl resets it, so it must be
    // called after the last construction.
    public void disableFitToWidth() {
        BANNERSIZE_OBEY_ADJXML = true;
    }

    public void preCacheFileOperation(String operation) {
    }

    public void stopPreCache(boolean stop) {
    }

    /**
     * Sets the custom width, scaled by the screen density
     *
     * @param locCustomWidth Width in integer
     */
    public void setCustomWidth(int locCustomWidth) {
        // Converts dp to px with the display density, so 320 at density 2.0 stores 640.
        this.CustomWidth = (int) (locCustomWidth * context.getResources().getDisplayMetrics().density);
    }

    // Shows a prepared interstitial once: clears the ready flag and the milestones. An MRAID
    // interstitial is not shown after a blocked resume request. Otherwise it is shown, the clocks
    // restart, and a 250 ms tick counts 100% visibility while it is showing and the "view" flag is
    // set. A non-MRAID browser is shown and counted while showing with the app in the foreground.
    // When nothing is ready, only a log line is written.
    public void showAd() {
        Config.LogDebug("AdControl", "Received instruction showAd.");
        if (interstitialIsReady) {
            interstitialIsReady = false;
            adControl1SecondViewed = false;
            adControl5SecondsViewed = false;
            adControl15SecondsViewed = false;
            adControl30SecondsViewed = false;
            if (interstitialIsMRAID) {
                if (adCallWasBlocked) {
                    //don't show
                } else {
                    adCallWasBlocked = false;
                    mraidInterstitial.showInterstitial();
                    mraidInterstitialShowing = true;
                    stopwatch = new Chronometer(context);
                    mLastStopTime = 0;
                    globalTimeTracker = new Chronometer(context);
                    mGlobalLastStopTime = 0;
                    startGlobalTimer();

                    fireViewabilityTracker(crazyAdItem.tracker.viewability_tracker_url, 0, 0, 0, 0);

                    pixelsBannerViewabilityDetector = new Timer();
                    pixelsBannerViewabilityDetector.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            try {


                                boolean viewableState = context.getSharedPreferences(crazyAdItem.banner.bannerid
                                        + adRequestNanoTime, 0).getBoolean("view", false);
                                if (mraidInterstitialShowing && viewableState) {
                                    if (!impressionTrackerFired) {
                                        Config.LogDebug("impression","4 impression hit");
                                        impressionTrackerFired = true;
                                        Commons.logAdEvent(crazyAdItem.tracker.view_tracker_url, "View Tracker", getContext());
                                    }
                                    startViewabilityCheck(crazyAdItem.tracker.viewability_tracker_url, 100);
                                } else {
                                    pauseViewabilityCheck();
                                }
                            } catch (Exception error) {
                                Config.LogDebug("viewability", "checking viewability: " + error.toString());
                            }
                        }
                    }, 0, 250);
                }
            } else if (crazyAdBrowser != null) {
                // requestShowAd tells the FullScreenBrowser this show is intended and comes from
                // showAd, not from its own loading.
                crazyAdBrowser.requestShowAd.set(true);
                crazyAdBrowser.show();
                stopwatch = new Chronometer(context);
                mLastStopTime = 0;
                globalTimeTracker = new Chronometer(context);
                mGlobalLastStopTime = 0;
                startGlobalTimer();
                fireViewabilityTracker(crazyAdItem.tracker.viewability_tracker_url, 0, 0, 0, 0);

                pixelsBannerViewabilityDetector = new Timer();
                pixelsBannerViewabilityDetector.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (crazyAdBrowser.isShowing() && !appIsInBackground) {
                                if (!impressionTrackerFired) {
                                    Config.LogDebug("impression","5 impression hit");
                                    impressionTrackerFired = true;
                                    Commons.logAdEvent(crazyAdItem.tracker.view_tracker_url, "View Tracker", getContext());
                                }
                                startViewabilityCheck(crazyAdItem.tracker.viewability_tracker_url, 100);
                            } else {
                                pauseViewabilityCheck();
                            }
                        } catch (Exception error) {
                            Config.LogDebug("viewability", "checking viewability: " + error.toString());
                        }
                    }
                }, 0, 250);
            }
        } else {
            Config.LogDebug("AdControl", "Note: Banner not interstitial/not ready/blocked multiple call.");
        }
    }

    // Maps the static content type of the last processed item to the public enum. null, or a type
    // not listed, gives Unknown.
    public BannerType getBannerType() {
        if (bannerType == null)
            return BannerType.Unknown;
        else if (bannerType.equals(AdRoot.Banner.ContentType.bannerad))
            return BannerType.BannerAd;
        else if (bannerType.equals(AdRoot.Banner.ContentType.audioad))
            return BannerType.AudioAd;
        else if (bannerType.equals(AdRoot.Banner.ContentType.crazyad))
            return BannerType.CrazyAd;
        else if (bannerType.equals(AdRoot.Banner.ContentType.overlayad))
            return BannerType.OverlayAd;
        else if (bannerType.equals(AdRoot.Banner.ContentType.splashad))
            return BannerType.SplashAd;
        else if (bannerType.equals(AdRoot.Banner.ContentType.videoad))
            return BannerType.VideoAd;
        else if (bannerType.equals(AdRoot.Banner.ContentType.nativevideoad))
            return BannerType.NativeVideoAd;
        else
            return BannerType.Unknown;
    }

    // Receives every dialog opened for an ad so the control can record it in the per-SID list and
    // dismiss it in dismissAllDialogs.
    public interface OnDialogCreateListener {
        void onDialogCreate(Dialog dialog);
    }


    public interface OnPreCacheCompletedListener {
        void OnPreCacheCompleted();
    }

    public interface OnPreCacheFailedListener {
        void OnPreCacheFailed(Exception e);
    }

    // Ad lifecycle callbacks: onFeedCompleted after a usable item arrives and before rendering,
    // onAdLoadCompleted when content is ready or the interstitial has loaded, onFailedToLoad for
    // an invalid SID, an empty item or an unknown type, and onBrowserClosed when a dialog or
    // interstitial closes.
    public interface OnPMAdListener {
        void onFailedToLoad(Exception e);

        void onAdLoadCompleted();

        void onFeedCompleted();

        void onBrowserClosed();

    }

    // Mediation click hook. Setting it also moves failure callbacks to the UI thread through
    // runOnUiThread and changes how onMeasure sizes the control.
    public interface AdMobDFPClickListener {
        void onClick();
    }

    // Public form of the internal content type. Unknown covers no item yet and any type with no
    // mapping.
    public enum BannerType {
        BannerAd, SplashAd, CrazyAd, AudioAd, VideoAd, OverlayAd, NativeVideoAd, Unknown
    }
}
