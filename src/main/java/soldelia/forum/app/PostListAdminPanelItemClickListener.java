/*
 * Sends taps on the admin function panel's grid to moderation actions on the current thread. The
 * tapped cell's text is matched against string resources. Highlight opens a color palette bottom
 * sheet whose grid passes taps to PostListHighlightColorClickListener. Move/recycle, bump/sink and
 * close/lock/unlock hide the panel and post one of the PostListAdmin runnables to the fragment's
 * root view after 250 ms. Those runnables read the fragment's state when they run, so this
 * listener only chooses which one.
 */
package soldelia.forum.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import soldelia.forum.dto.TThread;
import soldelia.forum.keyboard.QuickReplyView;
import soldelia.forum.ui.BottomSheet;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumAdminUtil;
import soldelia.forum.util.TUtil;

/** Handles clicks on the items of the admin function panel. */
public class PostListAdminPanelItemClickListener implements AdapterView.OnItemClickListener {
    public final PostListFragment fragment;
    /**
     * Only the move/recycle branch uses this thread, to test for a focus thread or a marketing
     * push. The highlight check and the runnables use fragment.mThreadInfo instead.
     */
    public final TThread thread;

    public PostListAdminPanelItemClickListener(PostListFragment fragment, TThread thread) {
        this.fragment = fragment;
        this.thread = thread;
    }

    /**
     * The action is picked by comparing the tapped cell's label with localized string resources.
     * Changing one of those strings moves taps to another branch, and a label that matches none
     * does nothing.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The string lookups need the grid's context; without one, no label can be compared.
        Context mContext = parent.getContext();
        if ( mContext == null )
            return;

        // The label comes from the cell's R.id.text child, and a cell without that child is
        // ignored.
        TextView tvText = view.findViewById(R.id.text);
        if ( tvText == null )
            return;

        String mText = TUtil.Null2Str(tvText.getText().toString());

        if ( mText.equals( mContext.getString(R.string.xd_admin_function_button_highlight)) ) {
            // Show the highlight color palette in a bottom sheet
            if ( fragment.getLifecycleActivity() == null || fragment.getView() == null || fragment.mThreadInfo == null )
                return;

            // The bottom sheet is made against the quick reply footer, so without the footer the
            // palette is not shown.
            QuickReplyView footerQuickReply = fragment.mFooterQuickReply;
            if ( footerQuickReply == null )
                return;

            View paletteView = LayoutInflater.from(fragment.getLifecycleActivity()).inflate(R.layout.view_bottom_sheet_color_palette, null);
            GridView gridView = paletteView.findViewById(R.id.gridView);
            // The grid position a tap lands on selects the entry in colorNames, so the two
            // resource arrays must stay in the same order.
            int[] colors = fragment.getResources().getIntArray(R.array.adminHighlightColors);
            String[] colorNames = fragment.getResources().getStringArray(R.array.adminHighlightColorNames);
            // The adapter shows one more cell than there are colors. The listener gets the names
            // array so each tapped position can be turned into a color name.
            gridView.setAdapter(new PostListHighlightPaletteAdapter(fragment, colors));
            gridView.setOnItemClickListener(new PostListHighlightColorClickListener(fragment, colorNames));

            BottomSheet sheet = BottomSheet.make(footerQuickReply, paletteView)
                    .setClickThrough(false)
                    .setBackgroundColor(R.color.bottomSheetTranslucentWhite);
            // The sheet is kept on the fragment before it is shown, even when make returns null.
            fragment.mBottomSheet = sheet;
            if ( sheet != null )
                sheet.show();
        }
        else if ( mText.equals( mContext.getString(R.string.xd_admin_movefocus_title)) ||
                  mText.equals( mContext.getString(R.string.xd_admin_function_button_recycle)) ) {
            // Move and recycle share this branch. The discuss app always opens the move screen.
            // Otherwise, a thread that is neither a focus thread nor a marketing push opens the
            // remove-reason screen, and any other thread goes to PostListAdminMoveFocusThreadRunnable.
            TThread thread = this.thread;
            if ( fragment.getLifecycleActivity() == null || thread == null )
                return;

            boolean isFocusthread  = ForumAdminUtil.isFocusThread(thread);
            boolean isMarketPush   = ForumAdminUtil.isMarketingPush(thread);

            if ( AppUtil.isDiscussApp() ) {
                // The panel is hidden before the null-view check, so it closes even when nothing
                // gets posted.
                fragment.hideAdminControlPanel();
                if ( fragment.getView() != null ) {
                    // Every action hides the panel first and opens the next screen 250 ms later
                    // through the fragment's root view. Without a view nothing is posted, and the
                    // runnable must check the state again because the fragment may change during
                    // the delay.
                    fragment.getView().postDelayed(new PostListAdminMoveThreadRunnable(fragment), 250L );
                }
            } else if ( !isFocusthread && !isMarketPush ) {
                fragment.hideAdminControlPanel();
                if ( fragment.getView() != null ) {
                    fragment.getView().postDelayed(new PostListAdminRemoveThreadRunnable(fragment), 250L );
                }
            } else {
                fragment.hideAdminControlPanel();
                if ( fragment.getView() != null ) {
                    fragment.getView().postDelayed(new PostListAdminMoveFocusThreadRunnable(fragment), 250L );
                }
            }
        } else if ( mText.equals( mContext.getString(R.string.xd_admin_function_button_bumpsink)) ) {
            // Unlike the move branch, this branch checks neither the activity nor a thread before
            // hiding the panel and posting.
            fragment.hideAdminControlPanel();
            if ( fragment.getView() != null ) {
                fragment.getView().postDelayed(new PostListAdminBumpThreadRunnable(fragment), 250L );
            }
        } else if ( mText.equals( mContext.getString(R.string.xd_admin_close_thread)) ||
                    mText.equals( mContext.getString(R.string.xd_admin_lock_thread)) ||
                    mText.equals( mContext.getString(R.string.xd_admin_unlock_thread)) ) {
            // Close, lock and unlock share one runnable, which receives only the fragment and
            // never the tapped label.
            fragment.hideAdminControlPanel();
            if ( fragment.getView() != null ) {
                fragment.getView().postDelayed(new PostListAdminCloseThreadRunnable(fragment), 250L );
            }
        }
    }
}
