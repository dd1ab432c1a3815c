/*
 * Hands StylePostReplyView's image tap straight to the fragment's gotoImageViewer: the full URL
 * list, the tapped index, the tapped URL and the fragment's current activity.
 */
package unnamed;

import java.util.ArrayList;

import soldelia.forum.app.stylepage.StylePagePostQuoteFragment;
import soldelia.forum.app.stylepage.ui.StylePostReplyView;

/**
 * Opens the image viewer on an image tapped in a post of the quote list.
 */
public final class ImageListItemClickListener implements StylePostReplyView.OnImageListItemClickListener {
    public final StylePagePostQuoteFragment fragment;

    public ImageListItemClickListener(StylePagePostQuoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override // soldelia.forum.app.stylepage.ui.StylePostReplyView.OnImageListItemClickListener
    public final void onItemClicked(ArrayList<String> allImageUrls, int pos, String imageUrl) {
        // The activity is read at tap time, so a detached fragment passes null here. The listener
        // itself adds no check.
        StylePagePostQuoteFragment fragment = this.fragment;
        // gotoImageViewer does nothing without an activity.
        fragment.gotoImageViewer(fragment.getLifecycleActivity(), allImageUrls, pos, imageUrl);
    }
}
