package soldelia.forum.app;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.PersonalizeManager;

/**
 * Keeps the new-post button hidden while the bookmark suggestion sheet is in any non-hidden state.
 * The button is shown again once the sheet is hidden.
 */
public class ThreadFragment$29$1 extends BottomSheetBehavior.BottomSheetCallback {
    public final ThreadFragment$29 this$1;

    public ThreadFragment$29$1(ThreadFragment$29 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        if (this.this$1.this$0.getActivity() != null) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                this.this$1.this$0.showFloatButton();
                // Hiding the sheet without subscribing counts as a decline and is logged as "n".
                // If the forum is already subscribed, nothing is logged here.
                if (!PersonalizeManager.getInstance(this.this$1.this$0.getActivity()).isFidSubscribed(this.this$1.this$0.mFid)) {
                    GAHelper.log_click_on_recommend_fid(this.this$1.this$0.getActivity(), this.this$1.this$0.mFid, ForumTreeManager.getForumNameByFid(this.this$1.this$0.getActivity(), this.this$1.this$0.mFid), "n");
                }
            } else {
                this.this$1.this$0.hideFloatButton();
            }
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
