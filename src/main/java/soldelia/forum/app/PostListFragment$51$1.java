package soldelia.forum.app;

import android.view.View;

import io.codetail.animation.SupportAnimator;

public class PostListFragment$51$1 extends SupportAnimator.SimpleAnimatorListener {
                public final PostListFragment$51 this$1;

                public PostListFragment$51$1(PostListFragment$51 listener) {
                    super();
                    this$1 = listener;
                }

                @Override
                public void onAnimationStart() {
                    super.onAnimationStart();
                    // The page control becomes visible only when the reveal starts, so it stays
                    // hidden during the start delay.
                    if ( this$1.this$0.mLoPageControl != null )
                        this$1.this$0.mLoPageControl.setVisibility(View.VISIBLE);
                }
            }
