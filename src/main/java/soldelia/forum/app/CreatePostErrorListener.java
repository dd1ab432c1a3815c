/*
 * Reports a failed post creation to the user. It logs an unsuccessful-thread analytics event with
 * the fid, the attachment count and the error text, then closes the wait dialog and re-enables the
 * submit button so the user can retry.
 */
package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.VolleyErrorHelper;

class CreatePostErrorListener extends ToastErrorListener {

    private final CreatePostTask task;

    CreatePostErrorListener(final CreatePostTask task, Context ctx) {
        super(ctx);
        this.task = task;
    }

    @Override
    public boolean handleErrorResponse(VolleyError error) {
        String errorMsg = VolleyErrorHelper.getMessage(error, task.fragment.getLifecycleActivity());
        // GA
        GAHelper.log_Unsuccessfully_Create_New_Thread_event(
                task.fragment.getLifecycleActivity(),
                "create",
                task.ga_gid,
                task.ga_gidName,
                task.fragment.getFid(),
                task.ga_fidName,
                task.fragment.mPostDraft.getLocalAttachments() == null ? "0" : task.fragment.mPostDraft.getLocalAttachments().size() + "",
                errorMsg);
        // Close dialog
        AppUtil.closeWaitDialog();
        task.fragment.setBtnSubmitEnabled(true);
        // A dialog is shown only when the toast base handler returns false and the activity is
        // still attached, so the same error is not reported twice.
        if (!super.handleErrorResponse(error) && task.fragment.getLifecycleActivity() != null) {
            AppUtil.showDlg(task.fragment.getLifecycleActivity(), errorMsg);
        }
        // Returns true in every path, so the error counts as handled even when no dialog was
        // shown.
        return true;
    }
}
