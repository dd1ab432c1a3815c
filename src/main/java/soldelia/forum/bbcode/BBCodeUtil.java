/*
 * Converts between Android styled text and forum BBCode in both directions. Outgoing,
 * spanTextToBBcode copies the text and wraps bare web URLs in [url] tags. It then loops, each pass
 * taking the spans that share the first listed span's range and letting replaceSpanTag swap that
 * range for nested tags, until no convertible span is left. saveBBCodeIntoPostDraft stores that
 * result together with attachment lists read from spans. Incoming, the *_to_Span methods scan a
 * TextView's text for tags such as [local], [attach], [video], [taguid] and [ogimg], lay custom
 * spans over the matched ranges and set the text back. The class keeps no mutable state.
 */
package soldelia.forum.bbcode;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SuggestionSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soldelia.forum.app.R;
import soldelia.forum.dto.PostDraft;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.dto.TOGImage;
import soldelia.forum.dto.TUserNameTag;
import soldelia.forum.keyboard.ImgAttachmentSpan;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ClipboardUtil;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

public class BBCodeUtil {
    private static final String TAG_LOG = "BBCodeUtil";

    /**
     * Group 1 is everything after "video=" up to the first ']', and group 2 is everything up to
     * the next '['. So neither group can itself contain a bracket.
     */
    public static final String REGEX_BBCODE_VIDEO_PATTERN = "\\[video=([^\\]]+)\\]([^\\[]+)\\[\\/video\\]";
    public static final String BBCODE_VIDEO_PATTERN = "[video=%1$s]%2$s[/video]";
    public static final String BBCODE_REMOTE_ATTACH_IMG_PATTERN = "[attachimg]%s[/attachimg]";
    public static final String BBCODE_REMOTE_ATTACH_PATTERN = "[attach]%s[/attach]";
    /**
     * Group 1 is the digit-only uid and may be empty. Group 2 is any text up to the first closing
     * [/taguid], so two tags on one line are matched separately rather than as one long match.
     */
    public static final String REGEX_BBCODE_USERNAME_TAG_PATTERN = "\\[taguid=([0-9]*)]((?:(?!\\[\\/taguid\\]).)*)\\[\\/taguid]";
    /**
     * The formatted tag ends with a trailing space after [/taguid].
     */
    public static final String BBCODE_USERNAME_TAG_PATTERN = "[taguid=%1$s]%2$s[/taguid] ";
    public static final String BBCODE_USERNAME_TAG_UID_PATTERN = "\\[taguid=%1$s\\]";
    public static final String BBCODE_URL_IMAGE_PATTERN = "[img%1$s]%2$s[/img]";
    /**
     * The %s is filled with an attachment id before compiling. The id is inserted as-is into the
     * regex.
     */
    public static final String REGEX_BBCODE_REMOTE_ATTACH_IMG_PATTERN = "\\[attachimg\\]%s\\[\\/attachimg\\]";
    public static final String REGEX_BBCODE_REMOTE_ATTACH_PATTERN = "\\[attach\\]%s\\[\\/attach\\]";
    /**
     * Holds no %s placeholder, so String.format in ogImgFromUrl_to_Span returns it unchanged
     * (extra arguments are ignored). It therefore matches every [ogimg] tag, whatever its URL.
     */
    public static final String REGEX_BBCODE_OG_IMG_FROM_URL_IMG_PATTERN = "\\[ogimg]((?:(?!\\[\\/ogimg\\]).)*)\\[\\/ogimg]";
    public static PostDraft saveBBCodeIntoPostDraft(Spannable spannable, PostDraft postDraft) {
        // Defaults to overwriting the draft content and keeping underline spans in the source
        // text.
        return saveBBCodeIntoPostDraft(spannable, postDraft, true, false);
    }
    /**
     * Fills the draft from the spans of the edited text. A null draft is replaced by a new one,
     * and a null spannable returns the draft untouched.
     */
    public static PostDraft saveBBCodeIntoPostDraft(Spannable spannable, PostDraft postDraft, boolean setContent,
                                                    boolean removeUnderlineSpans) {
        if(spannable==null) return postDraft;
        if(postDraft==null) postDraft = new PostDraft();
        // With setContent false, only the attachment fields below are refreshed and the stored
        // content stays as it was.
        if(setContent) postDraft.setContent(spanTextToBBcode(spannable, removeUnderlineSpans));
        postDraft.setLocalAttachments(getLocalAttachmentList(spannable));
        // Remote attachments that the draft knew of but whose RemoteImgAttachmentSpan is no longer
        // in the text are marked for deletion by aid. If the draft's remote list is empty,
        // getDeleteAidList returns null and any earlier delete list is left in place.
        if(postDraft.getRemoteAttachments()!=null) {
            ArrayList<TAttachment> aidList = getRemoteAttachmentList(spannable);
            ArrayList<String> deleteAidList = getDeleteAidList(postDraft.getRemoteAttachments(), aidList);
            if(deleteAidList!=null) postDraft.setDeleteAids(deleteAidList);
        }
        postDraft.setVideoAttachments(getVideoAttachmentList(spannable));
        return postDraft;
    }

    /**
     * Lists the seven span types for which replaceSpanTag emits tags. spanTextToBBcode stops once
     * only spans outside this list remain, so widening it changes when that loop ends.
     */
    public static boolean isThisSpanNeedToHandle(CharacterStyle targetSpan) {
        return (targetSpan instanceof StyleSpan) ||
                (targetSpan instanceof ForegroundColorSpan) ||
                (targetSpan instanceof URLSpan) ||
                (targetSpan instanceof RelativeSizeSpan) ||
                (targetSpan instanceof UnderlineSpan) ||
                (targetSpan instanceof StrikethroughSpan) ||
                (targetSpan instanceof URLImageSpan);
    }

