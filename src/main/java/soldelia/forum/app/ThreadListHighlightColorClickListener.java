/*
 * Handles a tap on a palette cell. It always closes the admin panel, then, when a thread is set,
 * shows mProgressView and opens a confirmation dialog whose positive button is
 * ThreadListHighlightConfirmClickListener, which sends the request for pos, and whose negative
 * button is ThreadListHighlightCancelClickListener, which only hides progress. Both buttons and
 * the request handlers reach fragment, thread and colorNames through this object.
 */
package soldelia.forum.app;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import soldelia.forum.dto.TThread;

/**
 * Palette cell click: closes the panel, shows progress, then asks for confirmation. The last name
 * index gets the cancel-highlight message. With 9 names, position 8 gets it.
 */
public class ThreadListHighlightColorClickListener implements AdapterView.OnItemClickListener {
    public final ThreadFragment fragment;
    public final TThread thread;
    public final String[] colorNames;

    public ThreadListHighlightColorClickListener(ThreadFragment threadFragment, TThread thread, String[] colorNames) {
        this.fragment = threadFragment;
        this.thread = thread;
        this.colorNames = colorNames;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Runs before the null check, so the panel closes even when there is no thread.
        this.fragment.hideAdminControlPanel();
        if (this.thread == null) {
            return;
        }
        this.fragment.mProgressView.setVisibility(View.VISIBLE);
        // Progress stays visible until a dialog button or a request handler hides it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.fragment.getActivity());
        alertDialogBuilder.setMessage(pos == this.colorNames.length - 1 ? this.fragment.getString(R.string.xd_admin_cancelHighlight) : this.fragment.getString(R.string.xd_admin_confirmHighlight));
        // pos is passed as it is, and the confirm listener wraps it with a modulo over colorNames.
        alertDialogBuilder.setPositiveButton(R.string.xd_general_confirm, new ThreadListHighlightConfirmClickListener(this, pos));
        alertDialogBuilder.setNegativeButton(R.string.xd_general_cancel, new ThreadListHighlightCancelClickListener(this));
        alertDialogBuilder.show();
    }
}
