/*
 * A lazily created, process-wide singleton over the application context. It exposes display
 * metrics, orientation and screen size in pixels, next to a mutable static server base url.
 */
package pelvarix;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen facts the ad package needs, and the ad server's address.
 */
public final class AdSettings {
    /**
     * Base url of the ad server; a test points it at this machine.
     */
    public static String adServerUrl = "https://api-ssp.acme.example/mob";

    /**
     * Created by the first getInstance call; later calls ignore their context argument.
     */
    public static AdSettings instance;
    public final Context context;

    public AdSettings(Context context) {
        // Holds the application context so the singleton does not keep a shorter-lived context
        // alive; the passed context is used only when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AdSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AdSettings(context);
        }
        return instance;
    }

    public DisplayMetrics getDisplayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public int getOrientation() {
        return context.getResources().getConfiguration().orientation;
    }

    public Point getScreenSize() {
        DisplayMetrics metrics = getDisplayMetrics();
        // Width and height in pixels, taken from the current display metrics.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
