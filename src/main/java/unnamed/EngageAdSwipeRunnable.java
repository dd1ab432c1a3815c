/*
 * Returns swipe handling to the container around an engage ad view. It searches the ad's ancestors
 * for R.id.viewpager and lets that parent intercept touches again. Only when no such pager exists
 * does it re-enable the ancestor with R.id.detectHorSwipeContainer.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

import java.util.Objects;

import soldelia.forum.ads.NWInnityEngageAdView;
import soldelia.forum.app.R;
import soldelia.forum.util.AppUtil;

public final class EngageAdSwipeRunnable implements Runnable {
    public final NWInnityEngageAdView adView;

    @Override
    public final void run() {
        final NWInnityEngageAdView adView = this.adView;
        // A null adView throws NullPointerException here, before any lookup.
        Objects.requireNonNull(adView);
        final ViewParent findParentRecursively = AppUtil.findParentRecursively(adView, R.id.viewpager);
        if (findParentRecursively != null)
            findParentRecursively.requestDisallowInterceptTouchEvent(false);

        if (findParentRecursively == null) {
            final View viewById = AppUtil.findParentViewRecursively(adView, R.id.detectHorSwipeContainer);
            if (viewById != null)
                viewById.setEnabled(true);
        }
    }

    public EngageAdSwipeRunnable(final NWInnityEngageAdView adView) {
        this.adView = adView;
    }
}
