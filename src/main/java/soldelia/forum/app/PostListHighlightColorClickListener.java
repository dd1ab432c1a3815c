/*
 * Handles a tap on a highlight palette cell. It hides the admin panel, shows the progress view and
 * asks for confirmation in a dialog. The tapped position goes to
 * PostListHighlightConfirmClickListener, which sends the request. The negative button and a dialog
 * cancel get listeners built with this object.
 */
package soldelia.forum.app;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

public class PostListHighlightColorClickListener implements AdapterView.OnItemClickListener {
                public final PostListFragment fragment;
                /**
                 * The palette's names array from resources, indexed by grid position when the
                 * request is sent.
                 */
                public final String[] colorNames;

                public PostListHighlightColorClickListener(PostListFragment fragment, String[] colorNames) {
                    this.fragment = fragment;
                    this.colorNames = colorNames;
                }

                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The panel is hidden even when navigation is null and nothing more happens.
                    fragment.hideAdminControlPanel();
                    if ( fragment.getNavigation() == null )
                        return;

                    // The progress view is shown before the dialog. Every way out must hide it:
                    // cancel, back, the response, and the error.
                    fragment.mProgressView.setVisibility(View.VISIBLE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getLifecycleActivity());
                    // The cancel message shows only at position colorNames.length-1, while the
                    // no-highlight cell sits at colors.length. The two line up only when the names
                    // array has exactly one more entry than the colors array; for example, 6
                    // colors need 7 names.
                    builder.setMessage( position == colorNames.length -1 ? fragment.getString(R.string.xd_admin_cancelHighlight) : fragment.getString(R.string.xd_admin_confirmHighlight) );
                    // The position is fixed per tap, so each dialog confirms the cell that opened
                    // it.
                    builder.setPositiveButton(R.string.xd_general_confirm, new PostListHighlightConfirmClickListener(this, position));

                    builder.setNegativeButton(R.string.xd_general_cancel, new PostListHighlightCancelClickListener(this));

                    builder.setOnCancelListener(new PostListHighlightDialogCancelListener(this));
                    // builder.show creates and displays the dialog at once; no reference to the
                    // dialog is kept.
                    builder.show();
                }
            }
