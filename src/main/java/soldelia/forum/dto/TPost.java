package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of one forum post. Apart from position, every scalar is a String, so flags and counts
 * are compared as text and are null when the server omits them.
 */
public class TPost implements Serializable {

    @SerializedName("allow_edit")
    private String allowEdit;

    /**
     * The JSON key is plural, "attachments", while the accessors are singular.
     */
    @SerializedName("attachments")
    private ArrayList<TAttachment> attachment;
    private TAuthor author;

    @SerializedName("author_fid_banned")
    private String authorFIdBanned;

    @SerializedName("author_user_blocked")
    private String authorUserBlocked;

    @SerializedName("banpost")
    private String banPost;

    @SerializedName("block_quote")
    private String blockQuote;

    /**
     * The post body comes from the JSON key "message" but is exposed as content, so keep this
     * annotation if the field is renamed.
     */
    @SerializedName("message")
    private String content;

    private String dateline;

    /**
     * dateline and dateline_str are read as separate keys, and neither is derived from the other
     * here.
     */
    @SerializedName("dateline_str")
    private String datelineStr;
    private String fid;
    private String first;

    @SerializedName("page_ind")
    private TPageInd pageInd;
    /**
     * This field has no annotation, so it is read only from the exact key "hasRate".
     */
    private String hasRate;

    /**
     * Reads the JSON key "hidden", which the getter name getHiddenReply does not reflect.
     */
    @SerializedName("hidden")
    private String hiddenReply;

    @SerializedName("image_reactions")
    private ArrayList<TImageReaction> imageReactions;

    private ArrayList<String> images;

    @SerializedName("is_bookmarked")
    private String isBookmarked;

    @SerializedName("is_quote_post")
    private String isQuotePost;
    /**
     * These three fields have no annotation, so Gson fills them only from keys spelled exactly in
     * camelCase, unlike the snake_case keys around them.
     */
    private String isReportPostAutoHidden;
    private String isViolationHidden;
    private String isWaterPostHidden;
    private String number;
    private String pid;

    /**
     * This is the only primitive field. Without a "position" key it stays 0 after parsing, so 0
     * can mean either the first slot or never set.
     */
    private int position;

    @SerializedName("post_reaction")
    private TPostReaction postReaction;

    @SerializedName("quote_to_author")
    private String quoteToAuthor;
    @SerializedName("quote_to_authorid")
    private String quoteToAuthorid;

    @SerializedName("quote_to_pid")
    private String quoteToPid;

    @SerializedName("quoted_count")
    private String quotedCount;
    private String rate;

    @SerializedName("report_post_auto_hide")
    private String reportPostAutoHide;

    @SerializedName("sharepost_image")
    private String sharePostImage;

    @SerializedName("sharepost_message")
    private String sharePostMessage;
    private String subject;
    private String tid;
    private String url;

    @SerializedName("violation_message")
    private String violationMessage;

    @SerializedName("water_post")
    private String waterPost;

    public String getAllowEdit() {
        return allowEdit;
    }

    public ArrayList<TAttachment> getAttachment() {
        return attachment;
    }

    public TAuthor getAuthor() {
        return author;
    }

    public String getAuthorFIdBanned() {
        return authorFIdBanned;
    }

    public String getAuthorUserBlocked() {
        return authorUserBlocked;
    }

    public String getBanPost() {
        return banPost;
    }

    public String getBlockQuote() {
        return blockQuote;
    }

    public String getContent() {
        return content;
    }

    public String getDateline() {
        return dateline;
    }

    public String getDatelineStr() {
        return datelineStr;
    }

    public String getFid() {
        return fid;
    }

    public String getFirst() {
        return first;
    }

    public String getHasRate() {
        return hasRate;
    }

    public String getHiddenReply() {
        return hiddenReply;
    }