    /**
     * Snapshot of one span with the offsets and covered text read when it was grouped. The values
     * do not follow later edits to the builder.
     */
    public static class SpanEntity {
        public CharacterStyle span;
        public int start;
        public int end;
        public String contentStr;

        public SpanEntity(CharacterStyle span, int start, int end, String contentStr) {
            this.span = span;
            this.contentStr = contentStr;
            this.start = start;
            this.end = end;
        }

        public String getContentStr() {
            return contentStr;
        }

        public int getEnd() {
            return end;
        }

        public CharacterStyle getSpan() {
            return span;
        }

        public int getStart() {
            return start;
        }

        public void setContentStr(String contentStr) {
            this.contentStr = contentStr;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public void setSpan(CharacterStyle span) {
            this.span = span;
        }

        public void setStart(int start) {
            this.start = start;
        }
    }

    /**
     * Rewrites one group of spans that all cover exactly [spanNonSameStart, spanNonSameEnd). The
     * tag string is built from the last entity outward: the last entity wraps its own text, and
     * each earlier one wraps what was built so far. Example for [bold, red color] over "hi": i=1
     * gives [color=#FF0000]hi[/color], then i=0 gives [b][color=#FF0000]hi[/color][/b]. Every span
     * in the group is removed and the range is replaced, which changes the builder's length.
     */
    public static SpannableStringBuilder replaceSpanTag(SpannableStringBuilder sb, int spanNonSameStart,
                                                                  int spanNonSameEnd,
                                                                  ArrayList<SpanEntity> spanGroup) {
        /**
         * representSpan: 最外層的span;
         **/
        CharacterStyle representSpan = spanGroup.get(spanGroup.size() - 1).getSpan();
        TUtil.logError(TAG_LOG, String.format("spanTextToBBcode replaceSpanTag spanStart[%s] spanEnd[%s] handle span[%s]",
                spanNonSameStart, spanNonSameEnd, representSpan.getClass().getSimpleName()));
        /**
         * Not every CharacterStyle is converted to BBCode.
         * StyleSpan, ForegroundColorSpan, URLSpan, RelativeSizeSpan, UnderlineSpan, StrikethroughSpan and
         * URLImageSpan can be handled; all other spans are skipped.
         **/
        if((representSpan instanceof ImgAttachmentSpan) || (representSpan instanceof OGImgSpan)
                || (representSpan instanceof UserNameTagSpan) ||(representSpan instanceof SuggestionSpan)) {
            // These span types are filtered out by spanTextToBBcode before grouping, so through
            // that caller this branch is not reached. The builder is returned with the spans still
            // attached.
            return sb;
        } else if(!isThisSpanNeedToHandle(representSpan)) {
            String contentStr = spanGroup.get(spanGroup.size() - 1).getContentStr();
            TUtil.logError(TAG_LOG, String.format("spanTextToBBcode replaceSpanTag unhandled contentStr [%s]", contentStr));
            // Removing the group's spans lets the caller's loop move on. The covered text stays
            // in sb as it is.
            for(SpanEntity entity : spanGroup) sb.removeSpan(entity.getSpan());
            return sb;
        } else {
            // Only the last (representative) entity appends text to tagStr. Every other entity
            // wraps the current tagStr, so the group's content appears once.
            String tagStr = "";
            for (int i = spanGroup.size() - 1; i >= 0; i--) {
                boolean isRepresentSpan = (i == spanGroup.size() - 1);
                CharacterStyle cs = spanGroup.get(i).getSpan();

                if(cs instanceof StyleSpan) {
                    SpanEntity entity = spanGroup.get(i);
                    if (entity.getSpan() instanceof StyleSpan) {
                        StyleSpan ss = (StyleSpan) entity.getSpan();
                        // Styles other than bold, italic and bold-italic fall back to "%s" and
                        // pass the content through without tags.
                        String formatStr = "%s";
                        switch (ss.getStyle()) {
                            case Typeface.BOLD:
                                formatStr = "[b]%s[/b]"; break;
                            case Typeface.ITALIC:
                                formatStr = "[i]%s[/i]"; break;
                            case Typeface.BOLD_ITALIC:
                                formatStr = "[b][i]%s[/i][/b]"; break;
                        }
                        if(isRepresentSpan)
                            tagStr = tagStr + String.format(formatStr, entity.getContentStr());
                        else
                            tagStr = String.format(formatStr, tagStr);
                    }
                }else if(cs instanceof ForegroundColorSpan) {
                    SpanEntity entity = spanGroup.get(i);
                    if (entity.getSpan() instanceof ForegroundColorSpan) {
                        ForegroundColorSpan fcs = (ForegroundColorSpan) entity.getSpan();
                        String formatStr = "[color=%1$s]%2$s[/color]";
                        // Drops the alpha byte and prints six upper-case hex digits, e.g.
                        // 0x80FF0000 becomes "#FF0000".
                        String rgbStr = String.format("#%06X", (0xFFFFFF & fcs.getForegroundColor()));
                        String contentStr = entity.getContentStr();
                        if(isRepresentSpan)
                            tagStr = tagStr + String.format(formatStr, rgbStr, contentStr);
                        else
                            tagStr = String.format(formatStr, rgbStr, tagStr);
                    }
                } else if(cs instanceof URLSpan) {
                    SpanEntity entity = spanGroup.get(i);
                    if (entity.getSpan() instanceof URLSpan) {
                        URLSpan urls = (URLSpan) entity.getSpan();
                        String formatStr = "[url%1$s]%2$s[/url]";
                        String argStr = "";
                        String urlStr = urls.getURL().trim();
                        String contentStr = entity.getContentStr().trim();
                        if(!urlStr.equals(contentStr)) {
                            argStr = "=" + urlStr;
                            urlStr = contentStr;
                        }
                        // Only WEB URL can have BBCode []...[/...];
                        if(!isWebURL(urls.getURL().trim())) {
                            TUtil.logError(TAG_LOG, "addURLSpanTag() It is not type of WEB URL, return content without formatting.");
                            if(isRepresentSpan) tagStr += contentStr;
                            continue;
                        }
                        if(isRepresentSpan)
                            tagStr = tagStr + String.format(formatStr, argStr, urlStr);
                        else
                            tagStr = String.format(formatStr, "=" + urls.getURL().trim(), tagStr);
                    }
                }else if(cs instanceof RelativeSizeSpan) {
                    SpanEntity entity = spanGroup.get(i);
                    if (entity.getSpan() instanceof RelativeSizeSpan) {
                        RelativeSizeSpan rss = (RelativeSizeSpan) entity.getSpan();
                        String formatStr = "[h%1$s]%2$s[/h%3$s]";
                        // The header level is derived from the size factor: 1.0 gives (1.6 - 1.0)
                        // * 10 = 6, so [h6]. The cast truncates toward zero.
                        int hSize = (int) ((1.6f - rss.getSizeChange()) * 10);
                        // Leading and trailing whitespace of the covered text is dropped from the
                        // output. The same holds for underline and strikethrough below.
                        String contentStr = entity.getContentStr().trim();
                        if(isRepresentSpan)
                            tagStr = tagStr + String.format(formatStr, hSize + "", contentStr, hSize + "");
                        else
                            tagStr = String.format(formatStr, hSize + "", tagStr, hSize + "");
                    }
                }else if(cs instanceof UnderlineSpan) {
                    SpanEntity entity = spanGroup.get(i);
                    if (entity.getSpan() instanceof UnderlineSpan) {
                        String formatStr = "[u]%s[/u]";
                        String contentStr = entity.getContentStr().trim();
                        if(isRepresentSpan)
                            tagStr = tagStr + String.format(formatStr, contentStr);
                        else
                            tagStr = String.format(formatStr, tagStr);
                    }
                }else if(cs instanceof StrikethroughSpan) {
                    SpanEntity entity = spanGroup.get(i);
                    if (entity.getSpan() instanceof StrikethroughSpan) {
                        String formatStr = "[s]%s[/s]";
                        String contentStr = entity.getContentStr().trim();
                        if(isRepresentSpan)
                            tagStr = tagStr + String.format(formatStr, contentStr);
                        else
                            tagStr = String.format(formatStr, tagStr);
                    }
                } else if(cs instanceof URLImageSpan) {
                    SpanEntity entity = spanGroup.get(i);
                    if (entity.getSpan() instanceof URLImageSpan) {
                        URLImageSpan uis = (URLImageSpan) entity.getSpan();
                        String formatStr = "[img%1$s]%2$s[/img]";
                        String argStr;
                        String horizontalStr = uis.getImageInfo().getWidth();
                        String verticalStr = uis.getImageInfo().getHeight();
                        if(horizontalStr!=null && verticalStr!=null)
                            argStr = "=" + horizontalStr + "," + verticalStr;
                        else
                            argStr = "";
                        // tagStr is assigned outright rather than wrapped, so anything built from
                        // later entities is replaced by the image tag. Width and height are
                        // written as "=w,h" only when both are present.
                        tagStr = String.format(formatStr, argStr, uis.getImageInfo().getUrl());
                        String redirectStr = uis.getImageInfo().getRedirect();
                        // A non-empty redirect wraps the image tag in [url=redirect], making the
                        // image a link.
                        if(TUtil.Null2Str(redirectStr).length() > 0) {
                            formatStr = "[url%1$s]%2$s[/url]";
                            argStr = "=" + redirectStr;
                            tagStr = String.format(formatStr, argStr, tagStr);
                        }
                    }
                }
            }
            TUtil.logError(TAG_LOG, String.format("spanTextToBBcode replaceSpanTag isThisSpanNeedToHandle tagStr [%s]", tagStr));
            for (SpanEntity entity : spanGroup) {
                sb.removeSpan(entity.getSpan());
                // For an image span, the covered range is first collapsed to a single space. The
                // end is moved to start + 1, so the final replace swaps just that one character
                // for tagStr.
                if(entity.getSpan() instanceof URLImageSpan) { sb.replace(spanNonSameStart, spanNonSameEnd, " "); spanNonSameEnd = spanNonSameStart + 1; }
            }
            sb.replace(spanNonSameStart, spanNonSameEnd, tagStr);
            return sb;
        }
    }

