/*
 * One shared manager whose shows run on the main looper. Intro bubbles are queued by
 * addToPendingList, which drops repeats and bubbles already recorded as shown;
 * readyToShowPendingBubble then posts showPending after a delay. Rating bubbles go straight to
 * show through showRatingBubble, with use counts kept by featureCountPlusOne. show draws through
 * UiToolTipsManager and remembers the anchor, so onBackPress can close the bubble.
 */
package soldelia.forum.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tomergoldst.tooltips.ToolTip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The bubbles that point at a feature: a feature's rating bubble (its message from the feature
 * list, when the feature is active, not rated yet, and its use count has just reached its first
 * or second gate), and the intro bubbles that screens queue and show once their content is
 * ready. An intro bubble of a feature name shows once. Bubbles stay off while a tutorial runs
 * (disableAllBubble) until the screen resets its checking data.
 */
public class RatingManager {

    public static final String TAG = "RatingManager";
    /**
     * Counts and shown flags live in this preference file, keyed count_<featureId> and
     * shown_<featureName>: feature 3 counts under "count_3".
     */
    public static final String PREF_FILENAME = "ratingBubble-v2";
    public static final String KEY_COUNT_PATTERN = "count_%s";
    public static final String KEY_SHOWN_PATTERN = "shown_%s";

    private static RatingManager sInstance;

    /**
     * Bound to the main looper, so queued bubbles are shown on the UI thread whatever thread
     * called readyToShowPendingBubble.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<PendingBubble> mPendingList = new ArrayList<>();
    /**
     * Set by disableAllBubble and cleared only by resetAllCheckingData; while it is set,
     * showPending and showRatingBubble draw nothing.
     */
    private boolean mIsDisabled = false;
    /**
     * Weak, so a closed screen's view can be collected while its bubble is still remembered.
     */
    private WeakReference<View> mShownAnchor;

    private static final class PendingBubble {
        /**
         * If the screen goes away before the delayed show, the entry is skipped instead of keeping
         * the view alive.
         */
        final WeakReference<View> anchor;
        final int featureId;
        final String featureName;
        final boolean showAbove;
        final String message;
        final boolean showOnce;

        PendingBubble(View anchor, int featureId, String featureName, boolean showAbove, String message, boolean showOnce) {
            this.anchor = new WeakReference<>(anchor);
            this.featureId = featureId;
            this.featureName = featureName;
            this.showAbove = showAbove;
            this.message = message;
            this.showOnce = showOnce;
        }
    }

    /**
     * Returns the one shared instance, made on the first call.
     */
    public static synchronized RatingManager newInstance() {
        if (sInstance == null) sInstance = new RatingManager();
        return sInstance;
    }

    public void addToPendingList(Context context, View anchor, int featureId, String featureName,
                                 boolean isRatingBubble, boolean showAbove, String message) {
        // Passes showOnce as true, so these bubbles show at most once per feature name.
        addToPendingList(context, anchor, featureId, featureName, isRatingBubble, showAbove, message, true);
    }

    /** Queues a bubble at the anchor; one of a feature name that already showed once is dropped. */
    public synchronized void addToPendingList(Context context, View anchor, int featureId, String featureName,
                                              boolean isRatingBubble, boolean showAbove, String message, boolean showOnce) {
        if (context == null || anchor == null || !AppUtil.isValidStr(message)) return;
        // The shown flag is keyed by feature name, so two feature ids with the same name share one
        // flag.
        if (showOnce && PrefUtil.getBoolean(context, PREF_FILENAME, String.format(KEY_SHOWN_PATTERN, featureName), false)) return;
        for (PendingBubble b : mPendingList) {
            // At most one queued bubble per anchor and per feature name; the first request wins
            // and later ones are ignored.
            if (b.anchor.get() == anchor || TUtil.Null2Str(featureName).equals(b.featureName)) return;
        }
        mPendingList.add(new PendingBubble(anchor, featureId, featureName, showAbove, message, showOnce));
    }

