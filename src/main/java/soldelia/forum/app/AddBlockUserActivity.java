/*
 * Hosts AddBlockUserFragment, holding phones in portrait and applying the density adjustment on
 * tablets.
 */
package soldelia.forum.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import soldelia.forum.util.DeviceUtil;

public class AddBlockUserActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_user);

        if (!DeviceUtil.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            DeviceUtil.fixScreenDensityIfPossible(this);

        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, AddBlockUserFragment.newInstance()).commit();
        }
    }
}
