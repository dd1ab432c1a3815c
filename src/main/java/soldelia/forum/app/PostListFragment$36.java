package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.util.MemberManager;

public class PostListFragment$36 implements Runnable {
                        public final PostListFragment this$0;

                        public PostListFragment$36(PostListFragment fragment) {
                            this$0 = fragment;
                        }

                        @Override
                        public void run() {
                            // This is checked again because the runnable runs 250 ms after the
                            // tap, when the activity, navigation or thread info may be gone.
                            if ( this$0.getLifecycleActivity() == null || this$0.getNavigation() == null || this$0.mThreadInfo == null )
                                return;

                            final Intent intent = new Intent(this$0.getLifecycleActivity(), AdminRmThreadReasonActivity.class);
                            // These extra keys must match the ones AdminRmThreadReasonActivity
                            // reads. ARGS_ADMIN is read from MemberManager at launch time, not at
                            // tap time.
                            intent.putExtra("ARGS_FID", this$0.getNavigation().getForum().getFid());
                            intent.putExtra("ARGS_THREAD", this$0.mThreadInfo);
                            intent.putExtra("ARGS_ADMIN", MemberManager.getInstance(this$0.getLifecycleActivity()).isAdmin());
                            intent.putExtra( "ARGS_FROM", this$0.getString(R.string.xd_ga_postList) );
                            this$0.startActivity(intent);
                        }
                    }
