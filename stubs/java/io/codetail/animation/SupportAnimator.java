/* A working replacement of io.codetail's SupportAnimator (not served by any registry): it drives a platform Animator. */
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.Interpolator;

public class SupportAnimator {
    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    public static abstract class SimpleAnimatorListener implements AnimatorListener {
        @Override public void onAnimationStart() {}

        @Override public void onAnimationEnd() {}

        @Override public void onAnimationCancel() {}

        @Override public void onAnimationRepeat() {}
    }

    private final Animator animator;

    SupportAnimator(Animator animator) { this.animator = animator; }

    public void addListener(final AnimatorListener listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator a) { listener.onAnimationStart(); }

            @Override public void onAnimationEnd(Animator a) { listener.onAnimationEnd(); }

            @Override public void onAnimationCancel(Animator a) { listener.onAnimationCancel(); }

            @Override public void onAnimationRepeat(Animator a) { listener.onAnimationRepeat(); }
        });
    }

    public void setInterpolator(Interpolator interpolator) { animator.setInterpolator(interpolator); }

    public void setDuration(int duration) { animator.setDuration(duration); }

    public void setStartDelay(long delay) { animator.setStartDelay(delay); }

    public void start() { animator.start(); }

    public void cancel() { animator.cancel(); }
}
