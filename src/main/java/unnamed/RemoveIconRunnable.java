/*
 * Deferred task that switches the title icon of a PostCreateFrequentForumsView to the remove
 * drawable, the opposite of ShowAddIconRunnable; a null icon view is skipped.
 */
package unnamed;

import android.widget.ImageView;

import soldelia.forum.app.R;
import soldelia.forum.ui.PostCreateFrequentForumsView;

public final class RemoveIconRunnable implements Runnable {
    public final PostCreateFrequentForumsView view;

    public RemoveIconRunnable(PostCreateFrequentForumsView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ImageView imgTitle = view.imgTitle;
        if (imgTitle != null) {
            imgTitle.setImageResource(R.drawable.ic_remove_black_15dp);
        }
    }
}
