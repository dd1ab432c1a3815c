/*
 * Hooks the click and long-click listeners of every row a RecyclerView attaches and turns a tap
 * into the row's adapter position for the item and row listeners. ATTACHED maps each RecyclerView
 * to its instance. The constructor adds the entry, the window listener drops it when the list
 * leaves the window and puts it back when the list returns, and detach undoes everything. The
 * setters return this so they can be chained after addTo.
 */
package soldelia.forum.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Delivers taps and long presses on the rows of a RecyclerView. One instance is kept per
 * RecyclerView, so addTo returns the one already attached. In CLICK_MODE_NORMAL a tap
 * is reported at once; in CLICK_MODE_BLOCK_REPEAT a second tap within REPEAT_BLOCK_MS of the last
 * one is dropped.
 */
public class NWRecyclerClickSupport {

    public static final int CLICK_MODE_NORMAL = 0;
    public static final int CLICK_MODE_BLOCK_REPEAT = 1;
    public static final long REPEAT_BLOCK_MS = 1000L;

    /** Hears taps and long presses with the row's adapter position. */
    public interface OnItemClickListener {
        void onClick(ViewGroup parent, View view, int position);

        default void onLongClick(ViewGroup parent, View view, int position) {
        }
    }

    /** Hears taps only, with the RecyclerView first. */
    public interface OnRowClickListener {
        void onRowClicked(RecyclerView recyclerView, int position, View tappedView);
    }

    /**
     * A WeakHashMap, so an entry on its own does not keep a RecyclerView from being collected.
     */
    public static final Map<RecyclerView, NWRecyclerClickSupport> ATTACHED = new WeakHashMap<>();

    public final RecyclerView mRecyclerView;
    public OnItemClickListener mOnItemClickListener;
    public OnRowClickListener mOnRowClickListener;
    public int mClickMode = CLICK_MODE_NORMAL;
    public long mLastClickTime = 0L;

    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // NO_POSITION comes back for a view with no current adapter position, such as one
            // being removed, and the tap is ignored.
            int position = mRecyclerView.getChildAdapterPosition(v);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            long now = System.currentTimeMillis();
            // Example: after a tap at 10,000ms, a tap at 10,800 is dropped. A dropped tap does not
            // update mLastClickTime, so the next tap at 11,000 passes.
            if (mClickMode == CLICK_MODE_BLOCK_REPEAT && now - mLastClickTime < REPEAT_BLOCK_MS) {
                return;
            }
            mLastClickTime = now;
            // Both listeners may be set; the item listener is called first.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(mRecyclerView, v, position);
            }
            if (mOnRowClickListener != null) {
                mOnRowClickListener.onRowClicked(mRecyclerView, position, v);
            }
        }
    };

    public View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = mRecyclerView.getChildAdapterPosition(v);
            // Returning false when there is no item listener leaves the long press unconsumed.
            if (position == RecyclerView.NO_POSITION || mOnItemClickListener == null) {
                return false;
            }
            mOnItemClickListener.onLongClick(mRecyclerView, v, position);
            return true;
        }
    };

    private final View.OnAttachStateChangeListener mWindowListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            if (!ATTACHED.containsKey(mRecyclerView)) {
                ATTACHED.put(mRecyclerView, NWRecyclerClickSupport.this);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Removes the entry only while it still maps to this instance, so a newer instance for
            // the same list is not dropped.
            if (ATTACHED.get(mRecyclerView) == NWRecyclerClickSupport.this) {
                ATTACHED.remove(mRecyclerView);
            }
        }
    };

    public RecyclerView.OnChildAttachStateChangeListener mAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Replaces any click listeners the adapter set on the row.
            view.setOnClickListener(mOnClickListener);
            view.setOnLongClickListener(mOnLongClickListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    public NWRecyclerClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        ATTACHED.put(recyclerView, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
        mRecyclerView.addOnAttachStateChangeListener(mWindowListener);
        // Rows that are already attached don't fire the child listener, so they are hooked here.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            mAttachListener.onChildViewAttachedToWindow(mRecyclerView.getChildAt(i));
        }
    }

    public static NWRecyclerClickSupport addTo(RecyclerView view) {
        // The instance is reused only while the map holds it; once the list has left the window or
        // detach has run, a new instance is made.
        NWRecyclerClickSupport support = ATTACHED.get(view);
        if (support == null) {
            support = new NWRecyclerClickSupport(view);
        }
        return support;
    }

    public static NWRecyclerClickSupport removeFrom(RecyclerView view) {
        NWRecyclerClickSupport support = ATTACHED.get(view);
        if (support != null) {
            support.detach(view);
        }
        return support;
    }

    public NWRecyclerClickSupport setClickMode(int clickMode) {
        mClickMode = clickMode;
        return this;
    }

    public NWRecyclerClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public NWRecyclerClickSupport setOnItemClickListener(OnRowClickListener listener) {
        mOnRowClickListener = listener;
        return this;
    }

    public void detach(RecyclerView view) {
        view.removeOnChildAttachStateChangeListener(mAttachListener);
        view.removeOnAttachStateChangeListener(mWindowListener);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            child.setOnClickListener(null);
            child.setOnLongClickListener(null);
            // Rows are also made unclickable, because setOnClickListener had made them clickable.
            child.setClickable(false);
            child.setLongClickable(false);
        }
        // After this, addTo builds a new instance.
        ATTACHED.remove(view);
    }
}
