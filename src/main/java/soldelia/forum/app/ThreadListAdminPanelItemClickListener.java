/*
 * Dispatches admin panel commands for one thread in the thread list, picking the action by the
 * clicked item's label. Highlight opens a colour bottom sheet in place. Every other command hides
 * the panel and posts one of the ThreadListAdmin*Runnable classes to open a reason or move screen.
 * The fragment, thread and focus view are fixed at construction; each runnable gets the thread,
 * and the sheet callback gets this listener.
 */
package soldelia.forum.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import soldelia.forum.dto.TThread;
import soldelia.forum.ui.BottomSheet;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumAdminUtil;
import soldelia.forum.util.TUtil;

/**
 * Click handler for the admin control panel grid. Each command is matched by its label text
 * against string resources, so item labels and resources must stay identical.
 */
public class ThreadListAdminPanelItemClickListener implements AdapterView.OnItemClickListener {
    public final ThreadFragment fragment;
    public final TThread thread;
    /**
     * Not used in this class; it is reachable by the highlight sheet callback, which is given this
     * listener.
     */
    public final View focusView;

    public ThreadListAdminPanelItemClickListener(ThreadFragment threadFragment, TThread thread, View view) {
        this.fragment = threadFragment;
        this.thread = thread;
        this.focusView = view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long itemId) {
        // Items without a text view are ignored.
        TextView textView = (TextView) view.findViewById(R.id.text);

        if (textView == null) {
            return;
        }
        TUtil.log(this.fragment.TAG, String.format("createAdminControlPanelOnItemClickListener onItemClick #%s [%s]", new Object[]{Integer.valueOf(pos), textView.getText().toString()}));
        // The command strings are read from this context on each click, so they follow the current
        // locale's resources.
        Context context = adapterView.getContext();
        if (context == null) {
            return;
        }
        // Null2Str guards the label before the comparisons. A label that matches no command does
        // nothing.
        String command = TUtil.Null2Str(textView.getText().toString());
        // The commands are tried in order and the first match wins, so two commands sharing one
        // label would always run the earlier branch.
        if (command.equals(context.getString(R.string.xd_admin_function_button_highlight))) {
            View anchorView = this.fragment.mFabNewPost;

            // Highlight opens a colour palette bottom sheet anchored to the new-post button. The
            // focus view stays activated while the sheet is shown.
            View bottomSheetLayout = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.view_bottom_sheet_color_palette, null);
            GridView gvColors = (GridView) bottomSheetLayout.findViewById(R.id.gridView);
            // The grid gets the colour ints, while its click listener gets the colour name array,
            // read separately.
            gvColors.setAdapter(new ThreadListHighlightColorAdapter(this.fragment, this.fragment.getResources().getIntArray(R.array.adminHighlightColors)));
            final String[] colorNames = this.fragment.getResources().getStringArray(R.array.adminHighlightColorNames);
            gvColors.setOnItemClickListener(new ThreadListHighlightColorClickListener(this.fragment, this.thread, colorNames));
            // Stored on the fragment as mBottomSheet; with click-through off, touches outside the
            // sheet do not reach the list below.
            this.fragment.mBottomSheet = BottomSheet.make(anchorView, bottomSheetLayout).setClickThrough(false).setCallback(new ThreadListHighlightSheetCallback(this));
            this.fragment.mBottomSheet.show();
        } else if (command.equals(context.getString(R.string.xd_admin_movefocus_title)) || command.equals(context.getString(R.string.xd_admin_function_button_recycle))) {
            // With no activity or thread nothing happens, and unlike the other branches the panel
            // stays open.
            if (this.fragment.getActivity() != null && this.thread != null) {
                boolean isFocusThread = ForumAdminUtil.isFocusThread(this.thread);
                boolean isMarketingPush = ForumAdminUtil.isMarketingPush(this.thread);
                // The discuss app always opens the move screen. Otherwise, focus or marketing-push
                // threads open the focus-move screen and all other threads open the removal-reason
                // screen.
                if (AppUtil.isDiscussApp()) {
                    this.fragment.hideAdminControlPanel();
                    if (this.fragment.getView() != null) {
                        // Every action closes the panel first and starts its screen 250 ms later
                        // through the view's queue. If there is no view, the action is dropped.
                        this.fragment.getView().postDelayed(new ThreadListAdminMoveThreadRunnable(this.fragment, this.thread), 250);
                    }
                } else if (isFocusThread || isMarketingPush) {
                    this.fragment.hideAdminControlPanel();
                    if (this.fragment.getView() != null) {
                        this.fragment.getView().postDelayed(new ThreadListAdminMoveFocusRunnable(this.fragment, this.thread), 250);
                    }
                } else {
                    this.fragment.hideAdminControlPanel();
                    if (this.fragment.getView() != null) {
                        this.fragment.getView().postDelayed(new ThreadListAdminRemoveReasonRunnable(this.fragment, this.thread), 250);
                    }
                }
            }
        } else if (command.equals(context.getString(R.string.xd_admin_function_button_bumpsink))) {
            // The thread is not checked here; the runnable checks it when it runs.
            this.fragment.hideAdminControlPanel();
            if (this.fragment.getView() != null) {
                this.fragment.getView().postDelayed(new ThreadListAdminBumpReasonRunnable(this.fragment, this.thread), 250);
            }
        } else if (command.equals(context.getString(R.string.xd_admin_close_thread)) || command.equals(context.getString(R.string.xd_admin_lock_thread)) || command.equals(context.getString(R.string.xd_admin_unlock_thread))) {
            this.fragment.hideAdminControlPanel();
            if (this.fragment.getView() != null) {
                this.fragment.getView().postDelayed(new ThreadListAdminCloseReasonRunnable(this.fragment, this.thread), 250);
            }
        }
    }
}
