package soldelia.forum.app;

import android.view.View;

/**
 * Shows the bookmark suggestion sheet and registers its callback. It is skipped if the view or
 * either sheet field is missing.
 */
public class ThreadFragment$29 implements Runnable {
    public final ThreadFragment this$0;

    public ThreadFragment$29(ThreadFragment threadFragment) {
        this.this$0 = threadFragment;
    }

    @Override
    public void run() {
        if (this.this$0.getView() != null && this.this$0.mBottomSheetBookmarkSuggestion != null && this.this$0.mBottomSheetBehaviorBookmarkSuggestion != null) {
            this.this$0.mBottomSheetBookmarkSuggestion.setVisibility(View.VISIBLE);
            this.this$0.mBottomSheetBehaviorBookmarkSuggestion.setBottomSheetCallback(new ThreadFragment$29$1(this));
            // 4 is BottomSheetBehavior.STATE_COLLAPSED.
            this.this$0.mBottomSheetBehaviorBookmarkSuggestion.setState(4);
        }
    }
}
