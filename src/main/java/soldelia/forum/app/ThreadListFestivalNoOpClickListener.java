/*
 * Supplies a click handler whose onClick is empty, and the fragment given to the constructor is
 * not kept.
 */
package soldelia.forum.app;

import android.view.View;

/**
 * Click listener with no action, so clicks reaching it have no effect.
 */
public class ThreadListFestivalNoOpClickListener implements View.OnClickListener {

    public ThreadListFestivalNoOpClickListener(ThreadFragment threadFragment) {
    }

    @Override
    public void onClick(View view) {
    }
}
