/*
 * Handles success of the reading-progress lookup that runs before the post list loads. It finds
 * the progress entry for this thread's tid and decides where loading starts. That is a page via
 * loadDataByPage when local reading state takes precedence, a pid via loadDataByPid when remote
 * progress does, or the fragment's init action when no entry matches. The init action may be
 * pending on the fragment's handler, so that post is removed first to keep it from running a
 * second time.
 */
package soldelia.forum.app;

import com.android.volley.Response;

import java.util.Iterator;

import soldelia.forum.dto.TReadingProgressWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

// success listener
public class PostListReadingProgressResponseListener implements Response.Listener<TReadingProgressWrapper> {
    public final PostListFragment postListFragment;
    /**
     * This thread id is compared with each progress entry. It comes from the caller, not from the
     * fragment.
     */
    public final String tid;
    /**
     * This is the page the caller asked for; in the Android branch, values of 0 or below fall back
     * to page 1.
     */
    public final int targetPage;

    public PostListReadingProgressResponseListener(final PostListFragment postListFragment, final String tid, final int targetPage) {
        this.postListFragment = postListFragment;
        this.tid = tid;
        this.targetPage = targetPage;
    }

    @Override
    public void onResponse(final TReadingProgressWrapper tReadingProgressWrapper) {
        // A response arrived, so the pending fallback post is removed. It runs directly only when
        // no progress entry matches this tid.
        if (this.postListFragment.mGetReadingProgress_beforeGetPostList_initAction != null && this.postListFragment.mHandler != null) {
            this.postListFragment.mHandler.removeCallbacks(this.postListFragment.mGetReadingProgress_beforeGetPostList_initAction);
        }
        // The whole wrapper is serialized to JSON only for this log. A null wrapper still reaches
        // the no-data path below.
        TUtil.log(PostListFragment.TAG, String.format("getReadingProgress_beforeGetPostList SUCCESS,  response:>%s", GsonHelper.getGson().toJson(tReadingProgressWrapper)));
        // Page 1 is the default, used when targetPage is not positive.
        int page = 1;
        if (tReadingProgressWrapper != null && tReadingProgressWrapper.getProgress() != null && AppUtil.isValidList(tReadingProgressWrapper.getProgress())) {
            final Iterator<TReadingProgressWrapper.TReadingProgress> iterator = tReadingProgressWrapper.getProgress().iterator();
            while (iterator.hasNext()) {
                // Entries that are null or have an invalid tid are skipped rather than counted as
                // matches.
                final TReadingProgressWrapper.TReadingProgress tReadingProgress = iterator.next();
                // Only the first entry whose tid equals this thread counts; the loop ends on it.
                if (tReadingProgress != null && AppUtil.isValidStr(tReadingProgress.getTid()) && tReadingProgress.getTid().equals(this.tid)) {
                    TUtil.log(PostListFragment.TAG, ForumHelper.newBuilderFromString("getReadingProgress_beforeGetPostList progress >>> \n").append(GsonHelper.getGson().toJson(tReadingProgress)).toString());
                    // Progress last saved on Android yields to local state when mLastReadPos >= 0.
                    // The page loads (targetPage if above 0, else 1), and the remote pid is not
                    // used.
                    if ("android".equalsIgnoreCase(tReadingProgress.getLastPlatform())) {
                        TUtil.log(PostListFragment.TAG, String.format("getReadingProgress_beforeGetPostList remote[platform: %s, progressFloorIndex: %s], loca[mLastReadPos: %s, lastScrolledY: %s]", tReadingProgress.getLastPlatform(), tReadingProgress.getFloorIndex(), this.postListFragment.mLastReadPos, this.postListFragment.lastScrolledY));
                        // For example, with platform android, an mLastReadPos of 3 and a
                        // targetPage of 2, page 2 loads. With a targetPage of 0, page 1 loads.
                        // With an mLastReadPos of -1, control falls through to the pid branch
                        // below.
                        if (this.postListFragment.mLastReadPos >= 0) {
                            if (this.targetPage > 0) {
                                page = this.targetPage;
                            }
                            this.postListFragment.loadDataByPage(page);
                            TUtil.logError(PostListFragment.TAG, "getReadingProgress_beforeGetPostList success BUT will be overwritten by local last reading setting! ");
                            return;
                        }
                    }
                    // Reached for other platforms, or for Android with mLastReadPos < 0. The
                    // remote pid becomes the selection and loading jumps to that post.
                    TUtil.logError(PostListFragment.TAG, ForumHelper.newBuilderFromString("getReadingProgress_beforeGetPostList  different platform found, progress.getPid() ").append(tReadingProgress.getPid()).toString());
                    // The selection's pid is set before loadDataByPid runs, so it already holds
                    // the remote pid during the load.
                    this.postListFragment.mThreadSelection.pid = tReadingProgress.getPid();
                    this.postListFragment.loadDataByPid(tReadingProgress.getPid());
                    TUtil.log(PostListFragment.TAG, "getReadingProgress_beforeGetPostList success! ");
                    // Both matched branches return, so a matched entry never runs the init action.
                    return;
                }
            }
        }
        // No progress entry for this thread: fall back to the initial action
        TUtil.log(PostListFragment.TAG, "getReadingProgress_beforeGetPostList no data ");
        if (this.postListFragment.mGetReadingProgress_beforeGetPostList_initAction != null) {
            // The init action runs directly here. Its queued copy was removed earlier if the
            // handler existed.
            this.postListFragment.mGetReadingProgress_beforeGetPostList_initAction.run();
        }
    }
}
