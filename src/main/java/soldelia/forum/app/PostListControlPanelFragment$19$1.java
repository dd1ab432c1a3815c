package soldelia.forum.app;

import android.content.DialogInterface;

import soldelia.forum.dto.TNavigation;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.TUtil;

/**
 * Confirm-button handler that sends the highlight request for the chosen palette position.
 */
public class PostListControlPanelFragment$19$1 implements DialogInterface.OnClickListener {
    public final PostListControlPanelFragment$19 this$1;
    public final TNavigation val$navigation;
    public final int val$position;

    public PostListControlPanelFragment$19$1(PostListControlPanelFragment$19 itemListener, TNavigation navigation, int position) {
        this$1 = itemListener;
        val$navigation = navigation;
        val$position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The colour name index is position modulo the name count; with 5 names, position 7 maps
        // to index 2. Null2Str is applied to the chosen name.
        TPhoneService.newInstance(this.this$1.this$0).adminHighlightThread(new PostListControlPanelFragment$19$1$1(this), new PostListControlPanelFragment$19$1$2(this, this.this$1.this$0.getLifecycleActivity()), this.val$navigation.getForum().getFid(), this.this$1.this$0.mThread.getTid(), TUtil.Null2Str(this.this$1.val$colorNames[(this.val$position % this.this$1.val$colorNames.length)]));
    }
}
