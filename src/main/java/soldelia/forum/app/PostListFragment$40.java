package soldelia.forum.app;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

public class PostListFragment$40 implements AdapterView.OnItemClickListener {
                public final PostListFragment this$0;
                public final String[] val$colorNames;

                public PostListFragment$40(PostListFragment fragment, String[] colorNames) {
                    this$0 = fragment;
                    val$colorNames = colorNames;
                }

                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The panel is hidden even when navigation is null and nothing more happens.
                    this$0.hideAdminControlPanel();
                    if ( this$0.getNavigation() == null )
                        return;

                    // The progress view is shown before the dialog. Every way out must hide it:
                    // cancel, back, the response, and the error.
                    this$0.mProgressView.setVisibility(View.VISIBLE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this$0.getLifecycleActivity());
                    // The cancel message shows only at position colorNames.length-1, while the
                    // no-highlight cell sits at colors.length. The two line up only when the names
                    // array has exactly one more entry than the colors array; for example, 6
                    // colors need 7 names.
                    builder.setMessage( position == val$colorNames.length -1 ? this$0.getString(R.string.xd_admin_cancelHighlight) : this$0.getString(R.string.xd_admin_confirmHighlight) );
                    builder.setPositiveButton(R.string.xd_general_confirm, new PostListFragment$40$1(this, position));

                    builder.setNegativeButton(R.string.xd_general_cancel, new PostListFragment$40$2(this));

                    builder.setOnCancelListener(new PostListFragment$40$3(this));
                    builder.show();
                }
            }
