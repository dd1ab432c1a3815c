/*
 * Extends TStatusWrapper with two notification lists and their counts, each read by Gson from its
 * own key. The two counts arrive in different shapes: get_notification_count is an object holding
 * a count string, while personal_notification_count is a plain string.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TNotificationWrapper extends TStatusWrapper {

    /**
     * The field is named getNotification after its key, which is why the accessors read
     * getGetNotification and setGetNotification.
     */
    @SerializedName("get_notification")
    private ArrayList<TNotification> getNotification;
    @SerializedName("get_notification_count")
    private TCount getNotificationCount;
    /**
     * Kept separate from the list above, with its own count; either list is null if its key is
     * absent.
     */
    @SerializedName("personal_notification")
    private ArrayList<TNotification> personalNotification;
    @SerializedName("personal_notification_count")
    private String personalNotificationCount;

    public ArrayList<TNotification> getGetNotification() {
        return getNotification;
    }

    public TCount getGetNotificationCount() {
        return getNotificationCount;
    }

    public ArrayList<TNotification> getPersonalNotification() {
        return personalNotification;
    }

    public String getPersonalNotificationCount() {
        return personalNotificationCount;
    }

    public void setGetNotification(ArrayList<TNotification> getNotification) {
        this.getNotification = getNotification;
    }

    public void setGetNotificationCount(TCount getNotificationCount) {
        this.getNotificationCount = getNotificationCount;
    }

    public void setPersonalNotification(ArrayList<TNotification> personalNotification) {
        this.personalNotification = personalNotification;
    }

    public void setPersonalNotificationCount(String personalNotificationCount) {
        this.personalNotificationCount = personalNotificationCount;
    }

    /**
     * Inner class for the object form of a count; its single count field stays a String.
     */
    public class TCount implements Serializable {
        private String count;

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
