/*
 * Base of every ad controller, serving what an ad's web view and script bridge call on it. A
 * static map keyed by ad id lets an activity that receives the id in its intent look up the
 * controller, and every read or write of that map locks the map itself. The context is held
 * weakly, so getContext can return null after the context is released. ExposureCallback adds the
 * creative's script calls, and its default methods adapt the generic exposure and show events to
 * them.
 */
package pelvarix;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * What an ad's web view and its JavaScript bridge ask of the controller. Controllers shown in an
 * activity are registered here under their ad id, which the activity gets in its intent.
 */
public abstract class AdController {
    /**
     * Shared by every controller in the process; each access below locks this map.
     */
    public static final Map<String, AdController> controllers = new HashMap<>();

    /**
     * Weak, so the controller does not keep an activity alive; getContext returns null once it is
     * gone.
     */
    public WeakReference<Context> contextRef;
    public AdConfig adData;
    public boolean backButtonEnabled = true;

    public AdController(Context context) {
        contextRef = new WeakReference<>(context);
        new ContextHolder(context);
    }

    public static void registerController(String adId, AdController controller) {
        synchronized (controllers) {
            // Registering a second controller under the same id replaces the first.
            controllers.put(adId, controller);
        }
    }

    public static AdController findController(String adId) {
        synchronized (controllers) {
            // A null id returns null without a lookup.
            return adId == null ? null : controllers.get(adId);
        }
    }

    public static void unregisterController(AdController controller) {
        synchronized (controllers) {
            // Removes a single entry whose value equals this controller, so a controller stored
            // under two ids stays under one of them.
            controllers.values().remove(controller);
        }
    }

    public Context getContext() {
        return contextRef.get();
    }

    public AdConfig getAdConfig() {
        return adData;
    }

    public void setAdConfig(AdConfig adConfig) {
        adData = adConfig;
    }

    public void setBackButtonEnabled(boolean enabled) {
        backButtonEnabled = enabled;
    }

    /**
     * The creative has finished loading in its web view.
     */
    public void onPageFinished(WebView view) {
    }

    public abstract boolean isAttached();

    public abstract Rect getAdRect();

    /**
     * Logs a click at x/y ("-1" when unknown).
     */
    public abstract void recordClick(String x, String y);

    /**
     * The creative has handled a click itself.
     */
    public abstract void onClickHandled();

    public abstract void openUrl(String url);

    public abstract void closeAd();

    public enum ForceOrientation {
        NONE("none"), PORTRAIT("portrait"), LANDSCAPE("landscape");

        /**
         * The lowercase string form of the orientation, e.g. "portrait".
         */
        public final String name;

        ForceOrientation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Calls into the creative's JavaScript.
     */
    public interface ExposureCallback extends MraidHost.ExposureCallback {
        void notifyDeviceReady();

        void notifyImpression();

        void setLocation(Location location);

        void setPlacementType(String type);

        void setVideoType(int videoType);

        void fireExposureChange(double exposedPercentage, Rect visibleRect, Rect otherViewRect, Rect screenRect);

        void setScreenSize(int screenWidth, int screenHeight);

        void setMraidEnv(String sdkVersion, String appId, String ifa, boolean limitTracking);

        void noticeExpand();

        @Override
        default void updateExposure(double exposurePercent, Rect visibleRect, Rect obstructedRect, Rect screenRect) {
            // Forwarded only when the visible and screen rects both exist; the obstructed rect may
            // be null.
            if (visibleRect != null && screenRect != null) {
                fireExposureChange(exposurePercent, visibleRect, obstructedRect, screenRect);
            }
        }

        @Override
        default void notifyShow() {
            notifyImpression();
        }
    }
}
