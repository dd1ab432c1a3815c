/*
 * Handles the dialog's go-to-new-post button: it clears the post-create draft setting, then runs
 * the supplied runnable, which in this flow is a ThreadCreatedRunnable.
 */
package soldelia.forum.app;

import android.content.DialogInterface;

class GotoNewPostClickListener implements DialogInterface.OnClickListener {

    private final CreatePostResponseListener listener;

    private final Runnable gotoNewCreatedPostRunnable;

    GotoNewPostClickListener(final CreatePostResponseListener listener, final Runnable gotoNewCreatedPostRunnable) {
        this.listener = listener;
        this.gotoNewCreatedPostRunnable = gotoNewCreatedPostRunnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        listener.task.fragment.clearDraftSettingForPostCreate();

        // With a null runnable, the click only clears the draft setting.
        if (gotoNewCreatedPostRunnable != null) {
            gotoNewCreatedPostRunnable.run();
        }
    }
}
