/* A working replacement of the k4l video trimmer's FileUtils.getPath (life.knowledge4.videotrimmer; not served by any registry): it turns a file, media or document URI into a file path. */
package life.knowledge4.videotrimmer.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public final class FileUtils {
    private FileUtils() {}

    /** The file path behind the URI, or null when it has none that can be read. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] idParts = DocumentsContract.getDocumentId(uri).split(":", 2);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority) && idParts.length == 2
                    && "primary".equalsIgnoreCase(idParts[0])) {
                return Environment.getExternalStorageDirectory() + "/" + idParts[1];
            }
            if ("com.android.providers.media.documents".equals(authority) && idParts.length == 2) {
                Uri base = "image".equals(idParts[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(idParts[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                return dataColumn(context, base, "_id=?", new String[]{idParts[1]});
            }
            if ("com.android.providers.downloads.documents".equals(authority) && idParts[0].matches("\\d+")) {
                return dataColumn(context, ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(idParts[0])), null, null);
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) return dataColumn(context, uri, null, null);
        return null;
    }

    private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        String column = MediaStore.MediaColumns.DATA;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(cursor.getColumnIndexOrThrow(column));
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
