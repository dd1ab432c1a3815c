/*
 * Routes link taps inside the home focus banner web view. Horoscope pages open in a PopupWebDialog
 * with a matching analytics screen view, and every other URL goes to NaviManager.handleUrl with
 * the fragment's screen name.
 */
package soldelia.forum.app;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;

public class HomeFocusZhwBannerWebViewClient
  extends WebViewClient
{
  public final HomeFocusFragment fragment;
  
  public HomeFocusZhwBannerWebViewClient(HomeFocusFragment homeFocusFragment)
  {
    fragment = homeFocusFragment;
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // The activity is read once and reused for the checks and the analytics calls.
    FragmentActivity activity = fragment.getLifecycleActivity();
    // Every path returns true, so the WebView never loads a link itself. With no activity or no
    // network, the tap is dropped.
    if ((activity == null) || (!AppUtil.isNetworkAvailable(activity))) {
      return true;
    }
    // Horoscope links open in a popup instead of being routed. zh_type picks which screen view is
    // logged; any other value logs nothing.
    if (url.contains("/horoscope_content.php"))
    {
      new PopupWebDialog(fragment.getLifecycleActivity(), url).show();
      if (url.contains("zh_type=1")) {
        GAHelper.log_Home_Zhw_Banner_Click_Zodiac_Screen_View(activity);
      } else if (url.contains("zh_type=2")) {
        GAHelper.log_Home_Zhw_Banner_Click_Chinese_Zodiac_Screen_View(activity);
      }
      return true;
    }
    // The URL is handled inside the app rather than loaded in the web view; the null and false
    // arguments are passed as they stand.
    NaviManager.handleUrl(activity, url, null, false, fragment.getScreenName(), null);
    return true;
  }
}
