/*
 * Picks the default crop ratio by simulating a click on the first child of the activity's ratio
 * container, so that child's own click handler applies the selection. With no ratio views yet
 * nothing is clicked, and the log line is written either way.
 */
package unnamed;

import soldelia.forum.app.TestCropRotateActivity;
import soldelia.forum.util.TUtil;

/*
    Runnable to select the first (default) crop ratio.
 */
public final class CropRatioDefaultRunnable implements Runnable {
    public final TestCropRotateActivity activity;

    public CropRatioDefaultRunnable(TestCropRotateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.wrapperRatio.getChildCount() > 0)
            activity.wrapperRatio.getChildAt(0).performClick();

        TUtil.log("EditPicCrop", String.format("initDefaultRatioCrop()"));
    }
}
