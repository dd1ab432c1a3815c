package soldelia.forum.app;

import android.content.Intent;

import java.util.ArrayList;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.MemberManager;

public class PostListFragment$45 implements Runnable {
                        public final PostListFragment this$0;

                        public PostListFragment$45(PostListFragment fragment) {
                            this$0 = fragment;
                        }

                        @Override
                        public void run() {
                            // This is checked again at run time. A selection list that is null
                            // aborts, but an empty list still opens the screen with no pids.
                            if (this$0.getLifecycleActivity() == null || this$0.getNavigation() == null || this$0.mThreadInfo == null || this$0.mAdminPostSelectedList == null )
                                return;

                            ArrayList<String> pidList = new ArrayList<String>();
                            for ( TPost p : this$0.mAdminPostSelectedList )
                                pidList.add(p.getPid());

                            final Intent intent = new Intent(this$0.getLifecycleActivity(), AdminHidePostReasonActivity.class);
                            // The pids go as an ArrayList of strings under ARGS_PIDLIST. Unlike
                            // the thread screens, no forum id or source label is sent.
                            intent.putExtra("ARGS_PIDLIST", pidList);
                            intent.putExtra("ARGS_THREAD", this$0.mThreadInfo);
                            intent.putExtra("ARGS_ADMIN", MemberManager.getInstance(this$0.getLifecycleActivity()).isAdmin());
                            this$0.startActivity(intent);
                        }
                    }
