/*
 * Extends TStatusWrapper, so status and content share one JSON answer. Gson reads the field
 * festival from the plural key "festivals" as a single TFestival object, and reads zhwBanner and
 * promotionUrl as plain strings. Each field is null when its key is missing, and there are no
 * setters.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Answer of gethomeTopicsList: focus threads, hot live threads and the home banners.
 */
public class THomeTopics extends TStatusWrapper {
    @SerializedName("focus")
    private ArrayList<TFocusTopic> focus;
    @SerializedName("live")
    private THomeGidHotTopics live;
    @SerializedName("promotion_url")
    private String promotionUrl;
    @SerializedName("zhw_banner")
    private String zhwBanner;
    @SerializedName("festivals")
    private TFestival festival;

    public ArrayList<TFocusTopic> getFocus() {
        return focus;
    }

    public THomeGidHotTopics getLive() {
        return live;
    }

    public String getPromotionUrl() {
        return promotionUrl;
    }

    public String getZhwBanner() {
        return zhwBanner;
    }

    public TFestival getFestival() {
        return festival;
    }

}
