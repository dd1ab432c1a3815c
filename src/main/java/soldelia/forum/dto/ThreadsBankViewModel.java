/*
 * Answers next- and previous-thread queries over a thread list stored by update. getPosition finds
 * a thread by exact tid, and hasNext, hasPrevious, getNextThread and getPreviousThread all build
 * on that index. A static LRU cache lets callers pass extra thread lists between screens by string
 * key. Two static checks read feature flags through FeatureManager.
 */
package soldelia.forum.dto;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;
import androidx.lifecycle.ViewModel;

import java.util.List;

import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.TUtil;

public class ThreadsBankViewModel extends ViewModel {
    private static final int NUM_CACHE = 10;
    public static final String SWIPE_NEXT = "next";
    public static final String SWIPE_PREVIOUS = "previous";
    private static final String TAG = "ThreadsBankViewModel";
    /**
     * Shared by every instance and holds at most 10 lists, because LruCache counts each entry as 1
     * by default. Putting an eleventh key evicts the least recently used one.
     */
    private static LruCache<String, List<? extends TThread>> sExtraThreadsCache = new LruCache<String, List<? extends TThread>>(10) {
        @Override
        public void entryRemoved(boolean evicted, String key, List<? extends TThread> oldValue, List<? extends TThread> newValue) {
            // Also runs on an explicit remove or when put replaces a key, so every removal is
            // logged, not only evictions.
            super.entryRemoved(evicted, key, oldValue, newValue);
            TUtil.logError(ThreadsBankViewModel.TAG, String.format("sExtraThreadsCache data entryRemoved ---> %s, remain size: %s", new Object[]{key, Integer.valueOf(size())}));
        }
    };
    private List<? extends TThread> threads;

    public static void addExtra(@NonNull String key, @NonNull List<? extends TThread> newThreads) {
        sExtraThreadsCache.put(key, newThreads);
    }

    public static List<? extends TThread> getExtra(@NonNull String key) {
        if (key == null) {
            return null;
        }
        return sExtraThreadsCache.get(key);
    }

    /**
     * A null context yields false without consulting FeatureManager.
     */
    public static boolean isFeatureOn(Context context) {
        return context != null && FeatureManager.shouldFeatureOn(context.getApplicationContext(), "postlist_swipe");
    }

    public static boolean isFeatureSettingOn(Context context) {
        boolean isFeatureOn = context != null && FeatureManager.shouldFeatureOn(context.getApplicationContext(), "postlist_swipe_setting_on");
        TUtil.log(TAG, String.format("isFeatureSettingOn: %s", new Object[]{Boolean.valueOf(isFeatureOn)}));
        return isFeatureOn;
    }

    public static void removeExtra(@NonNull String key) {
        if (key == null) {
            return;
        }
        sExtraThreadsCache.remove(key);
    }

    public int getCount() {
        if (this.threads != null) {
            return this.threads.size();
        }
        return 0;
    }

    /**
     * Returns null when the tid is absent or belongs to the last thread; the log then shows
     * position -1.
     */
    public TThread getNextThread(@NonNull String currentThreadId) {
        int position = -1;
        TThread nextThread = null;
        String nextThreadId = null;
        if (hasNext(currentThreadId)) {
            position = getPosition(currentThreadId) + 1;
            nextThread = this.threads.get(position);
            nextThreadId = nextThread.getTid();
        }
        String tag = TAG;
        String format = "getNextThread(%s) #%s >>> %s [%s]";
        Object[] args = new Object[4];
        args[0] = currentThreadId;
        args[1] = Integer.valueOf(position);
        args[2] = nextThreadId;
        args[3] = nextThread == null ? null : nextThread.getSubject();
        TUtil.log(tag, String.format(format, args));
        return nextThread;
    }

    /**
     * Matching is exact and case-sensitive, and the first match wins when tids repeat. A null list
     * or no match gives -1.
     */
    public int getPosition(@NonNull String threadId) {
        if (this.threads != null) {
            for (int i = 0; i < this.threads.size(); i++) {
                if (threadId.equals(this.threads.get(i).getTid())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public TThread getPreviousThread(@NonNull String currentThreadId) {
        int position = -1;
        TThread previousThread = null;
        String previousThreadId = null;
        if (hasPrevious(currentThreadId)) {
            position = getPosition(currentThreadId) - 1;
            previousThread = this.threads.get(position);
            previousThreadId = previousThread.getTid();
        }
        String tag = TAG;
        String format = "getPreviousThread(%s) #%s >>> %s [%s]";
        Object[] args = new Object[4];
        args[0] = currentThreadId;
        args[1] = Integer.valueOf(position);
        args[2] = previousThreadId;
        args[3] = previousThread == null ? null : previousThread.getSubject();
        TUtil.log(tag, String.format(format, args));
        return previousThread;
    }

    /**
     * With three threads, index 1 gives 2 < 3, which is true, while index 2 gives 3 < 3, which is
     * false. An unknown tid (-1) fails the first test.
     */
    public boolean hasNext(@NonNull String currentThreadId) {
        int currentPosition = getPosition(currentThreadId);
        return currentPosition >= 0 && currentPosition + 1 < getCount();
    }

    public boolean hasPrevious(@NonNull String currentThreadId) {
        // True only for index 1 or more: an unknown tid yields -2 and index 0 yields -1, both
        // false.
        return getPosition(currentThreadId) - 1 >= 0;
    }

    public boolean isPostListSwipeActionReady() {
        return this.threads != null && this.threads.size() > 0;
    }

    /**
     * Stores the caller's list itself, so later changes to it show up in every lookup. A null
     * argument makes getCount return 0.
     */
    public void update(List<? extends TThread> newThreads) {
        this.threads = newThreads;
        TUtil.log(TAG, String.format("update() threads size: %s", new Object[]{Integer.valueOf(getCount())}));
    }
}
