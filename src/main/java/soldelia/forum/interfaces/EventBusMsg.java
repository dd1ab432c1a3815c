/*
 * Holds the message classes posted through EventBus; each is a small holder whose public fields
 * are set in its constructor and read by subscribers, which pick messages by class. Five of them
 * implement Serializable.
 */
package soldelia.forum.interfaces;

import java.io.Serializable;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TVideoFileInfo;

/**
 * EventBus messages to be sent/received via EventBus.
 */
public class EventBusMsg {
    public static final String UPDATE_BOOKMARK = "UPDATE_BOOKMARK";

    public static class ConfigHomepageTabsReloadActionMsg implements Serializable {
        public String from;
        public ConfigHomepageTabsReloadActionMsg(String from) {
            this.from = from;
        }

    }
    /**
     * Carries no data; posting an instance is itself the request.
     */
    public static class RequestAutoLoginActionMsg implements Serializable { }

    public static class AdminReasonDoneActionMsg implements Serializable {
        public String action;
        public String from;
        public AdminReasonDoneActionMsg(String action, String from) {
            this.action = action;
            this.from = from;
        }

    }

    public static class AdminPasswordVerifiedDoneActionMsg implements Serializable {
        public String action;
        public Object data;
        public AdminPasswordVerifiedDoneActionMsg(String action) {
            // Used when the verified action needs no accompanying data.
            this(action, null);
        }
        public AdminPasswordVerifiedDoneActionMsg(String action, Object data){
            this.action = action;
            this.data = data;
        }
    }

    public static class UserInfoUpdateVerifiedDoneActionMsg {
        public AutoLogin autoLogin;
        public String customTitle;

        public UserInfoUpdateVerifiedDoneActionMsg(AutoLogin autoLogin, String customTitle) {
            this.autoLogin = autoLogin;
            this.customTitle = customTitle;
        }
    }

    public static class NetworkStateMsg implements Serializable {
        public boolean isConnected;

        public NetworkStateMsg(boolean isConnected) {
            this.isConnected = isConnected;
        }

    }

    /**
     * The push service posts this sticky while the app is in the foreground, so isInBackground is
     * false there.
     */
    public static class CreateLiveVideoView {
        public String url;
        public String id;
        public boolean isInBackground;

        public CreateLiveVideoView(String url, String id, boolean isInBackground) {
            this.url = url;
            this.id = id;
            this.isInBackground = isInBackground;
        }
    }

    public static class ActionStartVideoEditMsg {
        /**
         * Records whether the video being edited came from the camera or the gallery.
         */
        public enum Type { Camera, Gallery }
        public Type type;
        public TVideoFileInfo videoFileInfo;

        public ActionStartVideoEditMsg(Type type, TVideoFileInfo videoFileInfo) {
            this.type = type;
            this.videoFileInfo = videoFileInfo;
        }
    }

}
