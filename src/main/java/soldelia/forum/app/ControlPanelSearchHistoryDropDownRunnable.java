/*
 * Opens the search history drop-down on the fragment's autocomplete text view and gives it focus.
 * It does this only while the fragment still has an activity, a view, that text view and its
 * history adapter.
 */
package soldelia.forum.app;

public class ControlPanelSearchHistoryDropDownRunnable implements Runnable {
    public final PostListControlPanelFragment fragment;

    public ControlPanelSearchHistoryDropDownRunnable(PostListControlPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // If the task runs after the fragment has lost its activity or view, it does nothing.
        if (fragment.getLifecycleActivity() != null) {
            if (fragment.getView() != null) {
                // The adapter is required as well, so the drop-down never opens while the fragment
                // has no history adapter.
                if (fragment.mSearchAutoCompleteTextView != null && fragment.mSearchHistoryAutoCompleteAdapter != null) {
                    fragment.mSearchAutoCompleteTextView.showDropDown();
                    fragment.mSearchAutoCompleteTextView.requestFocus();
                }
            }
        }
    }
}
