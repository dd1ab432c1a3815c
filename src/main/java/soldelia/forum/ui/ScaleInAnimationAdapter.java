/*
 * Wraps a RecyclerView adapter and, for each item view handed to getAnimators, returns two
 * animators that grow scaleX and scaleY from mFrom up to full size.
 */
package soldelia.forum.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ScaleInAnimationAdapter extends AnimationAdapter {
    
    public final float mFrom;
    
    public ScaleInAnimationAdapter(RecyclerView.Adapter adapter) {
        // The starting scale defaults to half size.
        this(adapter, 0.5f);
    }
    
    public ScaleInAnimationAdapter(RecyclerView.Adapter adapter, float from) {
        super(adapter);
        mFrom = from;
    }
    
    @Override
    public Animator[] getAnimators(View view) {
        return new ObjectAnimator[]{
                ObjectAnimator.ofFloat(view, "scaleX", mFrom, 1),
                ObjectAnimator.ofFloat(view, "scaleY", mFrom, 1)
        };
    }
}
