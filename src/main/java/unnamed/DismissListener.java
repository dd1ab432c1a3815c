/*
 * On dismiss, stops the video view if there is one. Then, if the opt-out box is ticked, it records
 * the key "ViewThreadSwipeTids" as fired through TutorialShowcaseManager, using the activity it
 * was built with.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;

import soldelia.forum.app.DlgIntroPostListSwipe;
import soldelia.forum.util.TutorialShowcaseManager;

/**
 * Stops the swipe intro video when the dialog closes. If "do not show" is ticked, the swipe
 * tutorial key is marked as fired, so the post list does not show the dialog again.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final DlgIntroPostListSwipe dialog;
    /**
     * May be null. In that case the opt-out is never recorded, whatever the user did.
     */
    public final CheckBox cbDoNotShow;
    public final Activity activity;

    public DismissListener(DlgIntroPostListSwipe dialog, CheckBox cbDoNotShow, Activity activity) {
        this.dialog = dialog;
        this.cbDoNotShow = cbDoNotShow;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        DlgIntroPostListSwipe dialog = this.dialog;
        // The video view may be null, so playback is stopped only when one exists.
        if (dialog.videoview != null) {
            dialog.videoview.stopPlayback();
        }
        // Close, back and outside touch all end here, so the checkbox is read on every exit path.
        if (cbDoNotShow != null && cbDoNotShow.isChecked()) {
            // The getInstance result is unused. The call comes before the static setFired, which
            // takes the activity directly.
            TutorialShowcaseManager.getInstance(activity);
            TutorialShowcaseManager.setFired(activity, "ViewThreadSwipeTids");
        }
    }
}
