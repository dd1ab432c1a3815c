package soldelia.forum.app;

import android.view.View;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.GAHelper;

public class SearchFragment$12
  implements View.OnClickListener
{
  public final SearchFragment this$0;

  public SearchFragment$12(SearchFragment this$0)
  {
    this.this$0 = this$0;
  }
  
  @Override
  public void onClick(View v)
  {
    // Opens the profile for the current mUid and avatar, then logs two click events tagged as
    // coming from search.
    NaviManager.viewUserProfile(this.this$0.getLifecycleActivity(), this.this$0.mUid, this.this$0.mAvatarUrl, this.this$0.mImgAvatar);
    GAHelper.log_click_on_search_result_user_event(this.this$0.getContext(), "user");
    GAHelper.log_click_on_view_member_info_event(this.this$0.getLifecycleActivity(), this.this$0.getString(R.string.xd_ga_search), "Search");
  }
}
