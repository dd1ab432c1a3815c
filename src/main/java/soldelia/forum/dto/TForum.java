/*
 * Holds one forum's settings and counters as read from JSON. Gson maps each annotated field from
 * its snake_case key and each other field from its own name. A forum nests child forums of the
 * same type in subforum, so one object can be the root of a tree. Most values, including counts
 * and limits, stay as strings for callers to parse. Two TForumFilterOption objects and the
 * andFilter flag carry the chosen ordering and filtering alongside the server data, and all state
 * is plain fields read and written through accessor pairs.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable, so Java serialization writes the whole subforum tree and every
 * object-valued field; their types must be serializable too for that to succeed.
 */
public class TForum implements Serializable
{
    private String fid;

    private String tid;

    private String name;

    /**
     * Kept as a string such as "12"; nothing here converts it to a number, so a missing key stays
     * null rather than 0.
     */
    private String todayposts;

    /**
     * Starts as an empty list, so a forum built with the no-argument constructor, which Gson also
     * uses, reports no children instead of null until a setter or the JSON replaces it.
     */
    private ArrayList<TForum> subforum = new ArrayList<>(0);

    private String redirect;

    private String fname;

    private String allowpost;

    private String allowpostpoll;

    private String allowpostattach;

    private ArrayList<String> attachextension;

    private String maxpolloptions;

    /**
     * Boxed Boolean that is null when never set, so unboxing it in a condition throws
     * NullPointerException.
     */
    private Boolean isSub;

    private ArrayList<String> moderators;

    private String ranking;

    private String icon;

    private String type;

    /**
     * Primitive int, so an unset value reads as 0.
     */
    private int rankViewMode;

    private String rules;

    private String personalizeStartTime;

    private String fromMenuGid;

    private ArrayList<String> segmentIds;

    private String ascDesc;

    /**
     * Public and also reachable through getForumOrderByOption and setForumOrderByOption, so
     * callers may change it either way and both see the same object.
     */
    public TForumFilterOption forumOrderByOption;
    public TForumFilterOption forumFilterOption;
    /**
     * Starts false; only setAndFilter changes it, and it travels with the two filter options
     * above.
     */
    private boolean andFilter = false;

    /**
     * Gson fills this list from the "viewperm" array; it stays null when the key is absent.
     */
    @SerializedName("viewperm")
    private List<String> viewPermissions;

    @SerializedName("postperm")
    private List<String> postPermissions;

    @SerializedName("redirect_url")
    private String redirectUrl;

    @SerializedName("second_hand")
    private String isSecondHand;

    /**
     * TForumDetailsWrapper reads the same JSON key into its own field at the wrapper level, so the
     * two values are independent and can differ.
     */
    @SerializedName("user_default_thread_mode_all")
    private String userDefaultThreadModeAll;

    /**
     * The size limit arrives as text, so any arithmetic on it needs a parse that handles null and
     * non-numeric input.
     */
    @SerializedName("maxattachsize_kb")
    private String maxattachsizeKb;

    /**
     * Singular name for the object under "thread_types", held as one TThreadTypes value rather
     * than a list.
     */
    @SerializedName("thread_types")
    private TThreadTypes threadType;

    @SerializedName("template_type")
    private ArrayList<String> templateTypes;

    /**
     * Gson builds one TSecondhandMethod for each element of the "second_hand_method" array.
     */
    @SerializedName("second_hand_method")
    private ArrayList<TSecondhandMethod> secondhandMethod;

    @SerializedName("rule_reminder_message")
    private String ruleReminderMessage;

    @SerializedName("rule_reminder_reset_lastmod")
    private String ruleReminderResetLastMod;

    @SerializedName("total_posts")
    private String totalPosts;

    @SerializedName("total_threads")
    private String totalThreads;

    @SerializedName("display_mode")
    private String displayMode;

    /**
     * Returns the raw string from the "allowpost" key with no interpretation; the allowpostpoll
     * and allowpostattach getters work the same way.
     */
    public String getAllowpost()
    {
        return allowpost;
    }

    public String getAllowpostattach()
    {
        return allowpostattach;
    }

    public String getAllowpostpoll()
    {
        return allowpostpoll;
    }

    public String getAscDesc() {
        return ascDesc;
    }

    public ArrayList<String> getAttachextension() {
        return attachextension;
    }

    public String getDisplayMode() {
        return displayMode;
    }

    public String getFid()
    {
        return fid;
    }

    public String getFname()
    {
        return fname;
    }

    public TForumFilterOption getForumFilterOption() {
        return forumFilterOption;
    }

    public TForumFilterOption getForumOrderByOption() {
        return forumOrderByOption;
    }

    public String getFromMenuGid()
    {
        return fromMenuGid;
    }

    public String getIcon()
    {
        return icon;
    }

    public String getIsSecondHand() {
        return isSecondHand;
    }

    public Boolean getIsSub() {
        return isSub;
    }

    public String getMaxattachsizeKb() {
        return maxattachsizeKb;
    }

    public String getMaxpolloptions() {
        return maxpolloptions;
    }

    public ArrayList<String> getModerators()
    {
        return moderators;
    }

    public String getName()
    {
        return name;
    }

    public String getPersonalizeStartTime() {
        return personalizeStartTime;
    }

