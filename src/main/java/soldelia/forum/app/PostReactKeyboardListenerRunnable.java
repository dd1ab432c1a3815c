/*
 * Runnable whose only work is to give the fragment's emoji keyboard view a
 * PostReactKeyboardVisibilityListener, which reaches the fragment back through this runnable's
 * fragment field.
 */
package soldelia.forum.app;

public class PostReactKeyboardListenerRunnable
  implements Runnable
{
  public final PostReactBaseFragment fragment;

  public PostReactKeyboardListenerRunnable(PostReactBaseFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void run()
  {
    // The listener is installed only when this runs, so keyboardView must be set by then.
    this.fragment.keyboardView.setEmoKeyboardListener(new PostReactKeyboardVisibilityListener(this));
  }
}
