package soldelia.forum.util;

import soldelia.forum.app.BuildConfig;

/**
 * Constants of the forum's own server.
 */
public interface IForumConstant {

    /** Where NWAdManager reports the audience segments of the member (type=aud). */
    String TRACK_LOTAME_AUDIENCE_URL = "https://" + BuildConfig.API_SERVER + "/track/audience";
}
