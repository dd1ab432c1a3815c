/*
 * Touch handler for the reply input. On finger up it marks the input as clicked. It brings up the
 * system keyboard unless the emoticon keyboard or GIF search layer is showing.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import soldelia.forum.app.PostReactBaseFragment;
import soldelia.forum.util.TUtil;

public final class ReactKeyboardTouchListener implements View.OnTouchListener {
	public final PostReactBaseFragment fragment;
	
	public ReactKeyboardTouchListener(PostReactBaseFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		final PostReactBaseFragment fragment = this.fragment;
		if (fragment.keyboardView != null) {
			TUtil.logError(PostReactBaseFragment.TAG, String.format("PostReactBase input OnClick! isAndroidKeyboardShowing: %s, isEmoticonKeyboardShowing: %s, isGIfSearchLayerShowing: %s", fragment.keyboardView.isAndroidKeyboardShowing(), fragment.keyboardView.isEmoticonKeyboardShowing(), fragment.keyboardView.isGIfSearchLayerShowing()));
			final int action = event.getAction();
			// Only the up action is acted on; every other action passes through untouched.
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP: {
					// Set before the check, so the click request is recorded even when the system
					// keyboard is not switched to.
					fragment.keyboardView.setInputClickedRequest(true);
					if (!fragment.keyboardView.isEmoticonKeyboardShowing() && !fragment.keyboardView.isGIfSearchLayerShowing()) {
						fragment.keyboardView.switchToAndroidKeyboard();
					}
					break;
				}
			}
		}
		// Always false, so the input view still receives the event for its own handling.
		return false;
	}
}
