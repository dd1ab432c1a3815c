/* A working replacement of androidx.emoji's EmojiTextView (androidx.emoji is not served): the platform draws emoji itself on the API levels this app runs on, so it is the AppCompat text view. */
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Unlike the androidx.emoji widget, no text passes through EmojiCompat here.
 */
public class EmojiTextView extends AppCompatTextView {
    public EmojiTextView(Context context) { super(context); }

    public EmojiTextView(Context context, AttributeSet attrs) { super(context, attrs); }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
