/*
 * Row click handler for search results. The adapter is kept only to reach its fragment, which does
 * the navigation using the post.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.dto.TPost;

/**
 * Opens the post list at the post captured when the row was bound.
 */
public class ControlPanelSearchPostOpenClickListener
  implements View.OnClickListener
{
  public final PostListControlPanelFragment.SearchPostListAdapter adapter;
  public final TPost post;
  
  public ControlPanelSearchPostOpenClickListener(PostListControlPanelFragment.SearchPostListAdapter adapter, TPost post)
  {
    this.adapter = adapter;
    this.post = post;
  }
  
  @Override
  public void onClick(View view)
  {
    // The post is not null-checked here; gotoPostListByTargetPid receives it as it was captured.
    this.adapter.fragment.gotoPostListByTargetPid(this.post);
  }
}
