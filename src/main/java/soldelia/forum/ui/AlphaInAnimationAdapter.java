/*
 * Supplies AnimationAdapter with one alpha animator per row, which it then runs with its own
 * duration and interpolator.
 */
package soldelia.forum.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps an adapter and fades each new row in from mFrom alpha to opaque.
 */
public class AlphaInAnimationAdapter extends AnimationAdapter {

    public final float mFrom;

    public AlphaInAnimationAdapter(RecyclerView.Adapter adapter, float from) {
        super(adapter);
        mFrom = from;
    }

    @Override
    public Animator[] getAnimators(View view) {
        // With mFrom 0.5, each new row starts half transparent and becomes fully opaque.
        return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", mFrom, 1f)};
    }
}
