/*
 * Defers the reveal of the page control until it has a real size. It is registered as a pre-draw
 * listener and removes itself on the first pass that finds the view. It then makes the view
 * visible and runs a circular reveal through the codetail support animator. The view is read
 * through the fragment's mLoPageControl field at draw time, not when the listener is made.
 */
package soldelia.forum.app;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import soldelia.forum.ui.PostPageControlView;

/**
 * Shows the post list's page control once it is laid out: the circular reveal grows from the
 * left of its middle line to its width, the reverse of hidePageControl. Runs once.
 */
public class PageControlPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final PostListFragment fragment;

    public PageControlPreDrawListener(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        PostPageControlView pageControl = fragment.mLoPageControl;
        if (pageControl == null) {
            // With no view yet, nothing is removed, so the listener stays registered for a later
            // pass; returning true still lets the frame draw.
            return true;
        }
        pageControl.getViewTreeObserver().removeOnPreDrawListener(this);

        int x = 0;
        // The centre's y is the bottom minus half the height; for example, a bottom of 600 and a
        // height of 100 give 550. The radius grows from 0 to the view's width.
        int y = pageControl.getBottom() - (pageControl.getHeight() / 2);
        pageControl.setVisibility(View.VISIBLE);
        SupportAnimator circularAnimator = ViewAnimationUtils.createCircularReveal(pageControl, x, y, 0, pageControl.getWidth());
        circularAnimator.setInterpolator(new DecelerateInterpolator());
        circularAnimator.setDuration(250);
        circularAnimator.start();
        return true;
    }
}
