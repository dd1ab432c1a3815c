package soldelia.forum.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;

import java.util.ArrayList;

import soldelia.forum.dto.TMyThread;
import soldelia.forum.dto.TMyThreadWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * Fills the latest-threads section with up to three cells. Once this section is done it also takes
 * part in the joint scroll to top.
 */
public class UserProfileFragment$51 implements Response.Listener<TMyThreadWrapper> {

    public final UserProfileFragment this$0;

    public UserProfileFragment$51(UserProfileFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onResponse(TMyThreadWrapper response) {
        if (this.this$0.getLifecycleActivity() != null) {
            // isAdded() is required because getResources() below needs an attached fragment.
            if (this.this$0.isAdded() && response != null) {
                int i = 0;
                ArrayList<TThread> threadList = new ArrayList();
                TMyThread myThread = new TMyThread();
                // Your own profile reads getMyThread() and another member's reads
                // getMemberThread(). Each field is used only when its thread list is valid.
                if (this.this$0.mIsMyInfo && response.getMyThread() != null && AppUtil.isValidList(response.getMyThread().getThread())) {
                    myThread = response.getMyThread();
                } else if (!(this.this$0.mIsMyInfo || response.getMemberThread() == null || !AppUtil.isValidList(response.getMemberThread().getThread()))) {
                    myThread = response.getMemberThread();
                }
                if (myThread != null && AppUtil.isValidList(myThread.getThread())) {
                    TUtil.log(this.this$0.TAG, "robin .>>>> tvLatestThread != null");
                    if (this.this$0.tvLatestThread != null) {
                        TUtil.log(this.this$0.TAG, ForumHelper.newBuilderFromString("robin .>>>> tvLatestThread mIsMyInfo ").append(this.this$0.mIsMyInfo).toString());
                        // In the Uwants app the title has no count. Elsewhere the total is
                        // appended, for example "title (12)".
                        if (AppUtil.isUwantsApp()) {
                            this.this$0.tvLatestThread.setText(this.this$0.getResources().getString(this.this$0.mIsMyInfo ? R.string.xd_history_myPost : R.string.xd_profile_recent_posts));
                        } else {
                            this.this$0.tvLatestThread.setText(String.format("%s (%s)", new Object[]{this.this$0.mIsMyInfo ? this.this$0.getResources().getString(R.string.xd_history_myPost) : this.this$0.getResources().getString(R.string.xd_profile_recent_posts), Integer.valueOf(NumberUtil.parseInt(myThread.getTotalThreads()))}));
                        }
                    }
                    // The "more" row is removed when the total is 3 or fewer, because every thread
                    // already fits. Unparsable text counts as 0.
                    if (!(this.this$0.wrapperLatestThreadsMore == null || NumberUtil.parseInt(myThread.getTotalThreads(), 0) > 3 || this.this$0.wrapperLatestThreadsMore == null || this.this$0.wrapperLatestThreadsMore.getParent() == null || !(this.this$0.wrapperLatestThreadsMore.getParent() instanceof ViewGroup))) {
                        ((ViewGroup) this.this$0.wrapperLatestThreadsMore.getParent()).removeView(this.this$0.wrapperLatestThreadsMore);
                    }
                    threadList.addAll(myThread.getThread());
                    if (this.this$0.wrapperLatestThreads != null && AppUtil.isValidList(threadList)) {
                        this.this$0.wrapperLatestThreads.removeAllViews();
                        if (this.this$0.loRecentThreads != null) {
                            this.this$0.loRecentThreads.setVisibility(View.VISIBLE);
                        }
                        // Only indexes 0, 1 and 2 are bound, and rejected cells still use a slot.
                        while (i < threadList.size()) {
                            View cell = LayoutInflater.from(this.this$0.getLifecycleActivity()).inflate(R.layout.cell_userprofile_latest_list, this.this$0.wrapperLatestThreads, false);
                            // true marks this as a thread cell. The click handler uses that flag
                            // to build the URL without a post anchor.
                            if (this.this$0.bindThreadView(cell, (TThread) threadList.get(i), true)) {
                                this.this$0.wrapperLatestThreads.addView(cell);
                            }
                            int i2 = i + 1;
                            if (i >= 2) {
                                break;
                            }
                            i = i2;
                        }
                    } else if (this.this$0.loRecentThreads != null) {
                        this.this$0.loRecentThreads.setVisibility(View.GONE);
                    }
                    // Whichever of the two sections finishes last scrolls the page to the top.
                    this.this$0.isLatestThreadsLoaded = true;
                    if (this.this$0.isLatestPostsLoaded && this.this$0.scrollView != null) {
                        this.this$0.scrollView.scrollTo(0, 0);
                    }
                }
            }
        }
    }
}
