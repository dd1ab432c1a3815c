/*
 * Deferred task that switches the title icon of a PostCreateFrequentForumsView to the add
 * drawable, the opposite of RemoveIconRunnable; a null icon view is skipped.
 */
package unnamed;

import android.widget.ImageView;

import soldelia.forum.app.R;
import soldelia.forum.ui.PostCreateFrequentForumsView;

public final class ShowAddIconRunnable implements Runnable {
    public final PostCreateFrequentForumsView view;

    public ShowAddIconRunnable(PostCreateFrequentForumsView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ImageView imgTitle = view.imgTitle;
        if (imgTitle != null) {
            imgTitle.setImageResource(R.drawable.ic_add_black_15dp);
        }
    }
}
