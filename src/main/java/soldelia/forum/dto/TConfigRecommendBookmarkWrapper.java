/*
 * Extends TStatusWrapper with one TConfigRecommendBookmark read from setting_list. Despite the
 * list-like key, it is a single object, so the JSON value must be an object, not an array, or Gson
 * fails to parse it.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TConfigRecommendBookmarkWrapper extends TStatusWrapper {
    @SerializedName("setting_list")
    private TConfigRecommendBookmark settingList;

    public TConfigRecommendBookmark getSettingList() {
        return settingList;
    }

    public void setSettingList(TConfigRecommendBookmark settingList) {
        this.settingList = settingList;
    }
}
