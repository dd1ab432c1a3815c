/*
 * Holds one forum member's profile, permissions and account state as Gson fills it from a server
 * response. Each JSON key comes from @SerializedName or, where there is none, from the field name
 * under the Gson naming policy in use. Nearly every value stays a raw string or list, and the
 * getters and setters only read and store fields. isBanned, isQuickGenAcct and getLogin are the
 * only methods with logic: isBanned scans bannedFIds for a fid, and getLogin relies on
 * isQuickGenAcct to choose between a fixed quickgen id and verifyMethod. The login, verify and
 * member wrappers in this package each hold one TMember.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Because the class is Serializable, a member can be written with Java serialization. That works
 * only if the nested TAvatarOverlay, TBanMemberFId, TAchievement, TUserReaction and TSocialMedia
 * objects it holds are serializable too, and if the List fields hold serializable list
 * implementations.
 */
public class TMember implements Serializable
{
    /**
     * This field has no annotation, so its key comes from the field name adminid, while its
     * accessors are spelled getAdminId and setAdminId. Renaming the field changes the JSON key it
     * expects.
     */
    private String adminid;

    /**
     * Filled as strings from the JSON array "allowpostfid". It stays null when the key is missing,
     * so callers need a null check before they iterate.
     */
    @SerializedName("allowpostfid")
    private List<String> allowPostFids;

    @SerializedName("allowviewfid")
    private List<String> allowViewFids;

    /**
     * Declared as ArrayList rather than List, so its setter accepts only an ArrayList. Its JSON
     * key is the field name itself.
     */
    private ArrayList<String> allowmoderatefid;

    private String allowpm;
    /**
     * In this multi-variable declaration only answerHint gets the empty-string default. authcode
     * and avatar start as null, like other fields with no initialiser.
     */
    private String answerHint = "", authcode, avatar;

    /**
     * A nested object read from "avatar_overlay". It is null when the response has no such key.
     */
    @SerializedName("avatar_overlay")
    private TAvatarOverlay avatarOverlay;

    /**
     * The dimensions arrive as strings, not numbers, so the caller must parse them before doing
     * any arithmetic.
     */
    private String avatarheight, avatarwidth;

    /**
     * The list that isBanned walks; each entry's fid is compared with the requested one.
     */
    @SerializedName("ban_member_fids")
    private ArrayList<TBanMemberFId> bannedFIds;

    /**
     * A single TBanMemberFId read from "ban_member". It is separate from bannedFIds, and isBanned
     * does not look at it.
     */
    @SerializedName("ban_member")
    private TBanMemberFId bannedMember;

    /**
     * Counters such as these are kept as strings, and nothing in this class converts them.
     */
    private String bookmarks, coins;

    @SerializedName("completed_achievements")
    private ArrayList<TAchievement> completedAchievements;

    private String credits;

    @SerializedName("customstatus")
    private String customStatus;

    private String digestposts;

    /**
     * Kept apart from allowPostFids and allowViewFids. This class does not reconcile an id that
     * appears in both an allow list and a disallow list.
     */
    @SerializedName("disallowpostfid")
    private List<String> disallowPostFids;

    @SerializedName("disallowviewfid")
    private List<String> disallowViewFids;

    /**
     * The three dnd values are stored exactly as sent; no time parsing happens here.
     */
    @SerializedName("dnd_endtime")
    private String dndEndTime;

    @SerializedName("dnd_starttime")
    private String dndStartTime;

    @SerializedName("dnd_status")
    private String dndStatus;

    private String email, encoded, extcredits2;

    @SerializedName("fans_no")
    private String fansNo;

    private String favorites;

    @SerializedName("fb_suggest_username")
    private String fbSuggestUsername;

    @SerializedName("follow_rank_number")
    private String followRankNumber;

    @SerializedName("follow_rank_str")
    private String followRankStr;

    /**
     * The accessors say FollowerNo, but the key is "follow_no"; it sits next to fansNo, read from
     * "fans_no". Search the JSON by key, not by accessor name.
     */
    @SerializedName("follow_no")
    private String followerNo;

    private String friends, groupid;

    @SerializedName("grouptype")
    private String groupType;

    private String grouptitle;

    @SerializedName("has_followed")
    private String hasFollowed;

    @SerializedName("has_pass")
    private String hasPassword;

    @SerializedName("is_facebook_user")
    private String isFacebookUser;

