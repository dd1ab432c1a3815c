/*
 * Keeps a local copy of forum emoticon GIFs and turns them into animated drawables.
 * downloadEmoticon runs on a background task: it unpacks the bundled zip into the emoticon folder,
 * then fetches each configured smiley that is missing or outdated, records in preferences whether
 * any failed, and posts a sticky DownloadStatus event. getDrawableForEmoticon and
 * getDrawableForGif decode a GIF file once into frames and delays, keep them in the shared static
 * cache and frameInterval maps keyed by URL, and then build a looping AnimationDrawable scaled by
 * screen density. Emoticons live in an emoticon subfolder of the external pictures directory under
 * "Emo" names, and other GIFs sit directly in that directory under "Gif" names.
 */
package soldelia.forum.ui.simple_webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.litesuits.common.io.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import jp.tomorrowkey.android.gifplayer.GifDecoder;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.RedeemStoreFragment;
import soldelia.forum.dto.TConfigSmilies;
import soldelia.forum.dto.TConfigSmiliesGroup;
import soldelia.forum.util.FileUtil;
import soldelia.forum.util.NWAsyncTask;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class EmoticonManager {
    /**
     * Busy flag for downloadEmoticon: it is set before the background task starts and cleared at
     * the end of that task, so a call made in between returns at once.
     */
    public static boolean isEmoticonFilesDownloading = false;

    /**
     * Decoded frames per URL, shared by both drawable builders; no sizeOf is overridden here, so
     * the limit of 1000 counts entries (URLs), not bytes.
     */
    public static LruCache<String, ArrayList<Bitmap>> cache = new LruCache<>(1000);
    /**
     * Frame delays per URL, filled together with cache and index-aligned with its bitmap lists.
     */
    public static HashMap<String, ArrayList<Integer>> frameInterval = new HashMap<>();
    /**
     * -1 marks the density as not yet read; getScreenScale fills it from the first context it
     * receives.
     */
    public static float screenScale = -1;

    // true when the "v" parameter of the url is newer than the bundled asset version
    private static boolean checkIfEmoticonFileNewVersionAvailable(String url) {
        String uriWebVerion;
        try {
            Uri uriWeb = Uri.parse(url);
            // A URL without a v parameter never counts as newer, so a file already on disk is kept
            // for it.
            if ( uriWeb == null || uriWeb.getQueryParameter("v") == null ) {
                return false;
            }
            uriWebVerion = uriWeb.getQueryParameter("v");
            // String compareTo is lexicographic: v=20170105 sorts after 20161202b, so the compare
            // is negative and the method goes on to return true, while v=20161202a sorts before it
            // and returns false.
            if ( uriWebVerion == null || "20161202b".compareTo(uriWebVerion) >= 0 ) {
                return false;
            }
        }
        catch (Exception ex){
            TUtil.printException(ex);
            return false;
        }

        try {
            Log.w("EmoticonManager",
                  String.format("checkIfEmoticonFileNewVersionAvailable[%s] version diff, asset[%s] <> current[%s]", url, "20161202b", uriWebVerion));
        }
        catch (Exception ex){
            TUtil.printException(ex);
        }
        return true;
    }

    synchronized public static void downloadEmoticon(final Context context, final ArrayList<TConfigSmilies> smilies) {
        if ( isEmoticonFilesDownloading ) {
            TUtil.logError("EmoticonManager", "downloadEmoticon is in progress... ignore action");
            return ;
        }

        isEmoticonFilesDownloading = true;

        // The work runs off the caller's thread, so this method returns before any file is
        // written.
        NWAsyncTask.doAsync(new Runnable() {
            @Override
            public void run() {
                File dirFile = null;
                dirFile = getEmoticonFolder(context);
                if ( dirFile != null && dirFile.exists() ){
                    try {
                        // The bundled zip is unpacked first, so any file it supplies passes the
                        // exists check below and is not fetched; this step only runs when the
                        // folder could be obtained.
                        FileUtil.unZipFromAssets(context, "smilies_emoticons.zip", dirFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                int successCount = 0;
                for (TConfigSmilies t : smilies) {
                    String url = t.getUrl();
                    try {
                        URL u = new URL(url);

                        TUtil.log("EmoticonManager", String.format("downloadEmoticon start downloading: %s", u));

                        // The file name depends only on the URL path, so URLs that differ only in
                        // their query (such as the v parameter) map to the same file; this is why
                        // an outdated file has to be deleted first.
                        File gifFile = new File(dirFile, getEmoticonFilename(u));

                        if ( checkIfEmoticonFileNewVersionAvailable(url) ) {
                            // a newer version is online, delete the old file
                            boolean isDeleted = gifFile.delete();
                            Log.w("EmoticonManager", String.format("\t>>> New version of emoticon[%s] found, remove old file[path: %s, success: %s]", u, gifFile.getAbsolutePath(), isDeleted));
                        }

                        // if gifFile already exists, please skip downloading
                        if ( gifFile != null && gifFile.exists() && gifFile.length() > 0 ){
                            successCount++;
                            TUtil.log("EmoticonManager", String.format("downloadEmoticon file already exists #%s -> %s", successCount, gifFile.getAbsolutePath()));
                        }
                        else {
                            // The download goes to a temporary file in the cache dir first, so a
                            // failed transfer throws before the target file is touched, and the
                            // loop moves on to the next smiley without counting it.
                            File gifTempFile = File.createTempFile("prefix", "extension", context.getCacheDir());
                            FileUtils.copyURLToFile(u, gifTempFile);

                            String gifPath = gifFile.getAbsolutePath();
                            if ( gifFile.exists() ) {
                                gifFile.delete();
                            }

                            FileOutputStream fosGif = new FileOutputStream(gifPath);
                            FileUtils.copyFile(gifTempFile, fosGif);
                            successCount++;
                            TUtil.log("EmoticonManager", String.format("downloadEmoticon done #%s -> %s", successCount, gifFile.getAbsolutePath()));
                        }

                    } catch (Exception e) {
                        TUtil.printException(e);
                    }
                }

                // remember whether any emoticon failed to download
                PrefUtil.setBoolean(context, "PREF_KEY_IS_EMOTICON_DOWNLOAD_FAILED", (successCount < smilies.size()));
                TUtil.log("EmoticonManager", String.format("downloadEmoticon fail? %s (success: %d, total: %d)", (successCount < smilies.size()), successCount, smilies.size()));

                // post the status to update the ui
                EventBus.getDefault().postSticky(new RedeemStoreFragment.DownloadStatus(true));

                isEmoticonFilesDownloading = false;
            }
        });
    }

    /**
     * Purge all emoticon which not in group
     * @param context
     * @param allGroups
     * @param screenGroups
     */
    public static void removeInvalidEmotions(Context context, ArrayList<TConfigSmiliesGroup> allGroups, ArrayList<TConfigSmiliesGroup> screenGroups){
        if ( context == null ){ return ; }

        File dirFile = getEmoticonFolder(context);
        if ( dirFile == null ){ return ; }

        // Groups are only purged when the screen set is no larger than the full set: 5 screen
        // groups against 7 in total continue, while 8 against 7 return.
        boolean isChanged = (screenGroups.size() <= allGroups.size());
        if ( !isChanged ){ return ; }

        ArrayList<TConfigSmiliesGroup> garbageGroups = new ArrayList<TConfigSmiliesGroup>(allGroups);
        // removeAll relies on TConfigSmiliesGroup equality and leaves the groups found in
        // allGroups but not in screenGroups.
        garbageGroups.removeAll(screenGroups);
        if ( garbageGroups.size() == 0 ){ return ;}

        // only remove related garbage items
        for ( TConfigSmiliesGroup s : garbageGroups ){
            ArrayList<TConfigSmilies> smiliesArrayList = s.getGroupList();
            for ( TConfigSmilies oneEmoticon : smiliesArrayList ) {
                String url = oneEmoticon.getUrl();

                URL u = null;
                try {
                    u = new URL(url);
                    // Same folder and naming as downloadEmoticon, so this points at the file that
                    // a download stored for the URL.
                    File gifFile = new File(dirFile,getEmoticonFilename(u));
                    if ( gifFile == null || !gifFile.exists() ){
                        continue;
                    }

                    gifFile.delete();
                } catch (MalformedURLException e) {
                    TUtil.printException(e);
                }
            }
        }
    }

    /**
     * Fetches any GIF by URL into the file named by getGifFile and reuses that file when it
     * already exists; network and file errors reach the caller as IOException, which includes
     * MalformedURLException for a bad URL.
     */
    public static File downloadGifFile (Context context, String url) throws IOException{
        TUtil.log("EmoticonManager", String.format("download gif start downloading: %s", url));

        File gifFile = getGifFile(context, url);

        if ( gifFile.exists() ){
            TUtil.log("EmoticonManager", String.format("download gif file already exists -> %s", gifFile.getAbsolutePath()));
            return gifFile;
        }

        URL u = new URL(url);
        File gifTempFile = File.createTempFile("prefix", "extension", context.getCacheDir());
        FileUtils.copyURLToFile(u, gifTempFile);
        // The finished temp file is moved into place, so the target only appears after a complete
        // download; the exists check above depends on that.
        FileUtils.moveFile(gifTempFile, gifFile);
        TUtil.log("EmoticonManager", String.format("download gif done -> %s", gifFile.getAbsolutePath()));

        return gifFile;
    }

    /**
     * Decodes only a still bitmap of the stored emoticon file. It returns null for a malformed
     * URL, and BitmapFactory gives null when the file is absent or cannot be decoded.
     */
    public static Bitmap getBmEmotion(Context context, String _url) {
        File gifFile = getFileEmoticon(context, _url);
        if ( gifFile == null ){
            return null;
        }
        return BitmapFactory.decodeFile(gifFile.getAbsolutePath());

    }

    /**
     * Builds a looping animation from the stored emoticon file. Frames come from the cache when
     * the URL was decoded before; otherwise the file is read with GifDecoder and its frames and
     * delays are stored for later calls. Returns null when the file cannot be opened.
     */
    public static AnimationDrawable getDrawableForEmoticon(Context context, String _url) {
        File gifFile = getFileEmoticon(context, _url);

        // The key is the full URL string, so the same file reached through a different query
        // string is decoded again.
        ArrayList<Bitmap> bitmaps = cache.get(_url);
        ArrayList<Integer> interval = frameInterval.get(_url);

        if (bitmaps == null) {
            bitmaps = new ArrayList<>();
            interval = new ArrayList<>();

            FileInputStream in = null;
            try {
                in = new FileInputStream(gifFile);
            } catch (IOException e) {
                return null;
            }

            GifDecoder gif = new GifDecoder();
            gif.read(in);

            // Frames and delays are added at matching indexes, which the addFrame loop below
            // relies on.
            for (int i = 0; i < gif.getFrameCount(); i++) {
                Bitmap bmp = gif.getFrame(i);
                int delay = gif.getDelay(i);
                bitmaps.add(bmp);
                interval.add(delay);
            }

            cache.put(_url, bitmaps);
            frameInterval.put(_url, interval);

        }

        // Each frame is scaled by density: a 20x20 frame at density 2.0 gets bounds of 40x40, and
        // the whole animation takes the size of the first frame.
        float density = getScreenScale(context);
        AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(false);

        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bmp = bitmaps.get(i);
            // A null frame is skipped, and the delays stay aligned because i indexes both lists.
            if (bmp != null) {
                BitmapDrawable frame = new BitmapDrawable(context.getResources(), bmp);

                frame.setBounds(0, 0, (int) (bmp.getWidth() * density),
                        (int) (bmp.getHeight() * density));
                animation.addFrame(frame, interval.get(i));

                if (i == 0) {
                    animation.setBounds(0, 0, (int) (bmp.getWidth() * density),
                            (int) (bmp.getHeight() * density));
                }
            }
        }

        return animation;

    }

    /**
     * Same decoding and caching as getDrawableForEmoticon, but it reads the file from getGifFile,
     * so downloadGifFile must have stored the GIF first. Because both methods share the cache by
     * URL, a URL decoded by either one is served from memory to the other. A malformed URL returns
     * null.
     */
    public static AnimationDrawable getDrawableForGif(Context context, String _url) {

        File gifFile = null;

        try {
            gifFile = getGifFile(context, _url);
        } catch (Exception e) {
            TUtil.printException(e);
            return null;
        }

        ArrayList<Bitmap> bitmaps = cache.get(_url);
        ArrayList<Integer> interval = frameInterval.get(_url);

        if (bitmaps == null) {
            bitmaps = new ArrayList<>();
            interval = new ArrayList<>();

            FileInputStream in = null;
            try {
                in = new FileInputStream(gifFile);
            } catch (IOException e) {
                return null;
            }

            GifDecoder gif = new GifDecoder();
            gif.read(in);

            for (int i = 0; i < gif.getFrameCount(); i++) {
                Bitmap bmp = gif.getFrame(i);
                int delay = gif.getDelay(i);
                bitmaps.add(bmp);
                interval.add(delay);
            }

            cache.put(_url, bitmaps);
            frameInterval.put(_url, interval);

        }

        float density = getScreenScale(context);
        AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(false);

        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bmp = bitmaps.get(i);
            if (bmp != null) {
                BitmapDrawable frame = new BitmapDrawable(context.getResources(), bmp);

                frame.setBounds(0, 0, (int) (bmp.getWidth() * density),
                        (int) (bmp.getHeight() * density));
                animation.addFrame(frame, interval.get(i));

                if (i == 0) {
                    animation.setBounds(0, 0, (int) (bmp.getWidth() * density),
                            (int) (bmp.getHeight() * density));
                }
            }
        }

        return animation;

    }

    /**
     * Density is read once and kept in the static field, so later calls get that value whatever
     * context they pass.
     */
    public static float getScreenScale(Context context){
        // if screenScale not sure, refresh it
        if ( screenScale < 0 ) {

            // re-init the screen scale
            screenScale = context.getResources().getDisplayMetrics().density;
        }

        return screenScale;
    }

    /**
     * Returns the emoticon subfolder of the app's external pictures directory and creates it when
     * missing. A null context falls back to the application context, and the result is null when
     * there is no context or the external directory is unavailable.
     */
    public static File getEmoticonFolder(@NonNull Context _context){
        if ( _context == null ){ _context = BaseApplication.getAppContext(); }
        if ( _context == null ){ return null; }

        File dirFile = null;
        File picturesDir = _context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if ( picturesDir != null && picturesDir.exists()) {
            String path = picturesDir.getAbsolutePath() + "/emoticon";
            dirFile = new File(path);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }

        return dirFile;
    }

    /**
     * Only builds the path, so the file may not exist; the result is null only for a malformed
     * URL.
     */
    public static File getFileEmoticon(Context context, String _url){
        File gifFile = null;
        try {
            URL u = new URL(_url);
            gifFile = new File(getEmoticonFolder(context), getEmoticonFilename(u));
            TUtil.log("EmoticonManager", "alexEmo getFileEmoticon getAbsolutePath " + gifFile.getAbsolutePath() );
        } catch (MalformedURLException e) {
            return null;
        }

        return gifFile;
    }

    /**
     * The name is built from "Gif" plus the URL path with slashes turned into underscores, so a
     * path of /a/b.gif gives Gif_a_b.gif directly in the pictures directory.
     */
    public static File getGifFile(Context context, String _url) throws MalformedURLException {
        URL u = new URL(_url);
        String path = u.getPath();
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), ForumHelper.newBuilderFromString("Gif").append(path.replace("/", "_")).toString());
    }

    /**
     * The query string is ignored, so a path of /images/smilies/x.gif yields "Emo" followed by
     * _images_smilies_x.gif, whatever version parameter the URL carries.
     */
    public static String getEmoticonFilename(@NonNull URL url){
        String path = url.getPath();
        return ForumHelper.newBuilderFromString("Emo").append(path.replace("/", "_")).toString();
    }

    /**
     * True only for URLs on the listed hosts, and only when a stored emoticon file exists or the
     * path names the smilies folder or the back image; any other host, a malformed URL or any
     * exception gives false.
     */
    public static boolean isEmoticon(Context context, String _url) {
        try {
            URL u = new URL(_url);
            if ("static.example".equals(u.getHost()) || u.getHost().contains("forum.example")) {
                File gifFile = new File(getEmoticonFolder(context), getEmoticonFilename(u));
                if ((gifFile != null) && gifFile.exists()) {
                    return true;
                } else if (_url.contains("/images/smilies/")) {
                    return true;
                } else if (_url.contains("/images/common/back.gif")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isEmoticonFolderFilesExist(@NonNull Context _context, ArrayList<TConfigSmilies> _smilies){
        boolean isFiledExist = false;

        if ( _context == null ){
            return false;
        }

        // A null list counts as 0 smilies, and 0 can never satisfy the check below.
        int smiliesSize = (_smilies != null ? _smilies.size() : 0);
        File directoryFile = EmoticonManager.getEmoticonFolder(_context);
        if ( directoryFile != null && directoryFile.exists() ) {
            File[] files = directoryFile.listFiles();
            if ( files != null ){
                String.format("isEmoticonFolderFilesExist Path:[%s], Total Smilies: %s, Total Files: %s", directoryFile.getAbsolutePath(), smiliesSize, files.length);
                // Counts files instead of matching names: with 50 smilies, exactly 50 files give
                // true, while 49 or 51 give false.
                if ( files.length > 0 && files.length == smiliesSize ){
                    isFiledExist = true;
                }
            }
            else {
                // listFiles returns null when the directory cannot be listed.
                Log.w("EmoticonManager", String.format("isEmoticonFolderFilesExist Path:[%s], Total Smilies: %s, Empty Folder", directoryFile.getAbsolutePath(), smiliesSize));
            }
        }

        return isFiledExist;
    }

    /**
     *
     * @param context
     * @return true == valid, false == make it be invalid
     */
    public static boolean isEmoticonPackValid(Context context){
        // if boolean is true, it means 1st time downloading or the file downloading process got problem
        // so rewrite it after the downloading
        return !PrefUtil.getBoolean(context, "PREF_KEY_IS_EMOTICON_DOWNLOAD_FAILED", false);
    }

    /**
     * Marks the pack invalid until the next downloadEmoticon run writes the real result, so
     * isEmoticonPackValid returns false in the meantime.
     */
    public static void resetEmoticonPackValid(Context context){
        TUtil.log("EmoticonManager", "resetEmoticonPackValid()");
        PrefUtil.setBoolean(context, "PREF_KEY_IS_EMOTICON_DOWNLOAD_FAILED", true);
    }
}
