/*
 * Detection runs on every measure pass. onMeasure reads the window's visible frame, compares its
 * height with the display height, and notifies only when the result differs from the last one
 * stored. The first pass always reports, because the stored state starts as null. Listeners run
 * during measuring, before this layout measures itself.
 */
package soldelia.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * A RelativeLayout that tells its listeners when the soft keyboard shows or hides: the keyboard
 * counts as shown while the window's visible area is shorter than the screen by more than a
 * quarter of the screen's height.
 */
public class KeyboardDetectorRelativeLayout extends RelativeLayout {

    public interface IKeyboardChanged {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    private final ArrayList<IKeyboardChanged> mListeners = new ArrayList<>();
    /**
     * A Boolean rather than a boolean, so null ("not yet known") differs from hidden.
     */
    private Boolean mKeyboardShown;

    public KeyboardDetectorRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addKeyboardStateChangedListener(IKeyboardChanged listener) {
        // Null listeners and duplicates are ignored, so each listener is called once per change.
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeKeyboardStateChangedListener(IKeyboardChanged listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View root = getRootView();
        Rect visible = new Rect();
        // Prefers the Activity's decor view; otherwise it uses this view's root view.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        } else {
            root.getWindowVisibleDisplayFrame(visible);
        }
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // An empty frame (height 0) counts as hidden. For example, on a 2000 px screen a visible
        // height of 1200 leaves 800 > 500, so shown; 1700 leaves 300, so hidden.
        boolean shown = visible.height() > 0 && screenHeight - visible.height() > screenHeight / 4;
        if (mKeyboardShown == null || mKeyboardShown != shown) {
            mKeyboardShown = shown;
            // Iterating over a copy lets a listener remove itself during its callback.
            for (IKeyboardChanged l : new ArrayList<>(mListeners)) {
                if (shown) l.onKeyboardShown();
                else l.onKeyboardHidden();
            }
        }
        // super runs after the callbacks, so view changes made by listeners are part of this
        // measure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
