package soldelia.forum.app;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the sub-forum footer while the animation runs and shows it again afterwards. It then
 * scrolls the list to the position and offset captured when the animation was set up.
 */
public class ThreadFragment$12 implements Animation.AnimationListener {
    public final ThreadFragment this$0;
    public final View val$loFooterSubForum;
    public final int val$finalScrollToPos;
    public final int val$finalDefaultScrollOffset;

    public ThreadFragment$12(ThreadFragment threadFragment, View view, int finalScrollToPos, int finalDefaultScrollOffset) {
        this.this$0 = threadFragment;
        this.val$loFooterSubForum = view;
        this.val$finalScrollToPos = finalScrollToPos;
        this.val$finalDefaultScrollOffset = finalDefaultScrollOffset;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (this.this$0.getActivity() != null) {
            if (this.val$loFooterSubForum != null) {
                // 4 is View.INVISIBLE, so the footer keeps its layout space while it is hidden.
                this.val$loFooterSubForum.setVisibility(4);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.this$0.getActivity() != null) {
            if (this.val$loFooterSubForum != null) {
                // 0 is View.VISIBLE.
                this.val$loFooterSubForum.setVisibility(0);
            }
        }
        this.this$0.scrollToPosition(this.val$finalScrollToPos, this.val$finalDefaultScrollOffset);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
