/*
 * Shows a video attachment's cover image inline in a TextView, as a span whose drawable is filled
 * in later. getDrawable returns an empty placeholder at once and starts an asynchronous Glide
 * bitmap load. The load comes from a URL with a Referer header when ClipboardUtil.isUrl accepts
 * the cover path, and otherwise reads that path as a local file. When the bitmap arrives, a local
 * cover gets a scaled upload label over its bottom-left corner, may be passed through
 * AppUtil.createCoverImageForVideoUpload, is scaled for display and is put inside the placeholder.
 * The TextView's text is set again after 500 ms so the span is measured with its new size, and a
 * failed load follows the same path with a generated fallback cover.
 */
package soldelia.forum.bbcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

import soldelia.forum.app.R;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ClipboardUtil;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.TUtil;

/**
 * getDrawable returns a placeholder before any image exists, so the span starts with empty bounds.
 * The TextView given to the constructor is the one whose text is re-set so the loaded image
 * appears.
 */
public class VideoAttachmentSpan extends DynamicDrawableSpan {

    public TAttachment mAttachment = null;
    public Context mContext = null;
    public static final String TAG =VideoAttachmentSpan.class.getSimpleName();

    /**
     * Holds the placeholder made by the latest getDrawable call. The load callbacks read this
     * field when they run, so they fill whichever placeholder it holds at that moment.
     */
    public UrlDrawable mUrlDrawable;
    /**
     * Upper width bound in pixels. getDrawable loads and displays the cover at two thirds of this
     * width.
     */
    public int mMaxPicWidth;
    public TextView mTv;

    /**
     * When true, each loaded or fallback bitmap is passed through
     * AppUtil.createCoverImageForVideoUpload before it is scaled for display.
     */
    public boolean isCoverImageWithLogoInSpanEnabled = true;

    /**
     * The alignment goes to DynamicDrawableSpan. tv must be the view that shows this span, because
     * the loaders re-set its text to refresh the layout.
     */
    public VideoAttachmentSpan(Context context, TAttachment attach, int maxPicWidth, int alignment, TextView tv) {
        super(alignment);
        this.mAttachment = attach;
        this.mContext = context;
        this.mMaxPicWidth = maxPicWidth;
        this.mTv = tv;
    }

    public TAttachment getAttachment() {
        return this.mAttachment;
    }

