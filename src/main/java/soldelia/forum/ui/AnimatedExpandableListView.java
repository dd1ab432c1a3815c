/*
 * The open animation works through the adapter. expandGroupWithAnimation marks the group in
 * mAnimatingGroup, and getChildView fades in every row it builds for that group until a delayed
 * task clears the mark after mDuration. The close animation works on the row views on screen: it
 * fades the group's visible children and collapses the group once the fade has had time to run.
 * The view copies its duration into the adapter at each open. Only an adapter of the nested
 * subclass gets the open animation, while closing fades rows with any adapter.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups can open and close with an animation: the rows of an opening
 * group fade in, and those of a closing group fade out before the group closes. setDuration sets
 * how long either takes. The adapter gives its rows through getRealChildrenCount and
 * getRealChildView.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public static final int DEFAULT_DURATION = 300;

    /**
     * getChildrenCount and getChildView are final and route to the Real methods, so a subclass
     * gives its rows only through those.
     */
    public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        /** The group whose rows animate in while it opens, or -1. */
        public int mAnimatingGroup = -1;
        /**
         * The view overwrites this with its own mDuration before each open animation.
         */
        public int mDuration = DEFAULT_DURATION;

        public abstract int getRealChildrenCount(int groupPosition);

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // Every row built for the marked group fades in during that window, including rows
            // made later as the list scrolls.
            if (view != null && groupPosition == mAnimatingGroup) {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(mDuration);
                view.startAnimation(fadeIn);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }

    /**
     * Null when the adapter is not an AnimatedExpandableListAdapter; opening then has no fade,
     * while closing still fades.
     */
    public AnimatedExpandableListAdapter mAdapter;
    public int mDuration = DEFAULT_DURATION;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof AnimatedExpandableListAdapter ? (AnimatedExpandableListAdapter) adapter : null;
    }

    public void setDuration(int duration) {
        // A negative duration becomes 0, so the delayed tasks run at once and the fades have no
        // length.
        mDuration = Math.max(0, duration);
    }

    public boolean expandGroupWithAnimation(final int groupPosition) {
        if (mAdapter != null) {
            mAdapter.mDuration = mDuration;
            // Only one group can be marked at a time; opening a second group inside the window
            // moves the mark, and the first task sees the mismatch and leaves it alone.
            mAdapter.mAnimatingGroup = groupPosition;
            // Rows made after the animation time are shown plainly again.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null && mAdapter.mAnimatingGroup == groupPosition) {
                        mAdapter.mAnimatingGroup = -1;
                    }
                }
            }, mDuration);
        }
        return expandGroup(groupPosition);
    }

    public boolean collapseGroupWithAnimation(final int groupPosition) {
        // The flat position of the group's header row; its children come after it in the flat
        // list.
        int groupFlatPos = getFlatListPosition(getPackedPositionForGroup(groupPosition));
        boolean animated = false;
        // Only rows on screen are checked: child view i is the row at flat position
        // getFirstVisiblePosition() + i.
        for (int i = 0; i < getChildCount(); i++) {
            int flatPos = getFirstVisiblePosition() + i;
            long packed = getExpandableListPosition(flatPos);
            if (flatPos > groupFlatPos && getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPosition) {
                AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
                fadeOut.setDuration(mDuration);
                // Without a fill the rows go back to full alpha once the fade ends, and the
                // delayed collapse then removes them.
                fadeOut.setFillAfter(false);
                getChildAt(i).startAnimation(fadeOut);
                animated = true;
            }
        }
        // If the group is already closed or none of its rows are on screen, it collapses at once
        // with no delay.
        if (!animated) {
            return collapseGroup(groupPosition);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                collapseGroup(groupPosition);
            }
        }, mDuration);
        // Returns true before the group has closed, and the result of the delayed collapseGroup is
        // dropped.
        return true;
    }
}
