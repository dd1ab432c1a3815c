/*
 * Ends the create screen after a new thread: it clears the draft, sets RESULT_OK with a TThread
 * holding the new tid, and finishes with the exit transition.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Intent;

import soldelia.forum.dto.TThread;

class ThreadCreatedRunnable implements Runnable {

    private final CreatePostResponseListener listener;

    private final String newTid;

    ThreadCreatedRunnable(CreatePostResponseListener listener, String newTid) {
        this.listener = listener;
        this.newTid = newTid;
    }

    @Override
    public void run() {
        // When the fragment is detached, nothing happens, so the draft is kept.
        if (listener.task.fragment.getLifecycleActivity() != null) {
            listener.task.fragment.clearDraft();

            // Only the tid is set on the thread object; its other fields keep their defaults.
            final TThread thread = new TThread();
            thread.setTid(newTid);

            Intent i = new Intent();
            i.putExtra("BUNDLE_KEY_THREAD_CREATED", thread);
            listener.task.fragment.getLifecycleActivity().setResult(Activity.RESULT_OK, i);
            listener.task.fragment.getLifecycleActivity().supportFinishAfterTransition();
        }
    }
}
