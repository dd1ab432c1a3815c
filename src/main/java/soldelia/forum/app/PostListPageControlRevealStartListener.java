/*
 * Listens to the circular reveal set up by the pre-draw listener. Its only job is to show the page
 * control when the reveal starts, and it reaches the fragment through the pre-draw listener it
 * holds.
 */
package soldelia.forum.app;

import android.view.View;

import io.codetail.animation.SupportAnimator;

public class PostListPageControlRevealStartListener extends SupportAnimator.SimpleAnimatorListener {
                public final PostListPageControlRevealPreDrawListener preDrawListener;

                public PostListPageControlRevealStartListener(PostListPageControlRevealPreDrawListener listener) {
                    super();
                    preDrawListener = listener;
                }

                @Override
                public void onAnimationStart() {
                    // The parent callback runs first. The null check below covers a page control
                    // that was released during the start delay.
                    super.onAnimationStart();
                    // The page control becomes visible only when the reveal starts, so it stays
                    // hidden during the start delay.
                    if ( preDrawListener.fragment.mLoPageControl != null )
                        preDrawListener.fragment.mLoPageControl.setVisibility(View.VISIBLE);
                }
            }
