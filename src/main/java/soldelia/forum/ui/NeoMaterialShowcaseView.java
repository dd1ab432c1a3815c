/*
 * Extends the library showcase overlay so that it fades in and out through a FadeAnimationFactory
 * and starts after a delay posted on a Handler. It also supplies a Builder that configures one
 * instance of that view. Most settings live in private members of the base class, so both the view
 * and the builder reach them by reflection. Each reflection failure is printed through TUtil and
 * the call carries on. The expected order is the Builder setters, then build(), which picks a
 * shape, then show(activity), which attaches the view and posts mShowRunnable. That runnable calls
 * animateIn; animateOut ends in removeFromWindow, which cancels a show that is still pending.
 */
package soldelia.forum.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import soldelia.forum.util.TUtil;

import uk.co.deanwild.materialshowcaseview.FadeAnimationFactory;
import uk.co.deanwild.materialshowcaseview.IAnimationFactory;
import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.shape.CircleShape;
import uk.co.deanwild.materialshowcaseview.shape.NoShape;
import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;
import uk.co.deanwild.materialshowcaseview.shape.Shape;
import uk.co.deanwild.materialshowcaseview.target.ViewTarget;

/**
 * Every reflective lookup here starts from getClass().getSuperclass(). That is
 * MaterialShowcaseView only while the runtime class is exactly this one; under a further subclass,
 * each lookup would fail and only be printed.
 */
public class NeoMaterialShowcaseView extends MaterialShowcaseView {
    /**
     * Used as the log tag for every TUtil.logError call in this class.
     */
    public final static String TAG = NeoMaterialShowcaseView.class.getSimpleName();

    /**
     * Set by init from each constructor, so animateIn and animateOut can call it without a null
     * check.
     */
    public FadeAnimationFactory mAnimationFactory;
    /**
     * Created in show() and set back to null in removeFromWindow. While it is null, nothing posted
     * through it can still be pending.
     */
    public Handler mHandler;

    public NeoMaterialShowcaseView(Context context) {
        super(context);
        init(context);
    }

