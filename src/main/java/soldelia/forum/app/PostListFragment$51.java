package soldelia.forum.app;

import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

public class PostListFragment$51 implements ViewTreeObserver.OnPreDrawListener {
        public final PostListFragment this$0;

        public PostListFragment$51(PostListFragment fragment) {
            this$0 = fragment;
        }

        @Override
        public boolean onPreDraw() {
            // Returning false cancels this frame. The listener stays registered until the page
            // control has been laid out with a width.
            if ( this$0.mFabPageControl == null || this$0.mLoPageControl == null || this$0.mLoPageControl.getWidth() <= 0)
                return false;

            // The listener is removed before animating so the slide and reveal run only once.
            if ( this$0.mLoPageControl.getViewTreeObserver() != null)
                this$0.mLoPageControl.getViewTreeObserver().removeOnPreDrawListener(this);

            int [] locFabMenu = new int[2];
            this$0.mFabPageControl.getLocationOnScreen(locFabMenu);

            int [] locMain = new int[2];
            this$0.getView().getLocationOnScreen(locMain);

            // Slide the button down
            this$0.mFabPageControl.animate()
                    .translationY( this$0.getView().getBottom() - this$0.mFabPageControl.getTop() )
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(250)
                    .start();

            // Circular reveal of the page control
            int circleCenterX = this$0.mFabPageControl.getLeft() + (this$0.mFabPageControl.getWidth() / 2);
            // The circle is centered on the button horizontally and on the page control's vertical
            // middle. It grows from radius 0 to the control's width.
            int circleCenterY = this$0.mLoPageControl.getBottom() - (this$0.mLoPageControl.getHeight() / 2);
            SupportAnimator animator = ViewAnimationUtils.createCircularReveal(this$0.mLoPageControl,
                    circleCenterX,
                    circleCenterY, 0, this$0.mLoPageControl.getWidth());
            animator.addListener(new PostListFragment$51$1(this));

            animator.setInterpolator(new AccelerateInterpolator());
            // The 150 ms delay starts the reveal while the 250 ms button slide is still running.
            animator.setStartDelay(150);
            animator.setDuration(300);
            animator.start();

            // Returning false also skips drawing this frame, which keeps the page control from
            // showing before the reveal.
            return false;
        }
    }
