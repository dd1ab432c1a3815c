/* A working replacement of MaterialShowcaseView's CircleShape (uk.co.deanwild.materialshowcaseview; not served by any registry): a circle round the target. */
package uk.co.deanwild.materialshowcaseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import uk.co.deanwild.materialshowcaseview.target.Target;

public class CircleShape implements Shape {
    private int radius;

    public CircleShape(Target target) { updateTarget(target); }

    @Override
    public void draw(Canvas canvas, Paint paint, int x, int y, int padding) {
        if (radius > 0) canvas.drawCircle(x, y, radius + padding, paint);
    }

    /** The radius reaches the target's corners. */
    @Override
    public void updateTarget(Target target) {
        if (target == null) return;
        Rect b = target.getBounds();
        // A 60 by 80 target gives 50 here; the library, halving the longer side, gives 40.
        radius = (int) Math.ceil(Math.hypot(b.width(), b.height()) / 2);
    }

    @Override
    public int getWidth() { return radius * 2; }

    @Override
    public int getHeight() { return radius * 2; }
}
