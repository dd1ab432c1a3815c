/*
 * Bound to the banner view, not to the tapped button. It uses the banner's context for the
 * preference write, then detaches the banner from its parent.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import soldelia.forum.util.PrefUtil;

/**
 * The cookie consent banner's button: the consent is stored, so the banner is not shown again,
 * and the banner is taken out of its container.
 */
public final class ConsentDismissListener implements View.OnClickListener {
    public final View banner;

    public ConsentDismissListener(View banner) {
        this.banner = banner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        View banner = this.banner;
        // The flag is written before the view is removed, so it is stored even when the banner has
        // no parent.
        PrefUtil.setBoolean(banner.getContext(), "KEY_COOKIE_CONSENT_MESSAGE_CONFIRMED", true);
        // A banner whose parent is not a ViewGroup, or that has no parent, stays as it is. A
        // second tap only writes the same true flag again.
        if (banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }
}
