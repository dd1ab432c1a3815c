/*
 * Listener built with the footer view and a scroll target worked out before the animation starts,
 * and the two ints are kept until onAnimationEnd. The visibility changes are guarded by
 * getActivity() and a null footer, but the scroll at the end runs in every case.
 */
package soldelia.forum.app;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the sub-forum footer while the animation runs and shows it again afterwards. It then
 * scrolls the list to the position and offset captured when the animation was set up.
 */
public class ThreadListSubForumFooterAnimationListener implements Animation.AnimationListener {
    public final ThreadFragment fragment;
    public final View loFooterSubForum;
    /**
     * List position to scroll to once the animation ends.
     */
    public final int finalScrollToPos;
    /**
     * Offset passed with that position to ThreadFragment.scrollToPosition.
     */
    public final int finalDefaultScrollOffset;

    public ThreadListSubForumFooterAnimationListener(ThreadFragment threadFragment, View view, int finalScrollToPos, int finalDefaultScrollOffset) {
        this.fragment = threadFragment;
        this.loFooterSubForum = view;
        this.finalScrollToPos = finalScrollToPos;
        this.finalDefaultScrollOffset = finalDefaultScrollOffset;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (this.fragment.getActivity() != null) {
            if (this.loFooterSubForum != null) {
                // INVISIBLE, so the footer keeps its layout space while it is hidden.
                this.loFooterSubForum.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.fragment.getActivity() != null) {
            if (this.loFooterSubForum != null) {
                this.loFooterSubForum.setVisibility(View.VISIBLE);
            }
        }
        // This is outside the activity check, so scrollToPosition is called even when the fragment
        // is detached or the footer is null.
        this.fragment.scrollToPosition(this.finalScrollToPos, this.finalDefaultScrollOffset);
    }

    /**
     * Repeats need no handling, and the footer stays hidden until the end.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
