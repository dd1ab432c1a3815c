package soldelia.forum.app.whatsappstickers;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import soldelia.forum.dto.TStickerStore;
import soldelia.forum.util.StickerManager;

/**
 * Where the "whatsappstickers" link lands: one sticker pack opens its details, several open the
 * list of packs. Without packs there is nothing to show and the screen closes.
 */
public class EntryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<TStickerStore> packs = StickerManager.getStickerStoreList(this);
        if (packs.size() == 1) {
            Intent intent = new Intent(this, StickerPackDetailsActivity.class);
            intent.putExtra(StickerPackDetailsActivity.EXTRA_STICKER_PACK_ID, packs.get(0).getId());
            startActivity(intent);
        } else if (packs.size() > 1) {
            startActivity(new Intent(this, StickerPackListActivity.class));
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
