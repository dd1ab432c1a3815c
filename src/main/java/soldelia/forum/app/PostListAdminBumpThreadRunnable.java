/*
 * Launches AdminBumpThreadReasonActivity for the thread shown in a PostListFragment. The extras
 * carry the forum id from navigation, the thread info object, the admin flag and the post-list
 * source label. The runnable returns without launching if the activity, navigation or thread info
 * is missing when it runs.
 */
package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.util.MemberManager;

public class PostListAdminBumpThreadRunnable implements Runnable {
                        public final PostListFragment fragment;

                        public PostListAdminBumpThreadRunnable(PostListFragment fragment) {
                            this.fragment = fragment;
                        }

                        @Override
                        public void run() {
                            // This is checked again because the runnable runs 250 ms after the
                            // tap, when the activity, navigation or thread info may be gone.
                            if ( fragment.getLifecycleActivity() == null || fragment.getNavigation() == null || fragment.mThreadInfo == null )
                                return;

                            final Intent intent = new Intent( fragment.getLifecycleActivity(), AdminBumpThreadReasonActivity.class);
                            // These extra keys must match the ones AdminBumpThreadReasonActivity
                            // reads. ARGS_ADMIN is read from MemberManager at launch time, not at
                            // tap time.
                            intent.putExtra("ARGS_FID", fragment.getNavigation().getForum().getFid());
                            // mThreadInfo is passed as a whole object, and putExtra accepts it
                            // only as a Serializable or Parcelable value.
                            intent.putExtra("ARGS_THREAD", fragment.mThreadInfo);
                            intent.putExtra("ARGS_ADMIN", MemberManager.getInstance(fragment.getLifecycleActivity()).isAdmin());
                            // The source label is the post-list analytics string, resolved through
                            // the fragment, so it needs the fragment attached.
                            intent.putExtra( "ARGS_FROM", fragment.getString(R.string.xd_ga_postList) );
                            fragment.startActivity(intent);
                        }
                    }
