/*
 * Observes the thread list API response for the style page fragment. A status with ordinal 1
 * schedules a list refresh 500 ms later, replacing any refresh still waiting; ordinal 2 dismisses
 * the first-loading dialog and shows and logs the error message; other statuses change nothing.
 * After any non-null response the stored value is cleared back to null.
 */
package unnamed;

import android.app.Dialog;

import androidx.lifecycle.Observer;

import soldelia.forum.app.stylepage.StylePageThreadListFragment;
import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.vm.StylePageThreadListViewModel;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

public final class StylePageThreadListResponseObserver implements Observer {
    public final StylePageThreadListFragment fragment;

    public StylePageThreadListResponseObserver(StylePageThreadListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        StylePageThreadListFragment fragment = this.fragment;
        ApiResponse response = (ApiResponse) obj;
        // Holds the fragment's monitor while reading and replacing
        // mScheduleToUpdateListViewAction, so the cancel and repost happen as one step for any
        // code locking the same fragment.
        synchronized (fragment) {
            if (response != null) {
                // Branches compare the enum ordinal, so reordering the ApiResponse status
                // constants changes which branch runs.
                int ordinal = response.status.ordinal();
                if (ordinal != 1) {
                    if (ordinal == 2) {
                        // The dialog may already be gone, so it is dismissed only if present.
                        Dialog dlgFirstLoading = fragment.dlgFirstLoading;
                        if (dlgFirstLoading != null) {
                            dlgFirstLoading.dismiss();
                        }
                        AppUtil.showDlg(fragment.getLifecycleActivity(),
                                VolleyErrorHelper.getMessage(response.error, fragment.getLifecycleActivity()));
                        TUtil.logError(StylePageThreadListFragment.TAG,
                                String.format("API called FAIL, error:\n %s",
                                VolleyErrorHelper.getMessage(response.error, fragment.getLifecycleActivity())));
                    }
                } else {
                    // replace any pending list update with a fresh one
                    Runnable mScheduleToUpdateListViewAction = fragment.mScheduleToUpdateListViewAction;
                    if (mScheduleToUpdateListViewAction != null) {
                        fragment.mHandler.removeCallbacks(mScheduleToUpdateListViewAction);
                    }
                    StylePageThreadListUpdateTask updateTask = new StylePageThreadListUpdateTask(fragment);
                    fragment.mScheduleToUpdateListViewAction = updateTask;
                    // Works as a debounce: three success responses 100 ms apart each cancel the
                    // previous task, so a single update runs 500 ms after the last one.
                    fragment.mHandler.postDelayed(updateTask, 500L);
                }
            }
        }
        // The reset runs outside the lock and is skipped when there is no view model or the
        // response was null.
        StylePageThreadListViewModel viewModel = fragment.viewModel;
        if (viewModel != null && response != null) {
            // Resets the stored value after handling a response; postValue applies it later, on
            // the main thread. The reset itself (null) is not reset again.
            viewModel.threadsApiResponse().postValue(null);
        }
    }
}
