/*
 * Ad listener for the home focus screen that collapses the ad wrapper when an ad fails, then
 * passes the error to the base listener.
 */
package soldelia.forum.app;

import android.view.View;
import android.view.ViewGroup;

import soldelia.forum.ads.NWAd;
import soldelia.forum.ads.NWAdListener;

public class HomeFocusAdErrorListener
  extends NWAdListener
{
  /**
   * The container that is set to GONE on error, so it takes no layout space.
   */
  public final ViewGroup wrapperAdSpaceHome;
  
  public HomeFocusAdErrorListener(HomeFocusFragment homeFocusFragment, ViewGroup wrapperAdSpaceHome)
  {
    this.wrapperAdSpaceHome = wrapperAdSpaceHome;
  }
  
  @Override
  public void onNWAdError(int errorCode, String errorMessage, NWAd nwAd)
  {
    // Hides the ad wrapper so a failed ad leaves no empty slot, then passes the
    // error on.
    wrapperAdSpaceHome.setVisibility(View.GONE);
    super.onNWAdError(errorCode, errorMessage, nwAd);
  }
}
