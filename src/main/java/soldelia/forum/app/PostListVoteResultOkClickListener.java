/*
 * Handles OK on the vote result dialog in a fixed order: the fragment's vote views are rebuilt
 * first, then the header adapter, if there is one, is told its data changed, and only then does
 * the dialog close.
 */
package soldelia.forum.app;

import android.content.DialogInterface;

/**
 * OK on the vote result dialog: the poll views are refreshed from the updated poll and the list
 * redrawn.
 */
public class PostListVoteResultOkClickListener implements DialogInterface.OnClickListener {
    public final PostListFragment fragment;

    public PostListVoteResultOkClickListener(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.refreshVoteViews();
        if (fragment.mHeaderViewAdpater != null) {
            fragment.mHeaderViewAdpater.notifyDataSetChanged();
        }
        dialog.dismiss();
    }
}
