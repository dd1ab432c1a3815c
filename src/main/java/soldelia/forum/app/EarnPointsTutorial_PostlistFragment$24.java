package soldelia.forum.app;

import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class EarnPointsTutorial_PostlistFragment$24
        implements Runnable
{
    public final EarnPointsTutorial_PostlistFragment this$0;

    public EarnPointsTutorial_PostlistFragment$24(EarnPointsTutorial_PostlistFragment paramPostListFragment)
    {
        this.this$0 = paramPostListFragment;
    }

    @Override
    public void run()
    {
        // Does nothing once the fragment's view or the page control is gone.
        if ((this.this$0.getView() != null) && (this.this$0.mLoPageControl != null))
        {
            int currentPage = this.this$0.getCurrentPage();
            // Last zero-based page index. With 45 posts and 20 per page, 44 / 20 = 2, so pages 0
            // to 2. With no posts, -1 / 20 truncates to 0.
            int i = (this.this$0.getTotalPosts() - 1) / PostListBaseFragment.NUM_POSTS_PER_PAGE;
            if ((currentPage >= 0) && (i >= 0))
            {
                this.this$0.mLoPageControl.setup(currentPage, i);
                String str = EarnPointsTutorial_PostlistFragment.TAG;
                StringBuilder localStringBuilder = ForumHelper.newBuilderFromString("refreshPageControl() currentPage: ").append(1 + currentPage).append(", totalPages: ");
                // The log shows one-based numbers, while setup receives zero-based ones.
                int j = 1 + i;
                TUtil.log(str, localStringBuilder.append(j).toString());
            }
        }
    }
}
