/*
 * Carries one forum thread laid out for Gson to fill from JSON, and implements Serializable so a
 * whole thread, with its posts, poll, author, forum and other nested objects, can be written by
 * Java serialization. Each field takes its JSON key from @SerializedName or, with no annotation,
 * under Gson's default naming from a key spelled exactly like the field. Nearly every scalar,
 * counts and flags included, is kept as the raw string received. Getters and setters read and
 * write fields directly with no checks or copies; only getAudienceTrByAction and isFavourite
 * compute a result from the stored data.
 */
package soldelia.forum.dto;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java derives one from the class's structure; adding,
 * removing or retyping a field changes it, and threads serialized before such a change then fail
 * to deserialize with InvalidClassException.
 */
public class TThread implements Serializable {

    /**
     * Kept as the raw JSON string; nothing here parses or validates it, so callers comparing it to
     * a value must handle null when the key was absent.
     */
    private String special;
    private String typeid;
    /**
     * Counts such as views, replies and posts arrive as strings; a caller that needs a number must
     * parse it and cope with null, empty or non-numeric text, since this class does neither.
     */
    private String views;
    /**
     * The raw dateline and datelineStr are filled independently from their own JSON keys; this
     * class never derives one from the other, so changing one through its setter leaves the other
     * as it was.
     */
    private String dateline;
    private String status;
    private String replies;
    private String posts;
    /**
     * Nested objects like this poll are held by reference; for Java serialization to succeed,
     * every non-null nested object, and each element of the lists below, must itself be
     * serializable, or writing the thread throws NotSerializableException.
     */
    private TPoll poll;
    private String fname;
    private String url;
    private String message;
    /**
     * Posts of the thread in the order the JSON array gives them; null, not an empty list, when
     * the key is absent, so callers must check before iterating.
     */
    private ArrayList<TPost> post;
    private String num;
    private String from;
    /**
     * The annotation binds the JSON key votedate to a camel-case field; renaming the field changes
     * nothing for Gson, but changing the annotated string stops the value from being read.
     */
    @SerializedName("votedate")
    private String voteDate;
    /**
     * coverimage, thumbCoverimage and fullCoverImage come from three separate keys; none falls
     * back to another when it is missing.
     */
    private String coverimage;
    private String readperm;
    private String hasRate;
    private String premessage;
    private String digest;
    @SerializedName("dateline_str")
    private String datelineStr;
    private String tid;
    private String lastposter;
    private String fid;
    private String total;
    private String threads;
    /**
     * from and to have no annotation, so they are read from JSON keys named exactly from and to,
     * as strings.
     */
    private String to;
    @SerializedName("displayorder")
    private String displayOrder;
    @SerializedName("votedate_str")
    private String voteDateStr;
    @SerializedName("lastpost_str")
    private String lastpostStr;
    private String lastpost;
    /**
     * types holds a list of TTypes, type below holds a single one and typeids a list of id
     * strings; all three are read from separate keys and are not kept consistent with each other
     * or with typeid.
     */
    @SerializedName("types")
    private ArrayList<TTypes> types;
    @SerializedName("typeids")
    private ArrayList<String> typeids;
    private TTypes type;
    @SerializedName("image_ab")
    private String imageAB;
    private String rate;
    private String subject;
    private String source;
    private String returned;
    private TForum forum;
    @SerializedName("allow_attach_readperm")
    private String allowAttachReadPerm;
    @SerializedName("allow_readperm")
    private String allowReadPerm;
    /**
     * fav is the field isFavourite tests; isfav further down is read from its own key and never
     * consulted there.
     */
    private String fav;
    private String closed;
    @SerializedName("number_of_share")
    private String numOfShares;
    private String bookmarks;
    @SerializedName("isSeniormoderator")
    private String isSeniorModerator;
    @SerializedName("archived")
    private String archived;
    @SerializedName("ismoderator")
    private String isModerator;
    /**
     * Starts at -1 and stays so until setLastVisitedTime is called or the JSON carries a key named
     * lastVisitedTime, since with no annotation Gson reads that exact name.
     */
    private long lastVisitedTime = -1;
    @SerializedName("thumb_coverimage")
    private String thumbCoverimage;
    private String followed;
    private String isBookmarked;
    private TIcons icons;
    @SerializedName("media_type")
    private String mediaType;
    @SerializedName("thumb_avatar")
    private String thumbAvatar;
    private String isfav;
    private String moved;
    @SerializedName("thumbnails")
    private ArrayList<String> thumbNails;
    private TAuthor author;
    private String gid;
    private THighLight highlight;
    @SerializedName("water_post_count")
    private String waterPostCount;
    @SerializedName("water_post_total")
    private String waterPostTotal;
    private String refererFrom;
    private String refererFid;
    private String refererSrchtxt;
    private String page;
    private String pid;
    private TNavigation navigation;
    /**
     * The JSON key exo lands in AB_exo; the other AB_ fields have no annotation, so their JSON
     * keys, if present, are the field names with the underscores as written.
     */
    @SerializedName("exo")
    private String AB_exo;
    private String AB_sessionCode;
    private String AB_tr_ref;
    private String allowpost;
    private String allowreply;
    @SerializedName("emailnotify")
    private String emailNotify;
    @SerializedName("autoclose")
    private String autoClose;
    @SerializedName("block_reply")
    private String blockReply;
    @SerializedName("buy_sale")
    private String buySale;
    private String hasMod;
    /**
     * Searched by getAudienceTrByAction; any null elements in it are skipped by that lookup.
     */
    @SerializedName("audience_tr")
    private ArrayList<TAudienceTr> audienceTr;

