/* A working replacement of MaterialShowcaseView's Target (uk.co.deanwild.materialshowcaseview; not served by any registry): what a showcase points at,
   in window coordinates. */
package uk.co.deanwild.materialshowcaseview.target;

import android.graphics.Point;
import android.graphics.Rect;

public interface Target {
    /** The centre of the target. */
    Point getPoint();

    Rect getBounds();
}
