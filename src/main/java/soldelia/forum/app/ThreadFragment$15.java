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
public class ThreadFragment$15 implements AdapterView.OnItemClickListener {
    public final ThreadFragment this$0;
    public final TThread val$thread;
    public final View val$focusView;

    public ThreadFragment$15(ThreadFragment threadFragment, TThread thread, View view) {
        this.this$0 = threadFragment;
        this.val$thread = thread;
        this.val$focusView = view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long itemId) {
        // Items without a text view are ignored.
        TextView textView = (TextView) view.findViewById(R.id.text);

        if (textView == null) {
            return;
        }
        TUtil.log(this.this$0.TAG, String.format("createAdminControlPanelOnItemClickListener onItemClick #%s [%s]", new Object[]{Integer.valueOf(pos), textView.getText().toString()}));
        Context context = adapterView.getContext();
        if (context == null) {
            return;
        }
        // Null2Str guards the label before the comparisons. A label that matches no command does
        // nothing.
        String command = TUtil.Null2Str(textView.getText().toString());
        if (command.equals(context.getString(R.string.xd_admin_function_button_highlight))) {
            View anchorView = this.this$0.mFabNewPost;

            // Highlight opens a colour palette bottom sheet anchored to the new-post button. The
            // focus view stays activated while the sheet is shown.
            View bottomSheetLayout = LayoutInflater.from(this.this$0.getActivity()).inflate(R.layout.view_bottom_sheet_color_palette, null);
            GridView gvColors = (GridView) bottomSheetLayout.findViewById(R.id.gridView);
            gvColors.setAdapter(new ThreadFragment$20(this.this$0, this.this$0.getResources().getIntArray(R.array.adminHighlightColors)));
            final String[] colorNames = this.this$0.getResources().getStringArray(R.array.adminHighlightColorNames);
            gvColors.setOnItemClickListener(new ThreadFragment$21(this.this$0, this.val$thread, colorNames));
            this.this$0.mBottomSheet = BottomSheet.make(anchorView, bottomSheetLayout).setClickThrough(false).setCallback(new ThreadFragment$15$1(this));
            this.this$0.mBottomSheet.show();
        } else if (command.equals(context.getString(R.string.xd_admin_movefocus_title)) || command.equals(context.getString(R.string.xd_admin_function_button_recycle))) {
            final TThread tThread = this.val$thread;
            if (this.this$0.getActivity() != null && tThread != null) {
                boolean isFocusThread = ForumAdminUtil.isFocusThread(tThread);
                boolean isMarketingPush = ForumAdminUtil.isMarketingPush(tThread);
                // The discuss app always opens the move screen. Otherwise, focus or marketing-push
                // threads open the focus-move screen and all other threads open the removal-reason
                // screen.
                if (AppUtil.isDiscussApp()) {
                    this.this$0.hideAdminControlPanel();
                    if (this.this$0.getView() != null) {
                        // Every action closes the panel first and starts its screen 250 ms later
                        // through the view's queue. If there is no view, the action is dropped.
                        this.this$0.getView().postDelayed(new ThreadFragment$16(this.this$0, tThread), 250);
                    }
                } else if (isFocusThread || isMarketingPush) {
                    this.this$0.hideAdminControlPanel();
                    if (this.this$0.getView() != null) {
                        this.this$0.getView().postDelayed(new ThreadFragment$33(this.this$0, tThread), 250);
                    }
                } else {
                    this.this$0.hideAdminControlPanel();
                    if (this.this$0.getView() != null) {
                        this.this$0.getView().postDelayed(new ThreadFragment$17(this.this$0, tThread), 250);
                    }
                }
            }
        } else if (command.equals(context.getString(R.string.xd_admin_function_button_bumpsink))) {
            this.this$0.hideAdminControlPanel();
            if (this.this$0.getView() != null) {
                this.this$0.getView().postDelayed(new ThreadFragment$18(this.this$0, this.val$thread), 250);
            }
        } else if (command.equals(context.getString(R.string.xd_admin_close_thread)) || command.equals(context.getString(R.string.xd_admin_lock_thread)) || command.equals(context.getString(R.string.xd_admin_unlock_thread))) {
            this.this$0.hideAdminControlPanel();
            if (this.this$0.getView() != null) {
                this.this$0.getView().postDelayed(new ThreadFragment$19(this.this$0, this.val$thread), 250);
            }
        }
    }
}
