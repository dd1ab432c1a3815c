package soldelia.forum.app.whatsappstickers;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import soldelia.forum.app.BuildConfig;
import soldelia.forum.util.TUtil;

import unnamed.DismissDialogClickListener;

/**
 * Offers a sticker pack to WhatsApp through its "enable sticker pack" intent; the pack's files
 * are served under the app's sticker content provider authority. When WhatsApp is missing or
 * the pack was not added, the user is told so.
 */
public abstract class AddStickerPackActivity extends BaseActivity {

    public static final String TAG = AddStickerPackActivity.class.getSimpleName();
    public static final int ADD_PACK = 200;
    public static final String ACTION_ENABLE_STICKER_PACK = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";
    public static final String EXTRA_STICKER_PACK_ID = "sticker_pack_id";
    public static final String EXTRA_STICKER_PACK_AUTHORITY = "sticker_pack_authority";
    public static final String EXTRA_STICKER_PACK_NAME = "sticker_pack_name";

    public void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ENABLE_STICKER_PACK);
        intent.putExtra(EXTRA_STICKER_PACK_ID, identifier);
        intent.putExtra(EXTRA_STICKER_PACK_AUTHORITY, BuildConfig.CONTENT_PROVIDER_AUTHORITY);
        intent.putExtra(EXTRA_STICKER_PACK_NAME, stickerPackName);
        try {
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            TUtil.printException(e);
            MessageDialogFragment.newInstance("WhatsApp", "WhatsApp is not installed.")
                    .show(getSupportFragmentManager(), "sticker_pack_not_added");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_PACK && resultCode == RESULT_CANCELED) {
            String validationError = data != null ? data.getStringExtra("validation_error") : null;
            if (validationError != null) {
                TUtil.logError(TAG, "Validation failed: " + validationError);
            } else {
                new StickerPackNotAddedMessageFragment().show(getSupportFragmentManager(), "sticker_pack_not_added");
            }
        }
    }

    /**
     * Tells the user the pack was not added to WhatsApp.
     */
    public static class StickerPackNotAddedMessageFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireActivity())
                    .setMessage("The sticker pack was not added to WhatsApp.")
                    .setPositiveButton(android.R.string.ok, new DismissDialogClickListener(this))
                    .create();
        }
    }
}
