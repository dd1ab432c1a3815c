/*
 * Paints a bitmap through a clamped BitmapShader and draws it as a circle as wide as the smaller
 * side of the bounds. onBoundsChange sets the shader's matrix so the bitmap covers the bounds and
 * is centred; draw then only fills the circle.
 */
package soldelia.forum.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;

/**
 * Draws a bitmap cropped to the largest centred circle of its bounds, scaled to cover them.
 */
public class CircularDrawable extends ColorDrawable {

    public final Bitmap mBitmap;
    public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // There is nothing to scale without a bitmap, and the zero-size check keeps the divisions
        // below finite.
        if (mBitmap == null || mBitmap.getWidth() == 0 || mBitmap.getHeight() == 0) {
            return;
        }
        // The larger of the two ratios makes the bitmap cover the bounds: a 200x100 bitmap in
        // 50x50 bounds gets scale 0.5, is drawn 100x50, and is shifted 25px left so its middle
        // sits in the centre.
        float scale = Math.max(bounds.width() / (float) mBitmap.getWidth(), bounds.height() / (float) mBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.left + (bounds.width() - mBitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - mBitmap.getHeight() * scale) / 2f);
        mPaint.getShader().setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        Rect b = getBounds();
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells layout there is no intrinsic size.
        return mBitmap == null ? -1 : mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap == null ? -1 : mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }
}
