/*
 * Shows a cancelable, transparent intro dialog with a close button and a "do not show" checkbox.
 * However the dialog is closed, if the box is checked it marks the "ViewThreadSubscribeAuthorOnly"
 * tutorial as fired through TutorialShowcaseManager.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import soldelia.forum.util.TutorialShowcaseManager;

public class DlgIntroAuthorOnlyNotification extends Dialog
{
    public DlgIntroAuthorOnlyNotification(final Activity activity)
    {
        super(activity, R.style.TransparentDialog);
        // With a null activity the constructor stops after super, leaving a dialog with no content
        // and no listeners.
        if(activity==null) return;

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        getWindow().getAttributes().windowAnimations = R.style.GrowFromMiddleDialogAnimation;
        View rootView = activity.getLayoutInflater().inflate(R.layout.dlg_intro_author_only_notification, null);
        setContentView(rootView);
        {
            rootView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        final CheckBox cbDoNotShow = (CheckBox)rootView.findViewById(R.id.cbDoNotShow);
        // The check runs in the dismiss listener rather than on the close button. This way closing
        // by the button, by a touch outside or by back all record the checkbox choice.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(cbDoNotShow!=null){
                    if(cbDoNotShow.isChecked()){
                        TutorialShowcaseManager.getInstance(activity);
                        TutorialShowcaseManager.setFired(activity, "ViewThreadSubscribeAuthorOnly");
                    }
                }
            }
        });
    }
}
