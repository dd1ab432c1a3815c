/*
 * Positive-button handler of the highlight confirmation. It sends adminHighlightThread through a
 * new TPhoneService with the forum fid, the thread id and the chosen color name. The result goes
 * to PostListHighlightResponseListener or PostListHighlightErrorListener.
 */
package soldelia.forum.app;

import android.content.DialogInterface;

import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class PostListHighlightConfirmClickListener implements DialogInterface.OnClickListener {
                public final PostListHighlightColorClickListener colorClickListener;
                /**
                 * The grid position of the tapped cell, kept from the color click; only its
                 * remainder by the number of names is used.
                 */
                public final int position;

                public PostListHighlightConfirmClickListener(PostListHighlightColorClickListener listener, int position) {
                    colorClickListener = listener;
                    this.position = position;
                }

                /**
                 * The fragment's activity is read now, at confirm time, for the error listener.
                 * The fid comes from ForumHelper.getForumFid and the tid from the fragment.
                 */
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each confirmation creates a new service instance tagged with the fragment
                    // TAG.
                    TPhoneService service = TPhoneService.newInstance(PostListFragment.TAG);
                    String[] colorNames = colorClickListener.colorNames;
                    // The color name index wraps with a modulo. With 6 names, position 6 sends
                    // names[0].
                    service.adminHighlightThread(
                            new PostListHighlightResponseListener(this),
                            new PostListHighlightErrorListener(this, colorClickListener.fragment.getLifecycleActivity()),
                            ForumHelper.getForumFid(colorClickListener.fragment),
                            colorClickListener.fragment.getTid(),
                            TUtil.Null2Str(colorNames[position % colorNames.length]));
                }
            }
