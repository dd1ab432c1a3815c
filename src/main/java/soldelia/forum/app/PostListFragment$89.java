package soldelia.forum.app;

import android.content.DialogInterface;

/**
 * OK on the vote result dialog: the poll views are refreshed from the updated poll and the list
 * redrawn.
 */
public class PostListFragment$89 implements DialogInterface.OnClickListener {
    public final PostListFragment this$0;

    public PostListFragment$89(PostListFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this$0.refreshVoteViews();
        if (this$0.mHeaderViewAdpater != null) {
            this$0.mHeaderViewAdpater.notifyDataSetChanged();
        }
        dialog.dismiss();
    }
}
