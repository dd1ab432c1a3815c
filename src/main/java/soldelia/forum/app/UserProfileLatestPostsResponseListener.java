/*
 * Handles the latest-posts reply for the profile page. Once the fragment is attached and the reply
 * has posts, it sets the section title for the user's own profile or another's, removes the more
 * row when three or fewer posts exist, rebuilds wrapperLatestPosts with at most three bound cells,
 * and shows or hides mLoRecentPosts. It then sets isLatestPostsLoaded and, if the threads section
 * has already set its flag, scrolls scrollView to the top. The latest-threads handler and the
 * error listener make the same check from the other side.
 */
package soldelia.forum.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;

import java.util.ArrayList;

import soldelia.forum.dto.TMyPostsWrapper;
import soldelia.forum.dto.TMyThread;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * Fills the latest-posts section with up to three cells. Once this section is done it also takes
 * part in the joint scroll to top.
 */
public class UserProfileLatestPostsResponseListener implements Response.Listener<TMyPostsWrapper> {

    public final UserProfileFragment fragment;

    public UserProfileLatestPostsResponseListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(TMyPostsWrapper response) {
        // A detached fragment or null reply drops the response and leaves isLatestPostsLoaded
        // unset.
        if (this.fragment.getLifecycleActivity() != null) {
            if (response != null) {
                // This return leaves isLatestPostsLoaded unset, so the scroll to top in the
                // threads handler will not fire for this response.
                if (response.getMyPosts() == null) {
                    return;
                }
                // i counts the posts tried, not the cells added, so it also limits the cells to
                // three.
                int i = 0;
                ArrayList<TThread> threadList = new ArrayList();
                // The placeholder has no posts, so the check below fails unless a valid list
                // replaced it.
                TMyThread myThread = new TMyThread();
                if (response.getMyPosts() != null && AppUtil.isValidList(response.getMyPosts().getPost())) {
                    myThread = response.getMyPosts();
                }
                // myThread is never null here, so the real test is whether it holds a valid post
                // list.
                if (myThread != null && AppUtil.isValidList(myThread.getPost())) {
                    TUtil.log(this.fragment.TAG, "robin .>>>> tvLatestPosts != null");
                    if (this.fragment.tvLatestPosts != null) {
                        ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("robin .>>>> tvLatestPosts mIsMyInfo "), this.fragment.mIsMyInfo, this.fragment.TAG);
                        // mIsMyInfo picks the title for the user's own history, and otherwise the
                        // recent-replies title.
                        this.fragment.tvLatestPosts.setText(this.fragment.getResources().getString(this.fragment.mIsMyInfo ? R.string.xd_history_myReply : R.string.xd_profile_recent_replies));
                    }
                    // The "more" row is removed when the total is 3 or fewer, because every post
                    // already fits. For example, "3" removes it, "4" keeps it, and unparsable text
                    // counts as 0 and removes it.
                    if (!(this.fragment.wrapperLatestPostsMore == null || NumberUtil.parseInt(myThread.getTotalPosts(), 0) > 3 || this.fragment.wrapperLatestPostsMore == null || this.fragment.wrapperLatestPostsMore.getParent() == null || !(this.fragment.wrapperLatestPostsMore.getParent() instanceof ViewGroup))) {
                        ((ViewGroup) this.fragment.wrapperLatestPostsMore.getParent()).removeView(this.fragment.wrapperLatestPostsMore);
                    }
                    // The posts are copied, so the loop below works on its own list.
                    threadList.addAll(myThread.getPost());
                    if (this.fragment.wrapperLatestPosts != null && AppUtil.isValidList(threadList)) {
                        // Old cells are cleared first, so a later reply replaces the section
                        // instead of adding to it.
                        this.fragment.wrapperLatestPosts.removeAllViews();
                        if (this.fragment.mLoRecentPosts != null) {
                            this.fragment.mLoRecentPosts.setVisibility(View.VISIBLE);
                        }
                        // Only indexes 0, 1 and 2 are bound. A cell that bindThreadView rejects is
                        // dropped but still uses one of the three slots.
                        while (i < threadList.size()) {
                            // Each cell is inflated with attachToRoot false and added only after
                            // bindThreadView accepts it.
                            View cell = LayoutInflater.from(this.fragment.getLifecycleActivity()).inflate(R.layout.cell_userprofile_latest_list, this.fragment.wrapperLatestPosts, false);
                            if (this.fragment.bindThreadView(cell, threadList.get(i), false)) {
                                this.fragment.wrapperLatestPosts.addView(cell);
                            }
                            // Trace with 5 posts: i is 0, then 1, and the loop goes on; at i = 2
                            // the cell is bound, then the loop breaks, so indexes 3 and 4 are
                            // never inflated.
                            int i2 = i + 1;
                            if (i >= 2) {
                                break;
                            }
                            i = i2;
                        }
                    } else if (this.fragment.mLoRecentPosts != null) {
                        // Hides the section when the container is missing or the copied list fails
                        // isValidList.
                        this.fragment.mLoRecentPosts.setVisibility(View.GONE);
                    }
                    // Whichever of the two sections finishes last scrolls the page to the top.
                    this.fragment.isLatestPostsLoaded = true;
                    // The threads flag is checked after this section's flag is set, so whichever
                    // handler runs second does the scroll.
                    if (this.fragment.isLatestThreadsLoaded && this.fragment.scrollView != null) {
                        this.fragment.scrollView.scrollTo(0, 0);
                    }
                }
            }
        }
    }
}
