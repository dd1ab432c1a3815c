/*
 * Handles the Back button of the post-created dialog: it clears the post-create draft setting,
 * then, only if the fragment's activity is still attached, clears the draft and finishes the
 * screen with its exit transition.
 */
package soldelia.forum.app;

import android.content.DialogInterface;

class BackClickListener implements DialogInterface.OnClickListener {

    private final CreatePostResponseListener listener;

    BackClickListener(final CreatePostResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        listener.task.fragment.clearDraftSettingForPostCreate();

        if (listener.task.fragment.getLifecycleActivity() != null) {
            listener.task.fragment.clearDraft();
            listener.task.fragment.getLifecycleActivity().supportFinishAfterTransition();
        }
    }
}
