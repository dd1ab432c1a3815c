/*
 * Passes the pull gesture of the home focus swipe layout to the fragment's reload. On success,
 * HomeFocusUpdateListTask later stops the spinner.
 */
package soldelia.forum.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh reloads the whole home focus list, not just the next page.
 */
public class HomeFocusSwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
	public final HomeFocusFragment homeFocusFragment;
	
	public HomeFocusSwipeRefreshListener(HomeFocusFragment homeFocusFragment)
	{
		this.homeFocusFragment = homeFocusFragment;
	}
	
	@Override
	public void onRefresh()
	{
		homeFocusFragment.reload();
	}
}
