/*
 * "More" button handler for an ExtendedReadingSuggestionView. It reads the view's listener at
 * click time, so a listener set later still gets the event, and it does nothing while that
 * listener is null.
 */
package unnamed;

import android.view.View;

import soldelia.forum.ui.ExtendedReadingSuggestionView;

public final class SuggestionMoreClickListener implements View.OnClickListener {
    public final ExtendedReadingSuggestionView view;

    @Override
    public final void onClick(final View view) {
        final ExtendedReadingSuggestionView.ExtendedReadingSuggestionViewListener mListener = this.view.mListener;
        if (mListener != null)
            mListener.onButtonMoreClicked();
    }

    public SuggestionMoreClickListener(final ExtendedReadingSuggestionView view) {
        this.view = view;
    }
}