    public static String spanTextToBBcode(Spannable spannable) {
        return spanTextToBBcode(spannable, true);
    }

    /**
     * With removeUnderlineSpans true, UnderlineSpans are removed from the caller's own spannable,
     * not only from the working copy. [u] tags can then come only when the flag is false.
     */
    public static String spanTextToBBcode(Spannable spannable, boolean removeUnderlineSpans) {
        if(removeUnderlineSpans && spannable!=null) {
            UnderlineSpan uss[] = spannable.getSpans(0, spannable.length(), UnderlineSpan.class);
            if(uss!=null && uss.length>0) {
                for (UnderlineSpan us : uss) {
                    if (us == null) continue;
                    spannable.removeSpan(us);
                }
            }
            TUtil.logError(TAG_LOG, String.format("removeUnderlineSpans() total: %s", uss.length));
        }

        // All further edits go to this copy. Its offsets change with every replace, which is why
        // spans are re-read on each pass below.
        SpannableStringBuilder sb = new SpannableStringBuilder(spannable);
        Matcher matcher = Patterns.WEB_URL.matcher(sb);
        int lastBBCodeWEBURLEndPoint = -1;
        // First pass: bare web URLs that no URLSpan covers are wrapped as [url]...[/url]. Image
        // URLs are written back unchanged, and hosts containing vod2.myqcloud.com are left alone.
        while (matcher.find()) {
            String matchStr = matcher.group();
            int i = matcher.start();
            int j = matcher.end();
            // After a replacement the matcher restarts at 0 on the changed text. Matches starting
            // at or before the previous end j are skipped, and that range includes the URL just
            // wrapped, since it now starts 5 characters later.
            if(i <= lastBBCodeWEBURLEndPoint) continue;
            // Skip WEB URL text which has already been formatted with URLSpan;
            URLSpan urlspan[] = sb.getSpans(i, j, URLSpan.class);
            if(urlspan==null || urlspan.length==0) {
                TUtil.log(TAG_LOG, String.format("spanTextToBBcode WEB_URL urlTag[%s], range[%s, %s]", matchStr, i, j));
                Uri uri = Uri.parse(matchStr);
                if(uri!=null && uri.getHost()!=null && uri.getHost().contains("vod2.myqcloud.com")) {
                    TUtil.logError(TAG_LOG, String.format("spanTextToBBcode VIDEO UPLOAD use, SKIP this urlTag[%s], range[%s, %s]", matchStr, i, j));
                    continue;
                }
                boolean isUrl = isWebURL(matchStr);
                boolean isImageUrl = AppUtil.isImageUrl(matchStr);
                // Image URLs are not pre-processed into BBCode;
                if(isImageUrl) isUrl = false;
                if(isUrl) {
                    String formatStr = "[url%1$s]%2$s[/url]";
                    String argStr = "";
                    matchStr = String.format(formatStr, argStr, matchStr);
                }
                sb.replace(i, j, matchStr);
                // A new matcher is needed because the old one is bound to the text before the
                // replacement.
                matcher = Patterns.WEB_URL.matcher(sb);
                lastBBCodeWEBURLEndPoint = j;
            }
        }

        // Each pass handles exactly one group of spans with identical range and then starts over.
        // Every pass removes at least that group's spans, so the loop ends.
        while (true) {
            CharacterStyle baseSpanArr[] = sb.getSpans(0, sb.length(), CharacterStyle.class);
            ArrayList<CharacterStyle> filterSpanArr = new ArrayList<CharacterStyle>();
            if (baseSpanArr.length > 0) {
                for (int i = 0; i < baseSpanArr.length; i++) {
                    // It is meaningless to convert image attachment span to BBCode;
                    if ((baseSpanArr[i] instanceof SuggestionSpan) ||
                            (baseSpanArr[i] instanceof UserNameTagSpan) ||
                            (baseSpanArr[i] instanceof OGImgSpan) ||
                            (baseSpanArr[i] instanceof ImgAttachmentSpan)) continue;
                    TUtil.log(TAG_LOG, String.format("spanTextToBBcode baseSpanArr[i] %s , i %s ",
                            baseSpanArr[i].getClass().getSimpleName(), i));
                    filterSpanArr.add(baseSpanArr[i]); // adding only wanted spans into filterSpanArr
                }
            }
            // To quit this loop once everything handled.
            if (filterSpanArr.size() == 0) break;

            // If every remaining span is of a type replaceSpanTag does not emit, they are left on
            // the builder and are lost only when it is turned into a String.
            boolean unHandleMode = true;
            for (CharacterStyle style : filterSpanArr)
                if (isThisSpanNeedToHandle(style)) {
                    unHandleMode = false;
                    break;
                }
            // To quit this loop once only UnHandle type of spans left.
            if (unHandleMode) break;

            ArrayList<SpanEntity> spanGroup = new ArrayList<SpanEntity>();
            int spanNonSameStart = -1;
            int spanNonSameEnd = -1;
            for (int i = 0; i < filterSpanArr.size(); i++) {
                CharacterStyle filterSpan = filterSpanArr.get(i);
                int spanStart = sb.getSpanStart(filterSpan);
                int spanEnd = sb.getSpanEnd(filterSpan);

                TUtil.log(TAG_LOG, String.format("spanTextToBBcode spanStart %s, spanEnd %s", spanStart, spanEnd));
                // The first filtered span, in getSpans order, fixes the range this pass handles.
                if (spanNonSameStart < 0 && spanNonSameEnd < 0) {
                    spanNonSameStart = spanStart;
                    spanNonSameEnd = spanEnd;
                }

                String contentStr = sb.subSequence(spanStart, spanEnd).toString();
                TUtil.log(TAG_LOG, String.format("spanTextToBBcode contentStr [%s] filterSpan[%s]", contentStr,
                        filterSpan.getClass().getSimpleName()));
                SpanEntity spanEntity = new SpanEntity(filterSpan, spanStart, spanEnd, contentStr);
                // The first span with a different range ends grouping. The group so far is
                // rewritten and the pass restarts, so that span is read again with fresh offsets.
                if (spanStart != spanNonSameStart || spanEnd != spanNonSameEnd) {
                    TUtil.log(TAG_LOG, String.format("spanTextToBBcode contentStr [%s] replaceSpanTag filterSpan[%s]",
                            contentStr, filterSpan.getClass().getSimpleName()));
                    // spans with a different range are NOT handled together; they are handled in a later pass.
                    sb = replaceSpanTag(sb, spanNonSameStart, spanNonSameEnd, spanGroup);
                    break;
                } else {
                    TUtil.log(TAG_LOG, String.format("spanTextToBBcode contentStr [%s] spanGroup.add filterSpan[%s]",
                            contentStr, filterSpan.getClass().getSimpleName()));
                    spanGroup.add(spanEntity);
                    // last loop, spanGroup can not be empty.
                    if (i == filterSpanArr.size() - 1)
                        sb = replaceSpanTag(sb, spanNonSameStart, spanNonSameEnd, spanGroup);
                }
            }
        }

        String convertedContent = sb.toString();
        // Undoes [url] wrapping that the URL pass may have put around the paths inside a
        // [video=...] tag.
        convertedContent = patchSpanTextToBBCodeForVideoAttachment(convertedContent);
        TUtil.logError(TAG_LOG, String.format("patchSpanTextToBBCodeForVideoAttachment convertedContent:[%s]", convertedContent));
        return convertedContent;
    }

