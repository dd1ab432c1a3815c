/*
 * Delayed task that shows a tooltip pointing at the GIF search button on the emoticon keyboard,
 * then schedules the next reminder under a fixed key.
 */
package unnamed;

import soldelia.forum.app.R;
import soldelia.forum.keyboard.EmoKeyboardView;
import soldelia.forum.util.AppUtil;

public final class EmoKeyboardGifTooltipTask implements Runnable {
    public final EmoKeyboardView keyboardView;

    public EmoKeyboardGifTooltipTask(EmoKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EmoKeyboardView keyboardView = this.keyboardView;
        // Every view and helper used below must still exist; if any is gone by the time this runs,
        // nothing is shown or scheduled.
        if (keyboardView.mActivity != null && keyboardView.getContext() != null && keyboardView.mToolTipsManager != null
                && keyboardView.wrapperIconsLineUp != null && keyboardView.btnGifSearch != null) {
            // The text is the emoji AppUtil returns for the given code point, a space, then the
            // localized GIF search string.
            String text = String.format("%s %s", AppUtil.getEmojiByUnicode(128161),
                    keyboardView.getResources().getString(R.string.xd_keyboard_gif_search));
            keyboardView.mToolTipsManager.showToolTip(keyboardView.wrapperIconsLineUp, keyboardView.btnGifSearch, text, 0, 1);
            // The reminder is scheduled only after the tooltip has been shown.
            keyboardView.mToolTipsManager.scheduleNextReminder("reminder_gifkeyboard");
        }
    }
}
