package soldelia.forum.app;

import android.view.View;

import soldelia.forum.navigation.NaviManager;

/**
 * Opens the poster's profile. The avatar image view is passed along with the uid and avatar URL
 * captured at bind time.
 */
public class PostListControlPanelFragment$SearchPostListAdapter$4
  implements View.OnClickListener
{
  public final PostListControlPanelFragment.SearchPostListAdapter this$1;
  public final String val$uid;
  public final String val$avatarUrl;
  public final PostListControlPanelFragment.ViewHolder val$holder;
  
  public PostListControlPanelFragment$SearchPostListAdapter$4(PostListControlPanelFragment.SearchPostListAdapter adapter, String uid, String avatarUrl, PostListControlPanelFragment.ViewHolder holder)
  {
    this.this$1 = adapter;
    this.val$uid = uid;
    this.val$avatarUrl = avatarUrl;
    this.val$holder = holder;
  }
  
  @Override
  public void onClick(View view)
  {
    NaviManager.viewUserProfile(this.this$1.fragment.getLifecycleActivity(), this.val$uid, this.val$avatarUrl, this.val$holder.imgUser);
  }
}
