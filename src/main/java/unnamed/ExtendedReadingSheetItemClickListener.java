/*
 * Builds an ExtendedReadingLinkClickedActionMsg from the tap and posts it to the default EventBus
 * instead of calling the fragment. The fragment supplies only the log tag and its identity hash
 * for the sender string, so subscribers decide what the tap opens.
 */
package unnamed;

import android.view.View;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Objects;

import soldelia.forum.app.PostListFragment;
import soldelia.forum.ui.ExtendedReadingListView;
import soldelia.forum.util.TUtil;

/**
 * Does not handle the tapped extended reading item here; it broadcasts the tap over EventBus.
 */
public final class ExtendedReadingSheetItemClickListener implements ExtendedReadingListView.OnItemClickListener {
    public final PostListFragment fragment;

    /**
     * The view is ignored. The position n and the list, which may be null, go into the message
     * unchanged.
     */
    @Override
    public final void onItemClicked(final View view, final int n, final ArrayList list) {
        final PostListFragment fragment = this.fragment;
        // A null fragment fails here with NullPointerException, before the hashCode call further
        // down is reached.
        Objects.requireNonNull(fragment);
        // The list may be null; its size is then logged as null.
        TUtil.log(PostListFragment.TAG, String.format("onItemClick position: %s, dataset size: %s", new Object[]{n, (list != null) ? list.size() : null}));
        // The sender tag joins TAG and this fragment's hashCode, e.g. "<TAG>||12345", so
        // subscribers can tell which fragment instance sent it.
        EventBus.getDefault().post(new PostListFragment.ExtendedReadingLinkClickedActionMsg(String.format("%s||%s", PostListFragment.TAG, fragment.hashCode()), n, list));
    }

    public ExtendedReadingSheetItemClickListener(final PostListFragment fragment) {
        this.fragment = fragment;
    }
}
