/*
 * Handles taps and long-presses on rows of the fragment's thread list. A tap maps the adapter
 * position to an index in mThreads, tags and logs the thread, refreshes the thread bank, asks the
 * fragment to show the thread, then stores the selection. A long-press by a moderator builds an
 * admin control panel in a BottomSheet. The sheet is shown, the disabler attached and the row
 * highlighted only when an admin session is already active; ThreadDisableBottomSheetCallback
 * reverses these steps on dismissal.
 */
package soldelia.forum.app;

import android.view.View;
import android.view.ViewGroup;

import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.dto.TThread;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.ui.BottomSheet;
import soldelia.forum.ui.NWRecyclerClickSupport;
import soldelia.forum.ui.RecyclerViewDisabler;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumAdminUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

public class ThreadItemClickListener implements NWRecyclerClickSupport.OnItemClickListener {

    public final ThreadFragment fragment;
    public ThreadItemClickListener (ThreadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(ViewGroup parent, View view, int position) {
        final ThreadFragment ctx = fragment;

        // With an empty or missing list there is nothing to open.
        if (ctx.mThreads == null || ctx.mThreads.size() <= 0)
            return;
        if (ctx.mHeaderViewAdpater == null || position < ctx.mHeaderViewAdpater.getHeaderViewCount())
            return;

        // For example, with 2 headers, adapter position 5 maps to mThreads index 3.
        int itemPos = position - ctx.mHeaderViewAdpater.getHeaderViewCount();

        // The last adapter position is never treated as a thread.
        if (position == ctx.mHeaderViewAdpater.getItemCount() - 1)
            return;

        TThread thread = ctx.mThreads.get(itemPos);
        thread.setAB_sessionCode(ctx.getABTestSessionCode());
        thread.setAB_tr_ref(AB_GeneralLog.VALUE_TR_REF_THREADLIST);
        TUtil.log("general", "handleThreadItemClick(int position) :: ThreadFragment");
        // Reading is stopped only in the single-panel ContentActivity layout.
        if (ctx.getLifecycleActivity() != null
                && ctx.getLifecycleActivity() instanceof ContentActivity
                && !((ContentActivity) ctx.getLifecycleActivity()).isTwoPanel()) {
            ctx.generalLog_ReadStop();
        }
        // -1 marks a plain list click, as opposed to the festival entry's position.
        ctx.generalLog_ViewThread(thread, itemPos, -1);
        if (AppUtil.isUwantsApp()) {
            thread.setFid(AppUtil.isValidStr(thread.getFromFid()) ? ctx.getFid() : null);
        }
        ctx.updateThreadsBank(ctx.mThreads);
        ctx.viewThread(new ContentActivity.ThreadSelection(itemPos, thread));
        GAHelper.setGa_from(ctx.getString(R.string.xd_ga_threadList));
        ctx.mListSelection = itemPos;
        ctx.mHeaderViewAdpater.setSelection(itemPos);
    }

    @Override
    public void onLongClick(final ViewGroup parent, final View view, final int position) {
        final ThreadFragment ctx = fragment;

        if (!AppUtil.isValidList(ctx.mThreads))
            return;
        if (ctx.mHeaderViewAdpater == null || position < ctx.mHeaderViewAdpater.getHeaderViewCount())
            return;
        if (position == ctx.mHeaderViewAdpater.getItemCount() - 1)
            return;

        int itemPos = position - ctx.mHeaderViewAdpater.getHeaderViewCount();

        // Only when the list reports the moderator flag "1" is the admin panel offered.
        if (!"1".equals(ctx.mListThread.getIsmoderator())) {
            return;
        }

        final TThread thread = ctx.mThreads.get(itemPos);

        // With this feature flag on, a thread whose fromFid differs from the fragment's fid gets
        // no panel.
        if (Feature.UWANTS_SP27_SELECTED_THREAD_TO_FID_4 &&
                AppUtil.isValidStr(ctx.getFid()) && thread != null && AppUtil.isValidStr(thread.getFromFid()) &&
                !ctx.getFid().equals(thread.getFromFid())) {
            return;
        }

        View adminControlPanel = ForumAdminUtil.makeAdminControlPanel(ctx.getLifecycleActivity(),
            new ThreadListAdminPanelItemClickListener(ctx, thread, view), thread);

        // The sheet is stored on the fragment and first given a callback that only clears the row
        // highlight.
        ctx.mBottomSheet = BottomSheet.make(ctx.mFabNewPost, adminControlPanel)
            .setClickThrough(false)
            .setCallback(new ThreadBottomSheetCallback(ctx, view));

        // Only with an active admin session is the sheet shown. Its callback is swapped for one
        // that also removes the disabler, which is then added to the list as an item touch
        // listener.
        if (ForumAdminUtil.checkIfAdminSessionActive(ctx.getLifecycleActivity(),
            new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("adminThread"))) {
            RecyclerViewDisabler disabler = new RecyclerViewDisabler();
            if (ctx.mBottomSheet != null) {
                ctx.mBottomSheet.setCallback(new ThreadDisableBottomSheetCallback(ctx, view, disabler));
                ctx.mBottomSheet.show();
            }
            ctx.mRvThread.addOnItemTouchListener(disabler);
            view.setActivated(true);
        }
    }
}
