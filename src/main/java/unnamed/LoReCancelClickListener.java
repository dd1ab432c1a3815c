/*
 * Cancel-button handler for a global message dialog shown by LoReLoginFragment. It hands the
 * message's cancel URL to NaviManager for routing from the fragment's activity.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.Objects;

import soldelia.forum.app.LoReLoginFragment;
import soldelia.forum.dto.TGlobalMessage;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;

public final class LoReCancelClickListener implements DialogInterface.OnClickListener {
    public final LoReLoginFragment fragment;
    public final TGlobalMessage message;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final LoReLoginFragment fragment = this.fragment;
        final TGlobalMessage tGlobalMessage = this.message;
        Objects.requireNonNull(fragment);
        // Nothing is routed unless AppUtil.isValidStr accepts the URL. A null message throws
        // NullPointerException here, after the null-fragment check above.
        if (AppUtil.isValidStr(tGlobalMessage.getCancelUrl()))
            NaviManager.handleUrl(fragment.getLifecycleActivity(), tGlobalMessage.getCancelUrl(), null, false);
    }

    public LoReCancelClickListener(final LoReLoginFragment fragment, final TGlobalMessage message) {
        this.fragment = fragment;
        this.message = message;
    }
}
