/*
 * Click handler for the my-info section. It expands or collapses wrapperMyInfo with AnimUtil, sets
 * btnMyInfoExpand to list_off when expanding or list_on when collapsing, and then inverts
 * isMyInfoCollapsed.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.ui.util.AnimUtil;

/**
 * Toggles the my-info section. The same view is null-checked and animated.
 */
public class UserProfileMyInfoToggleClickListener implements View.OnClickListener {

    public final UserProfileFragment fragment;

    public UserProfileMyInfoToggleClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A click that comes before wrapperMyInfo exists changes neither the view nor the flag.
        if (this.fragment.wrapperMyInfo != null) {
            if (this.fragment.isMyInfoCollapsed) {
                AnimUtil.expand(this.fragment.wrapperMyInfo);
            } else {
                AnimUtil.collapse(this.fragment.wrapperMyInfo);
            }
            if (this.fragment.btnMyInfoExpand != null) {
                // The icon follows the state before the toggle, and the flag is flipped only
                // afterwards.
                this.fragment.btnMyInfoExpand.setImageDrawable(this.fragment.getResources().getDrawable(this.fragment.isMyInfoCollapsed ? R.drawable.icon_profile_list_off : R.drawable.icon_profile_list_on));
            }
            // isMyInfoCollapsed ^ true equals !isMyInfoCollapsed, and the next click tests the new
            // value.
            this.fragment.isMyInfoCollapsed = this.fragment.isMyInfoCollapsed ^ true;
        }
    }
}
