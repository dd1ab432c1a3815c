/*
 * Hosts the earn-points tutorial in portrait orientation, starting with
 * EarnPointsTutorial_CreatepostFragment. The back button asks for confirmation. Confirming logs
 * which tutorial steps were filled, using the parameters collected by EarnPointsTutorialManager,
 * then resets them, returns RESULT_OK and finishes. Finishing through supportFinishAfterTransition
 * also clears ForumTreeManager's wrapper.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.EarnPointsTutorialManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;

public class EarnPointsTutorialActivity extends BaseFragmentActivity{
    public static final int requestCode = 100;

    @Override
    public void onBackPressed() {
        // super is never called here, so back only opens the dialog. The activity closes only
        // through the confirm button.
        new AlertDialog.Builder(EarnPointsTutorialActivity.this)
                .setMessage(getString(R.string.xd_earnPoints_cancelMessage))
                .setPositiveButton(getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The parameters are read before resetGAParam, so the log records the
                        // state reached in this run.
                        EarnPointsTutorialManager.GALoggingParam param = EarnPointsTutorialManager.getInstance(EarnPointsTutorialActivity.this).getGaParam();
                        GAHelper.log_quit_earnpoints_tutorial(EarnPointsTutorialActivity.this
                                ,param.getIsFidSelected()
                                ,param.getIsTitleFilled()
                                ,param.getIsContentFilled()
                                ,param.getIsReplyFilled());
                        EarnPointsTutorialManager.getInstance(EarnPointsTutorialActivity.this).resetGAParam();
                        // The result is set before finishing so that it is delivered to the
                        // caller.
                        setResult(Activity.RESULT_OK);
                        supportFinishAfterTransition();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.xd_general_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_points_tutorial);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Tablets also get DeviceUtil's density adjustment, after portrait orientation is
        // requested.
        if(DeviceUtil.isTablet(this))
            DeviceUtil.fixScreenDensityIfPossible(this);

        // The first fragment is added only on a fresh start. On recreation the fragment manager
        // restores the existing fragment, and adding it again would stack a duplicate.
        if(savedInstanceState==null){
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.earnPoints_tutorial_container, EarnPointsTutorial_CreatepostFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void supportFinishAfterTransition() {
        super.supportFinishAfterTransition();
        ForumTreeManager.setWrapper(null);
    }
}
