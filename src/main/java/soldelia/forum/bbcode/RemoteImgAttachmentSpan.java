/*
 * Attachment span that chooses its drawing from the attachment's image flag. A non-image
 * attachment gets a drawable built from a localized file-name pattern, sized at once. An image
 * attachment gets an empty placeholder returned straight away while Glide loads its full path.
 * When the bitmap arrives, it is scaled to the maximum width and put into the placeholder. Half a
 * second later the host text is cleared and set again so it redraws. The attachment is then marked
 * drawn, so this reset happens once per attachment.
 */
package soldelia.forum.bbcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.litesuits.android.log.Log;

import soldelia.forum.app.R;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.ui.NonImageAttachmentDrawable;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class RemoteImgAttachmentSpan extends BaseAttachmentSpan {
    public Context mContext;
    /**
     * This field hides the base class field of the same name; the constructor sets both to the
     * same attachment, and the getter here returns this one.
     */
    public TAttachment mAttachment;
    public UrlDrawable urlDrawable;
    public int mMaxPicWidth;
    public TextView mTv;

    public RemoteImgAttachmentSpan(Context context, TAttachment att, int maxPicWidth, int verticalAlignment, TextView tv) {
        super(verticalAlignment, att);

        this.mAttachment = att;
        this.mContext = context;
        this.mMaxPicWidth = maxPicWidth;
        this.mTv = tv;
    }

    @Override
    public TAttachment getAttachment() { return this.mAttachment; }

    @Override
    public Drawable getCustomDrawable() {
        final String source = mAttachment.getFullPath();
        // Only the exact string "1" counts as an image; any other value, null included, counts as
        // not an image.
        final boolean isImage = ("1".equals(mAttachment.getIsImage()))? true:false;

        final String fileName = mAttachment.getFileName();
        Log.d("RemoteImgAttachmentSpan", "getDrawable()::source = " + source + ", isImage: " + isImage);

        if ( mContext != null && isImage == false) {
            Drawable drawable = new NonImageAttachmentDrawable(mContext, mContext.getString(R.string.xd_postEdit_nonImageAttachmentFilePattern, fileName), mMaxPicWidth);
            int itemPadding = 5;
            // Five pixels are added below the drawable's own height, so an intrinsic height of 40
            // gives a span 45 pixels tall.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + itemPadding);
            return drawable;
        }
        else {
            int height = Math.min(DeviceUtil.getScreenHeightPx(mContext), DeviceUtil.getScreenWidthPx(mContext));
            urlDrawable = new UrlDrawable();
            if ( mContext != null ) {
                Glide.with(this.mContext)
                        .load(TUtil.Null2Str(source))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                if ( bitmap != null ) {
                                    TUtil.printMessage(String.format("onLoadingComplete(): bitmap w=%d, h=%d", bitmap.getWidth(), bitmap.getHeight()));

                                    Drawable drawable = AppUtil.scaleDrawableForDisplay(mContext, bitmap, mMaxPicWidth);

                                    urlDrawable.drawable = drawable;

                                    urlDrawable.setBounds(drawable.getBounds());
                                    // The reset waits 500 ms, and run checks the attachment's
                                    // drawn flag, so only the first completed load for this
                                    // attachment resets the text.
                                    mTv.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if ( mTv != null && mContext != null )
                                            {
                                                // Re-set the text once so the span is redrawn with the loaded image
                                                if ( getAttachment().isDrawn() == false )
                                                {
                                                    // The host is cast to EditText, and the text is
                                                    // cleared before the same editable is set back, so
                                                    // the view rebuilds its layout from it.
                                                    try {
                                                        Editable spannable = ((EditText)mTv).getEditableText();

                                                        mTv.setText("");
                                                        mTv.setText(spannable);
                                                        getAttachment().setDrawn(true);
                                                    } catch (IllegalArgumentException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }, 500);
                                }
                            }
                        });
            }

            return urlDrawable;

        }
    }

    /**
     * Placeholder that draws the drawable stored by the load callback and nothing before that.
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
