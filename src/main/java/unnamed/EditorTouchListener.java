/*
 * Touch listener for the editor input that logs the current keyboard state and, when the finger
 * lifts, flags that the input was clicked and switches to the system keyboard unless the emoticon
 * keyboard or GIF search layer is showing. It never consumes the event.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import soldelia.forum.app.EditorReactBaseFragment;
import soldelia.forum.keyboard.EmoKeyboardView;
import soldelia.forum.util.TUtil;

public final class EditorTouchListener implements View.OnTouchListener {
    public final EditorReactBaseFragment fragment;

    public EditorTouchListener(EditorReactBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        EditorReactBaseFragment fragment = this.fragment;
        EmoKeyboardView keyboardView = fragment.keyboardView;
        // Without a keyboard view, the touch is ignored entirely, including the log line.
        if (keyboardView != null) {
            TUtil.logError(EditorReactBaseFragment.TAG,
                    String.format("EditorReactBase input OnClick! isAndroidKeyboardShowing: %s, isEmoticonKeyboardShowing: %s, isGIfSearchLayerShowing: %s",
                    Boolean.valueOf(keyboardView.isAndroidKeyboardShowing()),
                    Boolean.valueOf(fragment.keyboardView.isEmoticonKeyboardShowing()),
                    Boolean.valueOf(fragment.keyboardView.isGIfSearchLayerShowing())));
            // 1 is ACTION_UP
            if ((motionEvent.getAction() & 0xff) == 1) {
                // Masking the action with 0xff above drops the pointer index bits, so a lift is
                // matched by action alone.
                fragment.keyboardView.setInputClickedRequest(true);
                // A tap on the field while a custom panel is open leaves that panel in place
                // instead of swapping to the system keyboard.
                if (!fragment.keyboardView.isEmoticonKeyboardShowing() && !fragment.keyboardView.isGIfSearchLayerShowing()) {
                    fragment.keyboardView.switchToAndroidKeyboard();
                }
            }
        }
        // Returning false lets the view's own touch handling run as well.
        return false;
    }
}
