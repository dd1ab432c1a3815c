/*
 * Supplies drawables for img tags when HTML is turned into styled text in a TextView. getDrawable
 * returns an empty UrlDrawable at once and starts an asynchronous Glide request; when loading is
 * off, it fills the placeholder with a text drawable from createShowImageLinkDrawable and starts
 * no request. GifTarget receives animated GIFs and BitmapTarget receives still images. Both size
 * the result through getImgWidthHeightFromBitmap, which reads the viewWidth, limitedImgHeight and
 * scale factor set in the constructor. Each target fills the same UrlDrawable that was handed out,
 * then resets the view's text so the span is laid out again with the new bounds.
 */
package soldelia.forum.ui.simple_webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.R;
import soldelia.forum.ui.NonImageAttachmentDrawable;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.TUtil;

public class MyImageGetter implements Html.ImageGetter {
    public static final String TAG = MyImageGetter.class.getSimpleName();
    /**
     * Holds the application context taken from the view rather than the view's own context; Glide
     * requests and resource lookups use it.
     */
    public Context           context;
    public TextView          htmlTextView;
    /**
     * Width that images are fitted to; the constructor replaces zero, negative or
     * wider-than-screen values with the screen width.
     */
    public int               viewWidth = 0;
    /**
     * Real image height above which an image is scaled down; the constructor overwrites this
     * default with the configured limit.
     */
    public int               limitedImgHeight = 1600;
    /**
     * Fraction of the usable width that a height-limited image must keep at least; a value of zero
     * or less turns this minimum off.
     */
    public float             scaleImgWidthFactorForLimitedImgHeight = 0;
    /**
     * When false, most non-emoticon images get a text placeholder instead of being fetched;
     * emoticons are still loaded.
     */
    public boolean           isImageLoadingAllowed = true;

    /**
     * Placeholder handed to Html right away: it draws whatever drawable a target stores in it
     * later, and nothing before that. Targets must set its own bounds too, since the image span
     * reserves space from the outer drawable's bounds.
     */
    public static class UrlDrawable extends BitmapDrawable {
        public Drawable        drawable;
        public String          url;

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void draw(Canvas canvas) {
            try {
                if (this.drawable == null) return;

                // A bitmap that has been recycled since it was stored is skipped with a log line,
                // because drawing a recycled bitmap throws.
                if (this.drawable instanceof BitmapDrawable && ((BitmapDrawable) this.drawable).getBitmap() != null
                        && ((BitmapDrawable) this.drawable).getBitmap().isRecycled()) {
                    try {
                        TUtil.logError(TAG, "trying to use a recycled bitmap, ignore this action.");
                    } catch (Exception e2) {
                        TUtil.printException(e2);
                    }
                } else {
                    this.drawable.draw(canvas);
                }
            } catch (Exception e) {
                TUtil.printException(e);
            }
        }
    }

    /**
     * Display width and height in pixels, as returned by the sizing method.
     */
    public static class ImgWidthHeight {
        public int width = 0;
        public int height = 0;

        public ImgWidthHeight(int inWidth, int inHeight) {
            width = inWidth;
            height = inHeight;
        }
    }

    /* ====================================================================
                                Constructor(s)
       ==================================================================== */
    public MyImageGetter(TextView htmlTV, int inViewWidth) {
        this (htmlTV, inViewWidth, true);
    }

