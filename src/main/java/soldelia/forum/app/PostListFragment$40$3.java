package soldelia.forum.app;

import android.content.DialogInterface;
import android.view.View;

public class PostListFragment$40$3 implements DialogInterface.OnCancelListener {
                public final PostListFragment$40 this$1;

                public PostListFragment$40$3(PostListFragment$40 listener) {
                    this$1 = listener;
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back or an outside tap cancels the dialog without passing through either
                    // button, so the progress view is hidden here too.
                    this$1.this$0.mProgressView.setVisibility(View.GONE);
                }
            }
