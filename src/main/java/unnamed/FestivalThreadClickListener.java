/*
 * Handles a click on a thread in the home page's festival block. After checking the thread and the
 * header adapter, it logs the click, stops read logging on single-pane screens, logs the thread
 * view, refreshes the fragment's thread bank with the festival threads and posts a ThreadSelection
 * on the default EventBus. The content position is fixed at 4 throughout; only the festival
 * position varies between clicks.
 */
package unnamed;

import android.view.View;

import de.greenrobot.event.EventBus;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.HomeFocusFragment;
import soldelia.forum.app.R;
import soldelia.forum.dto.TFestival;
import soldelia.forum.dto.TThread;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

public final class FestivalThreadClickListener implements View.OnClickListener {
    public final HomeFocusFragment fragment;
    public final TThread thread;
    /**
     * Index of the clicked thread inside the festival list, passed to both log calls.
     */
    public final int festivalPosition;

    public FestivalThreadClickListener(HomeFocusFragment fragment, TThread thread, int festivalPosition) {
        this.fragment = fragment;
        this.thread = thread;
        this.festivalPosition = festivalPosition;
    }

    @Override
    public void onClick(View v) {
        HomeFocusFragment fragment = this.fragment;
        TThread thread = this.thread;
        int festivalPosition = this.festivalPosition;
        // A null thread or one without a valid tid ends the click with no logging and no event.
        if (thread != null && AppUtil.isValidStr(thread.getTid())) {
            HeaderViewAdpater headerViewAdapter = fragment.mHeaderViewAdpater;
            // The festival block sits at content position 4
            if (headerViewAdapter != null && 4 >= headerViewAdapter.getHeaderViewCount()
                    && 4 != fragment.mHeaderViewAdpater.getItemCount() - 1) {
                TUtil.log("general",
                        String.format("handleFestivalThreadItemClick() :: HomeFocusFragment - Festival, contentPos: %s, festivalPos: %s",
                        Integer.valueOf(4), Integer.valueOf(festivalPosition)));
                // generalLog_ReadStop runs only when the host is a ContentActivity that is not in
                // two-panel mode.
                if (fragment.getLifecycleActivity() != null && fragment.getLifecycleActivity() instanceof ContentActivity
                        && !((ContentActivity) fragment.getLifecycleActivity()).isTwoPanel()) {
                    fragment.generalLog_ReadStop();
                }
                fragment.generalLog_ViewThread(fragment.getTabType(), thread, 4, festivalPosition);
                if (AppUtil.isUwantsApp()) {
                    thread.setFid(AppUtil.isValidStr(thread.getFromFid()) ? thread.getFid() : null);
                }
                TFestival festivals = fragment.mFestivals;
                if (festivals != null && festivals.getThreads() != null) {
                    // The bank is refreshed before the event is posted; with no festival data or
                    // no thread list it is left unchanged.
                    fragment.updateThreadsBank(fragment.mFestivals.getThreads());
                }
                EventBus.getDefault().post(new ContentActivity.ThreadSelection(4, thread));
                GAHelper.setGa_from(fragment.getString(R.string.xd_ga_live_festival));
            }
        }
    }
}
