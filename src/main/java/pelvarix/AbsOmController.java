/*
 * Drives an Open Measurement ad session for one ad, built either around native creatives with
 * verification scripts or around a WebView. The inner helper activates the SDK, builds the session
 * configuration and context, registers friendly obstructions, and stores the session and
 * configuration in the outer controller's fields. Callers then register the ad view, start the
 * session and report impressions. When the native side owns media events, callers also forward
 * playback and quartile events, and each forwarder first checks finished and mediaEvents. Session
 * start, finish and impression calls run directly on the main thread, or are posted to it from any
 * other thread.
 */
package pelvarix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.vpon.Omid;
import com.iab.omid.library.vpon.adsession.AdEvents;
import com.iab.omid.library.vpon.adsession.AdSession;
import com.iab.omid.library.vpon.adsession.AdSessionConfiguration;
import com.iab.omid.library.vpon.adsession.AdSessionContext;
import com.iab.omid.library.vpon.adsession.CreativeType;
import com.iab.omid.library.vpon.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.vpon.adsession.ImpressionType;
import com.iab.omid.library.vpon.adsession.Owner;
import com.iab.omid.library.vpon.adsession.Partner;
import com.iab.omid.library.vpon.adsession.VerificationScriptResource;
import com.iab.omid.library.vpon.adsession.media.InteractionType;
import com.iab.omid.library.vpon.adsession.media.MediaEvents;
import com.iab.omid.library.vpon.adsession.media.PlayerState;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.pojo.VponObstructView;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class AbsOmController implements AdPresenter, AdPresenter.ObstructionRegistrar {
    /**
     * Set by setObstructions and read only while a session is being built, so it has to be set
     * before createNativeSession or createWebViewSession to have any effect.
     */
    public List<VponObstructView> obstructions;
    /**
     * Written by the helper's session builders or by setSessionConfig. startSession and
     * recordImpression read it to learn which side owns impressions and media events.
     */
    public AdSessionConfiguration adSessionConfig;
    /**
     * Matches only a non-empty string of ASCII letters, digits and spaces, so an empty description
     * also fails and is dropped.
     */
    public static final Pattern ALPHANUMERIC_PATTERN = Pattern.compile("^[a-zA-Z0-9 ]+$");
    public boolean isVideo = false;
    public OmHelper helper;

    public AbsOmController(Context context, boolean isVideo) {
        helper = new OmHelper(context);
        this.isVideo = isVideo;
    }

    /**
     * Stays null until a helper builder succeeds. finishSession sets it back to null once finish
     * has run on the main thread.
     */
    public AdSession adSession = null;

    /**
     * Created only by startSession, and only when the configuration makes the native side the
     * media events owner. For web sessions and non-video native sessions, every playback forwarder
     * therefore does nothing.
     */
    public MediaEvents mediaEvents = null;

    /**
     * Set by finishSession and checked by every event forwarder. Once it is true, startSession
     * will not start the session again either.
     */
    public boolean finished = false;

    public boolean paused = false;

    public AdEvents adEvents = null;

    public boolean started = false;

    public boolean viewRegistered = false;

    /**
     * Limits impressionOccurred to one call per controller, even while a posted call is still
     * waiting to run.
     */
    public boolean impressionFired = false;


    @Override
    public void resumePlayback() {
        if (!finished && mediaEvents != null) {
            mediaEvents.resume();
        }
    }

    @Override
    public void pausePlayback() {
        if (!finished && mediaEvents != null) {
            mediaEvents.pause();
        }
    }

    /**
     * Duration and volume are passed through unchanged. Like the other forwarders, this does
     * nothing before startSession has created mediaEvents or after finishSession.
     */
    @Override
    public void startPlayback(float duration, float volume) {
        if (!finished && mediaEvents != null) {
            mediaEvents.start(duration, volume);
        }
    }

    @Override
    public void recordImpression() {
        // An impression is sent only when the session has started, has not finished, and the
        // native side owns impressions. Only the two null cases are logged, so the other reasons
        // return silently.
        if (!started || finished || adSession == null || adSessionConfig == null || !adSessionConfig.isNativeImpressionOwner()) {
            if (adSession == null) {
                AdLogger.debug("AbsOmController", "adSession null, impression not fired");
            } else if (adSessionConfig == null) {
                AdLogger.debug("AbsOmController", "adSessionConfiguration null, impression not fired");
            }
            return;
        }
        // The events object is created on the first call that qualifies and is then reused. If the
        // library rejects creation with either exception, the method returns and a later call
        // tries again.
        if (adEvents == null) {
            try {
                adEvents = AdEvents.createAdEvents(adSession);
            } catch (IllegalArgumentException ex) {
                return;
            } catch (IllegalStateException ex) {
                return;
            }
        }
        if (!impressionFired) {
            AdLogger.debug("OPEN-MEASUREMENT", "adSession(" + adSession.getAdSessionId() + ").impressionOccurred !!!");
            // Runs directly when already on the main thread and otherwise posts a Runnable; both
            // paths swallow IllegalStateException from the library.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                try {
                    adEvents.impressionOccurred();
                } catch (IllegalStateException ex) {
                }
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adEvents.impressionOccurred();
                        } catch (IllegalStateException ex) {
                        }
                    }
                });
            }
            // Set before the posted call has run, so a second call from a background thread cannot
            // queue a second impression.
            impressionFired = true;
        } else {
            AdLogger.debug("AbsOmController", "adSession(" + adSession.getAdSessionId() + ") impression fired !!!");
        }
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void startSession() {
        if (adSession != null && !finished) {
            // mediaEvents is created here, ahead of the start call, and only when the native side
            // owns media events.
            if (adSessionConfig.isNativeMediaEventsOwner()) {
                mediaEvents = MediaEvents.createMediaEvents(adSession);
            }

            if (Looper.getMainLooper() == Looper.myLooper()) {
                adSession.start();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checks the field again because finishSession may have cleared it before
                        // this posted task runs.
                        if (adSession != null) {
                            adSession.start();
                        }
                    }
                });
            }
            AdLogger.debug("OPEN-MEASUREMENT", "adSession(" + adSession.getAdSessionId() + ").start !!");
            finished = false;
            // Set as soon as the start is issued or queued, not when it actually runs on the main
            // thread.
            started = true;
        }
    }

    @Override
    public void finishSession() {
        AdLogger.debug("AbsOmController", "adSession is null ? " + (adSession == null));
        // Does nothing when no session exists. Otherwise finished becomes true at once, while the
        // field is cleared only after finish has run on the main thread.
        if (adSession != null) {
            AdLogger.debug("OPEN-MEASUREMENT", "adSession(" + adSession.getAdSessionId() + ").finish invoked!!");
            if (Looper.getMainLooper() == Looper.myLooper()) {
                adSession.finish();
                adSession = null;
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (adSession != null) {
                            adSession.finish();
                            adSession = null;
                        }
                    }
                });
            }
            finished = true;
        }
    }

    @Override
    public void registerAdView(View view) {
        AdLogger.debug("AbsOmController", "adView is null ? " + (view == null));
        // A call made before any session exists is dropped without setting the flag, so a later
        // call can still register. After one view has been registered, every later call is
        // ignored.
        if (!viewRegistered && adSession != null) {
            AdLogger.debug("OPEN-MEASUREMENT", "adSession(" + adSession.getAdSessionId() + ").registerAdView");
            adSession.registerAdView(view);
            viewRegistered = true;
        }
    }

    /**
     * A non-static inner class, so its builders can write the enclosing controller's adSession and
     * adSessionConfig and read its obstructions.
     */
    public class OmHelper {
        /**
         * Held weakly. activateOmid and getServiceJs dereference it, so the context must still be
         * alive when they run.
         */
        public WeakReference<Context> mContextWeakReference;

        public OmHelper(Context context) {
            mContextWeakReference = new WeakReference<Context>(context);
        }

        public final void activateOmid() {
            Omid.activate(mContextWeakReference.get().getApplicationContext());
        }

        public final Partner createPartner() {
            String partnerName = "Acme";
            String partnerVersion = "v5.1.11";
            return Partner.createPartner(partnerName, partnerVersion);
        }

        public final String getServiceJs() {
            String openMeasurementJsString = null;
            AdLogger.debug("OmHelper", "getServiceJs invoked!!");
            ResourceLoader resourceLoader = new ResourceLoader(mContextWeakReference.get());
            openMeasurementJsString = resourceLoader.getOpenMeasurementJs();
            return openMeasurementJsString;
        }

        /**
         * Builds one verification resource per JavaScript URL of each creative, all sharing that
         * creative's vendor key and parameters; a malformed URL is logged and skipped. The result
         * is null rather than an empty list. For example, two creatives whose only URLs are
         * malformed give null, which makes createNativeSession return no session.
         */
        public final List<VerificationScriptResource> createVerificationScripts(List<Creative> creatives) {
            ArrayList<VerificationScriptResource> verificationScriptResourceList = new ArrayList<>();
            for (Creative creative : creatives) {
                String iabVendorKey = creative.getVendorKey();
                String builtVendorKey1 = creative.getVerificationParameters();
                for (String url : creative.getJavaScriptResourceUrls()) {
                    try {
                        verificationScriptResourceList.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(iabVendorKey, new URL(url), builtVendorKey1));
                    } catch (MalformedURLException e) {
                        AdLogger.error("OmHelper", e.getMessage(), e);
                    }
                }
            }

            return verificationScriptResourceList.size() != 0 ? verificationScriptResourceList : null;
        }

        public AdSession createNativeSession(List<Creative> creatives, boolean isVideo) {
            activateOmid();

            // The native side owns media events only for video; for native display the owner stays
            // null.
            Owner videoEventsOwner = null;
            if (isVideo) {
                videoEventsOwner = Owner.NATIVE;
            }
            AdLogger.debug("OmHelper", "videoEventsOwner is null ? " + (videoEventsOwner == null));

            // The native side always owns impressions here. The configuration is stored in the
            // outer field even when no session ends up being built.
            adSessionConfig = AdSessionConfiguration.createAdSessionConfiguration(
                    isVideo ? CreativeType.VIDEO : CreativeType.NATIVE_DISPLAY,
                    ImpressionType.UNSPECIFIED,
                    Owner.NATIVE,
                    videoEventsOwner,
                    false);
            Partner partner = createPartner();
            String omidJs = getServiceJs();
            AdLogger.verbose("OmHelper", "omidJs : " + omidJs);
            List<VerificationScriptResource> verificationScriptResource = createVerificationScripts(creatives);
            // Both the service script and at least one verification script are required. Otherwise
            // null is returned and adSession keeps whatever value it had before.
            if (verificationScriptResource != null
                    && omidJs != null) {
                AdSessionContext mNativeContext = AdSessionContext.createNativeAdSessionContext(
                        partner,
                        omidJs,
                        verificationScriptResource,
                        null,
                        null
                );

                adSession = AdSession.createAdSession(adSessionConfig, mNativeContext);

                if (obstructions != null) {
                    for (VponObstructView o : obstructions) {
                        String desc = o.getDescription();
                        // Descriptions over 50 characters or with characters other than letters, digits and spaces are dropped
                        if (desc != null && (desc.length() > 50 || !getPattern().matcher(desc).matches())) {
                            desc = null;
                        }
                        // The outer instance is passed explicitly so that the static converter can
                        // reach mapPurpose.
                        adSession.addFriendlyObstruction(o.getObstructView(), convertPurpose(AbsOmController.this, o.getPurpose()), desc);
                    }
                }
                return adSession;
            } else {
                return null;
            }
        }

        /**
         * Builds a session around an HTML ad in the given WebView, with no verification scripts.
         * For video, the JavaScript side owns both impressions and media events, so startSession
         * creates no mediaEvents and recordImpression sends nothing. For display, the native side
         * owns impressions and no side owns media events.
         */
        public AdSession createWebViewSession(WebView webView, boolean isVideo) {
            AdLogger.debug("OmHelper", "getWebViewAdSession invoked!!");
            AdLogger.debug("OmHelper", "webView is null ? " + (webView == null));
            if (webView == null) {
                return null;
            }
            activateOmid();
            adSessionConfig = AdSessionConfiguration.createAdSessionConfiguration(
                    isVideo ? CreativeType.DEFINED_BY_JAVASCRIPT : CreativeType.HTML_DISPLAY,
                    ImpressionType.UNSPECIFIED,
                    isVideo ? Owner.JAVASCRIPT : Owner.NATIVE,
                    isVideo ? Owner.JAVASCRIPT : Owner.NONE,
                    false);

            Partner partner = createPartner();
            AdSessionContext mWebViewAdSessionContext = AdSessionContext.createHtmlAdSessionContext(
                    partner,
                    webView,
                    null,
                    null
            );
            // Unlike the native path, a session is always built once the WebView is non-null.
            adSession = AdSession.createAdSession(adSessionConfig, mWebViewAdSessionContext);
            if (obstructions != null) {
                for (VponObstructView o : obstructions) {
                    String desc = o.getDescription();
                    // Descriptions over 50 characters or with characters other than letters, digits and spaces are dropped
                    if (desc != null && (desc.length() > 50 || !getPattern().matcher(desc).matches())) {
                        desc = null;
                    }
                    adSession.addFriendlyObstruction(o.getObstructView(), convertPurpose(AbsOmController.this, o.getPurpose()), desc);

                }
            }
            return adSession;
        }



    }

    @Override
    public void onFirstQuartile() {
        if (!finished && mediaEvents != null) {
            mediaEvents.firstQuartile();
        }
    }

    @Override
    public void onThirdQuartile() {
        if (!finished && mediaEvents != null) {
            mediaEvents.thirdQuartile();
        }
    }

    @Override
    public void onComplete() {
        if (!finished && mediaEvents != null) {
            mediaEvents.complete();
        }
    }

    @Override
    public void onUserInteraction(InteractionType type) {
        if (!finished && mediaEvents != null) {
            mediaEvents.adUserInteraction(type);
        }
    }

    @Override
    public void onVolumeChange(long volume) {
        if (!finished && mediaEvents != null) {
            mediaEvents.volumeChange(volume);
        }
    }

    @Override
    public void onMidpoint() {
        if (!finished && mediaEvents != null) {
            mediaEvents.midpoint();
        }
    }

    @Override
    public void setObstructions(List<VponObstructView> vponObstructs) {
        this.obstructions = vponObstructs;
    }

    @Override
    public void onPlayerStateChange(PlayerState state) {
        if (!finished && mediaEvents != null) {
            mediaEvents.playerStateChange(state);
        }
    }

    /**
     * Used by both session builders to check obstruction descriptions.
     */
    public static Pattern getPattern() {
        return ALPHANUMERIC_PATTERN;
    }

    /**
     * Static accessors that read or write the configuration field of a given controller; the
     * setter returns the value it stored.
     */
    public static AdSessionConfiguration setSessionConfig(AbsOmController o, AdSessionConfiguration sessionConfig) {
        o.adSessionConfig = sessionConfig;
        return sessionConfig;
    }

    public static AdSessionConfiguration getSessionConfig(AbsOmController o) {
        return o.adSessionConfig;
    }

    /**
     * Maps each matching constant to the library's constant of the same name; any other value
     * becomes OTHER. purpose must not be null, because switching on null throws.
     */
    public final FriendlyObstructionPurpose mapPurpose(final VponAdRequest.FriendlyObstructionPurpose purpose) {
        switch (purpose) {
            case CLOSE_AD:
                return FriendlyObstructionPurpose.CLOSE_AD;
            case NOT_VISIBLE:
                return FriendlyObstructionPurpose.NOT_VISIBLE;
            case VIDEO_CONTROLS:
                return FriendlyObstructionPurpose.VIDEO_CONTROLS;
            default:
                return FriendlyObstructionPurpose.OTHER;
        }
    }

    public static List getObstructions(AbsOmController o) {
        return o.obstructions;
    }

    public static FriendlyObstructionPurpose convertPurpose(AbsOmController o, final VponAdRequest.FriendlyObstructionPurpose purpose) {
        return o.mapPurpose(purpose);
    }

    @Override
    public void onBufferStart() {
        if (!finished && mediaEvents != null) {
            mediaEvents.bufferStart();
        }
    }

    @Override
    public void onBufferFinish() {
        if (!finished && mediaEvents != null) {
            mediaEvents.bufferFinish();
        }
    }
}
