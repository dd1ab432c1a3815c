package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.util.MemberManager;

public class PostListFragment$35 implements Runnable {
                        public final PostListFragment this$0;

                        public PostListFragment$35(PostListFragment fragment) {
                            this$0 = fragment;
                        }

                        @Override
                        public void run() {
                            // This runs 250 ms after being posted, so the activity, navigation and
                            // thread info are checked again here rather than at tap time.
                            if ( this$0.getLifecycleActivity() == null || this$0.getNavigation() == null || this$0.mThreadInfo == null )
                                return;

                            final Intent intent = new Intent(this$0.getLifecycleActivity(), AdminMoveThreadActivity.class);
                            // These extra keys must match the ones the target activity reads.
                            // ARGS_FROM carries the post-list label as the screen the request came
                            // from.
                            intent.putExtra("ARGS_FID", this$0.getNavigation().getForum().getFid());
                            intent.putExtra("ARGS_THREAD", this$0.mThreadInfo);
                            intent.putExtra("ARGS_ADMIN", MemberManager.getInstance(this$0.getLifecycleActivity()).isAdmin());
                            intent.putExtra( "ARGS_FROM", this$0.getString(R.string.xd_ga_postList) );
                            this$0.startActivity(intent);
                        }
                    }