    // Turns [video=[url]abc[/url]][url]def[/url][/video] back into [video=abc]def[/video];
    private static String patchSpanTextToBBCodeForVideoAttachment(String content) {
        if(content==null) return content;
        // Lazy groups keep each [url]...[/url] match to the nearest closing tag, so several video
        // tags in one text are patched separately.
        String patchContent = content.replaceAll("\\[video=\\[url\\](.*?)\\[\\/url\\]\\]\\[url\\](.*?)\\[\\/url\\]\\[\\/video\\]",
                "[video=$1]$2[/video]");
        return patchContent;
    }

    // Not implemented; always returns null.
    public static Spannable bbCodeToSpanText(String bbCode) {
        return null;
    }

    /**
     * Builds the placeholder that localAttachment_to_Span and addLocalImgAttachmentSpan search
     * for. Those searches use getId() untrimmed, while this one trims the id.
     */
    public static String getBBCodeLocalAttachmentById(String aid) {
        return String.format("[local]%s[/local]", TUtil.Null2Str(aid).trim());
    }

    /**
     * Returns null for null input, otherwise a list in getSpans order. Spans without an attachment
     * are skipped and duplicates are kept.
     */
    public static ArrayList<TAttachment> getLocalAttachmentList(Spannable sb) {
        if(sb==null) return null;
        ArrayList<TAttachment> attchList = new ArrayList<TAttachment>();
        ImgAttachmentSpan iaspan[] = sb.getSpans(0, sb.length(), ImgAttachmentSpan.class);
        if(iaspan!=null) {
            for (ImgAttachmentSpan ias : iaspan) {
                TAttachment attach = ias.getAttachment();
                if (attach == null) continue;
                attchList.add(attach);
            }
        }
        TUtil.logError(TAG_LOG, String.format("getLocalAttachmentList() total: %s", attchList.size()));
        return attchList;
    }

