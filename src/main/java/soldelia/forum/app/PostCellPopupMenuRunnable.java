/*
 * Created per post cell and run later to open that post's pop-up menu. The holder and position are
 * captured when the cell is bound. The activity, thread info and filter user id are read from the
 * fragment only when the runnable runs.
 */
package soldelia.forum.app;

import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.PostListPopUpMenuHelper;

/**
 * Shows the post's pop-up menu anchored at btnPullDownRight with the thread info and
 * mFilterUserId. Item clicks go to a listener bound to this post, holder and position.
 */
public class PostCellPopupMenuRunnable implements Runnable {
    public final PostListAdapter.ViewHolder holder;
    public final int position;
    public final TPost post;
    public final PostListAdapter adapter;

    public PostCellPopupMenuRunnable(final PostListAdapter adapter, final PostListAdapter.ViewHolder holder, final int position, final TPost post) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.post = post;
    }

    @Override
    public void run() {
        // Does nothing without a listener.
        if (this.adapter.mListener != null) {
            // For this cast to succeed, the listener must be the PostListFragment itself, not a
            // wrapper holding it.
            PostListFragment fragment = (PostListFragment) this.adapter.mListener;
            FragmentActivity activity = fragment.getLifecycleActivity();
            ImageView btnPullDownRight = holder.btnPullDownRight;
            TThread threadInfo = fragment.getThreadInfo();
            // The item listener is an inner class of the fragment, created with a null second
            // argument and the captured holder and position, so item actions can refer back to
            // this cell.
            PostListPopUpMenuHelper.showPopUpMenu(activity, btnPullDownRight, threadInfo, post,
                    fragment.mFilterUserId, fragment.new OnPopupMenuItemClickListener(post, null, holder, position));
        }
    }
}
