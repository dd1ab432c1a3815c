package soldelia.forum.app;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import soldelia.forum.dto.TNavigation;
import soldelia.forum.util.AppUtil;

public class PostListControlPanelFragment$19 implements AdapterView.OnItemClickListener {
    public final PostListControlPanelFragment this$0;
    public final String[] val$colorNames;

    public PostListControlPanelFragment$19(PostListControlPanelFragment fragment, String[] colorNames) {
        super();
        this$0 = fragment;
        val$colorNames = colorNames;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this$0.dlgHighlight != null) {
            this$0.dlgHighlight.dismiss();
        }
        if (this$0.getLifecycleActivity() == null) {
        } else if (this$0.mThread == null) {
        } else {
            TNavigation navigation = this$0.mThread.getNavigation();
            if (navigation == null) {
                return;
            }

            // The wait dialog shown here stays up behind the confirm dialog. The cancel button and
            // back/outside cancel both close it, so it is not left open.
            AppUtil.showWaitDialog(this$0.getLifecycleActivity(), R.style.FullScreenTransparentWithoutDimDialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(this$0.getLifecycleActivity());
            // The last colour name index gets the cancel-highlight message; every other position
            // gets the confirm-highlight message.
            if (position == val$colorNames.length - 1) {
                builder.setMessage(this$0.getString(R.string.xd_admin_cancelHighlight));
            } else {
                builder.setMessage(this$0.getString(R.string.xd_admin_confirmHighlight));
            }
            builder.setPositiveButton(R.string.xd_general_confirm, new PostListControlPanelFragment$19$1(this, navigation, position));
            builder.setNegativeButton(R.string.xd_general_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtil.closeWaitDialog();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AppUtil.closeWaitDialog();
                }
            });
            builder.show();
        }
    }
}
