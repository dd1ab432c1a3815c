/*
 * Tracks, per user profile, which forum ids have had their reminder box turned off, keeping one
 * boolean per forum id in a preference file whose name includes the profile from MemberManager. A
 * shared instance caches that file name when it is built, so isReminderDisabled and
 * saveReminderDisabled use the profile that was active then. The static reset check compares a
 * given last-modified string with one stored in a second per-profile file, and clears every
 * disabled flag when no valid value is stored or the new one sorts later.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.annotation.NonNull;

public class ReminderForumRuleManager {

    public static final String PREF_DISABLE_REMINDER_BOX_PATTERN = "disableRemidnerBox-v2-%s";
    public static final String PREF_RESET_REMINDER_BOX_PATTERN = "resetRemidnerBox-v2-%s";
    public static final String PREF_KEY_RESET_REMINDER_BOX_LASTMOD = "PREF_KEY_RESET_REMINDER_BOX_LASTMOD";

    /**
     * Holds the instance that getInstance returns; destroy sets it back to null, so the next call
     * builds a new one for the profile active at that time.
     */
    public static ReminderForumRuleManager sManager = null;

    /**
     * Computed once in the constructor, so a later profile change is not seen until the instance
     * is rebuilt.
     */
    public String mPrefDisableReminderBoxByUserProfile = null;
    public Context context = null;

    /**
     * Synchronized so that concurrent first calls create a single instance; the context passed on
     * any later call is ignored.
     */
    public static synchronized ReminderForumRuleManager getInstance(@NonNull Context context){
        if(sManager == null){
            sManager = new ReminderForumRuleManager(context);
            TUtil.log("ReminderForumRuleManager", "created new instance!");
        }
        return sManager;
    }

    public ReminderForumRuleManager(@NonNull Context context){
        if(context != null) {
            this.context = context;
            mPrefDisableReminderBoxByUserProfile = getSharedPreferenceFileForDisableReminderBox(context);
            TUtil.log("ReminderForumRuleManager", String.format("init ReminderForumRuleManager, mPrefDisableReminderBoxByUserProfile [%s]", mPrefDisableReminderBoxByUserProfile));
        }else{
            throw new IllegalStateException("ReminderForumRuleManager init data cannot be null.");
        }
    }

    /**
     * Only drops the static reference; this object's own fields keep their values.
     */
    public synchronized void destroy(){
        sManager = null;
        TUtil.logError("ReminderForumRuleManager", "destroy() done");
    }

    /**
     * Returns false for a null fid; otherwise returns what PrefUtil.getBoolean reads for key fid
     * in the cached file.
     */
    public boolean isReminderDisabled(String fid){
        boolean isDisabled = false;
        if(context != null && fid != null){
            isDisabled = PrefUtil.getBoolean(context, mPrefDisableReminderBoxByUserProfile, fid);
        }
        TUtil.log("ReminderForumRuleManager", String.format("isReminderDisabled(%s): %s", fid, isDisabled));
        return isDisabled;
    }

    /**
     * Only ever stores true; flags go away only when the whole file is cleared.
     */
    public void saveReminderDisabled(String fid){
        if(context != null && fid != null){
            PrefUtil.setBoolean(context, mPrefDisableReminderBoxByUserProfile, fid, true);
            TUtil.log("ReminderForumRuleManager", String.format("saveReminderDisabled() fid: %s", fid));
        }
    }

    public static void checkIfAllReminderDisabledShouldBeReset(Context context, String toBeCheckedLastMod){

        if(context != null && toBeCheckedLastMod != null){
            try {
                String sharedPreferenceFileForResetRemiderBoxSetting = getSharedPreferenceFileForResetReminderBox(context);
                if(sharedPreferenceFileForResetRemiderBoxSetting == null){
                    return;
                }
                String savedLastMod = PrefUtil.getString(context, sharedPreferenceFileForResetRemiderBoxSetting, PREF_KEY_RESET_REMINDER_BOX_LASTMOD);
                // compareTo orders strings character by character, so with a stored "10" and a new
                // "2", "2" sorts later and the flags are reset.
                if (AppUtil.isValidStr(savedLastMod) && toBeCheckedLastMod.compareTo(savedLastMod) <= 0){
                    TUtil.log("ReminderForumRuleManager", String.format("checkIfAllReminderDisabledShouldBeReset up-to-date! savedLastMod: %s, lastmod: %s", savedLastMod, toBeCheckedLastMod));
                }else{
                    // Builds the file name from the current profile, because this static method
                    // has no cached instance field to use.
                    PrefUtil.clear(context, getSharedPreferenceFileForDisableReminderBox(context));
                    PrefUtil.setString(context, sharedPreferenceFileForResetRemiderBoxSetting, PREF_KEY_RESET_REMINDER_BOX_LASTMOD, toBeCheckedLastMod);
                    TUtil.logError("ReminderForumRuleManager", String.format("checkIfAllReminderDisabledShouldBeReset reset DONE, savedLastMod: %s, lastmod: %s", savedLastMod, toBeCheckedLastMod));
                }

            }catch (Exception ex){
                TUtil.printException(ex);
            }
        }
    }

    public static String getSharedPreferenceFileForDisableReminderBox(Context context){
        MemberManager.getInstance(context);
        return String.format(PREF_DISABLE_REMINDER_BOX_PATTERN, MemberManager.getUserProfile(context));
    }

    public static String getSharedPreferenceFileForResetReminderBox(Context context){
        MemberManager.getInstance(context);
        return String.format(PREF_RESET_REMINDER_BOX_PATTERN, MemberManager.getUserProfile(context));
    }

    public static void clearAllPrefs(Context context){
        try {
            // The single & runs both clears even when the first fails; isSuccess is true only if
            // both succeed.
            boolean isSuccess = PrefUtil.clear(context, getSharedPreferenceFileForResetReminderBox(context)) & PrefUtil.clear(context, getSharedPreferenceFileForDisableReminderBox(context));
            TUtil.logError("ReminderForumRuleManager", String.format("clearAllPrefs isSuccess: %s", isSuccess));
        }catch (Exception ex){
            TUtil.printException(ex);
        }
    }
}