    /**
     * Defaults to "1"; when the JSON omits allowreaction the default survives, because Gson builds
     * the object through its no-argument constructor, but an explicit JSON null or a setter call
     * replaces it.
     */
    private String allowreaction = "1";
    @SerializedName("reaction_list")
    private ArrayList<TPostReactionElement> reactionList;

    @SerializedName("is_subscribe_author_only")
    private String isSubscribeAuthorOnly;
    @SerializedName("pollstatus")
    private String pollStatus;
    private String age;
    @SerializedName("from_fid")
    private String fromFid;
    @SerializedName("full_coverimage")
    private String fullCoverImage;
    @SerializedName("number_of_bookmark")
    private String numOfBookmarks;
    @SerializedName("lastposter_is_vip")
    private String lastposterIsVip;
    @SerializedName("is_focus")
    private String isFocus;
    @SerializedName("is_random_feed")
    private String isRandomFeed;
    private String priority;
    private String subscribed;
    @SerializedName("image_mode_count")
    private String imageModeCount;
    private String shares;
    @SerializedName("first_pid")
    private String firstPid;
    @SerializedName("hashtags")
    private ArrayList<String> hashTags;
    @SerializedName("reason_required")
    private String reasonRequired;
    @SerializedName("searchid")
    private String searchId;
    /**
     * matchedQueryHashTag and originalTidName have no annotation, so JSON can fill them only under
     * keys spelled exactly like the fields.
     */
    private String matchedQueryHashTag;
    @SerializedName("match_multiple_pid")
    private String matchMultiplePid;
    @SerializedName("dfp_kv")
    private ArrayList<TDfpKv> dfpKv;
    private String originalTidName;
    @SerializedName("is_marketing_push")
    private String isMarketingPush;
    /**
     * Both int fields start at -1 rather than Java's 0, so a 0 read from JSON or set by a caller
     * stays distinguishable from never having been set.
     */
    private int AB_homeTabIndex = -1;
    private int personalizeType = -1;
    private String personalizeStartTime;
    /**
     * These three booleans default to false and change only through their setters or JSON keys
     * named exactly as the fields.
     */
    private boolean isLoggedAbCover;
    private boolean hasPersonalizeMask;
    private boolean isGoogleAdExcluded;
    /**
     * The three violate_ keys are read into independent strings; violateKeyword and
     * violateKeywordRaw are not derived from one another.
     */
    @SerializedName("violate_keyword")
    private String violateKeyword;
    @SerializedName("violate_keyword_raw")
    private String violateKeywordRaw;
    @SerializedName("violate_author_id")
    private String violateAuthorId;

    public String getAB_exo() {
        return AB_exo;
    }

    public int getAB_homeTabIndex() {
        return AB_homeTabIndex;
    }

    public String getAB_sessionCode() {
        return AB_sessionCode;
    }

    public String getAB_tr_ref() {
        return AB_tr_ref;
    }

    public String getAge() {
        return age;
    }

    public String getAllowAttachReadPerm() {
        return allowAttachReadPerm;
    }

    public String getAllowReadPerm() {
        return allowReadPerm;
    }

    public String getAllowpost() {
        return allowpost;
    }

    /**
     * Returns "1" for a thread whose JSON lacked allowreaction and that no caller has changed.
     */
    public String getAllowreaction() {
        return allowreaction;
    }