    /**
     * Read from "my_buddy" but exposed as isFriend. The value is a string, not a boolean, and
     * nothing here interprets it.
     */
    @SerializedName("my_buddy")
    private String isFriend;

    /**
     * The only flag this class interprets. isQuickGenAcct treats exactly "1" as true, and
     * getLogin's result follows from that.
     */
    @SerializedName("is_quickgen")
    private String isQuickgen;

    @SerializedName("is_vip")
    private String isVip;

    private String lastpost, lastpost_str, lastvisit, location;

    @SerializedName("my_block")
    private String myBlock;

    /**
     * Gson matches keys case-sensitively, so the response must spell the mixed-case
     * "nd_im_activationUrl" exactly this way for the field to fill.
     */
    @SerializedName("nd_im_activationUrl")
    private String neardImActionUrl;

    @SerializedName("nd_im_status")
    private String neardImStatus;

    @SerializedName("need_update_username")
    private String needUpdateUsername;

    /**
     * Kept separate from username; neither value is derived from the other in this class.
     */
    private String nickname;

    @SerializedName("online_status")
    private String onlineStatus;

    /**
     * Defaults to an empty string, so getPassword returns "" rather than null until the response
     * or setPassword supplies a value. Gson builds this object through its implicit no-arg
     * constructor, so the default survives a missing key.
     */
    private String password = "";

    @SerializedName("pm_max")
    private String pmMax;

    @SerializedName("pm_new")
    private String pmNew;

    @SerializedName("pm_total")
    private String pmTotal;

    private String posts;

    @SerializedName("profileimage")
    private String profileImage;

    /**
     * Has the same empty-string default as password and answerHint.
     */
    private String questionID = "";

    /**
     * A singular field filled from the plural key "reactions".
     */
    @SerializedName("reactions")
    private TUserReaction reaction;

    private String readaccess, regdate, secques;

    /**
     * Stays null until the "showbanpost" key or setShowBanPost supplies a value.
     */
    @SerializedName("showbanpost")
    private String showBanPost = null;

    private String showemail, site;

    @SerializedName("social_media")
    private ArrayList<TSocialMedia> socialMedia;

    private String totalol;

    @SerializedName("user_new_tutorial")
    private String userNewTutorial;

    private String uid, username;

    @SerializedName("verify_email")
    private String verifyEmail;

    /**
     * getLogin returns this value for any member whose isQuickgen is not "1", so getLogin can
     * return null when the response omits "verify_method".
     */
    @SerializedName("verify_method")
    private String verifyMethod;

    @SerializedName("verify_phone")
    private String verifyPhone;

    @SerializedName("vip_description")
    private String vipDescription;

    /**
     * Read from "register_method"; its accessor pair uses the shorter RegMethod spelling.
     */
    @SerializedName("register_method")
    private String regMethod;

    /**
     * Reports whether bannedFIds holds an entry whose fid equals the given one. A null or empty
     * list gives false, and bannedMember is not checked. Example: with entries for "12" and "30",
     * isBanned("30") is true and isBanned("3") is false, because equals compares whole values.
     */
    public boolean isBanned(String fid)
    {
        // Keeps the loop from running on a response that had no "ban_member_fids" key.
        if (bannedFIds == null) return false;
        for (TBanMemberFId d : bannedFIds)
        {
            // Returns at the first match, so duplicate entries for the same fid change nothing.
            if (d.getFid().equals(fid)) return true;
        }
        // Reached when no entry matched, which includes an empty list.
        return false;
    }

    /**
     * Each getter returns the field itself, so the list getters hand out the member's own list.
     * Any change a caller makes to that list is seen by every later reader of this object.
     */
    public String getAdminId()
    {
        return adminid;
    }

    public List<String> getAllowPostFids()
    {
        return allowPostFids;
    }

    public List<String> getAllowViewFids()
    {
        return allowViewFids;
    }

    public ArrayList<String> getAllowmoderatefid()
    {
        return allowmoderatefid;
    }

    public String getAllowpm()
    {
        return allowpm;
    }

    public String getAnswerHint()
    {
        return answerHint;
    }

