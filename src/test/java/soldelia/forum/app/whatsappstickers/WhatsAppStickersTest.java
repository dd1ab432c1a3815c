/*
 * Follows the stickers entry from the menu through EntryActivity, which routes by the number of
 * stored packs. None closes it, one opens StickerPackDetailsActivity, and several open
 * StickerPackListActivity. Each test saves the packs and also sets them as StickerManager's
 * wrapper before the entry runs. Each screen is built from the intent the previous one started.
 * The details screen's add button hands off to WhatsApp with ACTION_ENABLE_STICKER_PACK and the
 * pack id.
 */
package soldelia.forum.app.whatsappstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soldelia.forum.dto.TStickerStore;
import soldelia.forum.dto.TStickerStoreWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.StickerManager;

/** The menu's "WhatsApp stickers": the member's sticker packs are offered to WhatsApp, which is outside. */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppStickersTest {

    /** One pack: its details open, and "Add" asks WhatsApp to enable it. */
    @Test
    public void onePackOpensItsDetailsAndIsOfferedToWhatsApp() {
        TStickerStoreWrapper packs = new TStickerStoreWrapper();
        // List.of gives an immutable list, so it is copied into an ArrayList before being handed
        // over.
        packs.setStores(new ArrayList<>(java.util.List.of(pack("7", "Peach"))));
        // Saved as well as set, for the reason given in noPacksClosesAtOnce.
        StickerManager.save(org.robolectric.RuntimeEnvironment.getApplication(), packs);
        StickerManager.setWrapper(packs);

        FragmentActivity menu = Robolectric.setupActivity(FragmentActivity.class);
        NaviManager.viewWhatsAppSticker(menu);
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // With one pack the entry screen finishes after starting the details screen.
        assertTrue(entry.isFinishing());
        Intent details = shadowOf(entry).getNextStartedActivity();
        StickerPackDetailsActivity screen = Robolectric.buildActivity(StickerPackDetailsActivity.class, details).setup().get();
        assertEquals("Peach", screen.mStickerPack.getName());

        // Views are reached by position: the content frame's first child is the root, and its
        // child at index 2 is the add button.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) root.getChildAt(2)).performClick();
        Intent toWhatsApp = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddStickerPackActivity.ACTION_ENABLE_STICKER_PACK, toWhatsApp.getAction());
        // The id "7" given to pack() is the id WhatsApp receives.
        assertEquals("7", toWhatsApp.getStringExtra(AddStickerPackActivity.EXTRA_STICKER_PACK_ID));
    }

    /** Several packs: the list shows them by name, a tap opens that pack's details, and its cancel button closes the list. */
    @Test
    public void severalPacksAreListedAndATapOpensOne() {
        TStickerStoreWrapper packs = new TStickerStoreWrapper();
        packs.setStores(new ArrayList<>(java.util.List.of(pack("7", "Peach"), pack("8", "Plum"))));
        StickerManager.save(org.robolectric.RuntimeEnvironment.getApplication(), packs);
        StickerManager.setWrapper(packs);

        FragmentActivity menu = Robolectric.setupActivity(FragmentActivity.class);
        NaviManager.viewWhatsAppSticker(menu);
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        StickerPackListActivity list = Robolectric.buildActivity(StickerPackListActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        // Both names in their stored order, then the cancel button's text.
        assertEquals("Peach\nPlum\nCancel", Screens.text(list));

        ListView listView = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // Position 1 is Plum, the second pack.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        StickerPackDetailsActivity details = Robolectric.buildActivity(StickerPackDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Plum", details.mStickerPack.getName());

        ((Button) listView.getChildAt(2)).performClick();
        assertTrue(list.isFinishing());
    }

    /**
     * Builds a pack with the given id and name and an empty, not null, item list.
     */
    private static TStickerStore pack(String id, String name) {
        TStickerStore pack = new TStickerStore();
        pack.setId(id);
        pack.setName(name);
        pack.setItems(new ArrayList<>());
        return pack;
    }

    /** No packs: nothing to offer, the screen closes without opening another. */
    @Test
    public void noPacksClosesAtOnce() {
        // Stored too, as the other cases do: StickerManager holds the wrapper weakly and reloads what is stored.
        TStickerStoreWrapper none = new TStickerStoreWrapper();
        StickerManager.save(org.robolectric.RuntimeEnvironment.getApplication(), none);
        StickerManager.setWrapper(none);
        // Built without the menu step, since only the entry's own choice with no packs is under
        // test.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        assertTrue(entry.isFinishing());
        // Finishing alone would match the one-pack case; starting nothing is what tells this case
        // apart.
        assertNull(shadowOf(entry).getNextStartedActivity());
    }
}
