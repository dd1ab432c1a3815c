/*
 * Builds the whole dialog in code. onCreateDialog makes a padded vertical layout and calls
 * addSlider once for each text size type, so each preview and SeekBar pair is bound to one
 * SettingManager.TextSizeType. The starting levels come from the arguments of newInstance and fall
 * back to the stored levels when an argument is missing. OK only closes the dialog, because every
 * change has been saved already.
 */
package soldelia.forum.app;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import soldelia.forum.util.SettingManager;

/**
 * The text size setting: one slider for the subjects of the thread lists and one for the
 * content of the posts. Each move is saved at once through SettingManager, which tells the open
 * lists the new size; the preview line follows the slider.
 */
public class ChangeTextSizeFragment extends DialogFragment {

    public static final String ARGS_LEVEL_LIST_SUBJECT = "ARGS_LEVEL_LIST_SUBJECT";
    public static final String ARGS_LEVEL_POST_LIST_CONTENT = "ARGS_LEVEL_POST_LIST_CONTENT";

    public static ChangeTextSizeFragment newInstance(int levelListSubject, int levelPostListContent) {
        ChangeTextSizeFragment fragment = new ChangeTextSizeFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_LEVEL_LIST_SUBJECT, levelListSubject);
        args.putInt(ARGS_LEVEL_POST_LIST_CONTENT, levelPostListContent);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SettingManager settings = SettingManager.getInstance(requireContext());
        // Missing arguments become an empty bundle, so each getInt below falls back to the stored
        // level.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        // 16 dp in pixels: on a screen of density 2.0 this is 32 px, and the cast drops any
        // fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        addSlider(root, settings, SettingManager.TextSizeType.THREAD_LIST_SUBJECT,
                args.getInt(ARGS_LEVEL_LIST_SUBJECT, settings.getCurrentTextSizeLevel(SettingManager.TextSizeType.THREAD_LIST_SUBJECT)),
                "Aa");
        addSlider(root, settings, SettingManager.TextSizeType.POST_LIST_CONTENT,
                args.getInt(ARGS_LEVEL_POST_LIST_CONTENT, settings.getCurrentTextSizeLevel(SettingManager.TextSizeType.POST_LIST_CONTENT)),
                "Aa");

        // A null listener on the positive button means OK just dismisses the dialog.
        return new AlertDialog.Builder(requireActivity())
                .setView(root)
                .setPositiveButton(R.string.xd_general_ok, null)
                .create();
    }

    public final void addSlider(LinearLayout root, final SettingManager settings, final SettingManager.TextSizeType type,
                                int level, String previewText) {
        final TextView preview = new TextView(root.getContext());
        preview.setText(previewText);
        // The preview starts at the stored size of the type, not at the level passed in, so it
        // shows the saved size until the slider moves.
        preview.setTextSize(settings.getTextSize(type));
        root.addView(preview);

        SeekBar seekBar = new SeekBar(root.getContext());
        // Levels run from 0 up to the type's maximum.
        seekBar.setMax(settings.getMaxTextSizeLevel(type));
        // Clamped into 0 to max: with max 4, a level of 7 shows as 4 and -1 shows as 0. The
        // listener is set after this line, so the starting progress is never saved.
        seekBar.setProgress(Math.max(0, Math.min(level, seekBar.getMax())));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only moves made by the user are saved; progress set in code leaves the settings
                // alone.
                if (!fromUser) return;
                settings.setTextSize(type, progress);
                // The size is read back after saving, so the preview shows what SettingManager
                // maps the new level to.
                preview.setTextSize(settings.getTextSize(type));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        root.addView(seekBar);
    }
}
