/*
 * Observer of the posts ApiResponse, switching on the status ordinal. On success it closes the
 * wait dialog, may run the slide-up animation, and schedules a list refresh 500 ms later on the
 * fragment's mHandler. On error it closes the dialog and shows and logs the Volley error text.
 */
package unnamed;

import android.view.View;

import androidx.lifecycle.Observer;

import soldelia.forum.app.stylepage.StylePagePostListFragment;
import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

/**
 * Follows the posts requests of the style page post list: the progress view shows while one
 * loads; a success slides the content up on the first load and schedules a list refresh; an
 * error is shown in a dialog.
 */
public final class PostsResponseObserver implements Observer {
    public final StylePagePostListFragment fragment;

    public PostsResponseObserver(final StylePagePostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(final Object o) {
        final StylePagePostListFragment fragment = this.fragment;
        final ApiResponse apiResponse = (ApiResponse) o;
        // The whole switch runs under the fragment's monitor, so it does not interleave with other
        // code that locks on the same fragment.
        synchronized (fragment) {
            // A null update is ignored.
            if (apiResponse != null) {
                // status ordinal 0 is loading, 1 success and 2 error, as for the threads observer
                switch (apiResponse.status.ordinal()) {
                    case 0: {
                        // Loading touches only the progress view, and only when that view exists.
                        if (fragment.progressView != null) {
                            fragment.progressView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case 1: {
                        // The wait dialog is closed before the animation and the scheduling, so
                        // the refresh always runs with the dialog gone.
                        fragment.closeWaitDialog();
                        // The section title preview stays visible until the content first slid up.
                        if (fragment.previewSectionTitle != null && fragment.previewSectionTitle.getVisibility() == View.VISIBLE) {
                            fragment.animContentToTop();
                        }
                        // cancelScheduleToUpdateListView runs before the new
                        // UpdateListViewRunnable is stored in mScheduleToUpdateListViewAction and
                        // posted. The field therefore always refers to the most recently scheduled
                        // refresh; for example, two successes in quick succession leave it
                        // pointing at the second.
                        fragment.cancelScheduleToUpdateListView();
                        fragment.mHandler.postDelayed((Runnable) (fragment.mScheduleToUpdateListViewAction = new UpdateListViewRunnable(fragment)), 500L);
                        break;
                    }
                    case 2: {
                        fragment.closeWaitDialog();
                        // The dialog and the log line both use VolleyErrorHelper.getMessage with
                        // the same error and activity, so the user sees the text that is logged.
                        AppUtil.showDlg(fragment.getLifecycleActivity(), VolleyErrorHelper.getMessage(apiResponse.error, fragment.getLifecycleActivity()));
                        TUtil.logError(StylePagePostListFragment.TAG, String.format("API called FAIL, error:\n %s", VolleyErrorHelper.getMessage(apiResponse.error, fragment.getLifecycleActivity())));
                        break;
                    }
                    // Any other status ordinal is ignored.
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
