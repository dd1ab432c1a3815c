package unnamed;

import android.view.View;

import soldelia.forum.ads.VponSplashActivity$2;

/*
    VponSplashFinishClickListener class
    -> Handling the action to finish the Vpon splash activity
 */
public final class VponSplashFinishClickListener implements View.OnClickListener {

    public final VponSplashActivity$2 activityRef;

    public VponSplashFinishClickListener(VponSplashActivity$2 activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onClick(View v) {
        // Any click finishes the activity reached through activityRef.this$0, closing the splash
        // screen.
        activityRef.this$0.finish();
    }

}
