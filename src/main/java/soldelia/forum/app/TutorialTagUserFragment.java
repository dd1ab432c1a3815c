/*
 * Tutorial overlay about tagging users. Unlike the base behaviour, tapping the backdrop does not
 * dismiss it, and the noted button records the tutorial as fired before closing.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import soldelia.forum.util.TutorialShowcaseManager;

public class TutorialTagUserFragment extends TutorialBaseFragment {
    public View btnNoted;
    public RelativeLayout rootTutorial;

    public static TutorialTagUserFragment newInstance() {
        TutorialTagUserFragment fragment = new TutorialTagUserFragment();
        return fragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tutorial_layout_user_tag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootTutorial = view.findViewById(R.id.rootTutorial);
        btnNoted =  view.findViewById(R.id.btnNoted);

        // Replaces the dismiss listener set by super.onViewCreated with an empty one, so this must
        // stay after the super call. Both views must exist in the layout, or these calls throw
        // NullPointerException.
        rootTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btnNoted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tutorial is marked fired under "CreatePostTagUser" before dismissal; a close
                // button wired by the base class would dismiss without marking it.
                TutorialShowcaseManager.setFired(getLifecycleActivity(), "CreatePostTagUser");
                onBackPressed();
            }
        });
    }
}
