package soldelia.forum.app;

import com.android.volley.Response;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;

public class SearchFragment$16
  implements Response.Listener<TStatusWrapper>
{
  public final SearchFragment this$0;

  public SearchFragment$16(SearchFragment this$0)
  {
    this.this$0 = this$0;
  }
  
  @Override
  public void onResponse(TStatusWrapper wrapper)
  {
    // Closed before the checks so the wait dialog never stays open after detach or an empty
    // response.
    AppUtil.closeWaitDialog();
    if ((this.this$0.getLifecycleActivity() == null) || (wrapper == null)) {
      return;
    }
    AppUtil.showToastStatusMsg(this.this$0.getLifecycleActivity(), wrapper, null);
    GAHelper.log_click_on_add_friends_event(this.this$0.getLifecycleActivity(), "Add Friend");
    this.this$0.mTvAddFriend.setText(this.this$0.getString(R.string.xd_buddylist_isFriend));
    this.this$0.mTvAddFriend.setClickable(false);
    // Posted sticky so a buddy list created later still gets the refresh.
    EventBus.getDefault().postSticky(new BuddyListFragment.RefreshBuddyList());
  }
}
