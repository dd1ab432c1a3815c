/*
 * Asks for confirmation in a dialog titled with the thread's subject. On OK, it calls
 * ForumAdminUtil.fireApi_moveFocusThreadToFid62 with the thread's tid and the flag opposite to its
 * current focus state, and leaves this screen open for ForumAdminUtil to close. Cancel, back or
 * dismissing the dialog finishes the screen. A missing thread or tid closes the screen before any
 * dialog appears.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import soldelia.forum.dto.TThread;
import soldelia.forum.util.ForumAdminUtil;

/**
 * Makes the thread ARGS_THREAD a focus thread, or takes it out of the focus threads when it is
 * one, after the moderator confirms. ForumAdminUtil sends the request, tells the result and
 * closes this screen.
 */
public class AdminMoveFocusThreadActivity extends BaseActivity {

    public TThread mThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThread = getIntent() != null ? (TThread) getIntent().getSerializableExtra("ARGS_THREAD") : null;
        if (mThread == null || mThread.getTid() == null) {
            finish();
            return;
        }
        // Read once, before the dialog, so the flag sent reflects the thread's state when the
        // screen opened.
        final boolean isFocus = ForumAdminUtil.isFocusThread(mThread);
        new AlertDialog.Builder(this)
                .setTitle(mThread.getSubject())
                .setMessage(R.string.xd_admin_function_button)
                .setPositiveButton(R.string.xd_general_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A focus thread sends "0" to take it out; any other thread sends "1".
                        ForumAdminUtil.fireApi_moveFocusThreadToFid62(AdminMoveFocusThreadActivity.this, mThread.getTid(), isFocus ? "0" : "1");
                    }
                })
                .setNegativeButton(R.string.xd_general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
