/*
 * Launches AdminCloseThreadReasonActivity for the current thread with the same four extras as the
 * bump runnable: the forum id from navigation, mThreadInfo, the admin flag and the post-list
 * label. It launches nothing unless the activity, navigation and thread info are all present when
 * it runs.
 */
package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.util.MemberManager;

public class PostListAdminCloseThreadRunnable implements Runnable {
                        public final PostListFragment fragment;

                        public PostListAdminCloseThreadRunnable(PostListFragment fragment) {
                            this.fragment = fragment;
                        }

                        @Override
                        public void run() {
                            // Close, lock and unlock all arrive here, so the target screen gets
                            // the same extras whichever of the three was tapped.
                            if ( fragment.getLifecycleActivity() == null || fragment.getNavigation() == null || fragment.mThreadInfo == null )
                                return;

                            final Intent intent = new Intent( fragment.getLifecycleActivity(), AdminCloseThreadReasonActivity.class);
                            // These extra keys must match the ones AdminCloseThreadReasonActivity
                            // reads. ARGS_ADMIN is read from MemberManager at launch time.
                            intent.putExtra("ARGS_FID", fragment.getNavigation().getForum().getFid());
                            // The whole thread info object is sent, so the target screen gets the
                            // thread without a separate thread id.
                            intent.putExtra("ARGS_THREAD", fragment.mThreadInfo);
                            intent.putExtra("ARGS_ADMIN", MemberManager.getInstance(fragment.getLifecycleActivity()).isAdmin());
                            intent.putExtra( "ARGS_FROM", fragment.getString(R.string.xd_ga_postList) );
                            fragment.startActivity(intent);
                        }
                    }
