/*
 * Shows a video's cover image inline in a TextView, with a centered play overlay, and gives a
 * clickable span that opens the player for the same content. The constructor sizes a 16:9 frame
 * from the screen and fills it with a blank bitmap so the text lays out before any image arrives.
 * getDrawable first checks YahooContentManager's cover cache, otherwise asks it for a thumbnail
 * URL and loads that with Glide; each path ends in fillBitmapToDrawable, which swaps the bitmap
 * inside the shared UrlDrawable and invalidates the view.
 */
package soldelia.forum.ui.simple_webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import soldelia.forum.app.R;
import soldelia.forum.app.YahooContentPlayerActivity;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.ImageUtil;

public class YahooContentSpan extends DynamicDrawableSpan {
    public final static int ZERO_OFFSET;
    public Context mContext;
    public TextView mTextView; // For invalidate.
    public UrlDrawable urlDrawable;
    public Rect mPicRect;
    public String mYahooContentId;
    public String mContentType;
    /**
     * Set once a thumbnail URL has arrived, so later getDrawable calls return the current drawable
     * without requesting again.
     */
    public boolean picShowed;

    static {
        ZERO_OFFSET = 0;
    }

    public YahooContentSpan(Context context) {
        mContext = context;
    }

    /**
     * This constructor sets up the frame and placeholder; the one-argument constructor leaves them
     * null.
     */
    public YahooContentSpan(Context context, String yahooContentId, String contentType, TextView textView){
        mYahooContentId = yahooContentId;
        mContentType = contentType;
        mContext = context;
        mTextView = textView;

        int shortEdge = 0;
        int longEdge = 0;
        // The frame width is longEdge: in portrait the screen width less both side spacings, in
        // landscape that less the navigation container width too.
        if (DeviceUtil.isPortraitMode(context)) {
            shortEdge = DeviceUtil.getScreenWidthPx(context);
            longEdge = shortEdge - 2 * DeviceUtil.getDimenResPx(context,
                    R.dimen.post_cell_side_spacing);
        } else {
            shortEdge = DeviceUtil.getScreenWidthPx(context) - 2 * DeviceUtil.getDimenResPx(context,
                    R.dimen.post_cell_side_spacing);
            longEdge = shortEdge - DeviceUtil.getDimenResPx(context, R.dimen.navi_container_width);
        }
        int vWidth = longEdge;
        // Height keeps a 16:9 ratio; a 1016 px width gives 1016/16*9 = 571.5, rounded to 572.
        int vHeight = Math.round((float) vWidth / 16 * 9);
        mPicRect = new Rect(0, 0, vWidth, vHeight);
        urlDrawable = new UrlDrawable();
        // A blank bitmap of the frame size reserves the span's space until a real cover replaces
        // it.
        Bitmap emptyBitmap = Bitmap.createBitmap(mPicRect.right, mPicRect.bottom, Bitmap.Config.ARGB_4444);
        urlDrawable.setBounds(0, 0, emptyBitmap.getWidth(), emptyBitmap.getHeight());
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), emptyBitmap);
        bitmapDrawable.setBounds(0, 0, emptyBitmap.getWidth(), emptyBitmap.getHeight());
        urlDrawable.drawable = bitmapDrawable;
    }

    // Fill the downloaded bitmap into UrlDrawable and redraw mTextView
    public final void fillBitmapToDrawable(Bitmap bitmap){
        if (bitmap == null || urlDrawable == null){
            return;
        }

        // Images are only scaled down, never up: wide or square ones are fitted to the frame
        // width, tall ones to the frame height.
        int vWidth = mPicRect.right;
        // Scale down
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            if (bitmap.getWidth() > vWidth) {
                // For example, a 1280x720 image into a 1016 frame gives ratio 0.79375 and height
                // round(571.5) = 572.
                float scaleRatio = (float) vWidth / bitmap.getWidth();
                int vHeight = Math.round(scaleRatio * bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, vWidth, vHeight, true);
            }
        } else {
            int vHeight = mPicRect.bottom;
            if (bitmap.getHeight() > vHeight) {
                float scaleRatio = (float) vHeight / bitmap.getHeight();
                int imgPicWidth = Math.round(scaleRatio * bitmap.getWidth());
                bitmap = Bitmap.createScaledBitmap(bitmap, imgPicWidth, vHeight, true);
            }
        }

        // The play icon is drawn centered over the scaled cover.
        Bitmap overlay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder_video);
        bitmap = ImageUtil.overlayBitmapToCenter(bitmap, overlay);
        // The outer bounds follow the final bitmap size, which can differ from the 16:9 frame when
        // the image was already small or is tall.
        urlDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
        bitmapDrawable.setBounds(0, 0,
                bitmap.getWidth(), bitmap.getHeight());
        urlDrawable.drawable = bitmapDrawable;

        if (mTextView != null){
            mTextView.invalidate();
        }
    }

    /**
     * Returns a separate span, meant to cover the same text range, that opens the player with this
     * span's id and type; it does nothing when either is empty.
     */
    public ClickableSpan getClickableSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                if (TextUtils.isEmpty(mYahooContentId) || TextUtils.isEmpty(mContentType)) {
                    return;
                }
                Intent intent = new Intent(mContext, YahooContentPlayerActivity.class);
                intent.putExtra("content_id", mYahooContentId);
                intent.putExtra("content_type", mContentType);
                mContext.startActivity(intent);
            }
        };
    }

    @Override
    public Drawable getDrawable() {
        if (picShowed) {
            return urlDrawable;
        }
        // A cache hit fills the drawable but leaves picShowed false, so each call rescales the
        // cached image again.
        Bitmap cachedBitmap = YahooContentManager.getInstance(mContext)
                .getVideoCoverCache(mYahooContentId, mContentType);
        if (cachedBitmap != null) {
            fillBitmapToDrawable(cachedBitmap);
            return urlDrawable;
        }
        YahooContentManager.getInstance(mContext).fetchVideoImgUrl(mYahooContentId, mContentType,
                new YahooContentManager.OnVideoImgUrlListener() {
            @Override
            public void onFetch(@Nullable String url) {
                // Set before the image loads, so calls made during the download return the blank
                // placeholder rather than starting another fetch.
                picShowed = true;
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Glide.with(mContext)
                        .load(url)
                        .asBitmap()
                        .into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                                Bitmap bitmap = (Bitmap) resource;
                                fillBitmapToDrawable(bitmap);
                                // The cache receives the original unscaled bitmap, since
                                // fillBitmapToDrawable only reassigns its own local copy.
                                YahooContentManager.getInstance(mContext)
                                        .saveVideoCoverCache(mYahooContentId, mContentType, bitmap);
                            }
                        });
            }
        });

        // On the fetch path this still holds the blank placeholder; the view is invalidated once
        // the cover arrives.
        return urlDrawable;
    }

    /**
     * A stable wrapper returned to the text layout; its inner drawable is replaced in place, so an
     * update needs only a redraw.
     */
    public class UrlDrawable extends BitmapDrawable {
        public Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
