/*
 * Handles a pick in the trade-type list dialog. It maps the chosen index to the forum's trade-type
 * value, stores it and refreshes the trade-type view, then rechecks the post-create steps, saves
 * the draft and closes the dialog.
 */
package soldelia.forum.app;

import android.content.DialogInterface;

import soldelia.forum.dto.TSecondhandMethod;
import soldelia.forum.util.AppUtil;

class TradeTypeOptionClickListener implements DialogInterface.OnClickListener {

    private final PostCreateFragment fragment;

    private final String[] tradeTypeOptions;

    TradeTypeOptionClickListener(PostCreateFragment fragment, String[] tradeTypeOptions) {
        super();
        this.fragment = fragment;
        this.tradeTypeOptions = tradeTypeOptions;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // When the fragment is detached, the method returns early, so the dialog is not dismissed
        // and nothing is saved.
        if (fragment.getLifecycleActivity() == null) {
            return;
        }

        String tradeTypeValue = null;

        // An index outside the options array, or a trade type with no valid value, leaves the
        // value null, so the stored trade type is cleared rather than kept. For example, which = 3
        // with three options gives null.
        if (which < tradeTypeOptions.length) {
            // Get data
            TSecondhandMethod tradeType = fragment.getForumDetailsManager().getTradeTypeByIndex(which);

            // Assign value
            if (tradeType != null && AppUtil.isValidStr(tradeType.getValue())) {
                tradeTypeValue = tradeType.getValue();
            }
        }
        // Assign value.
        fragment.setTradeTypeId(tradeTypeValue);
        // Update PostCreate Trade Type View
        fragment.updateTradeTypeView();
        // Check PostCreate Step
        fragment.checkPostCreateSteps();
        // Save draft
        fragment.saveDraft();
        // Close dialog
        dialogInterface.dismiss();
    }
}
