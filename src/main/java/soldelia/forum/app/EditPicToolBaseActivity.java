/*
 * Provides shared helpers for picture-editing screens: naming, cleaning up and writing bitmap
 * files in the app-private directory, converting dip, building a round thumb drawable, and closing
 * the activity without animation. capNewPicFilename derives a timestamped name from a path and by
 * default deletes earlier files with the same base name. saveBmToInternal writes into that same
 * directory, so a name produced by the first can be passed to the second and later cleaned up by
 * it.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import soldelia.forum.util.TUtil;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.WildcardFileFilter;

import unnamed.ForumHelper;

public class EditPicToolBaseActivity extends Activity {
    public String capNewPicFilename(String filePath) {
        return capNewPicFilename(filePath, true);
    }

    public String capNewPicFilename(String filePath, boolean isDeleteOldFiles) {
        File newFile = new File(filePath);
        String fName = stripExtension(newFile.getName());
        // Builds the base name plus the local time; for example, "photo.jpg" gives "photo_"
        // followed by 14 digits. The kk pattern counts hours 1 to 24, so midnight prints as 24.
        String currentDateTimeString = fName + "_" + new SimpleDateFormat("yyyyMMddkkmmss", Locale.US).format(new Date());

        // Delete old
        if (isDeleteOldFiles) {
            // This is the same private directory that saveBmToInternal writes into.
            File saveDir = getDir("", Context.MODE_PRIVATE);
            if (saveDir != null) {
                // Deletes every "<base>_*.png" file in the save directory, matching case-insensitively,
                // before the new name is handed out.
                for (File removeFile : saveDir.listFiles((FilenameFilter) new WildcardFileFilter(ForumHelper.concatStrings(fName, "_*.png"), IOCase.INSENSITIVE))) {
                    removeFile.delete();
                }
            }
        }

        // Returns only a file name, not a path; when deletion is on, every earlier "<base>_*.png"
        // file has already been removed.
        return ForumHelper.concatStrings(currentDateTimeString, ".png");
    }

    public String saveBmToInternal(Bitmap bitmap, String newFilename) {
        String root = "";
        try {
            File file = new File(this.getDir(root, Context.MODE_PRIVATE), newFilename);
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                // The stream is closed in the finally block even if compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            // Returns the file's path on success; any exception is printed and yields null, so
            // callers must check for null.
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public float dipToPixels(Context aContext, float dipValue) {
        DisplayMetrics metrics = aContext.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Drops everything from the last dot onward: "a.b.png" becomes "a.b", "name" is returned
     * unchanged, and ".png" becomes an empty string.
     */
    public String stripExtension (String str) {
        if (str == null) return null;
        // Get position of last '.'.
        int pos = str.lastIndexOf(".");
        // If there wasn't any '.' just return the string as is.
        if (pos == -1) return str;
        // Otherwise return the string, up to the dot.
        return str.substring(0, pos);
    }

    /**
     * Builds a 20x20 dip shape with a 50 dip corner radius (more than half the side, so the
     * corners are fully rounded) and a 1 dip light-gray border, filled with colorCode; the
     * activity supplies the density and the color resource.
     */
    public GradientDrawable setThumbDrawable(Activity activity, int colorCode) {
        GradientDrawable thumb = new GradientDrawable();
        thumb.setSize(TUtil.convertDipToPx(activity, 20), TUtil.convertDipToPx(activity, 20));
        thumb.setCornerRadius(TUtil.convertDipToPx(activity, 50));
        thumb.setStroke(TUtil.convertDipToPx(activity, 1), activity.getResources().getColor(R.color.lightgray));
        thumb.setColor(colorCode);
        return thumb;
    }

    public void dlgNotSaved() {
        dlgNotSaved(null, null);
    }

    public void dlgNotSaved(View view) {
        dlgNotSaved(view, null);
    }

    /**
     * Ends the activity through quit, passing root when it is given.
     */
    public void dlgNotSaved(View root, View fab) {
        if (root!=null)
            quit(root);
        else
            quit();
    }

    public void quit() {
        quit(null);
    }

    /**
     * Finishes and suppresses the close animation whether or not a root view is given.
     */
    public void quit(View root) {
        if (root==null) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
