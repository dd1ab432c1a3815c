/*
 * Holds the state of one trim handle drawn on a video timeline: its bitmap and size, its value,
 * its position and the X coordinate of the last touch. initThumbs is the factory and builds
 * exactly two handles. Index 0 gets the head icon and index 1 gets the tail icon, each resized to
 * the timeline thumb dimensions. The static size getters read the first handle of such a list, and
 * callers update value, position and last touch through the plain setters.
 */
package soldelia.forum.ui.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Vector;

import soldelia.ad.util.TUtil;
import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.ImageUtil;

/**
 * Class representing single thumb visible on the SeekBar.
 * This is lightweight version of thumb which encapsulates current state of the thumb
 * like position, value and interaction behavior.
 */
public class Thumb {

    /**
     * These match the index values that initThumbs assigns, so LEFT is the head thumb and RIGHT is
     * the tail thumb.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    // Thumb's bitmap image
    public Bitmap mBitmap;
    /**
     * Copied from the resized bitmap when the thumb is created, not from the drawable's own size.
     */
    public int mWidthBitmap, mHeightBitmap;

    // Value on which thumb is currently set
    public float mVal = 0F;
    // Pointer's X coordinate on last touch
    public float mLastTouchX;
    // Thumb's position regarding predefined value
    public float mPos = 0F;
    // Thumb's index, 2 thumbs maximum
    public int mIndex;

    @NonNull
    public static List<Thumb> initThumbs(Resources res) {
        // Target sizes come from the application context's resources, while the drawables are
        // decoded from the passed res; scale is only used in the log line.
        Context c = BaseApplication.getAppContext();
        float scale = DeviceUtil.getDensity(c);
        int targetWidth = c.getResources().getDimensionPixelOffset(R.dimen.timeline_thumb_video_width);
        int targetHeight = c.getResources().getDimensionPixelOffset(R.dimen.timeline_thumb_video_height);
        TUtil.log("VideoThumb", String.format("initThumbs scale: %s, targetWidth: %s, targetHeight: %s", scale, targetWidth, targetHeight));
        // Capacity is two, and the loop fills exactly two thumbs in index order, so list position
        // equals mIndex.
        List<Thumb> thumbs = new Vector<>(2);
        for (int i = 0; i < 2; i++) {
            Thumb th = new Thumb();
            th.mIndex = i;
            if (i == 0) {
                Bitmap originalB = BitmapFactory.decodeResource(res, R.drawable.icon_trim_head);
                Bitmap resizedB = ImageUtil.getResizedBitmap(originalB, targetWidth, targetHeight);

                th.mBitmap = resizedB;
                th.mWidthBitmap = resizedB.getWidth();
                th.mHeightBitmap = resizedB.getHeight();
            }
            else {
                Bitmap originalB = BitmapFactory.decodeResource(res, R.drawable.icon_trim_tail);
                Bitmap resizedB = ImageUtil.getResizedBitmap(originalB, targetWidth, targetHeight);

                th.mBitmap = resizedB;
                th.mWidthBitmap = resizedB.getWidth();
                th.mHeightBitmap = resizedB.getHeight();
            }

            thumbs.add(th);
        }
        return thumbs;
    }

    /**
     * Reads only the thumb at position 0, so an empty list throws; both thumbs are resized to the
     * same target dimensions before their sizes are recorded.
     */
    public static int getHeightBitmap(@NonNull List<Thumb> thumbs) {
        return thumbs.get(0).getHeightBitmap();
    }

    public static int getWidthBitmap(@NonNull List<Thumb> thumbs) {
        return thumbs.get(0).getWidthBitmap();
    }

    public int getHeightBitmap() {
        return mHeightBitmap;
    }

    public int getWidthBitmap() {
        return mWidthBitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getIndex() {
        return mIndex;
    }

    public float getLastTouchX() {
        return mLastTouchX;
    }

    public float getPos() {
        return mPos;
    }

    public float getVal() {
        return mVal;
    }

    public void setLastTouchX(float lastTouchX) {
        this.mLastTouchX = lastTouchX;
    }

    public void setPos(float pos) {
        this.mPos = pos;
    }

    public void setVal(float val) {
        this.mVal = val;
    }

}
