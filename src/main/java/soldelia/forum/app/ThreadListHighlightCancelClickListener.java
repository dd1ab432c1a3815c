/*
 * Negative button of the dialog built by ThreadListHighlightColorClickListener, which reaches the
 * fragment through that listener and sends no request, so the thread keeps its current highlight.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.view.View;

/**
 * Cancel button. It only hides the progress view that was shown when the palette cell was tapped.
 */
public class ThreadListHighlightCancelClickListener implements DialogInterface.OnClickListener {
    public final ThreadListHighlightColorClickListener colorClickListener;

    public ThreadListHighlightCancelClickListener(ThreadListHighlightColorClickListener colorClickListener) {
        this.colorClickListener = colorClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // mProgressView was already made visible before the dialog was built, so it is set by the
        // time this runs.
        this.colorClickListener.fragment.mProgressView.setVisibility(View.GONE);
    }
}
