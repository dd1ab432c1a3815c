/*
 * Runnable run after login that opens the fragment's personalize menu dialog for the thread
 * carried in the login-done message. It first looks in the home focus adapter for a thread with
 * the same tid and, if found, passes that adapter item instead of the message's own object.
 */
package unnamed;

import soldelia.forum.app.HomeFocusFragment;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.TUtil;

// Personalize menu dialog should be shown after login done.
public final class LoginDonePersonalizeRunnable implements Runnable {
    public final HomeFocusFragment fragment;
    public final MemberManager.RequestLoginDoneActionMsg data;

    public LoginDonePersonalizeRunnable(HomeFocusFragment fragment,
                                        MemberManager.RequestLoginDoneActionMsg data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {
        // Without an activity or adapter there is no list to match against and no screen for the
        // dialog, so it returns early.
        if (fragment.getLifecycleActivity() == null || fragment.mLayoutAdapter == null) {
            return;
        }
        // Prefer the matching thread item in the home focus list for the personalize menu dialog.
        TThread matchedThread = (TThread) data.data;
        // data.data must be a TThread, or the cast above fails before this loop.
        for (TThread thread : fragment.mLayoutAdapter.getItems()) {
            if (matchedThread.getTid().equals(thread.getTid())) {
                matchedThread = thread;
                TUtil.log(HomeFocusFragment.TAG, String.format(
                        "onEventMainThread(RequestLoginDoneActionMsg) thread matched! thread: %s)",
                        GsonHelper.getGson().toJson(thread)
                ));
                // The first match wins; with no match the message's thread is used as is.
                break;
            }
        }
        fragment.showPersonalizeMenuDialog(matchedThread);
    }
}
