/*
 * Click handler that makes a view act like the system back button for StickerPackDetailsActivity
 * by calling its onBackPressed.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.whatsappstickers.StickerPackDetailsActivity;

public final class StickerPackBackClickListener implements View.OnClickListener {
    public final StickerPackDetailsActivity activity;

    public StickerPackBackClickListener(StickerPackDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
