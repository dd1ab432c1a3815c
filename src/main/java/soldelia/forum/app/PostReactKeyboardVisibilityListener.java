/*
 * Reacts to the emoji keyboard opening and closing on a post or reply screen, and reaches the
 * fragment through the runnable that installed it. On phones the header animates up and out when
 * the keyboard opens and comes back when it closes. Tablets leave the header alone.
 */
package soldelia.forum.app;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import soldelia.forum.keyboard.EmoKeyboardView;
import soldelia.forum.util.DeviceUtil;

/**
 * On phones, hides the header while the emoji keyboard is open and restores it on close. On
 * tablets it only saves the draft when the keyboard closes.
 */
public class PostReactKeyboardVisibilityListener
  implements EmoKeyboardView.EmoKeyboardListener
{
  public final PostReactKeyboardListenerRunnable setupRunnable;

  public PostReactKeyboardVisibilityListener(PostReactKeyboardListenerRunnable setupRunnable)
  {
    this.setupRunnable = setupRunnable;
  }

  @Override
  public void onVisibilityChange(boolean isOpen)
  {
    // Ignored once the fragment has no activity.
    if (this.setupRunnable.fragment.getLifecycleActivity() != null) {
      if (!DeviceUtil.isTablet(this.setupRunnable.fragment.getLifecycleActivity())) {
        // Without a header view, phones do nothing at all, not even save the draft on close.
        if (this.setupRunnable.fragment.mHeaderOffset != null)
        {
          if (isOpen)
          {
            Animation animation = AnimationUtils.loadAnimation(this.setupRunnable.fragment.getLifecycleActivity(), R.anim.up_hide);
            this.setupRunnable.fragment.mHeaderOffset.startAnimation(animation);
            this.setupRunnable.fragment.mHeaderOffset.setVisibility(View.GONE);
            return;
          }
          // The draft is saved every time the keyboard closes, before the header comes back.
          this.setupRunnable.fragment.saveDraft();
          this.setupRunnable.fragment.mHeaderOffset.setVisibility(View.VISIBLE);
          Animation animation = AnimationUtils.loadAnimation(this.setupRunnable.fragment.getLifecycleActivity(), R.anim.down_stay);
          this.setupRunnable.fragment.mHeaderOffset.startAnimation(animation);
        }
      } else if (!isOpen) {
        this.setupRunnable.fragment.saveDraft();
      }
    }
  }
}
