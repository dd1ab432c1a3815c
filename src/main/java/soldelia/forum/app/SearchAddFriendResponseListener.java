/*
 * Handles a successful add-friend request from the search screen. It shows the server's status
 * message, logs the click, marks the fragment's add-friend label as already a friend, and tells
 * the buddy list to refresh through the event bus.
 */
package soldelia.forum.app;

import com.android.volley.Response;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;

public class SearchAddFriendResponseListener
  implements Response.Listener<TStatusWrapper>
{
  public final SearchFragment fragment;

  public SearchAddFriendResponseListener(SearchFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onResponse(TStatusWrapper wrapper)
  {
    // Closed before the checks so the wait dialog never stays open after detach or an empty
    // response.
    AppUtil.closeWaitDialog();
    if ((this.fragment.getLifecycleActivity() == null) || (wrapper == null)) {
      return;
    }
    AppUtil.showToastStatusMsg(this.fragment.getLifecycleActivity(), wrapper, null);
    GAHelper.log_click_on_add_friends_event(this.fragment.getLifecycleActivity(), "Add Friend");
    this.fragment.mTvAddFriend.setText(this.fragment.getString(R.string.xd_buddylist_isFriend));
    // Turning off clicks stops this label from sending a second request for the same user.
    this.fragment.mTvAddFriend.setClickable(false);
    // Posted sticky so a buddy list created later still gets the refresh.
    EventBus.getDefault().postSticky(new BuddyListFragment.RefreshBuddyList());
  }
}