    public String getAllowreply() {
        return allowreply;
    }

    public String getArchived() {
        return archived;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this thread and
     * later lookups.
     */
    public ArrayList<TAudienceTr> getAudienceTr() {
        return audienceTr;
    }

    /**
     * @return the TAudienceTr whose action matches the given name, ignoring case, or null
     */
    public TAudienceTr getAudienceTrByAction(String action) {
        // A null or empty action, or a null or empty list, skips the scan entirely and falls
        // through to null.
        if (!TextUtils.isEmpty(action) && audienceTr != null && !audienceTr.isEmpty()) {
            // Scans in list order and returns at the first match, so with duplicate actions the
            // earliest element wins; e.g. for elements with actions "share" and "SHARE", asking
            // for "Share" returns the first.
            for (int i = 0; i < audienceTr.size(); i++) {
                // Null elements are checked first to avoid a NullPointerException, and calling
                // equalsIgnoreCase on the non-empty argument means an element whose getAction
                // returns null simply fails to match, since equalsIgnoreCase(null) is false.
                if (audienceTr.get(i) != null && action.equalsIgnoreCase(audienceTr.get(i).getAction())) {
                    return audienceTr.get(i);
                }
            }
        }
        // Reached both when nothing matched and on the guarded cases, so a null result does not
        // tell a caller which of these happened.
        return null;
    }

    public TAuthor getAuthor() {
        return author;
    }

    public String getAutoClose() {
        return autoClose;
    }

    public String getBlockReply() {
        return blockReply;
    }

    public String getBookmarks() {
        return bookmarks;
    }

    public String getBuySale() {
        return buySale;
    }

    public String getClosed() {
        return closed;
    }

    public String getCoverimage() {
        return coverimage;
    }

    public String getDateline() {
        return dateline;
    }

    public String getDatelineStr() {
        return datelineStr;
    }

    public ArrayList<TDfpKv> getDfpKv() {
        return dfpKv;
    }

    public String getDigest() {
        return digest;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public String getEmailNotify() {
        return emailNotify;
    }

    public String getFav() {
        return fav;
    }

    public String getFid() {
        return fid;
    }

    public String getFirstPid() {
        return firstPid;
    }

    public String getFname() {
        return fname;
    }

    public String getFollowed() {
        return followed;
    }

    public TForum getForum() {
        return forum;
    }

    public String getFrom() {
        return from;
    }

    public String getFromFid() {
        return fromFid;
    }

    public String getFullCoverImage() {
        return fullCoverImage;
    }

    public String getGid() {
        return gid;
    }

    public String getHasMod() {
        return hasMod;
    }

    public String getHasRate() {
        return hasRate;
    }

    public ArrayList<String> getHashTags() {
        return hashTags;
    }

    public THighLight getHighlight() {
        return highlight;
    }

    public TIcons getIcons() {
        return icons;
    }

    public String getImageAB() {
        return imageAB;
    }

    public String getImageModeCount() {
        return imageModeCount;
    }

    public String getIsBookmarked() {
        return isBookmarked;
    }

    public String getIsFocus() {
        return isFocus;
    }

    public String getIsMarketingPush() {
        return isMarketingPush;
    }

    public String getIsModerator() {
        return isModerator;
    }

    public String getIsRandomFeed() {
        return isRandomFeed;
    }

    public String getIsSeniorModerator() {
        return isSeniorModerator;
    }

    public String getIsSubscribeAuthorOnly() {
        return isSubscribeAuthorOnly;
    }

    /**
     * Setting isfav leaves isFavourite unchanged, because that method reads only fav.
     */
    public String getIsfav() {
        return isfav;
    }

    /**
     * Returns -1 unless a time was set or read from JSON.
     */
    public long getLastVisitedTime() {
        return lastVisitedTime;
    }

    public String getLastpost() {
        return lastpost;
    }

    public String getLastpostStr() {
        return lastpostStr;
    }

    public String getLastposter() {
        return lastposter;
    }

    public String getLastposterIsVip() {
        return lastposterIsVip;
    }

    public String getMatchMultiplePid() {
        return matchMultiplePid;
    }

    public String getMatchedQueryHashTag() {
        return matchedQueryHashTag;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMessage() {
        return message;
    }

    public String getMoved() {
        return moved;
    }

    public TNavigation getNavigation() {
        return navigation;
    }

    public String getNum() {
        return num;
    }

    public String getNumOfBookmarks() {
        return numOfBookmarks;
    }

    public String getNumOfShares() {
        return numOfShares;
    }

    public String getOriginalTidName() {
        return originalTidName;
    }

    public String getPage() {
        return page;
    }

    public String getPersonalizeStartTime() {
        return personalizeStartTime;
    }

    public int getPersonalizeType() {
        return personalizeType;
    }

    public String getPid() {
        return pid;
    }

    public TPoll getPoll() {
        return poll;
    }

    public String getPollStatus() {
        return pollStatus;
    }

    /**
     * Returns the stored post list by reference, or null if none was read or set.
     */
    public ArrayList<TPost> getPost() {
        return post;
    }

    /**
     * The backing field is declared further down, next to hasPersonalizeMask; Java allows that
     * order, and Gson fills it from post_popular_interval.
     */
    public ArrayList<String> getPostPopularIntervals() {
        return postPopularIntervals;
    }

    public String getPosts() {
        return posts;
    }

    public String getPremessage() {
        return premessage;
    }

    public String getPriority() {
        return priority;
    }

    public String getRate() {
        return rate;
    }

    public ArrayList<TPostReactionElement> getReactionList() {
        return reactionList;
    }

    public String getReadperm() {
        return readperm;
    }

    public String getReasonRequired() {
        return reasonRequired;
    }

    public String getRefererFid() {
        return refererFid;
    }

    public String getRefererFrom() {
        return refererFrom;
    }

    public String getRefererSrchtxt() {
        return refererSrchtxt;
    }

    public String getReplies() {
        return replies;
    }

    public String getReturned() {
        return returned;
    }

    public String getSearchId() {
        return searchId;
    }

    public String getShares() {
        return shares;
    }

    public String getSource() {
        return source;
    }

    public String getSpecial() {
        return special;
    }

    public String getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public String getSubscribed() {
        return subscribed;
    }

    public String getThreads() {
        return threads;
    }

    public String getThumbAvatar() {
        return thumbAvatar;
    }

    public String getThumbCoverimage() {
        return thumbCoverimage;
    }

    public ArrayList<String> getThumbNails() {
        return thumbNails;
    }

    public String getTid() {
        return tid;
    }

    public String getTo() {
        return to;
    }

    public String getTotal() {
        return total;
    }

    public TTypes getType() {
        return type;
    }

    public String getTypeid() {
        return typeid;
    }

    public ArrayList<String> getTypeids() {
        return typeids;
    }

    public ArrayList<TTypes> getTypes() {
        return types;
    }

    public String getUrl() {
        return url;
    }

    public String getViews() {
        return views;
    }

    public String getViolateAuthorId() {
        return violateAuthorId;
    }

    public String getViolateKeyword() {
        return violateKeyword;
    }

    public String getViolateKeywordRaw() {
        return violateKeywordRaw;
    }

    public String getVoteDate() {
        return voteDate;
    }

    public String getVoteDateStr() {
        return voteDateStr;
    }

    public String getWaterPostCount() {
        return waterPostCount;
    }

    public String getWaterPostTotal() {
        return waterPostTotal;
    }

    /**
     * True only when fav equals "1" exactly: null, "", "0", "true" or "1 " all yield false.
     */
    public boolean isFavourite() {
        return (fav != null && !fav.isEmpty() && fav.equals("1"));
    }

    /**
     * False until setGoogleAdExcluded(true) is called or the JSON holds a boolean key named
     * isGoogleAdExcluded.
     */
    public boolean isGoogleAdExcluded() {

        return isGoogleAdExcluded;
    }

    public boolean isLoggedAbCover() {
        return isLoggedAbCover;
    }

    /**
     * Declared among the methods but bound like every other field; the JSON key is singular while
     * the field and its accessors are plural.
     */
    @SerializedName("post_popular_interval")
    private ArrayList<String> postPopularIntervals;

    /**
     * Paired with setPersonalizeMask, whose name does not mirror this getter's.
     */
    public boolean hasPersonalizeMask() {
        return hasPersonalizeMask;
    }

    public void setAB_exo(String AB_exo) {
        this.AB_exo = AB_exo;
    }

    public void setAB_homeTabIndex(int AB_homeTabIndex) {
        this.AB_homeTabIndex = AB_homeTabIndex;
    }

    public void setAB_sessionCode(String AB_sessionCode) {
        this.AB_sessionCode = AB_sessionCode;
    }

    public void setAB_tr_ref(String AB_tr_ref) {
        this.AB_tr_ref = AB_tr_ref;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setAllowAttachReadPerm(String allowAttachReadPerm) {
        this.allowAttachReadPerm = allowAttachReadPerm;
    }

    public void setAllowReadPerm(String allowReadPerm) {
        this.allowReadPerm = allowReadPerm;
    }

    public void setAllowpost(String allowpost) {
        this.allowpost = allowpost;
    }

    /**
     * Replaces the "1" default; passing null makes getAllowreaction return null.
     */
    public void setAllowreaction(String allowreaction) {
        this.allowreaction = allowreaction;
    }

    public void setAllowreply(String allowreply) {
        this.allowreply = allowreply;
    }

    public void setArchived(String archived) {
        this.archived = archived;
    }

    /**
     * Keeps the caller's list, not a copy, so later changes to that list are seen by
     * getAudienceTrByAction.
     */
    public void setAudienceTr(ArrayList<TAudienceTr> audienceTr) {
        this.audienceTr = audienceTr;
    }

    public void setAuthor(TAuthor author) {
        this.author = author;
    }

    public void setAutoClose(String autoClose) {
        this.autoClose = autoClose;
    }

    public void setBlockReply(String blockReply) {
        this.blockReply = blockReply;
    }

    public void setBookmarks(String bookmarks) {
        this.bookmarks = bookmarks;
    }

    public void setBuySale(String buySale) {
        this.buySale = buySale;
    }

    public void setClosed(String closed) {
        this.closed = closed;
    }

    public void setCoverimage(String coverimage) {
        this.coverimage = coverimage;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public void setDatelineStr(String datelineStr) {
        this.datelineStr = datelineStr;
    }

    public void setDfpKv(ArrayList<TDfpKv> dfpKv) {
        this.dfpKv = dfpKv;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setEmailNotify(String emailNotify) {
        this.emailNotify = emailNotify;
    }

    /**
     * Only "1" makes isFavourite true; any other value, null included, makes it false.
     */
    public void setFav(String fav) {
        this.fav = fav;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFirstPid(String firstPid) {
        this.firstPid = firstPid;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setFollowed(String followed) {
        this.followed = followed;
    }

    public void setForum(TForum forum) {
        this.forum = forum;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setFromFid(String fromFid) {
        this.fromFid = fromFid;
    }

    public void setFullCoverImage(String fullCoverImage) {
        this.fullCoverImage = fullCoverImage;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this qualifier.
     */
    public void setGoogleAdExcluded(boolean googleAdExcluded) {
        isGoogleAdExcluded = googleAdExcluded;
    }

    public void setHasMod(String hasMod) {
        this.hasMod = hasMod;
    }

    public void setHasRate(String hasRate) {
        this.hasRate = hasRate;
    }

    public void setHashTags(ArrayList<String> hashTags) {
        this.hashTags = hashTags;
    }

    public void setHighlight(THighLight highlight) {
        this.highlight = highlight;
    }

    public void setIcons(TIcons icons) {
        this.icons = icons;
    }

    public void setImageAB(String imageAB) {
        this.imageAB = imageAB;
    }

    public void setImageModeCount(String imageModeCount) {
        this.imageModeCount = imageModeCount;
    }

    public void setIsBookmarked(String isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public void setIsFocus(String isFocus) {
        this.isFocus = isFocus;
    }

    public void setIsMarketingPush(String isMarketingPush) {
        this.isMarketingPush = isMarketingPush;
    }

    public void setIsModerator(String isModerator) {
        this.isModerator = isModerator;
    }

    public void setIsRandomFeed(String isRandomFeed) {
        this.isRandomFeed = isRandomFeed;
    }

    public void setIsSeniorModerator(String isSeniorModerator) {
        this.isSeniorModerator = isSeniorModerator;
    }

    public void setIsSubscribeAuthorOnly(String isSubscribeAuthorOnly) {
        this.isSubscribeAuthorOnly = isSubscribeAuthorOnly;
    }

    public void setIsfav(String isfav) {
        this.isfav = isfav;
    }

    /**
     * Overwrites the -1 starting value; nothing here checks the value, so negatives are stored as
     * given.
     */
    public void setLastVisitedTime(long lastVisitedTime) {
        this.lastVisitedTime = lastVisitedTime;
    }

    public void setLastpost(String lastpost) {
        this.lastpost = lastpost;
    }

    public void setLastpostStr(String lastpostStr) {
        this.lastpostStr = lastpostStr;
    }

    public void setLastposter(String lastposter) {
        this.lastposter = lastposter;
    }

    public void setLastposterIsVip(String lastposterIsVip) {
        this.lastposterIsVip = lastposterIsVip;
    }

    public void setLoggedAbCover(boolean loggedAbCover) {
        isLoggedAbCover = loggedAbCover;
    }

    public void setMatchMultiplePid(String matchMultiplePid) {
        this.matchMultiplePid = matchMultiplePid;
    }

    public void setMatchedQueryHashTag(String matchedQueryHashTag) {
        this.matchedQueryHashTag = matchedQueryHashTag;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMoved(String moved) {
        this.moved = moved;
    }

    public void setNavigation(TNavigation navigation) {
        this.navigation = navigation;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setNumOfBookmarks(String numOfBookmarks) {
        this.numOfBookmarks = numOfBookmarks;
    }

    public void setNumOfShares(String numOfShares) {
        this.numOfShares = numOfShares;
    }

    public void setOriginalTidName(String originalTidName) {
        this.originalTidName = originalTidName;
    }

    public void setPage(String page) {
        this.page = page;
    }

    /**
     * Sets the flag that hasPersonalizeMask returns.
     */
    public void setPersonalizeMask(boolean hasMask) {
        this.hasPersonalizeMask = hasMask;
    }

    public void setPersonalizeStartTime(String personalizeStartTime) {
        this.personalizeStartTime = personalizeStartTime;
    }

    /**
     * Stores any int; passing -1 restores the starting value.
     */
    public void setPersonalizeType(int personalizeType) {
        this.personalizeType = personalizeType;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPoll(TPoll poll) {
        this.poll = poll;
    }

    public void setPollStatus(String pollStatus) {
        this.pollStatus = pollStatus;
    }

    /**
     * Stores the given list reference; getPost then returns that same list.
     */
    public void setPost(ArrayList<TPost> post) {
        this.post = post;
    }

    public void setPostPopularIntervals(ArrayList<String> postPopularIntervals) {
        this.postPopularIntervals = postPopularIntervals;
    }

    public void setPosts(String posts) {
        this.posts = posts;
    }

    public void setPremessage(String premessage) {
        this.premessage = premessage;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setReactionList(ArrayList<TPostReactionElement> reactionList) {
        this.reactionList = reactionList;
    }

    public void setReadperm(String readperm) {
        this.readperm = readperm;
    }

    public void setReasonRequired(String reasonRequired) {
        this.reasonRequired = reasonRequired;
    }

    public void setRefererFid(String refererFid) {
        this.refererFid = refererFid;
    }

    public void setRefererFrom(String refererFrom) {
        this.refererFrom = refererFrom;
    }

    public void setRefererSrchtxt(String refererSrchtxt) {
        this.refererSrchtxt = refererSrchtxt;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public void setReturned(String returned) {
        this.returned = returned;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public void setShares(String shares) {
        this.shares = shares;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSubscribed(String subscribed) {
        this.subscribed = subscribed;
    }

    public void setThreads(String threads) {
        this.threads = threads;
    }

    public void setThumbAvatar(String thumbAvatar) {
        this.thumbAvatar = thumbAvatar;
    }

    public void setThumbCoverimage(String thumbCoverimage) {
        this.thumbCoverimage = thumbCoverimage;
    }

    public void setThumbNails(ArrayList<String> thumbNails) {
        this.thumbNails = thumbNails;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setType(TTypes type) {
        this.type = type;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public void setTypeids(ArrayList<String> typeids) {
        this.typeids = typeids;
    }

    /**
     * Replacing types leaves type and typeids as they were.
     */
    public void setTypes(ArrayList<TTypes> types) {
        this.types = types;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public void setViolateAuthorId(String violateAuthorId) {
        this.violateAuthorId = violateAuthorId;
    }

    /**
     * Setting either violate keyword leaves the other one untouched.
     */
    public void setViolateKeyword(String violateKeyword) {
        this.violateKeyword = violateKeyword;
    }

    public void setViolateKeywordRaw(String violateKeywordRaw) {
        this.violateKeywordRaw = violateKeywordRaw;
    }

    public void setVoteDate(String voteDate) {
        this.voteDate = voteDate;
    }

    public void setVoteDateStr(String voteDateStr) {
        this.voteDateStr = voteDateStr;
    }

    public void setWaterPostCount(String waterPostCount) {
        this.waterPostCount = waterPostCount;
    }

    /**
     * Like every setter here, stores the string as given with no parsing or validation.
     */
    public void setWaterPostTotal(String waterPostTotal) {
        this.waterPostTotal = waterPostTotal;
    }
}
