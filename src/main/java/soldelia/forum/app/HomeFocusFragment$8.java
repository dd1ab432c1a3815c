package soldelia.forum.app;

import android.view.ViewGroup;

import soldelia.forum.ads.NWAd;
import soldelia.forum.ads.NWAdListener;

public class HomeFocusFragment$8
  extends NWAdListener
{
  public final ViewGroup wrapperAdSpaceHome;
  
  public HomeFocusFragment$8(HomeFocusFragment paramHomeFocusFragment, ViewGroup paramViewGroup)
  {
    wrapperAdSpaceHome = paramViewGroup;
  }
  
  @Override
  public void onNWAdError(int paramInt, String paramString, NWAd paramNWAd)
  {
    // Hides the ad wrapper (8 is View.GONE) so a failed ad leaves no empty slot, then passes the
    // error on.
    wrapperAdSpaceHome.setVisibility(8);
    super.onNWAdError(paramInt, paramString, paramNWAd);
  }
}
