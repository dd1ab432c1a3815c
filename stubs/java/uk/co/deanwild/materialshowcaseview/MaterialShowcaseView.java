/* A working replacement of MaterialShowcaseView (uk.co.deanwild.materialshowcaseview; not served by any registry):
   a mask over the activity with a hole in the shape of its target, a title, a text and a dismiss button, that
   fades in after its delay and goes on a touch or on the button. NeoMaterialShowcaseView reaches the private
   setters and fields below by their names, so they keep them. */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.shape.CircleShape;
import uk.co.deanwild.materialshowcaseview.shape.NoShape;
import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;
import uk.co.deanwild.materialshowcaseview.shape.Shape;
import uk.co.deanwild.materialshowcaseview.target.Target;

public class MaterialShowcaseView extends FrameLayout implements View.OnTouchListener {
    static final String PREFS = "material_showcaseview_prefs";

    /** Told when a showcase leaves the window; the sequence uses it to go on. */
    interface DetachedListener {
        void onShowcaseDetached(MaterialShowcaseView showcaseView, boolean wasDismissed);
    }

    private Target mTarget;
    private Shape mShape;
    private long mDelayInMillis = 0;
    private long mFadeDurationInMillis = 300;
    private int mMaskColour = Color.parseColor("#dd335075");
    private int mShapePadding;
    private boolean mDismissOnTouch, mTargetTouchable, mDismissOnTargetTouch, mShouldRender, mRenderOverNav, mWasDismissed;
    private String mSingleUseId;
    private final IAnimationFactory mAnimationFactory = new FadeAnimationFactory();
    private final List<IShowcaseListener> mListeners = new ArrayList<>();
    private DetachedListener mDetachedListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mEraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout mContentBox;
    private final TextView mTitleTextView, mContentTextView, mDismissButton;

    public MaterialShowcaseView(Context context) {
        this(context, null);
    }

