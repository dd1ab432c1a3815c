/*
 * Handles cancelling the highlight color dialog. It reaches the post list fragment through the
 * color click listener it holds and hides that fragment's progress view, the same view the error
 * and response listeners hide.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.view.View;

public class PostListHighlightDialogCancelListener implements DialogInterface.OnCancelListener {
                /**
                 * Only its fragment is read, and the chain is not null-checked, so a null here
                 * throws on cancel.
                 */
                public final PostListHighlightColorClickListener colorClickListener;

                public PostListHighlightDialogCancelListener(PostListHighlightColorClickListener listener) {
                    colorClickListener = listener;
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back or an outside tap cancels the dialog without passing through either
                    // button, so the progress view is hidden here too.
                    colorClickListener.fragment.mProgressView.setVisibility(View.GONE);
                }
            }
