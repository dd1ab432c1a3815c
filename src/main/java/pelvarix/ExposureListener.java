/*
 * Measures how much of the ad view is on screen on every layout pass and scroll it is registered
 * for. checkExposure gets the share from getVisibleRect and getViewablePercent and passes it with
 * the rects to onViewabilityChanged. It calls onAdViewVisible once, the first time the share
 * reaches VISIBLE_PERCENT. The hooks here do nothing and the list getters return empty lists, and
 * a subclass can override them.
 */
package pelvarix;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evrerio.pojo.VponObstructView;

import java.util.Collections;
import java.util.List;

/**
 * Measures how much of the ad view shows on screen at each layout and scroll. The first time at
 * least half of it shows, onAdViewVisible is called.
 */
public class ExposureListener implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {
    public static final double VISIBLE_PERCENT = 50.0;

    public final View adView;
    /**
     * Set once and never cleared, so onAdViewVisible runs at most once per listener.
     */
    public boolean visibleReported = false;

    public ExposureListener(View adView) {
        this.adView = adView;
    }

    public List<VponObstructView> getObstructViews() {
        return Collections.emptyList();
    }

    public String getAdUnitId() {
        return null;
    }

    public List<VponObstructView> getObstructViewsList() {
        return Collections.emptyList();
    }

    public List<View> getFriendlyViews() {
        return Collections.emptyList();
    }

    public void onAdViewVisible() {
    }

    public void onViewabilityChanged(double viewablePercent, Rect visibleRect, Rect obstructedRect, Rect boundingRect) {
    }

    /**
     * The part of the ad view on screen, or null when none shows.
     */
    public Rect getVisibleRect() {
        // A view that is not shown, for example because an ancestor is hidden or the view is
        // detached, counts as not visible.
        if (adView == null || !adView.isShown()) {
            return null;
        }
        Rect rect = new Rect();
        return adView.getGlobalVisibleRect(rect) ? rect : null;
    }

    /**
     * Percent (0..100) of the ad view's area on screen.
     */
    public double getViewablePercent() {
        Rect visible = getVisibleRect();
        // A view with zero width or height, such as one not laid out yet, gives 0 instead of
        // dividing by zero.
        if (visible == null || adView.getWidth() <= 0 || adView.getHeight() <= 0) {
            return 0;
        }
        double total = (double) adView.getWidth() * adView.getHeight();
        // For example, a 400x300 view with a 400x150 visible rect gives 60000 * 100 / 120000 =
        // 50.0. The min keeps the result at 100 when the visible rect is larger than the view.
        return Math.min(100.0, visible.width() * (double) visible.height() * 100.0 / total);
    }

    public Rect getScreenRect() {
        if (adView == null) {
            return null;
        }
        View root = adView.getRootView();
        // The screen rect is the root view's size with its origin at 0,0.
        return new Rect(0, 0, root.getWidth(), root.getHeight());
    }

    public void checkExposure() {
        double percent = getViewablePercent();
        Rect visible = getVisibleRect();
        // The obstructed rect is always passed as null.
        onViewabilityChanged(percent, visible, null, getScreenRect());
        // Because the test is >=, exactly 50.0 percent already counts as visible.
        if (!visibleReported && percent >= VISIBLE_PERCENT) {
            visibleReported = true;
            onAdViewVisible();
        }
    }

    @Override
    public void onGlobalLayout() {
        checkExposure();
    }

    @Override
    public void onScrollChanged() {
        checkExposure();
    }
}
