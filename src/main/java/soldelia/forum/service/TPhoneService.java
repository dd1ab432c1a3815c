package soldelia.forum.service;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

import soldelia.forum.app.R;
import soldelia.forum.dto.TAchievementWrapper;
import soldelia.forum.dto.TAdConfigWrapper;
import soldelia.forum.dto.TAddBuddy;
import soldelia.forum.dto.TAdminRateListResponse;
import soldelia.forum.dto.TAllForumsTreeWrapper;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.dto.TAvatarOverlayWrapper;
import soldelia.forum.dto.TBanMemberDaysWrapper;
import soldelia.forum.dto.TBuddyListWrapper;
import soldelia.forum.dto.TChecktUsernameExistanceWrapper;
import soldelia.forum.dto.TConfigCheckWrapper;
import soldelia.forum.dto.TConfigHomepageTabsWrapper;
import soldelia.forum.dto.TConfigRecommendBookmarkWrapper;
import soldelia.forum.dto.TConfigSettingWrapper;
import soldelia.forum.dto.TConfigSmiliesWrapper;
import soldelia.forum.dto.TCreatePostWrapper;
import soldelia.forum.dto.TExtendReadingWrapper;
import soldelia.forum.dto.TFeatureWrapper;
import soldelia.forum.dto.TForumDetailsWrapper;
import soldelia.forum.dto.TForumUserRightWrapper;
import soldelia.forum.dto.TGiftWrapper;
import soldelia.forum.dto.TGroupHotTopicsWrapper;
import soldelia.forum.dto.THomeGidHotTopics;
import soldelia.forum.dto.THomePersonalizedWrapper;
import soldelia.forum.dto.THomeTopics;
import soldelia.forum.dto.TImageWrapper;
import soldelia.forum.dto.TLatestThreadWrapper;
import soldelia.forum.dto.TListingWrapper;
import soldelia.forum.dto.TLocationWrapper;
import soldelia.forum.dto.TMemberLoginWrapper;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TModFrequentForumsWrapper;
import soldelia.forum.dto.TMyBlocksWrapper;
import soldelia.forum.dto.TMyBookmarkWrapper;
import soldelia.forum.dto.TMyCoinsTransactionWrapper;
import soldelia.forum.dto.TMyJoinedVoteWrapper;
import soldelia.forum.dto.TMyPostsWrapper;
import soldelia.forum.dto.TMyVoteWrapper;
import soldelia.forum.dto.TNextRewardTimeWrapper;
import soldelia.forum.dto.TNotificationSettingWrapper;
import soldelia.forum.dto.TNotificationWrapper;
import soldelia.forum.dto.TPhoneResponse;
import soldelia.forum.dto.TPmNeardRoomIdWrapper;
import soldelia.forum.dto.TPmPrepareWrapper;
import soldelia.forum.dto.TPmViewWrapper;
import soldelia.forum.dto.TPmWrapper;
import soldelia.forum.dto.TPoll;
import soldelia.forum.dto.TPollWrapper;
import soldelia.forum.dto.TPostEditWrapper;
import soldelia.forum.dto.TPostExternalSourceWrapper;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.dto.TProfile;
import soldelia.forum.dto.TQCloudVideoSignatureWrapper;
import soldelia.forum.dto.TQuoteWrapper;
import soldelia.forum.dto.TRankTopicsWrapper;
import soldelia.forum.dto.TReadingProgressWrapper;
import soldelia.forum.dto.TRedeemStoreTypeItemWrapper;
import soldelia.forum.dto.TRemoteSettingWrapper;
import soldelia.forum.dto.TReplyPostWrapper;
import soldelia.forum.dto.TReportCategoryWrapper;
import soldelia.forum.dto.TSearchWrapper;
import soldelia.forum.dto.TShareAddedWrapper;
import soldelia.forum.dto.TSinglePostWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TSuggestUsernameWrapper;
import soldelia.forum.dto.TThematicThreadsWrapper;
import soldelia.forum.dto.TThreadWrapper;
import soldelia.forum.dto.TTopFollowersMemberWrapper;
import soldelia.forum.dto.TUserFollowingWrapper;
import soldelia.forum.dto.TUserNameTagWrapper;
import soldelia.forum.dto.TVideoChannelWrapper;
import soldelia.forum.dto.TVideoExceptionListWrapper;
import soldelia.forum.dto.TWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.volley.request.NWStringRequest;

/**
 * The forum API: one method per call of the server, each named as its path (/api/methodName, see
 * TPhoneServiceBase). The listener gets the parsed answer; the error listener gets network errors
 * and, as NWServiceStatusError, answers whose status is not success.
 */
public class TPhoneService extends TPhoneServiceBase {

    /**
     * @param tag tag of the requests (a name, a screen or a context), for cancelling them
     */
    public static TPhoneService newInstance(Object tag) {
        return new TPhoneService(tag);
    }

    protected TPhoneService(Object tag) {
        super(tag);
    }

    /**
     * Success callback of the calls that report through ActionSuccess / ActionFail.
     */
    public static abstract class ActionSuccess<T> {
        public abstract void onSuccess(T ret);
    }

    /**
     * Failure callback of those calls: onFail for an answer whose status is not success, with
     * that answer; onConnectionError for any other error.
     */
    public static class ActionFail {
        public final Context context;

        public ActionFail(Context context) {
            this.context = context;
        }

        public void onFail(TPhoneResponse ret) {
            String msg = (ret != null && ret.getStatus() != null) ? ret.getStatus().getMessage() : null;
            if (context != null && msg != null && msg.length() > 0) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        }