    /**
     * Clamps viewWidth to the screen width. For example, with inViewWidth 0 on a 1080-pixel-wide
     * screen, viewWidth becomes 1080; if the screen width cannot be read, the cap is 320.
     */
    public MyImageGetter(TextView htmlTV, int inViewWidth, boolean allowImageLoading) {
        context = htmlTV.getContext().getApplicationContext();
        htmlTextView = htmlTV;
        viewWidth = inViewWidth;

        int imageWidth = 320;
        try {
            if (context != null) {
                imageWidth = DeviceUtil.getScreenWidthPx(context);
            }
        } catch (Exception e){
            TUtil.printException(e);
        } catch (Error e){
            TUtil.printError(e);
        }

        // The factor is 1, so the cap is the full screen width.
        float factor = 1;
        int maxImageCanvasToUse = Math.round(imageWidth * factor);
        if (viewWidth <= 0 || viewWidth > maxImageCanvasToUse) {
            viewWidth = maxImageCanvasToUse;
        }

        isImageLoadingAllowed = allowImageLoading;
        // Limits come from app configuration and replace the field defaults.
        limitedImgHeight = ConfigSettingManager.POSTS_IMAGE_MAX_HEIGHT;
        scaleImgWidthFactorForLimitedImgHeight = ConfigSettingManager.POSTS_IMAGE_MAX_HEIGHT_WIDTH_RATIO;
    }

    /**
     * Empties Glide's in-memory cache for the whole app. Requests made in this class skip that
     * cache, so this mainly affects other images loaded through Glide.
     */
    public static void clearCache() {
        TUtil.log(TAG, "clearCache()");

        try {
            Glide.get(BaseApplication.getAppContext()).clearMemory();
        } catch (Exception e) {
            TUtil.printException(e);
        }
    }

    /**
     * Fills the placeholder with a NonImageAttachmentDrawable showing the show-images text, a
     * third of viewWidth wide, with 5 pixels added to each bound; the url is stored on the
     * placeholder. With a null context or url it does nothing, leaving an empty, zero-sized
     * placeholder.
     */
    public final void createShowImageLinkDrawable(UrlDrawable drawable, String sourceUrl) {
        if (context != null && sourceUrl != null) {
            int textColorNormal = ContextCompat.getColor(context, R.color.text_show_images);
            NonImageAttachmentDrawable attachmentDrawable = new NonImageAttachmentDrawable(context, context.getString(R.string.xd_setting_show_images_link), viewWidth / 3, textColorNormal);
            Rect rect = new Rect(0, 0, attachmentDrawable.getIntrinsicWidth() + 5, attachmentDrawable.getIntrinsicHeight() + 5);
            attachmentDrawable.setBounds(rect);
            drawable.setDrawable(attachmentDrawable);
            drawable.setBounds(rect);
            drawable.setUrl(sourceUrl);
        }
    }

