/*
 * Span for an editor image that Glide loads by URL, with a fixed Referer header and full disk
 * caching. getDrawable returns an empty placeholder and starts the load. A success, a null bitmap
 * and a failure all end in processLoadedImage, the last two with the bundled empty image.
 * processLoadedImage sizes the bitmap from the maximum width and the scale factor, then puts a
 * drawable made from it through ImageUtil into the placeholder. It then schedules a text reset on
 * the TextView and cancels this span's pending reset first, so several loads in a row lead to a
 * single redraw 500 ms after the last one.
 */
package soldelia.forum.bbcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.style.DynamicDrawableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.litesuits.android.log.Log;

import soldelia.forum.app.R;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.TUtil;

public class URLImageSpan extends android.text.style.DynamicDrawableSpan {
    public static final int UNSET_VALUE = 0;
    public Context mContext;
    public UrlDrawable urlDrawable;
    public int mMaxPicWidth;
    public TextView mTv;
    public TEditorImage imageInfo;
    /**
     * A value above zero scales both the base scale and the width cap; zero or less leaves both
     * taken from the maximum width alone.
     */
    public float forceScaleFactor = 1.0f;
    /**
     * Created on the first processed load and then reused, so removeCallbacks can cancel a reset
     * that is still waiting in the queue.
     */
    public Runnable mNotifyUpdateAction = null;

    /**
     * No alignment is passed to a super constructor, so the span keeps DynamicDrawableSpan's
     * default bottom alignment.
     */
    public URLImageSpan(Context context, TEditorImage img, int maxPicWidth, TextView tv, float forceScaleFactor) {

        this.mContext = context;
        this.imageInfo = img;
        this.mMaxPicWidth = maxPicWidth;
        this.mTv = tv;
        this.forceScaleFactor = forceScaleFactor;

        TUtil.log("URLImageSpan", String.format("init [mMaxPicWidth: %s, forceScaleFactor: %s]", maxPicWidth, forceScaleFactor));
    }

    @Override
    public Drawable getDrawable() {
        final String source = this.imageInfo.getUrl();
        Log.d("URLImageSpan", "getDrawable()::source = " + source);

        urlDrawable = new UrlDrawable();
        if ( mContext != null ) {
            TUtil.log("URLImageSpan", String.format("loadImageByGlide getDrawable source: %s", source));
            GlideUrl glideUrl = new GlideUrl(source, new LazyHeaders.Builder()
                    .addHeader("Referer", "http://www.forum.example/")
                    .build());
            Glide.with(mContext.getApplicationContext())
                    .load(glideUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)  // cache both the source and the transformed image on disk
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            // A null bitmap is replaced by the bundled empty image, so the span
                            // still gets a size.
                            if ( resource != null ) {
                                processLoadedImage(resource);
                            }
                            else {
                                if ( mContext != null ) {
                                    Bitmap defImg = ImageUtil.drawableToBitmap(ContextCompat.getDrawable(mContext, R.drawable.empty_image));
                                    processLoadedImage(defImg);
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // A failure also shows the empty image; the exception is logged only
                            // when one is supplied.
                            super.onLoadFailed(e, errorDrawable);
                            if ( e != null ) {
                                TUtil.logError("URLImageSpan", String.format("onLoadFailed fail to load the empty image [%s] [Exception: %s]", source, e.getMessage()));
                            }
                            if ( mContext != null ) {
                                Bitmap defImg = ImageUtil.drawableToBitmap(ContextCompat.getDrawable(mContext, R.drawable.empty_image));
                                processLoadedImage(defImg);
                            }
                        }
                    });
        }

