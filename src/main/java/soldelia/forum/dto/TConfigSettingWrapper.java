/*
 * Gson-mapped response body that adds app configuration to the status fields inherited from
 * TStatusWrapper: a localization block, a search setting and three lists of TConfigSetting entries
 * kept apart by the JSON key each arrives under. No field has an initializer, so any key missing
 * from the response leaves its getter returning null.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TConfigSettingWrapper extends TStatusWrapper {
    private TLocalization localization;

    @SerializedName("reward_setting_list")
    private ArrayList<TConfigSetting> rewardSettingList;

    @SerializedName("search_setting")
    private TSearchSetting searchSetting;

    @SerializedName("setting_list")
    private ArrayList<TConfigSetting> settingList;

    @SerializedName("video_setting_list")
    private ArrayList<TConfigSetting> videoSettingList;

    public TLocalization getLocalization() {
        return localization;
    }

    public ArrayList<TConfigSetting> getRewardSettingList() {
        return rewardSettingList;
    }

    public TSearchSetting getSearchSetting() {
        return searchSetting;
    }

    public ArrayList<TConfigSetting> getSettingList() {
        return settingList;
    }

    public ArrayList<TConfigSetting> getVideoSettingList() {
        return videoSettingList;
    }

    public void setLocalization(TLocalization localization) {
        this.localization = localization;
    }

    public void setRewardSettingList(ArrayList<TConfigSetting> rewardSettingList) {
        this.rewardSettingList = rewardSettingList;
    }

    public void setSearchSetting(TSearchSetting searchSetting) {
        this.searchSetting = searchSetting;
    }

    public void setSettingList(ArrayList<TConfigSetting> settingList) {
        this.settingList = settingList;
    }

    public void setVideoSettingList(ArrayList<TConfigSetting> videoSettingList) {
        this.videoSettingList = videoSettingList;
    }
}
