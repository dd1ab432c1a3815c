/*
 * A bottom panel with a dim background, attached to an ancestor layout and queued through the
 * BalloonManager singleton. show() and dismiss() go to the manager, which calls back through
 * mManagerCallback. That callback posts MSG_SHOW or MSG_HIDE to a static main-looper handler.
 * onShow() attaches the views and slides the panel in, then reports onShown. onHide() slides it
 * out, and onViewHidden() detaches both views and reports onDismissed so the manager can show the
 * next queued panel. The setters return this for chaining.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import soldelia.forum.app.R;
import soldelia.forum.ui.behavior.CustomBottomSheetLayoutBehavior;

public class BottomSheet {

    public abstract static class Callback {

        /**
         * Called when a balloon is shown.
         */
        public void onShown(BottomSheet balloon) {
        }

        /**
         * Called when a balloon is dismissed for any reason.
         */
        public void onDismissed(BottomSheet balloon) {
        }
    }

    /**
     * These duration codes are read by BalloonManager.scheduleTimeoutLocked. -2 never times out,
     * -1 is short, 0 is long, and positive values are milliseconds.
     */
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_LONG = 0;
    public static final int LENGTH_SHORT = -1;
    /**
     * A static main-looper handler, so onShow() and onHide() run on the UI thread whichever thread
     * the manager callback fires on.
     */
    public static final Handler sHandler;

    static {
        sHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_SHOW:
                        ((BottomSheet) message.obj).onShow();
                        return true;
                    case MSG_HIDE:
                        ((BottomSheet) message.obj).onHide();
                        return true;
                }

                return false;
            }
        });
    }


    /**
     * Message codes read by sHandler; each message carries the BottomSheet instance as obj.
     */
    private static final int MSG_SHOW = 0;
    private static final int MSG_HIDE = 1;

    public final ViewGroup mParent;
    public final Context mContext;
    public final BottomSheetLayout mView; // Holds the content view
    public final View mDimBg; // Dim background
    /**
     * mMaxWidth of -1 or any non-positive value means full width. It takes effect only when the
     * parent is a CoordinatorLayout.
     */
    public int mDuration, mMaxWidth = -1;
    public Callback mCallback;

    public BottomSheet(ViewGroup parent) {
        mParent = parent;
        mContext = parent.getContext();

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated against the parent for layout params but not attached; onShow() adds it later.
        mView = (BottomSheetLayout) inflater.inflate(R.layout.view_bottom_sheet, mParent, false);
        //noinspection ConstantConditions
        mDimBg = inflater.inflate(R.layout.view_bottom_sheet_dim_bg, mParent, false);
    }


    /**
     * Walks up from view. It stops at the first CoordinatorLayout or at the FrameLayout with id
     * android.R.id.content. Any other FrameLayout is remembered while the search continues, so the
     * outermost one wins. If neither kind is found, parent stays null and the constructor's
     * parent.getContext() throws.
     */
    public static BottomSheet make(View view, View content) {
        // Find a suitable root to hold the balloon
        ViewGroup parent = null;

        do {
            if (view instanceof CoordinatorLayout) {
                parent = (ViewGroup) view;
                break;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    parent = (ViewGroup) view;
                    break;
                } else {
                    // This might be the root layouts
                    // Due to there's no way to check is this the root view,
                    // we continue to find if there's any other layouts
                    parent = (ViewGroup) view;
                }
            }

            if (view != null) {
                ViewParent parentView = view.getParent();
                view = (parentView instanceof View) ? (View) parentView : null;
            }
        } while (view != null);

        BottomSheet result = new BottomSheet(parent);
        // The default is LENGTH_INDEFINITE, so a sheet from make() stays until dismissed unless
        // setDuration() is called.
        result.setDuration(LENGTH_INDEFINITE);
        result.setContentView(content);
        return result;
    }

    /**
     * Set the callback to be called.
     */
    @NonNull
    public BottomSheet setCallback(Callback cb) {
        mCallback = cb;
        return this;
    }

    public BottomSheet setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public BottomSheet setBackgroundColor(int color) {
        // The argument is used as a resource id, through setBackgroundResource.
        mDimBg.setBackgroundResource(color);
        return this;
    }

    public BottomSheet setContentView(View child) {
        mView.setContentView(child);
        return this;
    }

    /**
     * Only false installs a listener, which makes taps on the dim background dismiss the sheet.
     * Passing true later does not remove it.
     */
    public BottomSheet setClickThrough(boolean pass) {
        if (!pass) {
            mDimBg.setClickable(true);
            mDimBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        return this;
    }

    public BottomSheet setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
        return this;
    }

    public void show() {
        // Routed through the manager so that only one sheet shows at a time; attaching happens
        // later in onShow().
        BalloonManager.getInstance().show(mDuration, mManagerCallback);
    }

    public void dismiss() {
        BalloonManager.getInstance().dismiss(mManagerCallback);
    }

    public boolean isShown() {
        return mView.isShown();
    }

    /**
     * The manager keeps this only through a WeakReference, so this field is what keeps it alive
     * for as long as the sheet itself.
     */
    public final BalloonManager.Callback mManagerCallback = new BalloonManager.Callback() {
        @Override
        public void show() {
            sHandler.sendMessage(sHandler.obtainMessage(MSG_SHOW, BottomSheet.this));
        }

        @Override
        public void dismiss() {
            sHandler.sendMessage(sHandler.obtainMessage(MSG_HIDE, BottomSheet.this));
        }
    };

    /**
     * Fades the dim background from 0 to 1 over 250 ms. The panel starts shifted down by its own
     * height and slides to 0 over the same time. When the slide ends, the user callback is
     * notified first, then the manager, which starts the timeout.
     */
    public final void animateViewIn() {

        ViewCompat.setAlpha(mDimBg, 0.0f);
        ViewCompat.animate(mDimBg)
                .alpha(1.0f)
                .setDuration(250)
                .start();

        // Needs the measured height, which is why onShow() waits for layout before calling this.
        ViewCompat.setTranslationY(mView, mView.getHeight());
        ViewCompat.animate(mView)
                .translationY(0.0f)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(250)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        if (mCallback != null) {
                            mCallback.onShown(BottomSheet.this);
                        }
                        BalloonManager.getInstance().onShown(mManagerCallback);
                    }
                })
                .start();
    }

    private void onShow() {

        // Adds the panel only if it is not already attached, so a repeated MSG_SHOW does not add
        // it twice.
        if (mView.getParent() == null) {
            if (mParent instanceof CoordinatorLayout) {
                int width = mMaxWidth > 0 ? mMaxWidth : ViewGroup.LayoutParams.MATCH_PARENT;
                final CoordinatorLayout.LayoutParams clp = new CoordinatorLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                clp.gravity = Gravity.BOTTOM;

                mView.setLayoutParams(clp);
            }

            mParent.addView(mView);
        }

        if (mDimBg.getParent() == null) {

            if (mParent instanceof CoordinatorLayout) {
                final CoordinatorLayout.LayoutParams clp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                clp.setBehavior(new CustomBottomSheetLayoutBehavior(mContext, null));
                mDimBg.setLayoutParams(clp);
            }

            // Inserted at the panel's current index, which puts the dim background just before the
            // panel so it draws underneath.
            mParent.addView(mDimBg, mParent.indexOfChild(mView));
        }

        // If not yet laid out, getHeight() would still be 0. The listener waits for the first
        // layout pass and removes itself, so the animation runs once.
        if (ViewCompat.isLaidOut(mView)) {
            animateViewIn();
        } else {
            mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    animateViewIn();
                    mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    private void onHide() {
        // A panel that is not visible skips the exit animation and is detached at once.
        if (mView.getVisibility() == View.VISIBLE) {

            ViewCompat.animate(mDimBg)
                    .alpha(0.0f)
                    .start();

            ViewCompat.animate(mView)
                    .translationY(mView.getHeight())
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            onViewHidden();
                        }
                    })
                    .start();
        } else {
            onViewHidden();
        }
    }


    /**
     * Detaches both views, then notifies the user callback, and last the manager, which may
     * immediately show the next queued sheet.
     */
    public final void onViewHidden() {
        mParent.removeView(mDimBg);
        mParent.removeView(mView);

        if (mCallback != null) {
            mCallback.onDismissed(this);
        }

        BalloonManager.getInstance().onDismissed(mManagerCallback);
    }
}
