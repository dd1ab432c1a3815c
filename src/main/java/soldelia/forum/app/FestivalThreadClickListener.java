/*
 * Opens the festival thread when its view is tapped, treating the entry as adapter position 4.
 * onClick works on the shared ThreadFragment: it tags the thread for A/B logging, logs the view,
 * refreshes the thread bank from the festival list, asks the fragment to show the thread, then
 * records the selection in both mListSelection and the header adapter.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TThreadList;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

public class FestivalThreadClickListener implements View.OnClickListener {

    public final ThreadFragment fragment;
    public final TThread festivalThread;
    /**
     * Index of the thread within the festival list; it goes to generalLog_ViewThread as the extra
     * position, where a regular list click passes -1.
     */
    public final int festivalPos;
    public FestivalThreadClickListener(ThreadFragment fragment, TThread festivalThread, int festivalPos) {
        this.fragment = fragment;
        this.festivalThread = festivalThread;
        this.festivalPos = festivalPos;
    }

    @Override
    public void onClick(View view) {
        TThread thread = festivalThread;
        if (thread != null && AppUtil.isValidStr(thread.getTid())) {
            // the festival entry is handled as adapter position 4
            HeaderViewAdpater adapter = fragment.mHeaderViewAdpater;
            // The header count must not exceed 4, which keeps the list index computed below from
            // going negative.
            if (adapter != null && 4 >= adapter.getHeaderViewCount()) {
                // Turns the fixed adapter position into a list index by removing the headers; for
                // example, with 1 header the index is 3.
                int itemPos = 4 - fragment.mHeaderViewAdpater.getHeaderViewCount();
                // Nothing happens when position 4 is the adapter's last item.
                if (4 != fragment.mHeaderViewAdpater.getItemCount() - 1) {
                    thread.setAB_sessionCode(fragment.getABTestSessionCode());
                    thread.setAB_tr_ref(AB_GeneralLog.VALUE_TR_REF_THREADLIST);
                    TUtil.log("general", "handleFestivalThreadItemClick() :: ThreadFragment - Festival");
                    if (fragment.getLifecycleActivity() != null
                            && fragment.getLifecycleActivity() instanceof ContentActivity
                            && !((ContentActivity) fragment.getLifecycleActivity()).isTwoPanel()) {
                        fragment.generalLog_ReadStop();
                    }
                    fragment.generalLog_ViewThread(thread, itemPos, festivalPos);
                    if (AppUtil.isUwantsApp()) {
                        // The thread's fid becomes the fragment's fid when the thread carries a
                        // fromFid, and null otherwise.
                        thread.setFid(AppUtil.isValidStr(thread.getFromFid()) ? fragment.getFid() : null);
                    }
                    TThreadList listThread = fragment.mListThread;
                    if (listThread != null && listThread.getFestival() != null
                            && fragment.mListThread.getFestival().getThreads() != null) {
                        // The festival's own thread list goes to updateThreadsBank before
                        // viewThread, where a regular item click passes mThreads.
                        fragment.updateThreadsBank(fragment.mListThread.getFestival().getThreads());
                    }
                    fragment.viewThread(new ContentActivity.ThreadSelection(itemPos, festivalThread));
                    GAHelper.setGa_from(fragment.getString(R.string.xd_ga_threadList_festival));
                    fragment.mListSelection = itemPos;
                    fragment.mHeaderViewAdpater.setSelection(itemPos);
                }
            }
        }
    }
}
