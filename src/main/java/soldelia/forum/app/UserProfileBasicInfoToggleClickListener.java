/*
 * Click handler for the basic-info expand button. isBasicInfoCollapsed on the fragment is the only
 * state, and each click animates wrapperBasicInfo one way and then inverts the flag.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.ui.util.AnimUtil;

/**
 * Toggles the basic-info section. The same view is null-checked and animated.
 */
public class UserProfileBasicInfoToggleClickListener implements View.OnClickListener {

    public final UserProfileFragment fragment;

    public UserProfileBasicInfoToggleClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (this.fragment.wrapperBasicInfo != null) {
            // With the flag true, the section expands and gets the list-off icon, then the flag
            // becomes false, so the next click collapses it.
            if (this.fragment.isBasicInfoCollapsed) {
                AnimUtil.expand(this.fragment.wrapperBasicInfo);
            } else {
                AnimUtil.collapse(this.fragment.wrapperBasicInfo);
            }
            if (this.fragment.btnBasicInfoExpand != null) {
                // The icon follows the state before the toggle, and the flag is flipped only
                // afterwards.
                this.fragment.btnBasicInfoExpand.setImageDrawable(this.fragment.getResources().getDrawable(this.fragment.isBasicInfoCollapsed ? R.drawable.icon_profile_list_off : R.drawable.icon_profile_list_on));
            }
            // XOR with true flips the boolean. When wrapperBasicInfo is null, none of this runs
            // and the flag is kept.
            this.fragment.isBasicInfoCollapsed = this.fragment.isBasicInfoCollapsed ^ true;
        }
    }
}
