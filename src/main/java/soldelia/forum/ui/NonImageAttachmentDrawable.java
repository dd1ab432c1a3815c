/*
 * Draws one line of text in an underlined, fake-bold, anti-aliased paint. The paint's text size is
 * 18 multiplied by the display's scaledDensity, and the intrinsic width and height come from the
 * text's measured bounds.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class NonImageAttachmentDrawable extends Drawable {
    public Context mContext;
    public float mDefaultTextSize;
    public final String mText;
    public final Paint paint;

    public NonImageAttachmentDrawable(Context context, String text, int textSize, int textColor) {
        mContext = context;
        mText = text;

        // Example: a scaledDensity of 2 gives 18 × 2 = 36 px.
        float pixelsToSp = 18.0f * context.getResources().getDisplayMetrics().scaledDensity;
        String.format(">>> pixelsToSp px: %s, scaledDensity: %s, return: %s",
                18.0f, context.getResources().getDisplayMetrics().scaledDensity, pixelsToSp);
        mDefaultTextSize = pixelsToSp;

        // init paint for setup text
        paint = new Paint(Paint.UNDERLINE_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setTextSize(mDefaultTextSize);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(textColor);
        paint.setFakeBoldText(true);
    }

    public NonImageAttachmentDrawable(Context context, String text, int textSize) {
        // Uses dark gray as the text color.
        this(context, text, textSize, Color.DKGRAY);
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws at the canvas origin and ignores getBounds(); the baseline is 5 px above the text
        // size, e.g. y = 31 at 36 px.
        canvas.drawText(mText, 0, mDefaultTextSize - 5, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        Rect bounds = new Rect();
        paint.getTextBounds(mText, 0, mText.length(), bounds);

        // Measures the tight glyph bounds, which can be smaller than the drawn baseline offset.
        return bounds.height();
    }

    @Override
    public int getIntrinsicWidth() {
        Rect bounds = new Rect();
        paint.getTextBounds(mText, 0, mText.length(), bounds);

        return bounds.width();
    }

    @Override
    public int getOpacity() {
        // Only the glyphs are painted and nothing fills the rest, so the result is translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
