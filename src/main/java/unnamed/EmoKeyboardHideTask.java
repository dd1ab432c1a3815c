/*
 * Hides the system keyboard for the emoticon keyboard view and resets its showing and
 * input-clicked flags.
 */
package unnamed;

import soldelia.forum.keyboard.EmoKeyboardView;
import soldelia.forum.util.TUtil;

public final class EmoKeyboardHideTask implements Runnable {
    public final EmoKeyboardView keyboardView;

    public EmoKeyboardHideTask(EmoKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EmoKeyboardView keyboardView = this.keyboardView;
        // The flags below are reset even when there is no input field to close the keyboard for.
        if (keyboardView.etInput != null) {
            TUtil.closeKeyboard(keyboardView.getContext(), keyboardView.etInput);
        }
        keyboardView.isAndroidKeyboardShowing = false;
        // Clears the request that EditorTouchListener sets on a tap.
        keyboardView.setInputClickedRequest(false);
    }
}
