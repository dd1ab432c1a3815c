/*
 * Full-screen confirmation dialog with a tappable background and cancel and confirm buttons.
 * onCreateView inflates the layout and stores the three views in fields, and onViewCreated then
 * gives each of them a listener object built with this dialog. A host can hand in an
 * OnButtonClicked through setCallback, and it is kept in the public callback field.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import unnamed.CancelClickListener;
import unnamed.LogoutConfirmClickListener;
import unnamed.LogoutDialogDismissListener;

public class NWQuickGenMemberLogoutDialog extends FullScreenDialogFragment {

    public static NWQuickGenMemberLogoutDialog newInstance() {
        NWQuickGenMemberLogoutDialog dialog = new NWQuickGenMemberLogoutDialog();
        return dialog;
    }

    /**
     * Host-side hooks for the two buttons, supplied through setCallback.
     */
    public interface OnButtonClicked {
        void onButtonClickedCancel();
        void onButtonClickedConfirm();
    }


    public View rootContainer;
    public View btnCancel;
    public View btnConfirm;
    public OnButtonClicked callback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fields set here are read in onViewCreated, so onCreateView must run before it.
        View view = inflater.inflate(R.layout.fragmemt_dialog_quick_gen_logout, container, false);
        rootContainer = view.findViewById(R.id.rootContainer);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tap on the outer container gets its own listener, separate from the cancel button's.
        rootContainer.setOnClickListener(new LogoutDialogDismissListener(this));
        btnCancel.setOnClickListener(new CancelClickListener(this));
        btnConfirm.setOnClickListener(new LogoutConfirmClickListener(this));
    }

    public void setCallback(OnButtonClicked callback) {
        this.callback = callback;
    }
}
