package soldelia.forum.app;

import android.content.Context;
import android.view.View;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;

public class PostListFragment$40$1$2 extends ToastErrorListener {
                        public final PostListFragment$40$1 this$2;

                        public PostListFragment$40$1$2(PostListFragment$40$1 listener, Context pContext) {
                            super(pContext);
                            this$2 = listener;
                        }

                        @Override
                        public boolean handleErrorResponse(VolleyError error) {
                            // When the activity is gone this returns false without hiding the
                            // progress view or calling the parent's handling.
                            if (this$2.this$1.this$0.getLifecycleActivity() == null)
                                return false;

                            // The progress view is hidden before the parent's error handling runs.
                            this$2.this$1.this$0.mProgressView.setVisibility(View.GONE);
                            return super.handleErrorResponse(error);
                        }
                    }