    /** After delayMs, shows the first queued bubble whose anchor is still on screen; onlyOne keeps the rest queued. */
    public void readyToShowPendingBubble(final Context context, int delayMs, final boolean onlyOne) {
        if (context == null) return;
        final Context appContext = context.getApplicationContext();
        // A negative delay is raised to 0. resetAllCheckingData removes these posts before they
        // run.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPending(appContext, onlyOne);
            }
        }, Math.max(0, delayMs));
    }

    private synchronized void showPending(Context context, boolean onlyOne) {
        // Entries are taken from the front in queue order. Entries whose anchor is gone or hidden
        // are dropped for good, not put back. With onlyOne the loop stops after the first live
        // anchor, whether or not show drew the bubble.
        while (!mPendingList.isEmpty() && !mIsDisabled) {
            PendingBubble b = mPendingList.remove(0);
            View anchor = b.anchor.get();
            if (anchor == null || !anchor.isShown()) continue;
            // The shown flag is written only when show actually drew the bubble.
            if (show(context, anchor, b.message, b.showAbove) && b.showOnce) {
                PrefUtil.setBoolean(context, PREF_FILENAME, String.format(KEY_SHOWN_PATTERN, b.featureName), true);
            }
            if (onlyOne) break;
        }
    }

    /** The feature's rating bubble, when its use count stands at a gate (or force). */
    public void showRatingBubble(Context context, View anchor, int featureId, boolean force) {
        if (context == null || anchor == null || mIsDisabled) return;
        String name = FeatureManager.getFeatureNameById(context, featureId);
        if (name == null || !FeatureManager.getFeatureIsActive(context, name) || FeatureManager.getFeatureIsRated(context, name)) return;
        // The stored count is not raised here; featureCountPlusOne does that. It is compared as
        // the next use: a count of 4 and a first gate of 5 give nextCount 5, which is at the gate.
        int nextCount = getFeatureCount(context, featureId) + 1;
        boolean atGate = nextCount == FeatureManager.getFeatureFirstGate(context, name)
                || nextCount == FeatureManager.getFeatureSecondGate(context, name);
        // force skips only the gate test; features that are unknown, inactive or already rated
        // still get no bubble.
        if (force || atGate) {
            show(context, anchor, FeatureManager.getFeatureMessageById(context, featureId), false);
        }
    }

    public int getFeatureCount(Context context, int featureId) {
        return PrefUtil.getInt(context, PREF_FILENAME, String.format(KEY_COUNT_PATTERN, featureId), 0);
    }

    public void featureCountPlusOne(Context context, int featureId) {
        // Negative ids are ignored, so they never get a count key.
        if (context == null || featureId < 0) return;
        PrefUtil.setInt(context, PREF_FILENAME, String.format(KEY_COUNT_PATTERN, featureId), getFeatureCount(context, featureId) + 1);
    }

    private boolean show(Context context, View anchor, String message, boolean showAbove) {
        // The bubble is added to the anchor's root view, which must be a ViewGroup; an anchor with
        // no parent is its own root, and unless it is a ViewGroup this gives false.
        if (!AppUtil.isValidStr(message) || !(anchor.getRootView() instanceof ViewGroup)) return false;
        UiToolTipsManager.getInstance(context).showToolTip((ViewGroup) anchor.getRootView(), anchor, message,
                showAbove ? ToolTip.POSITION_ABOVE : ToolTip.POSITION_BELOW, ToolTip.ALIGN_CENTER);
        mShownAnchor = new WeakReference<>(anchor);
        return true;
    }

    /** Closes the bubble on screen; true when there was one. */
    public boolean onBackPress() {
        // The anchor is forgotten before the dismiss, so a second back press returns false.
        View anchor = mShownAnchor != null ? mShownAnchor.get() : null;
        mShownAnchor = null;
        if (anchor == null) return false;
        UiToolTipsManager.getInstance(anchor.getContext()).dismissToolTip(anchor);
        return true;
    }

    public synchronized void disableAllBubble() {
        mIsDisabled = true;
        mPendingList.clear();
        // The bubble on screen is closed as well, so nothing stays visible while bubbles are off.
        onBackPress();
    }

    /** A screen starts anew: the queue is emptied and bubbles may show again. */
    public synchronized void resetAllCheckingData() {
        mPendingList.clear();
        mIsDisabled = false;
        // Delayed showPending posts from readyToShowPendingBubble are cancelled too.
        mHandler.removeCallbacksAndMessages(null);
    }
}
