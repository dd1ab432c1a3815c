package soldelia.forum.app;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;

public class HomeFocusFragment$9
  extends WebViewClient
{
  public final HomeFocusFragment fragment;
  
  public HomeFocusFragment$9(HomeFocusFragment paramHomeFocusFragment)
  {
    fragment = paramHomeFocusFragment;
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
  {
    FragmentActivity localActivity = fragment.getLifecycleActivity();
    // Every path returns true, so the WebView never loads a link itself. With no activity or no
    // network, the tap is dropped.
    if ((localActivity == null) || (!AppUtil.isNetworkAvailable(localActivity))) {
      return true;
    }
    // Horoscope links open in a popup instead of being routed. zh_type picks which screen view is
    // logged; any other value logs nothing.
    if (paramString.contains("/horoscope_content.php"))
    {
      new PopupWebDialog(fragment.getLifecycleActivity(), paramString).show();
      if (paramString.contains("zh_type=1")) {
        GAHelper.log_Home_Zhw_Banner_Click_Zodiac_Screen_View(localActivity);
      } else if (paramString.contains("zh_type=2")) {
        GAHelper.log_Home_Zhw_Banner_Click_Chinese_Zodiac_Screen_View(localActivity);
      }
      return true;
    }
    NaviManager.handleUrl(localActivity, paramString, null, false, fragment.getScreenName(), null);
    return true;
  }
}
