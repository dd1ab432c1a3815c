/*
 * Handles a successful user lookup in search. It copies the user's name, id, avatar and friend
 * state onto SearchFragment, updates the user and empty views, shows the results and runs a user
 * search for that name.
 */
package soldelia.forum.app;

import com.android.volley.Response;

import soldelia.forum.dto.TUserInfoWrapper;

public class SearchUserInfoResponseListener implements Response.Listener<TUserInfoWrapper> {
  public final SearchFragment searchFragment;

  public SearchUserInfoResponseListener(SearchFragment searchFragment) {
    this.searchFragment = searchFragment;
  }

  /**
   * Success path for the user lookup. isFriend and the VIP flag are true only for the string "1".
   * The follow-up search uses the returned username, not the typed query.
   */
  public void onResponse(TUserInfoWrapper userInfoWrapper) {
    // A detached fragment or a null wrapper changes nothing, and hasResultUser keeps its previous
    // value.
    if (this.searchFragment.getLifecycleActivity() != null) {
      if (userInfoWrapper != null) {
        this.searchFragment.mSearchedUserName = userInfoWrapper.getUserInfo().getUsername();
        // mUid and mAvatarUrl are the values SearchUserProfileClickListener later passes to the
        // profile screen.
        this.searchFragment.mUid = userInfoWrapper.getUserInfo().getUid();
        this.searchFragment.mAvatarUrl = userInfoWrapper.getUserInfo().getAvatar();
        this.searchFragment.isFriend = "1".equals(userInfoWrapper.getUserInfo().getIsFriend());
        // Set before updateEmptyView runs, so the user result is counted there.
        this.searchFragment.hasResultUser = true;
        String isVip = userInfoWrapper.getUserInfo().getIsVip();
        this.searchFragment.updateUserView(isVip != null && "1".equals(userInfoWrapper.getUserInfo().getIsVip()));
        this.searchFragment.updateEmptyView();
        this.searchFragment.showSearchResultViews();
        this.searchFragment.fireUserSearch(this.searchFragment.mSearchedUserName);
      }
    }
  }
}
