/*
 * Draws an ImageView's image with a circle stroke on top, centered in the view. The radius is half
 * the width minus half the stroke, so the stroke stays inside the view's left and right edges.
 * Only the two-argument constructor reads the color and width from XML; the other constructors
 * start with color 0 and width 10.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import soldelia.forum.app.R;

/**
 * this class helps to draw the rounded images which have outer border by given width and color.
 */
public class OutlineImageView extends ImageView {
    public int strokeColor;
    public Paint paint;
    public float strokeWidth = 10;

    public OutlineImageView(Context context) {
        super(context);
        init();
    }

    public OutlineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.OutlineImageView, 0, 0);
        // Falls back to the transparent color from soldelia.ad resources.
        strokeColor = a.getInteger(2, ContextCompat.getColor(getContext(), soldelia.ad.R.color.transparent));
        // Falls back to 10 px.
        strokeWidth = a.getDimensionPixelSize(3, 10);
        init();
    }

    public OutlineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        paint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        // Example: width 100 and stroke 10 give center 50 and radius 45, so the outer stroke edge
        // lands at 50. The radius uses only the width, so on a non-square view the circle is sized
        // by width.
        canvas.drawCircle(getWidth()/2.0f, getHeight()/2.0f, getWidth()/2.0f - strokeWidth/2.0f, paint);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        // Redraws so the new color takes effect.
        invalidate();
    }
}