    public List<String> getPostPermissions() {
        return postPermissions;
    }

    public int getRankViewMode() {
        return rankViewMode;
    }

    public String getRanking()
    {
        return ranking;
    }

    public String getRedirect()
    {
        return redirect;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getRuleReminderMessage() {
        return ruleReminderMessage;
    }

    public String getRuleReminderResetLastMod() {
        return ruleReminderResetLastMod;
    }

    public String getRules() {
        return rules;
    }

    public ArrayList<TSecondhandMethod> getSecondhandMethod() {
        return secondhandMethod;
    }

    public ArrayList<String> getSegmentIds() {
        return segmentIds;
    }

    /**
     * getSubforum and getSubforums return the same field, so both names see one list and a change
     * made through either shows through the other.
     */
    public ArrayList<TForum> getSubforum()
    {
        return subforum;
    }

    public ArrayList<TForum> getSubforums() {
        return subforum;
    }

    public ArrayList<String> getTemplateTypes() {
        return templateTypes;
    }

    public TThreadTypes getThreadType()
    {
        return threadType;
    }

    public String getTid()
    {
        return tid;
    }

    public String getTodayposts()
    {
        return todayposts;
    }

    public String getTotalPosts() {
        return totalPosts;
    }

    public String getTotalThreads() {
        return totalThreads;
    }

    public String getType() {
        return type;
    }

    public String getUserDefaultThreadModeAll() {
        return userDefaultThreadModeAll;
    }

    public List<String> getViewPermissions() {
        return viewPermissions;
    }

    public boolean isAndFilter() {
        return andFilter;
    }

    public void setAllowpost(String str)
    {
        this.allowpost = str;
    }

    public void setAllowpostattach(String str)
    {
        this.allowpostattach = str;
    }

    public void setAllowpostpoll(String str)
    {
        this.allowpostpoll = str;
    }

    public void setAndFilter(boolean bool) {
        this.andFilter = bool;
    }

    public void setAscDesc(String ascDesc) {
        this.ascDesc = ascDesc;
    }

    public void setAttachextension(ArrayList<String> attachextension) {
        this.attachextension = attachextension;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFname(String str)
    {
        this.fname = str;
    }

    public void setForumFilterOption(TForumFilterOption forumFilterOption) {
        this.forumFilterOption = forumFilterOption;
    }

    public void setForumOrderByOption(TForumFilterOption forumOrderByOption) {
        this.forumOrderByOption = forumOrderByOption;
    }

    public void setFromMenuGid(String str)
    {
        fromMenuGid = str;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsSecondHand(String isSecondHand) {
        this.isSecondHand = isSecondHand;
    }

    public void setIsSub(Boolean isSub) {
        this.isSub = isSub;
    }

    public void setMaxattachsizeKb(String maxattachsizeKb) {
        this.maxattachsizeKb = maxattachsizeKb;
    }

    public void setMaxpolloptions(String maxpolloptions) {
        this.maxpolloptions = maxpolloptions;
    }

    public void setModerators(ArrayList<String> moderators)
    {
        this.moderators = moderators;
    }

    public void setName(String str)
    {
        this.name = str;
    }

    public void setPersonalizeStartTime(String personalizeStartTime) {
        this.personalizeStartTime = personalizeStartTime;
    }

    public void setPostPermissions(List<String> str) {
        this.postPermissions = str;
    }

    public void setRankViewMode(int rankViewMode) {
        this.rankViewMode = rankViewMode;
    }

    public void setRanking(String ranking)
    {
        this.ranking = ranking;
    }

    public void setRedirect(String str)
    {
        this.redirect = str;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setRuleReminderMessage(String ruleReminderMessage) {
        this.ruleReminderMessage = ruleReminderMessage;
    }

    public void setRuleReminderResetLastMod(String ruleReminderResetLastMod) {
        this.ruleReminderResetLastMod = ruleReminderResetLastMod;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public void setSecondhandMethod(ArrayList<TSecondhandMethod> secondhandMethod) {
        this.secondhandMethod = secondhandMethod;
    }

    public void setSegmentIds(ArrayList<String> segmentIds) {
        this.segmentIds = segmentIds;
    }

    /**
     * setSubforum and setSubforums both replace the single subforum field; passing null removes
     * the empty-list default.
     */
    public void setSubforum(ArrayList<TForum> subForum)
    {
        this.subforum = subForum;
    }

    public void setSubforums(ArrayList<TForum> subForum) {
        this.subforum = subForum;
    }

    public void setTemplateTypes(ArrayList<String> templateTypes) {
        this.templateTypes = templateTypes;
    }

    public void setThreadType(TThreadTypes threadType) {
        this.threadType = threadType;
    }

    public void setTid(String str)
    {
        this.tid = str;
    }

    public void setTodayposts(String str)
    {
        this.todayposts = str;
    }

    public void setTotalPosts(String totalPosts) {
        this.totalPosts = totalPosts;
    }

    public void setTotalThreads(String totalThreads) {
        this.totalThreads = totalThreads;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserDefaultThreadModeAll(String userD) {
        this.userDefaultThreadModeAll = userD;
    }

    public void setViewPermissions(List<String> str) {
        this.viewPermissions = str;
    }



}
