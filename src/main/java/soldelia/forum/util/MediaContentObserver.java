/*
 * On each change notice it queries the watched collection for the newest image by date added and
 * checks it with isScreenshot against the current time. It then calls the callback unless that
 * image's path (or name) equals the last one reported. The owner must register the observer on the
 * content resolver. onChange runs on the handler given to the constructor, or on a binder thread
 * when that handler is null.
 */
package soldelia.forum.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches an image collection of the media store and calls back when a screenshot lands in it:
 * the newest image, added within the last few seconds, whose name or path says "screenshot".
 * Each image is reported once.
 */
public class MediaContentObserver extends ContentObserver {

    public static final String TAG = "MediaContentObserver";
    /** How recent (seconds) the newest image must be to count as the screenshot just taken. */
    public static final long MAX_AGE_SECS = 10;

    public interface ScreenCapObserverCallBack {
        void onScreenCapture();
    }

    private final Context mContext;
    private final Uri mContentUri;
    private final ScreenCapObserverCallBack mCallBack;
    /**
     * Path, or name when there is no path, of the last image reported; the store may send several
     * notices for one image, and this keeps them to a single callback.
     */
    private String mLastReported;

    public MediaContentObserver(Context context, Uri contentUri, Handler handler, ScreenCapObserverCallBack callBack) {
        super(handler);
        mContext = context != null ? context.getApplicationContext() : null;
        mContentUri = contentUri;
        mCallBack = callBack;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Without a context there is no resolver to query, and without a callback nothing to
        // report.
        if (mContext == null || mCallBack == null) return;
        Cursor cursor = null;
        try {
            // Only the three columns read below are asked for, in this order, because they are
            // read by index 0, 1 and 2.
            cursor = mContext.getContentResolver().query(mContentUri,
                    new String[]{MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA,
                            MediaStore.Images.ImageColumns.DATE_ADDED},
                    null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            // An empty collection or a failed query gives no callback.
            if (cursor == null || !cursor.moveToFirst()) return;
            String name = cursor.getString(0);
            String path = cursor.getString(1);
            long addedSecs = cursor.getLong(2);
            if (isScreenshot(name, path, addedSecs, System.currentTimeMillis() / 1000L)) {
                String id = path != null ? path : name;
                // A null id never counts as a repeat, so an image with neither path nor name is
                // reported on every notice.
                if (id != null && id.equals(mLastReported)) return;
                mLastReported = id;
                TUtil.log(TAG, "screenshot: " + id);
                mCallBack.onScreenCapture();
            }
        } catch (Exception e) {
            TUtil.printException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    static boolean isScreenshot(String name, String path, long addedSecs, long nowSecs) {
        // Both directions count: an image dated 12 s before now, or 12 s after it, is refused; one
        // 3 s old passes.
        if (Math.abs(nowSecs - addedSecs) > MAX_AGE_SECS) return false;
        // Name and path are joined so that a match in either one counts, e.g. a file of any name
        // in a "Pictures/Screenshots/" folder.
        String text = (TUtil.Null2Str(name) + "|" + TUtil.Null2Str(path)).toLowerCase(Locale.ROOT);
        return text.contains("screenshot") || text.contains("screen_shot") || text.contains("screencap");
    }
}
