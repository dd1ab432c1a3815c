package soldelia.forum.app;

import soldelia.forum.ui.PagingListener;

/**
 * Called by the list when paging is enabled and another page is wanted.
 */
public class HomeFocusFragment$15 implements PagingListener
{
	public final HomeFocusFragment homeFocusFragment;
	
	public HomeFocusFragment$15(HomeFocusFragment homeFocusFragment)
	{
		this.homeFocusFragment = homeFocusFragment;
	}
	
	@Override
	public void onLoadNextPage()
	{
		homeFocusFragment.loadNextPage();
	}
}
