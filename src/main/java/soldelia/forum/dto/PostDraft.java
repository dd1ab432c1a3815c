/*
 * Serializable state holder with getters and setters and one helper, addCachedVideoFileInfo, which
 * creates its list on first use. Most list fields start null, but ogImgAttachments and
 * userNameTags start as empty lists. Java serialization writes every non-transient field,
 * including list elements, so TAttachment, TOGImage, TBuddy and the other element types must be
 * serializable for a draft to be written.
 */
package soldelia.forum.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import soldelia.forum.app.PostReactBaseFragment;

/**
 * The class represents a post draft for a specific thread. It stores
 * the subject, content, attachments, polling options and other fields
 * needed to re-build the post UI when the draft is re-opened.
 */
@SuppressWarnings("unused")
public class PostDraft implements Serializable {
    /**
     * Subject and content start as empty strings; every other String field starts null.
     */
    private String subject = "";
    private String content = "";
    private String fid;
    private String tid;
    private String typeId;
    private String price;
    private String remark;
    /**
     * Starts at 1 and changes only through setLocalIdCounter; nothing in this class increments it.
     */
    private int mLocalIdCounter = 1;
    /**
     * The three polling numbers start at -1 rather than 0.
     */
    private int maxPollingOptions = -1;
    private int pollingExpriyDay = -1;
    private int pollingMultipleChoices = -1;
    private boolean isUrlInWhiteList;
    private List<String> typeIds;
    private String url;
    /**
     * Both camera fields are ints, default to 0 and accept any value through their setters.
     */
    private int imgFromCamera;
    private int videoTookFromCamera;

    /**
     * Notification defaults to on; all three polling flags default to off.
     */
    private boolean isNotification = true;

    private boolean isPollingEnabled = false;
    private boolean isPollingVisible = false;
    private boolean isPollingMultiple = false;

    /**
     * These lists stay null until their setters run, so readers must check for null.
     */
    private ArrayList<String> pollingOptions;
    private ArrayList<TAttachment> remoteAttachments;
    private ArrayList<TAttachment> localAttachments;
    private ArrayList<TAttachment> videoAttachments;
    private ArrayList<String> deleteAids;

    /**
     * Also null at first; cachedVideoFileInfos is created lazily by addCachedVideoFileInfo.
     */
    private ArrayList<TAttachment> cachedLocalAttachments;
    private ArrayList<TVideoFileInfo> cachedVideoFileInfos;

    //OG images
    private ArrayList<TOGImage> ogImgAttachments = new ArrayList<>();

    /**
     * Starts as an empty list, but setUserNameTags and setOgImgList accept null and replace the
     * list.
     */
    private ArrayList<TUserNameTag> userNameTags = new ArrayList<>();

    /**
     * Defaults to ALL_ON. Enum values serialize by name.
     */
    private PostReactBaseFragment.LocationTagState locationTagState = PostReactBaseFragment.LocationTagState.ALL_ON;

    private String tradeTypeID;

    /**
     * Null until setMsgToBuddys is called.
     */
    private ArrayList<TBuddy> msgToBuddys;

    public void addCachedVideoFileInfo(TVideoFileInfo pVideoFileInfo) {
        // Creates the list on first use, including after setCachedVideoFileInfos(null). Duplicates
        // and null entries are appended without checks.
        if (cachedVideoFileInfos == null) {
            cachedVideoFileInfos = new ArrayList<>();
        }

        cachedVideoFileInfos.add(pVideoFileInfo);
    }

    /**
     * Getters return the stored list itself, so a caller's changes to it show up in the draft.
     */
    public ArrayList<TAttachment> getCachedLocalAttachments() {
        return cachedLocalAttachments;
    }

