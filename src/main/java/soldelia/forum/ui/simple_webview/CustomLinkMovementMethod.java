/*
 * Sends link taps in a text view to an optional listener before the default LinkMovementMethod
 * handling runs. When the finger lifts, the touch point becomes a character offset. The URL of the
 * URLSpan at that offset is passed to the listener together with the fromRef given when the
 * instance was built. If the listener returns true the event is consumed; otherwise the superclass
 * handles it. Each instance holds its own listener and fromRef.
 */
package soldelia.forum.ui.simple_webview;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import soldelia.forum.util.TUtil;

public class CustomLinkMovementMethod extends LinkMovementMethod {
	public OnLinkTouchedListener onLinkTouchedListener = null;
	/**
	 * An opaque value passed through unchanged to every onLinkTouched call.
	 */
	public String fromRef;

	/**
	 * Use this factory method to create instance. Don't use constructor.
	 */
	public CustomLinkMovementMethod(String fromRef) {
		this.fromRef = fromRef;
	}

	public static CustomLinkMovementMethod newInstance() {
		// With no listener and a null fromRef, every tap gets default LinkMovementMethod handling.
		return newInstance(null, null);
	}
	public static CustomLinkMovementMethod newInstance(OnLinkTouchedListener listener, String fromRef) {
		CustomLinkMovementMethod method = new CustomLinkMovementMethod(fromRef);
		if (listener != null)
			method.setOnLinkTouchedListener(listener);
		return method;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

		try {
			int action = event.getAction();

			// Acts only when the finger lifts, so a press that never ends in ACTION_UP reaches no
			// listener.
			if (action == MotionEvent.ACTION_UP) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				URLSpan[] spans = buffer.getSpans(off, off, URLSpan.class);


				if (spans.length != 0) {
					// When URL spans are nested at the offset, the last one returned is used.
					URLSpan span = spans[spans.length - 1] ;   // Get the last URLSpan
					String url = span.getURL();
					if (onLinkTouchedListener != null) {
						if (onLinkTouchedListener.onLinkTouched(url, fromRef))
							return true;
					}
				}
			}
		} catch (Exception ex) {
			TUtil.printException(ex);
		}
		return super.onTouchEvent(widget, buffer, event);
	}

	public void setOnLinkTouchedListener(OnLinkTouchedListener onLinkTouchedListener) {
		this.onLinkTouchedListener = onLinkTouchedListener;
	}

	public interface OnLinkTouchedListener {
		public boolean onLinkTouched(String url, String fromRef);
	}
}
