/*
 * Turns each forum call into a Volley request. Nearly every method passes send its API method
 * name, the class the answer is parsed into, the two listeners, a map of file parts (null when
 * nothing is uploaded) and then alternating parameter names and values. Calls that upload files
 * build that map first through attachmentFiles, attachmentIds or fileOf, so a missing file throws
 * FileNotFoundException before any request exists. getDeviceID builds its own NWStringRequest, and
 * getAdminRateList adapts the Volley callbacks to ActionSuccess and ActionFail. Every method
 * returns the Request, so the caller can keep it and cancel it.
 */
package soldelia.forum.service;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

import soldelia.forum.app.R;
import soldelia.forum.dto.TAchievementWrapper;
import soldelia.forum.dto.TAdConfigWrapper;
import soldelia.forum.dto.TAddBuddy;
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
import soldelia.forum.dto.TModRateListWrapper;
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
import soldelia.forum.dto.TRecipientsWrapper;
import soldelia.forum.dto.TRedeemStoreDetailsWrapper;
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
        // This is the route to an instance from outside the package and subclasses, since the
        // constructor is protected; the tag goes on to TPhoneServiceBase.
        return new TPhoneService(tag);
    }

    protected TPhoneService(Object tag) {
        // Protected, so only subclasses, this package and newInstance create instances.
        super(tag);
    }

    /**
     * Success callback of the calls that report through ActionSuccess / ActionFail.
     */
    public static abstract class ActionSuccess<T> {
        /**
         * Called with the parsed answer once its status is success; because this is an abstract
         * class and not an interface, a lambda cannot stand in for it.
         */
        public abstract void onSuccess(T ret);
    }

    /**
     * Failure callback of those calls: onFail for an answer whose status is not success, with
     * that answer; onConnectionError for any other error.
     */
    public static class ActionFail {
        /**
         * May be null; then neither callback shows anything.
         */
        public final Context context;

        public ActionFail(Context context) {
            this.context = context;
        }

        public void onFail(TPhoneResponse ret) {
            // The message is taken from the status of the answer; a null answer or a null status
            // leaves it null.
            String msg = (ret != null && ret.getStatus() != null) ? ret.getStatus().getMessage() : null;
            // A missing context, a missing status or an empty message shows nothing; otherwise the
            // server's text is shown unchanged as a long toast.
            if (context != null && msg != null && msg.length() > 0) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        }

        public void onConnectionError(boolean showErrorMsg) {
            // Shows the generic no-network string only when asked and when a context is present;
            // passing false keeps the failure quiet.
            if (context != null && showErrorMsg) {
                Toast.makeText(context, R.string.xd_general_noNetwork, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The files of the attachments, as the part "attachments", with their local ids in the same
     * order as "attachments_id" (the post's [local]id[/local] tags name them). A picture sends its
     * image, a video its video file; one without a local file is left out. A named file that is
     * not there stops the upload (FileNotFoundException), as the callers expect.
     */
    static Map<String, List<File>> attachmentFiles(ArrayList<TAttachment> attachments) throws FileNotFoundException {
        // Uses the same attachmentPath test as attachmentIds, so the nth file and the nth id
        // belong together, and changing one filter without the other would pair files with the
        // wrong ids. Example: attachments A (image), B (no local file) and C (video) give the
        // files [A's image, C's video] and the ids [A, C].
        List<File> list = new ArrayList<>();
        // A null attachment list still gives an "attachments" part, only an empty one.
        if (attachments != null) {
            for (TAttachment attachment : attachments) {
                if (attachmentPath(attachment) != null) {
                    // existingFile throws on the first missing path, so nothing is sent and the
                    // attachments after it are not checked.
                    list.add(existingFile(attachmentPath(attachment)));
                }
            }
        }
        Map<String, List<File>> files = new HashMap<>();
        files.put("attachments", list);
        return files;
    }

    /**
     * Collects the ids in list order with the same filter as attachmentFiles; a null list gives an
     * empty list.
     */
    static List<String> attachmentIds(ArrayList<TAttachment> attachments) {
        List<String> ids = new ArrayList<>();
        if (attachments != null) {
            for (TAttachment attachment : attachments) {
                if (attachmentPath(attachment) != null) {
                    ids.add(attachment.getId());
                }
            }
        }
        return ids;
    }

    /**
     * The local file of an attachment, or null when it has none.
     */
    private static String attachmentPath(TAttachment attachment) {
        // The image path wins: the video path is tried only when the image path is null or empty.
        // Example: an empty image path and a video path "/v.mp4" give "/v.mp4", while two empty
        // paths give null.
        String path = attachment.getImagePath();
        if (path == null || path.length() == 0) {
            path = attachment.getVideoAttachVideoPath();
        }
        return (path != null && path.length() > 0) ? path : null;
    }

    /**
     * Maps one part name to at most one file; a null or empty path leaves the name mapped to an
     * empty list instead of dropping it.
     */
    static Map<String, List<File>> fileOf(String name, String path) throws FileNotFoundException {
        Map<String, List<File>> files = new HashMap<>();
        List<File> list = new ArrayList<>();
        if (path != null && path.length() > 0) {
            list.add(existingFile(path));
        }
        files.put(name, list);
        return files;
    }

    static File existingFile(String path) throws FileNotFoundException {
        File file = new File(path);
        // isFile is false both for a missing path and for a directory, so either case throws, with
        // the path as the message.
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        return file;
    }

    /**
     * Adapts the Volley callbacks: a status error becomes a new TPhoneResponse holding only that
     * status for fail.onFail, and any other error calls onConnectionError(true), which always
     * shows the no-network toast. The parsed answer that the status error carries does not reach
     * fail. Both success and fail are called without a null check, so both are required.
     */
    public Request<?> getAdminRateList(final ActionSuccess<TModRateListWrapper> success, final ActionFail fail) {
        return send("getAdminRateList", TModRateListWrapper.class, new Response.Listener<TModRateListWrapper>() {
            @Override
            public void onResponse(TModRateListWrapper response) {
                success.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NWServiceStatusError) {
                    TPhoneResponse response = new TPhoneResponse();
                    response.setStatus(((NWServiceStatusError) error).getTstatus());
                    fail.onFail(response);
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
    public Request<?> getDeviceID(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Bypasses send: the request goes to the getDeviceID URL with the common init parameters,
        // DeviceIdResponseListener gets this service and both listeners, and errorListener is also
        // the request's own error listener.
        NWStringRequest request = new NWStringRequest(getApiUrl("getDeviceID"), null, getInitCommonApiParams(),
                new DeviceIdResponseListener(this, listener, errorListener), errorListener);
        // The tag lets this request be cancelled together with the others of this service.
        request.setTag(mTag);
        // Turned off so that Volley never answers this call from its cache.
        request.setShouldCache(false);
        // RequestQueue.add returns the request it was given, so the caller can cancel it.
        return getRequestQueue().add(request);
    }

    /**
     * action gets true once the server has marked the reported post as handled.
     */
    public Request<?> setReportPostHandled(final Action1<Boolean> action, Response.ErrorListener errorListener, String pid) {
        // Only an answer with a success status reaches this listener, so action only ever gets
        // true and failures go to errorListener; a null action just drops the result.
        return send("setReportPostHandled", TStatusWrapper.class, new Response.Listener<TStatusWrapper>() {
            @Override
            public void onResponse(TStatusWrapper response) {
                if (action != null) {
                    action.call(true);
                }
            }
        }, errorListener, null,
                "pid", pid);
    }

    /**
     * Unlike most calls, the answer is parsed into TAddBuddy itself; uid is the only parameter,
     * the same key that deleteBuddy sends.
     */
    public Request<?> addBuddy(Response.Listener<? super TAddBuddy> listener, Response.ErrorListener errorListener,
            String uid) {
        return send("addBuddy", TAddBuddy.class, listener, errorListener, null,
                "uid", uid);
    }

    /**
     * Sends blockedUid together with fid and tid, each one as given; the answer is only a status.
     */
    public Request<?> addMyBlockUser(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String blockedUid, String fid, String tid) {
        return send("addMyBlockUser", TStatusWrapper.class, listener, errorListener, null,
                "blockedUid", blockedUid,
                "fid", fid,
                "tid", tid);
    }

    /**
     * Five string pairs go as given, including subscribeAuthorOnly, which is a string here and not
     * a boolean.
     */
    public Request<?> addMyBookmark(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String type, String tid, String remark, String pid, String subscribeAuthorOnly) {
        return send("addMyBookmark", TStatusWrapper.class, listener, errorListener, null,
                "type", type,
                "tid", tid,
                "remark", remark,
                "pid", pid,
                "subscribeAuthorOnly", subscribeAuthorOnly);
    }

    /**
     * The whole fids list goes as the value of a single "fids" pair; deleteShortCut and
     * replaceShortCut send the same shape.
     */
    public Request<?> addShortCut(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            ArrayList<String> fids) {
        return send("addShortCut", TStatusWrapper.class, listener, errorListener, null,
                "fids", fids);
    }

    /**
     * Names the member by username rather than uid; type, period and reason are sent as given,
     * with no check here on their format.
     */
    public Request<?> adminBanMember(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String type, String period, String username, String reason) {
        return send("adminBanMember", TStatusWrapper.class, listener, errorListener, null,
                "type", type,
                "period", period,
                "username", username,
                "reason", reason);
    }

    /**
     * Sends tid, pid and page in place of a username, plus the period and reason that
     * adminBanMember also sends.
     */
    public Request<?> adminBanMemberByFid(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tid, String pid, String page, String period, String reason) {
        return send("adminBanMemberByFid", TStatusWrapper.class, listener, errorListener, null,
                "tid", tid,
                "pid", pid,
                "page", page,
                "period", period,
                "reason", reason);
    }

    /**
     * fid, tid and color all go as strings; nothing here checks color's format.
     */
    public Request<?> adminHighlightThread(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String fid, String tid, String color) {
        return send("adminHighlightThread", TStatusWrapper.class, listener, errorListener, null,
                "fid", fid,
                "tid", tid,
                "color", color);
    }

    /**
     * isFocus is a string here, unlike the boolean flags that hiddenPost and getThreadList send.
     */
    public Request<?> admin_move_focus_thread(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tid, String isFocus) {
        return send("admin_move_focus_thread", TStatusWrapper.class, listener, errorListener, null,
                "tid", tid,
                "isFocus", isFocus);
    }

    /**
     * Takes a list of pids in one pair, so several posts go in one request.
     */
    public Request<?> adminBanPost(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            ArrayList<String> pids) {
        return send("adminBanPost", TStatusWrapper.class, listener, errorListener, null,
                "pids", pids);
    }

    /**
     * Sends tid, pid and reason; only a status comes back.
     */
    public Request<?> adminCachedThread(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tid, String pid, String reason) {
        return send("adminCachedThread", TStatusWrapper.class, listener, errorListener, null,
                "tid", tid,
                "pid", pid,
                "reason", reason);
    }

    /**
     * Sends tid, uid, reason and type as four pairs; only a status comes back.
     */
    public Request<?> adminMoveAway(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tid, String uid, String reason, String type) {
        return send("adminMoveAway", TStatusWrapper.class, listener, errorListener, null,
                "tid", tid,
                "uid", uid,
                "reason", reason,
                "type", type);
    }

    /**
     * uid, tid, pid and reason each go as one pair; the answer is parsed as TStatusWrapper, like
     * the other admin calls.
     */
    public Request<?> adminRemove(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String uid, String tid, String pid, String reason) {
        return send("adminRemove", TStatusWrapper.class, listener, errorListener, null,
                "uid", uid,
                "tid", tid,
                "pid", pid,
                "reason", reason);
    }

    /**
     * Needs only tid and reason; the answer is a plain status.
     */
    public Request<?> adminRemoveAllAvatarsInThread(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tid, String reason) {
        return send("adminRemoveAllAvatarsInThread", TStatusWrapper.class, listener, errorListener, null,
                "tid", tid,
                "reason", reason);
    }

    /**
     * Four string pairs: tid, channel, status and message.
     */
    public Request<?> adminSendMessage(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tid, String channel, String status, String message) {
        return send("adminSendMessage", TStatusWrapper.class, listener, errorListener, null,
                "tid", tid,
                "channel", channel,
                "status", status,
                "message", message);
    }

    /**
     * Sends fid and tid and expects only a status.
     */
    public Request<?> adminUnAdminChecking(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String fid, String tid) {
        return send("adminUnAdminChecking", TStatusWrapper.class, listener, errorListener, null,
                "fid", fid,
                "tid", tid);
    }

    /**
     * Sends no parameters of its own; only the status of the answer is parsed.
     */
    public Request<?> apiErrorLogHotLiveJsonError(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener) {
        return send("apiErrorLogHotLiveJsonError", TStatusWrapper.class, listener, errorListener, null);
    }

    /**
     * Sends only uid; addMyBlockUser, by contrast, sends its id under blockedUid along with fid
     * and tid.
     */
    public Request<?> blockUser(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String uid) {
        return send("blockUser", TStatusWrapper.class, listener, errorListener, null,
                "uid", uid);
    }

    /**
     * The answer is parsed into TShareAddedWrapper, not a plain status; type, tid and fid are sent
     * as given.
     */
    public Request<?> calculate_share(Response.Listener<? super TShareAddedWrapper> listener, Response.ErrorListener errorListener,
            String type, String tid, String fid) {
        return send("calculate_share", TShareAddedWrapper.class, listener, errorListener, null,
                "type", type,
                "tid", tid,
                "fid", fid);
    }

    /**
     * Sends the new address with the password and the security question id and answer; nothing is
     * checked before sending.
     */
    public Request<?> changeEmail(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String newEmail, String password, String securityQuestionId, String securityAnswer) {
        return send("changeEmail", TStatusWrapper.class, listener, errorListener, null,
                "newEmail", newEmail,
                "password", password,
                "securityQuestionId", securityQuestionId,
                "securityAnswer", securityAnswer);
    }

    /**
     * Both new passwords are sent as given under newPassword1 and newPassword2, and this method
     * does not compare them; username and uid are sent as well.
     */
    public Request<?> changePassword(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String contact, String version, String newPassword1, String newPassword2, String securityQuestionId, String securityAnswer, String username, String uid) {
        return send("changePassword", TStatusWrapper.class, listener, errorListener, null,
                "contact", contact,
                "version", version,
                "newPassword1", newPassword1,
                "newPassword2", newPassword2,
                "securityQuestionId", securityQuestionId,
                "securityAnswer", securityAnswer,
                "username", username,
                "uid", uid);
    }

    /**
     * Sends only verCode; updateSetPassword later sends a verCode again along with the new
     * passwords.
     */
    public Request<?> checkSetPasswordVercode(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String verCode) {
        return send("checkSetPasswordVercode", TStatusWrapper.class, listener, errorListener, null,
                "verCode", verCode);
    }

    /**
     * Sends emailPhone and verCode together with username and uid.
     */
    public Request<?> checkVercode(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String emailPhone, String verCode, String username, String uid) {
        return send("checkVercode", TStatusWrapper.class, listener, errorListener, null,
                "emailPhone", emailPhone,
                "verCode", verCode,
                "username", username,
                "uid", uid);
    }

    /**
     * No parameters; the answer is parsed into TConfigCheckWrapper.
     */
    public Request<?> configCheckConfig(Response.Listener<? super TConfigCheckWrapper> listener, Response.ErrorListener errorListener) {
        return send("configCheckConfig", TConfigCheckWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; the answer is parsed into TBanMemberDaysWrapper.
     */
    public Request<?> configGetBanMemberDays(Response.Listener<? super TBanMemberDaysWrapper> listener, Response.ErrorListener errorListener) {
        return send("configGetBanMemberDays", TBanMemberDaysWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; the answer is parsed into TAllForumsTreeWrapper.
     */
    public Request<?> configGetConfigForum(Response.Listener<? super TAllForumsTreeWrapper> listener, Response.ErrorListener errorListener) {
        return send("configGetConfigForum", TAllForumsTreeWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; the answer is parsed into TForumUserRightWrapper.
     */
    public Request<?> configGetConfigForumUserRight(Response.Listener<? super TForumUserRightWrapper> listener, Response.ErrorListener errorListener) {
        return send("configGetConfigForumUserRight", TForumUserRightWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; the answer is parsed into TConfigHomepageTabsWrapper.
     */
    public Request<?> configGetConfigHomepageTabs(Response.Listener<? super TConfigHomepageTabsWrapper> listener, Response.ErrorListener errorListener) {
        return send("configGetConfigHomepageTabs", TConfigHomepageTabsWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; the answer is parsed into TConfigSettingWrapper.
     */
    public Request<?> configGetConfigSetting(Response.Listener<? super TConfigSettingWrapper> listener, Response.ErrorListener errorListener) {
        return send("configGetConfigSetting", TConfigSettingWrapper.class, listener, errorListener, null);
    }

    /**
     * attachmentFiles runs before send, so a missing attachment file throws FileNotFoundException
     * and no request is queued; attachments_id then lists the ids in the same order as the files.
     * typeId and the typeIds list are both sent, isEmailNotify goes as a boolean, and poll goes as
     * a TPoll object.
     */
    public Request<?> createPost(Response.Listener<? super TCreatePostWrapper> listener, Response.ErrorListener errorListener,
            ArrayList<TAttachment> attachments, String fid, String typeId, List<String> typeIds, String subject, String content, boolean isEmailNotify, TPoll poll, String price, String tradeType, String tradeDetail, String newsSourceUrl) throws FileNotFoundException {
        return send("createPost", TCreatePostWrapper.class, listener, errorListener, attachmentFiles(attachments),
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

    /**
     * Sends only uid, under the same key that addBuddy uses; the answer is just a status.
     */
    public Request<?> deleteBuddy(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String uid) {
        return send("deleteBuddy", TStatusWrapper.class, listener, errorListener, null,
                "uid", uid);
    }

    /**
     * Uses the same blockedUid key as addMyBlockUser but sends no fid or tid.
     */
    public Request<?> deleteMyBlockUser(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String blockedUid) {
        return send("deleteMyBlockUser", TStatusWrapper.class, listener, errorListener, null,
                "blockedUid", blockedUid);
    }

    /**
     * The answer is a TWrapper, so the listener can read an info text beside the status; the ids
     * go as one list together with type.
     */
    public Request<?> deleteMyBookmark(Response.Listener<? super TWrapper> listener, Response.ErrorListener errorListener,
            String type, ArrayList<String> ids) {
        return send("deleteMyBookmark", TWrapper.class, listener, errorListener, null,
                "type", type,
                "ids", ids);
    }

    /**
     * Sends a single pmid with its folder; deletePmIds sends a list under "pmids" instead.
     */
    public Request<?> deletePm(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String pmid, String folder) {
        return send("deletePm", TStatusWrapper.class, listener, errorListener, null,
                "pmid", pmid,
                "folder", folder);
    }

    /**
     * The whole pmids list goes as one pair, next to a single folder for all of them.
     */
    public Request<?> deletePmIds(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            ArrayList<String> pmids, String folder) {
        return send("deletePmIds", TStatusWrapper.class, listener, errorListener, null,
                "pmids", pmids,
                "folder", folder);
    }

    /**
     * Same shape as addShortCut: one "fids" pair holding the list.
     */
    public Request<?> deleteShortCut(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            ArrayList<String> fids) {
        return send("deleteShortCut", TStatusWrapper.class, listener, errorListener, null,
                "fids", fids);
    }

    /**
     * Builds its files the same way as createPost, so a missing file throws before anything is
     * sent; deleteAids and hiddenLocationAids are lists sent as single values, and the answer is
     * only a status.
     */
    public Request<?> editPost(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            ArrayList<TAttachment> attachments, String fid, String tid, String pid, String typeId, List<String> typeIds, String subject, String content, boolean isEmailNotify, ArrayList<String> deleteAids, String price, String tradeType, String remark, ArrayList<String> hiddenLocationAids) throws FileNotFoundException {
        return send("editPost", TStatusWrapper.class, listener, errorListener, attachmentFiles(attachments),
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

    /**
     * Sends only the tutorial string.
     */
    public Request<?> finishTutorial(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tutorial) {
        return send("finishTutorial", TStatusWrapper.class, listener, errorListener, null,
                "tutorial", tutorial);
    }

    /**
     * Sends uid with refSource and refExtra as given; unFollowuser sends only uid.
     */
    public Request<?> followUser(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String uid, String refSource, String refExtra) {
        return send("followUser", TStatusWrapper.class, listener, errorListener, null,
                "uid", uid,
                "refSource", refSource,
                "refExtra", refExtra);
    }

    /**
     * username, uid and emailPhone are each sent as one pair, exactly as passed.
     */
    public Request<?> forgotPassword(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String username, String uid, String emailPhone) {
        return send("forgotPassword", TStatusWrapper.class, listener, errorListener, null,
                "username", username,
                "uid", uid,
                "emailPhone", emailPhone);
    }

    /**
     * No parameters; the answer is parsed into TAdConfigWrapper.
     */
    public Request<?> getAdConfig(Response.Listener<? super TAdConfigWrapper> listener, Response.ErrorListener errorListener) {
        return send("getAdConfig", TAdConfigWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; the answer is parsed into TModFrequentForumsWrapper.
     */
    public Request<?> getAdminModFrequentForumsList(Response.Listener<? super TModFrequentForumsWrapper> listener, Response.ErrorListener errorListener) {
        return send("getAdminModFrequentForumsList", TModFrequentForumsWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; the answer is parsed into TAvatarOverlayWrapper.
     */
    public Request<?> getAvatarOverlay(Response.Listener<? super TAvatarOverlayWrapper> listener, Response.ErrorListener errorListener) {
        return send("getAvatarOverlay", TAvatarOverlayWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; the answer is parsed into TConfigRecommendBookmarkWrapper.
     */
    public Request<?> getConfigRecommendBookmark(Response.Listener<? super TConfigRecommendBookmarkWrapper> listener, Response.ErrorListener errorListener) {
        return send("getConfigRecommendBookmark", TConfigRecommendBookmarkWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; the answer is parsed into TConfigSmiliesGroups' wrapper,
     * TConfigSmiliesWrapper.
     */
    public Request<?> getConfigSmiliesGroups(Response.Listener<? super TConfigSmiliesWrapper> listener, Response.ErrorListener errorListener) {
        return send("getConfigSmiliesGroups", TConfigSmiliesWrapper.class, listener, errorListener, null);
    }

    /**
     * Sends fid and groupid; the answer is parsed into TForumDetailsWrapper.
     */
    public Request<?> getForumDetails(Response.Listener<? super TForumDetailsWrapper> listener, Response.ErrorListener errorListener,
            String fid, String groupid) {
        return send("getForumDetails", TForumDetailsWrapper.class, listener, errorListener, null,
                "fid", fid,
                "groupid", groupid);
    }

    /**
     * Sends only page; the answer class is THomeGidHotTopics, which has no Wrapper suffix.
     */
    public Request<?> getHomeGidHotTopicsList(Response.Listener<? super THomeGidHotTopics> listener, Response.ErrorListener errorListener,
            String page) {
        return send("getHomeGidHotTopicsList", THomeGidHotTopics.class, listener, errorListener, null,
                "page", page);
    }

    /**
     * Sends page, start and num, all as strings.
     */
    public Request<?> getLatestThreadList(Response.Listener<? super TLatestThreadWrapper> listener, Response.ErrorListener errorListener,
            String page, String start, String num) {
        return send("getLatestThreadList", TLatestThreadWrapper.class, listener, errorListener, null,
                "page", page,
                "start", start,
                "num", num);
    }

    /**
     * Sends only uid; the answer is parsed into TAchievementWrapper.
     */
    public Request<?> getListAchievements(Response.Listener<? super TAchievementWrapper> listener, Response.ErrorListener errorListener,
            String uid) {
        return send("getListAchievements", TAchievementWrapper.class, listener, errorListener, null,
                "uid", uid);
    }

    /**
     * latlng goes as one string, so the caller formats both coordinates into it.
     */
    public Request<?> getLocationName(Response.Listener<? super TLocationWrapper> listener, Response.ErrorListener errorListener,
            String latlng) {
        return send("getLocationName", TLocationWrapper.class, listener, errorListener, null,
                "latlng", latlng);
    }

    /**
     * No parameters; the answer is parsed into TMemberWrapper.
     */
    public Request<?> getMemberInfo(Response.Listener<? super TMemberWrapper> listener, Response.ErrorListener errorListener) {
        return send("getMemberInfo", TMemberWrapper.class, listener, errorListener, null);
    }

    /**
     * Sends page, start and num, like getMemberVotes, but the answer is parsed into
     * TMyJoinedVoteWrapper.
     */
    public Request<?> getMemberJoinedVotes(Response.Listener<? super TMyJoinedVoteWrapper> listener, Response.ErrorListener errorListener,
            String page, String start, String num) {
        return send("getMemberJoinedVotes", TMyJoinedVoteWrapper.class, listener, errorListener, null,
                "page", page,
                "start", start,
                "num", num);
    }

    /**
     * The answer is parsed as TMyPostsWrapper while the listener is typed for TListingWrapper;
     * getMemberThreads, with the same parameters, parses as TListingWrapper. isViewMember goes as
     * a boolean.
     */
    public Request<?> getMemberPosts(Response.Listener<? super TListingWrapper> listener, Response.ErrorListener errorListener,
            String page, String start, String num, String uid, String fid, boolean isViewMember) {
        return send("getMemberPosts", TMyPostsWrapper.class, listener, errorListener, null,
                "page", page,
                "start", start,
                "num", num,
                "uid", uid,
                "fid", fid,
                "isViewMember", isViewMember);
    }

    /**
     * Same six parameters as getMemberPosts, with isViewMember as a boolean; the answer is parsed
     * into TListingWrapper.
     */
    public Request<?> getMemberThreads(Response.Listener<? super TListingWrapper> listener, Response.ErrorListener errorListener,
            String page, String start, String num, String uid, String fid, boolean isViewMember) {
        return send("getMemberThreads", TListingWrapper.class, listener, errorListener, null,
                "page", page,
                "start", start,
                "num", num,
                "uid", uid,
                "fid", fid,
                "isViewMember", isViewMember);
    }

    /**
     * Sends page, start and num; the answer is parsed into TMyVoteWrapper.
     */
    public Request<?> getMemberVotes(Response.Listener<? super TMyVoteWrapper> listener, Response.ErrorListener errorListener,
            String page, String start, String num) {
        return send("getMemberVotes", TMyVoteWrapper.class, listener, errorListener, null,
                "page", page,
                "start", start,
                "num", num);
    }

    /**
     * No parameters; the answer is parsed into TMyBlocksWrapper.
     */
    public Request<?> getMyBlockUserList(Response.Listener<? super TMyBlocksWrapper> listener, Response.ErrorListener errorListener) {
        return send("getMyBlockUserList", TMyBlocksWrapper.class, listener, errorListener, null);
    }

    /**
     * Sends type along with page, start and num.
     */
    public Request<?> getMyBookmarkList(Response.Listener<? super TMyBookmarkWrapper> listener, Response.ErrorListener errorListener,
            String type, String page, String start, String num) {
        return send("getMyBookmarkList", TMyBookmarkWrapper.class, listener, errorListener, null,
                "type", type,
                "page", page,
                "start", start,
                "num", num);
    }

    /**
     * Sends page, start and num; the answer is parsed into TBuddyListWrapper.
     */
    public Request<?> getMyBuddyList(Response.Listener<? super TBuddyListWrapper> listener, Response.ErrorListener errorListener,
            String page, String start, String num) {
        return send("getMyBuddyList", TBuddyListWrapper.class, listener, errorListener, null,
                "page", page,
                "start", start,
                "num", num);
    }

    /**
     * No parameters; the answer is parsed into TMyCoinsTransactionWrapper.
     */
    public Request<?> getMyCoinsTransactions(Response.Listener<? super TMyCoinsTransactionWrapper> listener, Response.ErrorListener errorListener) {
        return send("getMyCoinsTransactions", TMyCoinsTransactionWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; it shares the TUserFollowingWrapper answer class with getMyFollows.
     */
    public Request<?> getMyFans(Response.Listener<? super TUserFollowingWrapper> listener, Response.ErrorListener errorListener) {
        return send("getMyFans", TUserFollowingWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; it shares the TUserFollowingWrapper answer class with getMyFans.
     */
    public Request<?> getMyFollows(Response.Listener<? super TUserFollowingWrapper> listener, Response.ErrorListener errorListener) {
        return send("getMyFollows", TUserFollowingWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; the answer has the same TNotificationWrapper class as getNotificationCount.
     */
    public Request<?> getNotification(Response.Listener<? super TNotificationWrapper> listener, Response.ErrorListener errorListener) {
        return send("getNotification", TNotificationWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; parsed into TNotificationWrapper, like getNotification.
     */
    public Request<?> getNotificationCount(Response.Listener<? super TNotificationWrapper> listener, Response.ErrorListener errorListener) {
        return send("getNotificationCount", TNotificationWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; updateNotificationSetting sends the values back.
     */
    public Request<?> getNotificationSetting(Response.Listener<? super TNotificationSettingWrapper> listener, Response.ErrorListener errorListener) {
        return send("getNotificationSetting", TNotificationSettingWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; the answer is parsed into THomePersonalizedWrapper.
     */
    public Request<?> getPersonalizedThreadsList(Response.Listener<? super THomePersonalizedWrapper> listener, Response.ErrorListener errorListener) {
        return send("getPersonalizedThreadsList", THomePersonalizedWrapper.class, listener, errorListener, null);
    }

    /**
     * Sends page, start and num together with folder and filter.
     */
    public Request<?> getPm(Response.Listener<? super TPmWrapper> listener, Response.ErrorListener errorListener,
            String page, String start, String num, String folder, String filter) {
        return send("getPm", TPmWrapper.class, listener, errorListener, null,
                "page", page,
                "start", start,
                "num", num,
                "folder", folder,
                "filter", filter);
    }

    /**
     * Sends only targetUid; the answer is parsed into TPmNeardRoomIdWrapper.
     */
    public Request<?> getPmNeardRoomIdByUid(Response.Listener<? super TPmNeardRoomIdWrapper> listener, Response.ErrorListener errorListener,
            String targetUid) {
        return send("getPmNeardRoomIdByUid", TPmNeardRoomIdWrapper.class, listener, errorListener, null,
                "targetUid", targetUid);
    }

    /**
     * Sends pmid and action; the answer is parsed into TPmPrepareWrapper.
     */
    public Request<?> getPmPrepare(Response.Listener<? super TPmPrepareWrapper> listener, Response.ErrorListener errorListener,
            String pmid, String action) {
        return send("getPmPrepare", TPmPrepareWrapper.class, listener, errorListener, null,
                "pmid", pmid,
                "action", action);
    }

    /**
     * Sends tid and pid; the answer is parsed into TPostEditWrapper.
     */
    public Request<?> getPostForEdit(Response.Listener<? super TPostEditWrapper> listener, Response.ErrorListener errorListener,
            String tid, String pid) {
        return send("getPostForEdit", TPostEditWrapper.class, listener, errorListener, null,
                "tid", tid,
                "pid", pid);
    }

    /**
     * The short form sends only the six basic keys; the overload below uses the same path and
     * answer class and adds utm_param, from and the referer keys.
     */
    public Request<?> getPostList(Response.Listener<? super TPostListWrapper> listener, Response.ErrorListener errorListener,
            String tid, String page, String start, String num, String authorId, String pid) {
        return send("getPostList", TPostListWrapper.class, listener, errorListener, null,
                "tid", tid,
                "page", page,
                "start", start,
                "num", num,
                "authorId", authorId,
                "pid", pid);
    }

    /**
     * Same path and answer class as the shorter getPostList, with utm_param, from, refererFrom,
     * refererFid and refererSrchtxt added; Java picks the overload by its argument list.
     */
    public Request<?> getPostList(Response.Listener<? super TPostListWrapper> listener, Response.ErrorListener errorListener,
            String tid, String page, String start, String num, String authorId, String pid, String utm_param, String from, String refererFrom, String refererFid, String refererSrchtxt) {
        return send("getPostList", TPostListWrapper.class, listener, errorListener, null,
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

    /**
     * Unlike getPostList, it sends no start, authorId or pid, but query and searchId; the answer
     * is still a TPostListWrapper.
     */
    public Request<?> getPostListSearch(Response.Listener<? super TPostListWrapper> listener, Response.ErrorListener errorListener,
            String tid, String page, String num, String query, String searchId) {
        return send("getPostListSearch", TPostListWrapper.class, listener, errorListener, null,
                "tid", tid,
                "page", page,
                "num", num,
                "query", query,
                "searchId", searchId);
    }

    /**
     * Takes the long getPostList keys up to utm_param, drops from and the referer keys, and adds
     * quotePid and mode.
     */
    public Request<?> getPostList_withQuotePid(Response.Listener<? super TPostListWrapper> listener, Response.ErrorListener errorListener,
            String tid, String page, String start, String num, String authorId, String pid, String utm_param, String quotePid, String mode) {
        return send("getPostList_withQuotePid", TPostListWrapper.class, listener, errorListener, null,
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

    /**
     * No parameters; the answer is parsed into TQCloudVideoSignatureWrapper.
     */
    public Request<?> getQCloudVideoUploadSignature(Response.Listener<? super TQCloudVideoSignatureWrapper> listener, Response.ErrorListener errorListener) {
        return send("getQCloudVideoUploadSignature", TQCloudVideoSignatureWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; updateRemoteSetting is the call that sends a setting back.
     */
    public Request<?> getRemoteSettings(Response.Listener<? super TRemoteSettingWrapper> listener, Response.ErrorListener errorListener) {
        return send("getRemoteSettings", TRemoteSettingWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; the answer is parsed into TReportCategoryWrapper.
     */
    public Request<?> getReportCategory(Response.Listener<? super TReportCategoryWrapper> listener, Response.ErrorListener errorListener) {
        return send("getReportCategory", TReportCategoryWrapper.class, listener, errorListener, null);
    }

    /**
     * Eight string pairs, including isKeywordSpecific as a string, not a boolean; all of them are
     * passed on each time.
     */
    public Request<?> getSearchList_KeywordOnly(Response.Listener<? super TSearchWrapper> listener, Response.ErrorListener errorListener,
            String query, String orderBy, String timeRange, String from, String srchfid, String refererFrom, String fromTid, String isKeywordSpecific) {
        return send("getSearchList_KeywordOnly", TSearchWrapper.class, listener, errorListener, null,
                "query", query,
                "orderBy", orderBy,
                "timeRange", timeRange,
                "from", from,
                "srchfid", srchfid,
                "refererFrom", refererFrom,
                "fromTid", fromTid,
                "isKeywordSpecific", isKeywordSpecific);
    }

    /**
     * Sends query and tid; the answer is parsed into TSearchWrapper, like the other search calls.
     */
    public Request<?> getSearchList_ListPosts(Response.Listener<? super TSearchWrapper> listener, Response.ErrorListener errorListener,
            String query, String tid) {
        return send("getSearchList_ListPosts", TSearchWrapper.class, listener, errorListener, null,
                "query", query,
                "tid", tid);
    }

    /**
     * Sends only username; the answer has the same TSearchWrapper class.
     */
    public Request<?> getSearchList_UserNameOnly(Response.Listener<? super TSearchWrapper> listener, Response.ErrorListener errorListener,
            String username) {
        return send("getSearchList_UserNameOnly", TSearchWrapper.class, listener, errorListener, null,
                "username", username);
    }

    /**
     * Sends only query; the answer has the same TSearchWrapper class.
     */
    public Request<?> getSearchSuggestionList_KeywordOnly(Response.Listener<? super TSearchWrapper> listener, Response.ErrorListener errorListener,
            String query) {
        return send("getSearchSuggestionList_KeywordOnly", TSearchWrapper.class, listener, errorListener, null,
                "query", query);
    }

    /**
     * Sends tid, pid and from; the answer is parsed into TSinglePostWrapper.
     */
    public Request<?> getSinglePost(Response.Listener<? super TSinglePostWrapper> listener, Response.ErrorListener errorListener,
            String tid, String pid, String from) {
        return send("getSinglePost", TSinglePostWrapper.class, listener, errorListener, null,
                "tid", tid,
                "pid", pid,
                "from", from);
    }

    /**
     * uids is a single string here, not a list, alongside keyword, fid and tid.
     */
    public Request<?> getTagUserList(Response.Listener<? super TUserNameTagWrapper> listener, Response.ErrorListener errorListener,
            String keyword, String fid, String tid, String uids) {
        return send("getTagUserList", TUserNameTagWrapper.class, listener, errorListener, null,
                "keyword", keyword,
                "fid", fid,
                "tid", tid,
                "uids", uids);
    }

    /**
     * Sends only tid; the answer is parsed into TImageWrapper.
     */
    public Request<?> getThreadImageList(Response.Listener<? super TImageWrapper> listener, Response.ErrorListener errorListener,
            String tid) {
        return send("getThreadImageList", TImageWrapper.class, listener, errorListener, null,
                "tid", tid);
    }

    /**
     * The short form sends threadMode but none of isMultipleIds, isAndFilter or from; the overload
     * below adds those under the same path.
     */
    public Request<?> getThreadList(Response.Listener<? super TThreadWrapper> listener, Response.ErrorListener errorListener,
            String fid, String page, String start, String num, String filter, String filterValue, String orderBy, String ascDesc, String threadMode) {
        return send("getThreadList", TThreadWrapper.class, listener, errorListener, null,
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

    /**
     * Same path and answer class as the shorter getThreadList; isMultipleIds and isAndFilter go as
     * booleans, and from is added.
     */
    public Request<?> getThreadList(Response.Listener<? super TThreadWrapper> listener, Response.ErrorListener errorListener,
            String fid, String page, String start, String num, String filter, String filterValue, String orderBy, String ascDesc, boolean isMultipleIds, boolean isAndFilter, String from, String threadMode) {
        return send("getThreadList", TThreadWrapper.class, listener, errorListener, null,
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

    /**
     * No parameters; the answer is parsed into TTopFollowersMemberWrapper.
     */
    public Request<?> getTopFollowersMemberList(Response.Listener<? super TTopFollowersMemberWrapper> listener, Response.ErrorListener errorListener) {
        return send("getTopFollowersMemberList", TTopFollowersMemberWrapper.class, listener, errorListener, null);
    }

    /**
     * Sends uid, username and mode; the answer class is TProfile itself, not a wrapper.
     */
    public Request<?> getUserInfo(Response.Listener<? super TProfile> listener, Response.ErrorListener errorListener,
            String uid, String username, String mode) {
        return send("getUserInfo", TProfile.class, listener, errorListener, null,
                "uid", uid,
                "username", username,
                "mode", mode);
    }

    /**
     * No parameters; the answer is parsed into TVideoChannelWrapper.
     */
    public Request<?> getVideoChannelList(Response.Listener<? super TVideoChannelWrapper> listener, Response.ErrorListener errorListener) {
        return send("getVideoChannelList", TVideoChannelWrapper.class, listener, errorListener, null);
    }

    /**
     * Same answer class as getPostList, but only tid and authorId are sent.
     */
    public Request<?> getViewThreadPolling(Response.Listener<? super TPostListWrapper> listener, Response.ErrorListener errorListener,
            String tid, String authorId) {
        return send("getViewThreadPolling", TPostListWrapper.class, listener, errorListener, null,
                "tid", tid,
                "authorId", authorId);
    }

    /**
     * Sends fid and tid; the answer is parsed into TExtendReadingWrapper.
     */
    public Request<?> get_extendedReading(Response.Listener<? super TExtendReadingWrapper> listener, Response.ErrorListener errorListener,
            String fid, String tid) {
        return send("get_extendedReading", TExtendReadingWrapper.class, listener, errorListener, null,
                "fid", fid,
                "tid", tid);
    }

    /**
     * No parameters; the answer is parsed into TFeatureWrapper.
     */
    public Request<?> get_feature_and_rating_list(Response.Listener<? super TFeatureWrapper> listener, Response.ErrorListener errorListener) {
        return send("get_feature_and_rating_list", TFeatureWrapper.class, listener, errorListener, null);
    }

    /**
     * Sends uid and tid; the answer is parsed into TReadingProgressWrapper.
     */
    public Request<?> get_reading_progress(Response.Listener<? super TReadingProgressWrapper> listener, Response.ErrorListener errorListener,
            String uid, String tid) {
        return send("get_reading_progress", TReadingProgressWrapper.class, listener, errorListener, null,
                "uid", uid,
                "tid", tid);
    }

    /**
     * No parameters; the answer is parsed into TVideoExceptionListWrapper.
     */
    public Request<?> get_video_exception_list(Response.Listener<? super TVideoExceptionListWrapper> listener, Response.ErrorListener errorListener) {
        return send("get_video_exception_list", TVideoExceptionListWrapper.class, listener, errorListener, null);
    }

    /**
     * Sends only gid; the answer class is THomeTopics, with no Wrapper suffix.
     */
    public Request<?> gethomeTopicsList(Response.Listener<? super THomeTopics> listener, Response.ErrorListener errorListener,
            String gid) {
        return send("gethomeTopicsList", THomeTopics.class, listener, errorListener, null,
                "gid", gid);
    }

    /**
     * pids goes as a list and isHidden as a boolean, next to the condition string.
     */
    public Request<?> hiddenPost(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String condition, ArrayList<String> pids, boolean isHidden) {
        return send("hiddenPost", TStatusWrapper.class, listener, errorListener, null,
                "condition", condition,
                "pids", pids,
                "isHidden", isHidden);
    }

    /**
     * Sends password with the security question id and answer, all unchanged.
     */
    public Request<?> infoUpdateCheck(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String password, String securityQuestionId, String securityAnswer) {
        return send("infoUpdateCheck", TStatusWrapper.class, listener, errorListener, null,
                "password", password,
                "securityQuestionId", securityQuestionId,
                "securityAnswer", securityAnswer);
    }

    /**
     * Sends old and new values of password, question id and answer as six pairs; nothing is
     * compared here.
     */
    public Request<?> infoUpdateNewPassword(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String oldPassword, String oldSecurityQuestionId, String oldSecurityAnswer, String newPassword, String newSecurityQuestionId, String newSecurityAnswer) {
        return send("infoUpdateNewPassword", TStatusWrapper.class, listener, errorListener, null,
                "oldPassword", oldPassword,
                "oldSecurityQuestionId", oldSecurityQuestionId,
                "oldSecurityAnswer", oldSecurityAnswer,
                "newPassword", newPassword,
                "newSecurityQuestionId", newSecurityQuestionId,
                "newSecurityAnswer", newSecurityAnswer);
    }

    /**
     * Sends only page; the answer is parsed into TGroupHotTopicsWrapper.
     */
    public Request<?> listGroupHotTopics(Response.Listener<? super TGroupHotTopicsWrapper> listener, Response.ErrorListener errorListener,
            String page) {
        return send("listGroupHotTopics", TGroupHotTopicsWrapper.class, listener, errorListener, null,
                "page", page);
    }

    /**
     * Sends pageName and page; the answer is parsed into TThematicThreadsWrapper.
     */
    public Request<?> listThematicThreads(Response.Listener<? super TThematicThreadsWrapper> listener, Response.ErrorListener errorListener,
            String pageName, String page) {
        return send("listThematicThreads", TThematicThreadsWrapper.class, listener, errorListener, null,
                "pageName", pageName,
                "page", page);
    }

    /**
     * Sends deviceToken, advertisingId and playerId as three pairs.
     */
    public Request<?> logToken(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String deviceToken, String advertisingId, String playerId) {
        return send("logToken", TStatusWrapper.class, listener, errorListener, null,
                "deviceToken", deviceToken,
                "advertisingId", advertisingId,
                "playerId", playerId);
    }

    /**
     * Sends only the password; the verdict comes back as a status.
     */
    public Request<?> memberCheckPasswordStrength(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String password) {
        return send("memberCheckPasswordStrength", TStatusWrapper.class, listener, errorListener, null,
                "password", password);
    }

    /**
     * Sends only username; the answer is parsed into TChecktUsernameExistanceWrapper.
     */
    public Request<?> memberCheckUsernameExistance(Response.Listener<? super TChecktUsernameExistanceWrapper> listener, Response.ErrorListener errorListener,
            String username) {
        return send("memberCheckUsernameExistance", TChecktUsernameExistanceWrapper.class, listener, errorListener, null,
                "username", username);
    }

    /**
     * Sends pid, h and uid; the answer is just a status.
     */
    public Request<?> memberFacebookBind(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String pid, String h, String uid) {
        return send("memberFacebookBind", TStatusWrapper.class, listener, errorListener, null,
                "pid", pid,
                "h", h,
                "uid", uid);
    }

    /**
     * Sends two values and gets a TMemberLoginWrapper back, the same answer class as memberLogin.
     */
    public Request<?> memberFacebookLogin(Response.Listener<? super TMemberLoginWrapper> listener, Response.ErrorListener errorListener,
            String fbEmail, String fbToken) {
        return send("memberFacebookLogin", TMemberLoginWrapper.class, listener, errorListener, null,
                "fbEmail", fbEmail,
                "fbToken", fbToken);
    }

    /**
     * avatar is a local path: fileOf turns it into an "avatar" part and throws before sending when
     * the path names no file, while an empty path sends the part with no file; pid, h and username
     * go as pairs.
     */
    public Request<?> memberFacebookRegister(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String pid, String h, String username, String avatar) throws FileNotFoundException {
        return send("memberFacebookRegister", TStatusWrapper.class, listener, errorListener, fileOf("avatar", avatar),
                "pid", pid,
                "h", h,
                "username", username);
    }

    /**
     * Like memberFacebookRegister but with only pid and h and no file part.
     */
    public Request<?> memberFacebookRegisterNew(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String pid, String h) {
        return send("memberFacebookRegisterNew", TStatusWrapper.class, listener, errorListener, null,
                "pid", pid,
                "h", h);
    }

    /**
     * Sends username and notifyMe, both as strings.
     */
    public Request<?> memberFacebookUpdateUsername(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String username, String notifyMe) {
        return send("memberFacebookUpdateUsername", TStatusWrapper.class, listener, errorListener, null,
                "username", username,
                "notifyMe", notifyMe);
    }

    /**
     * Sends type, username, password and the security question id and answer; the answer is parsed
     * into TMemberLoginWrapper.
     */
    public Request<?> memberLogin(Response.Listener<? super TMemberLoginWrapper> listener, Response.ErrorListener errorListener,
            String type, String username, String password, String securityQuestionId, String securityAnswer) {
        return send("memberLogin", TMemberLoginWrapper.class, listener, errorListener, null,
                "type", type,
                "username", username,
                "password", password,
                "securityQuestionId", securityQuestionId,
                "securityAnswer", securityAnswer);
    }

    /**
     * No parameters; only a status comes back.
     */
    public Request<?> memberLogout(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener) {
        return send("memberLogout", TStatusWrapper.class, listener, errorListener, null);
    }

    /**
     * Sends username, password, regValue and recaptchaToken, each as given.
     */
    public Request<?> memberRegister(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String username, String password, String regValue, String recaptchaToken) {
        return send("memberRegister", TStatusWrapper.class, listener, errorListener, null,
                "username", username,
                "password", password,
                "regValue", regValue,
                "recaptchaToken", recaptchaToken);
    }

    /**
     * No parameters; the answer is parsed into TSuggestUsernameWrapper.
     */
    public Request<?> memberSuggestUsername(Response.Listener<? super TSuggestUsernameWrapper> listener, Response.ErrorListener errorListener) {
        return send("memberSuggestUsername", TSuggestUsernameWrapper.class, listener, errorListener, null);
    }

    /**
     * Sends only type; the answer is parsed into TNextRewardTimeWrapper.
     */
    public Request<?> nextRewardTime(Response.Listener<? super TNextRewardTimeWrapper> listener, Response.ErrorListener errorListener,
            String type) {
        return send("nextRewardTime", TNextRewardTimeWrapper.class, listener, errorListener, null,
                "type", type);
    }

    /**
     * Sends pmid, folder and utm_param; the answer is parsed into TPmViewWrapper.
     */
    public Request<?> pmView(Response.Listener<? super TPmViewWrapper> listener, Response.ErrorListener errorListener,
            String pmid, String folder, String utm_param) {
        return send("pmView", TPmViewWrapper.class, listener, errorListener, null,
                "pmid", pmid,
                "folder", folder,
                "utm_param", utm_param);
    }

    /**
     * Sends only url; the answer is parsed into TPostExternalSourceWrapper.
     */
    public Request<?> postGetExternalSource(Response.Listener<? super TPostExternalSourceWrapper> listener, Response.ErrorListener errorListener,
            String url) {
        return send("postGetExternalSource", TPostExternalSourceWrapper.class, listener, errorListener, null,
                "url", url);
    }

    /**
     * Sends tid and pid; the answer is parsed into TQuoteWrapper.
     */
    public Request<?> quotePost(Response.Listener<? super TQuoteWrapper> listener, Response.ErrorListener errorListener,
            String tid, String pid) {
        return send("quotePost", TQuoteWrapper.class, listener, errorListener, null,
                "tid", tid,
                "pid", pid);
    }

    /**
     * Sends type and utm_param; the answer is parsed into TRankTopicsWrapper.
     */
    public Request<?> rankTopicsList(Response.Listener<? super TRankTopicsWrapper> listener, Response.ErrorListener errorListener,
            String type, String utm_param) {
        return send("rankTopicsList", TRankTopicsWrapper.class, listener, errorListener, null,
                "type", type,
                "utm_param", utm_param);
    }

    /**
     * Sends redeemId and uid; only a status comes back.
     */
    public Request<?> redeemDonate(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String redeemId, String uid) {
        return send("redeemDonate", TStatusWrapper.class, listener, errorListener, null,
                "redeemId", redeemId,
                "uid", uid);
    }

    /**
     * Sends only redeemId; the answer is parsed into TRedeemStoreDetailsWrapper.
     */
    public Request<?> redeemGetDetails(Response.Listener<? super TRedeemStoreDetailsWrapper> listener, Response.ErrorListener errorListener,
            String redeemId) {
        return send("redeemGetDetails", TRedeemStoreDetailsWrapper.class, listener, errorListener, null,
                "redeemId", redeemId);
    }

    /**
     * Sends only redeemId; it shares the TGiftWrapper answer class with redeemOpenGift.
     */
    public Request<?> redeemGifts(Response.Listener<? super TGiftWrapper> listener, Response.ErrorListener errorListener,
            String redeemId) {
        return send("redeemGifts", TGiftWrapper.class, listener, errorListener, null,
                "redeemId", redeemId);
    }

    /**
     * Sends only redeemId; only a status comes back.
     */
    public Request<?> redeemItem(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String redeemId) {
        return send("redeemItem", TStatusWrapper.class, listener, errorListener, null,
                "redeemId", redeemId);
    }

    /**
     * Sends only page; the answer is parsed into TRecipientsWrapper.
     */
    public Request<?> redeemListRecipients(Response.Listener<? super TRecipientsWrapper> listener, Response.ErrorListener errorListener,
            String page) {
        return send("redeemListRecipients", TRecipientsWrapper.class, listener, errorListener, null,
                "page", page);
    }

    /**
     * Sends only type; the answer is parsed into TRedeemStoreTypeItemWrapper.
     */
    public Request<?> redeemListTypeItems(Response.Listener<? super TRedeemStoreTypeItemWrapper> listener, Response.ErrorListener errorListener,
            String type) {
        return send("redeemListTypeItems", TRedeemStoreTypeItemWrapper.class, listener, errorListener, null,
                "type", type);
    }

    /**
     * Sends only redeemId; parsed into TGiftWrapper, like redeemGifts.
     */
    public Request<?> redeemOpenGift(Response.Listener<? super TGiftWrapper> listener, Response.ErrorListener errorListener,
            String redeemId) {
        return send("redeemOpenGift", TGiftWrapper.class, listener, errorListener, null,
                "redeemId", redeemId);
    }

    /**
     * Same shape as addShortCut and deleteShortCut: the whole fids list in one pair.
     */
    public Request<?> replaceShortCut(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            ArrayList<String> fids) {
        return send("replaceShortCut", TStatusWrapper.class, listener, errorListener, null,
                "fids", fids);
    }

    /**
     * Builds its files with attachmentFiles before send, as createPost does, so a missing file
     * throws and nothing is queued; isEmailNotify goes as a boolean, and the answer is parsed into
     * TReplyPostWrapper.
     */
    public Request<?> replyPost(Response.Listener<? super TReplyPostWrapper> listener, Response.ErrorListener errorListener,
            ArrayList<TAttachment> attachments, String tid, String cid, String content, boolean isEmailNotify, String fid, String pid) throws FileNotFoundException {
        return send("replyPost", TReplyPostWrapper.class, listener, errorListener, attachmentFiles(attachments),
                "attachments_id", attachmentIds(attachments),
                "tid", tid,
                "cid", cid,
                "content", content,
                "isEmailNotify", isEmailNotify,
                "fid", fid,
                "pid", pid);
    }

    /**
     * Sends only pmid; only a status comes back.
     */
    public Request<?> reportPm(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String pmid) {
        return send("reportPm", TStatusWrapper.class, listener, errorListener, null,
                "pmid", pmid);
    }

    /**
     * Sends tid, pid, body and categoryId.
     */
    public Request<?> reportPost(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tid, String pid, String body, String categoryId) {
        return send("reportPost", TStatusWrapper.class, listener, errorListener, null,
                "tid", tid,
                "pid", pid,
                "body", body,
                "categoryId", categoryId);
    }

    /**
     * No parameters; only a status comes back.
     */
    public Request<?> resetNotificationCount(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener) {
        return send("resetNotificationCount", TStatusWrapper.class, listener, errorListener, null);
    }

    /**
     * No parameters; only a status comes back.
     */
    public Request<?> resetPersonalNotificationCount(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener) {
        return send("resetPersonalNotificationCount", TStatusWrapper.class, listener, errorListener, null);
    }

    /**
     * Sends type and hash, each unchanged.
     */
    public Request<?> rewardAdd(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String type, String hash) {
        return send("rewardAdd", TStatusWrapper.class, listener, errorListener, null,
                "type", type,
                "hash", hash);
    }

    /**
     * Both sendto and buddyUids are sent, with buddyUids as a list in one pair; fromFid and
     * fromTid go as given.
     */
    public Request<?> sendPm(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String sendto, ArrayList<String> buddyUids, String subject, String message, String pmid, String fromFid, String fromTid) {
        return send("sendPm", TStatusWrapper.class, listener, errorListener, null,
                "sendto", sendto,
                "buddyUids", buddyUids,
                "subject", subject,
                "message", message,
                "pmid", pmid,
                "fromFid", fromFid,
                "fromTid", fromTid);
    }

    /**
     * Sends only id; the sibling below sends a messageId instead.
     */
    public Request<?> setNotificationReadStatus(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String id) {
        return send("setNotificationReadStatus", TStatusWrapper.class, listener, errorListener, null,
                "id", id);
    }

    /**
     * Same answer as setNotificationReadStatus, but the key is messageId.
     */
    public Request<?> setNotificationReadStatusFromMessageId(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String messageId) {
        return send("setNotificationReadStatusFromMessageId", TStatusWrapper.class, listener, errorListener, null,
                "messageId", messageId);
    }

    /**
     * Sends no parameters at all; updateSetPassword is the call that carries the new password
     * values.
     */
    public Request<?> setPassword(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener) {
        return send("setPassword", TStatusWrapper.class, listener, errorListener, null);
    }

    /**
     * tids is a single string here, not a list.
     */
    public Request<?> setThreadExposure(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tids) {
        return send("setThreadExposure", TStatusWrapper.class, listener, errorListener, null,
                "tids", tids);
    }

    /**
     * Sends tabId and overlayId; only a status comes back.
     */
    public Request<?> submitAvatarOverlay(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tabId, String overlayId) {
        return send("submitAvatarOverlay", TStatusWrapper.class, listener, errorListener, null,
                "tabId", tabId,
                "overlayId", overlayId);
    }

    /**
     * Sends only tid, the same key that unSubscribeMyBookmark uses.
     */
    public Request<?> subscribeMyBookmark(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tid) {
        return send("subscribeMyBookmark", TStatusWrapper.class, listener, errorListener, null,
                "tid", tid);
    }

    /**
     * Sends only uid; followUser also sends refSource and refExtra.
     */
    public Request<?> unFollowuser(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String uid) {
        return send("unFollowuser", TStatusWrapper.class, listener, errorListener, null,
                "uid", uid);
    }

    /**
     * Sends only tid, the same key that subscribeMyBookmark uses.
     */
    public Request<?> unSubscribeMyBookmark(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tid) {
        return send("unSubscribeMyBookmark", TStatusWrapper.class, listener, errorListener, null,
                "tid", tid);
    }

    /**
     * Sends only uid, the same key that blockUser uses.
     */
    public Request<?> unblockUser(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String uid) {
        return send("unblockUser", TStatusWrapper.class, listener, errorListener, null,
                "uid", uid);
    }

    /**
     * The only part is the "avatar" file from fileOf, which throws before sending when the path
     * names no file; no parameter pairs follow.
     */
    public Request<?> updateAvatar(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String avatar) throws FileNotFoundException {
        return send("updateAvatar", TStatusWrapper.class, listener, errorListener, fileOf("avatar", avatar));
    }

    /**
     * enable, from and to all go as strings; nothing checks them here.
     */
    public Request<?> updateDND(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String enable, String from, String to) {
        return send("updateDND", TStatusWrapper.class, listener, errorListener, null,
                "enable", enable,
                "from", from,
                "to", to);
    }

    /**
     * Sends pid, fullpath and reaction; only a status comes back.
     */
    public Request<?> updateImageReaction(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String pid, String fullpath, String reaction) {
        return send("updateImageReaction", TStatusWrapper.class, listener, errorListener, null,
                "pid", pid,
                "fullpath", fullpath,
                "reaction", reaction);
    }

    /**
     * Ten string pairs, one per setting, and all ten are passed to send on every call.
     */
    public Request<?> updateNotificationSetting(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String pm, String subscribe, String reply, String follow, String rank, String marketing, String quote, String newFan, String gift, String tagUser) {
        return send("updateNotificationSetting", TStatusWrapper.class, listener, errorListener, null,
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

    /**
     * Sends pid, reaction and tid; only a status comes back.
     */
    public Request<?> updatePostReaction(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String pid, String reaction, String tid) {
        return send("updatePostReaction", TStatusWrapper.class, listener, errorListener, null,
                "pid", pid,
                "reaction", reaction,
                "tid", tid);
    }

    /**
     * Sends only watermark; getRemoteSettings reads the settings.
     */
    public Request<?> updateRemoteSetting(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String watermark) {
        return send("updateRemoteSetting", TStatusWrapper.class, listener, errorListener, null,
                "watermark", watermark);
    }

    /**
     * Sends verCode with both new passwords and the security question id and answer; the passwords
     * are not compared here.
     */
    public Request<?> updateSetPassword(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String verCode, String newPassword1, String newPassword2, String securityQuestionId, String securityAnswer) {
        return send("updateSetPassword", TStatusWrapper.class, listener, errorListener, null,
                "verCode", verCode,
                "newPassword1", newPassword1,
                "newPassword2", newPassword2,
                "securityQuestionId", securityQuestionId,
                "securityAnswer", securityAnswer);
    }

    /**
     * This overload sends a single progress string; the one below sends tid, pid and position
     * under the same path.
     */
    public Request<?> viewthread_store_progress(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String progress) {
        return send("viewthread_store_progress", TStatusWrapper.class, listener, errorListener, null,
                "progress", progress);
    }

    /**
     * Same path as the overload above, but with tid, pid and position instead of progress.
     */
    public Request<?> viewthread_store_progress(Response.Listener<? super TStatusWrapper> listener, Response.ErrorListener errorListener,
            String tid, String pid, String position) {
        return send("viewthread_store_progress", TStatusWrapper.class, listener, errorListener, null,
                "tid", tid,
                "pid", pid,
                "position", position);
    }

    /**
     * choices is a List sent as one pair beside fid and tid; the answer is parsed into
     * TPollWrapper.
     */
    public Request<?> vote(Response.Listener<? super TPollWrapper> listener, Response.ErrorListener errorListener,
            String fid, String tid, List<String> choices) {
        return send("vote", TPollWrapper.class, listener, errorListener, null,
                "fid", fid,
                "tid", tid,
                "choices", choices);
    }
}
