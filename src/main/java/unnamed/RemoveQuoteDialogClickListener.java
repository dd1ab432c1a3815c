/*
 * Handles a tap on the remove-quote control in the post editor. It reaches the edit fragment
 * through the chrome client and shows a confirmation AlertDialog with the removal message.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import soldelia.forum.app.PostEditFragment;
import soldelia.forum.app.PostEditQuoteChromeClient;
import soldelia.forum.app.PostEditRemoveQuoteConfirmListener;
import soldelia.forum.app.R;

/**
 * Asks for confirmation first. Only the positive button runs PostEditRemoveQuoteConfirmListener, and cancel just
 * closes the dialog.
 */
public final class RemoveQuoteDialogClickListener implements View.OnClickListener {
    /**
     * The fragment is taken from this client each time a click happens.
     */
    public final PostEditQuoteChromeClient quoteListener;

    public RemoveQuoteDialogClickListener(PostEditQuoteChromeClient quoteListener) {
        this.quoteListener = quoteListener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PostEditFragment postEditFragment = this.quoteListener.postEditFragment;
        String tag = PostEditFragment.TAG;
        // With no attached activity no dialog is built, and the tap has no effect.
        if (postEditFragment.getLifecycleActivity() != null) {
            // Both button labels come from the fragment's getString. The activity check above
            // ensures the fragment is attached when that happens.
            new AlertDialog.Builder(postEditFragment.getLifecycleActivity()).setMessage(R.string.xd_postEdit_removeQuoteMessage).setPositiveButton(postEditFragment.getString(R.string.xd_general_confirm), new PostEditRemoveQuoteConfirmListener(postEditFragment)).setNegativeButton(postEditFragment.getString(R.string.xd_general_cancel), null).show();
        }
    }
}
