/*
 * Decides from a link's scheme whether another app should open it. Web, internal and schemeless
 * links return false so the caller keeps them. Other links become a view intent, or the parsed
 * intent: link, which is started only when some activity resolves it.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;

/**
 * The last stop of NaviManager before a link opens in the app's own browser: links that another
 * app on the device handles (store, phone, mail, messenger and intent: links, any scheme but
 * http, https and the app's internal:) are handed to that app.
 */
public interface InAppUrlHandler {

    /** True when the link was handed to another app. */
    static boolean handleUrl(Activity activity, String url, Bundle extras) {
        if (activity == null || url == null) return false;
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme() != null ? uri.getScheme().toLowerCase(Locale.ROOT) : "";
        if (scheme.isEmpty() || scheme.equals("http") || scheme.equals("https") || scheme.equals("internal"))
            return false;
        try {
            Intent intent = scheme.equals("intent") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, uri);
            // The intent is limited to browsable activities and loses any explicit component or
            // selector it named, so a parsed intent: link resolves like an ordinary link.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // With no resolving activity this returns false and leaves the link to the in-app
            // browser instead of throwing.
            if (intent.resolveActivity(activity.getPackageManager()) == null) return false;
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | java.net.URISyntaxException e) {
            TUtil.printException(e);
            return false;
        }
    }
}
