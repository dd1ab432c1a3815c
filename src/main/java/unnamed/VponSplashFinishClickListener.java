package unnamed;

import android.view.View;

import soldelia.forum.ads.VponSplashActivity;

/*
    VponSplashFinishClickListener class
    -> Handling the action to finish the Vpon splash activity
 */
public final class VponSplashFinishClickListener implements View.OnClickListener {

    public final VponSplashActivity activityRef;

    public VponSplashFinishClickListener(VponSplashActivity activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onClick(View v) {
        // Any click finishes the splash activity, closing the splash screen.
        activityRef.finish();
    }

}