        public void onConnectionError(boolean showErrorMsg) {
            if (context != null && showErrorMsg) {
                Toast.makeText(context, R.string.xd_general_noNetwork, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The files of the attachments, as the part "attachments", with their local ids in the same
     * order as "attachments_id" (the post's [local]id[/local] tags name them). A picture sends its
     * image, a video its video file.
     */
    static Map<String, List<File>> attachmentFiles(ArrayList<TAttachment> attachments) {
        List<File> list = new ArrayList<>();
        if (attachments != null) {
            for (TAttachment attachment : attachments) {
                list.add(new File(attachmentPath(attachment)));
            }
        }
        Map<String, List<File>> files = new HashMap<>();
        files.put("attachments", list);
        return files;
    }

    static List<String> attachmentIds(ArrayList<TAttachment> attachments) {
        List<String> ids = new ArrayList<>();
        if (attachments != null) {
            for (TAttachment attachment : attachments) {
                ids.add(attachment.getId());
            }
        }
        return ids;
    }

    private static String attachmentPath(TAttachment attachment) {
        String path = attachment.getImagePath();
        return (path != null && path.length() > 0) ? path : attachment.getVideoAttachVideoPath();
    }

    static Map<String, List<File>> fileOf(String name, String path) {
        Map<String, List<File>> files = new HashMap<>();
        List<File> list = new ArrayList<>();
        if (path != null && path.length() > 0) {
            list.add(new File(path));
        }
        files.put(name, list);
        return files;
    }

    public void getAdminRateList(final ActionSuccess<TAdminRateListResponse> success, final ActionFail fail) {
        send("getAdminRateList", TAdminRateListResponse.class, new Response.Listener<TAdminRateListResponse>() {
            @Override
            public void onResponse(TAdminRateListResponse response) {
                success.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NWServiceStatusError
                        && ((NWServiceStatusError) error).getObject() instanceof TPhoneResponse) {
                    fail.onFail((TPhoneResponse) ((NWServiceStatusError) error).getObject());
                } else {
                    fail.onConnectionError(true);
                }
            }
        }, null);
    }

    /**
     * The answer of getDeviceID is the device-id XML, which DeviceIdResponseListener reads; the
     * listener gets the id.
     */
    public void getDeviceID(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        NWStringRequest request = new NWStringRequest(getApiUrl("getDeviceID"), null, getInitCommonApiParams(),
                new DeviceIdResponseListener(this, listener, errorListener), errorListener);
        request.setTag(mTag);
        getRequestQueue().add(request);
    }

    /**
     * action gets true once the server has marked the reported post as handled.
     */
    public void setReportPostHandled(final Action1<Boolean> action, Response.ErrorListener errorListener, String pid) {
        send("setReportPostHandled", TStatusWrapper.class, new Response.Listener<TStatusWrapper>() {
            @Override
            public void onResponse(TStatusWrapper response) {
                if (action != null) {
                    action.call(true);
                }
            }
        }, errorListener, null,
                "pid", pid);
    }

    public void addBuddy(Response.Listener<? super TAddBuddy> listener, Response.ErrorListener errorListener,
            String uid) {
        send("addBuddy", TAddBuddy.class, listener, errorListener, null,
                "uid", uid);
    }

    public void addMyBlockUser(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String blockedUid, String fid, String tid) {
        send("addMyBlockUser", TStatusWrapper.class, listener, errorListener, null,
                "blockedUid", blockedUid,
                "fid", fid,
                "tid", tid);
    }

    public void addMyBookmark(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String type, String tid, String remark, String pid, String subscribeAuthorOnly) {
        send("addMyBookmark", TStatusWrapper.class, listener, errorListener, null,
                "type", type,
                "tid", tid,
                "remark", remark,
                "pid", pid,
                "subscribeAuthorOnly", subscribeAuthorOnly);
    }

    public void addShortCut(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            ArrayList<String> fids) {
        send("addShortCut", TStatusWrapper.class, listener, errorListener, null,
                "fids", fids);
    }

    public void adminBanMember(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String type, String period, String username, String reason) {
        send("adminBanMember", TStatusWrapper.class, listener, errorListener, null,
                "type", type,
                "period", period,
                "username", username,
                "reason", reason);
    }

    public void adminBanMemberByFid(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tid, String pid, String page, String period, String reason) {
        send("adminBanMemberByFid", TStatusWrapper.class, listener, errorListener, null,
                "tid", tid,
                "pid", pid,
                "page", page,
                "period", period,
                "reason", reason);
    }

    public void adminHighlightThread(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String fid, String tid, String color) {
        send("adminHighlightThread", TStatusWrapper.class, listener, errorListener, null,
                "fid", fid,
                "tid", tid,
                "color", color);
    }

    public void admin_move_focus_thread(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tid, String isFocus) {
        send("admin_move_focus_thread", TStatusWrapper.class, listener, errorListener, null,
                "tid", tid,
                "isFocus", isFocus);
    }

    public void apiErrorLogHotLiveJsonError(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener) {
        send("apiErrorLogHotLiveJsonError", TStatusWrapper.class, listener, errorListener, null);
    }

    public void blockUser(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String uid) {
        send("blockUser", TStatusWrapper.class, listener, errorListener, null,
                "uid", uid);
    }

    public void calculate_share(Response.Listener<? super TShareAddedWrapper> listener, Response.ErrorListener errorListener,
            String type, String tid, String fid) {
        send("calculate_share", TShareAddedWrapper.class, listener, errorListener, null,
                "type", type,
                "tid", tid,
                "fid", fid);
    }

    public void changeEmail(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String newEmail, String password, String securityQuestionId, String securityAnswer) {
        send("changeEmail", TStatusWrapper.class, listener, errorListener, null,
                "newEmail", newEmail,
                "password", password,
                "securityQuestionId", securityQuestionId,
                "securityAnswer", securityAnswer);
    }

    public void changePassword(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String contact, String version, String newPassword1, String newPassword2, String securityQuestionId, String securityAnswer, String username, String uid) {
        send("changePassword", TStatusWrapper.class, listener, errorListener, null,
                "contact", contact,
                "version", version,
                "newPassword1", newPassword1,
                "newPassword2", newPassword2,
                "securityQuestionId", securityQuestionId,
                "securityAnswer", securityAnswer,
                "username", username,
                "uid", uid);
    }

    public void checkSetPasswordVercode(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String verCode) {
        send("checkSetPasswordVercode", TStatusWrapper.class, listener, errorListener, null,
                "verCode", verCode);
    }

    public void checkVercode(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String emailPhone, String verCode, String username, String uid) {
        send("checkVercode", TStatusWrapper.class, listener, errorListener, null,
                "emailPhone", emailPhone,
                "verCode", verCode,
                "username", username,
                "uid", uid);
    }

    public void configCheckConfig(Response.Listener<? super TConfigCheckWrapper> listener, Response.ErrorListener errorListener) {
        send("configCheckConfig", TConfigCheckWrapper.class, listener, errorListener, null);
    }

    public void configGetBanMemberDays(Response.Listener<? super TBanMemberDaysWrapper> listener, Response.ErrorListener errorListener) {
        send("configGetBanMemberDays", TBanMemberDaysWrapper.class, listener, errorListener, null);
    }

    public void configGetConfigForum(Response.Listener<? super TAllForumsTreeWrapper> listener, Response.ErrorListener errorListener) {
        send("configGetConfigForum", TAllForumsTreeWrapper.class, listener, errorListener, null);
    }

    public void configGetConfigForumUserRight(Response.Listener<? super TForumUserRightWrapper> listener, Response.ErrorListener errorListener) {
        send("configGetConfigForumUserRight", TForumUserRightWrapper.class, listener, errorListener, null);
    }

    public void configGetConfigHomepageTabs(Response.Listener<? super TConfigHomepageTabsWrapper> listener, Response.ErrorListener errorListener) {
        send("configGetConfigHomepageTabs", TConfigHomepageTabsWrapper.class, listener, errorListener, null);
    }

    public void configGetConfigSetting(Response.Listener<? super TConfigSettingWrapper> listener, Response.ErrorListener errorListener) {
        send("configGetConfigSetting", TConfigSettingWrapper.class, listener, errorListener, null);
    }

    public void createPost(Response.Listener<? super TCreatePostWrapper> listener, Response.ErrorListener errorListener,
            ArrayList<TAttachment> attachments, String fid, String typeId, List<String> typeIds, String subject, String content, boolean isEmailNotify, TPoll poll, String price, String tradeType, String tradeDetail, String newsSourceUrl) {
        send("createPost", TCreatePostWrapper.class, listener, errorListener, attachmentFiles(attachments),
                "attachments_id", attachmentIds(attachments),
                "fid", fid,
                "typeId", typeId,
                "typeIds", typeIds,
                "subject", subject,
                "content", content,
                "isEmailNotify", isEmailNotify,
                "poll", poll,
                "price", price,
                "tradeType", tradeType,
                "tradeDetail", tradeDetail,
                "newsSourceUrl", newsSourceUrl);
    }

    public void deleteBuddy(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String uid) {
        send("deleteBuddy", TStatusWrapper.class, listener, errorListener, null,
                "uid", uid);
    }

    public void deleteMyBlockUser(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String blockedUid) {
        send("deleteMyBlockUser", TStatusWrapper.class, listener, errorListener, null,
                "blockedUid", blockedUid);
    }

    public void deleteMyBookmark(Response.Listener<? super TWrapper> listener, Response.ErrorListener errorListener,
            String type, ArrayList<String> ids) {
        send("deleteMyBookmark", TWrapper.class, listener, errorListener, null,
                "type", type,
                "ids", ids);
    }

    public void deletePm(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String pmid, String folder) {
        send("deletePm", TStatusWrapper.class, listener, errorListener, null,
                "pmid", pmid,
                "folder", folder);
    }

    public void deletePmIds(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            ArrayList<String> pmids, String folder) {
        send("deletePmIds", TStatusWrapper.class, listener, errorListener, null,
                "pmids", pmids,
                "folder", folder);
    }

    public void deleteShortCut(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            ArrayList<String> fids) {
        send("deleteShortCut", TStatusWrapper.class, listener, errorListener, null,
                "fids", fids);
    }

    public void editPost(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            ArrayList<TAttachment> attachments, String fid, String tid, String pid, String typeId, List<String> typeIds, String subject, String content, boolean isEmailNotify, ArrayList<String> deleteAids, String price, String tradeType, String remark, ArrayList<String> hiddenLocationAids) {
        send("editPost", TStatusWrapper.class, listener, errorListener, attachmentFiles(attachments),
                "attachments_id", attachmentIds(attachments),
                "fid", fid,
                "tid", tid,
                "pid", pid,
                "typeId", typeId,
                "typeIds", typeIds,
                "subject", subject,
                "content", content,
                "isEmailNotify", isEmailNotify,
                "deleteAids", deleteAids,
                "price", price,
                "tradeType", tradeType,
                "remark", remark,
                "hiddenLocationAids", hiddenLocationAids);
    }

    public void finishTutorial(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tutorial) {
        send("finishTutorial", TStatusWrapper.class, listener, errorListener, null,
                "tutorial", tutorial);
    }

    public void followUser(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String uid, String refSource, String refExtra) {
        send("followUser", TStatusWrapper.class, listener, errorListener, null,
                "uid", uid,
                "refSource", refSource,
                "refExtra", refExtra);
    }

    public void forgotPassword(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String username, String uid, String emailPhone) {
        send("forgotPassword", TStatusWrapper.class, listener, errorListener, null,
                "username", username,
                "uid", uid,
                "emailPhone", emailPhone);
    }

    public void getAdConfig(Response.Listener<? super TAdConfigWrapper> listener, Response.ErrorListener errorListener) {
        send("getAdConfig", TAdConfigWrapper.class, listener, errorListener, null);
    }

    public void getAdminModFrequentForumsList(Response.Listener<? super TModFrequentForumsWrapper> listener, Response.ErrorListener errorListener) {
        send("getAdminModFrequentForumsList", TModFrequentForumsWrapper.class, listener, errorListener, null);
    }

    public void getAvatarOverlay(Response.Listener<? super TAvatarOverlayWrapper> listener, Response.ErrorListener errorListener) {
        send("getAvatarOverlay", TAvatarOverlayWrapper.class, listener, errorListener, null);
    }

    public void getConfigRecommendBookmark(Response.Listener<? super TConfigRecommendBookmarkWrapper> listener, Response.ErrorListener errorListener) {
        send("getConfigRecommendBookmark", TConfigRecommendBookmarkWrapper.class, listener, errorListener, null);
    }

    public void getConfigSmiliesGroups(Response.Listener<? super TConfigSmiliesWrapper> listener, Response.ErrorListener errorListener) {
        send("getConfigSmiliesGroups", TConfigSmiliesWrapper.class, listener, errorListener, null);
    }

    public void getForumDetails(Response.Listener<? super TForumDetailsWrapper> listener, Response.ErrorListener errorListener,
            String fid, String groupid) {
        send("getForumDetails", TForumDetailsWrapper.class, listener, errorListener, null,
                "fid", fid,
                "groupid", groupid);
    }

    public void getHomeGidHotTopicsList(Response.Listener<? super THomeGidHotTopics> listener, Response.ErrorListener errorListener,
            String page) {
        send("getHomeGidHotTopicsList", THomeGidHotTopics.class, listener, errorListener, null,
                "page", page);
    }

    public void getLatestThreadList(Response.Listener<? super TLatestThreadWrapper> listener, Response.ErrorListener errorListener,
            String page, String start, String num) {
        send("getLatestThreadList", TLatestThreadWrapper.class, listener, errorListener, null,
                "page", page,
                "start", start,
                "num", num);
    }

    public void getListAchievements(Response.Listener<? super TAchievementWrapper> listener, Response.ErrorListener errorListener,
            String uid) {
        send("getListAchievements", TAchievementWrapper.class, listener, errorListener, null,
                "uid", uid);
    }

    public void getLocationName(Response.Listener<? super TLocationWrapper> listener, Response.ErrorListener errorListener,
            String latlng) {
        send("getLocationName", TLocationWrapper.class, listener, errorListener, null,
                "latlng", latlng);
    }

    public void getMemberInfo(Response.Listener<? super TMemberWrapper> listener, Response.ErrorListener errorListener) {
        send("getMemberInfo", TMemberWrapper.class, listener, errorListener, null);
    }

    public void getMemberJoinedVotes(Response.Listener<? super TMyJoinedVoteWrapper> listener, Response.ErrorListener errorListener,
            String page, String start, String num) {
        send("getMemberJoinedVotes", TMyJoinedVoteWrapper.class, listener, errorListener, null,
                "page", page,
                "start", start,
                "num", num);
    }

    public void getMemberPosts(Response.Listener<? super TListingWrapper> listener, Response.ErrorListener errorListener,
            String page, String start, String num, String uid, String fid, boolean isViewMember) {
        send("getMemberPosts", TMyPostsWrapper.class, listener, errorListener, null,
                "page", page,
                "start", start,
                "num", num,
                "uid", uid,
                "fid", fid,
                "isViewMember", isViewMember);
    }

    public void getMemberThreads(Response.Listener<? super TListingWrapper> listener, Response.ErrorListener errorListener,
            String page, String start, String num, String uid, String fid, boolean isViewMember) {
        send("getMemberThreads", TListingWrapper.class, listener, errorListener, null,
                "page", page,
                "start", start,
                "num", num,
                "uid", uid,
                "fid", fid,
                "isViewMember", isViewMember);
    }

    public void getMemberVotes(Response.Listener<? super TMyVoteWrapper> listener, Response.ErrorListener errorListener,
            String page, String start, String num) {
        send("getMemberVotes", TMyVoteWrapper.class, listener, errorListener, null,
                "page", page,
                "start", start,
                "num", num);
    }

    public void getMyBlockUserList(Response.Listener<? super TMyBlocksWrapper> listener, Response.ErrorListener errorListener) {
        send("getMyBlockUserList", TMyBlocksWrapper.class, listener, errorListener, null);
    }

    public void getMyBookmarkList(Response.Listener<? super TMyBookmarkWrapper> listener, Response.ErrorListener errorListener,
            String type, String page, String start, String num) {
        send("getMyBookmarkList", TMyBookmarkWrapper.class, listener, errorListener, null,
                "type", type,
                "page", page,
                "start", start,
                "num", num);
    }

    public void getMyBuddyList(Response.Listener<? super TBuddyListWrapper> listener, Response.ErrorListener errorListener,
            String page, String start, String num) {
        send("getMyBuddyList", TBuddyListWrapper.class, listener, errorListener, null,
                "page", page,
                "start", start,
                "num", num);
    }

    public void getMyCoinsTransactions(Response.Listener<? super TMyCoinsTransactionWrapper> listener, Response.ErrorListener errorListener) {
        send("getMyCoinsTransactions", TMyCoinsTransactionWrapper.class, listener, errorListener, null);
    }

    public void getMyFans(Response.Listener<? super TUserFollowingWrapper> listener, Response.ErrorListener errorListener) {
        send("getMyFans", TUserFollowingWrapper.class, listener, errorListener, null);
    }

    public void getMyFollows(Response.Listener<? super TUserFollowingWrapper> listener, Response.ErrorListener errorListener) {
        send("getMyFollows", TUserFollowingWrapper.class, listener, errorListener, null);
    }

    public void getNotification(Response.Listener<? super TNotificationWrapper> listener, Response.ErrorListener errorListener) {
        send("getNotification", TNotificationWrapper.class, listener, errorListener, null);
    }

    public void getNotificationCount(Response.Listener<? super TNotificationWrapper> listener, Response.ErrorListener errorListener) {
        send("getNotificationCount", TNotificationWrapper.class, listener, errorListener, null);
    }

    public void getNotificationSetting(Response.Listener<? super TNotificationSettingWrapper> listener, Response.ErrorListener errorListener) {
        send("getNotificationSetting", TNotificationSettingWrapper.class, listener, errorListener, null);
    }

    public void getPersonalizedThreadsList(Response.Listener<? super THomePersonalizedWrapper> listener, Response.ErrorListener errorListener) {
        send("getPersonalizedThreadsList", THomePersonalizedWrapper.class, listener, errorListener, null);
    }

    public void getPm(Response.Listener<? super TPmWrapper> listener, Response.ErrorListener errorListener,
            String page, String start, String num, String folder, String filter) {
        send("getPm", TPmWrapper.class, listener, errorListener, null,
                "page", page,
                "start", start,
                "num", num,
                "folder", folder,
                "filter", filter);
    }

    public void getPmNeardRoomIdByUid(Response.Listener<? super TPmNeardRoomIdWrapper> listener, Response.ErrorListener errorListener,
            String targetUid) {
        send("getPmNeardRoomIdByUid", TPmNeardRoomIdWrapper.class, listener, errorListener, null,
                "targetUid", targetUid);
    }

    public void getPmPrepare(Response.Listener<? super TPmPrepareWrapper> listener, Response.ErrorListener errorListener,
            String pmid, String action) {
        send("getPmPrepare", TPmPrepareWrapper.class, listener, errorListener, null,
                "pmid", pmid,
                "action", action);
    }

    public void getPostForEdit(Response.Listener<? super TPostEditWrapper> listener, Response.ErrorListener errorListener,
            String tid, String pid) {
        send("getPostForEdit", TPostEditWrapper.class, listener, errorListener, null,
                "tid", tid,
                "pid", pid);
    }

    public void getPostList(Response.Listener<? super TPostListWrapper> listener, Response.ErrorListener errorListener,
            String tid, String page, String start, String num, String authorId, String pid) {
        send("getPostList", TPostListWrapper.class, listener, errorListener, null,
                "tid", tid,
                "page", page,
                "start", start,
                "num", num,
                "authorId", authorId,
                "pid", pid);
    }

    public void getPostList(Response.Listener<? super TPostListWrapper> listener, Response.ErrorListener errorListener,
            String tid, String page, String start, String num, String authorId, String pid, String utm_param, String from, String refererFrom, String refererFid, String refererSrchtxt) {
        send("getPostList", TPostListWrapper.class, listener, errorListener, null,
                "tid", tid,
                "page", page,
                "start", start,
                "num", num,
                "authorId", authorId,
                "pid", pid,
                "utm_param", utm_param,
                "from", from,
                "refererFrom", refererFrom,
                "refererFid", refererFid,
                "refererSrchtxt", refererSrchtxt);
    }

    public void getPostListSearch(Response.Listener<? super TPostListWrapper> listener, Response.ErrorListener errorListener,
            String tid, String page, String num, String query, String searchId) {
        send("getPostListSearch", TPostListWrapper.class, listener, errorListener, null,
                "tid", tid,
                "page", page,
                "num", num,
                "query", query,
                "searchId", searchId);
    }

    public void getPostList_withQuotePid(Response.Listener<? super TPostListWrapper> listener, Response.ErrorListener errorListener,
            String tid, String page, String start, String num, String authorId, String pid, String utm_param, String quotePid, String mode) {
        send("getPostList_withQuotePid", TPostListWrapper.class, listener, errorListener, null,
                "tid", tid,
                "page", page,
                "start", start,
                "num", num,
                "authorId", authorId,
                "pid", pid,
                "utm_param", utm_param,
                "quotePid", quotePid,
                "mode", mode);
    }

    public void getQCloudVideoUploadSignature(Response.Listener<? super TQCloudVideoSignatureWrapper> listener, Response.ErrorListener errorListener) {
        send("getQCloudVideoUploadSignature", TQCloudVideoSignatureWrapper.class, listener, errorListener, null);
    }

    public void getRemoteSettings(Response.Listener<? super TRemoteSettingWrapper> listener, Response.ErrorListener errorListener) {
        send("getRemoteSettings", TRemoteSettingWrapper.class, listener, errorListener, null);
    }

    public void getReportCategory(Response.Listener<? super TReportCategoryWrapper> listener, Response.ErrorListener errorListener) {
        send("getReportCategory", TReportCategoryWrapper.class, listener, errorListener, null);
    }

    public void getSearchList_KeywordOnly(Response.Listener<? super TSearchWrapper> listener, Response.ErrorListener errorListener,
            String query, String orderBy, String timeRange, String from, String srchfid, String refererFrom, String fromTid, String isKeywordSpecific) {
        send("getSearchList_KeywordOnly", TSearchWrapper.class, listener, errorListener, null,
                "query", query,
                "orderBy", orderBy,
                "timeRange", timeRange,
                "from", from,
                "srchfid", srchfid,
                "refererFrom", refererFrom,
                "fromTid", fromTid,
                "isKeywordSpecific", isKeywordSpecific);
    }

    public void getSearchList_ListPosts(Response.Listener<? super TSearchWrapper> listener, Response.ErrorListener errorListener,
            String query, String tid) {
        send("getSearchList_ListPosts", TSearchWrapper.class, listener, errorListener, null,
                "query", query,
                "tid", tid);
    }

    public void getSearchList_UserNameOnly(Response.Listener<? super TSearchWrapper> listener, Response.ErrorListener errorListener,
            String username) {
        send("getSearchList_UserNameOnly", TSearchWrapper.class, listener, errorListener, null,
                "username", username);
    }

    public void getSearchSuggestionList_KeywordOnly(Response.Listener<? super TSearchWrapper> listener, Response.ErrorListener errorListener,
            String query) {
        send("getSearchSuggestionList_KeywordOnly", TSearchWrapper.class, listener, errorListener, null,
                "query", query);
    }

    public void getSinglePost(Response.Listener<? super TSinglePostWrapper> listener, Response.ErrorListener errorListener,
            String tid, String pid, String from) {
        send("getSinglePost", TSinglePostWrapper.class, listener, errorListener, null,
                "tid", tid,
                "pid", pid,
                "from", from);
    }

    public void getTagUserList(Response.Listener<? super TUserNameTagWrapper> listener, Response.ErrorListener errorListener,
            String keyword, String fid, String tid, String uids) {
        send("getTagUserList", TUserNameTagWrapper.class, listener, errorListener, null,
                "keyword", keyword,
                "fid", fid,
                "tid", tid,
                "uids", uids);
    }

    public void getThreadImageList(Response.Listener<? super TImageWrapper> listener, Response.ErrorListener errorListener,
            String tid) {
        send("getThreadImageList", TImageWrapper.class, listener, errorListener, null,
                "tid", tid);
    }

    public void getThreadList(Response.Listener<? super TThreadWrapper> listener, Response.ErrorListener errorListener,
            String fid, String page, String start, String num, String filter, String filterValue, String orderBy, String ascDesc, String threadMode) {
        send("getThreadList", TThreadWrapper.class, listener, errorListener, null,
                "fid", fid,
                "page", page,
                "start", start,
                "num", num,
                "filter", filter,
                "filterValue", filterValue,
                "orderBy", orderBy,
                "ascDesc", ascDesc,
                "threadMode", threadMode);
    }

    public void getThreadList(Response.Listener<? super TThreadWrapper> listener, Response.ErrorListener errorListener,
            String fid, String page, String start, String num, String filter, String filterValue, String orderBy, String ascDesc, boolean isMultipleIds, boolean isAndFilter, String from, String threadMode) {
        send("getThreadList", TThreadWrapper.class, listener, errorListener, null,
                "fid", fid,
                "page", page,
                "start", start,
                "num", num,
                "filter", filter,
                "filterValue", filterValue,
                "orderBy", orderBy,
                "ascDesc", ascDesc,
                "isMultipleIds", isMultipleIds,
                "isAndFilter", isAndFilter,
                "from", from,
                "threadMode", threadMode);
    }

    public void getTopFollowersMemberList(Response.Listener<? super TTopFollowersMemberWrapper> listener, Response.ErrorListener errorListener) {
        send("getTopFollowersMemberList", TTopFollowersMemberWrapper.class, listener, errorListener, null);
    }

    public void getUserInfo(Response.Listener<? super TProfile> listener, Response.ErrorListener errorListener,
            String uid, String username, String mode) {
        send("getUserInfo", TProfile.class, listener, errorListener, null,
                "uid", uid,
                "username", username,
                "mode", mode);
    }

    public void getVideoChannelList(Response.Listener<? super TVideoChannelWrapper> listener, Response.ErrorListener errorListener) {
        send("getVideoChannelList", TVideoChannelWrapper.class, listener, errorListener, null);
    }

    public void getViewThreadPolling(Response.Listener<? super TPostListWrapper> listener, Response.ErrorListener errorListener,
            String tid, String authorId) {
        send("getViewThreadPolling", TPostListWrapper.class, listener, errorListener, null,
                "tid", tid,
                "authorId", authorId);
    }

    public void get_extendedReading(Response.Listener<? super TExtendReadingWrapper> listener, Response.ErrorListener errorListener,
            String fid, String tid) {
        send("get_extendedReading", TExtendReadingWrapper.class, listener, errorListener, null,
                "fid", fid,
                "tid", tid);
    }

    public void get_feature_and_rating_list(Response.Listener<? super TFeatureWrapper> listener, Response.ErrorListener errorListener) {
        send("get_feature_and_rating_list", TFeatureWrapper.class, listener, errorListener, null);
    }

    public void get_reading_progress(Response.Listener<? super TReadingProgressWrapper> listener, Response.ErrorListener errorListener,
            String uid, String tid) {
        send("get_reading_progress", TReadingProgressWrapper.class, listener, errorListener, null,
                "uid", uid,
                "tid", tid);
    }

    public void get_video_exception_list(Response.Listener<? super TVideoExceptionListWrapper> listener, Response.ErrorListener errorListener) {
        send("get_video_exception_list", TVideoExceptionListWrapper.class, listener, errorListener, null);
    }

    public void gethomeTopicsList(Response.Listener<? super THomeTopics> listener, Response.ErrorListener errorListener,
            String gid) {
        send("gethomeTopicsList", THomeTopics.class, listener, errorListener, null,
                "gid", gid);
    }

    public void hiddenPost(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String condition, ArrayList<String> pids, boolean isHidden) {
        send("hiddenPost", TStatusWrapper.class, listener, errorListener, null,
                "condition", condition,
                "pids", pids,
                "isHidden", isHidden);
    }

    public void infoUpdateCheck(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String password, String securityQuestionId, String securityAnswer) {
        send("infoUpdateCheck", TStatusWrapper.class, listener, errorListener, null,
                "password", password,
                "securityQuestionId", securityQuestionId,
                "securityAnswer", securityAnswer);
    }

    public void infoUpdateNewPassword(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String oldPassword, String oldSecurityQuestionId, String oldSecurityAnswer, String newPassword, String newSecurityQuestionId, String newSecurityAnswer) {
        send("infoUpdateNewPassword", TStatusWrapper.class, listener, errorListener, null,
                "oldPassword", oldPassword,
                "oldSecurityQuestionId", oldSecurityQuestionId,
                "oldSecurityAnswer", oldSecurityAnswer,
                "newPassword", newPassword,
                "newSecurityQuestionId", newSecurityQuestionId,
                "newSecurityAnswer", newSecurityAnswer);
    }

    public void listGroupHotTopics(Response.Listener<? super TGroupHotTopicsWrapper> listener, Response.ErrorListener errorListener,
            String page) {
        send("listGroupHotTopics", TGroupHotTopicsWrapper.class, listener, errorListener, null,
                "page", page);
    }

    public void listThematicThreads(Response.Listener<? super TThematicThreadsWrapper> listener, Response.ErrorListener errorListener,
            String pageName, String page) {
        send("listThematicThreads", TThematicThreadsWrapper.class, listener, errorListener, null,
                "pageName", pageName,
                "page", page);
    }

    public void logToken(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String deviceToken, String advertisingId, String playerId) {
        send("logToken", TStatusWrapper.class, listener, errorListener, null,
                "deviceToken", deviceToken,
                "advertisingId", advertisingId,
                "playerId", playerId);
    }

    public void memberCheckPasswordStrength(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String password) {
        send("memberCheckPasswordStrength", TStatusWrapper.class, listener, errorListener, null,
                "password", password);
    }

    public void memberCheckUsernameExistance(Response.Listener<? super TChecktUsernameExistanceWrapper> listener, Response.ErrorListener errorListener,
            String username) {
        send("memberCheckUsernameExistance", TChecktUsernameExistanceWrapper.class, listener, errorListener, null,
                "username", username);
    }

    public void memberFacebookBind(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String pid, String h, String uid) {
        send("memberFacebookBind", TStatusWrapper.class, listener, errorListener, null,
                "pid", pid,
                "h", h,
                "uid", uid);
    }

    public void memberFacebookLogin(Response.Listener<? super TMemberLoginWrapper> listener, Response.ErrorListener errorListener,
            String fbEmail, String fbToken) {
        send("memberFacebookLogin", TMemberLoginWrapper.class, listener, errorListener, null,
                "fbEmail", fbEmail,
                "fbToken", fbToken);
    }

    public void memberFacebookRegister(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String pid, String h, String username, String avatar) {
        send("memberFacebookRegister", TStatusWrapper.class, listener, errorListener, fileOf("avatar", avatar),
                "pid", pid,
                "h", h,
                "username", username);
    }

    public void memberFacebookRegisterNew(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String pid, String h) {
        send("memberFacebookRegisterNew", TStatusWrapper.class, listener, errorListener, null,
                "pid", pid,
                "h", h);
    }

    public void memberFacebookUpdateUsername(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String username, String notifyMe) {
        send("memberFacebookUpdateUsername", TStatusWrapper.class, listener, errorListener, null,
                "username", username,
                "notifyMe", notifyMe);
    }

    public void memberLogin(Response.Listener<? super TMemberLoginWrapper> listener, Response.ErrorListener errorListener,
            String type, String username, String password, String securityQuestionId, String securityAnswer) {
        send("memberLogin", TMemberLoginWrapper.class, listener, errorListener, null,
                "type", type,
                "username", username,
                "password", password,
                "securityQuestionId", securityQuestionId,
                "securityAnswer", securityAnswer);
    }

    public void memberLogout(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener) {
        send("memberLogout", TStatusWrapper.class, listener, errorListener, null);
    }

    public void memberRegister(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String username, String password, String regValue, String recaptchaToken) {
        send("memberRegister", TStatusWrapper.class, listener, errorListener, null,
                "username", username,
                "password", password,
                "regValue", regValue,
                "recaptchaToken", recaptchaToken);
    }

    public void memberSuggestUsername(Response.Listener<? super TSuggestUsernameWrapper> listener, Response.ErrorListener errorListener) {
        send("memberSuggestUsername", TSuggestUsernameWrapper.class, listener, errorListener, null);
    }

    public void nextRewardTime(Response.Listener<? super TNextRewardTimeWrapper> listener, Response.ErrorListener errorListener,
            String type) {
        send("nextRewardTime", TNextRewardTimeWrapper.class, listener, errorListener, null,
                "type", type);
    }

    public void pmView(Response.Listener<? super TPmViewWrapper> listener, Response.ErrorListener errorListener,
            String pmid, String folder, String utm_param) {
        send("pmView", TPmViewWrapper.class, listener, errorListener, null,
                "pmid", pmid,
                "folder", folder,
                "utm_param", utm_param);
    }

    public void postGetExternalSource(Response.Listener<? super TPostExternalSourceWrapper> listener, Response.ErrorListener errorListener,
            String url) {
        send("postGetExternalSource", TPostExternalSourceWrapper.class, listener, errorListener, null,
                "url", url);
    }

    public void quotePost(Response.Listener<? super TQuoteWrapper> listener, Response.ErrorListener errorListener,
            String tid, String pid) {
        send("quotePost", TQuoteWrapper.class, listener, errorListener, null,
                "tid", tid,
                "pid", pid);
    }

    public void rankTopicsList(Response.Listener<? super TRankTopicsWrapper> listener, Response.ErrorListener errorListener,
            String type, String utm_param) {
        send("rankTopicsList", TRankTopicsWrapper.class, listener, errorListener, null,
                "type", type,
                "utm_param", utm_param);
    }

    public void redeemGifts(Response.Listener<? super TGiftWrapper> listener, Response.ErrorListener errorListener,
            String redeemId) {
        send("redeemGifts", TGiftWrapper.class, listener, errorListener, null,
                "redeemId", redeemId);
    }

    public void redeemListTypeItems(Response.Listener<? super TRedeemStoreTypeItemWrapper> listener, Response.ErrorListener errorListener,
            String type) {
        send("redeemListTypeItems", TRedeemStoreTypeItemWrapper.class, listener, errorListener, null,
                "type", type);
    }

    public void redeemOpenGift(Response.Listener<? super TGiftWrapper> listener, Response.ErrorListener errorListener,
            String redeemId) {
        send("redeemOpenGift", TGiftWrapper.class, listener, errorListener, null,
                "redeemId", redeemId);
    }

    public void replaceShortCut(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            ArrayList<String> fids) {
        send("replaceShortCut", TStatusWrapper.class, listener, errorListener, null,
                "fids", fids);
    }

    public void replyPost(Response.Listener<? super TReplyPostWrapper> listener, Response.ErrorListener errorListener,
            ArrayList<TAttachment> attachments, String tid, String cid, String content, boolean isEmailNotify, String fid, String pid) {
        send("replyPost", TReplyPostWrapper.class, listener, errorListener, attachmentFiles(attachments),
                "attachments_id", attachmentIds(attachments),
                "tid", tid,
                "cid", cid,
                "content", content,
                "isEmailNotify", isEmailNotify,
                "fid", fid,
                "pid", pid);
    }

    public void reportPm(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String pmid) {
        send("reportPm", TStatusWrapper.class, listener, errorListener, null,
                "pmid", pmid);
    }

    public void reportPost(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tid, String pid, String body, String categoryId) {
        send("reportPost", TStatusWrapper.class, listener, errorListener, null,
                "tid", tid,
                "pid", pid,
                "body", body,
                "categoryId", categoryId);
    }

    public void resetNotificationCount(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener) {
        send("resetNotificationCount", TStatusWrapper.class, listener, errorListener, null);
    }

    public void resetPersonalNotificationCount(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener) {
        send("resetPersonalNotificationCount", TStatusWrapper.class, listener, errorListener, null);
    }

    public void rewardAdd(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String type, String hash) {
        send("rewardAdd", TStatusWrapper.class, listener, errorListener, null,
                "type", type,
                "hash", hash);
    }

    public void sendPm(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String sendto, ArrayList<String> buddyUids, String subject, String message, String pmid, String fromFid, String fromTid) {
        send("sendPm", TStatusWrapper.class, listener, errorListener, null,
                "sendto", sendto,
                "buddyUids", buddyUids,
                "subject", subject,
                "message", message,
                "pmid", pmid,
                "fromFid", fromFid,
                "fromTid", fromTid);
    }

    public void setNotificationReadStatus(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String id) {
        send("setNotificationReadStatus", TStatusWrapper.class, listener, errorListener, null,
                "id", id);
    }

    public void setNotificationReadStatusFromMessageId(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String messageId) {
        send("setNotificationReadStatusFromMessageId", TStatusWrapper.class, listener, errorListener, null,
                "messageId", messageId);
    }

    public void setPassword(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener) {
        send("setPassword", TStatusWrapper.class, listener, errorListener, null);
    }

    public void setThreadExposure(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tids) {
        send("setThreadExposure", TStatusWrapper.class, listener, errorListener, null,
                "tids", tids);
    }

    public void submitAvatarOverlay(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tabId, String overlayId) {
        send("submitAvatarOverlay", TStatusWrapper.class, listener, errorListener, null,
                "tabId", tabId,
                "overlayId", overlayId);
    }

    public void subscribeMyBookmark(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tid) {
        send("subscribeMyBookmark", TStatusWrapper.class, listener, errorListener, null,
                "tid", tid);
    }

    public void unFollowuser(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String uid) {
        send("unFollowuser", TStatusWrapper.class, listener, errorListener, null,
                "uid", uid);
    }

    public void unSubscribeMyBookmark(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tid) {
        send("unSubscribeMyBookmark", TStatusWrapper.class, listener, errorListener, null,
                "tid", tid);
    }

    public void unblockUser(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String uid) {
        send("unblockUser", TStatusWrapper.class, listener, errorListener, null,
                "uid", uid);
    }

    public void updateAvatar(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String avatar) {
        send("updateAvatar", TStatusWrapper.class, listener, errorListener, fileOf("avatar", avatar));
    }

    public void updateDND(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String enable, String from, String to) {
        send("updateDND", TStatusWrapper.class, listener, errorListener, null,
                "enable", enable,
                "from", from,
                "to", to);
    }

    public void updateImageReaction(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String pid, String fullpath, String reaction) {
        send("updateImageReaction", TStatusWrapper.class, listener, errorListener, null,
                "pid", pid,
                "fullpath", fullpath,
                "reaction", reaction);
    }

    public void updateNotificationSetting(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String pm, String subscribe, String reply, String follow, String rank, String marketing, String quote, String newFan, String gift, String tagUser) {
        send("updateNotificationSetting", TStatusWrapper.class, listener, errorListener, null,
                "pm", pm,
                "subscribe", subscribe,
                "reply", reply,
                "follow", follow,
                "rank", rank,
                "marketing", marketing,
                "quote", quote,
                "newFan", newFan,
                "gift", gift,
                "tagUser", tagUser);
    }

    public void updatePostReaction(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String pid, String reaction, String tid) {
        send("updatePostReaction", TStatusWrapper.class, listener, errorListener, null,
                "pid", pid,
                "reaction", reaction,
                "tid", tid);
    }

    public void updateRemoteSetting(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String watermark) {
        send("updateRemoteSetting", TStatusWrapper.class, listener, errorListener, null,
                "watermark", watermark);
    }

    public void updateSetPassword(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String verCode, String newPassword1, String newPassword2, String securityQuestionId, String securityAnswer) {
        send("updateSetPassword", TStatusWrapper.class, listener, errorListener, null,
                "verCode", verCode,
                "newPassword1", newPassword1,
                "newPassword2", newPassword2,
                "securityQuestionId", securityQuestionId,
                "securityAnswer", securityAnswer);
    }

    public void viewthread_store_progress(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String progress) {
        send("viewthread_store_progress", TStatusWrapper.class, listener, errorListener, null,
                "progress", progress);
    }

    public void viewthread_store_progress(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tid, String pid, String position) {
        send("viewthread_store_progress", TStatusWrapper.class, listener, errorListener, null,
                "tid", tid,
                "pid", pid,
                "position", position);
    }

    public void vote(Response.Listener<? super TPollWrapper> listener, Response.ErrorListener errorListener,
            String fid, String tid, List<String> choices) {
        send("vote", TPollWrapper.class, listener, errorListener, null,
                "fid", fid,
                "tid", tid,
                "choices", choices);
    }
}