    /**
     * Returns the aids of fullList that do not appear in currentList, each aid once. For example,
     * full [a1, a2, a3] with current [a2] gives [a1, a3]. A null currentList marks every aid, and
     * an empty or null fullList returns null.
     */
    public static ArrayList<String> getDeleteAidList(ArrayList<TAttachment> fullList, ArrayList<TAttachment> currentList) {
        if(fullList==null || fullList.size()==0) return null;

        ArrayList<String> fullAidList     = new ArrayList<String>();
        ArrayList<String> currentAidList  = new ArrayList<String>();

        for(TAttachment attach : fullList) {
            if(attach==null) continue;
            String aid = attach.getAid(); if(aid==null) continue;
            if(!fullAidList.contains(aid)) fullAidList.add(aid);
        }
        TUtil.logError(TAG_LOG, String.format("getDeleteAidList() fullList total: %s", fullAidList.size()));

        if(currentList!=null) {
            for (TAttachment attach : currentList) {
                if (attach == null) continue;
                String aid = attach.getAid();
                if (aid == null) continue;
                if (!currentAidList.contains(aid)) currentAidList.add(aid);
            }
        }
        TUtil.logError(TAG_LOG, String.format("getDeleteAidList() currentList total: %s", currentAidList.size()));

        // removeAll drops every copy of each current aid. Both lists were de-duplicated above, so
        // the result has no repeats.
        fullAidList.removeAll(currentAidList);
        TUtil.logError(TAG_LOG, String.format("getDeleteAidList() result: %s", GsonHelper.getGson().toJson(fullAidList)));
        return fullAidList;
    }

    /**
     * Same collection rule as getLocalAttachmentList, but for attachments already on the server.
     * Its output feeds the delete-list comparison in saveBBCodeIntoPostDraft.
     */
    public static ArrayList<TAttachment> getRemoteAttachmentList(Spannable sb) {
        if(sb==null) return null;
        ArrayList<TAttachment> attchList = new ArrayList<TAttachment>();
        RemoteImgAttachmentSpan iaspan[] = sb.getSpans(0, sb.length(), RemoteImgAttachmentSpan.class);
        if(iaspan!=null) {
            for (RemoteImgAttachmentSpan ias : iaspan) {
                TAttachment attach = ias.getAttachment();
                if (attach == null) continue;
                attchList.add(attach);
            }
        }
        TUtil.logError(TAG_LOG, String.format("getRemoteAttachmentList() total: %s", attchList.size()));
        return attchList;
    }

    /**
     * Collects the attachments of all VideoAttachmentSpans, in getSpans order, skipping spans
     * without one.
     */
    public static ArrayList<TAttachment> getVideoAttachmentList(Spannable sb) {
        if(sb==null) return null;

        ArrayList<TAttachment> attchList = new ArrayList<TAttachment>();
        VideoAttachmentSpan iaspan[] = sb.getSpans(0, sb.length(), VideoAttachmentSpan.class);
        if(iaspan!=null) {
            for (VideoAttachmentSpan ias : iaspan) {
                TAttachment attach = ias.getAttachment();
                if (attach == null) continue;
                attchList.add(attach);
            }
        }
        TUtil.logError(TAG_LOG, String.format("getVideoAttachmentList() total: %s", attchList.size()));
        return attchList;
    }

