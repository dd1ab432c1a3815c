/*
 * Keeps a stack of visited ViewPager pages so back presses retrace them. onPageChanged must be fed
 * from the pager's page-change callback. isViewpagerHandleBackPressed pops the current page,
 * scrolls to the one beneath, and sets isBackPressed so that this scroll is not pushed again.
 */
package soldelia.forum.ui;

import androidx.viewpager.widget.ViewPager;

import java.util.Stack;

/**
 * Implement in/out navigation for ViewPager
 */
public class ViewPagerBackNavi {
    public ViewPager mViewPager;
    public Stack<Integer> mHistoryStack = new Stack<Integer>();
    public boolean isBackPressed;

    public ViewPagerBackNavi(ViewPager pager) {
        mViewPager = pager;
    }

    public boolean isViewpagerHandleBackPressed() {
        if (mHistoryStack != null && !mHistoryStack.isEmpty() && mViewPager != null) {
            // With a single recorded page there is nothing to return to, so the press is left to
            // the caller.
            if (mHistoryStack.size() == 1) return false;
            isBackPressed = true;
            // remove current page index
            mHistoryStack.pop();
            int previousPage = mHistoryStack.peek();
            mViewPager.setCurrentItem(previousPage, true);
            return true;
        }
        return false;
    }

    public void onPageChanged(int position) {
        // Prevent multiple push for same page index
        if (!isBackPressed) {
            if (mHistoryStack != null && (mHistoryStack.size() == 0 || position != mHistoryStack.peek())) {
                mHistoryStack.push(position);
            }
        } else {
            // The change caused by a back press is consumed without pushing, since its target is
            // already on top of the stack.
            isBackPressed = false;
        }
    }

    public void reset() {
        if (mHistoryStack != null) {
            mHistoryStack.clear();
        }
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }
}
