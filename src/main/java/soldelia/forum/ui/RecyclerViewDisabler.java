/*
 * Intercepts every touch event and then ignores it in onTouchEvent, so while it is attached the
 * RecyclerView neither scrolls nor passes touches to its items.
 */
package soldelia.forum.ui;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewDisabler implements RecyclerView.OnItemTouchListener {
    
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recycler, MotionEvent motionEvent) {
        return true;
    }
    
    @Override
    public void onTouchEvent(RecyclerView recycler, MotionEvent motionEvent) {
    
    }
    
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
    
    }
}
