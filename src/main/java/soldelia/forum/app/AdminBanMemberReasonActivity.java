/*
 * Starts the ban form for one member. On first creation it reads the extras and puts
 * AdminBanMemberFragment into the host layout; after a recreation, the fragment manager restores
 * that fragment by itself. Phones are locked to portrait, while tablets keep rotating. Without
 * ARGS_USERNAME the screen closes at once.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.NumberUtil;

/**
 * Hosts AdminBanMemberFragment, the form that bans (or releases) the author of a post, for the
 * member given as ARGS_USERNAME.
 */
public class AdminBanMemberReasonActivity extends BaseActivity {

    /**
     * The page of the post: given as ARGS_PAGE, or worked out from the post's floor (ARGS_NUMBER).
     */
    public static String getPage(Intent intent) {
        if (intent.hasExtra("ARGS_PAGE")) {
            // An explicit page wins over the floor number.
            return intent.getStringExtra("ARGS_PAGE");
        }
        int number = NumberUtil.parseInt(intent.getStringExtra("ARGS_NUMBER"));
        // Floors count from 1, so floors 1 to NUM_POSTS_PER_PAGE fall on page 1. With 10 per page,
        // floor 21 gives 20 / 10 + 1 = page 3. A floor that parses to 0 or less gives null.
        return number > 0 ? String.valueOf((number - 1) / PostListBaseFragment.NUM_POSTS_PER_PAGE + 1) : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Only on first creation; this avoids stacking a second fragment over the restored one.
        if (savedInstanceState == null) {
            Intent intent = getIntent() != null ? getIntent() : new Intent();
            String username = intent.getStringExtra("ARGS_USERNAME");
            if (username == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, AdminBanMemberFragment.newInstance(username,
                            intent.getBooleanExtra("ARGS_ADMIN", false),
                            intent.getStringExtra("ARGS_FROM"),
                            intent.getBooleanExtra("ARGS_IS_MODERATOR", false),
                            intent.getBooleanExtra("ARGS_IS_SENIOR_MODERATOR", false),
                            intent.getStringExtra("ARGS_FID"),
                            intent.getStringExtra("ARGS_TID"),
                            intent.getStringExtra("ARGS_PID"),
                            getPage(intent)))
                    .commit();
        }
    }
}
