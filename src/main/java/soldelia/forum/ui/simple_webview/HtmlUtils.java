/*
 * Converts forum HTML into styled text for TextViews and pulls linked image URLs out of HTML. Both
 * fromHtml overloads run Android's Html parser and then postprocess, which rebuilds image spans
 * with baseline alignment, recolors user-tag links when that feature is on, and can drop trailing
 * newlines. extractImagesFromHtmlAHref works on its own, with Jsoup on the raw HTML.
 */
package soldelia.forum.ui.simple_webview;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.app.R;
import soldelia.forum.bbcode.NoUnderLineCustomColor_URLSpan;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.FeatureManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlUtils {

    /**
     * Collects the src of images nested inside links, in document order. Jsoup's attr on a
     * selection returns the value from the first matching image, so each link adds one entry.
     * Links to the findpost redirect are skipped, and null or empty input gives an empty list.
     */
    public static List<String> extractImagesFromHtmlAHref(String htmlString) {
        ArrayList<String> imageList = new ArrayList<>();
        if (htmlString != null && !htmlString.isEmpty()) {

            Document doc = Jsoup.parse(htmlString);
            Elements elements = doc.select("a[href]");
            for (Element e : elements) {
                String href = e.attr("href");
                boolean isLinkGo = (href != null && href.contains("/redirect.php?goto=findpost"));
                if ( isLinkGo ){ continue ;}    // don't process <a href go image> e.g. redirect.php?goto=

                Elements imgs = e.select("img");
                if (imgs.size() > 0) {
                    String src = imgs.attr("src");
                    imageList.add(src);
                }
            }

        }
        return imageList;
    }

    /**
     * Null or empty input gives null, not an empty Spanned, and trailing newlines are always
     * trimmed on this path.
     */
    public static Spanned fromHtml(Context context, String str) {
        if (TextUtils.isEmpty(str))
            return null;

        Spanned spanned = Html.fromHtml(str);
        return postprocess(context, spanned, true);
    }

    public static Spanned postprocess(Context context, Spanned spanned, boolean bAllowTrimming) {
        if (null == spanned) return null;

        int iLength = spanned.length();
        if (0 == iLength) return spanned;

        SpannableStringBuilder builder = null;
        // An input that is already a SpannableStringBuilder is changed in place; any other Spanned
        // is copied first.
        if (spanned instanceof SpannableStringBuilder) {
            builder = (SpannableStringBuilder)spanned;
        } else {
            builder = new SpannableStringBuilder(spanned);
        }

        // re-create the image spans with baseline alignment
        ImageSpan[] imageSpans =
                builder.getSpans(0, iLength, ImageSpan.class);
        if (null != imageSpans) {
            for (int idx=0; idx<imageSpans.length; idx++) {
                ImageSpan imageSpan = imageSpans[idx];
                // The replacement keeps the old drawable, range and flags, so it has to be set
                // before the old span is removed, while its start, end and flags can still be
                // read.
                builder.setSpan(
                        new ImageSpan(imageSpan.getDrawable(), DynamicDrawableSpan.ALIGN_BASELINE),
                        builder.getSpanStart(imageSpan),
                        builder.getSpanEnd(imageSpan),
                        builder.getSpanFlags(imageSpan));
                builder.removeSpan(imageSpan);
            }
        }

        // handle colored span for user tag links
        if ( FeatureManager.shouldFeatureOn(context, "user_tag") ){
            URLSpan[] urlSpans = builder.getSpans(0, iLength, URLSpan.class);
            if (null != urlSpans) {
                for (int idx=0; idx<urlSpans.length; idx++) {
                    URLSpan urlSpan = urlSpans[idx];
                    // check if link is from user tag
                    String sURL = urlSpan.getURL();
                    if (!AppUtil.isValidStr(sURL))
                        continue;
                    // A link is recolored only when its URL contains viewpro, uid and usertag=1
                    // all together; a viewpro link without usertag=1 keeps its normal span.
                    if (!sURL.contains("viewpro")||
                            !sURL.contains("uid")||
                            !sURL.contains("usertag=1")) {
                        continue;
                    }

                    NoUnderLineCustomColor_URLSpan customColorSpan =
                            new NoUnderLineCustomColor_URLSpan(urlSpan.getURL(), context.getResources().getColor(R.color.userTagName));

                    customColorSpan.setOnLinkClickListsner(new NoUnderLineCustomColor_URLSpan.OnLinkClickListsner(){
                        @Override
                        public void clicked(String url) {
                            // Clicks navigate only when the context is an Activity; with any other
                            // context they do nothing.
                            if (context instanceof Activity) {
                                NaviManager.handleUrl((Activity) context, url, null, false);
                            }
                        }
                    });

                    builder.setSpan(
                            customColorSpan,
                            builder.getSpanStart(urlSpan),
                            builder.getSpanEnd(urlSpan),
                            builder.getSpanFlags(urlSpan));
                    builder.removeSpan(urlSpan);
                }
            }
        }

        if ( bAllowTrimming ) {
            // drop the trailing new lines
            int iTrimEnd = iLength;
            // Walks back from the end over newline characters: for "abc\n\n" of length 5, idx 4
            // and 3 are newlines, so iTrimEnd ends at 3.
            for (int idx = builder.length() - 1; idx >= 0 && builder.charAt(idx) == '\n'; idx--) {
                iTrimEnd = idx;
            }

            // With no trailing newline the builder is returned as is, without a copy.
            if (iTrimEnd == iLength) {
                return builder;
            }
            iLength = iTrimEnd;
        }

        // With trimming off this still copies the whole text into a new builder.
        SpannableStringBuilder trimmedBuilder = new SpannableStringBuilder(builder, 0, iLength);

        return trimmedBuilder;

    }

    public static CharSequence fromHtml(Context _context,
                                        String source, Html.ImageGetter imageGetter,
                                        Html.TagHandler tagHandler) {

        // Trimming of trailing newlines defaults to on.
        return fromHtml(_context,source, imageGetter, tagHandler, true);

    }

    public static CharSequence fromHtml(Context _context,
                                        String source, Html.ImageGetter imageGetter,
                                        Html.TagHandler tagHandler, boolean bAllowTrimming) {
        if (TextUtils.isEmpty(source)){
            return null;
        }

        Spanned spanned = Html.fromHtml(source, imageGetter, tagHandler);
        return postprocess(_context, spanned, bAllowTrimming);
    }

}
