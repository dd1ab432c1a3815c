/*
 * Mutable bag of placement data passed through the ad code: page, container views, slot type,
 * position, sizes, forum and search context, DFP targeting and flags. adSourceHistory records
 * which ad sources have been tried, and isAdSourceUsed reads it back. clone gives each copy its
 * own history list while sharing every other reference, so per-attempt history stays separate.
 * toString prints every field for logging.
 */
package soldelia.forum.ads;

import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import soldelia.forum.dto.TDfpKv;

public class TAdParam implements Serializable {
    /**
     * Slot kinds stored in adSlot, from 0 to 8. A new param starts as SLOT_REGULAR.
     */
    public static final int SLOT_REGULAR = 0;
    public static final int SLOT_CHILD = 1;
    public static final int SLOT_SPLASH = 2;
    public static final int SLOT_AFTER_VIDEO = 3;
    public static final int SLOT_SEARCH = 4;
    public static final int SLOT_VIDEO = 5;
    public static final int SLOT_REWARDED_VIDEO = 6;
    public static final int SLOT_EXIT_SPLASH = 7;
    public static final int SLOT_APP_OPEN = 8;
    
    /**
     * Each key's string value is the same as its constant name.
     */
    public static final String KEY_ADPARAM_CONTENT_URL = "KEY_ADPARAM_CONTENT_URL";
    public static final String KEY_ADPARAM_GOOGLE_AD_EXCLUDED = "KEY_ADPARAM_GOOGLE_AD_EXCLUDED";
    
    public String pageClassName;
    public ViewGroup adContainer;
    /**
     * -1 marks a position that was never set, since valid list positions start at 0.
     */
    public int position = -1;
    public List<String> adSizes;
    public int adSlot = SLOT_REGULAR;
    public int viewMode;
    /**
     * Starts as an empty list so isAdSourceUsed works on a fresh param without a null check.
     */
    public ArrayList<String> adSourceHistory = new ArrayList<>(0);
    
    // DFP Key-Value targeting related
    public HashMap<String, String> hmDfpInfo = new HashMap<>();
    /**
     * Null until set; unlike hmDfpInfo, this has no empty default.
     */
    public List<TDfpKv> dfpKvTargeting = null;
    
    public ViewGroup divContainer;
    public String completedUrl;
    
    public ArrayList<String> neighboringContentUrls;
    public String contentUrl;
    
    // Forum page related fields
    public String fid;
    public String gid;
    public String fup;
    public String tid;
    public String channelId;
    public String authorId;
    
    // Forum Search page related fields
    public int searchRows;
    public String searchQuery;
    
    /**
     * Untyped payload; clone and toString pass it through by reference without inspecting it.
     */
    public Object extra;
    
    // Pool Ads related fields
    public List<String> poolUseAdSize;
    
    public boolean isGoogleAdsExcluded = false;
    /**
     * Read by the Pixel splash listener. When true, showing the ad does not update the splash
     * shown time.
     */
    public boolean shouldSkipSplashAdCoolDownCheck = false;
    
    // Store Vpon relevant covered views
    public ArrayList<View> vponCoveredViews;
    
    public TAdParam() {
    }
    
    /**
     * Creates the list on first call even when coveredView is null, so a null argument still turns
     * vponCoveredViews from null into an empty list.
     */
    public void addVponCoveredViews(View coveredView) {
        if (vponCoveredViews == null) {
            vponCoveredViews = new ArrayList<>(0);
        }
        
        if (coveredView != null) {
            vponCoveredViews.add(coveredView);
        }
    }
    
    public ViewGroup getAdContainer() {
        return adContainer;
    }
    
    public List<String> getAdSizes() {
        return adSizes;
    }
    
    public int getAdSlot() {
        return adSlot;
    }
    
    public ArrayList<String> getAdSourceHistory() {
        return adSourceHistory;
    }
    
    public String getAuthorId() {
        return authorId;
    }
    
    public String getChannelId() {
        return channelId;
    }
    
    public String getCompletedUrl() {
        return completedUrl;
    }
    
