/*
 * Plays the page control's entrance once the control has been measured. It slides the page button
 * off the bottom of the fragment's view and reveals the page control with a circular animation
 * centered on that button. A start listener makes the control visible when the reveal begins, and
 * this listener removes itself, so the sequence runs once.
 */
package soldelia.forum.app;

import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

public class PostListPageControlRevealPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        /**
         * This fragment owns both the page button and the page control that are animated here.
         */
        public final PostListFragment fragment;

        public PostListPageControlRevealPreDrawListener(PostListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onPreDraw() {
            // Returning false cancels this frame. The listener stays registered until the page
            // control has been laid out with a width.
            if ( fragment.mFabPageControl == null || fragment.mLoPageControl == null || fragment.mLoPageControl.getWidth() <= 0)
                return false;

            // The listener is removed before animating so the slide and reveal run only once.
            if ( fragment.mLoPageControl.getViewTreeObserver() != null)
                fragment.mLoPageControl.getViewTreeObserver().removeOnPreDrawListener(this);

            int [] locFabMenu = new int[2];
            fragment.mFabPageControl.getLocationOnScreen(locFabMenu);

            int [] locMain = new int[2];
            fragment.getView().getLocationOnScreen(locMain);

            // Slide the button down
            fragment.mFabPageControl.animate()
                    .translationY( fragment.getView().getBottom() - fragment.mFabPageControl.getTop() )
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(250)
                    .start();

            // Circular reveal of the page control
            int circleCenterX = fragment.mFabPageControl.getLeft() + (fragment.mFabPageControl.getWidth() / 2);
            // The circle is centered on the button horizontally and on the page control's vertical
            // middle. It grows from radius 0 to the control's width.
            int circleCenterY = fragment.mLoPageControl.getBottom() - (fragment.mLoPageControl.getHeight() / 2);
            // For example, a button at left 100 with width 56 gives a center x of 128. A control
            // with bottom 900 and height 80 gives a center y of 860. The radius then grows from 0
            // to the control's width.
            SupportAnimator animator = ViewAnimationUtils.createCircularReveal(fragment.mLoPageControl,
                    circleCenterX,
                    circleCenterY, 0, fragment.mLoPageControl.getWidth());
            // The start listener receives this object so it can reach the fragment's page control
            // when the reveal starts.
            animator.addListener(new PostListPageControlRevealStartListener(this));

            animator.setInterpolator(new AccelerateInterpolator());
            // The 150 ms delay starts the reveal while the 250 ms button slide is still running.
            animator.setStartDelay(150);
            // With the 150 ms delay, the reveal ends at 450 ms, after the 250 ms slide has
            // finished.
            animator.setDuration(300);
            animator.start();

            // Returning false also skips drawing this frame, which keeps the page control from
            // showing before the reveal.
            return false;
        }
    }
