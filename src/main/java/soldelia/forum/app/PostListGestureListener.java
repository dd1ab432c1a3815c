package soldelia.forum.app;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the post list: a tap on the list closes the quick reply, as touching the list does.
 */
public class PostListGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final PostListFragment fragment;

    public PostListGestureListener(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (fragment.getView() == null) {
            return false;
        }
        fragment.setQuickReplyView(false, true);
        return false;
    }
}
