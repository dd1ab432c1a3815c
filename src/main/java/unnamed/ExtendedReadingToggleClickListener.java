/*
 * Click handler that flips the fragment's extended-reading bottom sheet: any state other than
 * collapsed (4) becomes collapsed, and collapsed becomes expanded (3).
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import soldelia.forum.app.PostListFragment;

/*
    Toggles the Extended Reading bottom sheet between states 4 and 3.
 */
public final class ExtendedReadingToggleClickListener implements View.OnClickListener {
    public final PostListFragment fragment;

    public ExtendedReadingToggleClickListener(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The behavior may not exist yet, and then the click does nothing.
        if (fragment.mBottomSheetBehaviorExtendedReadingSuggestion != null) {
            // Expanded, dragging, settling and hidden all fall into this branch, so a hidden sheet
            // (state 5) is collapsed rather than expanded.
            if (fragment.mBottomSheetBehaviorExtendedReadingSuggestion.getState() != 4) {
                fragment.mBottomSheetBehaviorExtendedReadingSuggestion.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                fragment.mBottomSheetBehaviorExtendedReadingSuggestion.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }
}
