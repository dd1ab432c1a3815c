/*
 * Static helpers keep a visited-thread history for each user profile as one TVisitedThreadsWrapper
 * in AppUtil app storage under the key "visitedthreadlist". Every change reads the whole wrapper
 * through getVisitedThreadsWrapper(), edits it and writes it back. The profile is looked up on
 * each call, so the history follows whichever profile is active. The update methods write back
 * only when the wrapper reports a change, and the remove and update methods do nothing when no
 * history is stored.
 */
package soldelia.forum.util;

import android.content.Context;

import java.util.ArrayList;

import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TVisitedThreadsWrapper;

public class VisitedThreadManager {
    public static void addVisitedThread(Context context, TThread newVisitedThread) {
        TVisitedThreadsWrapper historyWrapper = getVisitedThreadsWrapper(context);
        // With nothing stored, the first visit creates the history.
        if (historyWrapper == null) {
            historyWrapper = new TVisitedThreadsWrapper();
        }

        // Remove old visited thread first and then add it in with a new timestamp
        historyWrapper.removeVisitedThread(newVisitedThread);
        // Inserting at index 0 keeps the most recent visit at the front of the list.
        historyWrapper.addVisitedThreads(0, newVisitedThread);
        AppUtil.putAppStorage(context, MemberManager.getUserProfile(context), "visitedthreadlist", historyWrapper);
    }

    public static void removeVisitedThread(Context context, TThread newVisitedThread) {
        TVisitedThreadsWrapper historyWrapper = getVisitedThreadsWrapper(context);
        if (historyWrapper != null) {
            historyWrapper.removeVisitedThread(newVisitedThread);
            AppUtil.putAppStorage(context, MemberManager.getUserProfile(context), "visitedthreadlist", historyWrapper);
        }
    }
    public static void removeVisitedThread(Context context, String tid) {
        // Only the tid is set on this placeholder, so the wrapper has just that field to match
        // against when removing.
        TThread t = new TThread();
        t.setTid(tid);
        removeVisitedThread(context, t);
    }

    public static void updateExistingVisitedThread(Context context, String tid, TThread t) {
        TVisitedThreadsWrapper historyWrapper = getVisitedThreadsWrapper(context);
        if (historyWrapper != null) {
            // The wrapper's boolean result decides the write, so a tid that is not in the history
            // causes no storage write.
            if (historyWrapper.updateExistingVisitedThread(tid, t)) {
                AppUtil.putAppStorage(context, MemberManager.getUserProfile(context), "visitedthreadlist", historyWrapper);
            }
        }
    }

    public static void updateExistingVisitedThreadTimestamp(Context context, String tid) {
        TVisitedThreadsWrapper historyWrapper = getVisitedThreadsWrapper(context);
        if (historyWrapper != null) {
            if (historyWrapper.updateExistingVisitedThreadTimestamp(tid)) {
                AppUtil.putAppStorage(context, MemberManager.getUserProfile(context), "visitedthreadlist", historyWrapper);
            }
        }
    }

    public static void removeAllHistory(Context context) {
        // Stores null and not an empty wrapper, so readers treat it as no history:
        // getVisitedThreads() returns an empty list and addVisitedThread() starts a new wrapper.
        AppUtil.putAppStorage(context, MemberManager.getUserProfile(context), "visitedthreadlist", null);
    }
    public static ArrayList<TThread> getVisitedThreads(Context context) {
        TVisitedThreadsWrapper historyWrapper = getVisitedThreadsWrapper(context);
        // A missing wrapper or a wrapper without a list both produce a new empty list, so callers
        // never receive null.
        if (historyWrapper != null && historyWrapper.getVisitedThreads() != null) {
            return historyWrapper.getVisitedThreads();
        } else {
            return new ArrayList<TThread>();
        }
    }

    public static TVisitedThreadsWrapper getVisitedThreadsWrapper(Context context) {

        return (TVisitedThreadsWrapper) AppUtil.getAppStorage(context, MemberManager.getUserProfile(context), "visitedthreadlist", TVisitedThreadsWrapper.class);
    }
}
