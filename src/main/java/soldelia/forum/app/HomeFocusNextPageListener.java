/*
 * Paging callback for the home focus list that forwards each next-page request to the fragment's
 * loadNextPage.
 */
package soldelia.forum.app;

import soldelia.forum.ui.PagingListener;

/**
 * Called by the list when paging is enabled and another page is wanted.
 */
public class HomeFocusNextPageListener implements PagingListener
{
	public final HomeFocusFragment homeFocusFragment;
	
	public HomeFocusNextPageListener(HomeFocusFragment homeFocusFragment)
	{
		this.homeFocusFragment = homeFocusFragment;
	}
	
	@Override
	public void onLoadNextPage()
	{
		homeFocusFragment.loadNextPage();
	}
}
