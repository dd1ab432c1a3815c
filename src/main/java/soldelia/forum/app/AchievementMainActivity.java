/*
 * Hosts AchievementFragment for one user's achievements. Phones are held in portrait, while
 * tablets keep rotation and get the density adjustment instead. The fragment is built from the
 * intent extras only on a first launch; after recreation the fragment manager restores it with its
 * saved state. Without extras, uid and ga_from are empty and the id is -1.
 */
package soldelia.forum.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;

import soldelia.forum.util.DeviceUtil;

public class AchievementMainActivity extends BaseActivity
{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement);

        if (!DeviceUtil.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            DeviceUtil.fixScreenDensityIfPossible(this);

        if (savedInstanceState == null)
        {
            String uid = getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras().getString("KEY_BUNDLE_UID") : "";
            int achId = getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras().getInt("KEY_BUNDLE_ACHIEVEMENT_ID") : -1;
            String ga_from = getIntent() != null && getIntent().getExtras() != null ?getIntent().getExtras().getString("KEY_BUNDLE_GA_FROM") : "";
            getSupportFragmentManager().beginTransaction().replace(R.id.container, AchievementFragment.newInstance(uid, achId, ga_from)).commit();
        }
    }
}
