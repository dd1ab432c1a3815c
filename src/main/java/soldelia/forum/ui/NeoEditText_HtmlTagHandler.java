/*
 * Turns the custom tags Html.fromHtml hands over (strike or s, quote, quotecenter, watermark and
 * url_img) into spans on the output being built. Paired tags use a marker scheme: the opening tag
 * leaves a zero-length span flagged SPAN_MARK_MARK at the current end, and the closing tag finds
 * the latest such marker through getLast, removes it and, if text was added in between, sets the
 * real span over that range. Finished spans no longer carry the marker flag, so nested tags of one
 * kind close innermost first. url_img is handled only on opening, inserting one placeholder
 * character that carries an image span built from the tag's attributes, read by reflection.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.AlignmentSpan;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import com.litesuits.android.log.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import soldelia.forum.app.R;
import soldelia.forum.bbcode.TEditorImage;
import soldelia.forum.bbcode.URLImageSpan;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.ui.simple_webview.CustomQuoteSpan;
import soldelia.forum.util.TUtil;

import org.xml.sax.XMLReader;

public class NeoEditText_HtmlTagHandler implements Html.TagHandler {
    public Context activity;
    /**
     * Passed to each image span; only the five-argument constructor sets it, so with the
     * one-argument constructor it stays null and the width limit stays 0.
     */
    public TextView mTv;
    public int mMaxPicWidth;
    public boolean isQuickReply = false;

    public NeoEditText_HtmlTagHandler(Context context){
        activity = context;
    }

    public NeoEditText_HtmlTagHandler(Context context, int pic_max_width, ArrayList<TAttachment> attachmen_info_list, TextView textview, boolean isQuickReply) {
        this.activity = context;
        this.mTv = textview;
        this.mMaxPicWidth = pic_max_width;
        this.isQuickReply = isQuickReply;
    }

    /**
     * Walks the spans of the given kind from the end of the array and returns the first still
     * flagged SPAN_MARK_MARK, that is an opened tag not yet closed; returns null when there is
     * none or when getSpans throws.
     */
    public final Object getLast(Editable text, Class kind) {
        Object[] spans = null;
        try {
            spans = text.getSpans(0, text.length(), kind);
        }catch(Exception e){
            TUtil.printException(e);
            spans = null;
        }catch(Error e){
            TUtil.printError(e);
            spans = null;
        }

        if (spans != null && spans.length > 0) {
            for (int i = spans.length; i > 0; i--) {
                if (text.getSpanFlags(spans[i - 1]) == Spannable.SPAN_MARK_MARK) {
                    return spans[i - 1];
                }
            }
        }

        return null;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        tag = TUtil.Null2Str(tag);
        TUtil.printMessage("AS", String.format("handleTag(): tag[%1$s], opening=%2$s", tag, opening));

        // Example: after "ab" the opening tag marks position 2; after "cd" the closing tag at
        // length 4 replaces the marker with a strikethrough over 2..4. An empty pair leaves no
        // span, since the start then equals the length.
        if (tag.equalsIgnoreCase("strike") || tag.equalsIgnoreCase("s")) {
            if (output != null) {
                int len = output.length();
                if (opening) {
                    output.setSpan(new StrikethroughSpan(), len, len, Spannable.SPAN_MARK_MARK);
                } else {
                    Object obj = getLast(output, StrikethroughSpan.class);
                    int where = output.getSpanStart(obj);
                    output.removeSpan(obj);
                    if (where != len) {
                        output.setSpan(new StrikethroughSpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } else if (tag.equalsIgnoreCase("quote")) {
            processCustomQuote(opening, output);
        } else if (tag.equalsIgnoreCase("quotecenter")) {
            processCenterQuote(opening, output);
        } else if (tag.equalsIgnoreCase("watermark")) {
            processAlignRight(opening, output);
        } else if (tag.equalsIgnoreCase("url_img")){
            TUtil.printMessage("AS", String.format("entered!!::handleTag(): tag[%1$s], opening=%2$s", tag, opening));
            // Only the opening tag does anything; a closing url_img tag is ignored, so no text
            // between the tags is wrapped by the image.
            if (opening)
                processURLImageSpan(opening, output, xmlReader, this.isQuickReply);
        }
    }

    /**
     * Same marker scheme as strike, using ALIGN_OPPOSITE, which lays the closed range against the
     * edge opposite the text direction.
     */
    public final void processAlignRight(boolean opening, Editable output) {
        if (output != null) {
            int len = output.length();
            if (opening) {
                output.setSpan(
                        new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
                        len, len, Spannable.SPAN_MARK_MARK);
            } else {
                Object obj = getLast(output, AlignmentSpan.Standard.class);
                int where = output.getSpanStart(obj);
                output.removeSpan(obj);
                if (where != len) {
                    output.setSpan(
                            new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
                            where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * handleTag receives no attributes, so this reaches into the reader's private fields: the
     * element being built, its attribute object, and that object's data array and count. The data
     * array is read as five strings per attribute, index i*5+1 as the name and i*5+4 as the value;
     * with two attributes it reads indices 1, 4, 6 and 9. Any exception, such as a missing field,
     * makes it return null rather than a partial map.
     */
    public final HashMap<String, String> processAttributes(final XMLReader xmlReader) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            // ok so, we have to do first, some reflection to get Attributes
            // first get the the element
            Field f_theNewElement = xmlReader.getClass().getDeclaredField(
                    "theNewElement");
            if (f_theNewElement == null)
                return null;
            f_theNewElement.setAccessible(true);
            Object elementObj = f_theNewElement.get(xmlReader);
            if (elementObj == null)
                return null;
            // now the attributes in the element
            Field f_theAtts = elementObj.getClass().getDeclaredField("theAtts");
            if (f_theAtts == null)
                return null;
            f_theAtts.setAccessible(true);
            Object attsObj = f_theAtts.get(elementObj);
            if (attsObj == null)
                return null;
            // now the data array in atts
            Field f_data = attsObj.getClass().getDeclaredField("data");
            if (f_data == null)
                return null;
            f_data.setAccessible(true);
            String[] datas = (String[]) f_data.get(attsObj);
            if (datas == null)
                return null;
            // now the int length in atts
            Field f_length = attsObj.getClass().getDeclaredField("length");
            if (f_length == null)
                return null;
            f_length.setAccessible(true);
            int len = (Integer) f_length.get(attsObj);

            // Save the attributes for future use
            for (int i = 0; i < len; i++) {
                map.put(datas[i * 5 + 1], datas[i * 5 + 4]);
            }
        } catch (Exception e) {

            e.printStackTrace();
            map = null;
        }

        return map;
    }

    /**
     * Shares the CustomQuoteSpan marker with quote, so a closing tag of either kind ends the
     * latest open marker of both. Closing sets two spans on the same range: a quote span and a
     * centring span.
     */
    public final void processCenterQuote(boolean opening, Editable output) {
        if (output != null && activity != null) {
            int len = output.length();
            if (opening) {
                output.setSpan(new CustomQuoteSpan(activity), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                Object obj = getLast(output, CustomQuoteSpan.class);
                int where = output.getSpanStart(obj);
                output.removeSpan(obj);
                if (where != len) {
                    output.setSpan(new CustomQuoteSpan(activity, 10), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    output.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    public final void processCustomQuote(boolean opening, Editable output) {
        if (output != null && activity != null) {
            int len = output.length();
            if (opening) {
                output.setSpan(new CustomQuoteSpan(activity), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                Object obj = getLast(output, CustomQuoteSpan.class);
                int where = output.getSpanStart(obj);
                output.removeSpan(obj);
                if (where != len) {
                    // Fallback colour used only when the context has no resources; otherwise the
                    // colour resource replaces it.
                    int quoteBgColor = 0x99ffffff;
                    if (activity.getResources() != null)
                        quoteBgColor = activity.getResources().getColor(R.color.quoteBorder);

                    output.setSpan(
                            new CustomQuoteSpan(activity, quoteBgColor, 10)
                            ,where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    public final synchronized void processURLImageSpan(boolean opening, Editable output, XMLReader xmlReader, boolean isQuickReply)
    {
        Log.d("URLImageSpan", "processURLImageSpan()");
        HashMap<String, String> attr = null;
        TEditorImage imageInfo = null;
        // Without a reader, or when reflection fails, attr stays null and the image span is built
        // with null image info.
        if (xmlReader != null){
            attr = processAttributes(xmlReader);
        }
        if (attr != null){
            imageInfo = new TEditorImage(attr.get("src"), attr.get("width"), attr.get("height"), attr.get("redirect"));
            TUtil.log("imageInfo >>> "+imageInfo.toString());
            TUtil.log("mMaxPicWidth >>> "+mMaxPicWidth);
        }

        float force_scale = 0;
        int len = 0;
        // The insertion point is taken before the placeholder is appended; with an output of
        // length 7 the character lands at 7 and the span covers 7..8.
        len = output.length();

        Log.d("URLImageSpan", "processURLImageSpan()::opening = "+opening);
        Log.d("URLImageSpan", "processURLImageSpan()::output = "+output);
        Log.d("URLImageSpan", "processURLImageSpan()::where = "+len);

        // Object replacement character that the image span is attached to
        output.append("\uFFFC");

        Log.d("URLImageSpan", "processURLImageSpan()::len = "+output.length());

        // The factor depends only on the quick-reply flag, which handleTag passes from this
        // handler's field.
        force_scale = URLImageSpan.getImageWidthForceScaleFactor(isQuickReply);
        Log.d("URLImageSpan", "processURLImageSpan()::force_scale = "+force_scale);

        output.setSpan(new URLImageSpan(activity, imageInfo, mMaxPicWidth, mTv, force_scale), len, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
