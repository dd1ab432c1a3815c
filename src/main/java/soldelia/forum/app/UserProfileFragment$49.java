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
public class UserProfileFragment$49 implements Response.Listener<TMyPostsWrapper> {

    public final UserProfileFragment this$0;

    public UserProfileFragment$49(UserProfileFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onResponse(TMyPostsWrapper response) {
        if (this.this$0.getLifecycleActivity() != null) {
            if (response != null) {
                // This return leaves isLatestPostsLoaded unset, so the scroll to top in the
                // threads handler will not fire for this response.
                if (response.getMyPosts() == null) {
                    return;
                }
                int i = 0;
                ArrayList<TThread> threadList = new ArrayList();
                // The placeholder has no posts, so the check below fails unless a valid list
                // replaced it.
                TMyThread myThread = new TMyThread();
                if (response.getMyPosts() != null && AppUtil.isValidList(response.getMyPosts().getPost())) {
                    myThread = response.getMyPosts();
                }
                if (myThread != null && AppUtil.isValidList(myThread.getPost())) {
                    TUtil.log(this.this$0.TAG, "robin .>>>> tvLatestPosts != null");
                    if (this.this$0.tvLatestPosts != null) {
                        ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("robin .>>>> tvLatestPosts mIsMyInfo "), this.this$0.mIsMyInfo, this.this$0.TAG);
                        this.this$0.tvLatestPosts.setText(this.this$0.getResources().getString(this.this$0.mIsMyInfo ? R.string.xd_history_myReply : R.string.xd_profile_recent_replies));
                    }
                    // The "more" row is removed when the total is 3 or fewer, because every post
                    // already fits. For example, "3" removes it, "4" keeps it, and unparsable text
                    // counts as 0 and removes it.
                    if (!(this.this$0.wrapperLatestPostsMore == null || NumberUtil.parseInt(myThread.getTotalPosts(), 0) > 3 || this.this$0.wrapperLatestPostsMore == null || this.this$0.wrapperLatestPostsMore.getParent() == null || !(this.this$0.wrapperLatestPostsMore.getParent() instanceof ViewGroup))) {
                        ((ViewGroup) this.this$0.wrapperLatestPostsMore.getParent()).removeView(this.this$0.wrapperLatestPostsMore);
                    }
                    threadList.addAll(myThread.getPost());
                    if (this.this$0.wrapperLatestPosts != null && AppUtil.isValidList(threadList)) {
                        this.this$0.wrapperLatestPosts.removeAllViews();
                        if (this.this$0.mLoRecentPosts != null) {
                            this.this$0.mLoRecentPosts.setVisibility(View.VISIBLE);
                        }
                        // Only indexes 0, 1 and 2 are bound. A cell that bindThreadView rejects is
                        // dropped but still uses one of the three slots.
                        while (i < threadList.size()) {
                            View cell = LayoutInflater.from(this.this$0.getLifecycleActivity()).inflate(R.layout.cell_userprofile_latest_list, this.this$0.wrapperLatestPosts, false);
                            if (this.this$0.bindThreadView(cell, (TThread) threadList.get(i), false)) {
                                this.this$0.wrapperLatestPosts.addView(cell);
                            }
                            int i2 = i + 1;
                            if (i >= 2) {
                                break;
                            }
                            i = i2;
                        }
                    } else if (this.this$0.mLoRecentPosts != null) {
                        this.this$0.mLoRecentPosts.setVisibility(View.GONE);
                    }
                    // Whichever of the two sections finishes last scrolls the page to the top.
                    this.this$0.isLatestPostsLoaded = true;
                    if (this.this$0.isLatestThreadsLoaded && this.this$0.scrollView != null) {
                        this.this$0.scrollView.scrollTo(0, 0);
                    }
                }
            }
        }
    }
}
