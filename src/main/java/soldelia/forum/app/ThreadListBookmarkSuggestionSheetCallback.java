/*
 * Bottom sheet callback for the bookmark suggestion. It reaches the fragment through the show
 * runnable it was built with, toggles the new-post button on each state change and logs a decline
 * on hide.
 */
package soldelia.forum.app;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.PersonalizeManager;

/**
 * Keeps the new-post button hidden while the bookmark suggestion sheet is in any non-hidden state.
 * The button is shown again once the sheet is hidden.
 */
public class ThreadListBookmarkSuggestionSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final ThreadListBookmarkSuggestionShowRunnable showRunnable;

    public ThreadListBookmarkSuggestionSheetCallback(ThreadListBookmarkSuggestionShowRunnable showRunnable) {
        this.showRunnable = showRunnable;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // When the fragment is detached, every state change is ignored and the button is left as
        // it was.
        if (this.showRunnable.fragment.getActivity() != null) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                this.showRunnable.fragment.showFloatButton();
                // Hiding the sheet without subscribing counts as a decline and is logged as "n".
                // If the forum is already subscribed, nothing is logged here.
                if (!PersonalizeManager.getInstance(this.showRunnable.fragment.getActivity()).isFidSubscribed(this.showRunnable.fragment.mFid)) {
                    GAHelper.log_click_on_recommend_fid(this.showRunnable.fragment.getActivity(), this.showRunnable.fragment.mFid, ForumTreeManager.getForumNameByFid(this.showRunnable.fragment.getActivity(), this.showRunnable.fragment.mFid), "n");
                }
            } else {
                // Every non-hidden state, including dragging and settling, hides the button.
                this.showRunnable.fragment.hideFloatButton();
            }
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
