/*
 * Confirm-button handler for a global message dialog shown by LoReLoginFragment. It passes the
 * message's confirm URL to NaviManager, which routes it from the fragment's activity.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.Objects;

import soldelia.forum.app.LoReLoginFragment;
import soldelia.forum.dto.TGlobalMessage;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;

public final class LoReConfirmClickListener implements DialogInterface.OnClickListener {
    public final LoReLoginFragment fragment;
    public final TGlobalMessage message;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final LoReLoginFragment fragment = this.fragment;
        final TGlobalMessage globalMessage = this.message;
        Objects.requireNonNull(fragment);
        // Only a URL that AppUtil.isValidStr accepts is routed. A null message throws
        // NullPointerException here; a null fragment has already thrown on the line above.
        if (AppUtil.isValidStr(globalMessage.getConfirmUrl()))
            NaviManager.handleUrl(fragment.getLifecycleActivity(), globalMessage.getConfirmUrl(), null, false);
    }

    public LoReConfirmClickListener(final LoReLoginFragment fragment, final TGlobalMessage message) {
        this.fragment = fragment;
        this.message = message;
    }
}