    public NeoMaterialShowcaseView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }


    public NeoMaterialShowcaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void animateIn() {
        try {
            // The view starts hidden and only becomes visible once the factory reports the
            // animation start. If animateInView throws, the view stays invisible and the error is
            // only logged.
            setVisibility(View.INVISIBLE);
            // The duration is read by reflection from the base class, falling back to 300 ms when
            // the field cannot be read.
            mAnimationFactory.animateInView(this, null, getFadeDurationInMillis(),
                    new IAnimationFactory.AnimationStartListener() {
                        @Override
                        public void onAnimationStart() {
                            try {
                                setVisibility(View.VISIBLE);
                                // Base-class listeners are told the view is displayed only after
                                // it has been made visible. The call goes through the reflective
                                // wrapper further down.
                                notifyOnDisplayed();
                            } catch (Exception ex) {
                                TUtil.printException(ex);
                                TUtil.logError(TAG, "Catched an exception when this view is going to  " +
                                        "fadeInView");
                            }
                        }
                    });
        } catch(Exception ex) {
            TUtil.printException(ex);
            TUtil.logError(TAG, "Catched an exception when this view is going to  fadeIn");
        }
    }

    @Override
    public void animateOut() {
        try {
            // Uses the same fade duration as animateIn. Removal waits for the end callback, so the
            // view stays attached for the whole fade.
            mAnimationFactory.animateOutView(this, null, getFadeDurationInMillis(),
                    new IAnimationFactory.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            try {
                                setVisibility(View.INVISIBLE);
                                // This resolves to this class's override, so a delayed show that
                                // has not run yet is cancelled along with the removal.
                                removeFromWindow();
                            } catch (Exception ex) {
                                TUtil.printException(ex);
                                TUtil.logError(TAG, "Catched an exception when this view is going to " +
                                        " fadeOutView");
                            }
                        }
                    });
        } catch(Exception ex) {
            TUtil.printException(ex);
            TUtil.logError(TAG, "Catched an exception when this view is going to  fadeOut");
        }
    }

    //cancels a pending delayed show before removing the view
    @Override
    public void removeFromWindow() {
        // The null check makes a second removal harmless, and also a removal when show() never
        // ran.
        if(mHandler != null)
            mHandler.removeCallbacks(mShowRunnable);

        // Cleared so a later show() starts with a fresh handler.
        mHandler = null;
        // The base removal runs only after the pending show is cancelled. Otherwise animateIn
        // could still fire on a view that has already left the window.
        super.removeFromWindow();
    }

    /**
     * A field initializer, so it exists before any constructor body runs. show() posts it with the
     * configured delay.
     */
    public Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            // Exceptions are logged rather than rethrown. One escaping a posted Runnable would
            // reach the Looper and end the thread it runs on.
            try {
                if(NeoMaterialShowcaseView.this != null)
                    NeoMaterialShowcaseView.this.animateIn();
            } catch (Exception ex) {
                TUtil.printException(ex);
                TUtil.logError(TAG, "Catched an exception when this view is going to shows");
            }
        }
    };

    //overridden to add this view to the window's decor view
    @Override
    public boolean show(Activity activity) {

        // A null or finishing activity is refused before anything is attached or posted, and the
        // caller gets false.
        if(null == activity || activity.isFinishing()) {
            TUtil.logError(TAG, "show() Illegal Argument");
            return false;
        }

        // A single-use showcase that has already fired is not shown again. The base class records
        // it as fired when it leaves the window.
        if (hasFired()) {
            // Returns before the view is added or anything is posted. Builder.show() ignores this
            // result.
            return false;
        }

        // addView throws if this view already has a parent. A second show() on the same instance
        // therefore needs removeFromWindow first.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this);
        try {
            // Rendering is switched on only after the view is attached. If the lookup fails, the
            // error is printed and show continues without it.
            Method setShouldRender = this.getClass().getSuperclass().getDeclaredMethod(
                    "setShouldRender", boolean.class);
            setShouldRender.setAccessible(true);
            setShouldRender.invoke(this, Boolean.TRUE);
        } catch (NoSuchMethodException e) {
            TUtil.printException(e);
        } catch (IllegalAccessException e) {
            TUtil.printException(e);
        } catch (InvocationTargetException e) {
            TUtil.printException(e);
        }

        // new Handler() binds to the calling thread's Looper, so show must run on a thread that
        // has one, normally the main thread. For example, with a delay of 500, animateIn runs
        // about 500 ms later. The delay is 0 when the field cannot be read.
        mHandler = new Handler();
        mHandler.postDelayed(mShowRunnable, this.getDelayInMillis());

        try {
            // The dismiss button is refreshed after the view is attached and the show is posted.
            // The method still returns true if any of these reflective steps failed.
            Method updateDismissButoon = this.getClass().getSuperclass().getDeclaredMethod(
                    "updateDismissButton");
            updateDismissButoon.setAccessible(true);
            updateDismissButoon.invoke(this);
        } catch (NoSuchMethodException e) {
            TUtil.printException(e);
        } catch (IllegalAccessException e) {
            TUtil.printException(e);
        } catch (InvocationTargetException e) {
            TUtil.printException(e);
        }

        return true;
    }

    //calls the private 'notifyOnDisplayed' method of the super class via reflection
    public void notifyOnDisplayed() {
        try {
            // getDeclaredMethod on the superclass finds the base class's own private method.
            // Invoking it therefore calls that exact method and does not recurse back into this
            // public one.
            Method notifyOnDisplay = this.getClass().getSuperclass().getDeclaredMethod("notifyOnDisplayed");
            notifyOnDisplay.setAccessible(true);
            notifyOnDisplay.invoke(this);
        } catch (NoSuchMethodException e) {
            TUtil.printException(e);
        } catch (IllegalAccessException e) {
            TUtil.printException(e);
        } catch (InvocationTargetException e) {
            TUtil.printException(e);
        }
    }

    //get private 'mDelayInMillis' member in base class in order to access it from base class
    public long getDelayInMillis() {
        // Defaults to 0, so if reflection fails the show is posted with no delay.
        long delayInMillis = 0;
        try {
            Field field = this.getClass().getSuperclass().getDeclaredField("mDelayInMillis");
            field.setAccessible(true);
            // Field.get returns a boxed value, and the cast unboxes it. This only works while the
            // base field holds a long.
            delayInMillis = (long) field.get(this);
        } catch (NoSuchFieldException e) {
            TUtil.printException(e);
        } catch (IllegalAccessException e) {
            TUtil.printException(e);
        }
        return delayInMillis;
    }

    //get private 'mFadeDurationInMillis' member in base class in order to access it from base class
    public long getFadeDurationInMillis() {
        // Used for both fades when the base field cannot be read.
        long fadeDurationInMillis = 300;
        try {
            Field field = this.getClass().getSuperclass().getDeclaredField("mFadeDurationInMillis");
            field.setAccessible(true);
            fadeDurationInMillis = (long) field.get(this);
        } catch (NoSuchFieldException e) {
            TUtil.printException(e);
        } catch (IllegalAccessException e) {
            TUtil.printException(e);
        }
        return fadeDurationInMillis;
    }

    /**
     * final, so the method every constructor calls cannot be replaced by a subclass.
     */
    public final void init(Context context){
        mAnimationFactory = new FadeAnimationFactory();
    }

    /**
     * Holds its own showcaseView, and every override here writes straight to that view rather than
     * through the superclass builder's methods. That view is the one build() and show() return.
     */
    public static class Builder extends MaterialShowcaseView.Builder {
        /**
         * Created once per Builder, so every setter call configures the same instance.
         */
        public final NeoMaterialShowcaseView showcaseView;
        public final Activity activity;
        /**
         * Kept so build() can create a circle or rectangle around the target. It stays null until
         * setTarget is called.
         */
        public ViewTarget viewTarget;
        /**
         * Only read when shapeType is 1.
         */
        public boolean fullWidth = false;
        //0 = circle, 1 = rectangle, 2 = no shape
        public int shapeType = 0;

        public Builder(Activity activity) {
            super(activity);
            this.activity = activity;
            showcaseView = new NeoMaterialShowcaseView(activity);
        }

        @Override
        public Builder setTarget(View view) {
            // The same ViewTarget is given to the view here and later passed to the shape built in
            // build().
            viewTarget = new ViewTarget(view);
            showcaseView.setTarget(viewTarget);
            return this;
        }

        /**
         * Set the content text to display
         *
         * @param sequence the content text
         * @return this builder
         */
        @Override
        public Builder setContentText(CharSequence sequence) {
            // Each reflective setter follows this pattern. It invokes the base class's private
            // setter of the same name on showcaseView. On failure the error is only printed and
            // the builder is still returned, so the setting is silently absent.
            try {
                Method setContentText = showcaseView.getClass().getSuperclass().getDeclaredMethod(
                        "setContentText", CharSequence.class);
                setContentText.setAccessible(true);
                setContentText.invoke(showcaseView, sequence);
            } catch (NoSuchMethodException e) {
                TUtil.printException(e);
            } catch (IllegalAccessException e) {
                TUtil.printException(e);
            } catch (InvocationTargetException e) {
                TUtil.printException(e);
            }
            return this;
        }

        /**
         * Set the content text from a string resource
         *
         * @param resId resource ID for the string resource to be used
         * @return this builder
         */
        @Override
        public Builder setContentText(int resId) {
            // The string resource is resolved through the activity, then the CharSequence overload
            // does the work. An unknown id makes getString throw Resources.NotFoundException.
            String text = activity.getString(resId);
            return setContentText(text);
        }

        /**
         * Set the dismiss button text
         *
         * @param sequence the dismiss button text
         * @return this builder
         */
        @Override
        public Builder setDismissText(CharSequence sequence) {
            try {
                Method setDismissText = showcaseView.getClass().getSuperclass().getDeclaredMethod(
                        "setDismissText", CharSequence.class);
                setDismissText.setAccessible(true);
                setDismissText.invoke(showcaseView, sequence);
            } catch (NoSuchMethodException e) {
                TUtil.printException(e);
            } catch (IllegalAccessException e) {
                TUtil.printException(e);
            } catch (InvocationTargetException e) {
                TUtil.printException(e);
            }
            return this;
        }

        /**
         * Set the dismiss button text
         *
         * @param resId resource ID for the string resource to be used
         * @return instance of ShowcaseBuilder
         */
        @Override
        public Builder setDismissText(int resId) {
            // Same resolve-then-delegate step as the content text overload.
            String text = activity.getString(resId);
            return setDismissText(text);
        }

        /**
         * Set the title text to display
         *
         * @param titleText The text to set for the title
         * @return instance of ShowcaseBuilder
         */
        @Override
        public Builder setTitleText(CharSequence titleText) {
            try {
                Method setTitleText = showcaseView.getClass().getSuperclass().getDeclaredMethod(
                        "setTitleText", CharSequence.class);
                setTitleText.setAccessible(true);
                setTitleText.invoke(showcaseView, titleText);
            } catch (NoSuchMethodException e) {
                TUtil.printException(e);
            } catch (IllegalAccessException e) {
                TUtil.printException(e);
            } catch (InvocationTargetException e) {
                TUtil.printException(e);
            }
            return this;
        }

        /**
         * Set the title text to display
         *
         * @param resId resource ID for the string resource to be used
         * @return instance of ShowcaseBuilder
         */
        @Override
        public Builder setTitleText(int resId) {
            // Same resolve-then-delegate step as the other resource overloads.
            String text = activity.getString(resId);
            return setTitleText(text);
        }

        @Override
        public Builder withCircleShape() {
            // build() only consults shapeType when no shape was set explicitly, so setShape
            // overrides this.
            shapeType = 0;
            return this;
        }

        @Override
        public Builder withRectangleShape() {
            // A rectangle that is not full width.
            return withRectangleShape(false);
        }

        @Override
        public Builder withRectangleShape(boolean fullWidth) {
            // The later of withCircleShape, withRectangleShape or withoutShape wins, since each
            // one overwrites shapeType.
            shapeType = 1;
            this.fullWidth = fullWidth;
            return this;
        }

        @Override
        public Builder withoutShape() {
            // build() turns this into a NoShape, the only case that does not read viewTarget.
            shapeType = 2;
            return this;
        }

        @Override
        public Builder setMaskColour(int colour) {
            try {
                Method setMaskColour = showcaseView.getClass().getSuperclass().getDeclaredMethod(
                        "setMaskColour", int.class);
                setMaskColour.setAccessible(true);
                // The int colour is passed boxed, and invoke unboxes it for the int parameter.
                setMaskColour.invoke(showcaseView, colour);
            } catch (NoSuchMethodException e) {
                TUtil.printException(e);
            } catch (IllegalAccessException e) {
                TUtil.printException(e);
            } catch (InvocationTargetException e) {
                TUtil.printException(e);
            }
            return this;
        }

        /**
         * Sets the listener to use.
         *
         * @param listener an instance of an {@link IShowcaseListener}
         * @return this builder
         */
        @Override
        public Builder setListener(IShowcaseListener listener) {
            // A public method of the view, so no reflection is needed here.
            showcaseView.addShowcaseListener(listener);
            return this;
        }

        /**
         * Sets whether or not we want to make the targetView view clickable
         * @param targetTouchable whether the target view can be touched
         * @return this builder
         */
        @Override
        public Builder setTargetTouchable(boolean targetTouchable) {
            try {
                Method setTargetTouchable = showcaseView.getClass().getSuperclass()
                        .getDeclaredMethod(
                        "setTargetTouchable", boolean.class);
                setTargetTouchable.setAccessible(true);
                setTargetTouchable.invoke(showcaseView, targetTouchable);
            } catch (NoSuchMethodException e) {
                TUtil.printException(e);
            } catch (IllegalAccessException e) {
                TUtil.printException(e);
            } catch (InvocationTargetException e) {
                TUtil.printException(e);
            }
            return this;
        }

        @Override
        public Builder setContentTextColor(int color) {
            try {
                Method setContentTextColor = showcaseView.getClass().getSuperclass()
                        .getDeclaredMethod(
                        "setContentTextColor", int.class);
                setContentTextColor.setAccessible(true);
                setContentTextColor.invoke(showcaseView, color);
            } catch (NoSuchMethodException e) {
                TUtil.printException(e);
            } catch (IllegalAccessException e) {
                TUtil.printException(e);
            } catch (InvocationTargetException e) {
                TUtil.printException(e);
            }
            return this;
        }

        @Override
        public Builder setDismissTextColor(int color) {
            try {
                Method setDismissTextColor = showcaseView.getClass().getSuperclass()
                        .getDeclaredMethod(
                                "setDismissTextColor", int.class);
                setDismissTextColor.setAccessible(true);
                setDismissTextColor.invoke(showcaseView, color);
            } catch (NoSuchMethodException e) {
                TUtil.printException(e);
            } catch (IllegalAccessException e) {
                TUtil.printException(e);
            } catch (InvocationTargetException e) {
                TUtil.printException(e);
            }
            return this;
        }

        @Override
        public Builder setTitleTextColor(int color) {
            try {
                Method setTitleTextColor = showcaseView.getClass().getSuperclass()
                        .getDeclaredMethod(
                                "setTitleTextColor", int.class);
                setTitleTextColor.setAccessible(true);
                setTitleTextColor.invoke(showcaseView, color);
            } catch (NoSuchMethodException e) {
                TUtil.printException(e);
            } catch (IllegalAccessException e) {
                TUtil.printException(e);
            } catch (InvocationTargetException e) {
                TUtil.printException(e);
            }
            return this;
        }

        @Override
        public Builder singleUse(String showcaseID) {
            try {
                Method singleUse = showcaseView.getClass().getSuperclass()
                        .getDeclaredMethod(
                        "singleUse", String.class);
                singleUse.setAccessible(true);
                // The ID is handed to the base class. show() later refuses to display when
                // hasFired() reports this showcase already fired.
                singleUse.invoke(showcaseView, showcaseID);
            } catch (NoSuchMethodException e) {
                TUtil.printException(e);
            } catch (IllegalAccessException e) {
                TUtil.printException(e);
            } catch (InvocationTargetException e) {
                TUtil.printException(e);
            }
            return this;
        }

        /**
         * Sets the delay before the showcase view is displayed
         *
         * @param timeInMillis delay in milliseconds
         * @return this builder
         */
        @Override
        public Builder setDelay(int timeInMillis) {
            try {
                Method setDelay = showcaseView.getClass().getSuperclass()
                        .getDeclaredMethod("setDelay", long.class);
                setDelay.setAccessible(true);
                // The lookup asks for a long parameter, so the int is widened first, for example
                // 500 becomes 500L.
                setDelay.invoke(showcaseView, (long) timeInMillis);
            } catch (NoSuchMethodException e) {
                TUtil.printException(e);
            } catch (IllegalAccessException e) {
                TUtil.printException(e);
            } catch (InvocationTargetException e) {
                TUtil.printException(e);
            }
            return this;
        }

        @Override
        public Builder setFadeDuration(int fadeInTimeInMillis) {
            try {
                Method setFadeDuration = showcaseView.getClass().getSuperclass()
                        .getDeclaredMethod(
                        "setFadeDuration", long.class);
                setFadeDuration.setAccessible(true);
                // Method.invoke widens the boxed int to the long parameter, for example 400
                // becomes 400L. getFadeDurationInMillis later reads the stored value back.
                setFadeDuration.invoke(showcaseView, fadeInTimeInMillis);
            } catch (NoSuchMethodException e) {
                TUtil.printException(e);
            } catch (IllegalAccessException e) {
                TUtil.printException(e);
            } catch (InvocationTargetException e) {
                TUtil.printException(e);
            }
            return this;
        }

        @Override
        public Builder setShapePadding(int shapePadding) {
            try {
                Method setShapePadding = showcaseView.getClass().getSuperclass()
                        .getDeclaredMethod(
                        "setShapePadding", int.class);
                setShapePadding.setAccessible(true);
                // Passed unchanged to the base class.
                setShapePadding.invoke(showcaseView, shapePadding);
            } catch (NoSuchMethodException e) {
                TUtil.printException(e);
            } catch (IllegalAccessException e) {
                TUtil.printException(e);
            } catch (InvocationTargetException e) {
                TUtil.printException(e);
            }
            return this;
        }

        @Override
        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            try {
                Method setDismissOnTouch = showcaseView.getClass().getSuperclass()
                        .getDeclaredMethod(
                                "setDismissOnTouch", boolean.class);
                setDismissOnTouch.setAccessible(true);
                setDismissOnTouch.invoke(showcaseView, dismissOnTouch);
            } catch (NoSuchMethodException e) {
                TUtil.printException(e);
            } catch (IllegalAccessException e) {
                TUtil.printException(e);
            } catch (InvocationTargetException e) {
                TUtil.printException(e);
            }
            return this;
        }

        @Override
        public Builder setDismissOnTargetTouch(boolean dismissOnTargetTouch) {
            try {
                Method setDismissOnTargetTouch = showcaseView.getClass().getSuperclass()
                        .getDeclaredMethod(
                                "setDismissOnTargetTouch", boolean.class);
                setDismissOnTargetTouch.setAccessible(true);
                setDismissOnTargetTouch.invoke(showcaseView, dismissOnTargetTouch);
            } catch (NoSuchMethodException e) {
                TUtil.printException(e);
            } catch (IllegalAccessException e) {
                TUtil.printException(e);
            } catch (InvocationTargetException e) {
                TUtil.printException(e);
            }
            return this;
        }

        @Override
        public Builder renderOverNavigationBar() {
            try {
                Method renderOverNavigationBar = showcaseView.getClass().getSuperclass()
                        .getDeclaredMethod(
                        "setRenderOverNavigationBar", boolean.class);
                renderOverNavigationBar.setAccessible(true);
                // Always passes true; this builder offers no way to pass false.
                renderOverNavigationBar.invoke(showcaseView, true);
            } catch (NoSuchMethodException e) {
                TUtil.printException(e);
            } catch (IllegalAccessException e) {
                TUtil.printException(e);
            } catch (InvocationTargetException e) {
                TUtil.printException(e);
            }
            return this;
        }

        @Override
        public Builder setShape(Shape shape) {
            // An explicit shape set here wins over shapeType in build().
            showcaseView.setShape(shape);
            return this;
        }

        @Override
        public NeoMaterialShowcaseView show() {
            // The boolean from show(activity) is discarded. The view is returned whether or not it
            // was attached, for example when the activity was finishing or the showcase had
            // already fired.
            build().show(activity);
            return showcaseView;
        }

        @Override
        public NeoMaterialShowcaseView build() {
            boolean flag = false;
            Shape shape = null;
            try {
                // Reads the base field to see whether setShape already ran. If reflection fails,
                // shape stays null and a shape from shapeType replaces any explicit one.
                Field field = showcaseView.getClass().getSuperclass().getDeclaredField("mShape");
                field.setAccessible(true);
                shape = (Shape) field.get(showcaseView);
                if(null != shape)
                    flag = true;
            } catch (NoSuchFieldException e) {
                TUtil.printException(e);
            } catch (IllegalAccessException e) {
                TUtil.printException(e);
            }
            //only create a shape from shapeType when none was set explicitly
            if(!flag && shape == null) {
                // For example, withRectangleShape(true) leaves shapeType 1 and fullWidth true, so
                // the view gets a RectangleShape over the target's bounds at full width. Cases 0
                // and 1 expect setTarget to have been called first; case 1 dereferences viewTarget
                // and throws NullPointerException if it was not.
                switch (shapeType) {
                    case 0:
                        showcaseView.setShape(new CircleShape(viewTarget));
                        break;
                    case 1:
                        showcaseView.setShape(new RectangleShape(viewTarget.getBounds(),
                                fullWidth));
                        break;
                    case 2:
                        showcaseView.setShape(new NoShape());
                        break;
                    default:
                        // shapeType is a public field, so a value written directly, such as 3,
                        // ends here with an exception.
                        throw new IllegalArgumentException("Unsupported shape type: " + shapeType);
                }
            }
            // A second build() finds mShape already set and leaves it unchanged.
            return showcaseView;
        }
    }
}
