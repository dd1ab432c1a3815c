/*
 * Runs on the dialog's positive button and starts TPhoneService.adminHighlightThread for the
 * fragment's mFid and the thread's tid. The response and error listeners both hold this object, so
 * they reach the fragment and thread through colorClickListener.
 */
package soldelia.forum.app;

import android.content.DialogInterface;

import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.TUtil;

/**
 * Confirm button that sends the chosen colour name for the thread in the current forum. The modulo
 * wraps the position into colorNames: with 4 names, position 5 gives index 1.
 */
public class ThreadListHighlightConfirmClickListener implements DialogInterface.OnClickListener {
    public final ThreadListHighlightColorClickListener colorClickListener;
    public final int position;

    public ThreadListHighlightConfirmClickListener(ThreadListHighlightColorClickListener colorClickListener, int position) {
        this.colorClickListener = colorClickListener;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The chosen name goes through TUtil.Null2Str before it is sent, and the progress view
        // shown earlier is hidden by the response or error listener, not here.
        TPhoneService.newInstance(this.colorClickListener.fragment).adminHighlightThread(new ThreadListHighlightResponseListener(this), new ThreadListHighlightErrorListener(this, this.colorClickListener.fragment.getActivity()), this.colorClickListener.fragment.mFid, this.colorClickListener.thread.getTid(), TUtil.Null2Str(this.colorClickListener.colorNames[this.position % this.colorClickListener.colorNames.length]));
    }
}
