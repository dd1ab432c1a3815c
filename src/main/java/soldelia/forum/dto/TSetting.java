package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TSetting implements Serializable {
    /**
     * Bound to "admob_use_300x250". The field name does not match the key, so the annotation must
     * stay.
     */
    @SerializedName("admob_use_300x250")
    private String use_admob_iab_mrect;

    /**
     * This and the other unannotated fields take their keys from their names, so the underscores
     * are part of the mapping.
     */
    private String ad_postlist_screentime;

    private String ad_splash_cooldown;

    private String adbroker_template_prefix;

    private String adbroker_template_suffix;

    /**
     * "browser_whitelist" list. Null when absent.
     */
    @SerializedName("browser_whitelist")
    private ArrayList<String> browserWhiteList;

    /**
     * Bound to "criteo_use_percentage". It is a string and must be parsed before use as a number.
     */
    @SerializedName("criteo_use_percentage")
    private String criteoUsePercentage;

    private String native_ad_url;

    private String ad_after_home;

    private String ad_after_my;

    private String ad_after_posts;

    private String ad_after_threads;

    /**
     * From here to adAfterNews, each field is bound to its matching ad_after_* key by annotation.
     */
    @SerializedName("ad_after_video_channel")
    private String adAfterVideoChannel;

    @SerializedName("ad_after_image_viewer")
    private String adAfterImageViewer;

    @SerializedName("ad_after_thematic")
    private String adAfterThematic;

    @SerializedName("ad_after_ranking")
    private String adAfterRanking;

    @SerializedName("ad_after_personal")
    private String adAfterPersonal;

    @SerializedName("ad_after_news")
    private String adAfterNews;

    /**
     * "stop_ad_network" list of strings. Null when absent.
     */
    @SerializedName("stop_ad_network")
    private ArrayList<String> stopAdNetwork;

    /**
     * @return the adAfterImageViewer
     */
    public String getAdAfterImageViewer() {
        return adAfterImageViewer;
    }

    /**
     * @return the adAfterNews
     */
    public String getAdAfterNews() {
        return adAfterNews;
    }

    /**
     * @return the adAfterPersonal
     */
    public String getAdAfterPersonal() {
        return adAfterPersonal;
    }

    /**
     * @return the adAfterRanking
     */
    public String getAdAfterRanking() {
        return adAfterRanking;
    }

    /**
     * @return the adAfterThematic
     */
    public String getAdAfterThematic() {
        return adAfterThematic;
    }

    /**
     * @return the adAfterVideoChannel
     */
    public String getAdAfterVideoChannel() {
        return adAfterVideoChannel;
    }

    /**
     * @return the ad_after_home
     */

    public String getAd_after_home() {
        return ad_after_home;
    }

    /**
     * @return the ad_after_my
     */

    public String getAd_after_my() {
        return ad_after_my;
    }

    /**
     * @return the ad_after_posts
     */
    public String getAd_after_posts() {
        return ad_after_posts;
    }

    /**
     * @return the ad_after_threads
     */
    public String getAd_after_threads() {
        return ad_after_threads;
    }

    /**
     * @return the ad_postlist_screentime
     */
    public String getAd_postlist_screentime() {
        return ad_postlist_screentime;
    }

    /**
     * @return the ad_splash_cooldown
     */
    public String getAd_splash_cooldown() {
        return ad_splash_cooldown;
    }

    /**
     * @return the adbroker_template_prefix
     */
    public String getAdbroker_template_prefix() {
        return adbroker_template_prefix;
    }

    /**
     * @return the adbroker_template_suffix
     */
    public String getAdbroker_template_suffix() {
        return adbroker_template_suffix;
    }

    /**
     * @return the browserWhiteList
     */
    public ArrayList<String> getBrowserWhiteList() {
        return browserWhiteList;
    }

    /**
     * @return the criteoUsePercentage
     */
    public String getCriteoUsePercentage() {
        return criteoUsePercentage;
    }

    /**
     * @return the native_ad_url
     */

    public String getNative_ad_url() {
        return native_ad_url;
    }

    /**
     * @return the stop_ad_network
     */

    public ArrayList<String> getStopAdNetwork() {
        return stopAdNetwork;
    }

    /**
     * @return the use_admob_iab_mrect
     */
    public String getUse_admob_iab_mrect() {
        // Returns the value read from "admob_use_300x250".
        return use_admob_iab_mrect;
    }

    /**
     * @param adAfterImageViewer
     *            the adAfterImageViewer to set
     */
    public void setAdAfterImageViewer(String adAfterImageViewer) {
        this.adAfterImageViewer = adAfterImageViewer;
    }

    /**
     * @param adAfterNews
     *            the adAfterNews to set
     */
    public void setAdAfterNews(String adAfterNews) {
        this.adAfterNews = adAfterNews;
    }

    /**
     * @param adAfterPersonal
     *            the adAfterPersonal to set
     */
    public void setAdAfterPersonal(String adAfterPersonal) {
        this.adAfterPersonal = adAfterPersonal;
    }

    /**
     * @param adAfterRanking
     *            the adAfterRanking to set
     */
    public void setAdAfterRanking(String adAfterRanking) {
        this.adAfterRanking = adAfterRanking;
    }

    /**
     * @param adAfterThematic
     *            the adAfterThematic to set
     */
    public void setAdAfterThematic(String adAfterThematic) {
        this.adAfterThematic = adAfterThematic;
    }

    /**
     * @param adAfterVideoChannel
     *            the adAfterVideoChannel to set
     */
    public void setAdAfterVideoChannel(String adAfterVideoChannel) {
        this.adAfterVideoChannel = adAfterVideoChannel;
    }

    /**
     * @param ad_after_home
     *            the ad_after_home to set
     */

    public void setAd_after_home(String ad_after_home) {
        this.ad_after_home = ad_after_home;
    }

    /**
     * @param ad_after_my
     *            the ad_after_my to set
     */

    public void setAd_after_my(String ad_after_my) {
        this.ad_after_my = ad_after_my;
    }

    /**
     * @param ad_after_posts
     *            the ad_after_posts to set
     */
    public void setAd_after_posts(String ad_after_posts) {
        this.ad_after_posts = ad_after_posts;
    }

    /**
     * @param ad_after_threads
     *            the ad_after_threads to set
     */
    public void setAd_after_threads(String ad_after_threads) {
        this.ad_after_threads = ad_after_threads;
    }

    /**
     * @param ad_postlist_screentime
     *            the ad_postlist_screentime to set
     */
    public void setAd_postlist_screentime(String ad_postlist_screentime) {
        this.ad_postlist_screentime = ad_postlist_screentime;
    }

    /**
     * @param ad_splash_cooldown
     *            the ad_splash_cooldown to set
     */
    public void setAd_splash_cooldown(String ad_splash_cooldown) {
        this.ad_splash_cooldown = ad_splash_cooldown;
    }

    /**
     * @param adbroker_template_prefix
     *            the adbroker_template_prefix to set
     */
    public void setAdbroker_template_prefix(String adbroker_template_prefix) {
        this.adbroker_template_prefix = adbroker_template_prefix;
    }

    /**
     * @param adbroker_template_suffix
     *            the adbroker_template_suffix to set
     */
    public void setAdbroker_template_suffix(String adbroker_template_suffix) {
        this.adbroker_template_suffix = adbroker_template_suffix;
    }

    /**
     * @param browserWhiteList
     *            the browserWhiteList to set
     */
    public void setBrowserWhiteList(ArrayList<String> browserWhiteList) {
        this.browserWhiteList = browserWhiteList;
    }

    /**
     * @param criteoUsePercentage
     *            the criteoUsePercentage to set
     */
    public void setCriteoUsePercentage(String criteoUsePercentage) {
        this.criteoUsePercentage = criteoUsePercentage;
    }

    /**
     * @param native_ad_url
     *            the native_ad_url to set
     */

    public void setNative_ad_url(String native_ad_url) {
        this.native_ad_url = native_ad_url;
    }

    /**
     * @param stopAdNetwork
     *            the stop_ad_network to set
     */

    public void setStopAdNetwork(ArrayList<String> stopAdNetwork) {
        this.stopAdNetwork = stopAdNetwork;
    }

    /**
     * @param use_admob_iab_mrect
     *            the use_admob_iab_mrect to set
     */
    public void setUse_admob_iab_mrect(String use_admob_iab_mrect) {
        this.use_admob_iab_mrect = use_admob_iab_mrect;
    }
}
