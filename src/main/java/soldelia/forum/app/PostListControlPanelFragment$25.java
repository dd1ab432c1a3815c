package soldelia.forum.app;

import soldelia.forum.dto.TPost;

public class PostListControlPanelFragment$25 implements Runnable {
    public final PostListControlPanelFragment this$0;
    public final TPost val$post;

    public PostListControlPanelFragment$25(PostListControlPanelFragment fragment, TPost post) {
        super();
        this$0 = fragment;
        val$post = post;
    }

    @Override
    public void run() {
        if (this$0.getView() != null) {
            this$0.gotoPostQuote(this.val$post, this$0.getString(R.string.xd_ga_post_search_more_quote_btn));
        }
    }
}
