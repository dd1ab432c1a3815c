/*
 * Renders a post's HTML as styled text in an emoji-capable TextView, with embedded pictures held
 * as ImageSpans whose drawables come from MyImageGetter. loadData turns the HTML into a Spannable,
 * records how far the view sits from the screen's left edge, installs a gesture detector that
 * routes taps, long presses and link touches, and makes GIF spans click-to-show when image loading
 * is off. onDraw then paints reaction badges and, in one app variant, location labels over image
 * spans, using getRectByTextStartEnd to turn span offsets into a drawing rectangle. GIF animation
 * is started and stopped from the attach, detach, visibility and focus callbacks through
 * handleAnimationDrawable, with frame callbacks posted on a lazily created Handler. While the copy
 * dialog is open, a clipboard listener can append a source line to copied text.
 */
package soldelia.forum.ui.simple_webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.emoji.widget.EmojiTextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.PostListBaseFragment;
import soldelia.forum.app.R;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.dto.TImageReaction;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostReactionElement;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ClipboardUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class SimpleWebView extends EmojiTextView {
    public static final String TAG = SimpleWebView.class.getSimpleName();

    /**
     * Master switch for GIF animation. Once onDraw sets it to false, handleAnimationDrawable stops
     * every GIF even when asked to enable, until setAnimationDrawableEnabled(true) is called.
     */
    public boolean mIsAnimationDrawableEnabled = true;

    /**
     * Last width seen by onMeasure, where zero means no width has been recorded yet. The first
     * non-zero width is only stored, and any later different width re-renders the content.
     */
    public int previousWidth = 0;
    /**
     * Raw HTML from the last non-empty loadData, kept so onMeasure can re-render it at a new
     * width. It is not cleared when empty content is loaded.
     */
    public String mContentStr = null;
    /**
     * Created on first use by scheduleDrawable or unscheduleDrawable, and bound to the looper of
     * the thread that makes that first call.
     */
    public Handler mHandler;

    /**
     * True from onDetachedFromWindow until the next onAttachedToWindow. While it is set,
     * invalidateDrawable drops every call.
     */
    public boolean isOnDetached = false;
    /**
     * Screen width minus the width passed to loadData, subtracted in getRectByTextStartEnd to move
     * screen x values back into the parent's space. For example, a 1080 px screen and a 1000 px
     * parent give 80.
     */
    public int pxContainerOffsetX = 0;

    public CustomLinkMovementMethod.OnLinkTouchedListener mOnCustomLinkTouchedListener;
    public OnSingleTapUpListener mOnSingleTapUpListener;
    public OnDoubleTapListener mOnDoubleTapListener;

    /**
     * Attachments matched by thumb path against image span URLs in onDraw to find location labels.
     * setmAttachmentList always replaces this list with a fresh copy.
     */
    public ArrayList<TAttachment> mAttachmentList = new ArrayList();
    /**
     * Rectangle of the last picture in onDraw that matched an attachment with a valid location. It
     * limits the width of that picture's label.
     */
    public Rect picRect;
    /**
     * Icon area of the location label currently being drawn. Its width is the x offset applied to
     * the label text.
     */
    public Rect iconRect;

    /**
     * Thread id, post and page are read by the clipboard listener to build the source line. The
     * post also supplies the pid to link handling and GIF click spans, and onMeasure reuses the
     * post and page on reload.
     */
    public String mTid;
    public TPost mPost;
    public int mPage;
    public ClipboardManager clipBoard;
    /**
     * Reactions keyed by thumb path. It stays null until setmImageReactions receives a non-empty
     * list.
     */
    public HashMap<String, TImageReaction> mImageReactionsStore;
    /**
     * Passed to every MyImageGetter this view creates. When it is false,
     * handleGifImagesForAutoLoadImageMode turns GIF spans into click-to-show links.
     */
    public boolean isImageLoadingAllowed = true;

    public SimpleWebView(Context context) {
        super(context);
    }

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws one reaction badge inside rect: an icon at the bottom-left corner and the count text
     * centred. The pair of type and user state picks one of four icon and colour sets, and any
     * type other than like or dislike returns without drawing.
     */
    public final void drawRectImageReaction(Canvas canvas, Rect rect, String likeOrDislike, String displayNumStr, boolean isUserReacted) {
        int color;
        int resId;
        if ("like".equalsIgnoreCase(likeOrDislike) && isUserReacted) {
            // Case#1: user LIKE it -> draw a filled & white thumb-up icon.
            color = getResources().getColor(R.color.White);
            resId = R.drawable.icon_image_push;
        } else if ("like".equalsIgnoreCase(likeOrDislike) && !isUserReacted) {
            // Case#2: user NOT yet LIKE it -> draw an outline thumb-up icon.
            color = getResources().getColor(R.color.textThumbUp);
            resId = R.drawable.icon_image_push_outline;
        } else if ("dislike".equalsIgnoreCase(likeOrDislike) && isUserReacted) {
            // Case#3: user DISLIKE it -> draw a filled & white thumb-down icon.
            color = getResources().getColor(R.color.White);
            resId = R.drawable.icon_image_gg;
        } else if ("dislike".equalsIgnoreCase(likeOrDislike) && !isUserReacted) {
            // Case#4: user NOT yet DISLIKE it -> draw an outline thumb-down icon.
            color = getResources().getColor(R.color.textThumbDown);
            resId = R.drawable.icon_image_gg_outline;
        } else {
            return;
        }

        // A new Paint is built on every call, with 10 dp bold text in the colour chosen above.
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        mPaint.setColor(color);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextSize(DeviceUtil.dp2px(getContext(), 10));

        // The icon is decoded and scaled to a post_reaction_pic_size square on every call. onDraw
        // builds rect from the same dimension, so the icon's top-left corner lands on rect's
        // top-left corner.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
        int like_icon_size = DeviceUtil.getDimenResPx(getContext(), R.dimen.post_reaction_pic_size);
        Bitmap reSize = Bitmap.createScaledBitmap(bm, like_icon_size, like_icon_size, true);

        canvas.drawBitmap(reSize, rect.left, rect.bottom - reSize.getHeight(), mPaint);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // breakText counts how many leading characters fit in the rect width, and start centres a
        // window of that length in the string. For example, a 5-character count where only 3 fit
        // gives start 1, so characters 1 to 3 are drawn.
        int numOfChars = mPaint.breakText(displayNumStr, true, rect.width(), null);
        int start = (displayNumStr.length() - numOfChars) / 2;
        // The baseline is centerY minus half of (descent + ascent). Because ascent is negative,
        // this centres the glyphs vertically: ascent -10 and descent 3 move the baseline 3.5 px
        // below the centre.
        canvas.drawText(displayNumStr, start, start + numOfChars, rect.exactCenterX(),
                rect.exactCenterY() - ((mPaint.descent() + mPaint.ascent()) / 2), mPaint);
    }

    public Rect getIconRect() {
        return iconRect;
    }

    public CustomLinkMovementMethod.OnLinkTouchedListener getOnCustomLinkTouchedListener() {
        return mOnCustomLinkTouchedListener;
    }

    public OnDoubleTapListener getOnDoubleTapListener() {
        return mOnDoubleTapListener;
    }

    public OnSingleTapUpListener getOnSingleTapUpListener() {
        return mOnSingleTapUpListener;
    }

    public int getPage() {
        return mPage;
    }

    public Rect getPicRect() {
        return picRect;
    }

    public TPost getPost() {
        return mPost;
    }

    /***
     * From TextView start & end position to get the Rect position
     * @param from text's start position
     * @param to   text's end position
     * @param rightBoundary right edge to use when non-zero
     * @return the rect of this text in textView on view coordinate position
     */
    public final Rect getRectByTextStartEnd(int from, int to, int rightBoundary) {
        // The view must already have been laid out, because getLayout() returns null before the
        // first layout pass.
        Rect textViewRect = new Rect();
        Layout layout = getLayout();
        // The x positions of both offsets are taken from the layout. The vertical bounds come only
        // from the line holding from, so a span that wraps uses the first line's top and bottom.
        double start = layout.getPrimaryHorizontal(from);
        double end = layout.getPrimaryHorizontal(to);
        int line = layout.getLineForOffset(from);
        layout.getLineForOffset(to);
        layout.getLineBounds(line, textViewRect);
        int[] xy = new int[]{0, 0};
        // The view's screen x is added below, so left starts in screen coordinates and is only
        // brought back into parent space in the LinearLayout branch.
        this.getLocationOnScreen(xy);

        // The line bounds are shifted by the vertical scroll and the top compound padding.
        double shifty = getScrollY() + getCompoundPaddingTop();
        textViewRect.top = (int) (textViewRect.top + shifty);
        textViewRect.bottom = (int) (textViewRect.bottom + shifty);

        // left adds up the view's screen x, the offset of from inside the line, the left compound
        // padding and the line's left, minus the horizontal scroll.
        double left = xy[0] + start + getCompoundPaddingLeft() - getScrollX() + textViewRect.left;

        textViewRect.left = (int) left;
        // right keeps the span's own width, end - start, before any boundary correction.
        textViewRect.right = (int) (textViewRect.left + end - start);

        // The correction applies only inside a LinearLayout, which is also what makes the
        // LayoutParams cast hold. It subtracts the parent's left padding, this view's left margin
        // and pxContainerOffsetX. For example, screen x 60 with padding 10, margin 10 and offset
        // 40 gives left 0 for a span at line start. Under any other parent the rect stays in
        // screen x, and rightBoundary is ignored.
        ViewGroup mParentsView = (ViewGroup) this.getParent();
        if (mParentsView != null && mParentsView instanceof LinearLayout) {
            int paddingLeft = mParentsView.getPaddingLeft();
            int leftMargin = ((LinearLayout.LayoutParams) getLayoutParams()).leftMargin;
            textViewRect.left = textViewRect.left - paddingLeft - leftMargin - pxContainerOffsetX;
            if (rightBoundary != 0) {
                textViewRect.right = rightBoundary;
            } else {
                textViewRect.right = textViewRect.right - paddingLeft - leftMargin - pxContainerOffsetX;
            }

        }
        return textViewRect;
    }

    /**
     * Walks every ImageSpan. When disabling, it clears each drawable's callback so the drawable
     * stops reaching this view. For GIFs wrapped in a UrlDrawable, it attaches this view as the
     * callback and starts the GIF only if both the master switch and enable are true, and
     * otherwise stops the GIF and detaches it.
     */
    public void handleAnimationDrawable(boolean enable) {
        CharSequence text = getText();
        if (text != null && text instanceof Spanned) {
            Spanned s = (Spanned) text;
            ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
            for (ImageSpan span : spans) {
                Drawable d = span.getDrawable();

                if (d != null) {
                    if (!enable) {
                        d.setCallback(null);
                    }

                    if (d instanceof MyImageGetter.UrlDrawable) {
                        Drawable inner = ((MyImageGetter.UrlDrawable) d).getDrawable();
                        if (inner instanceof GifDrawable) {
                            GifDrawable ad = ((GifDrawable) inner);
                            if (mIsAnimationDrawableEnabled && enable) {
                                // Setting this view as callback sends every GIF frame through
                                // invalidateDrawable and scheduleDrawable below.
                                ad.setCallback(this);
                                if (!ad.isRunning()) {
                                    ad.start();
                                }
                            } else {
                                ad.stop();
                                ad.setCallback(null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * When image loading is off, lays a ClickableSpan over each GIF span that is not an emoticon.
     * The text is copied into a new SpannableString, and setText runs only if at least one span
     * was added, so an unchanged text is not set again.
     */
    public void handleGifImagesForAutoLoadImageMode() {
        // pid is read once, at call time. loadData calls this after setPost, so the spans carry
        // the pid of the post just loaded, or null when there is no post.
        String pid = mPost != null ? mPost.getPid() : null;
        if (getText() != null && getText() instanceof Spanned) {
            SpannableString ss = new SpannableString(getText());
            // Find all the image spans
            ImageSpan[] spans = ss.getSpans(0, ss.length(), ImageSpan.class);
            boolean isContentChanged = false;
            if (spans != null && spans.length > 0) {
                for (ImageSpan span: spans) {
                    Drawable d = span.getDrawable();
                    if (d instanceof MyImageGetter.UrlDrawable) {
                        MyImageGetter.UrlDrawable urlDrawable = (MyImageGetter.UrlDrawable) d;
                        String urlStr = urlDrawable.getUrl();
                        if (!isImageLoadingAllowed && AppUtil.isGifUrl(urlStr) && !EmoticonManager.isEmoticon(getContext(), urlStr)) {
                            int start = ss.getSpanStart(span);
                            int end = ss.getSpanEnd(span);
                            ClickableSpan clickToShowImagesSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    // A tap posts ShowImagesByPidMsg on the default EventBus, with
                                    // false and this post's pid.
                                    EventBus.getDefault().post(new PostListBaseFragment.ShowImagesByPidMsg(false, pid));
                                }
                            };
                            ss.setSpan(clickToShowImagesSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            isContentChanged = true;
                        }
                    }
                }

                if (isContentChanged) {
                    setText(ss);
                }
            }
        }
    }

    /**
     * Returns true at the first GIF wrapped in a UrlDrawable or the first plain AnimationDrawable,
     * and false for text that is not Spanned or has no image spans.
     */
    public boolean hasAnimationDrawables() {
        CharSequence text = getText();
        if (text != null && text instanceof Spanned) {
            Spanned s = (Spanned) text;
            ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
            if (spans != null && spans.length > 0) {
                for (ImageSpan span : spans) {
                    Drawable d = span.getDrawable();
                    if (d instanceof MyImageGetter.UrlDrawable) {
                        Drawable inner = ((MyImageGetter.UrlDrawable) d).getDrawable();
                        if (inner instanceof GifDrawable) {
                            return true;
                        }
                    } else if (d instanceof AnimationDrawable) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Calling onLayout directly is what the WrongCall lint warns about, hence the suppression.
     */
    @SuppressLint("WrongCall")
    @Override
    public void invalidateDrawable(Drawable who) {
        // Frames that arrive after detach are dropped, so they cause no layout or redraw.
        if (isOnDetached) {
            return;
        }

        // A GIF frame change forces onLayout and a full invalidate so the new frame is painted in
        // place. Any other drawable falls back to the TextView handling.
        if (who instanceof GifDrawable) {
            onLayout(true, getLeft(), getTop(), getRight(), getBottom());
            invalidate();
        }

        else {
            super.invalidateDrawable(who);
        }
    }

    public boolean isAnimationDrawableEnabled() {
        return mIsAnimationDrawableEnabled;
    }

    public boolean isImageLoadingAllowed() {
        return isImageLoadingAllowed;
    }

    /**
     * Delegates with a width of -1, which goes unchanged into MyImageGetter and into the
     * pxContainerOffsetX calculation.
     */
    public void loadData(String content) {
        loadData(content, -1);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Clears the detached flag before re-enabling animations, so their frames are accepted
        // again.
        isOnDetached = false;

        handleAnimationDrawable(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The flag is set before the GIFs are stopped, so no frame that arrives from here on
        // triggers a layout.
        isOnDetached = true;

        handleAnimationDrawable(false);
    }

    /***
     * post Reaction If enabled.
     *
     **/
    @Override
    public void onDraw(Canvas canvas) {
        // Text and images are drawn first, and reaction badges and location labels are then
        // painted on top.
        super.onDraw(canvas);
        // Reaction badges are drawn only when a non-empty reaction store has been set.
        if (mImageReactionsStore != null && mImageReactionsStore.size() != 0) {
            // Detect TextView has GIF, Turn the feature OFF of animated GIF.
            if (hasAnimationDrawables() && mImageReactionsStore.size() > 2) {
                setAnimationDrawableEnabled(false);
                handleAnimationDrawable(false);
                TUtil.logError(TAG, "drawPostReactionInEachPic() Turn OFF the support of animated GIF...");
            }

            CharSequence text = getText();
            if (text != null && text instanceof Spanned) {
                Spanned s = (Spanned) text;
                /* Find all the image spans */
                ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);

                for (ImageSpan span : spans) {
                    Drawable d = span.getDrawable();
                    if (d != null && d instanceof MyImageGetter.UrlDrawable) {
                        String thumbPath = ((MyImageGetter.UrlDrawable) d).getUrl();
                        if (TextUtils.isEmpty(thumbPath)) {
                            // ignore empty info case.
                            continue;
                        }
                        // Only image spans whose URL is a key in the reaction store get a badge.
                        TImageReaction imageReaction = mImageReactionsStore.get(thumbPath);
                        if (imageReaction != null) {
                            // Get pic position
                            int startPos = s.getSpanStart(span);
                            int endPos = s.getSpanEnd(span);
                            // The drawable's right bound is passed as the rect's right edge, which
                            // the LinearLayout branch of getRectByTextStartEnd uses as is.
                            Rect picRect = getRectByTextStartEnd(startPos, endPos, d.getBounds().right);

                            // Pic's width is too small to display like sign in iCon, do not display the reaction.
                            int fixedIconWidth = getResources().getDrawable(R.drawable.icon_image_push).getIntrinsicWidth();
                            // The picture must be at least three icon widths wide. With a 40 px
                            // icon, a 100 px picture gives 2 and is skipped, while 120 px gives 3
                            // and gets a badge.
                            int oneReactionIconRoomNum = picRect.width() / fixedIconWidth;
                            if (oneReactionIconRoomNum < 3) {
                                continue;
                            }

                            int likeNum = 0;
                            int dislikeNum = 0;
                            // Null entries are skipped, a total that fails to parse counts as 0,
                            // and a later entry of the same type overwrites an earlier one.
                            for (TPostReactionElement item: imageReaction.getReactionList()) {
                                if (item == null) {
                                    continue;
                                }
                                if ("like".equalsIgnoreCase(item.getType())) {
                                    likeNum = NumberUtil.parseInt(item.getTotal(), 0);
                                } else if ("dislike".equalsIgnoreCase(item.getType())) {
                                    dislikeNum = NumberUtil.parseInt(item.getTotal(), 0);
                                }
                            }

                            if (likeNum == 0 && dislikeNum == 0) {
                                continue;
                            }

                            // Draw into the picRect.
                            int like_icon_size = DeviceUtil.getDimenResPx(getContext(), R.dimen.post_reaction_pic_size);
                            Rect rect = new Rect(picRect.right - like_icon_size, picRect.bottom - like_icon_size, picRect.right, picRect.bottom);
                            // Only one badge is drawn. Likes win ties, and the filled style is
                            // used when the user's own reaction matches the type shown.
                            if (likeNum >= dislikeNum) {
                                boolean isLikeByUser = "like".equalsIgnoreCase(imageReaction.getReactionByUser());
                                drawRectImageReaction(canvas, rect, "like", AppUtil.formatLongNumber(getContext(), ""+likeNum), isLikeByUser);
                            } else {
                                boolean isDislikeByUser = "dislike".equalsIgnoreCase(imageReaction.getReactionByUser());
                                drawRectImageReaction(canvas, rect, "dislike", AppUtil.formatLongNumber(getContext(), ""+dislikeNum), isDislikeByUser);
                            }
                        }
                    }
                }

            } else {
                TUtil.logError(TAG, "The content is not type of Spanned. Ignore actions!");
            }
        }
         // uwants sp29 Drawing location Icon and Text.
         if (AppUtil.isUwantsApp()) {
             CharSequence text2 = getText();
             if (text2 != null && text2 instanceof Spanned) {
                 /* Get the text and find all the image spans */
                 Spanned s = (Spanned) text2;
                 ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
                 if (spans.length > 0) {
                     for (ImageSpan span : spans) {
                         Drawable d = span.getDrawable();
                         if (d != null && d instanceof MyImageGetter.UrlDrawable) {
                             // Url image is the thumbPath we needed for further processing.
                             String thumbPath = ((MyImageGetter.UrlDrawable) d).getUrl();
                             if (TextUtils.isEmpty(thumbPath)) {
                                 // ignore empty info case.
                                 continue;
                             }
                             // Get pic position
                             int startPos = s.getSpanStart(span);
                             int endPos = s.getSpanEnd(span);
                             // A zero right boundary makes the rect's right edge come from the
                             // text offsets.
                             Rect mPostImageRect = getRectByTextStartEnd(startPos, endPos, 0);

                             for (TAttachment tAttachment : mAttachmentList) {
                                 // Each attachment whose thumb path equals the span's URL is
                                 // checked. Attachments without a valid location string are
                                 // skipped.
                                 if (tAttachment != null && tAttachment.getThumbPath() != null && thumbPath.equals(tAttachment.getThumbPath())) {
                                     if (AppUtil.isValidStr(tAttachment.getLocationStr())) {
                                         tAttachment.setShowLocation(true);
                                         // picRect is recorded before the size check, so a picture
                                         // smaller than 200 by 100 px still updates it and sets
                                         // showLocation, but gets no label.
                                         setPicRect(mPostImageRect);
                                         // Pic's width is too small to display location info.
                                         if (mPostImageRect.width() < 200 ||  mPostImageRect.height() < 100) {
                                             continue;
                                         }
                                     } else {
                                         continue;
                                     }

                                     // rectText is a 20 dp tall box at the picture's bottom-left
                                     // corner, 25 dp wide.
                                     int x = (int) DeviceUtil.dp2px(getContext(), 20);
                                     Rect rectText = new Rect(mPostImageRect.left, mPostImageRect.bottom - x, mPostImageRect.left + x + (int) DeviceUtil.dp2px(getContext(),5), mPostImageRect.bottom );
                                     Paint mPaint = new Paint();
                                     mPaint.setAntiAlias(true);
                                     mPaint.setFilterBitmap(true);
                                     mPaint.setDither(true);
                                     mPaint.setColor(Color.WHITE);
                                     mPaint.setTypeface(Typeface.DEFAULT_BOLD);
                                     Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_location);
                                     Bitmap reSize = Bitmap.createScaledBitmap(bm, (int) DeviceUtil.dp2px(getContext(),10), (int) DeviceUtil.dp2px(getContext(),10), true);
                                     int iconOffset = (int) DeviceUtil.dp2px(getContext(), 3);
                                     rectText.left += iconOffset;
                                     // setIconRect keeps this same Rect object, so the 5 dp shift
                                     // on the next line also narrows iconRect. Its width ends at
                                     // 25 - 3 - 5 = 17 dp, which becomes the text's x offset.
                                     setIconRect(rectText);
                                     rectText.left += (int) DeviceUtil.dp2px(getContext(), 5);
                                     String locationStr = tAttachment.getLocationStr();
                                     mPaint.setTextSize(DeviceUtil.dp2px(getContext(), 10));
                                     int totalTextWidth = (int) mPaint.measureText(locationStr);
                                     // The text width is capped at the picture width divided by
                                     // 1.3. For example, a 600 px picture allows 461 px.
                                     int allowedSize = (int) (getPicRect().width() / 1.3f);
                                     totalTextWidth = totalTextWidth > allowedSize ? allowedSize : totalTextWidth;
                                     // The background spans the text width plus 20 dp, with its
                                     // top and bottom taken from ForumHelper.remainingRectHeight.
                                     Rect rectSrc = new Rect(rectText.left, ForumHelper.remainingRectHeight(rectText, 2, rectText.top), totalTextWidth + rectText.left + (int) DeviceUtil.dp2px(getContext(), 20), ForumHelper.remainingRectHeight(rectText, 2, rectText.bottom));
                                     // If the background is still wider than picture width / 1.3,
                                     // its own width is divided by 1.3. For example, a 700 px
                                     // background on a 600 px picture becomes 538 px.
                                     if (rectSrc.width() > getPicRect().width() / 1.3f) {
                                         rectSrc.right = (int) (((float) rectSrc.left) + (((float) rectSrc.width()) / 1.3f));
                                     }
                                     // Background
                                     RectF rectF = new RectF(rectSrc);
                                     Paint mPaintBg = new Paint();
                                     mPaintBg.setColor(getContext().getResources().getColor(R.color.layerDim));
                                     // The rounded background uses a 20 px corner radius in the
                                     // layerDim colour.
                                     canvas.drawRoundRect(rectF, 20.0f, 20.0f, mPaintBg);
                                     // Text
                                     Paint TextPaint = new Paint();
                                     TextPaint.setTextAlign(Paint.Align.LEFT);
                                     TextPaint.setColor(getContext().getResources().getColor(android.R.color.white));
                                     TextPaint.setTextSize(DeviceUtil.dp2px(getContext(), 10));
                                     int remainingWidth = rectSrc.width();
                                     DeviceUtil.dp2px(getContext(), 5);
                                     int extraMargin = (int) DeviceUtil.dp2px(getContext(), 20);
                                     // available is the number of leading characters that fit in
                                     // the background width minus 20 dp.
                                     int available = TextPaint.breakText(tAttachment.getLocationStr(), true, remainingWidth - extraMargin, null);
                                     locationStr = tAttachment.getLocationStr();
                                     // When the string is cut short, it is cut to available - 2
                                     // characters plus "...", and available grows by one so the
                                     // drawn range covers the whole result. For example, 10
                                     // fitting characters become 8 + 3 = 11. When fewer than 2
                                     // fit, only the first available characters of the full string
                                     // are drawn.
                                     if (available >= 2) {
                                         if (available < locationStr.length()) {
                                             locationStr = tAttachment.getLocationStr().substring(0, available - 2);
                                             locationStr = locationStr + "...";
                                             available++;
                                         }
                                     }
                                     // The text starts iconRect's width to the right of the
                                     // background's left edge, leaving room for the icon, and is
                                     // centred vertically with the same ascent and descent rule as
                                     // the badges.
                                     canvas.drawText(locationStr, 0, 0 + available, rectSrc.left + getIconRect().width(), rectSrc.exactCenterY() - ((TextPaint.descent() + TextPaint.ascent()) / 2), TextPaint);
                                     //Icon
                                     canvas.drawBitmap(reSize, rectText.left + iconOffset * 2, ForumHelper.remainingRectHeight(rectText, 2, rectText.bottom - reSize.getHeight()-reSize.getHeight()/2), mPaint);
                                 }
                             }
                         }
                     }
                 }
             }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For example, widths of 0 and then 1000 only store 1000, while a later 800 stores 800 and
        // re-renders the stored HTML with top padding, post and page.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (previousWidth == 0) {
            previousWidth = parentWidth;
        }
        if (mContentStr != null && previousWidth > 0) {
            if (parentWidth != previousWidth) {
                previousWidth = parentWidth;
                loadData(mContentStr, parentWidth, true, mPost, mPage);
                TUtil.logError(TAG, "onMeasure view width changed... reload textview content!");
            }
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Animations run only while the view is VISIBLE and its window has focus, and are stopped
        // otherwise.
        updateAnimationsState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        updateAnimationsState();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Calls with a null drawable or runnable are ignored. The runnable is posted for the
        // uptime given in when.
        if (who != null && what != null) {
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.postAtTime(what, when);
        }
    }

    /**
     * Only records the flag. Running GIFs change on the next handleAnimationDrawable call.
     */
    public void setAnimationDrawableEnabled(boolean isAnimationDrawableEnabled) {
        mIsAnimationDrawableEnabled = isAnimationDrawableEnabled;
    }

    /**
     * A null argument becomes an empty Rect. The Rect passed in is stored as is, so later edits to
     * it by the caller change iconRect too.
     */
    public void setIconRect(Rect tagRect) {
        if (tagRect == null) {
            iconRect = new Rect(0, 0, 0, 0);
        } else {
            iconRect = tagRect;
        }
    }

    public void setImageLoadingAllowed(boolean imageLoadingAllowed) {
        isImageLoadingAllowed = imageLoadingAllowed;
    }

    public void setOnCustomLinkTouchedListener(CustomLinkMovementMethod.OnLinkTouchedListener mOnLinkTouchedListener) {
        mOnCustomLinkTouchedListener = mOnLinkTouchedListener;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener mOnDoubleTapListener) {
        this.mOnDoubleTapListener = mOnDoubleTapListener;
    }

    public void setOnSingleTapUpListener(OnSingleTapUpListener mOnSingleTapUpListener) {
        this.mOnSingleTapUpListener = mOnSingleTapUpListener;
    }

    public void setPage(int currentPage) {
        mPage = currentPage;
    }

    /**
     * A null argument becomes an empty Rect. The Rect passed in is kept by reference.
     */
    public void setPicRect(Rect textRect) {
        if (textRect == null) {
            picRect = new Rect(0, 0, 0, 0);
        } else {
            picRect = textRect;
        }
    }

    public void setPost(TPost post) {
        mPost = post;
    }

    public void setPxContainerOffsetX(int pxOffset) {
        pxContainerOffsetX = pxOffset;
    }

    public void setTid(String tid) {
        mTid = tid;
    }

    /**
     * Copies into a new list, so later changes to the caller's list do not reach this view. A null
     * argument makes addAll throw.
     */
    public void setmAttachmentList(ArrayList<TAttachment> alPostFileAttachment) {
        mAttachmentList = new ArrayList<>();
        mAttachmentList.addAll(alPostFileAttachment);
    }

    /**
     * A null or empty list leaves any earlier store in place. Otherwise a new map is built,
     * skipping null items and items without a valid thumb path, and the last item wins on a
     * duplicate path.
     */
    public void setmImageReactions(List<TImageReaction> imageReactions) {
        if (imageReactions != null && imageReactions.size() > 0) {
            mImageReactionsStore = new HashMap<>();
            for (TImageReaction item: imageReactions) {
                if (item == null || !AppUtil.isValidStr(item.getThumbPath())) {
                    continue;
                }
                mImageReactionsStore.put(item.getThumbPath(), item);
            }
            TUtil.log(TAG, String.format("mImageReactionsStore size: %s", mImageReactionsStore.size()));
        }
    }

    /**
     * Still has no effect on GIFs while the master animation switch is off.
     */
    public void startAnimation() {
        handleAnimationDrawable(true);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (who != null && what != null) {
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.removeCallbacks(what);
        }
    }

    public final void updateAnimationsState() {
        handleAnimationDrawable(getVisibility() == View.VISIBLE && hasWindowFocus());
    }

    /**
     * Callers in loadData ignore the boolean returned by both listeners.
     */
    public interface OnDoubleTapListener {
        boolean onDoubleTap();
    }

    public interface OnSingleTapUpListener {
        boolean onSingleTapUp();
    }

    /**
     * Each overload ends in the five-argument loadData. They default to top padding on, no post
     * and page -1.
     */
    public void loadData(String content, int parentWidthPx) {
        loadData(content, parentWidthPx, true);
    }

    public void loadData(TPost post, int page, int parentWidthPx) {
        loadData(post.getContent(), parentWidthPx, true, post, page);
    }

    public void loadData(String content, int parentWidthPx, boolean isTopPaddingEnabled) {
        loadData(content, parentWidthPx, isTopPaddingEnabled, null, -1);
    }

    /**
     * Sets the horizontal offset and parses the HTML. It then builds a fresh gesture detector and
     * touch listener, stores post and page, and finally marks GIF spans.
     */
    public void loadData(String content, int parentWidthPx, boolean isTopPaddingEnabled, TPost post, int page) {
        int screenWidthPx = DeviceUtil.getScreenWidthPx(getContext());
        int viewWidthPx = parentWidthPx;
        // pxContainerOffsetX is updated even when content is empty.
        pxContainerOffsetX = screenWidthPx - viewWidthPx;
        // On empty or null content the text is cleared and the method returns at once. The stored
        // HTML, touch listener, post and page keep their earlier values.
        if (TUtil.Null2Str(content).length() == 0) {
            setText("");
            return;
        }

        mContentStr = content;
        try {
            // The image getter sizes pictures to the view width. If parsing throws, it is retried
            // with a null tag handler, and an exception from that retry propagates.
            setText(HtmlUtils.fromHtml(getContext(), mContentStr,  new MyImageGetter(SimpleWebView.this, viewWidthPx, isImageLoadingAllowed), new MyHtmlTagHandler(getContext(), SimpleWebView.this)), BufferType.SPANNABLE);
        }
        catch (Exception e) {
            TUtil.printException(e);

            setText(HtmlUtils.fromHtml(getContext(), mContentStr, new MyImageGetter(SimpleWebView.this, viewWidthPx, isImageLoadingAllowed), null), BufferType.SPANNABLE);
        }

        if (isTopPaddingEnabled) {
            // Sets a raw 20 px top padding and zeroes the other sides. Padding is left as it was
            // when top padding is disabled.
            setPadding(0, 20, 0, 0);
        }

        // Selection is off in the list view. The copy dialog offers selectable text instead.
        setTextIsSelectable(false);

        // A new detector replaces the previous one on every non-empty load. It is the only touch
        // path, because the listener below returns its result.
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The event is forwarded to the TextView first, then the listener is told. The
                // result of the TextView call is returned.
                boolean ret = onTouchEvent(e); // Falls through to the other methods
                if (mOnDoubleTapListener != null) {
                    mOnDoubleTapListener.onDoubleTap();
                }
                return ret;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Give the custom listener the first chance, otherwise navigate to the link.
                setMovementMethod(CustomLinkMovementMethod.newInstance(new CustomLinkMovementMethod.OnLinkTouchedListener() {
                    @Override
                    public boolean onLinkTouched(String url, String pid) {
                        // A link is handled by the custom listener first, if it returns true.
                        // Otherwise it is handled by NaviManager when the context is an Activity
                        // and the url is non-empty, and false is returned in any other case.
                        if (getOnCustomLinkTouchedListener() != null
                                && getOnCustomLinkTouchedListener().onLinkTouched(url, pid)) {
                            return true;
                        }
                        if (getContext() instanceof Activity && TUtil.Null2Str(url).length() > 0) {
                            return NaviManager.startActivity((Activity) getContext(), url, null, false);
                        }
                        return false;
                    }
                }, mPost != null ? mPost.getPid() : null));
                // important to return TRUE, according to Android Development Doc
                // 「This is the beginning of the corresponding sequence of MotionEvents of touch screen events.」
                onTouchEvent(e);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                setMovementMethod(null);
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public void onLongPress(MotionEvent event) {
                // The movement method is removed so the long press cannot open a link. A one-item
                // dialog then offers a full-screen view of the post with selectable text.
                setMovementMethod(null);
                onTouchEvent(event);

                String[] items = new String[] { getContext().getString(R.string.xd_postList_clipboard) };
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        // content is the HTML given to this loadData call, captured by the
                        // listener.
                        if (content != null) {
                            // custom dialog
                            final Dialog dialog = new Dialog(getContext(), R.style.FullScreenTransparentDialog);
                            View layout = LayoutInflater.from(getContext()).inflate(R.layout.view_clip_text, null);

                            TextView tvClip = (TextView) layout.findViewById(R.id.tvContent);
                            // The dialog re-parses the same HTML into its own TextView, with image
                            // width -1 and no tag handler.
                            tvClip.setText(HtmlUtils.fromHtml(getContext(), content, new MyImageGetter(tvClip, -1, isImageLoadingAllowed), null));
                            int marginDp = 0;
                            try {
                                // If the dp conversion fails, padding stays 0.
                                marginDp = TUtil.convertDipToPx(getContext(), 5.0f);
                            } catch (Exception e) {
                                TUtil.printException(e);
                            } catch (Error err) {
                                TUtil.printError(err);
                            }
                            tvClip.setWidth(DeviceUtil.getScreenWidthPx(getContext()));
                            tvClip.setPadding((int) marginDp, (int) marginDp, (int) marginDp, (int) marginDp);
                            tvClip.setLineSpacing(0, 1.1f);
                            tvClip.setTextIsSelectable(true);
                            tvClip.setHapticFeedbackEnabled(false);
                            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            dialog.show();

                            // The clipboard listener is registered only when the clipboard feature
                            // flag is on. It is removed in onDismiss, so it is active only while
                            // the dialog is open.
                            if (Feature.ENABLE_UWANTS_SP29_CLIPBOARD && getContext() != null) {
                                clipBoard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                if (clipBoard != null && mClipboardChangeListener != null) {
                                    clipBoard.addPrimaryClipChangedListener(mClipboardChangeListener);
                                }
                            }
                            // if button is clicked, close the custom dialog
                            layout.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (clipBoard != null && mClipboardChangeListener != null) {
                                        clipBoard.removePrimaryClipChangedListener(mClipboardChangeListener);
                                    }
                                }
                            });
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                // Haptic feedback is enabled right before firing, so the long-press buzz plays
                // whatever the earlier setting was.
                setHapticFeedbackEnabled(true);
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                setMovementMethod(null);
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                boolean ret = onTouchEvent(e); // Falls through to the other methods
                if (mOnSingleTapUpListener != null) {
                    mOnSingleTapUpListener.onSingleTapUp();
                }
                return ret;
            }
        });

        setOnTouchListener(
                new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning the detector's result means a consumed event never reaches the
                        // TextView's own onTouchEvent, which is why the callbacks above forward
                        // events themselves.
                        return detector.onTouchEvent(event);
                    }
                }
        );

        // Post and page are stored after the detector is built, because the link handler reads
        // mPost only at touch-down. They must come before GIF handling, which reads the pid.
        setPage(page);
        setPost(post);
        handleGifImagesForAutoLoadImageMode();
    }

    /**
     * On each primary clip change, plain text longer than 5 characters gets a source line
     * appended. This is skipped for URLs and emails, for text that already contains the source,
     * and while the app is in the background.
     */
    public ClipboardManager.OnPrimaryClipChangedListener mClipboardChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {

        public void onPrimaryClipChanged() {
            if (getContext() == null) {
                return;
            }
            clipBoard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData primaryClip = clipBoard.getPrimaryClip();
            // Only plain text clips get the source appended.
            if (primaryClip == null || primaryClip.getItemCount() == 0 || primaryClip.getItemAt(0).getText() == null) {
                return;
            }
            String strClipboard = primaryClip.getItemAt(0).getText().toString();
            // A page of 0 or less is reported as 1, and the pid fragment is empty when there is no
            // post.
            String pageStr = getPage() > 0 ? String.format("%s", getPage()) : "1";
            String pidStr = getPost() != null ? String.format("#pid%s", getPost().getPid()) : "";
            // The thread address is built from a fixed base plus page, tid and pid. For example,
            // page 3, tid 123 and pid 456 give page=3&tid=123#pid456.
            String url = String.format("%1$sviewthread.php?page=%2$s%3$s%4$s", "http://www.forum.example/", pageStr, ForumHelper.newBuilderFromString("&tid=").append(mTid).toString(), pidStr);
            // When the tid is not valid, the app title alias replaces the address in the source
            // line.
            String source = String.format(getContext().getString(R.string.xd_general_source), !AppUtil.isValidStr(mTid) ? getContext().getString(R.string.app_title_alias) : url);
            // Setting the clip fires this listener again. The contains(source) check is what ends
            // that second round without appending twice.
            if (strClipboard.length() > 5 && !ClipboardUtil.isUrl(strClipboard) && !ClipboardUtil.isEmail(strClipboard) && !strClipboard.contains(source) && !BaseApplication.isBackGround) {
                // The new clip is the original text, a blank line and the source, stored as plain
                // text labelled Share.
                String str = String.format("%1$s\n\n%2$s", strClipboard, source);
                ClipData clip = ClipData.newPlainText("Share", str);
                clipBoard.setPrimaryClip(clip);
            }
        }
    };
}
