/*
 * Refreshes the tutorial post list's page control from the fragment's current page and total post
 * count. The count becomes a last-page index through the shared posts-per-page constant, and the
 * one-based values are then logged.
 */
package soldelia.forum.app;

import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class EarnPointsTutorialPageControlRefreshRunnable
        implements Runnable
{
    public final EarnPointsTutorial_PostlistFragment fragment;

    public EarnPointsTutorialPageControlRefreshRunnable(EarnPointsTutorial_PostlistFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        // Does nothing once the fragment's view or the page control is gone.
        if ((this.fragment.getView() != null) && (this.fragment.mLoPageControl != null))
        {
            // Zero-based; a negative value skips the refresh.
            int currentPage = this.fragment.getCurrentPage();
            // Last zero-based page index. With 45 posts and 20 per page, 44 / 20 = 2, so pages 0
            // to 2. With no posts, -1 / 20 truncates to 0.
            int lastPage = (this.fragment.getTotalPosts() - 1) / PostListBaseFragment.NUM_POSTS_PER_PAGE;
            // lastPage is negative only if getTotalPosts is below zero, for example -21 / 20 = -1,
            // which skips the refresh.
            if ((currentPage >= 0) && (lastPage >= 0))
            {
                this.fragment.mLoPageControl.setup(currentPage, lastPage);
                StringBuilder message = ForumHelper.newBuilderFromString("refreshPageControl() currentPage: ").append(1 + currentPage).append(", totalPages: ");
                // The log shows one-based numbers, while setup receives zero-based ones.
                int totalPages = 1 + lastPage;
                TUtil.log(EarnPointsTutorial_PostlistFragment.TAG, message.append(totalPages).toString());
            }
        }
    }
}
