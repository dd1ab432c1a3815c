/*
 * Hosts ReportPostFragment for reporting a post. It hands the fragment the thread, post, user
 * name, group and forum ids read from the launching intent under the ARGS_* keys.
 */
package soldelia.forum.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Report Post activity.
 */
public class ReportPostActivity extends BaseFragmentActivity {

    public static final String ARGS_PID = "ARGS_PID";
    public static final String ARGS_TID = "ARGS_TID";
    public static final String ARGS_USERNAME = "ARGS_USERNAME";
    public static final String ARGS_GID = "ARGS_GID";
    public static final String ARGS_FID = "ARGS_FID";
    public ReportPostActivity() { super(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_post);

        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragment with its arguments, and replacing it again would throw away its restored state.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content,
                    ReportPostFragment.newInstance(getIntent().getStringExtra(ARGS_TID),
                            getIntent().getStringExtra(ARGS_PID),
                            getIntent().getStringExtra(ARGS_USERNAME),
                            getIntent().getStringExtra(ARGS_GID),
                            getIntent().getStringExtra(ARGS_FID)
                    ));
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the whole activity through supportFinishAfterTransition, which runs the
        // reverse shared-element transition when one is set.
        supportFinishAfterTransition();
    }
}
