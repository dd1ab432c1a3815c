package soldelia.forum.app;

import android.view.View;

/**
 * Click listener with no action, so clicks reaching it have no effect.
 */
public class ThreadFragment$35 implements View.OnClickListener {

    public ThreadFragment$35(ThreadFragment threadFragment) {
    }

    @Override
    public void onClick(View view) {
    }
}
