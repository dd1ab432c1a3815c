/*
 * LiveData observer that turns each ApiResponse into UI actions on the style page post list
 * fragment. While holding a lock on the fragment, an error status closes the wait dialog and both
 * shows and logs the message. A refresh status replaces any pending list update with a new one due
 * 500 ms later.
 */
package unnamed;

import androidx.lifecycle.Observer;

import soldelia.forum.app.stylepage.StylePagePostListFragment;
import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

/**
 * Handles an API response status, then posts null to threadsApiResponse.
 */
public final class StylePageResponseObserver implements Observer {
    public final StylePagePostListFragment fragment;

    public StylePageResponseObserver(final StylePagePostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(final Object o) {
        final StylePagePostListFragment fragment = this.fragment;
        final ApiResponse apiResponse = (ApiResponse)o;
        // This block is serialised against any other code that locks on the same fragment.
        synchronized (fragment) {
            if (apiResponse != null) {
                // status ordinal 2 reports an error, ordinal 1 schedules a list refresh
                switch (apiResponse.status.ordinal()) {
                    // Other statuses, such as ordinal 0, change nothing here but still lead to the
                    // reset below.
                    default: {
                        break;
                    }
                    case 2: {
                        fragment.closeWaitDialog();
                        AppUtil.showDlg(fragment.getLifecycleActivity(), VolleyErrorHelper.getMessage(apiResponse.error, fragment.getLifecycleActivity()));
                        TUtil.logError(StylePagePostListFragment.TAG, String.format("API called FAIL, error:\n %s", VolleyErrorHelper.getMessage(apiResponse.error, fragment.getLifecycleActivity())));
                        break;
                    }
                    case 1: {
                        fragment.cancelScheduleToUpdateListView();
                        // Each refresh first cancels the pending update and then posts a new one
                        // 500 ms ahead. The runnable is kept in mScheduleToUpdateListViewAction so
                        // that cancel can reach it, and responses less than 500 ms apart therefore
                        // keep pushing the update back.
                        fragment.mHandler.postDelayed((Runnable)(fragment.mScheduleToUpdateListViewAction = new UpdateListViewRunnable(fragment)), 500L);
                        break;
                    }
                }
            }
        }
        // The reset follows a response only (a null is the reset itself), and postValue may be
        // called from any thread.
        final StylePagePostListViewModel viewModel = fragment.viewModel;
        if (viewModel != null && apiResponse != null) {
            viewModel.threadsApiResponse().postValue(null);
        }
    }
}
