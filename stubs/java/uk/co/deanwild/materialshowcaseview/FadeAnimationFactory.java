/* A working replacement of MaterialShowcaseView's FadeAnimationFactory (uk.co.deanwild.materialshowcaseview; not served by any registry): it fades the
   showcase in and out. */
package uk.co.deanwild.materialshowcaseview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class FadeAnimationFactory implements IAnimationFactory {
    @Override
    public void animateInView(View target, Point point, long duration, final AnimationStartListener listener) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
        fade.setDuration(duration);
        fade.setInterpolator(new AccelerateDecelerateInterpolator());
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) { listener.onAnimationStart(); }
        });
        fade.start();
    }

    @Override
    public void animateOutView(View target, Point point, long duration, final AnimationEndListener listener) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
        fade.setDuration(duration);
        fade.setInterpolator(new AccelerateDecelerateInterpolator());
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) { listener.onAnimationEnd(); }
        });
        fade.start();
    }
}
