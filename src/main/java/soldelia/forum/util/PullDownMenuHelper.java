/*
 * Installs a pull-down menu layout into the root view's wrapper, then shows and hides it with a
 * slide animation and a dim layer that fades in and out. show and dismiss share one
 * TransitionDrawable, which goes forward on show and backward on dismiss. Tapping the touch layer
 * while the menu is visible dismisses it and posts a FabNewPostEvent(true) on the default
 * EventBus.
 */
package soldelia.forum.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.greenrobot.event.EventBus;

import soldelia.forum.app.R;
import soldelia.forum.app.ThreadFragment;

public class PullDownMenuHelper implements View.OnClickListener {

    public Animation animationSlide;
    public ViewGroup wrapperPullMenu;
    public View v;
    /**
     * Two layers for the dim fade, from fully transparent to black at 0xCC alpha (204 of 255,
     * about 80% opacity).
     */
    public ColorDrawable[] color = { new ColorDrawable(0x00000000),
            new ColorDrawable(Color.parseColor("#CC000000")) };
    /**
     * Shared by show and dismiss: startTransition fades toward the dark layer and
     * reverseTransition fades back toward the clear one.
     */
    public TransitionDrawable trans = new TransitionDrawable(color);


    public PullDownMenuHelper(View rootView, View pullDownMenuLayout, Context context) {
        wrapperPullMenu = (ViewGroup) rootView.findViewById(R.id.wrapperPullDown);
        // Clearing the wrapper first means it holds only this menu, even if a helper was already
        // built on the same root view.
        wrapperPullMenu.removeAllViews();
        wrapperPullMenu.addView(pullDownMenuLayout);
        wrapperPullMenu.setVisibility(View.GONE);

        // Setting even a null listener makes the view clickable, so taps on the menu body are
        // consumed there instead of reaching views beneath it.
        pullDownMenuLayout.findViewById(R.id.pullDownMenuLayout).setOnClickListener(null);

        pullDownMenuLayout.findViewById(R.id.layerTouch).setOnClickListener(this);
        this.v = rootView;
    }

    /**
     * Turns off tap-outside dismissal; applyLayerTouchOnClickListener turns it back on.
     */
    public void clearLayerTouchOnClickListener() {
        v.findViewById(R.id.layerTouch).setOnClickListener(null);
    }

    public void applyLayerTouchOnClickListener() {
        v.findViewById(R.id.layerTouch).setOnClickListener(this);
    }

    /**
     * The wrapper is hidden after 100 ms, well before the 400 ms reverse fade ends;
     * resetTransition then snaps the dim layer to its transparent first layer, and the dim layer
     * itself stays visible.
     */
    public void dismiss() {
        animationSlide = AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_up);
        v.findViewById(R.id.dim_layer).setBackgroundDrawable(trans);
        trans.reverseTransition(400);

        wrapperPullMenu.startAnimation(animationSlide);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                wrapperPullMenu.setVisibility(View.GONE);
                trans.resetTransition();
            }
        }, 100);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layerTouch:
                // The visibility check stops a second tap during a dismissal from posting the
                // event twice.
                if (wrapperPullMenu.getVisibility() == View.VISIBLE) {
                    dismiss();
                    EventBus.getDefault().post(new ThreadFragment.FabNewPostEvent(true));
                }
                break;
        }
    }

    public boolean isShowing() {
        return wrapperPullMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * The dim layer is made visible before the fade starts, since dismiss never hides it again.
     */
    public void show() {
        wrapperPullMenu.setVisibility(View.VISIBLE);

        v.findViewById(R.id.dim_layer).setVisibility(View.VISIBLE);
        v.findViewById(R.id.dim_layer).setBackgroundDrawable(trans);
        trans.startTransition(300);

        animationSlide = AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_down);

        wrapperPullMenu.startAnimation(animationSlide);
    }
}
