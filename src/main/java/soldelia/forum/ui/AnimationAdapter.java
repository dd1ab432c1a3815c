/*
 * Forwards view creation, binding, counts, ids, view types, observers and attach and detach calls
 * to mAdapter. Because observers are registered on mAdapter as well, its notify calls reach the
 * RecyclerView directly, and positions map one to one. onBindViewHolder adds the animation step
 * after the inner bind, and mLastPosition holds the highest position animated so far.
 */
package soldelia.forum.ui;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps an adapter and plays the subclass's animators on each row the first time it is shown
 * below the last position animated so far. Rows scrolled back into view are not animated again.
 * Everything else is the wrapped adapter's.
 */
public abstract class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    public int mDuration = 300;
    public Interpolator mInterpolator = new LinearInterpolator();
    /**
     * -1 so that row 0 animates on its first bind; setting it back to -1 makes rows animate again.
     */
    public int mLastPosition = -1;

    @SuppressWarnings("unchecked")
    public AnimationAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        // Copied once here, so a later change to the inner adapter's stable ids is not followed.
        setHasStableIds(adapter.hasStableIds());
    }

    public abstract Animator[] getAnimators(View view);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mAdapter.onBindViewHolder(holder, position);
        // A position of NO_POSITION (-1) is never above mLastPosition, so such a row is reset, not
        // animated. For example, after rows 0 to 5 have shown, mLastPosition is 5, and scrolling
        // back to row 3 resets it.
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition > mLastPosition) {
            for (Animator anim : getAnimators(holder.itemView)) {
                anim.setInterpolator(mInterpolator);
                anim.setDuration(mDuration).start();
            }
            mLastPosition = adapterPosition;
        } else {
            // A recycled view can still carry a half-run alpha, scale or translation from the row
            // it showed before.
            clear(holder.itemView);
        }
    }

    /** Puts a recycled row back to its resting look. */
    public static void clear(View v) {
        v.setAlpha(1);
        v.setScaleY(1);
        v.setScaleX(1);
        v.setTranslationY(0);
        v.setTranslationX(0);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        mAdapter.onViewRecycled(holder);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        mAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        mAdapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        mAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        mAdapter.onViewDetachedFromWindow(holder);
    }
}