    /**
     * Starts the load and returns the placeholder without waiting, so the span draws nothing until
     * a callback fills it and the text is re-set. Each call makes a new placeholder and a new
     * load, and skipMemoryCache makes Glide decode again instead of reusing an in-memory copy.
     */
    @Override
    public Drawable getDrawable() {
        String strUri = this.mAttachment.getVideoAttachCoverPath();
        // A cover path that is a URL means the video has reached the server. Any other path is
        // read as a file on the device, and that cover is later marked with the upload label.
        boolean isVideoAttachUploadDone = ClipboardUtil.isUrl(strUri);
        this.mUrlDrawable = new UrlDrawable();
        TUtil.printMessage(TAG, String.format("getDrawable() [isVideoAttachUploadDone: %s] [source: %s]", isVideoAttachUploadDone, strUri));

        // Built on every call but loaded only when the path is a URL; the Referer header goes with
        // that request.
        Object glideLoad = new GlideUrl(strUri,
                new LazyHeaders.Builder()
                        .addHeader("Referer", "http://www.forum.example/")
                        .build());
        // Both target sides use two thirds of the maximum width. For a maximum of 900 px the load
        // is sized for 600 x 600, and the display scaling below is also capped at 600.
        int maxPicWidthOverrided = Math.round(this.mMaxPicWidth / 1.5f);
        // RESULT keeps the resized bitmap, not the source, in Glide's disk cache, and dontAnimate
        // shows it without a fade.
        Glide.with(mContext)
                .load(isVideoAttachUploadDone ? glideLoad : new File(strUri))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .override(maxPicWidthOverrided, maxPicWidthOverrided)
                .skipMemoryCache(true)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object obj, GlideAnimation glideAnimation) {
                        // The target is declared without a type, so the resource arrives as Object
                        // and is cast to the Bitmap that asBitmap asks for.
                        Bitmap bitmap = (Bitmap) obj;
                        if (bitmap != null) {
                            TUtil.printMessage(TAG, String.format("onLoadingComplete() [maxPicWidthOverrided: %s][isCoverImageWithLogoInSpanEnabled: %s]: bitmap w=%d, h=%d", maxPicWidthOverrided, isCoverImageWithLogoInSpanEnabled, bitmap.getWidth(), bitmap.getHeight()));

                            Bitmap bmIconOverlayStatus = null;
                            // Only a cover not yet uploaded gets a label. An uploaded cover leaves
                            // bmIconOverlayStatus null and skips both the resize and the overlay.
                            if(isVideoAttachUploadDone /* uploaded to server */) {
                                // do nothing.
                            } else /* local video */ {
                                bmIconOverlayStatus = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_upload_label);
                                TUtil.logError(TAG, String.format("onLoadingComplete() This video is NOT UPLOADED YET!!!"));
                            }

                            if (bmIconOverlayStatus != null) {
                                TUtil.logError(TAG, String.format("onLoadingComplete() bmIconOverlay original [w: %s, h: %s]", bmIconOverlayStatus.getWidth(), bmIconOverlayStatus.getHeight()));
                            }

                            if (bmIconOverlayStatus != null) {
                                boolean isPortraitImage = bitmap.getWidth() < bitmap.getHeight();
                                // If the overlay status icon is bigger than the current shown cover image (bitmap),
                                // force to scale it down a bit with the scale factor 1/2, 1/4, 1/8, ...
                                int bmIconOverlayStatusWidth = -1;
                                int bmIconOverlayStatusHeight = -1;
                                // A label at least as wide as the cover is halved until it is
                                // narrower, and its height is divided by the same factor. A 400 px
                                // label on a 150 px cover goes to 200, then 100, so the factor is
                                // 4.
                                if (bmIconOverlayStatus.getWidth() >= bitmap.getWidth()) {
                                    int bmIconOverlayStatusWidthOriginal = bmIconOverlayStatus.getWidth();
                                    bmIconOverlayStatusWidth = bmIconOverlayStatusWidthOriginal;
                                    int scaleFactor = 1;
                                    do {
                                        scaleFactor *= 2;
                                        bmIconOverlayStatusWidth = bmIconOverlayStatusWidthOriginal / scaleFactor;
                                    } while (bmIconOverlayStatusWidth >= bitmap.getWidth());
                                    bmIconOverlayStatusHeight = bmIconOverlayStatus.getHeight() / scaleFactor;
                                    TUtil.log(TAG, String.format("onLoadingComplete() bmIconOverlayStatus was scaled down to [w: %s, h: %s] [scaleFactor: %s]", bmIconOverlayStatusWidth, bmIconOverlayStatusHeight, scaleFactor));
                                } else /* status icon is smaller than the current shown cover image */ {
                                    // A narrower label is stretched to half the cover's width, or
                                    // to 90% for a portrait cover, keeping its aspect ratio. A 100
                                    // x 40 label becomes 150 x 60 on a 300 x 200 cover (factor
                                    // 1.5) and 180 x 72 on a 200 x 300 cover.
                                    bmIconOverlayStatusWidth = bitmap.getWidth() / 2;;
                                    if (isPortraitImage) {
                                        bmIconOverlayStatusWidth = Math.round(bitmap.getWidth() * 0.90f);
                                    }
                                    float scaleFactor = ((float) bmIconOverlayStatusWidth) / bmIconOverlayStatus.getWidth();
                                    bmIconOverlayStatusHeight = Math.round(bmIconOverlayStatus.getHeight() * scaleFactor);
                                    TUtil.log(TAG, String.format("onLoadingComplete() bmIconOverlayStatus was scaled up to [w: %s, h: %s] [scaleFactor: %s]", bmIconOverlayStatusWidth, bmIconOverlayStatusHeight, scaleFactor));
                                }

                                Bitmap bmStatusResized = ImageUtil.getResizedBitmap(bmIconOverlayStatus, bmIconOverlayStatusWidth, bmIconOverlayStatusHeight);
                                // The original label is freed once the resized copy exists; only
                                // the resized one is used after this.
                                if(!bmIconOverlayStatus.isRecycled()) {
                                    bmIconOverlayStatus.recycle();
                                }
                                bmIconOverlayStatus = bmStatusResized;
                            }

                            if(bmIconOverlayStatus != null) {

                                // Attach the overlay icon to the current bitmap
                                float pixelOfMargin = 10f;
                                // The margin in pixels grows with cover width: 10 up to 320 px, 15
                                // up to 640, 20 up to 960, and 10 dp converted to pixels for wider
                                // covers.
                                float pixelOfMarginInDip = TUtil.convertDipToPx(mContext, 10f);
                                if(bitmap.getWidth() > 320) {
                                    if (bitmap.getWidth() <= 640) {
                                        pixelOfMargin = 15f;
                                    } else if (bitmap.getWidth() <= 960) {
                                        pixelOfMargin = 20f;
                                    } else {
                                        pixelOfMargin = pixelOfMarginInDip;
                                    }
                                }

                                // Places the label inside the bottom-left corner, inset by the
                                // margin on both sides. On a cover 400 px high, with a 60 px label
                                // and a 15 px margin, the label's top edge is at 325.
                                Bitmap bitmapWithStatus = ImageUtil.overlayBitmap(bitmap, bmIconOverlayStatus, pixelOfMargin, bitmap.getHeight() - bmIconOverlayStatus.getHeight() - pixelOfMargin);
                                bitmap = bitmapWithStatus;
                                // The label has been drawn into bitmapWithStatus, so its own
                                // bitmap is freed.
                                if (!bmIconOverlayStatus.isRecycled()) {
                                    bmIconOverlayStatus.recycle();
                                }
                            }

                            if(isCoverImageWithLogoInSpanEnabled) {
                                bitmap = AppUtil.createCoverImageForVideoUpload(mContext, bitmap);
                            }

                            // The placeholder takes the scaled drawable's bounds, so the span
                            // reports that size once the text is laid out again.
                            Drawable drawable = AppUtil.scaleDrawableForDisplay(mContext, bitmap, maxPicWidthOverrided);
                            mUrlDrawable.drawable = drawable;
                            mUrlDrawable.setBounds(drawable.getBounds());

                            // Re-set the text after a delay so the updated drawable gets shown.
                            mTv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Setting the same text again makes the TextView lay out
                                    // the span with its new bounds. For an EditText the cursor is
                                    // then put back at the end.
                                    CharSequence editable = mTv.getText();
                                    // The text is read before it is cleared, so the same spans,
                                    // this one included, go back in.
                                    mTv.setText("");
                                    mTv.setText(editable);
                                    if (mTv instanceof EditText) {
                                        ((EditText) mTv).setSelection(editable.length());
                                    }
                                }
                            }, 500);
                        }
                    }

                    // A failed load still gives the span a picture. createCoverImageForVideoUpload
                    // with a null bitmap yields a fallback cover, and with the flag on that result
                    // goes through the same call a second time. It is then scaled, placed and
                    // refreshed as in the success path.
                    @Override
                    public void onLoadFailed(Exception e, Drawable drawable) {
                        super.onLoadFailed(e, drawable);
                        TUtil.logError(TAG, String.format("onLoadFailed fail to load the cover image [%s] [Exception: %s]", strUri, e.getMessage()));
                        Bitmap bitmap = AppUtil.createCoverImageForVideoUpload(mContext, null);
                        // If no fallback bitmap is made, the placeholder stays empty and the text
                        // is not re-set.
                        if (bitmap != null) {
                            TUtil.logError(TAG, String.format("onLoadFailed created a dummy cover image, bitmap[w: %s, h: %s]", bitmap.getWidth(), bitmap.getHeight()));
                            if (isCoverImageWithLogoInSpanEnabled) {
                                bitmap = AppUtil.createCoverImageForVideoUpload(mContext, bitmap);
                            }

                            Drawable dr = AppUtil.scaleDrawableForDisplay(mContext, bitmap, maxPicWidthOverrided);
                            mUrlDrawable.drawable = dr;
                            mUrlDrawable.setBounds(dr.getBounds());

                            // Re-set the text after a delay so the updated drawable gets shown.
                            mTv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CharSequence editable = mTv.getText();
                                    mTv.setText("");
                                    mTv.setText(editable);
                                    if (mTv instanceof EditText) {
                                        ((EditText) mTv).setSelection(editable.length());
                                    }
                                }
                            }, 500);
                        }
                    }
                });

        TUtil.log(TAG, String.format("VideoAttachmentSpan getDrawable source: %s", strUri));
        // Returned before the load completes. Its drawable field stays null until a callback
        // assigns it.
        return mUrlDrawable;
    }

    /**
     * The placeholder handed to the span has no bitmap of its own and draws only the wrapped
     * drawable, so it draws nothing until a load finishes. It is an inner class tied to its span
     * instance.
     */
    public class UrlDrawable extends BitmapDrawable {

        /**
         * Set by the load callbacks; null until then.
         */
        public Drawable drawable;

        @SuppressWarnings("deprecation")
        @Override
        public void draw(Canvas canvas) {
            // draws the wrapped drawable, which can be replaced once loaded
            if(drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
