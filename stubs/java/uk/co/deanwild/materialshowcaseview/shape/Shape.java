/* A working replacement of MaterialShowcaseView's Shape (uk.co.deanwild.materialshowcaseview; not served by any registry): the hole cut in the mask
   around the target. */
package uk.co.deanwild.materialshowcaseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import uk.co.deanwild.materialshowcaseview.target.Target;

public interface Shape {
    /** Draws the hole centred on (x, y), grown by padding on each side. */
    void draw(Canvas canvas, Paint paint, int x, int y, int padding);

    /** Fits the shape to the target's size. */
    void updateTarget(Target target);

    int getWidth();

    int getHeight();
}
