/*
 * Stamps the time of every touch event on the focus slide, down, move or up, into the fragment's
 * mFocusSlideLastScrollTime as milliseconds since the epoch.
 */
package soldelia.forum.app;

import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

public class HomeFocusSlideTouchListener implements View.OnTouchListener
{
	public final HomeFocusFragment homeFocusFragment;
	
	public HomeFocusSlideTouchListener(HomeFocusFragment homeFocusFragment)
	{
		this.homeFocusFragment = homeFocusFragment;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Records the last touch time on the focus slide.
		homeFocusFragment.mFocusSlideLastScrollTime = Calendar.getInstance().getTimeInMillis();
		// Returns false so the touch is not consumed and the view still handles it.
		return false;
	}
}
