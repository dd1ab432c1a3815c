/*
 * Success callback for the latest-threads request. It picks the thread block that fits whose
 * profile is shown and sets the section title, with the total count outside the Uwants app. It
 * removes the "more" row when every thread already fits, then rebuilds wrapperLatestThreads
 * through the fragment's bindThreadView. Last, it sets isLatestThreadsLoaded and scrolls to the
 * top if isLatestPostsLoaded is already true. This way the page jumps up once, after both profile
 * sections have filled, in whichever order their responses arrive.
 */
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
public class UserProfileLatestThreadsResponseListener implements Response.Listener<TMyThreadWrapper> {

    public final UserProfileFragment fragment;

    public UserProfileLatestThreadsResponseListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(TMyThreadWrapper response) {
        // With a null activity the fragment is detached, so the response is dropped and no flag is
        // set.
        if (this.fragment.getLifecycleActivity() != null) {
            // isAdded() is required because getResources() below needs an attached fragment.
            if (this.fragment.isAdded() && response != null) {
                int i = 0;
                ArrayList<TThread> threadList = new ArrayList();
                // This is the fallback when neither branch below picks a block, and the check that
                // follows decides whether anything is shown.
                TMyThread myThread = new TMyThread();
                // Your own profile reads getMyThread() and another member's reads
                // getMemberThread(). Each field is used only when its thread list is valid.
                if (this.fragment.mIsMyInfo && response.getMyThread() != null && AppUtil.isValidList(response.getMyThread().getThread())) {
                    myThread = response.getMyThread();
                } else if (!(this.fragment.mIsMyInfo || response.getMemberThread() == null || !AppUtil.isValidList(response.getMemberThread().getThread()))) {
                    myThread = response.getMemberThread();
                }
                // Everything below, including setting isLatestThreadsLoaded, runs only when the
                // chosen block has a valid thread list. A response without one leaves the flag
                // unchanged.
                if (myThread != null && AppUtil.isValidList(myThread.getThread())) {
                    TUtil.log(this.fragment.TAG, "robin .>>>> tvLatestThread != null");
                    if (this.fragment.tvLatestThread != null) {
                        TUtil.log(this.fragment.TAG, ForumHelper.newBuilderFromString("robin .>>>> tvLatestThread mIsMyInfo ").append(this.fragment.mIsMyInfo).toString());
                        // In the Uwants app the title has no count. Elsewhere the total is
                        // appended, for example "title (12)".
                        if (AppUtil.isUwantsApp()) {
                            this.fragment.tvLatestThread.setText(this.fragment.getResources().getString(this.fragment.mIsMyInfo ? R.string.xd_history_myPost : R.string.xd_profile_recent_posts));
                        } else {
                            this.fragment.tvLatestThread.setText(String.format("%s (%s)", new Object[]{this.fragment.mIsMyInfo ? this.fragment.getResources().getString(R.string.xd_history_myPost) : this.fragment.getResources().getString(R.string.xd_profile_recent_posts), Integer.valueOf(NumberUtil.parseInt(myThread.getTotalThreads()))}));
                        }
                    }
                    // The "more" row is removed when the total is 3 or fewer, because every thread
                    // already fits. Unparsable text counts as 0.
                    if (!(this.fragment.wrapperLatestThreadsMore == null || NumberUtil.parseInt(myThread.getTotalThreads(), 0) > 3 || this.fragment.wrapperLatestThreadsMore == null || this.fragment.wrapperLatestThreadsMore.getParent() == null || !(this.fragment.wrapperLatestThreadsMore.getParent() instanceof ViewGroup))) {
                        ((ViewGroup) this.fragment.wrapperLatestThreadsMore.getParent()).removeView(this.fragment.wrapperLatestThreadsMore);
                    }
                    // addAll copies the thread references into this local ArrayList, which the
                    // loop below indexes.
                    threadList.addAll(myThread.getThread());
                    // The list is checked again here. When the wrapper is missing or the list is
                    // empty, the whole recent-threads layout is hidden instead.
                    if (this.fragment.wrapperLatestThreads != null && AppUtil.isValidList(threadList)) {
                        // Old cells are cleared first, so a repeated response replaces the section
                        // instead of appending to it.
                        this.fragment.wrapperLatestThreads.removeAllViews();
                        if (this.fragment.loRecentThreads != null) {
                            this.fragment.loRecentThreads.setVisibility(View.VISIBLE);
                        }
                        // Only indexes 0, 1 and 2 are bound, and rejected cells still use a slot.
                        while (i < threadList.size()) {
                            View cell = LayoutInflater.from(this.fragment.getLifecycleActivity()).inflate(R.layout.cell_userprofile_latest_list, this.fragment.wrapperLatestThreads, false);
                            // true marks this as a thread cell. The click handler uses that flag
                            // to build the URL without a post anchor.
                            if (this.fragment.bindThreadView(cell, threadList.get(i), true)) {
                                this.fragment.wrapperLatestThreads.addView(cell);
                            }
                            // Trace: i runs 0, 1, 2 and the break fires after the cell at index 2
                            // is handled. A list of five therefore inflates cells only for indexes
                            // 0 to 2.
                            int i2 = i + 1;
                            if (i >= 2) {
                                break;
                            }
                            i = i2;
                        }
                    } else if (this.fragment.loRecentThreads != null) {
                        this.fragment.loRecentThreads.setVisibility(View.GONE);
                    }
                    // Whichever of the two sections finishes last scrolls the page to the top.
                    this.fragment.isLatestThreadsLoaded = true;
                    if (this.fragment.isLatestPostsLoaded && this.fragment.scrollView != null) {
                        this.fragment.scrollView.scrollTo(0, 0);
                    }
                }
            }
        }
    }
}
