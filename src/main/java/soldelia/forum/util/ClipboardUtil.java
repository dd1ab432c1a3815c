/*
 * Static helpers that classify a string as a url or an email address with Android's Patterns, and
 * read the current clipboard text through ClipboardManager.
 */
package soldelia.forum.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Patterns;

/**
 * Reads the clipboard and tells urls and email addresses apart in copied text.
 */
public class ClipboardUtil {

    /** An http(s) or www. address, the whole text (blanks around it ignored). */
    public static boolean isUrl(String text) {
        if (text == null) return false;
        String s = text.trim();
        // A text with an inner space is refused even when part of it is a url, because the whole
        // text must be the address.
        if (s.isEmpty() || s.contains(" ")) return false;
        String lower = s.toLowerCase(java.util.Locale.ROOT);
        // The prefix is tested on the lower-cased copy, but Patterns.WEB_URL is matched on the
        // original. A bare "example.com" fails the prefix test.
        return (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("www."))
                && Patterns.WEB_URL.matcher(s).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }

    /** The text of the clipboard's first item, null when it holds none. */
    public static String getLastCopiedText(Context context) {
        if (context == null) return null;
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip()) return null;
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return null;
        // coerceToText also turns a non-text item, such as a uri or an intent, into text, so the
        // result isn't limited to plain-text clips.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text != null ? text.toString() : null;
    }
}
