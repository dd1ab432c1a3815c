/*
 * Tracks one selected adapter position by clearing the map before every put, so at most one entry
 * exists. isSelected() returns false for any position not stored.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

public class ChoiceModeRecyclerView extends RecyclerView {

    public SparseArray<Boolean> mChoices;

    public ChoiceModeRecyclerView(Context context) {
        super(context);

        init();
    }

    public ChoiceModeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ChoiceModeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public final void init() {
        mChoices = new SparseArray<>();
    }

    public boolean isSelected(int position) {
        return mChoices.get(position, false);
    }


    public void setSelected(int position, boolean selected) {
        mChoices.clear();
        // Storing false still clears every other entry, so setSelected(p, false) leaves nothing
        // selected.
        mChoices.put(position, selected);
    }
}
