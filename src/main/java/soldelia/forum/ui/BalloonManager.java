/*
 * Coordinates balloons so that at most one is tracked as showing and at most one as queued. A view
 * asks for display through show(), then reports back through onShown(), which starts the timeout,
 * and onDismissed(), which promotes the queued record. Every change to the two record fields
 * happens under mLock. Timeouts are main-looper messages keyed by their record, so one record's
 * timeout can be cancelled without touching another's. Records hold their callback weakly, and a
 * record whose callback has been collected is dropped rather than shown.
 */
package soldelia.forum.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class BalloonManager {

    /**
     * Implemented by the view side. show() and dismiss() are only requests, and the implementer
     * must later report the outcome through onShown() and onDismissed().
     */
    public interface Callback {
        void show();
        void dismiss();
    }

    /**
     * Guards mCurrentBalloon and mNextBalloon. Methods ending in Locked expect the caller to
     * already hold it.
     */
    public final Object mLock = new Object();
    /**
     * Each timeout message uses its BalloonRecord as both obj and token, so
     * removeCallbacksAndMessages(record) cancels only that record's pending timeout.
     */
    public final Handler mHandler;

    /**
     * The record whose callback was asked to show and has not yet reported onDismissed, or null.
     */
    public BalloonRecord mCurrentBalloon;
    /**
     * The single pending record. A show() call with a different callback overwrites it, so an
     * earlier queued balloon is dropped.
     */
    public BalloonRecord mNextBalloon;
    public static BalloonManager sBalloonManager;

    // Singleton
    public static BalloonManager getInstance() {
        if (sBalloonManager == null) {
            sBalloonManager = new BalloonManager();
        }
        return sBalloonManager;
    }

    public BalloonManager() {
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_TIMEOUT:
                        BalloonRecord record = (BalloonRecord) message.obj;

                        synchronized (mLock) {
                            // The record may have been replaced or already promoted before the
                            // message fires, and the identity check ignores such stale timeouts.
                            if (mCurrentBalloon == record || mNextBalloon == record) {
                                // This only asks the callback to dismiss; the fields are cleared
                                // later when the view calls onDismissed().
                                cancelBalloonLocked(record);
                            }
                        }

                        return true;
                }

                return false;
            }
        });
    }

    /**
     * Returns true only when the weak reference still yields a callback that was asked to dismiss.
     * False means no onDismissed() report will come back for this record.
     */
    public final boolean cancelBalloonLocked(BalloonRecord record) {
        final Callback callback = record.callback.get();
        if (callback != null) {
            callback.dismiss();
            return true;
        } else {
            return false;
        }
    }

    public void show(int duration, Callback callback) {
        synchronized (mLock) {
            // The same callback is already showing, so the new duration replaces the old one and
            // the timeout restarts from now.
            if (isCurrentBalloon(callback)) {
                // Update current balloon
                mCurrentBalloon.duration = duration;
                // Update the timeout
                mHandler.removeCallbacksAndMessages(mCurrentBalloon);
                scheduleTimeoutLocked(mCurrentBalloon);
            } else {
                // Whether the queued record is updated or replaced, the new balloon waits until
                // the current one is gone.
                if (isNextBalloon(callback)) {
                    // Update next balloon
                    mNextBalloon.duration = duration;
                } else {
                    // Replace next balloon
                    mNextBalloon = new BalloonRecord(duration, callback);
                }

                // Current balloon is valid, dismiss it
                if (mCurrentBalloon != null && cancelBalloonLocked(mCurrentBalloon)) {
                    // Wait for callback
                } else {
                    // Either nothing is showing, or the current callback was collected and will
                    // never report back, so the slot is cleared and the queued record is shown
                    // immediately.
                    mCurrentBalloon = null;
                    showNextBalloonLocked();
                }
            }
        }
    }

    /**
     * Only sends dismiss requests. A record leaves the current slot only when the view later calls
     * onDismissed().
     */
    public void dismiss(Callback callback) {
        synchronized (mLock) {
            if (isCurrentBalloon(callback)) {
                cancelBalloonLocked(mCurrentBalloon);
            }
            if (isNextBalloon(callback)) {
                cancelBalloonLocked(mNextBalloon);
            }
        }
    }

    /**
     * Calls for a callback that is not the current one are ignored. When the current one matches,
     * its slot is freed and any queued record is shown.
     */
    public void onDismissed(Callback callback) {
        synchronized (mLock) {
            if (isCurrentBalloon(callback)) {
                mCurrentBalloon = null;
                if (mNextBalloon != null) {
                    // Current balloon was dismissed by any reason, try to show the next balloon
                    showNextBalloonLocked();
                }
            }
        }
    }

    /**
     * The timeout is started here rather than in show(), so the duration counts from the end of
     * the show animation.
     */
    public void onShown(Callback callback) {
        synchronized (mLock) {
            if (isCurrentBalloon(callback)) {
                scheduleTimeoutLocked(mCurrentBalloon);
            }
        }
    }

    /**
     * Pauses auto-dismiss by removing the pending timeout message, while the record stays current.
     */
    public void cancelTimeout(Callback callback) {
        synchronized (mLock) {
            if (isCurrentBalloon(callback)) {
                mHandler.removeCallbacksAndMessages(mCurrentBalloon);
            }
        }
    }

    /**
     * Schedules a fresh timeout for the full duration, not for the time that remained when
     * cancelTimeout() was called.
     */
    public void restoreTimeout(Callback callback) {
        synchronized (mLock) {
            if (isCurrentBalloon(callback)) {
                scheduleTimeoutLocked(mCurrentBalloon);
            }
        }
    }

    /**
     * The caller must hold mLock. If the queued callback has been collected, both slots end up
     * null and nothing is shown.
     */
    public final void showNextBalloonLocked() {
        if (mNextBalloon != null) {
            mCurrentBalloon = mNextBalloon;
            mNextBalloon = null;

            final Callback callback = mCurrentBalloon.callback.get();
            if (callback != null) {
                callback.show();
            } else {
                // Callback reference is invalid
                mCurrentBalloon = null;
            }
        }
    }

    /**
     * Compares against the referent by identity. A null argument or a cleared reference gives
     * false.
     */
    public final boolean isCurrentBalloon(Callback callback) {
        return mCurrentBalloon != null && callback != null && mCurrentBalloon.callback.get() == callback;
    }

    public final boolean isNextBalloon(Callback callback) {
        return mNextBalloon != null && callback != null && mNextBalloon.callback.get() == callback;
    }

    // Timeout

    private static final int MSG_TIMEOUT = 0;

    public static class BalloonRecord {
        /**
         * Held weakly, so the manager does not keep a view alive.
         */
        public final WeakReference<Callback> callback;
        public int duration;

        public BalloonRecord(int duration, Callback callback) {
            this.callback = new WeakReference<>(callback);
            this.duration = duration;
        }
    }

    /**
     * Maps a duration to milliseconds: a positive value is used as is, LENGTH_SHORT (-1) gives
     * 1500, and 0 or any other non-positive value except LENGTH_INDEFINITE gives 2750. For
     * example, 4000 gives 4000 ms, -1 gives 1500 ms and 0 gives 2750 ms.
     */
    public final void scheduleTimeoutLocked(BalloonRecord r) {
        final int durationMs = r.duration;

        // If we've been told not to timeout, don't timeout
        if (durationMs == BottomSheet.LENGTH_INDEFINITE) {
            return;
        }

        int finalDuration;
        if (durationMs > 0) {
            finalDuration = durationMs;
        } else {
            if (durationMs == BottomSheet.LENGTH_SHORT) {
                finalDuration = 1500;
            } else {
                finalDuration = 2750;
            }
        }

        // If we're already queued up, remove it and re-up the timeout
        mHandler.removeCallbacksAndMessages(r);
        // Any earlier message for r was removed just above, so each record has at most one pending
        // timeout.
        mHandler.sendMessageDelayed(android.os.Message.obtain(mHandler, MSG_TIMEOUT, r), finalDuration);
    }
}
