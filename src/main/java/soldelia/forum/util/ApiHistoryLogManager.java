/*
 * Tracks whether the cdb_auth cookie has changed since a value was last saved, and reads or clears
 * an API history log. Both live in preferences scoped by MemberManager's user profile. Every
 * member is static and synchronized on the class, so the shared fields mCurrentAuth, mPrevoiusAuth
 * and isCookieChanged change one call at a time. isAuthChanged() refreshes both auth fields
 * itself. saveCurrentAuthCalue() writes whatever mCurrentAuth holds, so getCurrentAuthValue() or
 * isAuthChanged() must run first.
 */
package soldelia.forum.util;

import android.content.Context;

import java.util.ArrayList;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.comm.CookieManager;

public class ApiHistoryLogManager {

    private static final String HISTORY_LOG_KEY         = "HISTORY_LOG_KEY";
    private static final String HISTORY_PREVIOUS_KEY    = "HISTORY_PREVIOUS_KEY";
    /**
     * The flag keeps its last result when either auth value is null, because isAuthChanged
     * reassigns it only when both are present.
     */
    public static boolean       isCookieChanged         = false;
    public static String        mCurrentAuth;
    public static String        mPrevoiusAuth;
    public static synchronized void getPreviousAuthValue(){
        mPrevoiusAuth = (String) PrefUtil.getClass(
                BaseApplication.getAppContext(), MemberManager.getUserProfile(BaseApplication.getAppContext()),
                HISTORY_PREVIOUS_KEY, String.class);
    }
    public static synchronized void saveCurrentAuthCalue(){
        PrefUtil.setClass(BaseApplication.getAppContext(), MemberManager.getUserProfile(BaseApplication.getAppContext()),
                HISTORY_PREVIOUS_KEY, mCurrentAuth);
    }
    public static synchronized void getCurrentAuthValue(){
        mCurrentAuth = CookieManager.getInstance().getCookie("cdb_auth");
    }
    public static synchronized void checkIfAuthChanged(){
    }
    public static synchronized boolean isAuthChanged(){
        getCurrentAuthValue();
        getPreviousAuthValue();
        if(mCurrentAuth != null && mPrevoiusAuth != null){
            if(!mCurrentAuth.equals(mPrevoiusAuth))
                isCookieChanged = true;
            else
                isCookieChanged = false;
        }
        TUtil.log("ApiHistoryLogManager", String.format("isAuthChanged() mCurrentAuth: [%s], mPrevoiusAuth: [%s], isCookieChanged: %s",
                mCurrentAuth, mPrevoiusAuth, isCookieChanged));
        return isCookieChanged;
    }

    public static synchronized void saveApiHistoryLog(final String method, final String params){
    }
    /**
     * A separator " , " follows each stored entry, so ["a","b"] gives "a , b , ". No stored list,
     * or an empty one, gives null.
     */
    public static synchronized String getmHistoryListString(){
        ArrayList<String> logs = (ArrayList<String>)PrefUtil.getClass(BaseApplication.getAppContext(),
                MemberManager.getUserProfile(BaseApplication.getAppContext()), HISTORY_LOG_KEY, ArrayList.class);

        if(logs != null){
            StringBuilder sb = new StringBuilder();
            final int SIZE   = logs.size();
            for(int i=0; i<SIZE; ++i){
                final String LOG_NAME = logs.get(i);
                sb.append(LOG_NAME);
                sb.append(" , ");
            }

            String logValue = null;
            if(sb.length() > 0) logValue = sb.toString();
            return logValue;
        }
        return null;
    }
    /**
     * Removes both the log and the saved previous auth for the given context's profile, so the
     * next isAuthChanged finds no previous value.
     */
    public static synchronized void clearHistory(Context context){
        PrefUtil.remove(context, MemberManager.getUserProfile(context), HISTORY_LOG_KEY);
        PrefUtil.remove(context, MemberManager.getUserProfile(context), HISTORY_PREVIOUS_KEY);
    }

}
