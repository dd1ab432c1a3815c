/*
 * Replacement span that draws a user mention as "@" followed by a name in two resource colours,
 * with horizontal padding, and does not draw the characters it replaces. getSize and draw both set
 * the paint to the span's own text size before measuring, so the width the layout reserves matches
 * what draw paints. draw also leaves the passed paint with the name colour.
 */
package soldelia.forum.bbcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import soldelia.forum.app.R;

import unnamed.ForumHelper;

public class UserNameTagSpan extends ReplacementSpan {
    public Context context;
    public int mTextSize;
    public int mPaddingHorizontal;
    public String mText;

    public UserNameTagSpan(Context context, int textSize, int paddingHorizontal, String text) {
        this.mTextSize = textSize;
        this.mPaddingHorizontal = paddingHorizontal;
        this.mText = text;
        this.context = context;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        paint.setTextSize(mTextSize);
        paint.setAntiAlias(true);
        RectF rect = new RectF();
        rect.left = (int) x;
        rect.top = top;
        rect.bottom = bottom;
        rect.right = rect.left + (int) paint.measureText(ForumHelper.newBuilderFromString("@").append(mText).toString()) + mPaddingHorizontal * 2;

        // The width of the symbol is cut to a whole pixel, so the name starts at the padding plus
        // that whole-pixel offset.
        int atLength = (int) paint.measureText("@");
        paint.setColor(context.getResources().getColor(R.color.userTagSymbol));
        canvas.drawText("@", x + mPaddingHorizontal, y, paint);

        paint.setColor(context.getResources().getColor(R.color.userTagName));
        canvas.drawText(mText, x + mPaddingHorizontal + atLength, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        paint.setTextSize(mTextSize);
        // The width is the measured "@name" plus padding on both sides, so 60 px of text with 8 px
        // padding reserves 76 px.
        return (int) paint.measureText("@" + mText) + mPaddingHorizontal * 2;
    }
}
