/*
 * A two-button confirmation dialog built on FullScreenDialogFragment. The factory packs the title,
 * message and both button labels into the arguments. onViewCreated applies them, hiding the title
 * when it is not a valid string and keeping the layout's default button labels unless a valid
 * label was given. Taps on the root container and on the cancel and confirm buttons go to the
 * helper listener classes, each constructed with this fragment.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import soldelia.forum.util.AppUtil;

import unnamed.DialogCancelClickListener;
import unnamed.DialogConfirmClickListener;
import unnamed.DialogDismissClickListener;
import unnamed.ForumHelper;

public class NWDialog2 extends FullScreenDialogFragment {

    /**
     * The title and message go into the bundle together through the helper, and the two labels are
     * added after; the bundle becomes the arguments, so it survives recreation.
     */
    public static NWDialog2 newInstance(String title, String message, String cancelLabel, String okLabel) {

        Bundle b = ForumHelper.bundleWithTwoStrings(EXTRA_TITLE, title, EXTRA_MESSAGE, message);
        b.putString(EXTRA_BUTTON_CANCEL, cancelLabel);
        b.putString(EXTRA_BUTTON_CONFIRM, okLabel);

        NWDialog2 frag = new NWDialog2();
        frag.setArguments(b);
        return frag;
    }

    public static final String EXTRA_TITLE = "nw-dialog-title";
    /**
     * This key has the same string value as NWDialog.EXTRA_MESSAGE.
     */
    public static final String EXTRA_MESSAGE = "nw-dialog-message";
    public static final String EXTRA_BUTTON_CANCEL = "nw-dialog-button-cancel";
    public static final String EXTRA_BUTTON_CONFIRM = "nw-dialog-button-confirm";

    public View rootContainer;
    public TextView tvTitle;
    public TextView tvMessage;
    public Button btnCancel;
    public Button btnConfirm;

    public interface OnButtonClicked {
        void onButtonClickedCancel();
        void onButtonClickedConfirm();
    }

    /**
     * Has a separate method for each button; it is held in a field, not in the arguments.
     */
    public OnButtonClicked callback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragmemt_dialog2, container, false);
        rootContainer = v.findViewById(R.id.rootContainer);
        tvTitle = v.findViewById(R.id.tvTitle);
        tvMessage = v.findViewById(R.id.tvMessage);
        btnCancel = v.findViewById(R.id.btnCancel);
        btnConfirm = v.findViewById(R.id.btnConfirm);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle b = getArguments();
        // With no arguments the dialog closes immediately.
        if (b == null) {
            dismiss();
            return;
        }

        // Title
        if (b.containsKey(EXTRA_TITLE)) {
            String text = b.getString(EXTRA_TITLE);
            if (AppUtil.isValidStr(text)) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(text);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }

        // Message
        if (b.containsKey(EXTRA_MESSAGE)) {
            String text = b.getString(EXTRA_MESSAGE);
            tvMessage.setText(text);
        }

        // Root
        rootContainer.setOnClickListener(new DialogDismissClickListener(this));

        // Cancel
        if (b.containsKey(EXTRA_BUTTON_CANCEL)) {
            String text = b.getString(EXTRA_BUTTON_CANCEL);
            if (AppUtil.isValidStr(text)) {
                btnCancel.setText(text);
            }
        }
        btnCancel.setOnClickListener(new DialogCancelClickListener(this));

        // Confirm
        if (b.containsKey(EXTRA_BUTTON_CONFIRM)) {
            String text = b.getString(EXTRA_BUTTON_CONFIRM);
            if (AppUtil.isValidStr(text)) {
                btnConfirm.setText(text);
            }
        }
        btnConfirm.setOnClickListener(new DialogConfirmClickListener(this));
    }

    /**
     * Set after construction and kept in a field, so it has to be set again after the system
     * recreates the fragment.
     */
    public void setCallback(OnButtonClicked callback) {
        this.callback = callback;
    }
}