    public String getContentUrl() {
        return contentUrl;
    }
    
    public List<TDfpKv> getDfpKvTargeting() {
        return dfpKvTargeting;
    }
    
    public ViewGroup getDivContainer() {
        return divContainer;
    }
    
    public Object getExtra() {
        return extra;
    }
    
    public String getFid() {
        return fid;
    }
    
    public String getFup() {
        return fup;
    }
    
    public String getGid() {
        return gid;
    }
    
    /**
     * Returns the live map, so callers' edits change this param and any clone that shares the map.
     */
    public HashMap<String, String> getHmDfpInfo() {
        return hmDfpInfo;
    }
    
    public ArrayList<String> getNeighboringContentUrls() {
        return neighboringContentUrls;
    }
    
    public String getPageClassName() {
        return pageClassName;
    }
    
    public List<String> getPoolUseAdSize() {
        return poolUseAdSize;
    }
    
    public int getPosition() {
        return position;
    }
    
    public String getSearchQuery() {
        return searchQuery;
    }
    
    public int getSearchRows() {
        return searchRows;
    }
    
    public String getTid() {
        return tid;
    }
    
    public int getViewMode() {
        return viewMode;
    }
    
    public ArrayList<View> getVponCoveredViews() {
        return vponCoveredViews;
    }
    
    /**
     * Needs a non-null history. The field starts as an empty list, but setAdSourceHistory and
     * clone both accept null.
     */
    public boolean isAdSourceUsed(String adName) {
        return adSourceHistory.contains(adName);
    }
    
    public boolean isGoogleAdsExcluded() {
        return isGoogleAdsExcluded;
    }
    
    public boolean isShouldSkipSplashAdCoolDownCheck() {
        return shouldSkipSplashAdCoolDownCheck;
    }
    
