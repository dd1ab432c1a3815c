package soldelia.forum.app;

import android.view.View;

import soldelia.forum.dto.TPost;

/**
 * Opens the post list at the post captured when the row was bound.
 */
public class PostListControlPanelFragment$SearchPostListAdapter$2
  implements View.OnClickListener
{
  public final PostListControlPanelFragment.SearchPostListAdapter this$1;
  public final TPost val$post;
  
  public PostListControlPanelFragment$SearchPostListAdapter$2(PostListControlPanelFragment.SearchPostListAdapter adapter, TPost post)
  {
    this.this$1 = adapter;
    this.val$post = post;
  }
  
  @Override
  public void onClick(View view)
  {
    this.this$1.fragment.gotoPostListByTargetPid(this.val$post);
  }
}
