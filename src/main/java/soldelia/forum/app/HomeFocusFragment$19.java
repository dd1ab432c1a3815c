package soldelia.forum.app;

import android.view.View;

/**
 * Clicks on this listener have no effect.
 */
public class HomeFocusFragment$19 implements View.OnClickListener
{
	public HomeFocusFragment$19(HomeFocusFragment homeFocusFragment)
	{
	}
	
	@Override
	public void onClick(View v)
	{
	}
}
