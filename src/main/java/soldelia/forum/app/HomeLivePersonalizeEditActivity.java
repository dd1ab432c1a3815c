/*
 * Hosts the personalize edit fragment in R.id.container, turning off the app config check and the
 * forced auto-login before the base onCreate runs.
 */
package soldelia.forum.app;

import android.os.Bundle;

public class HomeLivePersonalizeEditActivity
        extends BaseFragmentActivity
{

    public HomeLivePersonalizeEditActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableAppConfigCheck();
        disableForceTriggerAutoLogin();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_live_personalize_edit);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, HomeLivePersonalizeEditFragment.newInstance())
                    .commit();
        }
    }
}