    public ArrayList<TImageReaction> getImageReactions() {
        return imageReactions;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public String getIsBookmarked() {
        return isBookmarked;
    }

    public String getIsQuotePost() {
        return isQuotePost;
    }

    public String getIsReportPostAutoHidden() {
        return isReportPostAutoHidden;
    }

    public String getIsViolationHidden() {
        return isViolationHidden;
    }

    public String getIsWaterPostHidden() {
        return isWaterPostHidden;
    }

    public String getNumber() {
        return number;
    }

    public TPageInd getPageInd() {
        return pageInd;
    }

    public String getPid() {
        return pid;
    }

    public int getPosition() {
        return position;
    }

    public TPostReaction getPostReaction() {
        return postReaction;
    }

    public String getQuoteToAuthor() {
        return quoteToAuthor;
    }

    public String getQuoteToAuthorid() {
        return quoteToAuthorid;
    }

    public String getQuoteToPid() {
        return quoteToPid;
    }

    public String getQuotedCount() {
        return quotedCount;
    }

    public String getRate() {
        return rate;
    }

    public String getReportPostAutoHide() {
        return reportPostAutoHide;
    }

    public String getSharePostImage() {
        return sharePostImage;
    }

    public String getSharePostMessage() {
        return sharePostMessage;
    }

    public String getSubject() {
        return subject;
    }

    public String getTid() {
        return tid;
    }

    public String getUrl() {
        return url;
    }

    public String getViolationMessage() {
        return violationMessage;
    }

    public String getWaterPost() {
        return waterPost;
    }

    /**
     * Hashes the pid characters with multiplier 31 from a seed of 7, so the result differs from
     * pid.hashCode(). For pid "12" the steps are 7*31+49 = 266, then 266*31+50 = 8296. Long ids
     * overflow and wrap silently in int arithmetic. pid must be set before the hash is taken, or
     * pid.length() throws NullPointerException.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        for (int index = 0; index < pid.length(); index++) {
            hash = (hash * 31) + pid.charAt(index);
        }

        return hash;
    }

    /**
     * Only the exact string "1" counts as banned; null, "0", "true" and any other text give false.
     * Putting the literal on the left keeps a null field from throwing.
     */
    public boolean isAuthorFIdBanned() {
        return "1".equals(authorFIdBanned);
    }

    public void setAllowEdit(String allowEdit) {
        this.allowEdit = allowEdit;
    }

    public void setAttachment(ArrayList<TAttachment> attachment) {
        this.attachment = attachment;
    }

    public void setAuthor(TAuthor author) {
        this.author = author;
    }

    public void setAuthorFIdBanned(String authorFIdBanned) {
        this.authorFIdBanned = authorFIdBanned;
    }

    public void setAuthorUserBlocked(String authorUserBlocked) {
        this.authorUserBlocked = authorUserBlocked;
    }

    public void setBanPost(String banPost) {
        this.banPost = banPost;
    }

    public void setBlockQuote(String blockQuote) {
        this.blockQuote = blockQuote;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public void setDatelineStr(String datelineStr) {
        this.datelineStr = datelineStr;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setHasRate(String hasRate) {
        this.hasRate = hasRate;
    }

    public void setHiddenReply(String hiddenReply) {
        this.hiddenReply = hiddenReply;
    }

    public void setImageReactions(ArrayList<TImageReaction> imageReactions) {
        this.imageReactions = imageReactions;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public void setIsBookmarked(String isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public void setIsQuotePost(String isQuotePost) {
        this.isQuotePost = isQuotePost;
    }

    public void setIsReportPostAutoHidden(String isReportPostAutoHidden) {
        this.isReportPostAutoHidden = isReportPostAutoHidden;
    }

    public void setIsViolationHidden(String isViolationHidden) {
        this.isViolationHidden = isViolationHidden;
    }

    public void setIsWaterPostHidden(String isWaterPostHidden) {
        this.isWaterPostHidden = isWaterPostHidden;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPostReaction(TPostReaction postReaction) {
        this.postReaction = postReaction;
    }

    public void setQuoteToAuthor(String quoteToAuthor) {
        this.quoteToAuthor = quoteToAuthor;
    }

    public void setQuoteToAuthorid(String quoteToAuthorid) {
        this.quoteToAuthorid = quoteToAuthorid;
    }

    public void setQuoteToPid(String quoteToPid) {
        this.quoteToPid = quoteToPid;
    }

    public void setQuotedCount(String quotedCount) {
        this.quotedCount = quotedCount;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setReportPostAutoHide(String reportPostAutoHide) {
        this.reportPostAutoHide = reportPostAutoHide;
    }

    public void setSharePostImage(String sharePostImage) {
        this.sharePostImage = sharePostImage;
    }

    public void setSharePostMessage(String sharePostMessage) {
        this.sharePostMessage = sharePostMessage;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViolationMessage(String violationMessage) {
        this.violationMessage = violationMessage;
    }

    public void setWaterPost(String waterPost) {
        this.waterPost = waterPost;
    }
}
