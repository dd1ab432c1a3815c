/*
 * Extends NeoEditText into a rich post editor. The main loadData normalises BBCode content and
 * appends missing non-inline remote attachments. It then converts the content to HTML and sets the
 * spanned result as the text, after which BBCodeUtil passes turn local, remote, video, open-graph
 * image and user-name markup into spans. The add and update methods insert image, URL image and
 * video spans at the selection; each span covers BBCode text, so the underlying string still
 * carries the markup. handleLinkMovement installs a gesture-based touch listener that lets span
 * taps reach mOnLinkTouchedListener, which posts EventBus messages, and onDraw paints location
 * badges over attachment spans. The loadData overloads assign the attachment lists before running
 * the main overload, which reads them.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soldelia.forum.app.R;
import soldelia.forum.bbcode.BBCodeParse;
import soldelia.forum.bbcode.BBCodeUtil;
import soldelia.forum.bbcode.BaseAttachmentSpan;
import soldelia.forum.bbcode.TEditorImage;
import soldelia.forum.bbcode.URLImageSpan;
import soldelia.forum.bbcode.UserCommentTagSpan;
import soldelia.forum.bbcode.VideoAttachmentSpan;
import soldelia.forum.dto.PickPhotoItem;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.dto.TOGImage;
import soldelia.forum.dto.TUserNameTag;
import soldelia.forum.dto.TVideoFileInfo;
import soldelia.forum.keyboard.Emoticons;
import soldelia.forum.keyboard.ImgAttachmentSpan;
import soldelia.forum.ui.simple_webview.CustomEditTextLinkMovementMethod;
import soldelia.forum.ui.simple_webview.HtmlUtils;
import soldelia.forum.ui.simple_webview.MyImageGetter;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

import unnamed.EditTextTouchListener;
import unnamed.ForumHelper;
import unnamed.SetSelectionRunnable;

/**
 * Editor whose Editable holds BBCode text overlaid with drawable spans. The public list fields are
 * inputs to loadData and the span passes, so they are assigned through the loadData overloads
 * before the main overload reads them.
 */
public class NeoEditText_SimpleWebView extends NeoEditText
{
    public static final String TAG = NeoEditText_SimpleWebView.class.getSimpleName();
    /**
     * The local list grows through addLocalAttachment and is handed to
     * BBCodeUtil.localAttachment_to_Span. The remote list drives the non-inline append in loadData
     * and is passed to the tag handler. Either may be null, since some loadData overloads assign
     * null.
     */
    public ArrayList<TAttachment> mLocalAttachmentList, mRemoteAttachmentList;
    /**
     * Holds the normalised content during loadData, then the HTML produced by
     * BBCodeParse.bbcode2Html from it.
     */
    public String                 mContentStr            = null;
    /**
     * Aids already appended at the end of the content as non-inline attachments. loadData checks
     * it to avoid appending an aid twice and uses its emptiness to decide whether a separating
     * newline is added. Nothing in this class clears it, so it persists across loadData calls.
     */
    public ArrayList<String>      mOrigialNonInlineAttachmentIds = new ArrayList<>();
    /**
     * Aids marked for deletion; loadData skips appending any aid listed here. Some overloads set
     * it to null, which the null check in loadData allows.
     */
    public ArrayList<String>      mDeleteAids            = new ArrayList<>();
    public ArrayList<TOGImage> mOGImgList          = new ArrayList<>();
    public ArrayList<TUserNameTag> mUserNameTagList    = new ArrayList<>();
    /**
     * Called from onTextContextMenuItem after the default cut or paste handling; each may be null.
     */
    public OnPasteListener onPasteListener = null;
    public OnCutListener onCutListener = null;
    public interface OnPasteListener { void onPaste(); }
    public interface OnCutListener {void onCut();}

    /**
     * Cached maximum image width for new spans; zero or negative means getMaxPicWidth will
     * substitute the screen width.
     */
    public int mMaxPicWidth;
    /**
     * isContentScrolling is read in the long-press handler of handleLinkMovement to skip
     * installing the link movement method while content is scrolling.
     */
    public boolean isContentScrolling = false, isContentLongPressing = false;
    public long lastContentTouched = 0L;
    public View.OnTouchListener customEditTextInputOnTouchListener;
    /**
     * Receives taps on video and image attachment spans through CustomEditTextLinkMovementMethod.
     * For a non-null attachment it clears focus, posts a message on the default EventBus and
     * returns true to mark the tap consumed. A null attachment posts nothing and returns false.
     */
    public CustomEditTextLinkMovementMethod.OnLinkTouchedListener mOnLinkTouchedListener = new CustomEditTextLinkMovementMethod.OnLinkTouchedListener()
    {
        @Override
        public boolean onVideoAttachmentTouched(VideoAttachmentSpan span, TAttachment ta)
        {
            TUtil.log(TAG, "onVideoAttachmentTouched attachment: " + GsonHelper.getGson().toJson(ta));
            if(ta != null)
            {
                clearFocus();
                EventBus.getDefault().post(new VideoAttachmentTouchedActionMsg(span, ta));
                return true;
            }
            return false;
        }

        @Override
        public boolean onImgAttachmentTouched(TAttachment ta)
        {
            TUtil.log(TAG, "robin >>> onImgAttachmentTouched attachment: " + GsonHelper.getGson().toJson(ta));
            if(ta != null)
            {
                clearFocus();
                EventBus.getDefault().post(new ImgAttachmentTouchedActionMsg(ta));
                return true;
            }
            return false;
        }
    };

    /**
     * EventBus payload for a video span tap; carrying the span lets a subscriber locate it in the
     * text, for example to pass it to updateVideoAttachment.
     */
    public static class VideoAttachmentTouchedActionMsg implements Serializable
    {
        public VideoAttachmentSpan span;
        public TAttachment         attachment;