    public ArrayList<TVideoFileInfo> getCachedVideoFileInfos() {
        return cachedVideoFileInfos;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getDeleteAids() {
        return deleteAids;
    }

    public String getFid() {
        return fid;
    }

    public int getImgFromCamera() { return imgFromCamera; }

    public ArrayList<TAttachment> getLocalAttachments() {
        return localAttachments;
    }

    public int getLocalIdCounter() {
        return mLocalIdCounter;
    }

    public PostReactBaseFragment.LocationTagState getLocationTagState() {
        return locationTagState;
    }

    public int getMaxPollingOptions() {
        return maxPollingOptions;
    }

    public ArrayList<TBuddy> getMsgToBuddys() {
        return msgToBuddys;
    }

    /**
     * The accessor pair is named OgImgList while the field is ogImgAttachments.
     */
    public ArrayList<TOGImage> getOgImgList() {
        return ogImgAttachments;
    }

    public int getPollingExpriyDay() {
        return pollingExpriyDay;
    }

    public int getPollingMultipleChoices() {
        return pollingMultipleChoices;
    }

    public ArrayList<String> getPollingOptions() {
        return pollingOptions;
    }

    public String getPrice() {
        return price;
    }

    public String getRemark() {
        return remark;
    }

    public ArrayList<TAttachment> getRemoteAttachments() {
        return remoteAttachments;
    }

    public String getSubject() {
        return subject;
    }

    public String getTid() {
        return tid;
    }

    public String getTradeTypeID() {
        return tradeTypeID;
    }

    public String getTypeId() {
        return typeId;
    }

    public List<String> getTypeIds() {
        return typeIds;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<TUserNameTag> getUserNameTags() {
        return userNameTags;
    }

    public ArrayList<TAttachment> getVideoAttachments() {
        return videoAttachments;
    }

    public int getVideoTookFromCamera() { return videoTookFromCamera; }

    public boolean isNotification() {
        return isNotification;
    }

    public boolean isPollingEnabled() {
        return isPollingEnabled;
    }

    public boolean isPollingMultiple() {
        return isPollingMultiple;
    }

    public boolean isPollingVisible() {
        return isPollingVisible;
    }

    public boolean isUrlInWhiteList() {
        return isUrlInWhiteList;
    }

    /**
     * List setters store the caller's list reference without copying it.
     */
    public void setCachedLocalAttachments(ArrayList<TAttachment> pCachedLocalAttachments) {
        this.cachedLocalAttachments = pCachedLocalAttachments;
    }

    public void setCachedVideoFileInfos(ArrayList<TVideoFileInfo> pVideoFileInfos) {
        this.cachedVideoFileInfos = pVideoFileInfos;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDeleteAids(ArrayList<String> deleteAids) {
        this.deleteAids = deleteAids;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setImgFromCamera(int imgFromCamera) {
        this.imgFromCamera = imgFromCamera;
    }

    public void setLocalAttachments(ArrayList<TAttachment> localAttachments) {
        this.localAttachments = localAttachments;
    }

    public void setLocalIdCounter(int localIdCounter) {
        this.mLocalIdCounter = localIdCounter;
    }

    public void setLocationTagState(PostReactBaseFragment.LocationTagState locationTagState) {
        this.locationTagState = locationTagState;
    }

    public void setMaxPollingOptions(int maxPollingOptions) {
        this.maxPollingOptions = maxPollingOptions;
    }

    public void setMsgToBuddys(ArrayList<TBuddy> msgToBuddys) {
        this.msgToBuddys = msgToBuddys;
    }

    public void setNotification(boolean notification) {
        isNotification = notification;
    }

    public void setOgImgList(ArrayList<TOGImage> ogImgAttachments) {
        this.ogImgAttachments = ogImgAttachments;
    }

    public void setPollingEnabled(boolean pollingEnabled) {
        isPollingEnabled = pollingEnabled;
    }

    public void setPollingExpriyDay(int pollingExpriyDay) {
        this.pollingExpriyDay = pollingExpriyDay;
    }

    public void setPollingMultiple(boolean pollingMultiple) {
        isPollingMultiple = pollingMultiple;
    }

    public void setPollingMultipleChoices(int pollingMultipleChoices) {
        this.pollingMultipleChoices = pollingMultipleChoices;
    }

    public void setPollingOptions(ArrayList<String> pollingOptions) {
        this.pollingOptions = pollingOptions;
    }

    public void setPollingVisible(boolean pollingVisible) {
        isPollingVisible = pollingVisible;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRemoteAttachments(ArrayList<TAttachment> remoteAttachments) {
        this.remoteAttachments = remoteAttachments;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTradeTypeID(String tradeTypeID) {
        this.tradeTypeID = tradeTypeID;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeIds(List<String> typeIds) {
        this.typeIds = typeIds;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlInWhiteList(boolean urlInWhiteList) {
        isUrlInWhiteList = urlInWhiteList;
    }

    public void setUserNameTags(ArrayList<TUserNameTag> userNameTags) {
        this.userNameTags = userNameTags;
    }

    public void setVideoAttachments(ArrayList<TAttachment> videoAttachments) {
        this.videoAttachments = videoAttachments;
    }

    public void setVideoTookFromCamera(int videoTookFromCamera) {
        this.videoTookFromCamera = videoTookFromCamera;
    }

}
