/*
 * Animator callback that makes fragment.mBottomSheetERSLoHandler visible when an animation starts
 * and does nothing when it ends.
 */
package soldelia.forum.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Shows the extended reading handle, hidden until then, as its slide-up animation starts. */
public class PostListExtendedReadingHandleShowListener extends AnimatorListenerAdapter {
    public final PostListFragment fragment;

    public PostListExtendedReadingHandleShowListener(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onAnimationStart(Animator animation) {
        // A missing handle view is skipped, and the animation runs without it.
        if (fragment.mBottomSheetERSLoHandler != null)
            fragment.mBottomSheetERSLoHandler.setVisibility(View.VISIBLE);
    }
}
