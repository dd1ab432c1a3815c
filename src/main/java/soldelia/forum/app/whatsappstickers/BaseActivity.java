package soldelia.forum.app.whatsappstickers;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import unnamed.DismissMessageDialogClickListener;

/**
 * Base of the WhatsApp sticker screens: a toolbar back arrow that goes back, and a plain message
 * dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * A titled message with an OK button that closes it.
     */
    public static class MessageDialogFragment extends DialogFragment {
        public static final String ARG_TITLE = "title";
        public static final String ARG_MESSAGE = "message";

        public static MessageDialogFragment newInstance(String title, String message) {
            MessageDialogFragment fragment = new MessageDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MESSAGE, message);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            return new AlertDialog.Builder(requireActivity())
                    .setTitle(args.getString(ARG_TITLE))
                    .setMessage(args.getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DismissMessageDialogClickListener(this))
                    .create();
        }
    }
}
