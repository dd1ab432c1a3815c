package soldelia.forum.app;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import soldelia.forum.keyboard.EmoKeyboardView;
import soldelia.forum.util.DeviceUtil;

/**
 * On phones, hides the header while the emoji keyboard is open and restores it on close. On
 * tablets it only saves the draft when the keyboard closes.
 */
public class PostReactBaseFragment$19$1
  implements EmoKeyboardView.EmoKeyboardListener
{
  public final PostReactBaseFragment$19 this$1;

  public PostReactBaseFragment$19$1(PostReactBaseFragment$19 outer)
  {
    this.this$1 = outer;
  }

  @Override
  public void onVisibilityChange(boolean isOpen)
  {
    // Ignored once the fragment has no activity.
    if (this.this$1.this$0.getLifecycleActivity() != null) {
      if (!DeviceUtil.isTablet(this.this$1.this$0.getLifecycleActivity())) {
        if (this.this$1.this$0.mHeaderOffset != null)
        {
          if (isOpen)
          {
            Animation localAnimation = AnimationUtils.loadAnimation(this.this$1.this$0.getLifecycleActivity(), R.anim.up_hide);
            this.this$1.this$0.mHeaderOffset.startAnimation(localAnimation);
            // 8 is View.GONE; the 0 on restore is View.VISIBLE.
            this.this$1.this$0.mHeaderOffset.setVisibility(8);
            return;
          }
          this.this$1.this$0.saveDraft();
          this.this$1.this$0.mHeaderOffset.setVisibility(0);
          Animation localAnimation = AnimationUtils.loadAnimation(this.this$1.this$0.getLifecycleActivity(), R.anim.down_stay);
          this.this$1.this$0.mHeaderOffset.startAnimation(localAnimation);
        }
      } else if (!isOpen) {
        this.this$1.this$0.saveDraft();
      }
    }
  }
}
