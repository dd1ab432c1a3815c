/*
 * Handles the result of an IM activation status check before sending a private message: it closes
 * the wait dialog, then submits for status 0 or 1, checks again for status 2, and does nothing for
 * any other status.
 */
package unnamed;

import java.util.Objects;

import soldelia.forum.app.PMSendFragment;
import soldelia.forum.dto.TMember;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.NeardIMUtil;

public final class PMSendImStatusCallback implements NeardIMUtil.OnImActivationStatusCheckCallback {
    public final PMSendFragment fragment;

    public PMSendImStatusCallback(PMSendFragment fragment) {
        this.fragment = fragment;
    }

    @Override // soldelia.forum.util.NeardIMUtil.OnImActivationStatusCheckCallback
    public final void onStatusChecked(TMember tMember, String status, String message) {
        PMSendFragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        // The wait dialog closes for every status, including unknown ones.
        AppUtil.closeWaitDialog();
        switch (status) {
            case "0":
            case "1":
                fragment.fireSubmit();
                break;
            case "2":
                // Status 2 with a null member does nothing further, so no submit happens.
                if (tMember != null) {
                    NeardIMUtil.checkImActivationStatusForPMSend(fragment.getLifecycleActivity(), fragment.mPmAction, tMember.getUid());
                }
                break;
            default:
                break;
        }
    }
}
