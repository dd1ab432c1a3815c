/*
 * Handles the error side of the highlight request. This toast-based error listener first hides the
 * fragment's progress view and then hands over to the parent's handling. It reaches the fragment
 * through confirmListener, then colorClickListener, which is the same chain the response listener
 * uses, so both paths end by clearing the same spinner.
 */
package soldelia.forum.app;

import android.content.Context;
import android.view.View;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;

public class PostListHighlightErrorListener extends ToastErrorListener {
                        /**
                         * None of the links confirmListener.colorClickListener.fragment is
                         * null-checked, so each must be set before an error can arrive.
                         */
                        public final PostListHighlightConfirmClickListener confirmListener;

                        public PostListHighlightErrorListener(PostListHighlightConfirmClickListener listener, Context pContext) {
                            super(pContext);
                            confirmListener = listener;
                        }

                        @Override
                        public boolean handleErrorResponse(VolleyError error) {
                            // When the activity is gone this returns false without hiding the
                            // progress view or calling the parent's handling.
                            if (confirmListener.colorClickListener.fragment.getLifecycleActivity() == null)
                                return false;

                            // The progress view is hidden before the parent's error handling runs.
                            confirmListener.colorClickListener.fragment.mProgressView.setVisibility(View.GONE);
                            // The result of the parent's handling is returned unchanged once the
                            // activity check has passed.
                            return super.handleErrorResponse(error);
                        }
                    }
