/*
 * Scores how far the app can store a picture, from the shared storage mount state read fresh on
 * every call.
 */
package pelvarix;

import android.content.Context;
import android.os.Environment;

/**
 * How far the app can store a picture: 0 no shared storage, 1 read only, 2 writable.
 */
public class StorageScorer {
    public final Context context;

    public StorageScorer(Context context) {
        this.context = context;
    }

    public int getScore() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return 2;
        }
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return 1;
        }
        // Every other state, such as removed or unmounted, scores 0.
        return 0;
    }
}
