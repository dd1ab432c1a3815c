package unnamed;

import android.view.View;

import soldelia.forum.app.R;

public final class ShowReadLabelRunnable implements Runnable {
    public final View view;

    public ShowReadLabelRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        View view = this.view;
        if (view != null) {
            View readLabel = view.findViewById(R.id.tvThreadRead);
            // It is set only when different, and a missing label is skipped.
            if (readLabel != null && readLabel.getVisibility() != View.VISIBLE) {
                readLabel.setVisibility(View.VISIBLE);
            }
        }
    }
}
