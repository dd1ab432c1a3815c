/* A working replacement of MaterialShowcaseView's MaterialShowcaseSequence (uk.co.deanwild.materialshowcaseview;
   not served by any registry): shows its showcases one after another, each when the one before has gone. */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;

public class MaterialShowcaseSequence implements MaterialShowcaseView.DetachedListener {
    public interface OnSequenceItemDismissedListener {
        /** position: the dismissed item's place in the sequence, from 0. */
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    private final Activity activity;
    private final Queue<MaterialShowcaseView> items = new LinkedList<>();
    private ShowcaseConfig config;
    private OnSequenceItemDismissedListener onItemDismissedListener;
    private int position = 0;

    public MaterialShowcaseSequence(Activity activity) { this.activity = activity; }

    /**
     * Unlike the library, the config is not applied to the items added; only its delay is read, as
     * the pause after each dismissal before the next item shows.
     */
    public void setConfig(ShowcaseConfig config) { this.config = config; }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
        return this;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) { this.onItemDismissedListener = listener; }

    public void start() { showNextItem(); }

    private void showNextItem() {
        if (activity.isFinishing()) return;
        MaterialShowcaseView next = items.poll();
        if (next == null) return;
        next.setDetachedListener(this);
        // An item that was shown once already (single use) is skipped.
        if (!next.show(activity)) showNextItem();
    }

    @Override
    public void onShowcaseDetached(MaterialShowcaseView showcaseView, boolean wasDismissed) {
        showcaseView.setDetachedListener(null);
        if (!wasDismissed) return;
        if (onItemDismissedListener != null) onItemDismissedListener.onDismiss(showcaseView, position);
        position++;
        long delay = config != null ? config.getDelay() : 0;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override public void run() { showNextItem(); }
        }, delay);
    }
}
