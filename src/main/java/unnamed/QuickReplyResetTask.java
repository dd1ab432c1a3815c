/*
 * Returns the quick reply view to text entry: it hides the icon row, focuses the input, shows the
 * system keyboard and restores the emoji button.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.R;
import soldelia.forum.keyboard.QuickReplyView;
import soldelia.forum.util.TUtil;

public final class QuickReplyResetTask implements Runnable {
    public final QuickReplyView quickReplyView;

    public QuickReplyResetTask(QuickReplyView quickReplyView) {
        this.quickReplyView = quickReplyView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        QuickReplyView quickReplyView = this.quickReplyView;
        // GONE, so the row also gives up its layout space.
        quickReplyView.wrapperIconsLineUp.setVisibility(View.GONE);
        // Focus is requested before showing the keyboard so the keyboard attaches to this input.
        quickReplyView.etInput.requestFocus();
        TUtil.showKeyboard(quickReplyView.getContext(), quickReplyView.etInput);
        quickReplyView.btnAddEmoticon.setImageResource(R.drawable.btn_emoji);
        // The tag holds a different drawable id than the image just set, boxed as an Integer.
        quickReplyView.btnAddEmoticon.setTag(Integer.valueOf(R.drawable.keyboard_emoji));
    }
}
