/*
 * Collects the pids of the posts in the fragment's mAdminPostSelectedList and launches
 * AdminHidePostReasonActivity with them, the thread info and the admin flag. The selection is read
 * when the runnable runs, not when it is created.
 */
package soldelia.forum.app;

import android.content.Intent;

import java.util.ArrayList;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.MemberManager;

/**
 * The fragment is the only state held; the selection, thread and navigation are all read at run
 * time.
 */
public class PostListAdminHidePostsRunnable implements Runnable {
                        public final PostListFragment fragment;

                        public PostListAdminHidePostsRunnable(PostListFragment fragment) {
                            this.fragment = fragment;
                        }

                        @Override
                        public void run() {
                            // This is checked again at run time. A selection list that is null
                            // aborts, but an empty list still opens the screen with no pids.
                            if (fragment.getLifecycleActivity() == null || fragment.getNavigation() == null || fragment.mThreadInfo == null || fragment.mAdminPostSelectedList == null )
                                return;

                            // A concrete ArrayList is used because putExtra takes a Serializable,
                            // and ArrayList is one.
                            ArrayList<String> pidList = new ArrayList<String>();
                            // The pids keep the selection's order, and duplicates are kept.
                            // Example: selected posts with pids 11 and 12 give the list ["11",
                            // "12"].
                            for ( TPost p : fragment.mAdminPostSelectedList )
                                pidList.add(p.getPid());

                            final Intent intent = new Intent(fragment.getLifecycleActivity(), AdminHidePostReasonActivity.class);
                            // The pids go as an ArrayList of strings under ARGS_PIDLIST. Unlike
                            // the thread screens, no forum id or source label is sent.
                            intent.putExtra("ARGS_PIDLIST", pidList);
                            intent.putExtra("ARGS_THREAD", fragment.mThreadInfo);
                            intent.putExtra("ARGS_ADMIN", MemberManager.getInstance(fragment.getLifecycleActivity()).isAdmin());
                            fragment.startActivity(intent);
                        }
                    }
