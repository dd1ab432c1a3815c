/*
 * Gson binding for a status-carrying response that gathers several home-screen sections into one
 * object: focus threads, live threads, a festival entry, weights, a banner string and a promotion
 * URL. Gson fills the private fields from the JSON keys named in each annotation, so a Java field
 * name can differ from its key. The row limit and buffer size are kept as strings, so callers must
 * parse them and handle null or non-numeric text themselves.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class THomeTopicsWrapper extends TStatusWrapper {
    @SerializedName("list_focus_threads")
    private ArrayList<TFocusTopic> focusTopicsList;
    /**
     * The JSON key is plural, but it binds to a single TFestival object and not to a list.
     */
    @SerializedName("festivals")
    private TFestival festival;
    @SerializedName("list_hotlive_threads")
    private ArrayList<TLiveTopic> liveTopicsList;
    @SerializedName("weights")
    private TOptimizeWeight optimizeWeight;
    @SerializedName("list_zhw_banner")
    private String zhwBanner;
    /**
     * Kept as raw text from "client_max_row"; a caller that needs a number has to parse it, so
     * "20" becomes 20.
     */
    @SerializedName("client_max_row")
    private String displayThreadTotal;
    /**
     * Like displayThreadTotal, this stays a string until a caller parses it; a key missing from
     * the JSON leaves it null rather than 0.
     */
    @SerializedName("client_buffer_size")
    private String storeBufferSize;
    @SerializedName("promotion_url")
    private String promotionUrl;

    public String getDisplayThreadTotal() {
        return displayThreadTotal;
    }

    public TFestival getFestival() {
        return festival;
    }

    public ArrayList<TFocusTopic> getFocusTopicsList() {
        return focusTopicsList;
    }

    public ArrayList<TLiveTopic> getLiveTopicsList() {
        return liveTopicsList;
    }

    public TOptimizeWeight getOptimizeWeight() {
        return optimizeWeight;
    }

    public String getPromotionUrl() {
        return promotionUrl;
    }

    public String getStoreBufferSize() {
        return storeBufferSize;
    }

    /**
     * No setter exists for zhwBanner, so only Gson's reflective deserialization writes this field.
     */
    public String getZhwBanner() {
        return zhwBanner;
    }

    public void setDisplayThreadTotal(String displayThreadTotal) {
        this.displayThreadTotal = displayThreadTotal;
    }

    public void setFestival(TFestival festival) {
        this.festival = festival;
    }

    public void setFocusTopicsList(ArrayList<TFocusTopic> focusTopicsList) {
        this.focusTopicsList = focusTopicsList;
    }

    public void setLiveTopicsList(ArrayList<TLiveTopic> liveTopicsList) {
        this.liveTopicsList = liveTopicsList;
    }

    public void setOptimizeWeight(TOptimizeWeight optimizeWeight) {
        this.optimizeWeight = optimizeWeight;
    }

    public void setPromotionUrl(String promotionUrl) {
        this.promotionUrl = promotionUrl;
    }

    public void setStoreBufferSize(String storeBufferSize) {
        this.storeBufferSize = storeBufferSize;
    }
}
