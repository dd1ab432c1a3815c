/*
 * Image span whose picture is fetched from a URL by Glide. getDrawable returns an empty
 * placeholder at once and starts the load. When the bitmap arrives, it is scaled to the maximum
 * width, stored in the placeholder and given its bounds. The host text is then set again, so the
 * layout asks for the span's size anew. The TextView passed in is cast to EditText when the text
 * is reset.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.litesuits.android.log.Log;

import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class OGImgSpan extends DynamicDrawableSpan {
    public Context mContext;
    public String imgUrl;
    public UrlDrawable urlDrawable;
    public int mMaxPicWidth;
    public TextView mTv;

    public OGImgSpan(Context context, String url, int maxPicWidth, int verticalAlignment, TextView tv) {
        super(verticalAlignment);

        this.imgUrl = url;
        this.mContext = context;
        this.mMaxPicWidth = maxPicWidth;
        this.mTv = tv;
    }

    @Override
    public Drawable getDrawable() {
        final String source = imgUrl;
        Log.d("OGImgSpan", "getDrawable()::source = " + source);

        int height = Math.min(DeviceUtil.getScreenHeightPx(mContext), DeviceUtil.getScreenWidthPx(mContext));
        // The placeholder starts with no drawable and empty bounds, so until a bitmap arrives the
        // span takes no space and draws nothing.
        urlDrawable = new UrlDrawable();
        // With a null context no load starts, and the empty placeholder is what the span keeps.
        if ( mContext != null ) {
            Glide.with(mContext)
                    .load(TUtil.Null2Str(source))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                            if ( bitmap != null ) {
                                TUtil.printMessage(String.format("onLoadingComplete(): bitmap w=%d, h=%d", bitmap.getWidth(), bitmap.getHeight()));

                                Drawable drawable = AppUtil.scaleDrawableForDisplay(mContext, bitmap, mMaxPicWidth);

                                urlDrawable.drawable = drawable;

                                // Copies the scaled drawable's bounds so that the placeholder
                                // reports the same size to the span as the image it draws.
                                urlDrawable.setBounds(drawable.getBounds());
                                // Re-set the text so the span is redrawn with the loaded image
                                Editable spannable = ((EditText)mTv).getEditableText();
                                mTv.setText(spannable);
                            }
                        }
                    });
        }

        return urlDrawable;
    }

    public String getImgUrl()
    {
        return this.imgUrl;
    }

    /**
     * Holder whose bounds and inner drawable are filled in by the load callback; draw paints
     * nothing until a drawable has been stored.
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