    public MaterialShowcaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialShowcaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setVisibility(INVISIBLE);
        setOnTouchListener(this);
        mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        float density = getResources().getDisplayMetrics().density;
        mShapePadding = Math.round(10 * density);
        int pad = Math.round(16 * density);
        mContentBox = new LinearLayout(context);
        mContentBox.setOrientation(LinearLayout.VERTICAL);
        mContentBox.setPadding(pad, pad, pad, pad);
        mContentBox.setId(layoutId("content_box"));
        mTitleTextView = addText("tv_title", 20);
        mContentTextView = addText("tv_content", 16);
        mDismissButton = addText("tv_dismiss", 16);
        mDismissButton.setGravity(Gravity.END);
        mDismissButton.setVisibility(GONE);
        mDismissButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) { hide(); }
        });
        addView(mContentBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** The library's layout ids, which the app's resources carry and the app looks the views up by. */
    private int layoutId(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    private TextView addText(String idName, float sizeSp) {
        TextView tv = new TextView(getContext());
        tv.setId(layoutId(idName));
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(sizeSp);
        mContentBox.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public void setTarget(Target target) {
        mTarget = target;
        updateDismissButton();
        if (mShape != null) mShape.updateTarget(target);
        // The text goes to the half of the screen the target leaves free.
        if (target != null && getResources().getDisplayMetrics().heightPixels > 0) {
            boolean targetInUpperHalf = target.getPoint().y < getResources().getDisplayMetrics().heightPixels / 2;
            LayoutParams lp = (LayoutParams) mContentBox.getLayoutParams();
            lp.gravity = targetInUpperHalf ? Gravity.BOTTOM : Gravity.TOP;
            mContentBox.setLayoutParams(lp);
        }
    }

    public void setShape(Shape shape) {
        mShape = shape;
        if (mShape != null && mTarget != null) mShape.updateTarget(mTarget);
    }

    public long getFadeDurationInMillis() { return mFadeDurationInMillis; }

    public boolean hasFired() {
        return mSingleUseId != null && getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(mSingleUseId, false);
    }

    public void addShowcaseListener(IShowcaseListener listener) { mListeners.add(listener); }

    public void removeShowcaseListener(IShowcaseListener listener) { mListeners.remove(listener); }

    void setDetachedListener(DetachedListener listener) { mDetachedListener = listener; }

    /** Adds the showcase to the activity's window and fades it in after its delay; false when it was shown once already. */
    public boolean show(final Activity activity) {
        if (hasFired()) return false;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
        setShouldRender(true);
        mHandler.postDelayed(new Runnable() {
            @Override public void run() { animateIn(); }
        }, mDelayInMillis);
        updateDismissButton();
        return true;
    }

    public void hide() {
        mWasDismissed = true;
        animateOut();
    }

    public void animateIn() {
        setVisibility(INVISIBLE);
        mAnimationFactory.animateInView(this, mTarget != null ? mTarget.getPoint() : null, mFadeDurationInMillis,
                new IAnimationFactory.AnimationStartListener() {
                    @Override public void onAnimationStart() {
                        setVisibility(VISIBLE);
                        notifyOnDisplayed();
                    }
                });
    }

    public void animateOut() {
        mAnimationFactory.animateOutView(this, mTarget != null ? mTarget.getPoint() : null, mFadeDurationInMillis,
                new IAnimationFactory.AnimationEndListener() {
                    @Override public void onAnimationEnd() {
                        setVisibility(INVISIBLE);
                        removeFromWindow();
                    }
                });
    }

    public void removeFromWindow() {
        mHandler.removeCallbacksAndMessages(null);
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        // Marks it fired whenever it leaves this way, dismissed or not; the library marks it in
        // show and clears the mark again if it leaves without a dismissal.
        if (mSingleUseId != null) {
            getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(mSingleUseId, true).apply();
        }
        // Listeners and the sequence hear of the showcase leaving only when removeFromWindow runs;
        // the library tells them from onDetachedFromWindow, so also when the view leaves with its
        // window.
        notifyOnDismissed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return true;
        boolean onTarget = mTarget != null && mTarget.getBounds().contains((int) event.getX(), (int) event.getY());
        if (mDismissOnTouch || (onTarget && mDismissOnTargetTouch)) hide();
        // A touchable target gets the touch through the hole.
        return !(onTarget && mTargetTouchable);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mShouldRender) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(mMaskColour);
            if (mTarget != null && mShape != null) {
                int[] own = new int[2];
                getLocationInWindow(own);
                Point p = mTarget.getPoint();
                mShape.draw(canvas, mEraser, p.x - own[0], p.y - own[1], mShapePadding);
            }
            canvas.restoreToCount(layer);
        }
        super.dispatchDraw(canvas);
    }

    private void notifyOnDisplayed() {
        for (IShowcaseListener l : new ArrayList<>(mListeners)) l.onShowcaseDisplayed(this);
    }

    private void notifyOnDismissed() {
        // Listeners stay registered after this; the library empties its list once it has told
        // them, so they hear of a dismissal only once.
        for (IShowcaseListener l : new ArrayList<>(mListeners)) l.onShowcaseDismissed(this);
        if (mDetachedListener != null) mDetachedListener.onShowcaseDetached(this, mWasDismissed);
    }

    private void updateDismissButton() {
        mDismissButton.setVisibility(mDismissButton.getText().length() == 0 ? GONE : VISIBLE);
    }

    private void setContentText(CharSequence text) { mContentTextView.setText(text); }

    private void setContentTextColor(int color) { mContentTextView.setTextColor(color); }

    private void setTitleText(CharSequence text) { mTitleTextView.setText(text); }

    private void setTitleTextColor(int color) { mTitleTextView.setTextColor(color); }

    private void setDismissText(CharSequence text) {
        mDismissButton.setText(text);
        updateDismissButton();
    }

    private void setDismissTextColor(int color) { mDismissButton.setTextColor(color); }

    private void setDelay(long delayInMillis) { mDelayInMillis = delayInMillis; }

    private void setFadeDuration(long fadeDurationInMillis) { mFadeDurationInMillis = fadeDurationInMillis; }

    private void setMaskColour(int colour) { mMaskColour = colour; }

    private void setShapePadding(int padding) { mShapePadding = padding; }

    private void setDismissOnTouch(boolean dismissOnTouch) { mDismissOnTouch = dismissOnTouch; }

    private void setTargetTouchable(boolean targetTouchable) { mTargetTouchable = targetTouchable; }

    private void setDismissOnTargetTouch(boolean dismissOnTargetTouch) { mDismissOnTargetTouch = dismissOnTargetTouch; }

    private void setShouldRender(boolean shouldRender) {
        mShouldRender = shouldRender;
        invalidate();
    }

    /** Keeps the mask clear of the navigation bar unless asked to draw over it. */
    private void setRenderOverNavigationBar(boolean renderOverNav) {
        mRenderOverNav = renderOverNav;
        setFitsSystemWindows(!renderOverNav);
    }

    private void singleUse(String showcaseId) { mSingleUseId = showcaseId; }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView showcaseView;
        private Target target;
        private boolean fullWidth;
        /** 0 circle, 1 rectangle, 2 none. */
        private int shapeType = 0;
        private boolean shapeSet;

        public Builder(Activity activity) {
            this.activity = activity;
            this.showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View view) {
            target = new uk.co.deanwild.materialshowcaseview.target.ViewTarget(view);
            showcaseView.setTarget(target);
            return this;
        }

        public Builder setContentText(CharSequence text) { showcaseView.setContentText(text); return this; }

        public Builder setContentText(int resId) { return setContentText(activity.getString(resId)); }

        public Builder setDismissText(CharSequence text) { showcaseView.setDismissText(text); return this; }

        public Builder setDismissText(int resId) { return setDismissText(activity.getString(resId)); }

        public Builder setTitleText(CharSequence text) { showcaseView.setTitleText(text); return this; }

        public Builder setTitleText(int resId) { return setTitleText(activity.getString(resId)); }

        public Builder withCircleShape() { shapeType = 0; return this; }

        public Builder withRectangleShape() { return withRectangleShape(false); }

        public Builder withRectangleShape(boolean fullWidth) {
            this.fullWidth = fullWidth;
            shapeType = 1;
            return this;
        }

        public Builder withoutShape() { shapeType = 2; return this; }

        public Builder setShape(Shape shape) {
            shapeSet = true;
            showcaseView.setShape(shape);
            return this;
        }

        public Builder setMaskColour(int colour) { showcaseView.setMaskColour(colour); return this; }

        public Builder setListener(IShowcaseListener listener) { showcaseView.addShowcaseListener(listener); return this; }

        public Builder setTargetTouchable(boolean touchable) { showcaseView.setTargetTouchable(touchable); return this; }

        public Builder setContentTextColor(int color) { showcaseView.setContentTextColor(color); return this; }

        public Builder setDismissTextColor(int color) { showcaseView.setDismissTextColor(color); return this; }

        public Builder setTitleTextColor(int color) { showcaseView.setTitleTextColor(color); return this; }

        public Builder singleUse(String showcaseId) { showcaseView.singleUse(showcaseId); return this; }

        public Builder setDelay(int delayInMillis) { showcaseView.setDelay(delayInMillis); return this; }

        public Builder setFadeDuration(int fadeInMillis) { showcaseView.setFadeDuration(fadeInMillis); return this; }

        public Builder setShapePadding(int padding) { showcaseView.setShapePadding(padding); return this; }

        public Builder setDismissOnTouch(boolean dismissOnTouch) { showcaseView.setDismissOnTouch(dismissOnTouch); return this; }

        public Builder setDismissOnTargetTouch(boolean dismiss) { showcaseView.setDismissOnTargetTouch(dismiss); return this; }

        public Builder renderOverNavigationBar() { showcaseView.setRenderOverNavigationBar(true); return this; }

        public MaterialShowcaseView build() {
            if (!shapeSet) {
                if (shapeType == 1) showcaseView.setShape(new RectangleShape(target != null ? target.getBounds() : new Rect(), fullWidth));
                else if (shapeType == 2) showcaseView.setShape(new NoShape());
                else showcaseView.setShape(new CircleShape(target));
            }
            return showcaseView;
        }

        public MaterialShowcaseView show() {
            build().show(activity);
            return showcaseView;
        }
    }
}
