/*
 * EditText with emoji support that widens a drag selection to the end of the last character-style
 * span it touches, then forwards each selection change to the registered CursorWatcher objects.
 * Cut and paste from the text context menu go to the platform first, and only afterwards are the
 * optional cut or paste listeners told, so they see the text already changed.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;

import androidx.emoji.widget.EmojiAppCompatEditText;

import java.util.ArrayList;
import java.util.List;

public class NeoEditText extends EmojiAppCompatEditText {

    /**
     * Created by init, not at declaration; watchers are called in the order they were added.
     */
    public List<CursorWatcher> cursorWatchers;

    public NeoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NeoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NeoEditText(Context context) {
        super(context);
        init();
    }

    public void addCursorWatcher(CursorWatcher watcher) {
        cursorWatchers.add(watcher);
    }

    /**
     * Called from every constructor once the superclass constructor has returned, so the watcher
     * list exists only from then on.
     */
    public void init() {
        cursorWatchers = new ArrayList<CursorWatcher>();

        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        CharacterStyle[] sps;
        Editable text = getEditableText();

        // The selection is read back from the text itself; the arguments are used only for the
        // watcher calls below.
        int selstart = Selection.getSelectionStart(text);
        int selend = Selection.getSelectionEnd(text);

        if (selend > selstart) {
            // The user has selected some characters.

            sps = text.getSpans(selstart, selend, CharacterStyle.class);

            for (CharacterStyle span : sps) {
                text.getSpanStart(span);
                text.getSpanEnd(span);
            }

            // Extend the selection to the end of the last styled span.
            if (sps.length > 0) {
                // Only widens, never shrinks: with a selection of 3..5 and the last returned span
                // covering 2..9 the selection becomes 3..9, while a span ending at 4 leaves it at
                // 3..5.
                int newEnd = text.getSpanEnd(sps[sps.length - 1]);
                if (newEnd > selend)
                    selend = newEnd;
                Selection.setSelection(text, selstart, selend);
            }
        }

        // Fork selection changes to interested listeners.
        if (cursorWatchers != null) for (CursorWatcher watcher : cursorWatchers) {
            watcher.onSelectionChanged(selStart, selEnd);
        }
    }

    public OnCutListener onCutListener;
    public OnPasteListener onPasteListener;

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The platform runs the action first, and its result is returned unchanged whatever the
        // listeners do.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.cut:
                if (onCutListener != null){
                    onCutListener.onCut();
                }
                break;
            case android.R.id.paste:
                if (onPasteListener != null){
                    onPasteListener.onPaste();
                }
                break;
        }
        return consumed;
    }

    public void onTextCut() {}
    public void onTextCopy() {}
    public void onTextPaste() {}

    public static interface OnCutListener{
        void onCut();
    }

    public static interface OnPasteListener{
        void onPaste();
    }

    public static interface CursorWatcher {
        void onSelectionChanged(int selStart, int selEnd);
    }

    public static interface EditTextImeBackListener{
        void onImeBack(NeoEditText ctrl, String text);
    }

    public void setOnCutListener(OnCutListener onCutListener){
        this.onCutListener = onCutListener;
    }

    public void setOnPasteListener(OnPasteListener onPasteListener){
        this.onPasteListener = onPasteListener;
    }
}
