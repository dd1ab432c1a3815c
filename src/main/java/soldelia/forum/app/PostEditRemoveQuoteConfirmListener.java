/*
 * Confirm handler for PostEditFragment's remove-quote dialog. It flags the quote for removal, then
 * hides the quote web view, the remove button and the reply wrapper. Each view is null-checked
 * separately, so a missing one doesn't stop the others from being hidden.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

public class PostEditRemoveQuoteConfirmListener implements DialogInterface.OnClickListener {
    public final PostEditFragment fragment;

    public PostEditRemoveQuoteConfirmListener(PostEditFragment postEditFragment) {
        this.fragment = postEditFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // From now on fireSubmit sends only the user's text, without the quote message prepended.
        this.fragment.shouldRemovePostQuoteContent = true;
        // The flag is set before the null checks, so it takes effect even when none of the views
        // exist.
        WebView wvPostQuote = this.fragment.wvPostQuote;
        if (wvPostQuote != null) {
            wvPostQuote.setVisibility(View.GONE);
        }
        if (this.fragment.btnRemoveQuote != null) {
            this.fragment.btnRemoveQuote.setVisibility(View.GONE);
            // The listener is dropped together with the button, so the hidden button no longer
            // responds.
            this.fragment.btnRemoveQuote.setOnClickListener(null);
        }
        if (this.fragment.mWrapperPostReply != null) {
            this.fragment.mWrapperPostReply.setVisibility(View.GONE);
        }
    }
}
