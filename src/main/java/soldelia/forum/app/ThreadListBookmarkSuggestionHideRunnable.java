/*
 * Hides the fragment's bookmark suggestion sheet when run, whatever its current state. There is no
 * activity check, so mBottomSheetBehaviorBookmarkSuggestion must be set before it runs.
 */
package soldelia.forum.app;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ThreadListBookmarkSuggestionHideRunnable implements Runnable {
    public final ThreadFragment fragment;

    public ThreadListBookmarkSuggestionHideRunnable(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    @Override
    public void run() {
        // STATE_HIDDEN dismisses the bookmark suggestion.
        this.fragment.mBottomSheetBehaviorBookmarkSuggestion.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
