/*
 * Lazily creates one shared manager holding the application's ContentResolver, then queries the
 * external video MediaStore newest first and returns readable, non-empty .mp4 files as
 * TVideoFileInfo objects. getInstance caches the first manager built, so context arguments on
 * later calls are ignored. getAllVideo opens a fresh cursor on each call and closes it before
 * returning.
 */
package soldelia.forum.ui.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import soldelia.forum.dto.TVideoFileInfo;

public class PickGalleryVideoManager
{
    public static PickGalleryVideoManager sInstance;
    public final ContentResolver mContentResolver;


    public PickGalleryVideoManager(Context context)
    {
        super();

        context.getApplicationContext();
        // Taking the resolver from the application context keeps this long-lived singleton from
        // holding on to an Activity.
        mContentResolver = context.getApplicationContext().getContentResolver();
    }

    public static PickGalleryVideoManager getInstance(Context context)
    {
        if (sInstance == null)
            sInstance = new PickGalleryVideoManager(context);

        return sInstance;
    }

    public ArrayList<TVideoFileInfo> getAllVideo()
    {
        ArrayList<TVideoFileInfo> videoList = new ArrayList<>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]
        {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME
        };

        // Descending _ID puts the most recently inserted rows first, so the returned list is
        // newest first.
        String sortOrder = String.format(" %s DESC", MediaStore.Files.FileColumns._ID);
        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);
        // A null cursor yields an empty list instead of an exception.
        if (cursor == null)
            return videoList;
        if (cursor.moveToFirst())
        {
            do
            {
                TVideoFileInfo vInfo = new TVideoFileInfo();
                vInfo.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));

                File f = new File(vInfo.getFilePath());
                boolean readable = f.canRead();
                long size = f.length();
                // Rows whose file can't be read or is zero bytes (File.length returns 0 for a
                // missing file) are skipped before any other column is read.
                if (readable && size != 0)
                {
                    vInfo.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                    vInfo.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                    vInfo.setFolderId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID)));
                    vInfo.setFolderName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));

                    // Only display names ending in lowercase .mp4 are kept, so clip.MP4 or
                    // clip.mkv is dropped even after passing the file checks.
                    if (vInfo.getFileName() != null && vInfo.getFileName().endsWith(".mp4"))
                        videoList.add(vInfo);

                    vInfo.toString();
                }
            }
            while (cursor.moveToNext());
        }
        // Also reached when moveToFirst fails on an empty result, so the cursor is closed in that
        // case too.
        cursor.close();
        return videoList;
    }
}
