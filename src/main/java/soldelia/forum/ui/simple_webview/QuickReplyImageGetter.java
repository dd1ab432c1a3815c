/*
 * Supplies drawables for img tags in a compact text view. It loads each image through Glide as an
 * animated GIF or a bitmap and sizes it as a square derived from the view's height, with no width,
 * loading-off or watermark rules. getDrawable hands back an empty MyImageGetter.UrlDrawable at
 * once. GifTarget or BitmapTarget later sets its bounds and inner drawable, then resets the view's
 * text so the new size is laid out. The targets are static and carry the TextView themselves.
 */
package soldelia.forum.ui.simple_webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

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

import soldelia.forum.util.AppUtil;

public class QuickReplyImageGetter implements Html.ImageGetter {
    public final Context context;
    public final TextView htmlTextView;

    public QuickReplyImageGetter(TextView htmlTV) {
        // Glide requests use the application context rather than the view's own.
        this.context = htmlTV.getContext().getApplicationContext();
        this.htmlTextView = htmlTV;
        htmlTV.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
    }

    // Square image size derived from the height of the text view
    public static int getImageSize(TextView textView) {
        int resourceWidth = textView.getHeight() / 2;
        int resourceHeight = textView.getHeight();

        // Example: a height of 90 gives a half of 45, which is at most 50, so the size is
        // round(90/1.5) = 60; a height of 120 gives 60. The height is read when the image arrives,
        // and a view not yet laid out reports 0.
        return resourceWidth <= 50 ? Math.round(resourceHeight / 1.5F) : resourceHeight / 2;
    }

    @Override
    public Drawable getDrawable(String url) {
        // An img without a src gives a null url, which gets an empty placeholder and no request.
        if (url == null) {
            return new MyImageGetter.UrlDrawable();
        }
        final Uri imgUri = Uri.parse(url);
        // Returned at once as a placeholder; the targets fill it in once the image has loaded.
        final MyImageGetter.UrlDrawable imgUrlDrawable = new MyImageGetter.UrlDrawable();
        GenericRequestBuilder builder;
        SimpleTarget imgTarget;

        // Emoticon GIFs use the local file when present; there is no switch here that turns
        // loading off, so every non-null url is requested.
        if (AppUtil.isGifUrl(url)) {
            GifTypeRequest gifTypeRequest;
            if (EmoticonManager.isEmoticon(context, url)) {
                File emoticonFile = EmoticonManager.getFileEmoticon(context, url);

                if (emoticonFile != null && emoticonFile.exists()) {
                    gifTypeRequest = Glide.with(context).load(emoticonFile).asGif();
                } else {
                    gifTypeRequest = Glide.with(context).load(imgUri).asGif();
                }
            } else {
                gifTypeRequest = Glide.with(context).load(imgUri).asGif();
            }

            builder = gifTypeRequest;
            imgTarget = new GifTarget(imgUrlDrawable, url, htmlTextView);
        } else {
            GlideUrl glideUrl;
            // Urls containing vod2.myqcloud.com get a fixed Referer header, as in MyImageGetter.
            if (url.contains("vod2.myqcloud.com")) {
                LazyHeaders lazyHeaders = new LazyHeaders.Builder().addHeader("Referer", "http://www.forum.example/").build();
                glideUrl = new GlideUrl(url, lazyHeaders);
            } else {
                glideUrl = new GlideUrl(url);
            }

            builder = Glide.with(context).load(glideUrl).asBitmap();
            imgTarget = new BitmapTarget(imgUrlDrawable, url, htmlTextView);
        }

        // RESULT caches the decoded, transformed image on disk, and every request skips the memory
        // cache.
        builder.diskCacheStrategy(DiskCacheStrategy.RESULT)
                .skipMemoryCache(true)
                .into(imgTarget);

        return imgUrlDrawable;
    }

    /**
     * Sizes the GIF to the square, makes the view its callback so that frames redraw, limits loops
     * to 2 or 3, then installs it in the placeholder and resets the text.
     */
    public static class GifTarget extends SimpleTarget<GifDrawable> {
        public final MyImageGetter.UrlDrawable urlDrawable;
        public final TextView textView;

        public GifTarget(MyImageGetter.UrlDrawable drawable, String sourceUrl, TextView tv) {
            super();
            this.urlDrawable = drawable;
            drawable.setUrl(sourceUrl);
            this.textView = tv;
        }

        @Override
        public void onResourceReady(GifDrawable resource, GlideAnimation glideAnimation) {
            int imageSize = QuickReplyImageGetter.getImageSize(this.textView);
            Rect rect = new Rect(0, 0, imageSize, imageSize);

            // Bounds are set before the animation starts.
            resource.setBounds(rect);
            resource.setCallback(this.textView);
            if (AppUtil.isUwantsApp()) {
                resource.setLoopCount(2);
            } else {
                resource.setLoopCount(3);
            }
            resource.start();

            // Resize the placeholder before handing it the animation.
            urlDrawable.setBounds(rect);
            urlDrawable.setDrawable(resource);

            // Setting the text again makes the view measure the image spans anew with the updated
            // bounds.
            if (textView != null) {
                CharSequence cs = textView.getText();
                textView.setText("");
                textView.setText(cs);
            }

            if (textView instanceof SimpleWebView) {
                ((SimpleWebView) textView).startAnimation();
            }
        }
    }

    /**
     * Same steps as GifTarget for still images, wrapping the bitmap with the view's resources.
     */
    public static class BitmapTarget extends SimpleTarget<Bitmap> {
        public final MyImageGetter.UrlDrawable urlDrawable;
        public final TextView textView;

        public BitmapTarget(MyImageGetter.UrlDrawable drawable, String sourceUrl, TextView tv) {
            this.urlDrawable = drawable;
            urlDrawable.setUrl(sourceUrl);
            this.textView = tv;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
            Drawable drawable = new BitmapDrawable(this.textView.getContext().getResources(), resource);

            int imageSize = QuickReplyImageGetter.getImageSize(this.textView);
            Rect rect = new Rect(0, 0, imageSize, imageSize);

            drawable.setBounds(rect);
            urlDrawable.setBounds(rect);
            urlDrawable.setDrawable(drawable);

            if (textView != null) {
                CharSequence cs = textView.getText();
                textView.setText("");
                textView.setText(cs);
            }
        }

    }
}
