package soldelia.forum.app;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

public class PostEditFragment$15 implements DialogInterface.OnClickListener {
    public final PostEditFragment this$0;

    public PostEditFragment$15(PostEditFragment postEditFragment) {
        this.this$0 = postEditFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // From now on fireSubmit sends only the user's text, without the quote message prepended.
        this.this$0.shouldRemovePostQuoteContent = true;
        WebView wvPostQuote = this.this$0.wvPostQuote;
        if (wvPostQuote != null) {
            wvPostQuote.setVisibility(View.GONE);
        }
        if (this.this$0.btnRemoveQuote != null) {
            this.this$0.btnRemoveQuote.setVisibility(View.GONE);
            // The listener is dropped together with the button, so the hidden button no longer
            // responds.
            this.this$0.btnRemoveQuote.setOnClickListener(null);
        }
        if (this.this$0.mWrapperPostReply != null) {
            this.this$0.mWrapperPostReply.setVisibility(View.GONE);
        }
    }
}
