/*
 * Click listener that dismisses the extended reading suggestion dialog fragment whenever its view
 * is clicked.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.ExtendedReadingSuggestionMoreDialogFragment;

public final class ReadingSuggestionDismissClickListener implements View.OnClickListener {
    public final ExtendedReadingSuggestionMoreDialogFragment fragment;

    public ReadingSuggestionDismissClickListener(ExtendedReadingSuggestionMoreDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.dismiss();
    }
}
