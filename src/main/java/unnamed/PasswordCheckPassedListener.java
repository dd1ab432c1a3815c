/*
 * Volley success listener for the password strength check. Any successful response counts as a
 * pass: it logs and calls the callback with true and no message. The response is cast to
 * TStatusWrapper but its contents are not inspected.
 */
package unnamed;

import com.android.volley.Response;

import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.util.NWPasswordChecker;
import soldelia.forum.util.TUtil;

public final class PasswordCheckPassedListener implements Response.Listener {
    public final String password;
    public final NWPasswordChecker.Callback callback;

    @Override
    public final void onResponse(final Object o) {
        final NWPasswordChecker.Callback callback = this.callback;
        final TStatusWrapper wrapper = (TStatusWrapper) o;
        final int checkDelayTime = NWPasswordChecker.API_PASSWORD_CHECK_DELAY_TIME;
        final String tag = "NWPasswordChecker";
        TUtil.log(tag, "memberCheckPasswordStrength PASSED!");
        // A null callback still logs the pass but reports nothing to anyone.
        if (callback != null)
            callback.onCheckResult(true, null);
    }

    public PasswordCheckPassedListener(final String password, final NWPasswordChecker.Callback callback) {
        this.password = password;
        this.callback = callback;
    }
}
