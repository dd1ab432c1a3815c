/*
 * Fits text into the view's box by shrinking its size. Every layout starts again from the largest
 * size, mMaxTextSize, and steps down one pixel at a time until the wrapped text fits both the line
 * limit and the height. Text changes call requestLayout so the fit is redone. Only a caller's
 * setTextSize moves the largest size.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, down to MIN_TEXT_SIZE_SP, until the text fits the lines
 * and height it has. The size it was given is the largest it uses.
 */
public class AutoResizeTextView extends TextView {

    public static final float MIN_TEXT_SIZE_SP = 8f;
    /**
     * In px, as getTextSize returns it, whatever unit the caller used.
     */
    public float mMaxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        mMaxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxTextSize = getTextSize();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0 || getText() == null || getText().length() == 0) {
            return;
        }
        // Floor in px: 8sp at a scaled density of 2 is 16px, so a 48px start tries 48, 47 and so
        // on down to 17, and ends at 16 if none of them fit.
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        float size = mMaxTextSize;
        // A copy, so trial sizes never change the paint the view draws with.
        android.text.TextPaint paint = new android.text.TextPaint(getPaint());
        while (size > min) {
            paint.setTextSize(size);
            StaticLayout layout = StaticLayout.Builder.obtain(getText(), 0, getText().length(), paint, width)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
            // A max-lines value of zero or less counts as no line limit.
            boolean fitsLines = getMaxLines() <= 0 || layout.getLineCount() <= getMaxLines();
            if (fitsLines && layout.getHeight() <= height) {
                break;
            }
            size -= 1f;
        }
        // Calling super skips this class's setTextSize, which would otherwise make the shrunk size
        // the new maximum. On the layout pass that follows, the same size comes out, so this check
        // stops the size being set again.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, min));
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
    }
}
