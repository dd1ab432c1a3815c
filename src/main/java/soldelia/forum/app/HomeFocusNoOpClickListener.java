/*
 * Swallows clicks: setting it makes a view clickable, but a tap does nothing.
 */
package soldelia.forum.app;

import android.view.View;

/**
 * Clicks on this listener have no effect.
 */
public class HomeFocusNoOpClickListener implements View.OnClickListener
{
	public HomeFocusNoOpClickListener(HomeFocusFragment homeFocusFragment)
	{
	}
	
	@Override
	public void onClick(View v)
	{
	}
}
