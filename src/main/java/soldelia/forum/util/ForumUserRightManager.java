/*
 * Decides and explains which forum actions the current member may take, based on a permission
 * table held in memory through a weak reference, stored in preferences, first filled from a
 * bundled asset and replaced by sync with the server's copy. Every lookup goes through getWrapper,
 * which reloads from preferences or the asset whenever the cached reference is empty, and save
 * both writes preferences and rebinds that reference. The dialog methods read the member's info,
 * find the minimum rights for a forum or for private messages, and compare the member's credits
 * with the required credits. From that they build either a plain refusal message or a
 * level-progress view, and they log refusals of new threads and replies through ABTestManager.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.R;
import soldelia.forum.dto.TForumUserRightWrapper;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TUserRight;
import soldelia.forum.dto.TUserRightForum;
import soldelia.forum.dto.TUserRightGroup;
import soldelia.forum.dto.TUserRightMin;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

import unnamed.ForumHelper;

public class ForumUserRightManager {

    /**
     * load, save and remove all use this same file and key pair to store the serialized wrapper.
     */
    public final static String PREF_FILENAME     = "forumUserRight-v2";
    public final static String PREF_KEY_FORUM_LIST = "forum_list";

    /**
     * Read only by loadFromAssets, when preferences hold no wrapper yet.
     */
    public final static String ASSET_FILENAME    = "forum_user_right.json";

    /**
     * Receives the outcome of sync; wrapIsUpdated is true only after a response with a forum list
     * has been saved.
     */
    public interface Callbacks {
        // true: Success, false: Fail
        void onForumUserRightFinished(boolean wrapIsUpdated, TForumUserRightWrapper wrapper, VolleyError error);
    }

    /**
     * Error path of sync: after the base toast handling it logs service status errors and their
     * payload as JSON, then reports failure with a null wrapper.
     */
    public static class CustomErrorListener extends ToastErrorListener {
        public Callbacks callbacks;

        public CustomErrorListener(Context context, Callbacks callbacks) {
            super(context);
            this.callbacks = callbacks;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Runs first, so the toast appears before the callback fires.
            super.onErrorResponse(error);
            if (error instanceof NWServiceStatusError) {
                TUtil.logError(TAG, VolleyErrorHelper.getMessage(error, getContext()));
                Object data = ((NWServiceStatusError) error).getObject();
                if (data != null) {
                    TUtil.logError(TAG, ForumHelper.newBuilderFromString("onErrorResponse: ")
                            .append(GsonHelper.getGson().toJson(data))
                            .toString());
                }
            }

            if (callbacks != null) {
                callbacks.onForumUserRightFinished(false, null, error);
            }
        }
    }

    private static final String TAG = "ForumUserRightManager";

    /**
     * Shared process-wide cache; being weak, the wrapper can be collected at any time, after which
     * getWrapper loads it again from storage.
     */
    public static WeakReference<TForumUserRightWrapper> sWrapperRef;

    /*
     * ============ Helper methods ===============
     */
    public static String getErrorMessageByType(@NonNull Context context, @NonNull PermType forumRightType, @NonNull String userRightName, @Nullable String fname) {
        // Stays null when userRightName is null or the type matches no branch; only the POST
        // message also takes fname.
        String errorMessage = null;
        if (userRightName != null ) {
            if (PermType.VIEW.equals(forumRightType)) {
                errorMessage = context.getString(R.string.xd_permission_errMsgViewperm, userRightName);
            } else if (PermType.POST.equals(forumRightType)) {
                errorMessage = context.getString(R.string.xd_permission_errMsgPostperm, userRightName, fname);
            } else if (PermType.REPLY.equals(forumRightType)) {
                errorMessage = context.getString(R.string.xd_permission_errMsgReplyperm, userRightName);
            } else if (PermType.POST_ATTACH.equals(forumRightType)) {
                errorMessage = context.getString(R.string.xd_permission_errMsgPostattach, userRightName);
            } else if (PermType.ALLOW_POST_POLL.equals(forumRightType)) {
                errorMessage = context.getString(R.string.xd_permission_errMsgPostpoll, userRightName);
            } else if (PermType.SEND_PM.equals(forumRightType)) {
                errorMessage = context.getString(R.string.xd_permission_errMsgNewPM, userRightName);
            }
        }
        return errorMessage;
    }

    /**
     * Fallback messages that name no required level; only POST uses fname. A null result for an
     * unmatched type makes showUserRightDialog skip its dialog.
     */
    public static String getDefaultErrorMessageByType(@NonNull Context context, @NonNull PermType type, @Nullable String fname) {
        String errorMessage = null;
        if (PermType.VIEW.equals(type)) {
            errorMessage = context.getString(R.string.xd_general_no_view_fid_permission);
        } else if (PermType.POST.equals(type)) {
            errorMessage = context.getString(R.string.xd_createPost_premissionNotAllowAtThisForum, fname);
        } else if (PermType.REPLY.equals(type)) {
            errorMessage = context.getString(R.string.xd_postList_noPremissionReply);
        } else if (PermType.POST_ATTACH.equals(type)) {
            errorMessage = context.getString(R.string.xd_createPost_premissionNotAllowPostAttachment);
        } else if (PermType.ALLOW_POST_POLL.equals(type)) {
            errorMessage = context.getString(R.string.xd_createPost_premissionNotAllowCreateVote);
        } else if (PermType.SEND_PM.equals(type)) {
            errorMessage = context.getString(R.string.xd_pm_premissionNotAllowSendPM);
        }
        return errorMessage;
    }

    /**
     * Only POST (logged as new thread) and REPLY (logged as new post) reach ABTestManager; every
     * other type returns here without logging.
     */
    public static void generalLog_NewThreadOrPostWarning(Context context, @NonNull PermType tapipost, String type, String fid, String
            new_thread){
        if(context.getApplicationContext() != null) {
            String valueTrDes = null;
            if (PermType.POST.equals(tapipost)){
                valueTrDes = AB_GeneralLog.VALUE_TR_DES_TYPE_NEW_THREAD;
            }else if (PermType.REPLY.equals(tapipost)){
                valueTrDes = AB_GeneralLog.VALUE_TR_DES_TYPE_NEW_POST;
            }

            if (valueTrDes == null){
                return;
            }
            ABTestManager.addGeneralLog_NewThreadOrPostWarning(context,valueTrDes,type, fid, new_thread);
        }
    }

    /*
     * ============ Public APIs ===============
     */

    public static TUserRightMin getMinUserRightByFid(Context context, @NonNull String fid) {
        // Null when the fid is not in the table or no table could be loaded.
        TUserRightForum forum = getUserRightByFid(context, fid);
        return forum != null ? forum.getMinUserRight() : null;
    }

    /**
     * Linear search in order: each group, each forum in it, then that forum's direct subforums;
     * the first fid match wins and deeper nesting is not searched. Example: if fid 3 is the second
     * subforum of a group's first forum, forum 1 is compared, then its first subforum, then fid 3
     * is returned. Each group must have a non-null forum list, since its size is read directly.
     */
    public static TUserRightForum getUserRightByFid(Context context, @NonNull String fid) {
        final TForumUserRightWrapper wrapper = getWrapper(context);

        if (wrapper != null && fid != null) {
            if (wrapper.getForumList() != null) {
                int nCount = wrapper.getForumList().size();
                for (int i = 0; i < nCount; i++) {
                    TUserRightGroup group = wrapper.getForumList().get(i);
                    int nCountGroup = group.getForums().size();
                    for (int j = 0; j < nCountGroup; j++) {
                        TUserRightForum forum = group.getForums().get(j);

                        // e.g. check fid=3
                        if (fid.equals(forum.getFid())) {
                            return forum;
                        }

                        // A null subforum list counts as empty, and null entries inside it are
                        // skipped below.
                        int nCountGroupForum = forum.getSubforums() != null ? forum.getSubforums().size() : 0;
                        for (int k = 0; k < nCountGroupForum; k++) {
                            TUserRightForum subforum = forum.getSubforums().get(k);
                            if(subforum == null){
                                continue;
                            }
                            if (fid.equals(subforum.getFid())) {
                                return subforum;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
    /**
     * Picks the field of min matching the type; returns null when min is null, and the chosen
     * right is logged as JSON either way.
     */
    public static TUserRight getUserRightByType(@NonNull TUserRightMin min, @NonNull PermType type) {
        TUserRight userRight = null;
        if (min != null){
            if (PermType.VIEW.equals(type)) {
                userRight = min.getViewPerm();
            } else if (PermType.POST.equals(type)) {
                userRight = min.getPostPerm();
            } else if (PermType.REPLY.equals(type)) {
                userRight = min.getReplyPerm();
            } else if (PermType.POST_ATTACH.equals(type)) {
                userRight = min.getPostAttachPerm();
            } else if (PermType.ALLOW_POST_POLL.equals(type)) {
                userRight = min.getAllowPostPoll();
            } else if (PermType.SEND_PM.equals(type)) {
                userRight = min.getSendPM();
            }
        }
        TUtil.log(TAG, String.format("getUserRightByType(%s) UserRight: %s", type, GsonHelper.getGson().toJson(userRight)));

        return userRight;
    }

    /**
     * Returns a new empty list only when no wrapper can be loaded; otherwise whatever list the
     * wrapper holds.
     */
    public static ArrayList<TUserRightGroup> getUserRightGroupList(Context context) {
        if(getWrapper(context) != null){
            return getWrapper(context).getForumList();
        }
        return new ArrayList<>();
    }

    // Returns the user right for sending PM
    public static TUserRightForum getUserRightPM(Context context) {
        // Null when no wrapper can be loaded.
        if(getWrapper(context) != null){
            return getWrapper(context).getUserRightPM();
        }
        return null;
    }

    /**
     * On a missing or cleared reference it reloads through the application context; if nothing
     * loads, the reference wraps null and this returns null.
     */
    public static TForumUserRightWrapper getWrapper(Context context) {
        if (sWrapperRef == null || sWrapperRef.get() == null) {
            // Allow lazy loading globally
            setWrapper(load(BaseApplication.getAppContext()));
        }
        return sWrapperRef.get();
    }

    /**
     * Preferences come first and the asset second; an asset result is saved, so the next load
     * finds it in preferences. Null when context is null or both sources yield nothing.
     */
    public static TForumUserRightWrapper load(Context context) {
        TForumUserRightWrapper wrapper = null;
        if (context != null) {
            wrapper = (TForumUserRightWrapper) PrefUtil.getClass(context, PREF_FILENAME, PREF_KEY_FORUM_LIST, TForumUserRightWrapper.class);
            if (wrapper == null)
                wrapper = loadFromAssets(context);
        }
        return wrapper;
    }

    /**
     * Parses only a valid string; a parsed wrapper is saved, which also sets the cached reference.
     */
    public static TForumUserRightWrapper loadFromAssets(Context context) {
        TForumUserRightWrapper wrapper = null;
        String json = FileUtil.getStringFromAssets(context, ASSET_FILENAME);
        TUtil.log(TAG, "loadFromAsset(): " + json);
        if (AppUtil.isValidStr(json))
            wrapper = GsonHelper.getGson().fromJson(json, TForumUserRightWrapper.class);
        if (wrapper != null)
            save(context, wrapper);
        return wrapper;
    }

    /**
     * False when context is null, without touching preferences.
     */
    public static boolean remove(Context context) {
        return context != null ? PrefUtil.remove(context, PREF_FILENAME, PREF_KEY_FORUM_LIST) : false;
    }

    /**
     * The cache is rebound only after a successful write, so a failed write keeps the previously
     * cached wrapper.
     */
    public static boolean save(Context context, TForumUserRightWrapper wrapper) {
        TUtil.log(TAG, "save()");
        boolean bSuccess = false;
        if (context != null) {
            bSuccess = PrefUtil.setClass(context, PREF_FILENAME, PREF_KEY_FORUM_LIST, wrapper);
            if (bSuccess) setWrapper(wrapper);
        }
        return bSuccess;
    }

    /**
     * Each call replaces the reference; passing null makes the next getWrapper reload from
     * storage.
     */
    public static void setWrapper(TForumUserRightWrapper wrapper) {
        sWrapperRef = new WeakReference<TForumUserRightWrapper>(wrapper);
    }

    /**
     * Returns the queued request so the caller can cancel it, or null for a null context without
     * invoking callbacks. A response counts as valid only with a non-null forum list; anything
     * else reports failure with a no-data error.
     */
    public static Request<?> sync(final Context context, final Callbacks callbacks) {
        TUtil.log(TAG, "sync() w/ Callbacks");
        return context != null ? TPhoneService.newInstance(TAG).configGetConfigForumUserRight(new Response.Listener<TForumUserRightWrapper>() {
            @Override
            public void onResponse(final TForumUserRightWrapper wrapper) {
                if (wrapper != null && wrapper.getForumList() != null) {
                    // Saved before the callback, so a callback that reads getWrapper already sees
                    // the new table.
                    save(context, wrapper);

                    if (callbacks != null) {
                        callbacks.onForumUserRightFinished(true, wrapper, null);
                    }

                } else {
                    TUtil.logError(TAG, "sync(): Invalid response");
                    if (callbacks != null) {
                        callbacks.onForumUserRightFinished(false, wrapper, new VolleyError(context.getString(R.string.xd_general_noData)));
                    }
                }
            }
        }, new CustomErrorListener(context, callbacks)) : null;
    }

    /*
     * ============ UI Elements ===============
     */
    public static void showUserDisabledReply(@NonNull Context context) {
        // Reuses the permission layout with a fixed message and the experience section hidden; the
        // single button only dismisses.
        LayoutInflater inflater                     = LayoutInflater.from(context);
        View view                                   = inflater.inflate(R.layout.view_member_permission_exp, null);
        if (view != null) {
            TextView tvMessage = (TextView) view.findViewById(R.id.tvPermissionDesc);
            if (tvMessage != null)
                tvMessage.setText(context.getResources().getString(R.string.xd_admin_member_disabled_reply));
            View loExp = view.findViewById(R.id.loExp);
            if (loExp != null) loExp.setVisibility(View.GONE);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            builder.setPositiveButton(R.string.xd_general_confirm, null);
            builder.show();
        }
    }

    /**
     * requiredCredits below zero means no credit requirement is known. The text is the
     * right-specific message unless the member already meets the requirement, then the default one
     * with a no-permission log. Only a "member" group type short of credits gets the experience
     * section. Example: 30 of 100 credits shows the level text and a bar at 30/100, logging
     * not-enough-score; 120 of 100 shows the default text with no bar; a requirement of -1 keeps
     * the right-specific text with no bar.
     */
    public static View createDialogView(@NonNull Activity context, @NonNull PermType forumRightType, @NonNull TMember memberInfo,
                                        @NonNull TUserRight userRight, int memberCredit, int requiredCredits, String fname,
                                        String fid, String type){
        LayoutInflater inflater                     = context.getLayoutInflater();
        View view                                   = inflater.inflate(R.layout.view_member_permission_exp, null);
        if (view != null) {
            TextView tvMessage = (TextView) view.findViewById(R.id.tvPermissionDesc);
            if (tvMessage != null) {
                String errorMsgByType = getErrorMessageByType(context, forumRightType, userRight.getName(), fname);
                // With requiredCredits of -1 this branch is skipped and the right-specific message
                // stays.
                if (requiredCredits >= 0 && memberCredit >= requiredCredits) {
                    // Strange case: memberCredit > requiredCredits but not allowed?
                    errorMsgByType = getDefaultErrorMessageByType(context, forumRightType, fname);
                    TUtil.logError(TAG, String.format("createDialogView(%s) credit member: %s, required: %s, Strange case that memberCredit > requiredCredits but not allowed.",forumRightType,memberCredit,requiredCredits));
                    generalLog_NewThreadOrPostWarning(context,forumRightType,AB_GeneralLog.VALUE_TR_DES_REASON_NO_PERMISSION,fid,type);
                }

                tvMessage.setText(errorMsgByType);
            }

            View loExp = view.findViewById(R.id.loExp);
            if (loExp != null) loExp.setVisibility(View.GONE);

            // Other group types never see the experience section, whatever their credits.
            if ("member".equalsIgnoreCase(memberInfo.getGroupType()))
            {
                if ( requiredCredits>=0 && memberCredit < requiredCredits ) {
                    if ( loExp != null ) loExp.setVisibility(View.VISIBLE);

                    TextView tvCurrentLevel                     = (TextView)view.findViewById(R.id.tvCurrentLevel);
                    if(tvCurrentLevel != null) tvCurrentLevel.setText(memberInfo.getGrouptitle());

                    TextView tvNextLevel                        = (TextView)view.findViewById(R.id.tvNextLevel);
                    if(tvNextLevel != null)    tvNextLevel.setText(userRight.getName());

                    ProgressBar pbExp                           = (ProgressBar)view.findViewById(R.id.pbExp);
                    // The layout must contain pbExp; unlike the other views it is used without a
                    // null check.
                    pbExp.setMax(requiredCredits);
                    pbExp.setProgress(memberCredit);
                    generalLog_NewThreadOrPostWarning(context,forumRightType,AB_GeneralLog.VALUE_TR_DES_REASON_NOT_ENOUGH_SCORE,fid,type);
                }
            }
        }
        return view;
    }

    /**
     * Passes no thread type, so any log entry carries a null value there.
     */
    public static void showUserRightDialogForPostPerm(@NonNull Activity context, @NonNull String fid, @NonNull String fname)
    {
        showUserRightDialog(context, fid, PermType.POST, fname, null);
    }

    /**
     * The lookup, message and log methods all map these six values through matching if-chains.
     */
    public static enum PermType{
        VIEW,
        POST,
        REPLY,
        POST_ATTACH,
        ALLOW_POST_POLL,
        SEND_PM,
    }
    /**
     * Same dialog without a forum name, so POST messages get a null fname.
     */
    public static void showUserRightDialog(@NonNull Activity context, @NonNull String fid, @NonNull PermType type, String new_thread){
        showUserRightDialog(context,fid,type,null,new_thread);
    }

    /**
     * Same flow as showUserRightDialog but reads the private-message rights entry instead of a
     * forum, and when rights are missing it only logs and shows nothing.
     */
    public static void showUserRightDialogForPM(@NonNull Activity context) {
        if (context != null) {
            PermType type = PermType.SEND_PM;

            // Without stored member info a guest member with zero credits and group type "member"
            // is built, so a credit requirement still leads to the progress view.
            TMember memberInfo = MyInfoManager.getInstance(context).getMemberInfo() != null ? MyInfoManager.getInstance(context).getMemberInfo() : null;
            if (memberInfo == null) {
                memberInfo = new TMember();
                memberInfo.setGrouptitle(context.getString(R.string.xd_member_guest));
                memberInfo.setGroupid("7");
                memberInfo.setGroupType("member");
                memberInfo.setCredits("0");
            }

            TUserRightForum right = getUserRightPM(context);
            TUserRightMin min = right != null ? right.getMinUserRight() : null;
            if(min == null){
                TUtil.logError(TAG, String.format("showUserRightDialogForPM(%s) no min user right found", type));
                return;
            }

            TUserRight userRight = getUserRightByType(min, type);
            if(userRight == null){
                TUtil.logError(TAG, String.format("showUserRightDialogForPM(%s) no user right found", type));
                return;
            }

            final TMember finalMemberInfo = memberInfo; // Final copy for use in the listener
            // -1 is passed as the fallback for the requirement, which createDialogView and the
            // button check below treat as no credit requirement.
            int memberCredit = NumberUtil.parseInt(memberInfo.getCredits());
            int requiredCredits = NumberUtil.parseInt(userRight.getCredit(), -1);

            TUtil.log(TAG, String.format("showUserRightDialogForPM(%s) credit member: %s, required: %s", type, memberCredit, requiredCredits));
            // fname, fid and the thread type are null here; SEND_PM is never logged by
            // generalLog_NewThreadOrPostWarning anyway.
            View view = createDialogView(context, type, memberInfo, userRight, memberCredit, requiredCredits, null, null, null);
            if (view != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(view);
                builder.setPositiveButton(R.string.xd_general_confirm, null);
                // The details button appears only when credits fall short, and it opens the
                // member's rights page, not a forum's.
                if ( requiredCredits>=0 && memberCredit < requiredCredits ) {
                    builder.setNegativeButton(R.string.xd_general_fulldetail, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(context != null) NaviManager.viewUserRightForMember(context, finalMemberInfo);
                        }
                    });
                }
                builder.show();
            }
        }
    }

    /**
     * Main entry for forum actions: when the forum or type has no rights entry it shows the
     * default message in a simple dialog, logs a no-permission warning and stops. Otherwise it
     * shows the built view with a details button.
     */
    public static void showUserRightDialog(@NonNull Activity context, @NonNull String fid, @NonNull PermType type, String fname, String new_thread) {
        if (context != null) {
            TMember memberInfo = MyInfoManager.getInstance(context).getMemberInfo() != null ? MyInfoManager.getInstance(context).getMemberInfo() : null;
            if (memberInfo == null) {
                memberInfo = new TMember();
                memberInfo.setGrouptitle(context.getString(R.string.xd_member_guest));
                memberInfo.setGroupid("7");
                memberInfo.setGroupType("member");
                memberInfo.setCredits("0");
            }

            TUserRightMin min = getMinUserRightByFid(context, fid);
            if(min == null){
                TUtil.logError(TAG, String.format("showUserRightDialog(%s, %s) no min user right found", fid, type));
                // A null message (unmatched type) means no dialog and no log.
                String errorMsgByType = getDefaultErrorMessageByType(context, type, fname);
                if (errorMsgByType != null) {
                    AppUtil.showDlg(context,errorMsgByType);
                    generalLog_NewThreadOrPostWarning(context,type,AB_GeneralLog.VALUE_TR_DES_REASON_NO_PERMISSION,fid,new_thread);
                }
                return;
            }

            TUserRight userRight = getUserRightByType(min, type);
            if(userRight == null){
                TUtil.logError(TAG, String.format("showUserRightDialog(%s, %s) no user right found", fid, type));
                String errorMsgByType = getDefaultErrorMessageByType(context, type, fname);
                if (errorMsgByType != null){
                    AppUtil.showDlg(context,errorMsgByType);
                    generalLog_NewThreadOrPostWarning(context,type,AB_GeneralLog.VALUE_TR_DES_REASON_NO_PERMISSION,fid,new_thread);
                }
                return;
            }

            // -1 is the fallback for the requirement, meaning no credit requirement to compare
            // against.
            int memberCredit = NumberUtil.parseInt(memberInfo.getCredits());
            int requiredCredits = NumberUtil.parseInt(userRight.getCredit(), -1);

            TUtil.log(TAG, String.format("showUserRightDialog(%s, %s) credit member: %s, required: %s", fid, type, memberCredit, requiredCredits));
            View view = createDialogView(context, type, memberInfo, userRight, memberCredit, requiredCredits, fname, fid, new_thread);
            if (view != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(view);
                builder.setPositiveButton(R.string.xd_general_confirm, null);
                final TMember finalMemberInfo = memberInfo; // Final copy for use in the listener
                // Unlike the private-message dialog, this button is added whatever the credits,
                // and opens the rights page for this fid.
                builder.setNegativeButton(R.string.xd_general_fulldetail, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(context != null) NaviManager.viewUserRightForFid(context, fid, finalMemberInfo);
                    }
                });
                builder.show();
            }

        }
    }
}
