/*
 * Click handler for one hashtag shown in a ThreadHashTagsView. It passes the tag through
 * ThreadHashTagsView.getHashTag to the view's onTagItemClick callback, and does nothing while the
 * view has no context or no callbacks.
 */
package unnamed;

import android.view.View;

import soldelia.forum.ui.ThreadHashTagsView;

public final class TagItemClickListener implements View.OnClickListener {
    public final ThreadHashTagsView hashTagsView;
    public final String tag;

    public TagItemClickListener(ThreadHashTagsView hashTagsView, String tag) {
        this.hashTagsView = hashTagsView;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        ThreadHashTagsView threadHashTagsView = this.hashTagsView;
        String str = this.tag;
        if (threadHashTagsView.getContext() != null && threadHashTagsView.mCallbacks != null) {
            threadHashTagsView.mCallbacks.onTagItemClick(ThreadHashTagsView.getHashTag(str));
        }
    }
}
