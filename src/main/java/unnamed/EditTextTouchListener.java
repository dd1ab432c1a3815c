/*
 * Decides whether a touch on the rich edit text should reach the gesture detector. Every event
 * first goes to an optional custom listener. When TUtil.isAndroidOreo() holds, the handler also
 * finds a wrapping input ancestor and stops it from intercepting touches. It then records the
 * press time in flags shared with the edit text. Those flags mark a move as scrolling or long
 * pressing, and while either is set the detector is skipped.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import soldelia.forum.app.R;
import soldelia.forum.ui.NeoEditText_SimpleWebView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

public final class EditTextTouchListener implements View.OnTouchListener {
	public final NeoEditText_SimpleWebView editText;
	public final GestureDetector gestureDetector;
	
	public EditTextTouchListener(NeoEditText_SimpleWebView editText, GestureDetector gestureDetector) {
		this.editText = editText;
		this.gestureDetector = gestureDetector;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		NeoEditText_SimpleWebView editText = this.editText;
		TUtil.logError(NeoEditText_SimpleWebView.TAG, String.format("NeoEditText::OnTouch event: %s", event.getAction()));
		// The custom listener's return value is ignored, so it can only observe events, not
		// consume them.
		if (editText.customEditTextInputOnTouchListener != null) {
			editText.customEditTextInputOnTouchListener.onTouch(v, event);
		}
		if (TUtil.isAndroidOreo()) {
			try {
				// Two ancestor ids are tried in turn, and whichever wrapper is found receives the
				// disallow-intercept requests.
				ViewParent parent = AppUtil.findParentRecursively(v, R.id.wrapperInput);
				if (parent == null) {
					parent = AppUtil.findParentRecursively(v, R.id.wrapperInputView);
				}
				
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							editText.lastContentTouched = System.currentTimeMillis();
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							// Let the parent intercept touches again
							parent.requestDisallowInterceptTouchEvent(false);
							editText.lastContentTouched = 0;
							editText.isContentLongPressing = false;
							editText.isContentScrolling = false;
							break;
						case MotionEvent.ACTION_MOVE:
							// A move more than 500 ms after the down counts as scrolling, while a
							// move 200 ms after it counts as a long press. A lastContentTouched of
							// 0 (no down seen) also lands in the long-press branch.
							if (editText.lastContentTouched > 0 && System.currentTimeMillis() - editText.lastContentTouched > 500) {
								editText.isContentLongPressing = false;
								editText.isContentScrolling = true;
							} else {
								editText.isContentLongPressing = true;
							}
							break;
					}
				}
			} catch (Exception ex) {
				TUtil.printException(ex);
			}
		}
		// On up or cancel the flags are reset above, so those events do reach the detector. While
		// a flag is set, false is returned and the event is neither consumed nor detected.
		if (!editText.isContentScrolling && !editText.isContentLongPressing) {
			return gestureDetector.onTouchEvent(event);
		}
		return false;
	}
}
