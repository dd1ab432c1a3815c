/*
 * Extends TStatusWrapper with the get_notification_setting key, which Gson parses into one
 * TNotificationSetting; the field stays null when the response omits that key.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TNotificationSettingWrapper extends TStatusWrapper {

    @SerializedName("get_notification_setting")
    private TNotificationSetting notificationSetting;

    public TNotificationSetting getNotificationSetting() {
        return notificationSetting;
    }

    public void setNotificationSetting(TNotificationSetting notificationSetting) {
        this.notificationSetting = notificationSetting;
    }
}
