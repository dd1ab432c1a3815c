/*
 * Click handler that opens the home live personalization editor from a SettingsFragment's
 * activity. The fragment must be non-null when the view is clicked.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.SettingsFragment;
import soldelia.forum.navigation.NaviManager;

public final class PersonalizeEditClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    @Override
    public final void onClick(final View view) {
        NaviManager.viewHomeLivePersonalizeEdit(this.fragment.getLifecycleActivity());
    }

    public PersonalizeEditClickListener(final SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
