/*
 * Keeps emoticon images and user-tag links whole inside an EditText. insert and insertAtUser put
 * text at the selection and cover it with a span. beforeTextChanged records emoticon spans that an
 * edit removes part of, and afterTextChanged then deletes what is left of each one, so a single
 * backspace removes a whole emoticon code. For a NeoEditText, a cursor watcher also keeps the
 * caret out of link spans.
 */
package soldelia.forum.keyboard;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;

import soldelia.forum.ui.NeoEditText;
import soldelia.forum.ui.URLSpanNoUnderline;
import soldelia.forum.util.TUtil;

public class EmoticonHandler implements TextWatcher {
    public final EditText mEditor;
    /**
     * Filled by beforeTextChanged and emptied by afterTextChanged during one edit.
     */
    public final ArrayList<ImageSpan> mEmoticonsToRemove = new ArrayList<>();
    /**
     * Collected like the emoticon list, but afterTextChanged only clears it and removes none of
     * its spans.
     */
    public final ArrayList<URLSpan> mAtUserToRemove = new ArrayList<>();
    public OnAtUserTagListener onAtUserTagListener;
    public boolean isAtUserCheck = true;

    public EmoticonHandler(final EditText editor) {
        this(editor, false);
    }

    public EmoticonHandler(final EditText editor, boolean isEnableOnTextChange) {
        mEditor = editor;
        // With false, the caller must register this handler as a text watcher itself, or deleted
        // emoticons leave part of their code behind.
        if(isEnableOnTextChange){
            mEditor.addTextChangedListener(this);
        }

        if(editor instanceof NeoEditText){
            ((NeoEditText) editor).addCursorWatcher(new NeoEditText.CursorWatcher() {
                @Override
                public void onSelectionChanged(int selStart, int selEnd) {
                    Editable edit = mEditor.getEditableText();
                    URLSpan[] spans = edit.getSpans(0, edit.length() - 1, URLSpan.class);
                    for(URLSpan span : spans){
                        int start = edit.getSpanStart(span);
                        int end   = edit.getSpanEnd(span);

                        // A caret from the span's start to its end, both ends included, is pushed
                        // out. For a span over 5 to 12, a caret at 7 is nearer the start (2
                        // against 5) and moves to 4, one place before the span. A caret at 10
                        // moves to 12.
                        if(selStart >= start &&
                           selStart <= end){
                            // Move cursor to nearer one end
                            if(Math.abs(start - selStart) <= Math.abs(end - selStart)){
                                mEditor.setSelection(Math.max(0, start - 1));
                            }else{
                                mEditor.setSelection(end);
                            }
                        }
                    }
                }
            });
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        Editable edit = mEditor.getEditableText();
        for (int i = 0; i < mEmoticonsToRemove.size(); i++) {
            ImageSpan span = mEmoticonsToRemove.get(i);
            // Start and end are read after the edit, so they cover only what remains of the code.
            // A span that was fully erased has start equal to end and needs no delete.
            int start = edit.getSpanStart(span);
            int end = edit.getSpanEnd(span);

            edit.removeSpan(span);
            if (start != end) {
                edit.delete(start, end);
            }
        }
        mEmoticonsToRemove.clear();
        mAtUserToRemove.clear();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only edits that remove text (count above zero) can break a span. A span is recorded when
        // it shares at least one character with start to start+count, so spans that only touch its
        // edges are kept.
        if (count > 0) {
            int end = start + count;
            Editable edit = mEditor.getEditableText();
            ImageSpan[] spans = edit.getSpans(start, end, ImageSpan.class);
            for (ImageSpan span : spans) {
                int spanStart = edit.getSpanStart(span);
                int spanEnd = edit.getSpanEnd(span);
                if (spanStart < end && spanEnd > start) {
                    mEmoticonsToRemove.add(span);
                }
            }
            URLSpan[] atUserSpans = edit.getSpans(start, end, URLSpan.class);
            for (URLSpan aSpan : atUserSpans) {
                int spanStart = edit.getSpanStart(aSpan);
                int spanEnd = edit.getSpanEnd(aSpan);
                if (spanStart < end && spanEnd > start) {
                    mAtUserToRemove.add(aSpan);
                }
            }
        }
    }

    public void disableAtUserCheck(){
        isAtUserCheck = false;
    }

    public void enableAtUserCheck(){
        isAtUserCheck = true;
    }

    public void insert(String mCode, final String mPath) {
        // Does nothing if the image file is missing or the editor has no selection.
        if(!new File(mPath).exists()){
            return;
        }

        int start = mEditor.getSelectionStart();
        int end = mEditor.getSelectionEnd();
        Editable edit = mEditor.getEditableText();

        if (start < 0 || end < 0) {
            return;
        }

        Resources res = mEditor.getContext().getResources();
        BitmapDrawable bmd = new BitmapDrawable(res, GenericDrawable.getFirstFrameBitmap(mPath));
        // Height is 1.5 times the text size and width keeps the aspect ratio. Text size 20 gives
        // height 30, so a 64 by 32 image becomes 60 by 30.
        int inputTextHeight = Math.round(mEditor.getTextSize() * 1.5f);
        bmd.setBounds(0, 0,
                Math.round((float) bmd.getIntrinsicWidth() / (float) bmd.getIntrinsicHeight() *
                        inputTextHeight), inputTextHeight);
        final ImageSpan span = new ImageSpan(bmd, ImageSpan.ALIGN_BOTTOM);

        // insert span
        int oldMsgLen = edit.length();
        edit.replace(start, end, mCode);
        int newMsgLen = edit.length();
        // If start ends up past the new text end, it is moved back by the shrink plus the code
        // length. That value is used only when it falls inside the text.
        if(start > newMsgLen){
            int newStart = start - (oldMsgLen - newMsgLen) - mCode.length();
            if(newStart >= 0 && newStart < newMsgLen){
                TUtil.logError(
                        "Emoticon",
                        String.format(
                                "EmoticonHandler::insert(%s) AFTER replaced, content length changed " +
                                        "[start: %s][oldMsgLen: %s][newMsgLen: %s][newStart: %s]",
                                mCode, start, oldMsgLen, newMsgLen, newStart));
                start = newStart;
            }
        }
        edit.setSpan(span, start, (start + mCode.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void insertAtUser(String fullURL, String displayName) {
        int start = mEditor.getSelectionStart();
        int end = mEditor.getSelectionEnd();
        Editable edit = mEditor.getEditableText();

        final URLSpanNoUnderline span = new URLSpanNoUnderline(("@" + fullURL + " "));
        // The selection is replaced by the name plus a space. When the name lacks a leading @, the
        // link span also covers the one character before the insertion point.
        boolean isShowAtSymbolToUser = !displayName.startsWith("@");
        int addBlank = isShowAtSymbolToUser ? 1 : 0;
        edit.replace(start, end, displayName + " ");
        edit.setSpan(span, start - addBlank, (start + displayName.length()),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Returns at once when checking is off. Both branches after that are empty.
        if(!isAtUserCheck){
            return;
        }

        if(start >= s.length()){
            // Deleting
        }
        else{
            // Normal Inputting
        }
    }

    public void setOnAtUserTagListener(OnAtUserTagListener onAtUserTagListener) {
        this.onAtUserTagListener = onAtUserTagListener;
    }

    public interface OnAtUserTagListener {
        void onTagAdded();
    }
}
