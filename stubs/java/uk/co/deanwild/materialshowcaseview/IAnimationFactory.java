/* A working replacement of MaterialShowcaseView's IAnimationFactory (uk.co.deanwild.materialshowcaseview; not served by any registry): how a showcase comes
   and goes. */
package uk.co.deanwild.materialshowcaseview;

import android.graphics.Point;
import android.view.View;

public interface IAnimationFactory {
    void animateInView(View target, Point point, long duration, AnimationStartListener listener);

    void animateOutView(View target, Point point, long duration, AnimationEndListener listener);

    interface AnimationStartListener {
        void onAnimationStart();
    }

    interface AnimationEndListener {
        void onAnimationEnd();
    }
}
