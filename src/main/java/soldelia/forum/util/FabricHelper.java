/*
 * Sends named analytics events through FAHelper.logFabricAnswersEvent, with one static method per
 * user action and each method gated by isFeatureOn. Most methods run the same sequence: check the
 * flag, read the member's group title and registration date from MemberManager, write a debug line
 * through TUtil.log, then fill a Bundle using the key constants below and hand it over with a
 * fixed event name. Optional values enter the bundle only when AppUtil.isValidStr accepts them, so
 * one event's parameter set varies with what is known at call time. The class holds no state, so
 * its methods need no particular call order.
 */
package soldelia.forum.util;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class FabricHelper {
    // Search Types
    public static final String SEARCH_TYPE_CONTENT = "content";
    public static final String SEARCH_TYPE_FORUM = "forum";

    public static final String TYPE_FID = "fid";
    public static final String TYPE_URL = "url";
    public static final String TYPE_THREAD = "thread";

    // Methods
    public static final String METHOD_PUSH = "push";
    public static final String METHOD_CONTENT = "content";
    public static final String METHOD_FACEBOOK = "facebook";

    // Keys
    public static final String KEY_QUERY = "Query";
    /**
     * GID and FID are added by the new-thread, reply, report, push, share, subscribe and
     * unsubscribe events, and in each of them only when the passed value passes
     * AppUtil.isValidStr.
     */
    public static final String KEY_GID = "GID";
    public static final String KEY_FID = "FID";
    /**
     * logPostReply stores this as the string "true" or "false" rather than as a Bundle boolean,
     * unlike KEY_SUCCESS, so consumers must read the two differently.
     */
    public static final String KEY_POST_QUOTE = "Quote";
    /**
     * Used only by logGroup, which writes the caller's value without any validity check.
     */
    public static final String KEY_GROUP_FROM = "from";
    /**
     * KEY_REG_MONTH and KEY_USER_LEVEL carry MemberManager.memberRegDate and memberGroupTitle;
     * every method that reads those values adds each one only when AppUtil.isValidStr accepts it,
     * otherwise the key is absent from the bundle.
     */
    public static final String KEY_REG_MONTH = "Reg_Month";
    public static final String KEY_USER_LEVEL = "User_Level";
    public static final String KEY_METHOD = "Method";
    /**
     * Written with putBoolean by logLogin and logSignUp, so it must be read back as a boolean, not
     * a string.
     */
    public static final String KEY_SUCCESS = "Success";
    public static final String KEY_CONTENT_NAME = "ContentName";
    public static final String KEY_CONTENT_ID = "ContentId";
    public static final String KEY_CONTENT_TYPE = "ContentType";
    public static final String KEY_SEARCH_TYPE = "Search_Type";
    /**
     * These three use lower-case key strings and are attached only by logLogin and logSignUp, each
     * one only when its value is valid.
     */
    public static final String KEY_STATUS_CODE = "code";
    public static final String KEY_STATUS_MESSAGE = "message";
    public static final String KEY_ERROR = "error";

    /**
     * Returns the Feature.ENABLE_FABRIC_ANSWERS flag as is; every log method below calls it first
     * and returns before reading member data, logging or building a bundle when it is false.
     */
    public static boolean isFeatureOn(@NonNull Context ctx) {
        return Feature.ENABLE_FABRIC_ANSWERS;
    }

    /**
     * Records a "ContentView" event. Name, type and id are put unconditionally, so a null argument
     * becomes a null bundle entry; only the member fields are filtered.
     */
    public static void logContentView(Context ctx, String contentName, String contentType, String id) {
        if (!isFeatureOn(ctx)) return;

        String groupTitle = MemberManager.memberGroupTitle();
        String regDate = MemberManager.memberRegDate();

        // String.format renders null arguments as "null", so this debug line works even when the
        // bundle later omits those keys.
        TUtil.log("FabricHelper", String.format("logContentView >> contentName: %s, contentType: %s, contentId: %s, user_level: %s, reg_month: %s"
                , contentName, contentType, id, groupTitle, regDate));

        Bundle params = new Bundle();
        params.putString(KEY_CONTENT_NAME, contentName);
        params.putString(KEY_CONTENT_TYPE, contentType);
        params.putString(KEY_CONTENT_ID, id);
        // Example: with an empty group title and a valid registration date, the bundle holds only
        // ContentName, ContentType, ContentId and Reg_Month.
        if (AppUtil.isValidStr(groupTitle)) params.putString(KEY_USER_LEVEL, groupTitle);
        if (AppUtil.isValidStr(regDate)) params.putString(KEY_REG_MONTH, regDate);

        FAHelper.logFabricAnswersEvent(ctx, "ContentView", params);
    }

    /**
     * Sends a "Use_Group" event with fromWhere under KEY_GROUP_FROM, put even when null; it reads
     * no member data.
     */
    @Deprecated
    public static void logGroup(Context ctx, String fromWhere) {
        if (!isFeatureOn(ctx)) return;

        // The format string has no placeholders, so the logged text is the literal string.
        TUtil.log("FabricHelper", String.format("log Group >>"));

        Bundle params = new Bundle();
        params.putString(KEY_GROUP_FROM, fromWhere);

        FAHelper.logFabricAnswersEvent(ctx, "Use_Group", params);
    }

    /**
     * Records a "Login" event. Method and success are always present; member fields and the status
     * code, message and error are added only when valid, so a successful login usually carries no
     * error key.
     */
    public static void logLogin(Context ctx, String method, boolean success, String code, String message, String error) {
        if (!isFeatureOn(ctx)) return;

        String groupTitle = MemberManager.memberGroupTitle();
        String regDate = MemberManager.memberRegDate();

        TUtil.log("FabricHelper", String.format("logLogin >> method: %s, success: %s, user_level: %s, reg_month: %s, statusCode: %s, statusMessage: %s, error: %s"
                , method, success, groupTitle, regDate, code, message, error));

        Bundle params = new Bundle();
        params.putString(KEY_METHOD, method);
        // Stored as a real boolean, unlike the quote flag in logPostReply.
        params.putBoolean(KEY_SUCCESS, success);
        if (AppUtil.isValidStr(groupTitle)) params.putString(KEY_USER_LEVEL, groupTitle);
        if (AppUtil.isValidStr(regDate)) params.putString(KEY_REG_MONTH, regDate);
        if (AppUtil.isValidStr(code)) params.putString(KEY_STATUS_CODE, code);
        if (AppUtil.isValidStr(message)) params.putString(KEY_STATUS_MESSAGE, message);
        if (AppUtil.isValidStr(error)) params.putString(KEY_ERROR, error);

        FAHelper.logFabricAnswersEvent(ctx, "Login", params);
    }

    /**
     * Sends "New_Thread" with member level, registration month, GID and FID, each included only
     * when valid, so the bundle can end up empty.
     */
    public static void logNewThread(Context ctx, String gid, String fid) {
        if (!isFeatureOn(ctx)) return;

        String groupTitle = MemberManager.memberGroupTitle();
        String regDate = MemberManager.memberRegDate();

        TUtil.log("FabricHelper", String.format("logNewThread >> gidName: %s, fidName: %s, user_level: %s, reg_month: %s"
                , gid, fid, groupTitle, regDate));

        Bundle params = new Bundle();
        if (AppUtil.isValidStr(groupTitle))
            params.putString(KEY_USER_LEVEL, groupTitle);
        if (AppUtil.isValidStr(regDate))
            params.putString(KEY_REG_MONTH, regDate);
        if (AppUtil.isValidStr(gid))
            params.putString(KEY_GID, gid);
        if (AppUtil.isValidStr(fid))
            params.putString(KEY_FID, fid);

        FAHelper.logFabricAnswersEvent(ctx, "New_Thread", params);
    }

    /**
     * Sends "Reply". Example: logPostReply(ctx, "12", "34", true) yields GID=12, FID=34 and
     * Quote="true", plus the member fields when valid.
     */
    public static void logPostReply(Context ctx, String gid, String fid, boolean isQuote) {
        if (!isFeatureOn(ctx)) return;

        String groupTitle = MemberManager.memberGroupTitle();
        String regDate = MemberManager.memberRegDate();

        TUtil.log("FabricHelper", String.format("logPostReply >> gidName: %s, fidName: %s, user_level: %s, reg_month: %s, isPostQuote: %s"
                , gid, fid, groupTitle, regDate, isQuote));

        Bundle params = new Bundle();
        if (AppUtil.isValidStr(groupTitle))
            params.putString(KEY_USER_LEVEL, groupTitle);
        if (AppUtil.isValidStr(regDate))
            params.putString(KEY_REG_MONTH, regDate);
        if (AppUtil.isValidStr(gid))
            params.putString(KEY_GID, gid);
        if (AppUtil.isValidStr(fid))
            params.putString(KEY_FID, fid);

        // Always present, unlike the other reply parameters, and encoded as text.
        params.putString(KEY_POST_QUOTE, (isQuote) ? "true" : "false");

        FAHelper.logFabricAnswersEvent(ctx, "Reply", params);
    }

    /**
     * Same bundle shape as logNewThread, sent under "Post_Report".
     */
    public static void logPostReport(Context ctx, String gid, String fid) {
        if (!isFeatureOn(ctx)) return;

        String groupTitle = MemberManager.memberGroupTitle();
        String regDate = MemberManager.memberRegDate();

        TUtil.log("FabricHelper", String.format("logPostReport >> gidName: %s, fidName: %s, user_level: %s, reg_month: %s"
                , gid, fid, groupTitle, regDate));

        Bundle params = new Bundle();
        if (AppUtil.isValidStr(groupTitle))
            params.putString(KEY_USER_LEVEL, groupTitle);
        if (AppUtil.isValidStr(regDate))
            params.putString(KEY_REG_MONTH, regDate);
        if (AppUtil.isValidStr(gid))
            params.putString(KEY_GID, gid);
        if (AppUtil.isValidStr(fid))
            params.putString(KEY_FID, fid);

        FAHelper.logFabricAnswersEvent(ctx, "Post_Report", params);
    }

    /**
     * Sends "Post_Vote" with an empty bundle and no member data.
     */
    public static void logPostVote(Context ctx) {
        if (!isFeatureOn(ctx)) return;

        TUtil.log("FabricHelper", String.format("logPostVote >>"));

        Bundle params = new Bundle();

        FAHelper.logFabricAnswersEvent(ctx, "Post_Vote", params);
    }

    /**
     * Sends "Push_GG". Here the method value is optional and checked with isValidStr, whereas
     * logLogin, logSignUp and logShare put their method unconditionally.
     */
    public static void logPushGG(Context ctx, String gidName, String fidName, String method) {
        if (!isFeatureOn(ctx)) return;

        String groupTitle = MemberManager.memberGroupTitle();
        String regDate = MemberManager.memberRegDate();

        TUtil.log("FabricHelper", String.format("logPushGG >> gidName: %s, fidName: %s, user_level: %s, reg_month: %s, method: %s"
                , gidName, fidName, groupTitle, regDate, method));

        Bundle params = new Bundle();
        if (AppUtil.isValidStr(groupTitle))
            params.putString(KEY_USER_LEVEL, groupTitle);
        if (AppUtil.isValidStr(regDate))
            params.putString(KEY_REG_MONTH, regDate);
        if (AppUtil.isValidStr(gidName))
            params.putString(KEY_GID, gidName);
        if (AppUtil.isValidStr(fidName))
            params.putString(KEY_FID, fidName);
        if (AppUtil.isValidStr(method))
            params.putString(KEY_METHOD, method);

        FAHelper.logFabricAnswersEvent(ctx, "Push_GG", params);
    }

    /**
     * Sends "Redeem" with an empty bundle.
     */
    public static void logRedeem(Context ctx) {
        if (!isFeatureOn(ctx)) return;

        TUtil.log("FabricHelper", String.format("logRedeem >>"));

        Bundle params = new Bundle();

        FAHelper.logFabricAnswersEvent(ctx, "Redeem", params);
    }

    /**
     * Sends "Search"; the query is stored as given, even if null or empty, while the search type
     * is added only when valid.
     */
    public static void logSearch(Context ctx, String type, String query) {
        if (!isFeatureOn(ctx)) return;

        TUtil.log("FabricHelper", String.format("logSearch >> keyword: %s, searchType: %s"
                , query, type));

        Bundle params = new Bundle();
        params.putString(KEY_QUERY, query);
        if (AppUtil.isValidStr(type))
            params.putString(KEY_SEARCH_TYPE, type);

        FAHelper.logFabricAnswersEvent(ctx, "Search", params);
    }

    /**
     * Sends "Send_PM" carrying only the member's level and registration month, each when valid, so
     * the bundle may be empty.
     */
    public static void logSendPM(Context ctx) {
        if (!isFeatureOn(ctx)) return;

        String groupTitle = MemberManager.memberGroupTitle();
        String regDate = MemberManager.memberRegDate();

        TUtil.log("FabricHelper", String.format("logSendPM >> user_level: %s, reg_month: %s"
                , groupTitle, regDate));

        Bundle params = new Bundle();
        if (AppUtil.isValidStr(groupTitle))
            params.putString(KEY_USER_LEVEL, groupTitle);
        if (AppUtil.isValidStr(regDate))
            params.putString(KEY_REG_MONTH, regDate);

        FAHelper.logFabricAnswersEvent(ctx, "Send_PM", params);
    }

    /**
     * Sends "Share". Method, content name, type and id are put unconditionally, while member
     * fields, GID and FID are included only when valid.
     */
    public static void logShare(Context ctx, String contentName, String contentType, String id, String method, String gid, String fid) {
        if (!isFeatureOn(ctx)) return;

        String groupTitle = MemberManager.memberGroupTitle();
        String regDate = MemberManager.memberRegDate();

        TUtil.log("FabricHelper", String.format("logShare >> method: %s, contentName: %s, contentType: %s, contentId: %s, gidName: %s, fidName: %s, user_level: %s, reg_month: %s"
                , method, contentName, contentType, id, gid, fid, groupTitle, regDate));

        Bundle params = new Bundle();
        params.putString(KEY_METHOD, method);
        params.putString(KEY_CONTENT_NAME, contentName);
        params.putString(KEY_CONTENT_TYPE, contentType);
        params.putString(KEY_CONTENT_ID, id);
        if (AppUtil.isValidStr(groupTitle))
            params.putString(KEY_USER_LEVEL, groupTitle);
        if (AppUtil.isValidStr(regDate))
            params.putString(KEY_REG_MONTH, regDate);
        if (AppUtil.isValidStr(gid))
            params.putString(KEY_GID, gid);
        if (AppUtil.isValidStr(fid))
            params.putString(KEY_FID, fid);

        FAHelper.logFabricAnswersEvent(ctx, "Share", params);
    }

    /**
     * Sends "SignUp". It matches logLogin's handling of method, success and the status fields but
     * reads no member level or registration month.
     */
    public static void logSignUp(Context ctx, String method, boolean success, String code, String message, String error) {
        if (!isFeatureOn(ctx)) return;

        TUtil.log("FabricHelper", String.format("logSignUp >> method: %s, success: %s, statusCode: %s, statusMessage: %s, error: %s"
                , method, success, code, message, error));

        Bundle params = new Bundle();
        params.putString(KEY_METHOD, method);
        params.putBoolean(KEY_SUCCESS, success);
        if (AppUtil.isValidStr(code)) params.putString(KEY_STATUS_CODE, code);
        if (AppUtil.isValidStr(message)) params.putString(KEY_STATUS_MESSAGE, message);
        if (AppUtil.isValidStr(error)) params.putString(KEY_ERROR, error);

        FAHelper.logFabricAnswersEvent(ctx, "SignUp", params);
    }

    /**
     * Same bundle shape as logNewThread, sent under "Subscribe_Content".
     */
    public static void logSubscribeContent(Context ctx, String gid, String fid) {
        if (!isFeatureOn(ctx)) return;

        String groupTitle = MemberManager.memberGroupTitle();
        String regDate = MemberManager.memberRegDate();

        TUtil.log("FabricHelper", String.format("logSubscribeContent >> gidName: %s, fidName: %s, user_level: %s, reg_month: %s"
                , gid, fid, groupTitle, regDate));

        Bundle params = new Bundle();
        if (AppUtil.isValidStr(groupTitle))
            params.putString(KEY_USER_LEVEL, groupTitle);
        if (AppUtil.isValidStr(regDate))
            params.putString(KEY_REG_MONTH, regDate);
        if (AppUtil.isValidStr(gid))
            params.putString(KEY_GID, gid);
        if (AppUtil.isValidStr(fid))
            params.putString(KEY_FID, fid);

        FAHelper.logFabricAnswersEvent(ctx, "Subscribe_Content", params);
    }

    /**
     * Mirror of logSubscribeContent, sent under "Unsubscribe_Content" with identical parameters.
     */
    public static void logUnsubscribeContent(Context ctx, String gid, String fid) {
        if (!isFeatureOn(ctx)) return;

        String groupTitle = MemberManager.memberGroupTitle();
        String regDate = MemberManager.memberRegDate();

        TUtil.log("FabricHelper", String.format("logUnsubscribeContent >> gidName: %s, fidName: %s, user_level: %s, reg_month: %s"
                , gid, fid, groupTitle, regDate));

        Bundle params = new Bundle();
        if (AppUtil.isValidStr(groupTitle))
            params.putString(KEY_USER_LEVEL, groupTitle);
        if (AppUtil.isValidStr(regDate))
            params.putString(KEY_REG_MONTH, regDate);
        if (AppUtil.isValidStr(gid))
            params.putString(KEY_GID, gid);
        if (AppUtil.isValidStr(fid))
            params.putString(KEY_FID, fid);

        FAHelper.logFabricAnswersEvent(ctx, "Unsubscribe_Content", params);
    }

    /**
     * Sends "Follow" with an empty bundle; no user identifiers are attached.
     */
    public static void logUserFollow(Context ctx) {
        if (!isFeatureOn(ctx)) return;

        TUtil.log("FabricHelper", String.format("logUserFollow >>"));

        Bundle params = new Bundle();

        FAHelper.logFabricAnswersEvent(ctx, "Follow", params);
    }

    /**
     * Sends "Unfollow" with an empty bundle.
     */
    public static void logUserUnfollow(Context ctx) {
        if (!isFeatureOn(ctx)) return;

        TUtil.log("FabricHelper", String.format("logUserUnfollow >>"));

        Bundle params = new Bundle();

        FAHelper.logFabricAnswersEvent(ctx, "Unfollow", params);
    }

    /**
     * Sends "View_PM" with only the member fields, matching logSendPM.
     */
    public static void logViewPM(Context ctx) {
        if (!isFeatureOn(ctx)) return;

        String groupTitle = MemberManager.memberGroupTitle();
        String regDate = MemberManager.memberRegDate();

        TUtil.log("FabricHelper", String.format("logViewPM >> user_level: %s, reg_month: %s"
                , groupTitle, regDate));

        Bundle params = new Bundle();
        if (AppUtil.isValidStr(groupTitle))
            params.putString(KEY_USER_LEVEL, groupTitle);
        if (AppUtil.isValidStr(regDate))
            params.putString(KEY_REG_MONTH, regDate);

        FAHelper.logFabricAnswersEvent(ctx, "View_PM", params);
    }

}
