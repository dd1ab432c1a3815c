package soldelia.forum.app;

public class PostReactBaseFragment$19
  implements Runnable
{
  public final PostReactBaseFragment this$0;

  public PostReactBaseFragment$19(PostReactBaseFragment fragment)
  {
    this.this$0 = fragment;
  }

  @Override
  public void run()
  {
    // The listener is installed only when this runs, so keyboardView must be set by then.
    this.this$0.keyboardView.setEmoKeyboardListener(new PostReactBaseFragment$19$1(this));
  }
}
