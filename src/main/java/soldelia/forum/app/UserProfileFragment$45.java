package soldelia.forum.app;

import android.view.View;

import soldelia.ui.util.AnimUtil;

/**
 * Toggles the my-info section. The same view is null-checked and animated.
 */
public class UserProfileFragment$45 implements View.OnClickListener {

    public final UserProfileFragment this$0;

    public UserProfileFragment$45(UserProfileFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        if (this.this$0.wrapperMyInfo != null) {
            if (this.this$0.isMyInfoCollapsed) {
                AnimUtil.expand(this.this$0.wrapperMyInfo);
            } else {
                AnimUtil.collapse(this.this$0.wrapperMyInfo);
            }
            if (this.this$0.btnMyInfoExpand != null) {
                // The icon follows the state before the toggle, and the flag is flipped only
                // afterwards.
                this.this$0.btnMyInfoExpand.setImageDrawable(this.this$0.getResources().getDrawable(this.this$0.isMyInfoCollapsed ? R.drawable.icon_profile_list_off : R.drawable.icon_profile_list_on));
            }
            this.this$0.isMyInfoCollapsed = this.this$0.isMyInfoCollapsed ^ true;
        }
    }
}
