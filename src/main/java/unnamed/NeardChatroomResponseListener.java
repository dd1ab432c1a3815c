/*
 * Response handler for a room-ID lookup by uid that opens the matching chatroom. A non-empty room
 * id is URL-encoded into either the chat app's own scheme, when that app has a launch intent on
 * the device, or a base chatroom URL format. A scheme URL is opened with an ACTION_VIEW intent, a
 * web URL leads to the in-app browser, and each built URL is logged with the uid.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;

import soldelia.forum.dto.TPmNeardRoomIdWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.NeardIMUtil;
import soldelia.forum.util.StringCodec;
import soldelia.forum.util.TUtil;

/**
 * A listener listening to the response from Neard API to get room ID by UID.
 */
public final class NeardChatroomResponseListener implements Response.Listener<TPmNeardRoomIdWrapper> {

    public final Activity activity;
    public final String uid;

    public NeardChatroomResponseListener(Activity activity, String uid) {
        this.activity = activity;
        this.uid = uid;
    }

    @Override
    public void onResponse(TPmNeardRoomIdWrapper response) {
        // A null activity or response is ignored.
        if (activity != null && response != null) {
            String roomId = response.getRoomId();
            String intentUrl;
            // An empty room id yields no URL, so nothing is opened or logged.
            if (TextUtils.isEmpty(roomId)) {
                intentUrl = null;
            } else {
                // App scheme when the Neard app is installed, else the web chatroom URL
                String urlFormat = activity.getPackageManager().getLaunchIntentForPackage(NeardIMUtil.PACKAGE_NEARD) != null
                        ? "neard://chatrooms/%s" : NeardIMUtil.URL_BASE_CHATROOM;
                // getLaunchIntentForPackage above returns null when the package is missing or has
                // no launcher entry. The encoded room id fills the %s of the chosen format, e.g.
                // room id 42 on the app path gives a chatrooms/42 scheme URL.
                intentUrl = String.format(urlFormat, StringCodec.urlencode(TUtil.Null2Str(roomId)));
            }

            if (null != intentUrl) {

                // A web URL opens the app's store page instead
                if (intentUrl.startsWith("http")) {
                    NaviManager.viewInAppBrowser(activity, "https://play.google.com/store/apps/details?id=com.neard.app2");
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(intentUrl));
                    activity.startActivity(intent);
                }

                // Logged only when a URL was built, whichever path opened it.
                TUtil.log("NeardIMUtil", String.format("gotoChatroomByUid(%s) URL:>%s", uid, intentUrl));
            }
        }
    }
}
