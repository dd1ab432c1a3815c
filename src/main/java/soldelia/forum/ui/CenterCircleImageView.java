/*
 * An image view that paints a filled circle of innerBackgroundColor, centred and with a diameter
 * equal to the canvas width, before drawing its image on top. Only the two-argument constructor
 * reads the colour, from index 0 of the OutlineImageView attributes, with white as the default.
 * The other constructors leave the colour at 0, which is transparent.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import soldelia.forum.app.R;

public class CenterCircleImageView extends AppCompatImageView {

    public int innerBackgroundColor;
    final RectF cellRect = new RectF();
    public Paint paint;

    public CenterCircleImageView(Context context) {
        super(context);
        Init();
    }

    public CenterCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.OutlineImageView, 0, 0);
        innerBackgroundColor = a.getInt(0, Color.WHITE);

        Init();
    }

    public CenterCircleImageView(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init();
    }

    public final void Init() {
        paint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The radius is half the width; for a 100-pixel-wide canvas that is 50, centred at (50,
        // height/2).
        float cornerRadius = canvas.getWidth() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(innerBackgroundColor);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
                cornerRadius, paint);
        // Called after the circle so the image draws over it.
        super.onDraw(canvas);
    }
}
