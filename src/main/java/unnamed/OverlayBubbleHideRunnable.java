/*
 * Holds one HomepageFragment. When run, it sets the fragment's overlay bubble to GONE if the
 * bubble exists, and resets isOverlayBubbleAnimating.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.HomepageFragment;

/**
 * Ends the homepage's overlay bubble fade-out: the bubble is taken out of the layout and the
 * animating flag is cleared, so the bubble can be shown and hidden again.
 */
public final class OverlayBubbleHideRunnable implements Runnable {
    public final HomepageFragment fragment;

    public OverlayBubbleHideRunnable(HomepageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        final HomepageFragment fragment = this.fragment;
        if (fragment.mOverlayBubble != null) {
            // GONE rather than INVISIBLE, so the bubble takes no space in the layout until it is
            // shown again.
            fragment.mOverlayBubble.setVisibility(View.GONE);
        }
        // Cleared even when the bubble view is null, so the flag never stays set.
        fragment.isOverlayBubbleAnimating = false;
    }
}
