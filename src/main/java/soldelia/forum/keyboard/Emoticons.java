/*
 * Holds a static list of emoticons, each a literal code with its image file, and turns matching
 * text into image spans. init fills the list only when it is empty, reload always rebuilds it, and
 * getSmiledText loads it on first use. getSmiledText scans a Spannable once per emoticon. It skips
 * matches inside user name tags or partly covered by an existing image, and attaches an ImageSpan
 * backed by a GenericDrawable decoded from the emoticon's file.
 */
package soldelia.forum.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soldelia.forum.bbcode.UserNameTagSpan;
import soldelia.forum.dto.TConfigSmilies;
import soldelia.forum.ui.simple_webview.EmoticonManager;
import soldelia.forum.util.ConfigSmiliesManager;

public class Emoticons {
    public static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Shared by all callers and kept in configuration order. A later code whose match wholly
     * covers an earlier image span replaces that span. A match that only partly overlaps an image
     * is skipped.
     */
    public static ArrayList<Smiley> emoticonList = new ArrayList<>();

    /**
     * Returns the selected icon and then the normal icon from the button folder of the app's
     * private emoticon directory. Returns null when the directory or either image is missing.
     */
    public static Drawable[] getEmoticonTabIcon(Context ctx){
        File directory = ctx.getDir("emoticon", Context.MODE_PRIVATE);
        if(!directory.exists()){
            return null;
        }

        Drawable selectedDrawable
                = Drawable.createFromPath(directory.getPath() + "/button/tab_selected.png");
        Drawable normalDrawable
                = Drawable.createFromPath(directory.getPath() + "/button/tab.png");

        if((selectedDrawable == null) || (normalDrawable == null)){
            return null;
        }

        return new Drawable[]{
                selectedDrawable,
                normalDrawable
        };
    }

    public static boolean getSmiledText(Context context, Spannable spannable, boolean isAnim, int duration, int dstHeightPx) {
        boolean hasChanges = false;
        if (emoticonList.size() == 0) {
            reload(context);
        }
        for (Smiley smiley : emoticonList) {
            Matcher matcher = smiley.getPattern().matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                // Matches lying wholly inside a user name tag stay as text.
                for (UserNameTagSpan span : spannable
                        .getSpans(0, spannable.length() - 1, UserNameTagSpan.class)) {
                    if (spannable.getSpanStart(span) <= matcher.start()
                            && spannable.getSpanEnd(span) >= matcher.end()) {
                        set = false;
                        break;
                    }
                }
                if (set) {
                    set = true;
                    // Image spans fully inside the match are removed so they can be replaced. One
                    // that reaches outside the match stops the replacement, but spans removed
                    // before it stay removed.
                    for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                        if (spannable.getSpanStart(span) >= matcher.start()
                                && spannable.getSpanEnd(span) <= matcher.end()) {
                            spannable.removeSpan(span);
                        } else {
                            set = false;
                            break;
                        }
                    }
                    if (set) {
                        hasChanges = true;
                        GenericDrawable drawable = new GenericDrawable(context);
                        // setDstHeightPx scales the height by 1.5, so 20 px gives 30 px tall
                        // images.
                        drawable.setDstHeightPx(dstHeightPx);
                        try {
                            drawable.decodeFile(new File(smiley.getFilepath()), isAnim, duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        spannable.setSpan(new ImageSpan(drawable.getDrawable(), ImageSpan.ALIGN_BOTTOM),
                                matcher.start(),
                                matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                }
            }
        }
        // True if at least one image span was set.
        return hasChanges;
    }

    public static void init(Context ctx) {
        // Loads only into an empty list, so repeat calls keep the current entries. Use reload to
        // pick up a changed configuration.
        if (emoticonList.size() > 0) {
            return;
        }

        // Initialize Emoticon
        List<TConfigSmilies> cfssList = ConfigSmiliesManager.getAllSmiliesList(ctx);

        for (TConfigSmilies cfss : cfssList) {
            String code = cfss.getCode();
            String url = cfss.getUrl();
            File emoticon = EmoticonManager.getFileEmoticon(ctx, url);
            String filePath = emoticon.getAbsolutePath();
            String hash = "";

            // Pattern.quote makes the code match literally, so characters such as ( or * in a
            // smiley code are not treated as regex syntax.
            Smiley smiley = new Smiley(code, Pattern.compile(Pattern.quote(code)), filePath, hash);
            emoticonList.add(smiley);
        }
    }

    public static Spannable newSpannable(CharSequence str) {
        return spannableFactory.newSpannable(str);
    }

    /**
     * Rebuild the emoticon list from the configured smilies
     */
    public static void reload(Context context) {
        // Create the list if it is missing
        if (emoticonList == null) {
            emoticonList = new ArrayList<>();
        }
        // Clearing first keeps a reload from appending to the old entries.
        if (emoticonList.size() > 0) {
            emoticonList.clear();
        }

        List<TConfigSmilies> smiliesList = ConfigSmiliesManager.getAllSmiliesList(context);
        for (TConfigSmilies smilies : smiliesList) {
            String code = smilies.getCode();
            String url = smilies.getUrl();
            File smiliesFile = EmoticonManager.getFileEmoticon(context, url);
            String filePath = smiliesFile.getAbsolutePath();
            String hash = "";
            Smiley smiley = new Smiley(code, Pattern.compile(Pattern.quote(code)), filePath, hash);
            emoticonList.add(smiley);
        }
    }

    public static Spannable getSmiledText(Context context, CharSequence text, boolean isAnim, int duration, int dstHeightPx) {
        // Copies the text into a new Spannable so the caller's text gets no spans. The boolean
        // result is dropped.
        Spannable spannable = spannableFactory.newSpannable(text);
        getSmiledText(context, spannable, isAnim, duration, dstHeightPx);
        return spannable;
    }

    /**
     * One emoticon: tag is the code text, pattern is its literal matcher and filepath is the local
     * image used to draw it.
     */
    public static class Smiley {
        public String tag;
        public Pattern pattern;
        public String filepath;
        public String url;

        public Smiley() {
        }

        public Smiley(String tag, Pattern pattern, String filepath, String url) {
            this.tag = tag;
            this.pattern = pattern;
            this.filepath = filepath;
            this.url = url;
        }

        public String getFilepath() {
            return filepath;
        }

        public void setFilepath(String filepath) {
            this.filepath = filepath;
        }

        public Pattern getPattern() {
            return pattern;
        }

        public void setPattern(Pattern pattern) {
            this.pattern = pattern;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "Smiley{" +
                    "tag='" + tag + '\'' +
                    ", pattern=" + pattern +
                    ", filepath='" + filepath + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
