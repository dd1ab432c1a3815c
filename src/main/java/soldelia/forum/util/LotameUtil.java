/*
 * Builds tracking urls as plain strings on top of base, which adds the type, so=a and the prod
 * flag. Each builder adds the device uuid from NWUuidManager as mid, plus its own url-encoded
 * parameters, and returns "" when its required id is missing.
 */
package soldelia.forum.util;

import android.content.Context;

/**
 * The audience tracking requests of a thread view, sent to the forum's tracking endpoint (the one
 * NWAdManager reports the audience to): the viewed group, forum, sub-forum and thread types, and
 * the member id to sync. An empty url means there is nothing to send.
 */
public class LotameUtil {

    private static String base(String type, String isProd) {
        return IForumConstant.TRACK_LOTAME_AUDIENCE_URL + "?type=" + StringCodec.urlencode(type)
                + "&so=a&prod=" + StringCodec.urlencode("1".equals(isProd) ? "1" : "0");
    }

    public static String getViewTrackUrl(Context context, String isProd, String gid, String forumId, String subForumId, String types) {
        // A view needs a group or a forum id. The other parts may be empty: a null subForumId goes
        // out as "subfid=" because urlencode turns null into "".
        if (!AppUtil.isValidStr(gid) && !AppUtil.isValidStr(forumId)) return "";
        return base("view", isProd)
                + "&mid=" + StringCodec.urlencode(context != null ? NWUuidManager.getUUID(context) : "")
                + "&gid=" + StringCodec.urlencode(gid)
                + "&fid=" + StringCodec.urlencode(forumId)
                + "&subfid=" + StringCodec.urlencode(subForumId)
                + "&types=" + StringCodec.urlencode(types);
    }

    public static String getIdSyncTrackUrl(Context context, String isProd, String uid) {
        if (!AppUtil.isValidStr(uid)) return "";
        return base("idsync", isProd)
                + "&mid=" + StringCodec.urlencode(context != null ? NWUuidManager.getUUID(context) : "")
                + "&uid=" + StringCodec.urlencode(uid);
    }
}
