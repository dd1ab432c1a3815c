package soldelia.forum.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Shows the extended reading handle, hidden until then, as its slide-up animation starts. */
public class PostListFragment$100 extends AnimatorListenerAdapter {
    public final PostListFragment this$0;

    public PostListFragment$100(PostListFragment fragment) {
        this$0 = fragment;
    }

    @Override public void onAnimationStart(Animator animation) {
        if (this$0.mBottomSheetERSLoHandler != null)
            this$0.mBottomSheetERSLoHandler.setVisibility(View.VISIBLE);
    }
}