        return urlDrawable;
    }

    public TEditorImage getImageInfo() {
        return this.imageInfo;
    }

    public class UrlDrawable extends BitmapDrawable {
        public Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }

    public final void processLoadedImage(Bitmap bitmap)
    {
        // Returns without doing anything if there is no text view, bitmap or placeholder, because
        // both the bounds and the redraw need them.
        if ( mTv == null || bitmap == null || urlDrawable == null )
            return;

        float desiredWidthDp = 320F;
        // Scale measures the maximum width against a reference width of 320. A maximum width of
        // 640 gives 2.0, and with forceScaleFactor 0.7 it gives 640*0.7/320 = 1.4.
        float scale = mMaxPicWidth / desiredWidthDp;

        if ( this.forceScaleFactor > 0 ) {
            scale = (mMaxPicWidth * this.forceScaleFactor) / desiredWidthDp;
        }
        int bitmapPixelWidth = Math.round(bitmap.getWidth() * scale);
        int bitmapPixelHeight = Math.round(bitmap.getHeight() * scale);

        TUtil.printMessage("URLImageSpan", String.format("processLoadedImage(): bitmap w=%d, h=%d, scale=%s, forceScaleFactor=%s", bitmap.getWidth(), bitmap.getHeight(), scale, this.forceScaleFactor));

        int targetPicWidth = mMaxPicWidth;
        if ( this.forceScaleFactor > 0 ) {
            targetPicWidth = Math.round( mMaxPicWidth * this.forceScaleFactor );
        }

        // Caps the scaled width at the target and keeps the aspect ratio. At scale 1.4 a 500x300
        // bitmap becomes 700x420. The target is 448 (640*0.7), so downScale is 0.64 and the result
        // is 448x269.
        if (bitmapPixelWidth > targetPicWidth) {
            float downScale = (float) (targetPicWidth * 1.0f / bitmapPixelWidth);
            TUtil.printMessage("URLImageSpan", String.format("processLoadedImage(): scale down=%s (%d - %d)", downScale, bitmapPixelWidth, targetPicWidth ));
            bitmapPixelWidth = Math.round( bitmapPixelWidth * downScale );
            bitmapPixelHeight = Math.round( bitmapPixelHeight * downScale );
        }

        TUtil.printMessage("URLImageSpan", String.format("processLoadedImage(): scaled bitmap w=%d, h=%d, targetPicWdith=%d", bitmapPixelWidth, bitmapPixelHeight, targetPicWidth ));

        // Tiny images are shown smaller still
        if ( bitmap.getHeight() <= 30 || bitmap.getWidth() <= 30 )
        {
            // The test uses the source bitmap, not the scaled size. A 24x24 icon at scale 1.4
            // becomes 34x34, and three quarters of that rounds to 26x26.
            bitmapPixelWidth = Math.round(bitmapPixelWidth * 0.75f);
            bitmapPixelHeight = Math.round(bitmapPixelHeight * 0.75f);
        }

        if ( urlDrawable != null ) {
            // The placeholder and its inner drawable get the same bounds, so the size the span
            // reports matches what is drawn.
            urlDrawable.setBounds(0, 0, bitmapPixelWidth, bitmapPixelHeight);

            BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), ImageUtil.getSquareBitmap_Bound(bitmap));
            drawable.setBounds(0, 0, bitmapPixelWidth, bitmapPixelHeight);

            urlDrawable.drawable = drawable;

            // A pending reset is removed and posted again, so only the last load within the 500 ms
            // window triggers it.
            if (mNotifyUpdateAction != null)
                mTv.removeCallbacks(mNotifyUpdateAction);
            else
                mNotifyUpdateAction = new Runnable() {
                    @Override
                    public void run() {
                        // The host is cast to EditText, and clearing the text before setting the
                        // editable back makes the view lay out again with the new span size.
                        Editable spannable = ((EditText) mTv).getEditableText();

                        mTv.setText("");
                        mTv.setText(spannable);
                    }
                };

            mTv.postDelayed(mNotifyUpdateAction, 500);
        }
    }

    /**
     * Gives the factor for forceScaleFactor. With a maximum width of 640, images are capped at 192
     * wide when the flag is true (0.30) and at 448 otherwise (0.70).
     */
    public static final float getImageWidthForceScaleFactor(boolean isHd)
    {
        if ( isHd )
            return 0.30f;
        else
            return 0.70f;
    }
}
