/*
 * Opens the searched user's profile from the search result. mUid and mAvatarUrl are the values
 * stored by SearchUserInfoResponseListener, and mImgAvatar is passed along with them.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.GAHelper;

public class SearchUserProfileClickListener
  implements View.OnClickListener
{
  public final SearchFragment fragment;

  public SearchUserProfileClickListener(SearchFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View v)
  {
    // Opens the profile for the current mUid and avatar, then logs two click events tagged as
    // coming from search.
    NaviManager.viewUserProfile(this.fragment.getLifecycleActivity(), this.fragment.mUid, this.fragment.mAvatarUrl, this.fragment.mImgAvatar);
    GAHelper.log_click_on_search_result_user_event(this.fragment.getContext(), "user");
    GAHelper.log_click_on_view_member_info_event(this.fragment.getLifecycleActivity(), this.fragment.getString(R.string.xd_ga_search), "Search");
  }
}
