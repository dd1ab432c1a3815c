/*
 * Hosts the blocked-user list screen in R.id.container, adding MyBlockUserFragment only on first
 * creation because the fragment manager restores it after recreation. Phones are locked to
 * portrait, while tablets keep rotation and get DeviceUtil's density adjustment.
 */
package soldelia.forum.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import soldelia.forum.util.DeviceUtil;

public class MyBlockUserActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_block_user);

        if (!DeviceUtil.isTablet(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            DeviceUtil.fixScreenDensityIfPossible(this);
        }

        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MyBlockUserFragment.newInstance())
                    .commit();
        }
    }
}
