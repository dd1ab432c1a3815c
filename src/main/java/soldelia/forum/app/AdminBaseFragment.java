/*
 * Adds the shared reason section to a subclass's view once that view is created, and keeps the
 * picked reason index across recreation through the saved state. Picking from the dialog updates
 * the index and label, then calls checkSteps(). combineReason() reads the supplementary text only
 * when called, at submit time. isNotifyAuthor() is true only while the notify row is visible and
 * checked, so a subclass hides the row to switch notification off.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;

/**
 * Base of the moderators' forms. Every form asks for a reason: a primary reason picked from a
 * list and an optional supplementary text, joined by combineReason(); and whether the author is
 * notified. The reason part is added under the form's own fields. Subclasses repaint their check
 * points in checkSteps(), which runs whenever the reason changes.
 */
public abstract class AdminBaseFragment extends BaseFragment {

    /**
     * Bundle key under which mReasonIndex survives recreation.
     */
    public static final String SAVED_REASON_IDX = "SAVED_REASON_IDX";

    /**
     * Subclasses set this from their own arguments.
     */
    public boolean mIsAdmin = false;

    public View mWrapperNotifyAuthor;
    public CheckBox mCbNotifyAuthor;
    public PostCheckPointView mCpvPrimaryReason;
    public TextView mTvPrimaryReason;
    public EditText mEtSupplementaryReason;

    /**
     * -1 until a primary reason is picked.
     */
    public int mReasonIndex = -1;
    public String mPrimaryReason;
    /**
     * Refreshed from the text field by combineReason(); it keeps its last value when the field is
     * absent.
     */
    public String mSupplementaryReason;

    public abstract void checkSteps();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The section is inflated without a parent, then added to the form's container below
        // whatever fields the subclass built.
        View reasonView = LayoutInflater.from(view.getContext()).inflate(R.layout.view_admin_reason, null, false);
        getFormContainer(view).addView(reasonView);

        mCpvPrimaryReason = reasonView.findViewById(R.id.cpvPrimaryReason);
        mTvPrimaryReason = reasonView.findViewById(R.id.tvPrimaryReason);
        mEtSupplementaryReason = reasonView.findViewById(R.id.etSupplementaryReason);
        mWrapperNotifyAuthor = reasonView.findViewById(R.id.wrapperNotifyAuthor);
        mCbNotifyAuthor = reasonView.findViewById(R.id.cbNotifyAuthor);

        // Restores the label from the saved index; an index that no longer fits the options resets
        // to no reason.
        if (savedInstanceState != null) {
            updatePrimaryReason(savedInstanceState.getInt(SAVED_REASON_IDX, -1));
        }

        mTvPrimaryReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrimaryReasonOptions();
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_REASON_IDX, mReasonIndex);
    }

    /**
     * The layout that holds the form's fields: the content of its scroll view when it has one,
     * else its root.
     */
    public final ViewGroup getFormContainer(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Only the root's direct children are examined. The first ScrollView whose first child
            // is a ViewGroup supplies the container.
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof ScrollView && ((ScrollView) child).getChildCount() > 0
                        && ((ScrollView) child).getChildAt(0) instanceof ViewGroup) {
                    return (ViewGroup) ((ScrollView) child).getChildAt(0);
                }
            }
            // Forms without a scroll view get the section at the end of their root.
            return group;
        }
        throw new IllegalStateException("The form's root is not a ViewGroup");
    }

    public String[] getPrimaryReasonOptions() {
        // Public and overridable; the stored index always refers to whatever list this returns.
        return getResources().getStringArray(R.array.adminPrimaryReasons);
    }

    public void showPrimaryReasonOptions() {
        if (getLifecycleActivity() == null) return;
        new AlertDialog.Builder(getLifecycleActivity())
                .setTitle(R.string.xd_admin_primary_reason)
                .setSingleChoiceItems(getPrimaryReasonOptions(), mReasonIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updatePrimaryReason(which);
                        dialog.dismiss();
                        // checkSteps() runs after the index and label have changed, so the
                        // subclass sees the new state.
                        checkSteps();
                    }
                })
                .show();
    }

    public void updatePrimaryReason(int index) {
        String[] options = getPrimaryReasonOptions();
        // Out of range, including -1, clears both the index and the text.
        if (index < 0 || index >= options.length) {
            mReasonIndex = -1;
            mPrimaryReason = null;
        } else {
            mReasonIndex = index;
            mPrimaryReason = options[index];
        }
        if (mTvPrimaryReason != null) {
            mTvPrimaryReason.setText(mPrimaryReason);
        }
    }

    /**
     * The reason sent with the action: the primary reason, then the supplementary text, joined
     * by a space; either may be missing.
     */
    public String combineReason() {
        // The field's text is trimmed, so a reason of only spaces counts as missing.
        if (mEtSupplementaryReason != null && mEtSupplementaryReason.getText() != null) {
            mSupplementaryReason = mEtSupplementaryReason.getText().toString().trim();
        }
        boolean hasPrimary = AppUtil.isValidStr(mPrimaryReason);
        boolean hasSupplementary = AppUtil.isValidStr(mSupplementaryReason);
        if (hasPrimary && hasSupplementary) {
            return mPrimaryReason + " " + mSupplementaryReason;
        }
        // "Spam" with "repeat post" gives "Spam repeat post"; "Spam" alone gives "Spam"; neither
        // gives an empty string.
        return hasPrimary ? mPrimaryReason : (hasSupplementary ? mSupplementaryReason : "");
    }

    public boolean isNotifyAuthor() {
        // Hiding the wrapper turns notification off even if the box stays checked.
        return mWrapperNotifyAuthor != null && mWrapperNotifyAuthor.getVisibility() == View.VISIBLE
                && mCbNotifyAuthor != null && mCbNotifyAuthor.isChecked();
    }
}
