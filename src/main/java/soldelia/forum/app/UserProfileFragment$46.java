package soldelia.forum.app;

import android.view.View;

import soldelia.ui.util.AnimUtil;

/**
 * Toggles the basic-info section. The same view is null-checked and animated.
 */
public class UserProfileFragment$46 implements View.OnClickListener {

    public final UserProfileFragment this$0;

    public UserProfileFragment$46(UserProfileFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        if (this.this$0.wrapperBasicInfo != null) {
            if (this.this$0.isBasicInfoCollapsed) {
                AnimUtil.expand(this.this$0.wrapperBasicInfo);
            } else {
                AnimUtil.collapse(this.this$0.wrapperBasicInfo);
            }
            if (this.this$0.btnBasicInfoExpand != null) {
                // The icon follows the state before the toggle, and the flag is flipped only
                // afterwards.
                this.this$0.btnBasicInfoExpand.setImageDrawable(this.this$0.getResources().getDrawable(this.this$0.isBasicInfoCollapsed ? R.drawable.icon_profile_list_off : R.drawable.icon_profile_list_on));
            }
            this.this$0.isBasicInfoCollapsed = this.this$0.isBasicInfoCollapsed ^ true;
        }
    }
}
