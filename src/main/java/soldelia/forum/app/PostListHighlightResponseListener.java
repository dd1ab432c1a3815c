/*
 * Handles the success side of the highlight request. It unwraps the status wrapper, hides the
 * fragment's progress view, shows the status toast, refreshes the admin session and posts a color
 * refresh event for the thread. It reaches the fragment through the confirm and color click
 * listeners, the same chain the error listener uses.
 */
package soldelia.forum.app;

import android.view.View;

import com.android.volley.Response;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumAdminUtil;

public class PostListHighlightResponseListener implements Response.Listener {
                        public final PostListHighlightConfirmClickListener confirmListener;

                        public PostListHighlightResponseListener(PostListHighlightConfirmClickListener listener) {
                            confirmListener = listener;
                        }

                        @Override
                        public void onResponse(Object response) {
                            // Because the listener type is raw, this cast is unchecked, and a
                            // response of any other type would throw a ClassCastException here.
                            TStatusWrapper wrapper = (TStatusWrapper) response;
                            PostListFragment fragment = confirmListener.colorClickListener.fragment;

                            // When the activity is gone or the status is missing, this returns
                            // before hiding the progress view, so the spinner is left as it is.
                            if (fragment.getLifecycleActivity() == null || wrapper == null || wrapper.getStatus() == null)
                                return;

                            fragment.mProgressView.setVisibility(View.GONE);
                            AppUtil.showToastStatusMsg(fragment.getLifecycleActivity(), wrapper, null);
                            // The admin session is refreshed before the event goes out. The event
                            // carries the tid so thread screens can redraw the new highlight
                            // color.
                            ForumAdminUtil.updateAdminSession();
                            // EventBus delivers this event to every registered subscriber of
                            // RefreshColorNow, not only to this fragment.
                            EventBus.getDefault().post(new ThreadFragment.RefreshColorNow(fragment.getTid()));
                        }
                    }
