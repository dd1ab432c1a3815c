/*
 * Caches one user-agent string in a static field, backed by a preference stored under
 * PREF_USER_AGENT. getUserAgentString looks in memory first, then in preferences, then calls
 * initDefaultUserAgent, which saves what it finds through setUserAgentString. All three methods
 * synchronize on the class, so the nested call from getUserAgentString re-enters a lock it already
 * holds.
 */
package soldelia.forum.comm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.TUtil;

public class UserAgentManager
{
    public static final String PREF_USER_AGENT = "user-agent";
    public static String sUserAgentString = "";

    public synchronized static String getUserAgentString(Context context)
    {
        if (TUtil.Null2Str(sUserAgentString).length() <= 0)
            sUserAgentString = TUtil.Null2Str(PrefUtil.getString(context, PREF_USER_AGENT));

        if (TUtil.Null2Str(sUserAgentString).length() <= 0)
            initDefaultUserAgent(context);

        return sUserAgentString;
    }

    @TargetApi(17)
    public synchronized static void initDefaultUserAgent(Context context)
    {
        TUtil.log("UserAgentManager", "initDefaultUserAgent()");
        // Only an Activity context is used. Any other context leaves the string empty, so
        // getUserAgentString can return an empty string.
        if (context == null || !(context instanceof Activity))
            return;

        if (TUtil.Null2Str(sUserAgentString).length() <= 0)
        {
            String ua = null;
            try
            {
                ua = WebSettings.getDefaultUserAgent(context);
                if (ua == null)
                {
                    // Falls back to a throwaway WebView when the static lookup returns null.
                    WebView wv = new WebView(context);
                    if (wv.getSettings() != null)
                    {
                        ua = wv.getSettings().getUserAgentString();
                        wv.destroy();
                    }
                }
            }
            catch (Exception e)
            {
                TUtil.printException(e);
            }

            // An empty result is stored as well, so a later call that still finds the string empty
            // tries again.
            setUserAgentString(context, TUtil.Null2Str(ua));
            TUtil.log("UserAgentManager", "initDefaultUserAgent() stored user-agent string.");
        }

    }

    public synchronized static void setUserAgentString(Context context, String userAgentString)
    {
        sUserAgentString = userAgentString;
        PrefUtil.setString(context, PREF_USER_AGENT, userAgentString);
    }
}
