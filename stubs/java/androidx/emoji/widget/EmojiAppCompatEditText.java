/* A working replacement of androidx.emoji's EmojiAppCompatEditText (androidx.emoji is not served): the platform draws emoji itself on the API levels this app runs on, so it is the AppCompat edit text. */
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Unlike the androidx.emoji widget, no text passes through EmojiCompat here.
 */
public class EmojiAppCompatEditText extends AppCompatEditText {
    public EmojiAppCompatEditText(Context context) { super(context); }

    public EmojiAppCompatEditText(Context context, AttributeSet attrs) { super(context, attrs); }

    public EmojiAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