    /**
     * Chooses a source and a target, starts the request and returns before any image is ready. A
     * null url, or one AppUtil.isValidStr rejects, gets an empty placeholder and no request.
     */
    @Override public Drawable getDrawable(final String url) {
        final Uri imgUri = (url != null) ? Uri.parse(url) : null;
        // Returned at once as a placeholder; the targets fill it in once the image has loaded.
        final UrlDrawable         imgUrlDrawable = new UrlDrawable();
        GenericRequestBuilder     builder = null;
        GifTarget                 gifTarget = null;
        SimpleTarget              imgTarget = null;

        if (AppUtil.isValidStr(url)) {
            if (AppUtil.isGifUrl(url)) {
                GifTypeRequest gifTypeRequest = null;

                // Emoticon GIFs come from the local emoticon file when it exists, otherwise from
                // the network; they load even when image loading is off.
                if (EmoticonManager.isEmoticon(context, url)) {
                    File emoticonFile = EmoticonManager.getFileEmoticon(context, url);

                    if (emoticonFile != null && emoticonFile.exists()) {
                        gifTypeRequest = Glide.with(context).load(emoticonFile).asGif();
                    } else {
                        gifTypeRequest = Glide.with(context).load(imgUri).asGif();
                    }
                } else if (!isImageLoadingAllowed) {
                    createShowImageLinkDrawable(imgUrlDrawable, url);
                } else {
                    gifTypeRequest = Glide.with(context).load(imgUri).asGif();
                }

                if (gifTypeRequest != null) {
                    if (url.contains("cusonlo_emotion") || url.contains("dustykid")) {
                        // Load these sets as still images
                        builder = Glide.with(context).load(imgUri).asBitmap();
                        imgTarget = new BitmapTarget(imgUrlDrawable, url);
                    } else {
                        // SOURCE keeps the downloaded GIF data on disk, and dontTransform stops
                        // Glide from resizing frames; the target sizes the animation later through
                        // its bounds.
                        gifTypeRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE).dontTransform();
                        builder = gifTypeRequest;
                        gifTarget = new GifTarget(imgUrlDrawable, url);
                        imgTarget = gifTarget;
                    }
                }
            } else {
                // A text placeholder replaces the image only when all of these hold: loading is
                // off, the url is not an emoticon, the auto-load feature flag is on, and the url
                // matches none of the video-related patterns. Urls matching those patterns are
                // fetched even with loading off.
                if (!isImageLoadingAllowed
                        && !EmoticonManager.isEmoticon(context, url)
                        && Feature.ENABLE_AUTO_LOAD_IMAGES_SETTING
                            && !url.contains("youtube.com")
                            && !(url.indexOf("vod2.myqcloud.com") > 0)
                            && !(url.indexOf(".mp4") > 0)
                            && !(url.contains("forum.example") &&
                                    url.indexOf("/images/video_transcoding.png") > 0)
                            && !(url.indexOf("facebook.com") > 0 && (url.indexOf("video.php") > 0 || url.indexOf("videos") > 0))) {
                    createShowImageLinkDrawable(imgUrlDrawable, url);
                } else {
                    GlideUrl glideUrl;
                    // Urls containing vod2.myqcloud.com get a fixed Referer header; every other
                    // url is requested without extra headers.
                    if (url.contains("vod2.myqcloud.com")) {
                        LazyHeaders lazyHeaders = new LazyHeaders.Builder().addHeader("Referer", "http://www.forum.example/").build();
                        glideUrl = new GlideUrl(url, lazyHeaders);
                    } else {
                        glideUrl = new GlideUrl(url);
                    }

                    // ALL keeps both the source data and the decoded result on disk.
                    builder = Glide.with(context).load(glideUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL);
                    imgTarget = new BitmapTarget(imgUrlDrawable, url);
                }
            }

            // builder is null in the placeholder-only cases, so no request starts. Every request
            // skips the memory cache, so it is decoded again from disk or the network.
            if (builder != null) {
                builder.skipMemoryCache(true);
                builder.into(imgTarget);
            }
        }

