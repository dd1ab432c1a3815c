/*
 * Click listener that passes any click to the sticker pack list activity's onBackPressed, so the
 * view acts like the system back key.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.whatsappstickers.StickerPackListActivity;

public final class StickerPackBackListener
    implements View.OnClickListener
{
    public final StickerPackListActivity activity;

    public StickerPackBackListener(final StickerPackListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.onBackPressed();
    }
}
