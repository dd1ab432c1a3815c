/*
 * Tints the framework media controller's seek bar in app colors once the controller is attached to
 * an anchor. The bar has no public handle, so it is found in the root view by resolving the
 * platform id name "mediacontroller_progress" at run time, and both its progress and indeterminate
 * drawables get color filters.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;

public class NWMediaController extends MediaController {

    public NWMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NWMediaController(Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        // The lookup comes after super.setAnchorView, which is where the framework controller
        // builds its content view.
        View rootView = getRootView();
        ProgressBar seekBar = (ProgressBar)rootView.findViewById(
                Resources.getSystem().getIdentifier("mediacontroller_progress", "id", "android"));
        // SRC_IN keeps each drawable's shape and replaces its colour.
        seekBar.getProgressDrawable().setColorFilter(
                getContext().getResources().getColor(R.color.app_orange), PorterDuff.Mode.SRC_IN);
        seekBar.getIndeterminateDrawable().setColorFilter(
                getContext().getResources().getColor(R.color.selected_orange), PorterDuff.Mode.SRC_IN);
    }
}
