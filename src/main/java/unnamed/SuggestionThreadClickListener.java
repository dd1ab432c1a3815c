/*
 * Thread click handler for an ExtendedReadingSuggestionView that reports the target thread's index
 * in the data set together with the whole set.
 */
package unnamed;

import android.view.View;

import soldelia.forum.ui.ExtendedReadingSuggestionView;

public final class SuggestionThreadClickListener implements View.OnClickListener {
    public final ExtendedReadingSuggestionView view;

    @Override
    public final void onClick(final View view) {
        final ExtendedReadingSuggestionView view2 = this.view;
        if (view2.getDataSet() != null && view2.getTargetThread() != null) {
            final ExtendedReadingSuggestionView.ExtendedReadingSuggestionViewListener mListener = view2.mListener;
            // indexOf compares with equals, so a target missing from the set is reported as index
            // -1. A null data set, target or listener ignores the click.
            if (mListener != null)
                mListener.onThreadClicked(view2.getDataSet().indexOf(view2.getTargetThread()), view2.getDataSet());
        }
    }

    public SuggestionThreadClickListener(final ExtendedReadingSuggestionView view) {
        this.view = view;
    }
}
