package unnamed;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import soldelia.forum.app.PostListFragment;

/*
    Runnable to close the reading-suggestion bottom sheet.
 */
public final class ReadingSuggestionCollapseRunnable implements Runnable {
    public final PostListFragment fragment;

    public ReadingSuggestionCollapseRunnable(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Sets state 5 whatever the current state is; a missing behavior makes the run a no-op.
        if (null != fragment.mBottomSheetBehaviorExtendedReadingSuggestion) {
            fragment.mBottomSheetBehaviorExtendedReadingSuggestion.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }
}