    // A valid AdParam instance should has the non-null pageClassName and the adContainer
    public boolean isValidAdParam() {
        // Other fields are not checked; for example, a param with position -1 and no sizes still
        // counts as valid.
        return (pageClassName != null && adContainer != null);
    }
    
    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }
    
    public void setAdSizes(List<String> adSizes) {
        this.adSizes = adSizes;
    }
    
    public void setAdSlot(int adSlot) {
        this.adSlot = adSlot;
    }
    
    /**
     * Stores the caller's list itself, so later changes to that list show up in isAdSourceUsed.
     */
    public void setAdSourceHistory(ArrayList<String> adSourceHistory) {
        this.adSourceHistory = adSourceHistory;
    }
    
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }
    
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
    
    public void setCompletedUrl(String completedUrl) {
        this.completedUrl = completedUrl;
    }
    
    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
    
    public void setDfpKvTargeting(List<TDfpKv> dfpKvTargeting) {
        this.dfpKvTargeting = dfpKvTargeting;
    }
    
    public void setDivContainer(ViewGroup divContainer) {
        this.divContainer = divContainer;
    }
    
    public void setExtra(Object extra) {
        this.extra = extra;
    }
    
    public void setFid(String fid) {
        this.fid = fid;
    }
    
    public void setFup(String fup) {
        this.fup = fup;
    }
    
    public void setGid(String gid) {
        this.gid = gid;
    }
    
    public void setGoogleAdsExcluded(boolean isExcluded) {
        this.isGoogleAdsExcluded = isExcluded;
    }
    
    /**
     * Replacing the map here does not affect clones made earlier, which keep the previous map
     * reference.
     */
    public void setHmDfpInfo(HashMap<String, String> hmDfpInfo) {
        this.hmDfpInfo = hmDfpInfo;
    }
    
    public void setNeighboringContentUrls(ArrayList<String> neighboringContentUrls) {
        this.neighboringContentUrls = neighboringContentUrls;
    }
    
    public void setPageClassName(String pageClassName) {
        this.pageClassName = pageClassName;
    }
    
    public void setPoolUseAdSize(List<String> poolUseAdSize) {
        this.poolUseAdSize = poolUseAdSize;
    }
    
    public void setPosition(int position) {
        this.position = position;
    }
    
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }
    
    public void setSearchRows(int searchRows) {
        this.searchRows = searchRows;
    }
    
    public void setShouldSkipSplashAdCoolDownCheck(boolean shouldSkipSplashAdCoolDownCheck) {
        this.shouldSkipSplashAdCoolDownCheck = shouldSkipSplashAdCoolDownCheck;
    }
    
    public void setTid(String tid) {
        this.tid = tid;
    }
    
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }
    
    /**
     * Replaces the whole list; addVponCoveredViews then appends to whatever list was stored,
     * including a caller-owned one.
     */
    public void setVponCoveredViews(ArrayList<View> vponCoveredViews) {
        this.vponCoveredViews = vponCoveredViews;
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TAdParam{");
        sb.append("pageClassName='").append(pageClassName).append('\'');
        sb.append(", adContainer=").append(adContainer);
        sb.append(", divContainer=").append(divContainer);
        sb.append(", position=").append(position);
        sb.append(", adSlot=").append(adSlot);
        sb.append(", adSourceHistory=").append(adSourceHistory);
        sb.append(", adSizes=").append(adSizes);
        sb.append(", viewMode=").append(viewMode);
        sb.append(", gid='").append(gid).append('\'');
        sb.append(", fid='").append(fid).append('\'');
        sb.append(", fup='").append(fup).append('\'');
        sb.append(", tid='").append(tid).append('\'');
        sb.append(", authorId='").append(authorId).append('\'');
        sb.append(", hmDfpInfo=").append(hmDfpInfo);
        sb.append(", searchQuery='").append(searchQuery).append('\'');
        sb.append(", channelId='").append(channelId).append('\'');
        sb.append(", extra=").append(extra);
        sb.append(", searchRows=").append(searchRows);
        sb.append(", poolUseAdSize=").append(poolUseAdSize);
        sb.append(", completedUrl='").append(completedUrl).append('\'');
        sb.append(", dfpKvTargeting=").append("'").append(dfpKvTargeting).append("\'");
        sb.append(", shouldSkipSplashAdCoolDownCheck=").append("'").append(shouldSkipSplashAdCoolDownCheck).append("\'");
        sb.append(", contentUrl='").append(contentUrl).append('\'');
        sb.append(", neighboringContentUrls=").append("'").append(neighboringContentUrls).append("\'");
        sb.append(", isGoogleAdsExcluded=").append("'").append(isGoogleAdsExcluded).append("\'");
        sb.append(", coveredViews=").append("'").append(vponCoveredViews).append("\'");
        sb.append('}');
        return sb.toString();
    }
    
    @Override
    public TAdParam clone() {
        TAdParam b = new TAdParam();
        
        b.setViewMode(viewMode);
        b.setAdSlot(adSlot);
        b.setPageClassName(pageClassName);
        b.setPosition(position);
        b.setAdContainer(adContainer);
        b.setFid(fid);
        b.setGid(gid);
        b.setFup(fup);
        b.setTid(tid);
        b.setAuthorId(authorId);
        b.setSearchRows(searchRows);
        b.setPoolUseAdSize(poolUseAdSize);
        b.setCompletedUrl(completedUrl);
        b.setDfpKvTargeting(dfpKvTargeting);
        b.setContentUrl(contentUrl);
        b.setNeighboringContentUrls(neighboringContentUrls);
        b.setGoogleAdsExcluded(isGoogleAdsExcluded);
        b.setVponCoveredViews(vponCoveredViews);
        b.setAdSizes(adSizes);
        b.setHmDfpInfo(hmDfpInfo);
        // A fresh list keeps the copy's record separate. For example, with the original holding
        // ["A"], adding "B" to the clone leaves the original's isAdSourceUsed("B") false.
        b.setAdSourceHistory(adSourceHistory != null ? new ArrayList<>(adSourceHistory) : null);
        b.setDivContainer(divContainer);
        b.setExtra(extra);
        b.setChannelId(channelId);
        b.setSearchQuery(searchQuery);
        b.setShouldSkipSplashAdCoolDownCheck(shouldSkipSplashAdCoolDownCheck);
        
        return b;
    }
}
