/*
 * Stores, per thread id, a read flag and the last seen reply count in a preferences file. The
 * file's name is fixed from the user profile when the singleton is built. getLastReplyCount gives
 * -1 until saveLastReplyCount has run for that thread, so a stored count can be told apart from
 * none. destroy() drops the singleton, so the next getInstance picks up the new profile's file.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Which threads of the home's latest threads the member has read, and the reply count each had
 * when last seen, so the list can mark threads with new replies. Kept in one preferences file per
 * user profile, like the other per-member managers.
 */
public class HomeLatestThreadReadManager {

    public static final String TAG = "HomeLatestThreadReadManager";

    /** Example: profile "abc" gives "homeLatestThreadRead-v2-abc". */
    public static final String PREF_FILE_PATTERN = "homeLatestThreadRead-v2-%s";
    public static final String KEY_READ_PATTERN = "read_%s";
    public static final String KEY_REPLIES_PATTERN = "replies_%s";

    public static HomeLatestThreadReadManager sManager;

    public Context context;
    public String mPrefFileByUserProfile;

    /** The preferences file is fixed here from the current profile; destroy() on a profile change. */
    public static synchronized HomeLatestThreadReadManager getInstance(@NonNull Context context) {
        // Only the first context is used. After that the same instance, with its file, comes back
        // until destroy().
        if (sManager == null) {
            sManager = new HomeLatestThreadReadManager(context);
        }
        return sManager;
    }

    public HomeLatestThreadReadManager(@NonNull Context context) {
        // Checked despite @NonNull, because the annotation isn't enforced at run time.
        if (context == null)
            throw new IllegalStateException("HomeLatestThreadReadManager init data cannot be null.");
        // The application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        mPrefFileByUserProfile = String.format(PREF_FILE_PATTERN, MemberManager.getUserProfile(context));
    }

    public synchronized void destroy() {
        // Only the static reference is cleared. An instance a caller still holds keeps reading and
        // writing the old profile's file.
        sManager = null;
        TUtil.logError(TAG, "destroy() done");
    }

    public boolean isThreadRead(String tid) {
        // Keys are per thread; for example, tid "123" reads "read_123". A null tid is never looked
        // up and counts as unread.
        return tid != null && PrefUtil.getBoolean(context, mPrefFileByUserProfile, String.format(KEY_READ_PATTERN, tid), false);
    }

    public void saveThreadRead(String tid) {
        if (tid != null) PrefUtil.setBoolean(context, mPrefFileByUserProfile, String.format(KEY_READ_PATTERN, tid), true);
    }

    /** -1 when the thread's replies were never saved. */
    public int getLastReplyCount(String tid) {
        return tid == null ? -1 : PrefUtil.getInt(context, mPrefFileByUserProfile, String.format(KEY_REPLIES_PATTERN, tid), -1);
    }

    public void saveLastReplyCount(String tid, int replies) {
        if (tid != null) PrefUtil.setInt(context, mPrefFileByUserProfile, String.format(KEY_REPLIES_PATTERN, tid), replies);
    }
}
