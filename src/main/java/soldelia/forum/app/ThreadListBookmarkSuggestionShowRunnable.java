/*
 * Attaching the callback before setState means the collapse that follows is already reported to
 * ThreadListBookmarkSuggestionSheetCallback, which gets this runnable and so the fragment.
 */
package soldelia.forum.app;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Shows the bookmark suggestion sheet and registers its callback. It is skipped if the view or
 * either sheet field is missing.
 */
public class ThreadListBookmarkSuggestionShowRunnable implements Runnable {
    /**
     * Fragment whose view, sheet view and sheet behavior are read on each run.
     */
    public final ThreadFragment fragment;

    public ThreadListBookmarkSuggestionShowRunnable(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    @Override
    public void run() {
        if (this.fragment.getView() != null && this.fragment.mBottomSheetBookmarkSuggestion != null && this.fragment.mBottomSheetBehaviorBookmarkSuggestion != null) {
            this.fragment.mBottomSheetBookmarkSuggestion.setVisibility(View.VISIBLE);
            this.fragment.mBottomSheetBehaviorBookmarkSuggestion.setBottomSheetCallback(new ThreadListBookmarkSuggestionSheetCallback(this));
            // Collapsed, not expanded, so the sheet first appears at its peek height.
            this.fragment.mBottomSheetBehaviorBookmarkSuggestion.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
}
