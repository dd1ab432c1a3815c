/* A working replacement of TwoWayView 2's org.lucasr.twowayview.widget.TwoWayView (Central serves only the old
   0.1.4, a ListView): a RecyclerView that lays its items out as a vertical list unless given another layout manager. */
package org.lucasr.twowayview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class TwoWayView extends RecyclerView {
    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Unlike the library's view, this reads none of its own XML layout attributes.
        if (getLayoutManager() == null) setLayoutManager(new LinearLayoutManager(context));
    }
}
