/*
 * A Volley error listener that handles common failures in a fixed order and reports whether it
 * did. A custom message dialog comes first, then a no-network indicator for network and server
 * errors, then a non-cancelable dialog for service status "-200". Subclasses override
 * handleErrorResponse, call super first, and act only when it returns false. Only the application
 * context is held strongly; an Activity is held through a weak reference.
 */
package soldelia.forum.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.R;
import soldelia.forum.dto.TStatus;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.SingletonMsgDialog;

public class BaseErrorListener implements Response.ErrorListener {
    public Context context;
    public String errMsg = null;
    public WeakReference<Activity> mActivity;

    /**
     * A null context falls back to the application context; if that is also null, construction
     * throws IllegalStateException.
     */
    public BaseErrorListener(Context context) {
        if (context == null) {
            context = BaseApplication.getAppContext();
        }
        if (context == null) {
            throw new IllegalStateException("BaseErrorListener init data cannot be NULL");
        }
        // mActivity stays null for a non-Activity context, so every UI branch below is then
        // skipped.
        this.context = context.getApplicationContext();
        if (context instanceof Activity) {
            this.mActivity = new WeakReference<Activity>((Activity) context);
        }
    }

    public BaseErrorListener(Context context, String errMsg) {
        this(context);
        this.errMsg = errMsg; // This overrides the default error message behavior.
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns true when the error was handled, and false for a null error or an unhandled type so
     * subclasses can go on.
     */
    public boolean handleErrorResponse(VolleyError error) {
        if (error != null) {
            // Show the custom error message if one was given
            if (mActivity != null && mActivity.get() != null && AppUtil.isValidStr(errMsg)) {
                // The custom message wins over the error type: any error shows errMsg when the
                // activity is alive and errMsg is valid.
                AppUtil.showDlg(mActivity.get(), errMsg);
                return true;
            }
            if (error instanceof NetworkError || error instanceof ServerError) {
                error.getMessage();
                // The indicator is shown only for a ContentActivity, but the method returns true
                // even when no activity is present.
                if (mActivity != null && mActivity.get() != null && mActivity.get() instanceof ContentActivity) {
                    ((ContentActivity) mActivity.get()).showNoNetworkIndicator(-1);
                }

                return true;
            } else if (error instanceof NWServiceStatusError) {
                TStatus status = ((NWServiceStatusError) error).getTstatus();
                // Only status code "-200" is handled; other codes and a null status fall through
                // to false.
                if (status != null && "-200".equals(status.getCode())) {
                    if (mActivity != null && mActivity.get() != null) {
                        AlertDialog dialog = SingletonMsgDialog.getDialog(mActivity.get());
                        if (dialog != null) {
                            // A non-cancelable dialog can be closed only by its OK button, whose
                            // listener is empty and relies on the dialog's default button
                            // behaviour.
                            dialog.setCancelable(false);
                            dialog.setMessage(status.getMessage());
                            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.xd_general_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            dialog.show();
                        }
                    }
                    // Returns true even when the activity is gone or no dialog was available.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The handled flag is discarded here; it only matters to subclasses.
        handleErrorResponse(error);
    }
}
