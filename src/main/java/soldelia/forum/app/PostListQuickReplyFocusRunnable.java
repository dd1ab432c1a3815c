/*
 * Runs the second stage of opening quick reply, posted by PostListQuickReplyOpenRunnable one
 * second earlier. It focuses the quick-reply input, puts the cursor at the end and shows the
 * keyboard.
 */
package soldelia.forum.app;

import soldelia.forum.util.TUtil;

/**
 * Focuses the quick-reply input and opens the keyboard.
 */
public class PostListQuickReplyFocusRunnable implements Runnable {
    /**
     * This link is used only to reach the fragment.
     */
    public final PostListQuickReplyOpenRunnable quickReplyOpener;

    public PostListQuickReplyFocusRunnable(PostListQuickReplyOpenRunnable quickReplyOpener) {
        this.quickReplyOpener = quickReplyOpener;
    }

    @Override
    public void run() {
        // Each step needs both the activity and the input, so any null ends the run without
        // focusing.
        if (this.quickReplyOpener.fragment.getLifecycleActivity() != null && this.quickReplyOpener.fragment.mFooterQuickReply != null && this.quickReplyOpener.fragment.mFooterQuickReply.getInput() != null) {
            // The length is read before focusing, so the cursor lands after any existing text.
            int length = this.quickReplyOpener.fragment.mFooterQuickReply.getInput().getText().length();
            this.quickReplyOpener.fragment.mFooterQuickReply.getInput().requestFocusFromTouch();
            this.quickReplyOpener.fragment.mFooterQuickReply.getInput().setSelection(length);
            // The keyboard is shown only after focus moves to the input.
            TUtil.showKeyboard(this.quickReplyOpener.fragment.getLifecycleActivity(), this.quickReplyOpener.fragment.mFooterQuickReply.getInput());
        }
    }
}
