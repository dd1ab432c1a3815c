/*
 * Builds Branch short links for sharing a thread and recognizes links on Branch's link domains.
 * isFeatureOn gates all of it on the activity, the discuss app and the feature flag. getShortUrl
 * puts the thread's ids, names and member data into a BranchUniversalObject, and the channel,
 * campaign and desktop fallback into LinkProperties. It then asks Branch for the short url on the
 * calling thread, and callers treat a null result as the cue to share the long url.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.net.Uri;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

/**
 * Branch short links for shared threads (discuss app only, and only while the "branch_io"
 * feature is on): the link carries the thread's page as its canonical url, which ContentActivity
 * opens when a Branch link brings the user in.
 */
public class BranchIOHelper {

    public static final String TAG = "BranchIOHelper";
    public static final String FEATURE_NAME = "branch_io";

    public static boolean isFeatureOn(Activity activity) {
        // The null check comes first, so FeatureManager is never asked about a null activity.
        return activity != null && AppUtil.isDiscussApp() && FeatureManager.shouldFeatureOn(activity, FEATURE_NAME);
    }

    /** Branch's test keys are used in debug builds. */
    public static boolean isUsingTestMode() {
        return TUtil.isDebugging();
    }

    /** A link of Branch's link domains (app.link, test-app.link and their alternates). */
    public static boolean isOurBranchLink(String url) {
        if (url == null) return false;
        // Blanks are trimmed before parsing, so a pasted link with spaces around it still yields
        // its host. A string Uri can read no host from returns false.
        String host = Uri.parse(url.trim()).getHost();
        if (host == null) return false;
        host = host.toLowerCase(java.util.Locale.ROOT);
        return host.endsWith(".app.link") || host.endsWith(".test-app.link");
    }

    /**
     * The short link of a share, made synchronously; null when Branch gives none (the caller then
     * shares the long url).
     */
    public static String getShortUrl(Activity activity, String shareType, String channel, String shareFid, String shareTid,
                                     String title, String description, String url, String thumbUrl,
                                     String gid, String fid, String gidName, String fidName,
                                     String userLevel, String regMonth) {
        // Without a long url there is nothing for the canonical url or the desktop fallback, so no
        // request is made.
        if (activity == null || !AppUtil.isValidStr(url)) return null;
        try {
            // The share's own shareFid and shareTid go into the content metadata and the canonical
            // id, for example tid "55" gives "thread/55". The separate fid parameter goes only
            // into the link's control parameters.
            BranchUniversalObject buo = new BranchUniversalObject()
                    .setCanonicalIdentifier("thread/" + TUtil.Null2Str(shareTid))
                    .setCanonicalUrl(url)
                    .setTitle(TUtil.Null2Str(title))
                    .setContentDescription(TUtil.Null2Str(description))
                    .addContentMetadata("fid", TUtil.Null2Str(shareFid))
                    .addContentMetadata("tid", TUtil.Null2Str(shareTid))
                    .addContentMetadata("gid", TUtil.Null2Str(gid))
                    .addContentMetadata("gid_name", TUtil.Null2Str(gidName))
                    .addContentMetadata("fid_name", TUtil.Null2Str(fidName))
                    .addContentMetadata("user_level", TUtil.Null2Str(userLevel))
                    .addContentMetadata("reg_month", TUtil.Null2Str(regMonth));
            // The image is set only when one is given, so links without a thumbnail carry none.
            if (AppUtil.isValidStr(thumbUrl)) buo.setContentImageUrl(thumbUrl);
            // shareType becomes the campaign and the feature is always "sharing". $desktop_url
            // points desktop clicks at the same long url used as the canonical url.
            LinkProperties lp = new LinkProperties()
                    .setChannel(TUtil.Null2Str(channel))
                    .setFeature("sharing")
                    .setCampaign(TUtil.Null2Str(shareType))
                    .addControlParameter("$desktop_url", url)
                    .addControlParameter("fid", TUtil.Null2Str(fid));
            return buo.getShortUrl(activity, lp);
        } catch (Exception e) {
            // Any exception, from building the objects or from the request, is logged and turned
            // into null, so the caller falls back to the long url.
            TUtil.printException(e);
            return null;
        }
    }
}