    /**
     * For each image URL, all [ogimg] tags are found and only those whose inner text equals that
     * URL get an OGImgSpan. Matching runs on the view's text while spans go on a copy; spans do
     * not change the text, so offsets stay aligned.
     */
    public static void ogImgFromUrl_to_Span(TextView textView, ArrayList<TOGImage> ogImgFromUrlList, int imageSize) {
        if(!AppUtil.isValidList(ogImgFromUrlList)) return;
        SpannableStringBuilder sb = new SpannableStringBuilder(textView.getText());
        for(TOGImage ogImgFromUrl : ogImgFromUrlList) {
            if(ogImgFromUrl==null || !AppUtil.isValidStr(ogImgFromUrl.getImgUrl())) continue;
            String pattern;
            pattern = String.format(REGEX_BBCODE_OG_IMG_FROM_URL_IMG_PATTERN, ogImgFromUrl.getImgUrl());
            String contentStr = textView.getText().toString();
            Pattern patt = Pattern.compile(pattern);
            Matcher m = patt.matcher(contentStr);
            TUtil.log(TAG_LOG, "ogImgFromUrl_to_Span Regex find matching for: " + pattern);
            ArrayList<Point> points = new ArrayList<Point>();
            while (m.find()) {
                TUtil.log(TAG_LOG, "ogImgFromUrl_to_Span matcher.group " + m.group());
                // The pattern matches every [ogimg] tag, so this equality check is what ties a
                // match to the current image.
                if(m.group(1)==null || !ogImgFromUrl.getImgUrl().equals(m.group(1))) continue;
                int i = m.start();
                int j = m.end();
                points.add(new Point(i, j));
            }

            for(int i=points.size()-1; i>=0; i--) {
                int x = points.get(i).x;
                int y = points.get(i).y;
                addOGImgSpan(textView.getContext(), sb, ogImgFromUrl.getImgUrl(), imageSize, x, y, textView);
            }
        }
        textView.setText(sb);
    }

