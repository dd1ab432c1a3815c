/*
 * Bridges ExtendedReadingListView's item callback to PostListFragment. Each click is logged with
 * its position and dataset size, then passed with the same dataset to
 * handleClicksOnExtendedReading.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.Objects;

import soldelia.forum.app.PostListFragment;
import soldelia.forum.ui.ExtendedReadingListView;
import soldelia.forum.util.TUtil;

/**
 * Forwards extended reading item clicks to the post list fragment.
 */
public final class ExtendedReadingFooterItemClickListener
    implements ExtendedReadingListView.OnItemClickListener
{
    public final PostListFragment fragment;

    public ExtendedReadingFooterItemClickListener(final PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClicked(final View view, final int position, final ArrayList dataset) {
        final PostListFragment fragment = this.fragment;
        // Throws NullPointerException if the listener was built with a null fragment, before
        // anything is logged.
        Objects.requireNonNull(fragment);
        // The dataset may be null, so its size is read only when it is present.
        TUtil.log(PostListFragment.TAG, String.format("mExtendedReadingOnItemClickListener onItemClick position: %s, dataset size: %s", position, (dataset != null) ? Integer.valueOf(dataset.size()) : null));
        // The third argument is null here, whereas the collapsed card passes a tracking code, so
        // footer clicks carry no such code.
        fragment.handleClicksOnExtendedReading(position, dataset, null);
    }
}
