package soldelia.forum.app;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import soldelia.forum.dto.TThread;

/**
 * Palette cell click: closes the panel, shows progress, then asks for confirmation. The last name
 * index gets the cancel-highlight message. With 9 names, position 8 gets it.
 */
public class ThreadFragment$21 implements AdapterView.OnItemClickListener {
    public final ThreadFragment this$0;
    public final TThread val$thread;
    public final String[] val$colorNames;

    public ThreadFragment$21(ThreadFragment threadFragment, TThread thread, String[] colorNames) {
        this.this$0 = threadFragment;
        this.val$thread = thread;
        this.val$colorNames = colorNames;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        this.this$0.hideAdminControlPanel();
        if (this.val$thread == null) {
            return;
        }
        this.this$0.mProgressView.setVisibility(View.VISIBLE);
        // Progress stays visible until a dialog button or a request handler hides it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.this$0.getActivity());
        alertDialogBuilder.setMessage(pos == this.val$colorNames.length + -1 ? this.this$0.getString(R.string.xd_admin_cancelHighlight) : this.this$0.getString(R.string.xd_admin_confirmHighlight));
        alertDialogBuilder.setPositiveButton(R.string.xd_general_confirm, new ThreadFragment$21$1(this, pos));
        alertDialogBuilder.setNegativeButton(R.string.xd_general_cancel, new ThreadFragment$21$2(this));
        alertDialogBuilder.show();
    }
}
