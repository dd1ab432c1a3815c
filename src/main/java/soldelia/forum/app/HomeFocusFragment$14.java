package soldelia.forum.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh reloads the whole home focus list, not just the next page.
 */
public class HomeFocusFragment$14 implements SwipeRefreshLayout.OnRefreshListener
{
	public final HomeFocusFragment homeFocusFragment;
	
	public HomeFocusFragment$14(HomeFocusFragment homeFocusFragment)
	{
		this.homeFocusFragment = homeFocusFragment;
	}
	
	@Override
	public void onRefresh()
	{
		homeFocusFragment.reload();
	}
}
