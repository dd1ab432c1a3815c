/*
 * Tracks how many replies, bookmarks and shares a thread gained since the last visit and plays
 * them as staggered pushes on a PostPopularView. showPopularPush compares the incoming TThread
 * with a baseline, stored per user profile through PrefUtil or, under an author filter, held in
 * memory. It writes the differences into the newNumOf fields and has processToShowPopularPush
 * schedule the positive ones. Then saveThreadInfo makes the current thread the next baseline. The
 * first call for a thread only records the baseline.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.annotation.NonNull;

import soldelia.forum.dto.TThread;
import soldelia.forum.ui.PostPopularView;

import unnamed.ForumHelper;

public class PostPopularManager {

    /**
     * Filled with the user profile by getSharedPreferenceFile. Changing this pattern makes the
     * manager read a different file, so baselines saved under the old name are no longer read.
     */
    public static final String PREF_FILENAME_PATTERN = "post_popular-v2-%s";
    private static final String TAG_INSTANCE = "PostPopularManager";

    public Context mContext;
    public boolean isFeatureOn = false;
    public String mPrefFilenameByUserProfile;

    /**
     * These deltas are written by showPopularPush and read by processToShowPopularPush. Reply and
     * share deltas can be negative, while bookmarks are floored at 0.
     */
    public int newNumOfReplies = 0;
    public int newNumOfBookmarks = 0;
    public int newNumOfShares = 0;
    /**
     * Baseline used while an author filter is active. It is never persisted and is set back to
     * null when an unfiltered thread is saved.
     */
    public TThread mFilterAuthorThreadInfo = null;

    /**
     * The filename and feature flag are fixed here, so a later profile switch or flag change is
     * not seen by this instance.
     */
    public PostPopularManager(Context context) {
        mContext = context;
        this.mPrefFilenameByUserProfile = getSharedPreferenceFile(context);
        this.isFeatureOn = isFeatureOn(context);
    }

    /**
     * Defaults to on when context is null; otherwise FeatureManager decides for the key
     * post_popular.
     */
    public static boolean isFeatureOn(@NonNull Context context) {
        boolean isOn = true;
        if (context != null) {
            isOn = FeatureManager.shouldFeatureOn(context, "post_popular");
        }
        return isOn;
    }

    public static PostPopularManager newInstance(Context context) {
        return new PostPopularManager(context);
    }

    /**
     * Clears every thread baseline in the profile file, not just one thread. Returns the
     * synchronous commit result, or false without a context.
     */
    public boolean destroy() {
        TUtil.logError(TAG_INSTANCE, "destroy()");
        boolean result = false;
        if (mContext != null) {
            result = PrefUtil.clear(mContext, mPrefFilenameByUserProfile);
        }
        return result;
    }

    /**
     * For a profile value of abc this yields post_popular-v2-abc; a null profile formats as
     * post_popular-v2-null.
     */
    public String getSharedPreferenceFile(Context context) {
        String sharePrefFilename = String.format(PREF_FILENAME_PATTERN, MemberManager.getInstance(context).getUserProfile(context));
        return sharePrefFilename;
    }

    /**
     * Returns null for an absent or unparsable entry because getClass is called with
     * canBeNullObject false. showPopularPush treats that null as a first visit.
     */
    public TThread load(String threadId) {
        TThread threadObj = null;
        if (mContext != null && threadId != null) {
            threadObj = (TThread) PrefUtil.getClass(mContext, mPrefFilenameByUserProfile, threadId, TThread.class);
        }
        return threadObj;
    }

    /**
     * Only scheduled types advance the delay. With replies and shares but no bookmarks, replies
     * post at 500 ms and shares at 1000 ms. Each runnable keeps its own count, so later changes to
     * the fields don't alter pushes already queued.
     */
    public final void processToShowPopularPush(PostPopularView v) {
        if (v.getContext() != null) {
            int delay = 500;
            int typeCount = 0;

            StringBuilder logMessage = ForumHelper.newBuilderFromString("processToShowPopularPush added: ");

            // push types: 1 = new reply, 3 = new subscribe, 2 = new share
            if (newNumOfReplies > 0) {
                v.postDelayed(new AddPushContentRunnable(v, 1, newNumOfReplies), delay);
                delay += 500;
                typeCount++;

                logMessage.append("TYPE_NEW_REPLY").append(" > ");
            }
            if (newNumOfBookmarks > 0) {
                v.postDelayed(new AddPushContentRunnable(v, 3, newNumOfBookmarks), delay);
                delay += 500;
                typeCount++;
                logMessage.append("TYPE_NEW_SUBSCRIBE").append(" > ");
            }
            if (newNumOfShares > 0) {
                v.postDelayed(new AddPushContentRunnable(v, 2, newNumOfShares), delay);
                typeCount++;
                logMessage.append("TYPE_NEW_SHARE").append(" > ");
            }

            if (typeCount > 0) {
                TUtil.log(TAG_INSTANCE, logMessage.toString());
            }
        }
    }

    public boolean remove(String threadId) {
        TUtil.logError(TAG_INSTANCE, String.format("remove() tid: %s", threadId));
        boolean result = false;
        if (mContext != null) {
            result = PrefUtil.remove(mContext, mPrefFilenameByUserProfile, threadId);
        }
        return result;
    }

    public void save(String threadId, TThread threadObj) {
        if (mContext != null && threadId != null && threadObj != null) {
            PrefUtil.setClass(mContext, mPrefFilenameByUserProfile, threadId, threadObj);
        }
    }

    /**
     * thread must be non-null. A filtered thread only replaces the in-memory baseline, so the
     * persisted baseline stays as it was.
     */
    public final void saveThreadInfo(TThread thread, String filterAuthorId) {

        String threadId = thread.getTid();

        if (!AppUtil.isValidStr(filterAuthorId)) {
            save(threadId, thread);
            mFilterAuthorThreadInfo = null;
        } else {
            mFilterAuthorThreadInfo = thread;
        }
    }

    /**
     * Synchronized because it writes the shared delta fields and the in-memory baseline, which the
     * calls below then read within the same call.
     */
    public synchronized void showPopularPush(
            PostPopularView v,
            TThread thread,
            String filterAuthorId,
            boolean isPostReplyDone) {

        if (!isFeatureOn) {
            TUtil.logError(TAG_INSTANCE, "showPopularPush feature OFF, ignore actions!");
            return;
        }

        if (v == null || thread == null || thread.getTid() == null) {
            TUtil.logError(TAG_INSTANCE, "showPopularPush empty input, ignore actions!");
            return;
        }

        String threadId = thread.getTid();

        TThread oldInfo = null;

        if (!AppUtil.isValidStr(filterAuthorId)) {
            oldInfo = load(threadId);
        } else {
            // For Post Author Mode
            oldInfo = mFilterAuthorThreadInfo;
        }

        TUtil.logError(TAG_INSTANCE, String.format("showPopularPush filterAuthorId[%s] ", filterAuthorId));

        if (oldInfo != null) {
            int newReplies = NumberUtil.parseInt(thread.getReplies(), 0);
            int newBookmarks = NumberUtil.parseInt(thread.getNumOfBookmarks(), 0);
            int newShares = NumberUtil.parseInt(thread.getNumOfShares(), 0);

            int oldReplies = NumberUtil.parseInt(oldInfo.getReplies(), 0);
            int oldBookmarks = NumberUtil.parseInt(oldInfo.getNumOfBookmarks(), 0);
            int oldShares = NumberUtil.parseInt(oldInfo.getNumOfShares(), 0);

            // Example: a baseline of 10 replies and a current 13 gives 3, or 2 after the decrement
            // when isPostReplyDone is true.
            newNumOfReplies = newReplies - oldReplies;
            newNumOfBookmarks = newBookmarks - oldBookmarks;
            newNumOfShares = newShares - oldShares;

            if (newNumOfBookmarks < 0) {
                newNumOfBookmarks = 0;
            }

            if (isPostReplyDone) {
                newNumOfReplies--;
            }

            TUtil.log(TAG_INSTANCE, String.format("showPopularPush() " +
                            "[Author Mode: %s, isPostReplyDone: %s] " +
                            "page #%s, new Replies: %s, Bookmarks: %s, Shares: %s",
                    AppUtil.isValidStr(filterAuthorId), isPostReplyDone,
                    thread.getPage(),
                    newNumOfReplies, newNumOfBookmarks, newNumOfShares));

            // Pushes are scheduled from the deltas before the baseline is replaced, so the next
            // call measures from this visit.
            processToShowPopularPush(v);

            // Backup for next actions.
            saveThreadInfo(thread, filterAuthorId);

        } else {
            // init data, ignore actions.
            saveThreadInfo(thread, filterAuthorId);

            // Reset so no delta from an earlier thread lingers in the shared fields.
            newNumOfReplies = 0;
            newNumOfBookmarks = 0;
            newNumOfShares = 0;
            TUtil.logError(TAG_INSTANCE, "showPopularPush init thread info, ignore actions!");
        }
    }

    //region AddPushContentRunnable.class

    public static class AddPushContentRunnable implements Runnable {
        public PostPopularView view;
        public int type;
        public int value;

        public AddPushContentRunnable(PostPopularView v, int type, int value) {
            this.view = v;
            this.type = type;
            this.value = value;
        }

        /**
         * Skips the push if the view no longer has a context by the time the delayed post runs.
         */
        @Override
        public void run() {
            if (view != null && view.getContext() != null) {
                view.addPush(type, value);
            }
        }
    }

    //endregion


}
