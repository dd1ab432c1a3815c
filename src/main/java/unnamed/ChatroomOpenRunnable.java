/*
 * Opens the Neard IM chatroom for the stored uid on the given activity when run. A null activity
 * makes run a no-op, while the uid is passed through unchecked.
 */
package unnamed;

import android.app.Activity;

import soldelia.forum.util.NeardIMUtil;

public final class ChatroomOpenRunnable implements Runnable {
    public final Activity activity;
    public final String uid;

    @Override
    public final void run() {
        final Activity activity = this.activity;
        final String neardDevPackage = NeardIMUtil.PACKAGE_NEARD_DEV;
        if (activity != null)
            NeardIMUtil.gotoChatroomByUid(activity, this.uid);
    }

    public ChatroomOpenRunnable(final Activity activity, final String uid) {
        this.activity = activity;
        this.uid = uid;
    }
}
