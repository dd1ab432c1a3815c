package soldelia.forum.app;

import android.content.DialogInterface;
import android.view.View;

public class PostListFragment$40$2 implements DialogInterface.OnClickListener {
                public final PostListFragment$40 this$1;

                public PostListFragment$40$2(PostListFragment$40 listener) {
                    this$1 = listener;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel sends no request, so hiding the progress view shown in $40 is the
                    // only thing to undo.
                    this$1.this$0.mProgressView.setVisibility(View.GONE);
                }
            }