    public String getAuthcode()
    {
        return authcode;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public TAvatarOverlay getAvatarOverlay()
    {
        return avatarOverlay;
    }

    public String getAvatarheight()
    {
        return avatarheight;
    }

    public String getAvatarwidth()
    {
        return avatarwidth;
    }

    public ArrayList<TBanMemberFId> getBannedFIds()
    {
        return bannedFIds;
    }

    public TBanMemberFId getBannedMember()
    {
        return bannedMember;
    }

    public String getBookmarks()
    {
        return bookmarks;
    }

    public String getCoins()
    {
        return coins;
    }

    public ArrayList<TAchievement> getCompletedAchievements()
    {
        return completedAchievements;
    }

    public String getCredits()
    {
        return credits;
    }

    public String getCustomStatus()
    {
        return customStatus;
    }

    public String getDigestposts()
    {
        return digestposts;
    }

    public List<String> getDisallowPostFids()
    {
        return disallowPostFids;
    }

    public List<String> getDisallowViewFids()
    {
        return disallowViewFids;
    }

    public String getDndEndTime()
    {
        return dndEndTime;
    }

    public String getDndStartTime()
    {
        return dndStartTime;
    }

    public String getDndStatus()
    {
        return dndStatus;
    }

    public String getEmail()
    {
        return email;
    }

    public String getEncoded()
    {
        return encoded;
    }

    public String getExtcredits2()
    {
        return extcredits2;
    }

    public String getFansNo()
    {
        return fansNo;
    }

    public String getFavorites()
    {
        return favorites;
    }

    public String getFbSuggestUsername()
    {
        return fbSuggestUsername;
    }

    public String getFollowRankNumber()
    {
        return followRankNumber;
    }

    public String getFollowRankStr()
    {
        return followRankStr;
    }

    public String getFollowerNo()
    {
        return followerNo;
    }

    public String getFriends()
    {
        return friends;
    }

    public String getGroupType()
    {
        return groupType;
    }

    public String getGroupid()
    {
        return groupid;
    }

    public String getGrouptitle()
    {
        return grouptitle;
    }

    public String getHasFollowed()
    {
        return hasFollowed;
    }

    public String getHasPassword()
    {
        return hasPassword;
    }

    public String getIsFacebookUser()
    {
        return isFacebookUser;
    }

    public String getIsFriend()
    {
        return isFriend;
    }

    /**
     * The check is null-safe because equals is called on the literal, so a missing isQuickgen
     * gives false instead of throwing. Only the exact text "1" counts; "0", "true" and null all
     * give false.
     */
    public boolean isQuickGenAcct()
    {
        return "1".equals(isQuickgen);
    }

    /**
     * What the member signs in with: AutoLogin.quickgenId for a quick-generated account, else the
     * verify method (AutoLogin.emailId, "phone").
     */
    public String getLogin()
    {
        // Example: isQuickgen "1" with verifyMethod "phone" still gives AutoLogin.quickgenId.
        // isQuickgen "0" or null gives whatever verifyMethod holds, including null.
        return isQuickGenAcct() ? AutoLogin.quickgenId : verifyMethod;
    }

    /**
     * Returns the raw flag; isQuickGenAcct gives the interpreted yes/no.
     */
    public String getIsQuickgen()
    {
        return isQuickgen;
    }

    public String getIsVip()
    {
        return isVip;
    }

    public String getLastpost()
    {
        return lastpost;
    }

    public String getLastpost_str()
    {
        return lastpost_str;
    }

    public String getLastvisit()
    {
        return lastvisit;
    }

    public String getLocation()
    {
        return location;
    }

    public String getMyBlock()
    {
        return myBlock;
    }

    public String getNeardImActionUrl()
    {
        return neardImActionUrl;
    }

    public String getNeardImStatus()
    {
        return neardImStatus;
    }

    public String getNeedUpdateUsername()
    {
        return needUpdateUsername;
    }

    public String getNickname()
    {
        return nickname;
    }

    public String getOnlineStatus()
    {
        return onlineStatus;
    }

    public String getPassword()
    {
        return password;
    }

    public String getPmMax()
    {
        return pmMax;
    }

    public String getPmNew()
    {
        return pmNew;
    }

    public String getPmTotal()
    {
        return pmTotal;
    }

    public String getPosts()
    {
        return posts;
    }

    public String getProfileImage()
    {
        return profileImage;
    }

    public String getQuestionID()
    {
        return questionID;
    }

    public TUserReaction getReaction()
    {
        return reaction;
    }

    public String getReadaccess()
    {
        return readaccess;
    }

    public String getRegMethod() { return regMethod; }

    public String getRegdate()
    {
        return regdate;
    }

    public String getSecques()
    {
        return secques;
    }

    public String getShowBanPost()
    {
        return showBanPost;
    }

    public String getShowemail()
    {
        return showemail;
    }

    public String getSite()
    {
        return site;
    }

    public ArrayList<TSocialMedia> getSocialMedia()
    {
        return socialMedia;
    }

    public String getTotalol()
    {
        return totalol;
    }

    public String getUid()
    {
        return uid;
    }

    public String getUserNewTutorial()
    {
        return userNewTutorial;
    }

    public String getUsername()
    {
        return username;
    }

    public String getVerifyEmail()
    {
        return verifyEmail;
    }

    public String getVerifyMethod()
    {
        return verifyMethod;
    }

    public String getVerifyPhone()
    {
        return verifyPhone;
    }

    public String getVipDescription()
    {
        return vipDescription;
    }

    /**
     * Each setter stores its argument as given, with no copy and no validation. A list passed in
     * stays shared with the caller, and null is accepted.
     */
    public void setAdminId(String adminid)
    {
        this.adminid = adminid;
    }

    public void setAllowPostFids(List<String> allowPostFids)
    {
        this.allowPostFids = allowPostFids;
    }

    public void setAllowViewFids(List<String> allowViewFids)
    {
        this.allowViewFids = allowViewFids;
    }

    public void setAllowmoderatefid(ArrayList<String> allowmoderatefid)
    {
        this.allowmoderatefid = allowmoderatefid;
    }

    public void setAllowpm(String allowpm)
    {
        this.allowpm = allowpm;
    }

    /**
     * Passing null replaces the empty-string default, and getAnswerHint then returns null.
     */
    public void setAnswerHint(String answerHint)
    {
        this.answerHint = answerHint;
    }

    public void setAuthcode(String authcode)
    {
        this.authcode = authcode;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public void setAvatarOverlay(TAvatarOverlay avatarOverlay)
    {
        this.avatarOverlay = avatarOverlay;
    }

    public void setAvatarheight(String avatarheight)
    {
        this.avatarheight = avatarheight;
    }

    public void setAvatarwidth(String avatarwidth)
    {
        this.avatarwidth = avatarwidth;
    }

    /**
     * Replacing this list changes what isBanned reports from then on. Passing null makes it report
     * false for every fid.
     */
    public void setBannedFIds(ArrayList<TBanMemberFId> bannedFIds)
    {
        this.bannedFIds = bannedFIds;
    }

    public void setBannedMember(TBanMemberFId bannedMember)
    {
        this.bannedMember = bannedMember;
    }

    public void setBookmarks(String bookmarks)
    {
        this.bookmarks = bookmarks;
    }

    public void setCoins(String coins)
    {
        this.coins = coins;
    }

    public void setCompletedAchievements(ArrayList<TAchievement> completedAchievements)
    {
        this.completedAchievements = completedAchievements;
    }

    public void setCredits(String credits)
    {
        this.credits = credits;
    }

    public void setCustomStatus(String customStatus)
    {
        this.customStatus = customStatus;
    }

    public void setDigestposts(String digestposts)
    {
        this.digestposts = digestposts;
    }

    public void setDisallowPostFids(List<String> disallowPostFids)
    {
        this.disallowPostFids = disallowPostFids;
    }

    public void setDisallowViewFids(List<String> disallowViewFids)
    {
        this.disallowViewFids = disallowViewFids;
    }

    public void setDndEndTime(String dndEndTime)
    {
        this.dndEndTime = dndEndTime;
    }

    public void setDndStartTime(String dndStartTime)
    {
        this.dndStartTime = dndStartTime;
    }

    public void setDndStatus(String dndStatus)
    {
        this.dndStatus = dndStatus;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setEncoded(String encoded)
    {
        this.encoded = encoded;
    }

    public void setExtcredits2(String extcredits2)
    {
        this.extcredits2 = extcredits2;
    }

    public void setFansNo(String fansNo)
    {
        this.fansNo = fansNo;
    }

    public void setFavorites(String favorites)
    {
        this.favorites = favorites;
    }

    public void setFbSuggestUsername(String fbSuggestUsername)
    {
        this.fbSuggestUsername = fbSuggestUsername;
    }

    public void setFollowRankNumber(String followRankNumber)
    {
        this.followRankNumber = followRankNumber;
    }

    public void setFollowRankStr(String followRankStr)
    {
        this.followRankStr = followRankStr;
    }

    public void setFollowerNo(String followerNo)
    {
        this.followerNo = followerNo;
    }

    public void setFriends(String friends)
    {
        this.friends = friends;
    }

    public void setGroupType(String groupType)
    {
        this.groupType = groupType;
    }

    public void setGroupid(String groupid)
    {
        this.groupid = groupid;
    }

    public void setGrouptitle(String grouptitle)
    {
        this.grouptitle = grouptitle;
    }

    public void setHasFollowed(String hasFollowed)
    {
        this.hasFollowed = hasFollowed;
    }

    public void setHasPassword(String hasPassword)
    {
        this.hasPassword = hasPassword;
    }

    public void setIsFacebookUser(String isFacebookUser)
    {
        this.isFacebookUser = isFacebookUser;
    }

    public void setIsFriend(String isFriend)
    {
        this.isFriend = isFriend;
    }

    /**
     * Changes both isQuickGenAcct's result and the branch getLogin takes.
     */
    public void setIsQuickgen(String isQuickgen)
    {
        this.isQuickgen = isQuickgen;
    }

    public void setIsVip(String isVip)
    {
        this.isVip = isVip;
    }

    public void setLastpost(String lastpost)
    {
        this.lastpost = lastpost;
    }

    public void setLastpost_str(String lastpost_str)
    {
        this.lastpost_str = lastpost_str;
    }

    public void setLastvisit(String lastvisit)
    {
        this.lastvisit = lastvisit;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public void setMyBlock(String myBlock)
    {
        this.myBlock = myBlock;
    }

    public void setNeardImActionUrl(String neardImActionUrl)
    {
        this.neardImActionUrl = neardImActionUrl;
    }

    public void setNeardImStatus(String neardImStatus)
    {
        this.neardImStatus = neardImStatus;
    }

    public void setNeedUpdateUsername(String needUpdateUsername)
    {
        this.needUpdateUsername = needUpdateUsername;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public void setOnlineStatus(String onlineStatus)
    {
        this.onlineStatus = onlineStatus;
    }

    /**
     * Accepts null, which removes the empty-string default.
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setPmMax(String pmMax)
    {
        this.pmMax = pmMax;
    }

    public void setPmNew(String pmNew)
    {
        this.pmNew = pmNew;
    }

    public void setPmTotal(String pmTotal)
    {
        this.pmTotal = pmTotal;
    }

    public void setPosts(String posts)
    {
        this.posts = posts;
    }

    public void setProfileImage(String profileImage)
    {
        this.profileImage = profileImage;
    }

    /**
     * As with setPassword, passing null replaces the empty-string default.
     */
    public void setQuestionID(String questionID)
    {
        this.questionID = questionID;
    }

    public void setReaction(TUserReaction reaction)
    {
        this.reaction = reaction;
    }

    public void setReadaccess(String readaccess)
    {
        this.readaccess = readaccess;
    }

    public void setRegMethod(String regMethod) { this.regMethod = regMethod; }

    public void setRegdate(String regdate)
    {
        this.regdate = regdate;
    }

    public void setSecques(String secques)
    {
        this.secques = secques;
    }

    public void setShowBanPost(String showBanPost)
    {
        this.showBanPost = showBanPost;
    }

    public void setShowemail(String showemail)
    {
        this.showemail = showemail;
    }

    public void setSite(String site)
    {
        this.site = site;
    }

    /**
     * Stores the given ArrayList itself, so later changes the caller makes to it show through
     * getSocialMedia.
     */
    public void setSocialMedia(ArrayList<TSocialMedia> socialMedia)
    {
        this.socialMedia = socialMedia;
    }

    public void setTotalol(String totalol)
    {
        this.totalol = totalol;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public void setUserNewTutorial(String userNewTutorial)
    {
        this.userNewTutorial = userNewTutorial;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setVerifyEmail(String verifyEmail)
    {
        this.verifyEmail = verifyEmail;
    }

    /**
     * Affects getLogin only for members whose isQuickgen is not "1".
     */
    public void setVerifyMethod(String verifyMethod)
    {
        this.verifyMethod = verifyMethod;
    }

    public void setVerifyPhone(String verifyPhone)
    {
        this.verifyPhone = verifyPhone;
    }

    public void setVipDescription(String vipDescription)
    {
        this.vipDescription = vipDescription;
    }
}
