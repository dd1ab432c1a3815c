/*
 * The constructor connects; the platform then calls onMediaScannerConnected, which scans the
 * file's absolute path with no mime type, and onScanCompleted disconnects. Callers only create the
 * object and call nothing else on it.
 */
package soldelia.forum.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Has the media scanner add one saved file (a screenshot, a downloaded image) to the gallery;
 * the scan starts on construction and the connection closes when it is done.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection mConnection;
    private final File mFile;

    public SingleMediaScanner(Context context, File file) {
        mFile = file;
        // The application context is used so the scan can outlive the screen that started it.
        mConnection = new MediaScannerConnection(context.getApplicationContext(), this);
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null file disconnects at once, so the connection isn't left open.
        if (mFile != null) mConnection.scanFile(mFile.getAbsolutePath(), null);
        else mConnection.disconnect();
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mConnection.disconnect();
    }
}