        return imgUrlDrawable;
    }

    /**
     * Non-static, so it reads the enclosing getter's view and sizing fields. It sizes the
     * animation from its first frame, starts it, and then swaps it into the placeholder.
     */
    public class GifTarget extends SimpleTarget<GifDrawable> {
        public String sourceUrl = null;
        public final UrlDrawable urlDrawable;

        public GifTarget(UrlDrawable drawable, String sourceUrl) {
            super();
            this.urlDrawable = drawable;
            this.sourceUrl = sourceUrl;
            drawable.setUrl(sourceUrl);
        }

        @Override
        public void onResourceReady(GifDrawable resource, GlideAnimation glideAnimation) {
            boolean needWaterMark = (sourceUrl != null && sourceUrl.startsWith("watermark://"));
            ImgWidthHeight imgWidthHeight = MyImageGetter.getImgWidthHeightFromBitmap(MyImageGetter.this,
                    resource.getFirstFrame(), needWaterMark, sourceUrl);
            Rect rect = new Rect(0, 0, imgWidthHeight.width, imgWidthHeight.height);

            // Bounds are set before the animation starts.
            resource.setBounds(rect);
            // With the view as the drawable's callback, each new frame invalidates the view;
            // without it, only one frame would ever be shown.
            resource.setCallback(htmlTextView);
            if (AppUtil.isUwantsApp()) {
                resource.setLoopCount(2);
            } else {
                resource.setLoopCount(3);
            }
            resource.start();

            // Resize the placeholder before handing it the animation.
            urlDrawable.setBounds(rect);
            urlDrawable.setDrawable(resource);

            // Resetting the styled text makes the view pick up the new drawable.
            if (htmlTextView != null) {
                CharSequence cs = htmlTextView.getText();
                htmlTextView.setText("");
                htmlTextView.setText(cs);
            }

            if (htmlTextView instanceof SimpleWebView) {
                ((SimpleWebView) htmlTextView).startAnimation();
            }
        }
    }

    /**
     * Handles still images: it adds the video cover overlay where the host calls for it, sizes the
     * bitmap, and installs it in the placeholder in the same order as GifTarget.
     */
    public class BitmapTarget extends SimpleTarget<Bitmap> {
        public String sourceUrl = null;
        public final UrlDrawable urlDrawable;

        public BitmapTarget(UrlDrawable drawable, String sourceUrl) {
            super();
            this.urlDrawable = drawable;
            this.sourceUrl = sourceUrl;
            drawable.setUrl(sourceUrl);
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
            // Only bitmaps from the vod2.myqcloud.com host are replaced here; all others pass
            // through unchanged.
            Bitmap bm = MyImageGetter.addOverlayIconIfNeeded(context, resource, sourceUrl);
            Drawable drawable = new BitmapDrawable(context.getResources(), bm);

            boolean needWaterMark = (sourceUrl != null && sourceUrl.startsWith("watermark://"));
            ImgWidthHeight imgWidthHeight = MyImageGetter.getImgWidthHeightFromBitmap(MyImageGetter.this, bm,
                    needWaterMark, sourceUrl);
            Rect rect = new Rect(0, 0, imgWidthHeight.width, imgWidthHeight.height);

            drawable.setBounds(rect);
            urlDrawable.setBounds(rect);
            urlDrawable.setDrawable(drawable);

            // Resetting the styled text makes the view pick up the new drawable.
            if (htmlTextView != null) {
                CharSequence cs = htmlTextView.getText();
                htmlTextView.setText("");
                htmlTextView.setText(cs);
            }
        }
    }

    /* ====================================================================
                            Static Method for ImageGetter
       ==================================================================== */
    public static ImgWidthHeight getImgWidthHeightFromBitmap(MyImageGetter getter, Bitmap inBitmap,
                                                             boolean needWaterMark, String sourceUrl) {
        // A null bitmap, such as a missing first frame, is given a fixed 600 by 600 box.
        if (inBitmap == null) {
            return new ImgWidthHeight(600, 600);
        }

        // The result depends on the getter's fields, so it follows the view width and limits fixed
        // when that getter was built.
        Context inContext = getter.context;
        int viewWidth = getter.viewWidth;
        int limitedImgHeight = getter.limitedImgHeight;
        float scaleImgWidthFactorForLimitedImgHeight = getter.scaleImgWidthFactorForLimitedImgHeight;

        int finalImgHeight;
        int finalImgWidth;
        int imgRealWidth   = inBitmap.getWidth();
        int imgRealHeight  = inBitmap.getHeight();
        // Width over height; a value below 0.1 means the image is more than ten times taller than
        // it is wide.
        float imgRatio     = (float)imgRealWidth / imgRealHeight;

        // Example: a 50 by 50 emoticon on a density-2 screen gets a factor of 1.8 and shows at 90
        // by 90, as long as viewWidth is at least 90.
        if (EmoticonManager.isEmoticon(inContext, sourceUrl) || imgRatio < 0.1F || imgRealWidth <= 200) {
            // Emoticons, very narrow pictures (ratio < 0.1) and small pictures are sized by screen density
            float factor = DeviceUtil.getDensity(inContext) * 0.9F;

            int scaledWidth  = Math.round(imgRealWidth  * factor);
            int scaledHeight = Math.round(imgRealHeight * factor);

            if (scaledWidth <= viewWidth && scaledHeight <= viewWidth) {
                // Emoticons wider than 135 real pixels that still fit are forced into a 135 by 135
                // square, whatever their shape.
                if (EmoticonManager.isEmoticon(inContext, sourceUrl) && imgRealWidth > 135) {
                    finalImgWidth  = 135;
                    finalImgHeight = 135;
                } else {
                    finalImgWidth  = scaledWidth;
                    finalImgHeight = scaledHeight;
                }
            } else {
                // Too large after density scaling, so the longer side is fitted to 90% of
                // viewWidth. Example: 150 by 3000 at density 3 scales to 405 by 8100; with
                // viewWidth 1080 the scale is 972/8100 = 0.12, giving 49 by 972.
                float scale = (viewWidth * 0.9F) / Math.max(scaledWidth, scaledHeight);
                finalImgWidth  = Math.round(scaledWidth  * scale);
                finalImgHeight = Math.round(scaledHeight * scale);
            }
        } else {
            if (imgRealHeight < limitedImgHeight) {
                // GIFs under the height limit are doubled when twice their width still fits: 300
                // by 200 with viewWidth 1080 becomes 600 by 400. Widths of 200 or less never reach
                // here.
                if (AppUtil.isGifUrl(sourceUrl) && Math.round(imgRealWidth * 2.0F) <= viewWidth) {
                    finalImgWidth  = Math.round(imgRealWidth  * 2.0F);
                    finalImgHeight = Math.round(imgRealHeight * 2.0F);
                } else {
                    // Scale picture width
                    float margins = DeviceUtil.getDimenResPx(inContext, R.dimen.post_cell_side_spacing) * 2.5F;
                    // Keeping the ratio, 1000 by 500 with viewWidth 1080 and margins of 40 gives
                    // 1040 by 520; smaller images are enlarged the same way.
                    finalImgWidth  = Math.round(viewWidth - margins);
                    finalImgHeight = Math.round((float) finalImgWidth * imgRealHeight / imgRealWidth);
                }
            } else {
                // Limit the height, unless that leaves the picture narrower than the minimum width
                int tempFinalImgWidth = Math.round((float) limitedImgHeight * imgRealWidth / imgRealHeight);

                float margins = DeviceUtil.getDimenResPx(inContext, R.dimen.post_cell_side_spacing) * 2.5F;
                // Example with a limit of 1600 and a factor of 0.5: a 400 by 4000 image would be
                // 160 wide at the limit. With viewWidth 1080 and margins of 40 the minimum width
                // is 520, so the image is shown at 520 by 5200, taller than the limit.
                int minFinalImgWidth = Math.round((viewWidth - margins) * scaleImgWidthFactorForLimitedImgHeight);

                if (scaleImgWidthFactorForLimitedImgHeight > 0 && tempFinalImgWidth < minFinalImgWidth) {
                    finalImgWidth  = minFinalImgWidth;
                    finalImgHeight = Math.round((float) finalImgWidth * imgRealHeight / imgRealWidth);
                } else {
                    finalImgWidth  = tempFinalImgWidth;
                    finalImgHeight = limitedImgHeight;
                }
            }
        }

        // Watermarked sources are shown at half the computed size, rounded.
        if (needWaterMark) {
            finalImgWidth  = Math.round(finalImgWidth  / 2.0F);
            finalImgHeight = Math.round(finalImgHeight / 2.0F);
        }

        return new ImgWidthHeight(finalImgWidth, finalImgHeight);
    }

    /**
     * Bitmaps whose url host contains vod2.myqcloud.com are replaced by the cover image that
     * AppUtil.createCoverImageForVideoUpload builds from them. A null url or host, any other host,
     * or an exception while checking returns the bitmap unchanged.
     */
    private static Bitmap addOverlayIconIfNeeded(Context inContext, Bitmap bm, String sourceUrl) {
        Bitmap result;

        try {
            if (sourceUrl != null) {
                Uri imgUri = Uri.parse(sourceUrl);
                if (imgUri != null) {
                    String host = imgUri.getHost();
                    if (host != null) {
                        if (host.contains("vod2.myqcloud.com")) {
                            TUtil.log(TAG, String.format("addOverlayIconIfNeeded, from QCloud detected, sourceUrl: %s", sourceUrl));
                            result = AppUtil.createCoverImageForVideoUpload(inContext, bm);
                            return result;
                        }
                    }
                }
            }
        } catch (Exception e) {
            TUtil.printException(e);
        }

        result = bm;
        return result;
    }
}
