/*
 * Gesture callbacks on the post list. A confirmed tap closes the quick reply. A fling brings the
 * page-control button back and restarts its 3 s hide timer. The timer runnable is stored on the
 * fragment so each fling can cancel the previous one before posting a new one.
 */
package soldelia.forum.app;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import unnamed.PageControlUpdateRunnable;

/**
 * Gestures on the post list: a tap on the list closes the quick reply, as touching the list does;
 * a fling brings the page button back (PageControlUpdateRunnable) and hides it 3 s after the last
 * fling.
 */
public class PostListGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final PostListFragment fragment;

    public PostListGestureListener(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The detector passes this true back for the down event, so a caller that returns it from
        // onTouchEvent keeps receiving the rest of the gesture.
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

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        View fab = fragment.mFabPageControl;
        // Flings leave the page button alone while the quick reply is open.
        if (fab == null || fragment.getView() == null || fragment.mLoPageControl == null
                || (fragment.mFooterQuickReply != null && fragment.mFooterQuickReply.isShow())) {
            return false;
        }
        // A translationY other than 0 means HideFabPageControlRunnable parked the button below
        // the list.
        if (!fragment.mLoPageControl.isShown() && fab.getTranslationY() != 0) {
            // Posted with 0f to the button's queue. This happens only when the page-control layout
            // is hidden and the button is offset.
            fab.post(new PageControlUpdateRunnable(this, 0f));
        }
        if (fragment.mHideFabPageControlRunnable != null) {
            // Cancelling the old timer first means only the latest fling's countdown can hide the
            // button: two flings 1 s apart hide it 3 s after the second one.
            fab.removeCallbacks(fragment.mHideFabPageControlRunnable);
        }
        fragment.mHideFabPageControlRunnable = new PostListFragment.HideFabPageControlRunnable(fragment.getView(), fab);
        fab.postDelayed(fragment.mHideFabPageControlRunnable, 3000);
        return false;
    }
}
