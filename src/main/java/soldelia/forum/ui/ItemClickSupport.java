/*
 * Forwards to NWRecyclerClickSupport.removeFrom, which detaches that list's click support; a null
 * list is ignored.
 */
package soldelia.forum.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Takes the row click support off a RecyclerView when its screen goes away, so the rows no longer
 * hold the screen's listeners.
 */
public class ItemClickSupport {

    public static void removeFrom(RecyclerView view) {
        if (view != null) {
            NWRecyclerClickSupport.removeFrom(view);
        }
    }
}
