package soldelia.forum.app;

import android.content.DialogInterface;

import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class PostListFragment$40$1 implements DialogInterface.OnClickListener {
                public final PostListFragment$40 this$1;
                public final int val$position;

                public PostListFragment$40$1(PostListFragment$40 listener, int position) {
                    this$1 = listener;
                    val$position = position;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each confirmation creates a new service instance tagged with the fragment
                    // TAG.
                    TPhoneService service = TPhoneService.newInstance(PostListFragment.TAG);
                    String[] colorNames = this$1.val$colorNames;
                    // The color name index wraps with a modulo. With 6 names, position 6 sends
                    // names[0].
                    service.adminHighlightThread(
                            new PostListFragment$40$1$1(this),
                            new PostListFragment$40$1$2(this, this$1.this$0.getLifecycleActivity()),
                            ForumHelper.getForumFid(this$1.this$0),
                            this$1.this$0.getTid(),
                            TUtil.Null2Str(colorNames[val$position % colorNames.length]));
                }
            }
