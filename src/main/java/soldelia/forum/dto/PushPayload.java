/*
 * Gson-mapped push message with two nested objects: an "alert" and a "server" part. The string
 * constants list the type values a push can carry, and the class also declares one key name for a
 * push message id. Only the two nested objects are instance state; the constants are static.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushPayload implements Serializable{

    // type
    public static final String TYPE_RANK = "rank";
    public static final String TYPE_QUOTE = "quote";
    public static final String TYPE_THREAD_UPDATE = "thread_update";
    public static final String TYPE_TAG_USER = "tag_user";
    public static final String TYPE_SUB = "subscription";
    public static final String TYPE_GIFT = "gift";
    public static final String TYPE_BROWSER = "browser";
    public static final String TYPE_NEW_FAN = "new_fan";
    public static final String TYPE_FOLLOW = "follow";
    public static final String TYPE_MARKETING = "marketing";
    public static final String TYPE_VOTE = "vote";
    public static final String TYPE_PM = "pm";
    public static final String TYPE_LIVE_VIDEO = "live";
    public static final String TYPE_SILENT = "silent";

    /**
     * Only declared here; no method of this class reads it.
     */
    public static final String BUNDLE_KEY_PUSH_MESSAGE_ID = "push_message_id";
	
	/**
	 * Filled from the JSON "alert" key; null when the key is absent.
	 */
	@SerializedName("alert")
	private Alert alert;
	
	@SerializedName("server")
	private TPushServer server;

    public Alert getAlert() {
        return alert;
    }

    public TPushServer getServer() {
        return server;
    }

    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    public void setServer(TPushServer server) {
        this.server = server;
    }

}
