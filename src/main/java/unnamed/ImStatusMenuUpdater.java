/*
 * Receives the result of an IM activation status check and updates the icon and title of one menu
 * item when the status is "2".
 */
package unnamed;

import android.view.MenuItem;

import soldelia.forum.app.PmMainFragment;
import soldelia.forum.app.R;
import soldelia.forum.dto.TMember;
import soldelia.forum.util.NeardIMUtil;

public final class ImStatusMenuUpdater implements NeardIMUtil.OnImActivationStatusCheckCallback {
    public final MenuItem menuItem;

    public ImStatusMenuUpdater(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override // soldelia.forum.util.NeardIMUtil.OnImActivationStatusCheckCallback
    public final void onStatusChecked(TMember member, String status, String statusMessage) {
        MenuItem menuItem = this.menuItem;
        String inboxTag = PmMainFragment.INBOX;
        // Only the string "2" changes the item. A null status simply fails the check, because
        // equals is called on the literal, and the member and message are ignored.
        if ("2".equals(status)) {
            menuItem.setIcon(R.drawable.chatroom_dot_icon_white);
            menuItem.setTitle(R.string.xd_menu_neard_im);
        }
    }
}
