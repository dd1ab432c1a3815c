/*
 * Erases the parts of the view outside a rounded rectangle with 40 dp corners. Each draw paints
 * the view into a new offscreen ARGB bitmap and clears the corners through a cached ALPHA_8 mask.
 * It then copies the result onto the real canvas. The mask is built on the first draw from that
 * canvas's size and reused on later draws.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Clips the view's content to a rounded rectangle.
 */
public class OvalView extends View {
    public float cornerRadius;
    public Paint paint;
    public Bitmap maskBitmap;
    public Paint maskPaint;

    public OvalView(Context context) {
        super(context);
        init();
    }

    public OvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OvalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        // A new bitmap the size of the canvas is allocated on every draw.
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);
        super.draw(offscreenCanvas);
        if (maskBitmap == null) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            Canvas maskCanvas = new Canvas(mask);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xffffffff);
            // The mask is opaque everywhere before the rounded rectangle is cleared, so only the
            // corners remain opaque.
            maskCanvas.drawRect(0f, 0f, width, height, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            maskCanvas.drawRoundRect(new RectF(0f, 0f, width, height), cornerRadius,
                    cornerRadius, paint);
            maskBitmap = mask;
        }
        // CLEAR mode erases the offscreen pixels wherever the mask is opaque, which removes the
        // corners.
        offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
        canvas.drawBitmap(offscreenBitmap, 0f, 0f, paint);
    }

    public final void init() {
        // Example: 40 dp at density 3 gives 120 px.
        this.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getContext().getResources().getDisplayMetrics());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
}
