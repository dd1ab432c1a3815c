/*
 * Negative-button handler of the highlight confirmation dialog. It reaches the fragment through
 * the color click listener that built the dialog.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.view.View;

public class PostListHighlightCancelClickListener implements DialogInterface.OnClickListener {
                /**
                 * Kept instead of the fragment; the confirm listener takes the same reference.
                 */
                public final PostListHighlightColorClickListener colorClickListener;

                public PostListHighlightCancelClickListener(PostListHighlightColorClickListener listener) {
                    colorClickListener = listener;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel sends no request, so hiding the progress view shown in
                    // PostListHighlightColorClickListener is the only thing to undo.
                    colorClickListener.fragment.mProgressView.setVisibility(View.GONE);
                }
            }
