/*
 * Runnable that, when run, looks up the tvThreadRead child inside the given view and makes it
 * visible; a null view or a missing child leaves everything as it was.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.R;

public final class ShowReadIndicatorRunnable implements Runnable {
    public final View view;

    public ShowReadIndicatorRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        View view = this.view;
        if (view != null) {
            View findViewById = view.findViewById(R.id.tvThreadRead);
            // Visibility changes only when the indicator is hidden.
            if (findViewById != null && findViewById.getVisibility() != View.VISIBLE) {
                findViewById.setVisibility(View.VISIBLE);
            }
        }
    }
}
