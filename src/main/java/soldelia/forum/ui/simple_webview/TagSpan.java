/*
 * Draws a run of text as a tag: a rounded rectangle in the background color with the text on top
 * in the foreground color. getSize and draw use the same width, the text width plus 50 pixels, so
 * layout reserves exactly the space the box fills, with the text drawn 25 pixels in from the left
 * edge.
 */
package soldelia.forum.ui.simple_webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

import soldelia.forum.util.DeviceUtil;

public class TagSpan extends ReplacementSpan {
    public Context context;
    public RectF   mRect;
    public int     mBackgroundColor;
    public int     mForegroundColor;

    public TagSpan(Context context, int bgColor, int fgColor) {
        this.context = context;
        mRect = new RectF();
        mBackgroundColor = bgColor;
        mForegroundColor = fgColor;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Draw the rounded rect
        int verticalPadding = (int)DeviceUtil.dp2px(context, 4);
        int cornerRadius = (int)DeviceUtil.dp2px(context, 3);
        // The box spans the line from top to bottom minus 4dp at each end; its bottom edge also
        // sets the text baseline below.
        mRect.set(x, top + verticalPadding, x + paint.measureText(text, start, end) + 50, bottom - verticalPadding);
        paint.setColor(mBackgroundColor);
        canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
        // Draw the text
        paint.setColor(mForegroundColor);
        paint.setTypeface(Typeface.DEFAULT);
        // The baseline sits above the box bottom by half of ascent plus descent. The color and
        // typeface changes stay on the paint that was passed in.
        canvas.drawText(text, start, end, Math.round(x + 25), mRect.bottom + ((paint.descent() + paint.ascent()) / 2), paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The font metrics are left untouched, so the tag does not change the line height.
        return Math.round(paint.measureText(text, start, end) + 50);
    }
}
