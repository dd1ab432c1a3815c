/*
 * Opens the thread-move screen after a delay. It is posted 250 ms after an admin picks move or
 * recycle in the discuss app. run reads the fragment's activity, navigation and thread info again
 * at that point, then starts AdminMoveThreadActivity with the current forum fid, the thread, the
 * admin flag and the post-list label.
 */
package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.util.MemberManager;

public class PostListAdminMoveThreadRunnable implements Runnable {
                        /**
                         * Every value sent is read from this fragment when run is called, so
                         * nothing from tap time is captured.
                         */
                        public final PostListFragment fragment;

                        public PostListAdminMoveThreadRunnable(PostListFragment fragment) {
                            this.fragment = fragment;
                        }

                        @Override
                        public void run() {
                            // This runs 250 ms after being posted, so the activity, navigation and
                            // thread info are checked again here rather than at tap time.
                            if ( fragment.getLifecycleActivity() == null || fragment.getNavigation() == null || fragment.mThreadInfo == null )
                                return;

                            final Intent intent = new Intent(fragment.getLifecycleActivity(), AdminMoveThreadActivity.class);
                            // These extra keys must match the ones the target activity reads.
                            // ARGS_FROM carries the post-list label as the screen the request came
                            // from.
                            intent.putExtra("ARGS_FID", fragment.getNavigation().getForum().getFid());
                            intent.putExtra("ARGS_THREAD", fragment.mThreadInfo);
                            // The admin flag is looked up through MemberManager when the runnable
                            // runs, so the screen gets the value that is current after the delay.
                            intent.putExtra("ARGS_ADMIN", MemberManager.getInstance(fragment.getLifecycleActivity()).isAdmin());
                            intent.putExtra( "ARGS_FROM", fragment.getString(R.string.xd_ga_postList) );
                            fragment.startActivity(intent);
                        }
                    }
