/*
 * Draws an image attachment inside text, loading its bitmap from the attachment's image path. Up
 * to 20 decoded bitmaps are kept in a cache shared by all instances. Any bitmap leaving the cache,
 * whether by eviction, replacement or clearAdViewCache, is recycled, so a drawable still built on
 * it must not be drawn after that.
 */
package soldelia.forum.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

import java.io.File;

import soldelia.forum.bbcode.BaseAttachmentSpan;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.ImageUtil;

public class ImgAttachmentSpan extends BaseAttachmentSpan {

	public int mMaxPicWidth;
	public static LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(20) {

		@Override
		public void entryRemoved(boolean evicted, String key,
				Bitmap oldValue, Bitmap newValue) {
			if (oldValue != null) {
				try { oldValue.recycle(); } catch (Exception ex) { ex.printStackTrace(); }
			}
			super.entryRemoved(evicted, key, oldValue, newValue);
		}

	};
	public Context mContext;

	public ImgAttachmentSpan(Context c, TAttachment a, int maxPicWidth, int viewHeight) {
		super(viewHeight, a);
		this.mAttachment = a;
		mContext = c;
		mMaxPicWidth = maxPicWidth;
	}

	public static void clearAdViewCache() {
		imageCache.evictAll();
	}

	public TAttachment getAttachment() {
		return mAttachment;
	}

	@Override
	public Drawable getCustomDrawable() {
		String imageFilePath = mAttachment.getImagePath();
		Bitmap bm = imageCache.get(imageFilePath);
		// On a cache miss the bitmap is bounded to half the longer screen side, 1170 px on a 1080
		// by 2340 screen. A missing file or failed decode gives a transparent drawable and caches
		// nothing.
		if (bm == null) {
            // Bound the bitmap to half of the longer screen side
			bm = ImageUtil.boundBitmap(imageFilePath,
                    Math.round(
                            Math.max(
                                    DeviceUtil.getScreenHeightPx(mContext),
                                    DeviceUtil.getScreenWidthPx(mContext)
                            ) / 2f));
			if(! new File(imageFilePath).exists()) {
                return new ColorDrawable(Color.TRANSPARENT);
            }
			if (imageFilePath == null || bm == null) {
				return new ColorDrawable(Color.TRANSPARENT);
			} else {
				imageCache.put(imageFilePath, bm);
			}
		}

        // Scaling to mMaxPicWidth runs on every call, whether the bitmap came from the cache or
        // not.
        return AppUtil.scaleDrawableForDisplay(mContext, bm, mMaxPicWidth);
	}

}
