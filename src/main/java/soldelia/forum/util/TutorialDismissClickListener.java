/*
 * Dismisses the first-use drag tutorial: it records in preferences that the tutorial was seen,
 * then hides and removes the layer with id rlTutorLayer from the video container.
 */
package soldelia.forum.util;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import soldelia.forum.app.R;

public class TutorialDismissClickListener implements View.OnClickListener {
    private final VideoHelper helper;
    private final Context context;

    public TutorialDismissClickListener(VideoHelper helper, Context context) {
        this.helper = helper;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Saved before the view work, so the tutorial is not offered again even when the container
        // is already gone.
        helper.setTutorialShown(context, true);
        if (helper.rlContainer != null
                && helper.rlContainer.findViewById(R.id.rlTutorLayer) != null) {
            helper.rlContainer.findViewById(R.id.rlTutorLayer).setVisibility(View.GONE);
            // Once removed, isTutorialShowing returns false and the exit and full-screen buttons
            // respond again.
            helper.rlContainer.removeView(helper.rlContainer.findViewById(R.id.rlTutorLayer));
        }
    }
}