    public static void addOGImgSpan (Context ctx, Spannable sb, String imageUrl, int size, int x, int y,
                                                    TextView tv) {
        OGImgSpan span = new OGImgSpan(ctx, imageUrl, size, 0, tv);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the tag from being drawn
        // inside the span.
        sb.setSpan(span, x, y, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    /**
     * Places an image span over the [local] placeholder of attach. When the attachment, its path
     * or its file is missing, the placeholder is deleted instead, with the end clamped to the text
     * length. Deletion shortens sb, so offsets computed from the unmodified text no longer line up
     * after it.
     */
    public static void addLocalImgAttachmentSpan (Context ctx, SpannableStringBuilder sb, TAttachment attach, int size, int x, int y) {
        if(attach==null || attach.getImagePath()==null) {
            // Avoid start/end of span is beyond the text;
            if(x>sb.length()) return;
            sb.delete(x, y>sb.length() ? sb.length() : y);
            return;
        }

        // 利用已知的 pattern(placeholder)來為該 span 的起始處及結束處進行定位; the last match wins;
        String regPattern = String.format("\\[local\\]%s\\[\\/local\\]", attach.getId());
        Pattern pattern = Pattern.compile(regPattern);
        Matcher m = pattern.matcher(sb);
        // If no placeholder is found, the caller's x and y are used unchanged.
        while (m.find()) {
            x = m.start();  // index of "["
            y = m.end();    // index of "]" + 1;
        }

        // The local image file is gone, remove its placeholder instead;
        if(!new File(attach.getImagePath()).exists()) {
            if(x>sb.length()) return;
            sb.delete(x, y>sb.length() ? sb.length() : y);
            return;
        }

        ImgAttachmentSpan span = new ImgAttachmentSpan(ctx, attach, size, 0);
        sb.setSpan(span, x, y, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Replaces each [local]id[/local] placeholder with an image span. Attachments lacking an id or
     * image path are skipped. The spans are built on a copy of the view's text, which is only set
     * back at the end.
     */
    public static void localAttachment_to_Span (final TextView textView, final ArrayList<TAttachment> nwAttachmentList, final int imageSize) {
        if(nwAttachmentList==null || nwAttachmentList.size()==0) return;
        StringBuilder stackLog = new StringBuilder(">>> localAttachment_to_Span <<<").append("\n");
        SpannableStringBuilder sb = new SpannableStringBuilder(textView.getText());
        for(TAttachment attach : nwAttachmentList) {
            if(attach==null) continue;
            String aid = attach.getId();
            String iPath = attach.getImagePath();
            if(aid==null || iPath==null) continue;
            String pattern = String.format("\\[local\\]%s\\[\\/local\\]", aid);
            String contentStr = textView.getText().toString();
            Pattern patt = Pattern.compile(pattern);
            Matcher m = patt.matcher(contentStr);
            stackLog.append("\n\n").append(String.format("Regex find matching for: %s", pattern));
            stackLog.append("\n---\n");
            int offset = -1;
            while (m.find()) {
                m.group();
                int i = m.start();
                int j = m.end();
                // The matcher is reset to the view's text, which sb changes do not touch, so the
                // scan restarts at 0. offset skips matches that start at or before the last one
                // handled.
                if(i > offset) {
                    addLocalImgAttachmentSpan(textView.getContext(), sb, attach, imageSize, i, j);
                    m = patt.matcher(textView.getText());
                    offset = j;
                }
            }
            // LinkMovementMethod lets the view dispatch taps to clickable spans.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            stackLog.append("\n---\n");
        }
        textView.setText(sb);
        TUtil.log(TAG_LOG, stackLog.toString());
    }

    public static void remoteAttachment_to_Span (final TextView textView, final ArrayList<TAttachment> nwAttachmentList, final int imageSize) {
        if(nwAttachmentList==null || nwAttachmentList.size()==0) return;
        SpannableStringBuilder sb = new SpannableStringBuilder(textView.getText());
        for(TAttachment attach : nwAttachmentList) {
            if(attach==null) continue;
            String aid = attach.getAid();
            String fullPath = attach.getFullPath();
            // The drawn flag is reset before the attachment is matched, including for attachments
            // skipped below.
            attach.setDrawn(false);
            // isImage must be exactly "1". Images need a full path and use [attachimg]; other
            // files need a file name and use [attach].
            boolean isImage = "1".equals(attach.getIsImage());
            if(aid==null || (isImage && fullPath==null)) continue;
            String fileName = attach.getFileName();
            if(!isImage && fileName==null) continue;
            String pattern;
            if(isImage) pattern = String.format(REGEX_BBCODE_REMOTE_ATTACH_IMG_PATTERN, aid);
            else pattern = String.format(REGEX_BBCODE_REMOTE_ATTACH_PATTERN, aid);
            String contentStr = textView.getText().toString();
            Pattern patt = Pattern.compile(pattern);
            Matcher m = patt.matcher(contentStr);

            TUtil.log(TAG_LOG, "\n\nRegex find matching for: " + pattern);
            ArrayList<Point> points = new ArrayList<Point>();
            while (m.find()) {
                int i = m.start();
                int j = m.end();
                points.add(new Point(i, j));
            }

            for(int i=points.size()-1; i>=0; i--) {
                int x = points.get(i).x;
                int y = points.get(i).y;
                addRemoteImgAttachmentSpan(textView.getContext(), sb, attach, imageSize, x, y, textView);
            }
        }
        textView.setText(sb);
    }

    public static void addRemoteImgAttachmentSpan (Context ctx, Spannable sb, TAttachment attach, int size, int x, int y, TextView tv) {
        RemoteImgAttachmentSpan span = new RemoteImgAttachmentSpan(ctx, attach, size, 0, tv);
        sb.setSpan(span, x, y, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Scans [video=cover]video[/video] tags. A tag is valid when both cover and video are a URL
     * (by ClipboardUtil.isUrl) or an existing file; valid tags get a VideoAttachmentSpan and
     * invalid ones are cut out of the text. When a list is passed, new entries are appended to
     * that same list and it may be cleared at the end.
     */
    public static void videoAttachment_to_Span (final TextView textView,
                                                final ArrayList<TAttachment> nwAttachmentList,
                                                final int imageSize) {
        ArrayList<TAttachment> videoAttachmentList = nwAttachmentList;
        if(videoAttachmentList==null) videoAttachmentList = new ArrayList<TAttachment>();
        SpannableStringBuilder sb = new SpannableStringBuilder(textView.getText());
        String contentStr = textView.getText().toString();
        String pattern = REGEX_BBCODE_VIDEO_PATTERN;
        Pattern patt = Pattern.compile(pattern);
        Matcher m = patt.matcher(contentStr);

        ArrayList<String> invalidAttachmentTagList = new ArrayList<String>();
        ArrayList<Point> invalidPointList = new ArrayList<Point>();

        TUtil.log(TAG_LOG, "\n\nRegex find matching for: " + pattern);

        int videoAttachSerialNumber =-1;
        ArrayList<Point> points = new ArrayList<Point>();
        while (m.find()) {
            // group(1) is the cover path, group(2) is the video path, either may be wrapped in [url]...[/url];
            if(m.groupCount()!=2) continue;

            String group0 = m.group();
            String group1 = m.group(1).replace("[url]", "").replace("[/url]", "").trim();
            String group2 = m.group(2).replace("[url]", "").replace("[/url]", "").trim();
            boolean groupMatchToInvalidBBCodeVideoAttach = true;

            if(group1!=null && !ClipboardUtil.isUrl(group1) && !new File(group1).exists()) {
                groupMatchToInvalidBBCodeVideoAttach = false;
                // An invalid tag whose text repeats an earlier invalid one is recorded once, so
                // only its first occurrence is removed.
                if(!invalidAttachmentTagList.contains(group0)) {
                    invalidAttachmentTagList.add(group0);
                    invalidPointList.add(new Point(m.start(), m.end()));
                    TUtil.logError(TAG_LOG, String.format("\t\t>>> invalid video attachment COVER found: %s", group0));
                }
            } else if(group2!=null && !ClipboardUtil.isUrl(group2) && !new File(group2).exists()) {
                groupMatchToInvalidBBCodeVideoAttach = false;
                if(!invalidAttachmentTagList.contains(group0)) {
                    invalidAttachmentTagList.add(group0);
                    invalidPointList.add(new Point(m.start(), m.end()));
                    TUtil.logError(TAG_LOG, String.format("\t\t>>> invalid video attachment VIDEO found: %s", group0));
                }
            } else {
                // The cover and the video can be either a url or a local file;
                groupMatchToInvalidBBCodeVideoAttach = true;
                TAttachment attachObj = new TAttachment();
                attachObj.setVideoAttachCoverPath(group1);
                attachObj.setVideoAttachVideoPath(group2);
                videoAttachmentList.add(attachObj);
            }
            if(groupMatchToInvalidBBCodeVideoAttach) {
                videoAttachSerialNumber++;
                Point validRegionPoint = new Point(m.start(), m.end());
                points.add(validRegionPoint);
                TUtil.logError(TAG_LOG, String.format("\t>>> [video] #%s group[%s] groupCount[%s] [coverPath: %s] [videoPath: %s] region[%s] ",
                        videoAttachSerialNumber, m.group(), m.groupCount(), group1, group2, validRegionPoint.toString()));
            }
        }
        // Points and entries line up only when the list started empty: each valid match adds one
        // of each, so the i-th point pairs with the i-th entry. Example: 2 valid tags with an
        // empty list give 2 == 2, but with one earlier entry 2 != 3 and no span is placed.
        if(points.size()>0 && (points.size()==videoAttachmentList.size())) {
            // Replace [x, y] tag with span.
            for(int i=points.size()-1; i>=0; i--) {
                int x = points.get(i).x;
                int y = points.get(i).y;
                addVideoAttachmentSpan(textView.getContext(), sb, videoAttachmentList.get(i), imageSize, x, y, textView);
                TUtil.log(TAG_LOG, String.format("\t\t>>> [video] #%s added span [%s] ", i,
                        GsonHelper.getGson().toJson(videoAttachmentList.get(i))));
            }
        }
        // The two lists always grow together, so this holds whenever an invalid tag was found.
        // Removing text after spans were set shifts those spans along with their text.
        if(invalidPointList.size()>0 && (invalidPointList.size()==invalidAttachmentTagList.size())) {
            // Remove the invalid [x, y] tags.
            for(int i=invalidPointList.size()-1; i>=0; i--) {
                int x = invalidPointList.get(i).x;
                int y = invalidPointList.get(i).y;
                sb.replace(x, y, "");
                TUtil.logError(TAG_LOG, String.format("\t\t>>>> remove bbcode of invalid video attachment from [%s, %s]: %s ", x, y, invalidAttachmentTagList.get(i)));
            }
            invalidPointList.clear();
            // This also empties the caller's list when one was passed.
            videoAttachmentList.clear();
        }
        textView.setText(sb);
    }

    public static void addVideoAttachmentSpan (Context ctx, Spannable sb, TAttachment attach, int size, int x, int y, TextView tv) {
        VideoAttachmentSpan span = new VideoAttachmentSpan(ctx, attach, size, 0, tv);
        sb.setSpan(span, x, y, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Reports true when the character before the cursor at start is covered by a
     * MetricAffectingSpan, or is a surrogate or other-symbol character. A start of 0 gives false.
     * An emoji stored as a surrogate pair ends in a low surrogate, so Character.getType returns
     * SURROGATE and the result is true.
     */
    public static boolean isTypeOfImageSpan_Emoji(@NonNull  Editable sb, int start) {
        boolean result = false;
        //for emoji
        if(sb!=null && start>0 ) {
            MetricAffectingSpan[] mass = sb.getSpans(start - 1, start, MetricAffectingSpan.class);
            if (mass.length > 0) {
                TUtil.logError(TAG_LOG, "isTypeOfImageSpan_Emoji() [MetricAffectingSpan] found before cursor which starts at " + start);
                result = true;
            }
            if(!result) {
                int charType = Character.getType(sb.charAt(start - 1));
                switch (charType) {
                    case Character.SURROGATE:
                    case Character.OTHER_SYMBOL:
                        result = true;
                        break;
                }
            }//if(!result)
        }//if EditText length > 0;
        return  result;
    }

    public static void userName_to_Span (final TextView textView,
                                         final ArrayList<TUserNameTag> userNameList) {
        // Nothing happens for an empty list or when the "user_tag" feature is off. Only the
        // matched tags' group-2 names are used, not the entries of userNameList.
        if(!AppUtil.isValidList(userNameList) || !FeatureManager.shouldFeatureOn(textView.getContext(), "user_tag")) return;
            SpannableStringBuilder sb = new SpannableStringBuilder(textView.getText());
        ArrayList<NameTag_Point> nameTagObjList = new ArrayList<NameTag_Point>();
        String contentStr = textView.getText().toString();
        Pattern patt = Pattern.compile(REGEX_BBCODE_USERNAME_TAG_PATTERN);
        Matcher m = patt.matcher(contentStr);
        // All matches are gathered before any span is set, and each span covers the whole tag, uid
        // included.
        while (m.find()) {
            Point i_j = new Point(m.start(), m.end());
            if(m.groupCount()==2) {
                nameTagObjList.add(new NameTag_Point(m.group(2), i_j));
            }
        }
        for(NameTag_Point nameTagObj : nameTagObjList) {
            if(nameTagObj==null) continue;
            Point i_j = nameTagObj.point;
            if(i_j==null || nameTagObj.userName==null) continue;
            int x = i_j.x;
            int y = i_j.y;
            TUtil.log(TAG_LOG, String.format("userName_to_Span nameTagObj start : %s , end %s  , username %s ", x, y, nameTagObj.userName));
            addUserNameTagSpan(textView.getContext(), sb, x, y, nameTagObj.userName);
        }
        textView.setText(sb);
    }

    /**
     * Pairs a tagged name with its tag range, stored as x = start and y = end (exclusive).
     */
    public static class NameTag_Point {
        public String userName;
        public Point point;
        public NameTag_Point(String userName, Point point) {
            this.userName = userName;
            this.point = point;
        }
    }

    public static boolean isWebURL(String urlStr) {
        boolean result = false;
        if(urlStr==null) return false;
        Pattern webURL = Patterns.WEB_URL;
        Pattern emailAddress = Patterns.EMAIL_ADDRESS;
        Pattern bbcodeURLPattern = Pattern.compile("^[A-Za-z]{3,9}:\\/\\/");
        Matcher matcher = webURL.matcher(urlStr);
        boolean isURL = false;
        while (matcher.find()) isURL = true;
        if(isURL) {
            // An e-mail address is not treated as a web URL;
            matcher = emailAddress.matcher(urlStr);
            while (matcher.find()) isURL = false;
        }
        if(isURL && !AppUtil.isPureAscii(urlStr)) {
            matcher = bbcodeURLPattern.matcher(urlStr);
            if(matcher==null || !matcher.find()) isURL = false;
        }
        // It is no more an explicit URL if not containing :// syntax
        if(isURL && (!urlStr.contains("://") || urlStr.startsWith("file://"))) isURL = false;
        result = isURL;
        return result;
    }

    public static void addUserNameTagSpan (Context ctx, Spannable sb, int x, int y, String username) {
        // The tag span's size is taken from the post editor's text-size dimension, converted to
        // whole pixels.
        int size = ctx.getResources().getDimensionPixelOffset(R.dimen.post_create_edittextsize) ;
        UserNameTagSpan span = new UserNameTagSpan(ctx, size, 0, username);
        sb.setSpan(span, x, y, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
