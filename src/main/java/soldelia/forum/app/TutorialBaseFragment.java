/*
 * Dismissal wiring shared by tutorial fragments. Once a subclass's layout exists, tapping the root
 * overlay or the close button routes to onBackPressed, which forwards to the host activity; in the
 * Uwants build the noted text does the same. Views missing from a layout are skipped, so
 * subclasses can use any mix of these ids.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import soldelia.forum.util.AppUtil;

public class TutorialBaseFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View rootTutorial = view.findViewById(R.id.rootTutorial);
        if (rootTutorial != null) {
            rootTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        ImageView btnClose = view.findViewById(R.id.btnClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        if (AppUtil.isUwantsApp()) {
            TextView tvNoted = view.findViewById(R.id.tvNoted);
            if (tvNoted != null) {
                tvNoted.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
    }

    /**
     * Does nothing while the fragment is detached from an activity.
     */
    public void onBackPressed() {
        if (getLifecycleActivity() != null)
            getLifecycleActivity().onBackPressed();
    }
}
