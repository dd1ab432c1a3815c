/*
 * Click listener for a search result's avatar. It calls NaviManager.viewUserProfile with the
 * fragment's activity, read at click time.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.navigation.NaviManager;

/**
 * Opens the poster's profile. The avatar image view is passed along with the uid and avatar URL
 * captured at bind time.
 */
public class ControlPanelSearchAvatarClickListener
  implements View.OnClickListener
{
  public final PostListControlPanelFragment.SearchPostListAdapter adapter;
  public final String uid;
  public final String avatarUrl;
  public final PostListControlPanelFragment.ViewHolder holder;
  
  public ControlPanelSearchAvatarClickListener(PostListControlPanelFragment.SearchPostListAdapter adapter, String uid, String avatarUrl, PostListControlPanelFragment.ViewHolder holder)
  {
    this.adapter = adapter;
    this.uid = uid;
    this.avatarUrl = avatarUrl;
    this.holder = holder;
  }
  
  @Override
  public void onClick(View view)
  {
    // The activity and holder.imgUser are both read when clicked, so a detached fragment gives a
    // null activity, and a recycled holder passes its current image view.
    NaviManager.viewUserProfile(this.adapter.fragment.getLifecycleActivity(), this.uid, this.avatarUrl, this.holder.imgUser);
  }
}
