/*
 * A click asks NeardIMUtil to check the IM activation status for the fragment's activity.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.LeftForumTreeFragment;
import soldelia.forum.util.NeardIMUtil;

public final class ImActivationClickListener implements View.OnClickListener {
    public final LeftForumTreeFragment fragment;

    public ImActivationClickListener(LeftForumTreeFragment leftForumTreeFragment) {
        this.fragment = leftForumTreeFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // No callback is passed, so this handler gets no result. If the fragment is detached, the
        // activity may be null.
        NeardIMUtil.checkIMActivationStatus(this.fragment.getLifecycleActivity(), null);
    }
}
