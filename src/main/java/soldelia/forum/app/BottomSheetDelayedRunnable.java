/*
 * Expands the ThreadFragment's bookmark suggestion sheet when run; it keeps a strong reference to
 * the fragment until then.
 */
package soldelia.forum.app;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Slides the bookmark suggestion sheet of the thread list in, 500 ms after it was put in its
 * hidden state (ThreadListBookmarkSuggestionHideRunnable), so it rises into view.
 */
public class BottomSheetDelayedRunnable implements Runnable {
    public final ThreadFragment fragment;

    public BottomSheetDelayedRunnable(ThreadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The view and the behavior are checked when the runnable runs, because the fragment may
        // have lost them during the delay; in that case nothing happens.
        if (fragment.getView() != null && fragment.mBottomSheetBehaviorBookmarkSuggestion != null) {
            fragment.mBottomSheetBehaviorBookmarkSuggestion.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
