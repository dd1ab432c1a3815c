/*
 * Calls gotoPmReplyPage with false, the counterpart of ForwardPmContentRunnable's true. Wrapping
 * the call as a Runnable lets it run at once or be handed over to run later.
 */
package unnamed;

import soldelia.forum.app.PMContentFragment;

/**
 * Opens the PM send screen to reply to the PM on screen, its sender as the recipient. Run at once, or by NeardIMUtil when
 * the user's IM is not activated.
 */
public final class ReplyPmRunnable implements Runnable {
    public final PMContentFragment fragment;

    public ReplyPmRunnable(PMContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // gotoPmReplyPage does nothing while the fragment is detached or the PM is not loaded.
        this.fragment.gotoPmReplyPage(false);
    }
}