        public VideoAttachmentTouchedActionMsg(VideoAttachmentSpan span, TAttachment ta)
        {
            this.span = span;
            attachment = ta;
        }
    }

    public static class ImgAttachmentTouchedActionMsg implements Serializable
    {
        public TAttachment         attachment;

        public ImgAttachmentTouchedActionMsg( TAttachment ta)
        {
            attachment = ta;
        }
    }

    public NeoEditText_SimpleWebView(Context ctx)
    {
        super(ctx);
    }

    public NeoEditText_SimpleWebView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
    }

    /**
     * Returns the field itself, so changes made by a caller show up in later span passes and in
     * location toggling.
     */
    public ArrayList<TAttachment> getCachedLocalAttachments()
    {
        return mLocalAttachmentList;
    }

    public void setOnPasteListener(OnPasteListener listener){ onPasteListener = listener; }
    public void setOnCutListener(OnCutListener listener){ onCutListener = listener; }

    @Override
    public void init()
    {
        super.init();
        // On Oreo the height is capped at 80% of the screen and vertical scrollbars are enabled.
        // For example, a 2000 px tall screen gives a maximum height of 1600 px.
        if(TUtil.isAndroidOreo())
        {
            // let content be scrollable on Android Oreo
            setMaxHeight(Math.round(DeviceUtil.getScreenHeightPx(getContext()) * 0.80f));
            setHorizontalScrollBarEnabled(false);
            setVerticalScrollBarEnabled(true);
            setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            setOverScrollMode(OVER_SCROLL_ALWAYS);
            TUtil.logError(TAG, "Android Oreo is detected! Enable scrollable for this view!");
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // On Oreo the parent is switched to a software layer; getParent is cast to ViewGroup, so
        // this only holds when the view sits in a ViewGroup.
        if(TUtil.isAndroidOreo())
        {
            ViewGroup parent = (ViewGroup) getParent();
            if(parent != null)
                parent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    /**
     * Inserts one image span per picked photo at the current selection, numbering local ids from
     * startIndex, and returns the next free index. For example, startIndex 3 with two items yields
     * ids "3" and "4" and returns 5. A null list returns startIndex unchanged.
     */
    public int addLocalAttachment(List<PickPhotoItem> picItemList, int startIndex)
    {
        if(picItemList == null)
            return startIndex;

        int maxW = getMaxPicWidth();
        int totalSize = picItemList.size();
        for(int i = 0; i < totalSize; i++)
        {
            // The running index, as a string, is the id that ties the local BBCode tag in the text
            // to its TAttachment in mLocalAttachmentList.
            String id = String.valueOf(startIndex);
            String sdcardPath = picItemList.get(i).getSdcardPath();
            TAttachment ta = new TAttachment();
            ta.setId(id);
            ta.setImagePath(sdcardPath);
            ta.setIsFromCamera(picItemList.get(i).isFromCamera());
            TUtil.log(TAG,"testing isHasMoreThanOneFrame " + picItemList.get(i).isHasMoreThanOneFrame());
            ta.setHasMoreThanOneFrame(picItemList.get(i).isHasMoreThanOneFrame());
            ta.setLocationStr(picItemList.get(i).getLocationStr());
            ta.setShowLocation(picItemList.get(i).isShowLocation());
            // A trailing space is added and left outside the span, which ends at length minus 1,
            // so the image span does not cover the character after it.
            String s = BBCodeUtil.getBBCodeLocalAttachmentById(id) + " ";

            SpannableString spannableStr = new SpannableString(s);
            spannableStr.setSpan(new ImgAttachmentSpan(getContext(), ta, maxW, ImgAttachmentSpan.ALIGN_BOTTOM), 0, s.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The selection is read again for each item, so every photo is inserted at the cursor
            // as it stands after the previous insert.
            Editable editable = getEditableText();
            int st = getSelectionStart();
            int en = getSelectionEnd();
            TUtil.log(TAG, String.format("addLocalAttachment() cursorStart: %s, cursorEnd: %s", st, en));
            // With no selection, both offsets are -1, and the item is appended at the end of the
            // text instead.
            if(st < 0 && en < 0)
            {
                st = en = editable.length();
                TUtil.logError(TAG, String.format("addLocalAttachment() handled strange case, cursorStart: %s, cursorEnd: %s", st, en));
            }
            getEditableText().replace(st, en, spannableStr, 0, spannableStr.length());

            if(mLocalAttachmentList == null)
                mLocalAttachmentList = new ArrayList<>();
            mLocalAttachmentList.add(ta);
            TUtil.log(TAG, String.format("addLocalAttachment() added >>> localid[%s]: %s", id, sdcardPath));
            startIndex++;
        }

        TUtil.log(TAG, "addLocalAttachment() total size: " + (mLocalAttachmentList == null ? 0 : mLocalAttachmentList.size()));
        // Rebuilds the touch listener so taps on the new spans are routed to
        // mOnLinkTouchedListener.
        handleLinkMovement();
        return startIndex;
    }

    /**
     * Inserts a URL image at the selection. The inserted text is a space, a space and a newline (3
     * characters), and the span covers only the first one, from 0 to 3 minus 2. A null URL returns
     * without changes.
     */
    public void addUrlImgAttachment(String imgUrl, boolean isAsFullImageMode)
    {
        if(imgUrl == null)
            return;

        int maxW = getMaxPicWidth();
        // The scale factor comes from URLImageSpan and depends on whether the image is shown in
        // full-image mode.
        float forceScaleFactor = URLImageSpan.getImageWidthForceScaleFactor(isAsFullImageMode);
        String strBBCode = " ";

        String mBBCode = String.format("%s%s", strBBCode, " \n");
        SpannableString spannableStr = new SpannableString(mBBCode);
        TEditorImage editorImg = new TEditorImage(imgUrl, null, null, null);
        spannableStr.setSpan(new URLImageSpan(getContext(), editorImg, maxW, this, forceScaleFactor), 0,mBBCode.length() - 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Editable editable = getEditableText();
        int st = getSelectionStart();
        int en = getSelectionEnd();

        TUtil.log(TAG, String.format("addUrlImgAttachment(%s) cursorStart: %s, cursorEnd: %s", imgUrl, st, en));
        if(st < 0 && en < 0)
        {
            st = en = editable.length();
            TUtil.logError(TAG, String.format("addImgTag(%s) handled strange case, cursorStart: %s, cursorEnd: %s", imgUrl, st, en));
        }

        getEditableText().replace(st, en, spannableStr);
        // The cursor target is the old selection end plus the 3 inserted characters; for example,
        // a cursor at 10 targets 13. The selection is set 750 ms later through
        // SetSelectionRunnable.
        int newCurPos = en + spannableStr.length();
        new Handler().postDelayed(new SetSelectionRunnable(NeoEditText_SimpleWebView.this, newCurPos), 750L);

        TUtil.log(TAG, String.format("addUrlImgAttachment(%s) added >>> BBCode:[%s]", imgUrl, mBBCode));
    }

    /**
     * Builds "[video=thumb]path[/video]" plus a newline from the local thumb and file paths, with
     * nulls turned into empty strings by Null2Str. A VideoAttachmentSpan covers everything but the
     * newline. Returns the span so the caller can later pass it to updateVideoAttachment; null
     * info returns null.
     */
    public VideoAttachmentSpan addVideoAttachment(TVideoFileInfo info)
    {
        if(info == null)
            return null;

        int maxW = getMaxPicWidth();
        TAttachment attachment = new TAttachment();
        attachment.setVideoAttachCoverPath(info.getThumbPath());
        attachment.setVideoAttachVideoPath(info.getFilePath());
        String vThumbPath = TUtil.Null2Str(attachment.getVideoAttachCoverPath());
        String mathchVideoPath = TUtil.Null2Str(attachment.getVideoAttachVideoPath());
        String modVideoBBCode = String.format("[video=%1$s]%2$s[/video]", vThumbPath, mathchVideoPath)+ "\n";
        SpannableString spannableStr = new SpannableString(modVideoBBCode);
        VideoAttachmentSpan videoSpanObj = new VideoAttachmentSpan(getContext(), attachment, maxW, VideoAttachmentSpan.ALIGN_BOTTOM, this);
        spannableStr.setSpan(videoSpanObj, 0, modVideoBBCode.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Editable editable = getEditableText();
        int st = getSelectionStart();
        int en = getSelectionEnd();

        TUtil.log(TAG, String.format("addVideoAttachment(video) cursorStart: %s, cursorEnd: %s", st, en));
        if(st < 0 && en < 0)
        {
            st = en = editable.length();
            TUtil.logError(TAG, String.format("addVideoAttachment(video) handled strange case, cursorStart: %s, cursorEnd: %s", st, en));
        }
        getEditableText().replace(st, en, spannableStr, 0, spannableStr.length());
        TUtil.log(TAG, String.format("addVideoAttachment(video) added >>> [BBCode: %s] [VideoPath: %s]", modVideoBBCode, mathchVideoPath));
        handleLinkMovement();
        return videoSpanObj;
    }

    /**
     * Swaps an existing video span for one built from the info's URL fields. It reads the old
     * span's range, removes both the span and its text, then inserts the new BBCode at the old
     * start.
     */
    public void updateVideoAttachment(VideoAttachmentSpan videoSpan, TVideoFileInfo info)
    {
        if(info == null)
            return;

        int maxW = getMaxPicWidth();
        TAttachment modAttachment = new TAttachment();
        modAttachment.setVideoAttachCoverPath(info.getThumbURL());
        modAttachment.setVideoAttachVideoPath(info.getFileURL());
        String videoCoverUrl = TUtil.Null2Str(modAttachment.getVideoAttachCoverPath());
        String videoMP4Url = TUtil.Null2Str(modAttachment.getVideoAttachVideoPath());

        Editable editable = getEditableText();
        // If videoSpan is no longer in the text, both offsets are -1. The equality check then
        // skips the delete, and the -1 check below makes the new video append at the end.
        int spanStartAt = editable.getSpanStart(videoSpan);
        int spanEndAt = editable.getSpanEnd(videoSpan);
        // remove the old video span and its text before inserting the new one
        editable.removeSpan(videoSpan);
        if(spanStartAt != spanEndAt)
            editable.delete(spanStartAt, spanEndAt);

        String modVideoBBCode = String.format("[video=%1$s]%2$s[/video]", videoCoverUrl, videoMP4Url) + "\n";
        SpannableString spannableStr = new SpannableString(modVideoBBCode);
        spannableStr.setSpan(new VideoAttachmentSpan(getContext(), modAttachment, maxW, VideoAttachmentSpan.ALIGN_BOTTOM, this), 0, modVideoBBCode.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int st = spanStartAt;
        int en = spanEndAt;
        TUtil.log(TAG, String.format("updateVideoAttachment(video) cursorStart: %s, cursorEnd: %s", st, en));
        if(st < 0 && en < 0)
        {
            st = en = editable.length();
            TUtil.logError(TAG, String.format("updateVideoAttachment(video) handled strange case, cursorStart: %s, cursorEnd: %s", st, en));
        }

        // insert the new video span where the old one started
        int remainPos = st;
        // Inserting at a collapsed range at the old start puts the new BBCode exactly where the
        // removed text was.
        getEditableText().replace(remainPos, remainPos, spannableStr, 0, spannableStr.length());

        TUtil.log(TAG, String.format("updateVideoAttachment(video) updated >>> [BBCode: %s] [VideoPath: %s]", modVideoBBCode, videoMP4Url));
        handleLinkMovement();
    }


    /**
     * Deletes a whole CharacterStyle span when cursorPos lies inside it or on either edge. The
     * character after the span is removed too, unless the span ends at or past length minus 1. The
     * text is then reset and the cursor placed at the old span start, clamped to length minus 1.
     * For example, span 4..8 in 20 characters with the cursor at 6 deletes 4..9 and puts the
     * cursor at 4. Only the first matching span is removed.
     */
    public void handleDelKey(Editable editable, int cursorPos)
    {
        int delPos = length() - 1;
        CharacterStyle[] spans = editable.getSpans(0, delPos, CharacterStyle.class);
        for(CharacterStyle span : spans)
        {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            if(cursorPos >= spanStart && cursorPos <= spanEnd)
            {
                if(spanEnd >= editable.length() - 1)
                    editable.replace(spanStart, spanEnd, "");
                else
                    editable.replace(spanStart, spanEnd + 1, "");
                editable.removeSpan(span);
                setText(editable);

                int validCurPos = spanStart;
                if(validCurPos >= getEditableText().length() - 1)
                    validCurPos = getEditableText().length() - 1;
                if(validCurPos >= 0)
                    setSelection(validCurPos);
                break;
            }
        }
    }

    public void removeAllUserCommentTags()
    {
        // Walks the spans from last to first, reading each one's offsets just before removing the
        // span and then its text, so every deletion uses current positions.
        UserCommentTagSpan[] spans = getText().getSpans(0, getText().length(), UserCommentTagSpan.class);
        if(spans != null && spans.length > 0)
        {
            for(int i = spans.length; i > 0; i--)
            {
                UserCommentTagSpan span = spans[i-1];
                int at = getText().getSpanStart(span);
                int to = getText().getSpanEnd(span);
                getText().removeSpan(span);
                getText().replace(at, to, "");
            }
            TUtil.logError(TAG, "removeAllUserCommentTags() done. size: " + spans.length);
        }
    }

    /** Keeps a collapsed cursor from landing inside a drawable span. */
    @Override
    public void onSelectionChanged(int selStart, int selEnd)
    {
        // Works from the current selection rather than the parameters. A collapsed cursor strictly
        // after a drawable span's start and up to its end is moved to the span end; for example,
        // span 5..9 with the cursor at 7 moves it to 9.
        int cursorPos = getSelectionStart();
        if(cursorPos == getSelectionEnd())
        {
            Spannable str = getEditableText();
            int delPos = str.length() - 1;
            DynamicDrawableSpan[] spans = str.getSpans(0, delPos, DynamicDrawableSpan.class);
            for(DynamicDrawableSpan span : spans)
            {
                int spanStart = str.getSpanStart(span);
                int spanEnd = str.getSpanEnd(span);
                if((cursorPos > spanStart) && (cursorPos <= spanEnd))
                {
                    setSelection(spanEnd);
                    break;
                }
            }
        }
    }

    /**
     * Each call builds a fresh GestureDetector and touch listener. A down restores the default
     * movement method, and a scroll or fling clears it. A long press, when not scrolling, installs
     * CustomEditTextLinkMovementMethod with mOnLinkTouchedListener.
     */
    public final void handleLinkMovement()
    {
        TUtil.log(TAG, "handleLinkMovement()");
        // hack NeoEditText_SimpleWebView to pass CustomEditTextLinkMovementMethod to listen for clickable span touch events
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
            {
                String.format("SimpleWebView GestureDetector onFling! velocityX: %s, velocityY: %s", velocityX, velocityY);
                setMovementMethod(null);
                return super.onFling(event1, event2, velocityX, velocityY);
            }

            @Override
            public boolean onDown(MotionEvent e)
            {
                setMovementMethod(getDefaultMovementMethod());
                return super.onDown(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if(!isContentScrolling)
                {
                    setMovementMethod(null);
                    setMovementMethod(CustomEditTextLinkMovementMethod.getInstance(getContext(), mOnLinkTouchedListener));
                }

                // The long-press event is replayed through onTouchEvent after the movement method
                // is swapped, so the newly installed method sees the event.
                NeoEditText_SimpleWebView.this.onTouchEvent(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                setMovementMethod(null);
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

        });

        OnTouchListener contentTextViewOnTouchListener = new EditTextTouchListener(this, gestureDetector);
        NeoEditText_SimpleWebView.this.setOnTouchListener(contentTextViewOnTouchListener);
    }

    /**
     * Screen coordinates of this view's top-left corner, used in onDraw to shift the badge rect
     * horizontally.
     */
    private int[] getParentTextViewLocation()
    {
        int location[] = new int[]{0,0};
        this.getLocationOnScreen(location);
        return location;
    }
    /**
     * Both rects are written during onDraw for each span that gets a badge and read back within
     * the same pass. Their setters store an empty rect when given null.
     */
    public Rect picRect;
    public Rect iconRect;
    public Rect getIconRect() {
        return iconRect;
    }

    public void setIconRect(Rect iconRect) {
        if (iconRect == null){
            this.iconRect = new Rect(0,0,0,0);
            return;
        }
        this.iconRect = iconRect;
    }

    public Rect getPicRect() {
        return picRect;
    }

    public void setPicRect(Rect picRect) {
        if (picRect == null){
            this.picRect = new Rect(0,0,0,0);
            return;
        }
        this.picRect = picRect;
    }

    /**
     * After normal drawing, each BaseAttachmentSpan with a valid location string and showLocation
     * on gets a badge near the lower left of its line box. The badge is a rounded dim background
     * holding the location name, which may be cut with "...", and a scaled location icon.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Spanned s = getText();
        BaseAttachmentSpan[] spans = s.getSpans(0, s.length(), BaseAttachmentSpan.class);
        if(spans.length > 0)
        {
            for (BaseAttachmentSpan span : spans)
            {
                if(span != null && span.getAttachment() != null &&  AppUtil.isValidStr(span.getAttachment().getLocationStr()) && span.getAttachment().isShowLocation() ) {
                    int spanStart = s.getSpanStart(span);
                    int spanEnd = s.getSpanEnd(span);
                    {
                        Rect rect = new Rect();
                        Layout l = getLayout();
                        // Horizontal pixel offsets of the span's start and end within their lines;
                        // their difference becomes the rect width below.
                        double startPos = l.getPrimaryHorizontal(spanStart);
                        double endPos = l.getPrimaryHorizontal(spanEnd);
                        int startLine = l.getLineForOffset(spanStart);
                        int endLine = l.getLineForOffset(spanEnd);
                        // The rect starts as the bounds of the span's first line, shifted
                        // vertically by the top compound padding plus the current scroll offset.
                        l.getLineBounds(startLine, rect);
                        int correspondCoordinate[] = this.getParentTextViewLocation();
                        int scrollY =  this.getScrollY();
                        rect.top = (int) (rect.top + (this.getCompoundPaddingTop() + scrollY));
                        rect.bottom = (int) (rect.bottom + (this.getCompoundPaddingTop() + scrollY));
                        // adjust TextView offset to match text background area bounds
                        rect.left = (int)(correspondCoordinate[0] + startPos + this.getCompoundPaddingLeft() - this.getScrollX() + (int) rect.left);
                        // The right edge is the left edge plus the span width, so the width is
                        // kept after the left edge moves.
                        rect.right = (int)(rect.left + endPos - startPos);

                        ViewGroup parentTextview = (ViewGroup) this.getParent();
                        // In a LinearLayout parent, the parent's left padding, this view's left
                        // margin and pxContainerOffsetX are subtracted. The reduced values are
                        // used only when the reduced left comes to exactly 0. For example, left 48
                        // with padding 16, margin 32 and offset 0 gives left 0 and a right edge
                        // lowered by 48.
                        if (parentTextview != null && parentTextview instanceof LinearLayout) {
                            int parentTextViewPadding = (int) parentTextview.getPaddingLeft();
                            int parentTextViewLeftMargin = ((LinearLayout.LayoutParams)this.getLayoutParams()).leftMargin;
                            int leftReduceX = rect.left - parentTextViewPadding - parentTextViewLeftMargin - pxContainerOffsetX;
                            int rightReduceX = rect.right - parentTextViewPadding - parentTextViewLeftMargin - pxContainerOffsetX;
                            rect.left = leftReduceX == 0 ? leftReduceX : rect.left;
                            rect.right = leftReduceX == 0 ? rightReduceX : rect.right;
                        }


                        setPicRect(rect);

                        // Rects under 200 by 100 px get no badge. If the attachment is marked
                        // drawn, showLocation is switched off, so the check at the top of the loop
                        // skips it on later draws.
                        if (rect.width() < 200 || rect.height() < 100)
                        {
                            if (span.getAttachment().isDrawn())
                            {
                                span.getAttachment().setShowLocation(false);
                            }
                            continue;
                        }

                        TAttachment tAttachment = span.getAttachment();
                        int txtColor = Color.WHITE;
                        int resId = R.drawable.icon_location;

                        int iconSize = (int) DeviceUtil.dp2px(getContext(), 20);
                        int lineMargin = (int) DeviceUtil.dp2px(getContext(), 5);

                        // The icon box sits at the rect's bottom-left corner: 20dp tall and 20dp
                        // plus 5dp wide.
                        Rect iconRect = new Rect(rect.left, rect.bottom - iconSize, rect.left + iconSize + lineMargin, rect.bottom);

                        TUtil.log(TAG, String.format("robin >>> drawRectImageLocationTag txtColor %s , resId %s ", txtColor, resId));

                        // location icon
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setFilterBitmap(true);
                        paint.setDither(true);
                        paint.setColor(txtColor);
                        paint.setTypeface(Typeface.DEFAULT_BOLD);
                        // The icon is decoded and scaled to a 10dp square on every draw.
                        Bitmap b = BitmapFactory.decodeResource(this.getContext().getResources(), resId);

                        int mIconSize = (int) DeviceUtil.dp2px(getContext(), 10);
                        Bitmap mBitmap = Bitmap.createScaledBitmap(b, mIconSize, mIconSize, true);

                        // When the view's screen x is zero or positive, the condition holds and
                        // the left edge becomes view-relative by subtracting that x; otherwise
                        // iconRect.left is kept.
                        int iconLeft = iconRect.left >= iconRect.left - getParentTextViewLocation()[0] ? iconRect.left - getParentTextViewLocation()[0] : iconRect.left;

                        int margin = (int) DeviceUtil.dp2px(getContext(), 3);
                        iconRect.left = iconLeft + margin;

                        // The stored rect is the same object that is shifted by 5dp just below, so
                        // later getIconRect calls see the shifted left edge.
                        setIconRect(iconRect);

                        int margin_1 = (int) DeviceUtil.dp2px(getContext(), 5);
                        iconRect.left = iconRect.left + margin_1;

                        // location name background
                        String locationName = tAttachment.getLocationStr();
                        paint.setTextSize(DeviceUtil.dp2px(getContext(), 10));
                        int textLength = (int) paint.measureText(locationName);
                        // The measured text width is capped at the pic rect width divided by 1.3;
                        // for example, a 600 px wide rect caps it at 461 px.
                        int caledTextLength = textLength > (int) (getPicRect().width() / 1.3f) ? (int) (getPicRect().width() / 1.3f) : textLength;
                        int right = iconRect.left + caledTextLength + (getIconRect().width() / 2);

                        TUtil.log(TAG, String.format("robin >>> drawDimBackground textLength %s , caledTextLength %s , right %s", textLength, caledTextLength, right));

                        Rect dimBgRect = new Rect(iconRect.left, ForumHelper.remainingRectHeight(iconRect, 2, iconRect.top), right , ForumHelper.remainingRectHeight(iconRect, 2, iconRect.bottom));
                        // A background wider than the pic width over 1.3 is narrowed to its own
                        // width over 1.3, keeping its left edge.
                        if (dimBgRect.width() > getPicRect().width() / 1.3f )
                        {
                            dimBgRect.right =  (int)(dimBgRect.left + dimBgRect.width() / 1.3f);
                        }

                        RectF dimBgRect_ = new RectF(dimBgRect);

                        Paint dimBgPaint = new Paint();
                        dimBgPaint.setColor(getContext().getResources().getColor(R.color.layerDim));
                        canvas.drawRoundRect(dimBgRect_, 20, 20, dimBgPaint);

                        // location name text
                        dimBgPaint.setTextAlign(Paint.Align.LEFT);
                        dimBgPaint.setColor(getContext().getResources().getColor(android.R.color.white));
                        dimBgPaint.setTextSize(DeviceUtil.dp2px(getContext(), 10));

                        locationName = tAttachment.getLocationStr();
                        int maxWidth =  dimBgRect.width();
                        int maxMargin = (int) DeviceUtil.dp2px(getContext(), 5);
                        int textSize = (int) DeviceUtil.dp2px(getContext(), 20);
                        // breakText counts how many characters fit in the background width less
                        // 20dp. If not all fit and at least 2 do, the name is cut two characters
                        // short and "..." is added, and the draw count grows by one. For example,
                        // 12 of 20 fitting gives the first 10 characters plus "...", and all 13
                        // are drawn.
                        int linebeakText = dimBgPaint.breakText(tAttachment.getLocationStr(), true, maxWidth - textSize, null);

                        TUtil.log(TAG, String.format("robin >>> drawLocationNameText getIconRect().width() %s ,  margin %s ", getIconRect().width(), maxMargin));
                        String locationNameCal = tAttachment.getLocationStr();
                        if (linebeakText < locationName.length() && linebeakText >= 2)
                        {
                            locationNameCal = tAttachment.getLocationStr().substring(0, linebeakText - 2) + "...";
                            linebeakText += 1;
                        }

                        float xPos = dimBgRect.left + maxMargin + getIconRect().width()/4;
                        // Offsetting the centre by half of descent plus ascent puts the text's
                        // visual middle on the background's vertical centre.
                        float yPos = dimBgRect.exactCenterY() - ((dimBgPaint.descent() + dimBgPaint.ascent()) / 2);
                        canvas.drawText(locationNameCal, 0, linebeakText , xPos , yPos , dimBgPaint);

                        canvas.drawBitmap(mBitmap, iconRect.left + margin * 2,  ForumHelper.remainingRectHeight(iconRect, 2, iconRect.bottom - mBitmap.getHeight() - mBitmap.getHeight()/2), paint);

                    }
                }
            }
        }
    }

    /**
     * Falls back to the screen width when no positive width was set, and caches that value in
     * mMaxPicWidth.
     */
    public int getMaxPicWidth()
    {
        if(mMaxPicWidth <= 0)
            mMaxPicWidth = DeviceUtil.getScreenWidthPx(getContext());
        return mMaxPicWidth;
    }

    public void setMaxPicWidth(int mMaxPicWidth)
    {
        this.mMaxPicWidth = mMaxPicWidth;
    }

    public View.OnTouchListener getCustomEditTextInputOnTouchListener()
    {
        return customEditTextInputOnTouchListener;
    }

    public void setCustomEditTextInputOnTouchListener(View.OnTouchListener listener)
    {
        customEditTextInputOnTouchListener = listener;
    }

    /*
     * Content string format, e.g.:
     * [img] xxxx [/img]
     * [local] xxxx [/local]
     * [video=(VideoThumbPath)] VideoPath [/video]
     * [attach] (Aid) [/attach] : attached normal file attachment
     * [attachimg] (Aid) [/attachimg] : attached image attachment
     */
    public void loadData(String contentStr)
    {
        loadData(contentStr, -1, -1, false);
    }

    /**
     * pxContainerOffsetX is set to the screen width minus screenWidth before anything else. With
     * the default of -1 it becomes the screen width plus 1. Null or empty content clears the text
     * and returns before any parsing.
     */
    public void loadData(String contentStr, int screenWidth,int startPosition, boolean isInputRection)
    {
        pxContainerOffsetX = DeviceUtil.getScreenWidthPx(getContext())- screenWidth;
        if(TUtil.Null2Str(contentStr).length() == 0)
        {
            setText("");
            return;
        }

        // NOTE: convert all CR & CRLF line breaks in content string given to LF
        contentStr = contentStr.replaceAll("\r\n", "\n");
        contentStr = contentStr.replaceAll("\r", "\n");
        // NOTE: separate closing tags from any non-whitespace char following them
        contentStr = contentStr.replaceAll("\\[\\/img\\]", "[/img] ");
        contentStr = contentStr.replaceAll("\\[\\/local\\]", "[/local] ");
        contentStr = contentStr.replaceAll("\\[\\/attachimg\\]", "[/attachimg] ");
        contentStr = contentStr.replaceAll("\\[\\/video\\]", "[/video]\n");
        contentStr = contentStr.replaceAll("\\[\\/video\\]\\n\\n", "[/video]\n");
        mContentStr = contentStr;

        // NOTE: to append unattached non-inline Remote T_Attachment object(s), if found, to content string given!!
        TUtil.log(TAG, "appendNonInlineRemoteAttachmentsIntoContentStr()");
        // Each remote attachment with an aid, plus a full path for images or a file name
        // otherwise, gets its tag appended. It is skipped when its tag already appears in the
        // content, its aid is marked for deletion, or it was appended earlier.
        if(mContentStr != null && mRemoteAttachmentList != null && mRemoteAttachmentList.size() != 0)
        {
            StringBuilder sb = new StringBuilder(mContentStr);
            for(TAttachment ta : mRemoteAttachmentList)
            {
                if(ta == null)
                    continue;

                String aid = ta.getAid();
                String fullPath = ta.getFullPath();
                // An isImage value of "1" selects the attachimg tag; any other value, including
                // null, selects attach.
                boolean isAttachImg = "1".equals(ta.getIsImage());
                String fileName = ta.getFileName();
                if(aid == null || (isAttachImg && fullPath == null) || (!isAttachImg && fileName == null))
                    continue;

                String strBBCode = "";
                // These are regex patterns with escaped brackets, used only for the presence
                // check; the literal tags are rebuilt further down before appending.
                if(isAttachImg)
                    strBBCode = String.format("\\[attachimg\\]%s\\[\\/attachimg\\]", aid);
                else
                    strBBCode = String.format("\\[attach\\]%s\\[\\/attach\\]", aid);

                // check for whether passed Remote T_Attachment object is attached in content string already
                String contentStr_ = sb.toString();
                Pattern pattern = Pattern.compile(strBBCode);
                Matcher matcher = pattern.matcher(contentStr_);
                if(matcher.find())
                {
                    continue;
                }

                // check for whether passed Remote T_Attachment object is marked for delete yet
                if(mDeleteAids != null && mDeleteAids.contains(aid))
                {
                    continue;
                }

                // check for whether passed Remote T_Attachment object is appended into content string already
                if(!mOrigialNonInlineAttachmentIds.isEmpty())
                {
                    if(mOrigialNonInlineAttachmentIds.contains(aid))
                    {
                        continue;
                    }
                }
                else
                {
                    // NOTE: insert a newline char only once if there are non-inline attachment(s)...
                    sb.append("\n");
                }

                // Recording the aid makes the list non-empty, so only the first appended
                // attachment is preceded by the newline. Because the list persists, a later
                // loadData adds no newline and skips these aids.
                mOrigialNonInlineAttachmentIds.add(aid);
                if(isAttachImg)
                    strBBCode = String.format("[attachimg]%s[/attachimg]", aid) + " ";
                else
                    strBBCode = String.format("[attach]%s[/attach]", aid);
                sb.append(strBBCode);
                String msg = String.format("appendNonInlineRemoteAttachmentsIntoContentStr() added BBCode: %s", strBBCode);
            }
            mContentStr = sb.toString();
        }
        mContentStr = BBCodeParse.bbcode2Html(mContentStr);
        // The spanned result of HtmlUtils.fromHtml becomes the text. It is built with an image
        // getter for screenWidth and a tag handler given the maximum picture width, the remote
        // list and isInputRection.
        setText(HtmlUtils.fromHtml(getContext(), mContentStr,
                                   new MyImageGetter(this, screenWidth)
                                    , new NeoEditText_HtmlTagHandler(getContext(), getMaxPicWidth(), mRemoteAttachmentList, this, isInputRection)
                                    , false)
        		);

        String dbg_s = "loadData()::after setText getText = " + getText();
        String dbg_r = "loadData()::after setText getEditableText = " + getEditableText();
        // Process all local attachment tags() in content string...
        TUtil.log(TAG, "processLocalAttachment()");
        // The span passes run after setText, in this order, each on the current text. The local
        // and remote passes rely on the lists assigned by the overloads.
        BBCodeUtil.localAttachment_to_Span(this, mLocalAttachmentList, getMaxPicWidth());

        // Process all Remote attachment tags() in content string...
        TUtil.log(TAG, "processRemoteAttachment()");
        BBCodeUtil.remoteAttachment_to_Span(this, mRemoteAttachmentList, getMaxPicWidth());

        // Process all video attachment(s) in content string...
        TUtil.log(TAG, "processVideoAttachment()");
        BBCodeUtil.videoAttachment_to_Span(this, null, getMaxPicWidth());

        // process all Emoticons in content string...
        TUtil.log(TAG, "processEmoticons()");
        // Emoticon replacement runs 800 ms later, after the synchronous span passes below.
        // Emoticons.init is called first on every run.
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(getContext() == null)
                    return;

                // init Emoticons before replacing smileys
                Emoticons.init(getContext());
                Emoticons.getSmiledText(getContext(), getText(), true, -1, Math.round(getTextSize()));
            }
        }, 800L);

        // process all user comment tags in content string...
        TUtil.log(TAG, "processUserCommentTag()");
        // Every occurrence of the marker text gets a UserCommentTagSpan over exactly its
        // characters; the marker stays in the text under the span.
        String contentStr_ = getText().toString();
        Pattern pattern = Pattern.compile("::USER_COMMENT_TAG::");
        Matcher matcher = pattern.matcher(contentStr_);
        while(matcher.find())
        {
            UserCommentTagSpan span = new UserCommentTagSpan(getContext(), mMaxPicWidth, VideoAttachmentSpan.ALIGN_BOTTOM);
            getText().setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        TUtil.log(TAG, "processOGImgFromUrl()");
        BBCodeUtil.ogImgFromUrl_to_Span(this, mOGImgList, getMaxPicWidth());

        // process all user comment tag of type TUserNameTag in content string
        TUtil.log(TAG, "processUserNameTag()");
        BBCodeUtil.userName_to_Span(this, mUserNameTagList);
        // set padding using padding top
        this.setPadding(0,20,0,0);
        // Touch handling is installed for non-input loads, and on Oreo for every load.
        if(!isInputRection || TUtil.isAndroidOreo())
            handleLinkMovement();


        TUtil.log(TAG, String.format("robin loadData cursorPos %s ,  length %s ", startPosition,getText().length()));
        // A positive startPosition restores the cursor 300 ms later. A position past the end is
        // clamped to length minus 1, so 50 in a 40-character text becomes 39. Zero or negative
        // values leave the cursor alone.
        if(startPosition >0) {
            int pos = startPosition;

            if (startPosition > getText().length()) {
                pos = getText().length() - 1;
            }
            int finalPos = pos;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TUtil.log(TAG, "getSelection nodelay  Start "+getSelectionStart());
                    setSelection(finalPos);
                }
            }, 300L);
        }
    }
    /**
     * Written at the start of every main loadData and subtracted in onDraw when aligning badges
     * inside a LinearLayout parent.
     */
    public int pxContainerOffsetX = 0;
    /**
     * Notifies the cut & paste listeners after the default context menu handling.
     */
    @Override
    public boolean onTextContextMenuItem(int id)
    {
        // The super result is returned unchanged, and menu ids other than cut and paste trigger no
        // callback.
        boolean isDone = super.onTextContextMenuItem(id);
        switch(id)
        {
            case android.R.id.cut:
                if(onCutListener != null)
                    onCutListener.onCut();
                break;
            case android.R.id.paste:
                if(onPasteListener != null)
                    onPasteListener.onPaste();
                break;
        }
        return isDone;
    }

    public void loadData(String contentStr, ArrayList<TAttachment> cachedRemoteAttachments)
    {
        // Passes null for the delete ids and the local list, so only the given remote attachments
        // feed the span passes.
        loadData(contentStr, null, cachedRemoteAttachments, null);
    }

    public void loadData(String contentStr, ArrayList<String> deleteAttachmentIds, ArrayList<TAttachment> cachedRemoteAttachments, ArrayList<TAttachment> cachedLocalAttachments, ArrayList<TOGImage> cachedOGImgs, ArrayList<TUserNameTag> cachedUserNameTags, int screenWidth)
    {
        // Replaces all five cached collections, including the OG image and user-name tag lists,
        // before running the main overload.
        mLocalAttachmentList = cachedLocalAttachments;
        mRemoteAttachmentList = cachedRemoteAttachments;
        mDeleteAids = deleteAttachmentIds;
        mOGImgList = cachedOGImgs;
        mUserNameTagList = cachedUserNameTags;

        loadData(contentStr, -1, screenWidth, false);
    }

    public void loadData(String contentStr, ArrayList<String> deleteAttachmentIds, ArrayList<TAttachment> cachedRemoteAttachments, ArrayList<TAttachment> cachedLocalAttachments)
    {
        // Leaves mOGImgList and mUserNameTagList as they were, so earlier values still feed their
        // span passes.
        mLocalAttachmentList = cachedLocalAttachments;
        mRemoteAttachmentList = cachedRemoteAttachments;
        mDeleteAids = deleteAttachmentIds;

        loadData(contentStr, -1, -1, false);
    }

    public void   loadData(String contentStr, ArrayList<TUserNameTag> cachedUserNameTags, int screenWidth, boolean isInputRection)
    {
        // Nulls the local, remote, delete and OG lists, so the non-inline append and those span
        // passes receive nothing; only the user-name tags are kept.
        mLocalAttachmentList = null;
        mRemoteAttachmentList = null;
        mDeleteAids = null;
        mOGImgList = null;
        mUserNameTagList = cachedUserNameTags;
        loadData(contentStr, -1, screenWidth, isInputRection);
    }

    public void updateAttchmentLocationOnOff(boolean isOn) {
        updateAttchmentLocationOnOff(null, false, isOn);
    }

    public void updateAttchmentLocationOnOff(TAttachment attachment) {
        updateAttchmentLocationOnOff(attachment, true, false);
    }

    /**
     * With a null attachment and isUpdateAttachement false, every local and remote attachment gets
     * showLocation set to isOn. With an attachment, the first local entry with the same image path
     * and the first remote entry with the same aid copy its showLocation. It returns early when
     * neither list is valid, and ends with invalidate so onDraw repaints the badges.
     */
    public void updateAttchmentLocationOnOff(TAttachment attachment, boolean isUpdateAttachement, boolean isOn) {

        if (!AppUtil.isValidList(getCachedLocalAttachments())
                && !AppUtil.isValidList(mRemoteAttachmentList)) {
            return;
        }

        if (AppUtil.isValidList(getCachedLocalAttachments())) {
            for (TAttachment tAttachment : getCachedLocalAttachments()) {
                if (tAttachment == null)
                    continue;

                if (attachment == null) {
                    if (!isUpdateAttachement)
                    {
                        tAttachment.setShowLocation(isOn);
                    }
                } else if (tAttachment.getImagePath().equals(attachment.getImagePath())) {
                    tAttachment.setShowLocation(attachment.isShowLocation());
                    break;
                }
            }
        }

        if (AppUtil.isValidList(mRemoteAttachmentList)) {
            for (TAttachment mAttachment : mRemoteAttachmentList) {
                if (mAttachment == null)
                    continue;

                if (attachment == null) {
                    if (!isUpdateAttachement) {
                        mAttachment.setShowLocation(isOn);
                    }
                }

                else if (mAttachment.getAid().equals(attachment.getAid())) {
                    mAttachment.setShowLocation(attachment.isShowLocation());
                    break;
                }

            }
        }
        this.invalidate();

    }


}
