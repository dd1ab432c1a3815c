/*
 * A single-button dialog that shows an icon and a message. Each factory stores the icon resource
 * plus either a message resource id or a literal message in the fragment arguments, which survive
 * recreation. onCreateView inflates the layout and makes the window background transparent;
 * onViewCreated then fills the views from the arguments. The confirm button dismisses the dialog
 * first and then invokes the optional callback.
 */
package soldelia.forum.app;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

public class NWDialog extends DialogFragment {

    /**
     * Takes the message as a string resource; it is resolved with getString at view-creation time.
     */
    public static NWDialog newInstance(@StringRes int messageId, @DrawableRes int iconId) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_RES_ICON_ID, iconId);
        b.putInt(EXTRA_RES_MESSAGE_ID, messageId);
        NWDialog frag = new NWDialog();
        frag.setArguments(b);
        return frag;
    }

    /**
     * Takes the message as literal text instead of a resource id.
     */
    public static NWDialog newInstance(String message, @DrawableRes int iconId) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_RES_ICON_ID, iconId);
        b.putString(EXTRA_MESSAGE, message);
        NWDialog frag = new NWDialog();
        frag.setArguments(b);
        return frag;
    }

    public static final String EXTRA_RES_ICON_ID = "nw-dialog-icon-id";
    public static final String EXTRA_RES_MESSAGE_ID = "nw-dialog-message-id";
    public static final String EXTRA_MESSAGE = "nw-dialog-message";

    public TextView tvMessage;
    public ImageView imgIcon;
    public Button btnConfirm;

    public interface OnButtonClicked {
        void onButtonClicked();
    }

    /**
     * When null, the confirm button only dismisses.
     */
    public OnButtonClicked callback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets only the inflated layout's own background show
        // around the content.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View v = inflater.inflate(R.layout.fragmemt_dialog, container, false);
        tvMessage = v.findViewById(R.id.tvMessage);
        btnConfirm = v.findViewById(R.id.btnConfirm);
        imgIcon = v.findViewById(R.id.imgIcon);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle b = getArguments();
        // Without arguments there is nothing to show, so the dialog closes itself.
        if (b == null) {
            dismiss();
            return;
        }

        // Each factory stores only one of the two message keys. If both were present, the literal
        // text is applied last and wins.
        if (b.containsKey(EXTRA_RES_MESSAGE_ID)) {
            int messageId = b.getInt(EXTRA_RES_MESSAGE_ID);
            tvMessage.setText(getString(messageId));
        }
        if (b.containsKey(EXTRA_MESSAGE)) {
            String message = b.getString(EXTRA_MESSAGE);
            tvMessage.setText(message);
        }
        int iconId = b.getInt(EXTRA_RES_ICON_ID);
        imgIcon.setImageResource(iconId);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the callback sees a dialog that is already
                // closing.
                dismiss();
                if (callback != null) {
                    callback.onButtonClicked();
                }
            }
        });
    }

    /**
     * The callback lives in a field rather than in the arguments, so it has to be set again if the
     * system recreates the fragment.
     */
    public void setCallback(OnButtonClicked callback) {
        this.callback = callback;
    }
}
