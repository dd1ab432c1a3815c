package soldelia.forum.app;

import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import soldelia.forum.keyboard.EmoKeyboardView;
import soldelia.forum.testing.Screens;

/**
 * The smilies that ship with the app (assets/smilies_default.json): before any sync with the forum server, which
 * this run doesn't start, the editor's keyboard offers them.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorDefaultSmiliesTest {

    ActivityController<PostReplyActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void beforeTheFirstSyncTheKeyboardOffersTheBundledSmilies() throws Exception {
        Screens.startProcess();
        controller = EditorKeyboardTest.openReplyForm();
        EmoKeyboardView keyboard = EditorKeyboardTest.openKeyboard(controller.get());
        assertNotNull(EditorKeyboardTest.cell(keyboard, "Faces", ":D"));
        assertNotNull(EditorKeyboardTest.cell(keyboard, "Stickers", ":thanks:"));
    }
}
