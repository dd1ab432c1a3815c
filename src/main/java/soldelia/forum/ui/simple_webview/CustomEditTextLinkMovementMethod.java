/*
 * Lets touches on attachment spans in a text view go to a listener before the normal link handling
 * runs. On a finger-down event, the touch point is turned into a character offset. Any image or
 * video attachment span at that offset is offered to the listener, and so are remote image spans
 * when the "location_tag" feature is on. The instance, the context and the listener are all static
 * fields. Each getInstance call therefore replaces the listener for every view that uses this
 * method.
 */
package soldelia.forum.ui.simple_webview;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import soldelia.forum.bbcode.RemoteImgAttachmentSpan;
import soldelia.forum.bbcode.VideoAttachmentSpan;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.keyboard.ImgAttachmentSpan;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

public class CustomEditTextLinkMovementMethod extends LinkMovementMethod {
	public static Context mContext;
	/**
	 * The single shared instance that both getInstance overloads return.
	 */
	public static CustomEditTextLinkMovementMethod linkMovementMethod = new CustomEditTextLinkMovementMethod();
	public static OnLinkTouchedListener onLinkTouchedListener = null;

	public static MovementMethod getInstance(Context context) {
		return getInstance(context, null);
	}

	public static MovementMethod getInstance(Context context, OnLinkTouchedListener listener) {
		// Stores the application context, not the context passed in, because it outlives the
		// caller in a static field.
		mContext = context.getApplicationContext();
		// Overwrites the listener on every call, so the one-argument overload clears any listener
		// set earlier.
		onLinkTouchedListener = listener;
		return linkMovementMethod;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

		try {
			int action = event.getAction();

			if (action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				String.format("event x=%d, y=%d", x, y);

				// Moves view coordinates into layout coordinates: padding is subtracted, then
				// scroll is added. Example: a touch at y=120 with top padding 20 and scrollY 300
				// gives layout y=400.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();
				String.format("after minused padding, x=%d, y=%d", x, y);

				x += widget.getScrollX();
				y += widget.getScrollY();
				String.format("after added scrolling, x=%d, y=%d", x, y);

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				String.format("line=%d, off=%d", x, y);

				// getSpans with the same start and end returns the spans that cover that single
				// offset.
				ImgAttachmentSpan[] spans = buffer.getSpans(off, off, ImgAttachmentSpan.class);
				String.format("ImgAttachmentSpan size=%d", spans.length);

				// Get touched attachment
				VideoAttachmentSpan[] videoSpans = buffer.getSpans(off, off, VideoAttachmentSpan.class);
				String.format("VideoAttachmentSpan size=%d", videoSpans.length);

				// Image spans are checked first, and a listener result of true ends handling. A
				// result of false falls through to the video and remote checks.
				if (spans.length != 0) {
					ImgAttachmentSpan span = spans[spans.length - 1] ;   // Get the last span
					TAttachment attachment = span.getAttachment();
					if (onLinkTouchedListener != null) {
						if (onLinkTouchedListener.onImgAttachmentTouched(attachment))
							return true;
					}
				}

				if (videoSpans.length != 0) {
					VideoAttachmentSpan span = videoSpans[videoSpans.length - 1] ;   // Get the last span
					TAttachment attachment = span.getAttachment();
					if (onLinkTouchedListener != null) {
						if (onLinkTouchedListener.onVideoAttachmentTouched(span, attachment))
							return true;
					}
				}

				// Remote image spans go to onImgAttachmentTouched, and the attachment passed may
				// be null.
				if( FeatureManager.shouldFeatureOn(mContext, "location_tag")){
					RemoteImgAttachmentSpan[] remoteImgSpans = buffer.getSpans(off, off, RemoteImgAttachmentSpan.class);
					if (remoteImgSpans.length != 0) {
						RemoteImgAttachmentSpan span = remoteImgSpans[remoteImgSpans.length - 1] ;   // Get the last span
						TAttachment attachment = span.getAttachment();
						TUtil.log("dev >>> remoteAttachment==null "+(attachment==null));
						if(attachment!=null)
							TUtil.log("dev >>> remoteAttachment "+ GsonHelper.getGson().toJson(attachment));
						if (onLinkTouchedListener != null) {
							if (onLinkTouchedListener.onImgAttachmentTouched(attachment))
								return true;
						}
					}
				}

			}
		} catch (Exception ex) {
			// Any exception, such as one from a layout that is not ready, is logged, and default
			// handling still runs.
			TUtil.printException(ex);
		}
		// Runs for every event that is not a finger-down and for every touch the listener did not
		// consume.
		return super.onTouchEvent(widget, buffer, event);
	}

	/**
	 * Each method returns true to consume the touch.
	 */
	public interface OnLinkTouchedListener {
		public boolean onImgAttachmentTouched(TAttachment attachment);
		public boolean onVideoAttachmentTouched(VideoAttachmentSpan span, TAttachment attachment);
	}
}
