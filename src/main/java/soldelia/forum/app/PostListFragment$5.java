package soldelia.forum.app;

import android.view.View;

import soldelia.forum.util.Feature;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.TUtil;

public class PostListFragment$5 implements View.OnClickListener {
        public final PostListFragment this$0;
        public long lastClickBtnReplyNew = 0;

        public PostListFragment$5(PostListFragment fragment) {
            this$0 = fragment;
        }

        @Override
        public void onClick(View v) {
            // There is a 3-second debounce. The timestamp is set before the permission checks, so
            // a refused attempt still blocks taps for 3 seconds.
            long nowClickTime = System.currentTimeMillis();
            if ( (nowClickTime - lastClickBtnReplyNew) < (1000 * 3) ) {
                TUtil.logError(PostListFragment.TAG, "mBtnReplyNewOnClickListener onClick blocked!");
                return;
            }

            lastClickBtnReplyNew = nowClickTime;
            if ( this$0.getLifecycleActivity() == null )
                return;

            // The last argument is true unless the Facebook registration flow flag is on and this
            // member still needs a username update.
            if ( !this$0.checkIfPostReplyAllowed("post_reply",
                    null,
                    "post_reply",
                    !Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW ||
                    !MyInfoManager.getInstance(this$0.getLifecycleActivity()).isFbUpdateUsernameNeeded()) ) {
                // Replying is not allowed. Abort!
                return;
            }

            // This stays empty when the input field or the quick reply view is missing, so the
            // reply opens with no preview.
            String mReplyPreviewHTML = "";
            if ( this$0.mEtInputReply != null && this$0.mFooterQuickReply != null ) {
                mReplyPreviewHTML = this$0.mFooterQuickReply.getDraftMessage();
                this$0.mEtInputReply.setText("");
                this$0.mEtInputReply.clearFocus();
            }

            // The quote is read before closeQuote below clears it. That choice picks between a
            // plain reply and a quoted reply.
            if ( this$0.mFooterQuickReply == null || this$0.mFooterQuickReply.getQuotePost() == null ) {
                this$0.gotoPostReply(mReplyPreviewHTML);
            } else {
                this$0.gotoPostQuote((this$0.mFooterQuickReply.getQuotePost()), mReplyPreviewHTML, null);
            }

            if ( this$0.mFooterQuickReply != null ) {
                this$0.mFooterQuickReply.closeQuote();
                this$0.mFooterQuickReply.clearGifSearchBoxFocus();
            }
        }
    }
