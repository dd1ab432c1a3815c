/*
 * Deferred task that slides the post list's extended-reading bottom sheet handle up into place
 * with an overshoot. It runs only while the fragment is added, has a context and still holds the
 * handle view, and it attaches PostListExtendedReadingHandleShowListener to the animation.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import soldelia.forum.app.PostListFragment;
import soldelia.forum.app.PostListExtendedReadingHandleShowListener;
import soldelia.forum.util.TUtil;

public final class PostListBottomSheetAnimRunnable implements Runnable {
    public final PostListFragment fragment;

    public PostListBottomSheetAnimRunnable(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        PostListFragment fragment = this.fragment;
        if (fragment.isAdded() && fragment.getContext() != null && fragment.mBottomSheetERSLoHandler != null) {
            // The 30dp start offset, converted to pixels for this screen.
            int offsetPx = TUtil.convertDipToPx(fragment.getContext(), 30.0F);
            // Start hidden and shifted down, then slide up into place
            fragment.mBottomSheetERSLoHandler.setVisibility(View.INVISIBLE);
            fragment.mBottomSheetERSLoHandler.setTranslationY(offsetPx);
            ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.mBottomSheetERSLoHandler, "translationY",
                    new float[]{0.0F});
            animator.setInterpolator(new OvershootInterpolator());
            animator.addListener(new PostListExtendedReadingHandleShowListener(fragment));
            // Over 750 ms the OvershootInterpolator carries the handle slightly past 0 before it
            // settles.
            animator.setDuration(750L).start();
        }
    }
}
