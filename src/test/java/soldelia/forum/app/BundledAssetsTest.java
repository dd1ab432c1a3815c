/*
 * Opens the reply form's keyboard right after a bare process start, and follows the WhatsApp
 * stickers entry to its details screen. Both tests rely only on what the app ships with, because
 * no opening or sync runs.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import soldelia.forum.app.whatsappstickers.EntryActivity;
import soldelia.forum.app.whatsappstickers.StickerPackDetailsActivity;
import soldelia.forum.keyboard.EmoKeyboardView;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.testing.Screens;

/**
 * What ships with the app (src/main/assets) and serves before any sync with the forum server, which this run
 * doesn't start: the smilies (smilies_default.json) and forum tree (forum_group.json) of the editor, the sticker
 * pack (sticker_default.json).
 */
@RunWith(RobolectricTestRunner.class)
public class BundledAssetsTest {

    /**
     * The controller is kept so tearDown can end the form; the sticker test leaves it null.
     */
    ActivityController<PostReplyActivity> controller;

    @After
    public void tearDown() {
        // Pause, stop and destroy run in lifecycle order.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void beforeTheFirstSyncTheKeyboardOffersTheBundledSmilies() throws Exception {
        // Only the process is started, with no opening screens, so the keyboard has only the
        // bundled smilies to show.
        Screens.startProcess();
        controller = EditorKeyboardTest.openReplyForm();
        EmoKeyboardView keyboard = EditorKeyboardTest.openKeyboard(controller.get());
        assertNotNull(EditorKeyboardTest.cell(keyboard, "Faces", ":D"));
        assertNotNull(EditorKeyboardTest.cell(keyboard, "Stickers", ":thanks:"));
    }

    /** The menu's WhatsApp stickers offers the one pack that ships with the app. */
    @Test
    public void theShippedStickerPackIsOfferedToWhatsApp() {
        // A plain FragmentActivity stands in as the menu's host.
        FragmentActivity menu = Robolectric.setupActivity(FragmentActivity.class);
        NaviManager.viewWhatsAppSticker(menu);
        // The entry screen is built from the intent the menu started; it goes straight on to a
        // pack's details.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        Intent details = shadowOf(entry).getNextStartedActivity();
        // The pack id is the one the bundled sticker pack carries.
        assertEquals("1", details.getStringExtra(StickerPackDetailsActivity.EXTRA_STICKER_PACK_ID));
    }
}
