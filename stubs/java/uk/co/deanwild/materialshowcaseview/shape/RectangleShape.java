/* A working replacement of MaterialShowcaseView's RectangleShape (uk.co.deanwild.materialshowcaseview; not served by any registry): a rectangle the size
   of the target, or as wide as the screen. */
package uk.co.deanwild.materialshowcaseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import uk.co.deanwild.materialshowcaseview.target.Target;

public class RectangleShape implements Shape {
    private final boolean fullWidth;
    private int width, height;

    public RectangleShape(Rect bounds, boolean fullWidth) {
        this.fullWidth = fullWidth;
        setSize(bounds);
    }

    private void setSize(Rect bounds) {
        width = fullWidth ? Integer.MAX_VALUE : bounds.width();
        height = bounds.height();
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int x, int y, int padding) {
        if (width <= 0 || height <= 0) return;
        float left = fullWidth ? 0 : x - width / 2f - padding;
        float right = fullWidth ? canvas.getWidth() : x + width / 2f + padding;
        canvas.drawRect(left, y - height / 2f - padding, right, y + height / 2f + padding, paint);
    }

    @Override
    public void updateTarget(Target target) {
        if (target != null) setSize(target.getBounds());
    }

    @Override
    public int getWidth() { return width; }

    @Override
    public int getHeight() { return height; }
}
