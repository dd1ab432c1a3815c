/*
 * Resolves cover-thumbnail URLs for video or playlist ids, caches decoded covers and launches the
 * player screen from a forum link. A single shared instance is reached through getInstance, which
 * must run at least once with a context before fetchVideoImgUrl can do anything, because the
 * player SDK is built lazily from that stored context. Covers are kept in an LRU cache keyed by
 * the pair of content id and content type, which callers read and fill themselves around the
 * asynchronous URL lookup.
 */
package soldelia.forum.ui.simple_webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.core.util.Pair;

import com.garrobex.mobile.sdk.player.OneSDK;
import com.garrobex.mobile.sdk.player.OneSDKBuilder;
import com.garrobex.mobile.sdk.player.VideoProvider;
import com.garrobex.mobile.sdk.player.VideoProviderResponse;

import soldelia.forum.app.YahooContentPlayerActivity;

public class YahooContentManager {
    public static final String PATTERN_YAHOO_VIDEO = "yahoovideoplayer.php";
    static public String KEY_PLAYLIST_ID = "playlist_id";
    static public String KEY_VIDEO_ID = "video_id";

    /**
     * Shared instance; every getInstance call returns this same object.
     */
    public static final YahooContentManager ourInstance = new YahooContentManager();
    public static Context mContext;
    public OneSDK mOneSDK;
    public LruCache<Pair<String, String>, Bitmap> mBmCache;

    /**
     * Each call overwrites the static context with the application context, so the latest caller's
     * application context is what the SDK builder later uses.
     */
    public static YahooContentManager getInstance(Context context) {
        mContext = context.getApplicationContext();
        return ourInstance;
    }

    /**
     * Called with a thumbnail URL; fetchVideoImgUrl calls it only with a non-empty string and
     * never on failure.
     */
    public interface OnVideoImgUrlListener {
        void onFetch(@Nullable String url);
    }

    public YahooContentManager() {
        // The budget is the larger of a quarter of the heap limit in kilobytes and 2048*1024; with
        // a 512 MB limit, 524288/4 = 131072, so 2097152 is used.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = Math.max(maxMemory/4, 2048 * 1024);
        mBmCache = new LruCache<Pair<String, String>, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Pair<String, String> key, Bitmap value) {
                // Each entry is charged width times height, so the budget is used up in pixels; a
                // 1280x720 cover costs 921600.
                return value.getHeight() * value.getWidth();
            }

            @Override
            protected void entryRemoved(boolean evicted, Pair<String, String> key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
    }

    /**
     * Quietly returns on an empty id or type or a null listener; otherwise the listener gets a URL
     * only after an asynchronous SDK request succeeds.
     */
    public void fetchVideoImgUrl(final String yahooContentId, final String contentType,
                                 final OnVideoImgUrlListener listener) {
        if (TextUtils.isEmpty(yahooContentId) || TextUtils.isEmpty(contentType) || listener == null) {
            return;
        }

        // The SDK is created on first use; on success it is stored and the same request is
        // replayed, so the caller makes just one call either way.
        if (mOneSDK == null) {
            if (mContext != null) {
                OneSDKBuilder builder = new OneSDKBuilder(mContext);
                builder.create(new OneSDKBuilder.Callback() {
                    @Override
                    public void onSuccess(@NonNull OneSDK oneSDK) {
                        mOneSDK = oneSDK;
                        fetchVideoImgUrl(yahooContentId, contentType, listener);
                    }

                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
            }
            // Returns whether or not creation started: with no stored context nothing happens, and
            // if creation fails the listener is never called.
            return;
        }

        // contentType is matched case-insensitively against the key names, so "PLAYLIST_ID"
        // selects the playlist request; any other type does nothing.
        if (KEY_PLAYLIST_ID.equalsIgnoreCase(contentType)){
            mOneSDK.createBuilder().requestForPlaylist(yahooContentId,
                    new VideoProvider.Callback() {
                        @Override
                        public void success(@NonNull VideoProviderResponse videoProviderResponse) {
                            // Uses the first playlist item's thumbnail keyed by the 1280x720 size;
                            // an empty result is dropped rather than reported.
                            String videoImgUrl = videoProviderResponse.playlistItems[0].video.thumbnails.get(new Pair<>(1280, 720));
                            if (!TextUtils.isEmpty(videoImgUrl)) {
                                listener.onFetch(videoImgUrl);
                            }
                        }

                        @Override
                        public void error(@NonNull Exception e) {

                        }
                    });
        } else if (KEY_VIDEO_ID.equalsIgnoreCase(contentType)) {
            mOneSDK.createBuilder().requestForVideo(yahooContentId,
                    new VideoProvider.Callback() {
                        @Override
                        public void success(@NonNull VideoProviderResponse videoProviderResponse) {
                            String videoImgUrl = videoProviderResponse.playlistItems[0].video.thumbnails.get(new Pair<>(1280, 720));
                            if (!TextUtils.isEmpty(videoImgUrl)) {
                                listener.onFetch(videoImgUrl);
                            }
                        }

                        @Override
                        public void error(@NonNull Exception e) {

                        }
                    });
        }
    }

    /**
     * Returns null on a miss; the key must use the same id and type strings as the save call.
     */
    public Bitmap getVideoCoverCache(String yahooContentId, String contentType) {
        return mBmCache.get(new Pair<>(yahooContentId, contentType));
    }

    public void saveVideoCoverCache(String yahooContentId, String contentType, Bitmap bitmap) {
        mBmCache.put(new Pair<>(yahooContentId, contentType), bitmap);
    }

    /**
     * Reads the ids from the URL's query; a query with both playlist_id=abc and video_id=xyz plays
     * playlist abc as type playlist_id.
     */
    public void playVideoByForumUrl(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        String contentId;
        String contentType;

        Uri uri = Uri.parse(url);
        String playlistId = uri.getQueryParameter(KEY_PLAYLIST_ID);
        String videoId = uri.getQueryParameter(KEY_VIDEO_ID);
        if (!TextUtils.isEmpty(playlistId)) {
            contentId = playlistId;
            contentType = KEY_PLAYLIST_ID;
        } else if (!TextUtils.isEmpty(videoId)) {
            contentId = videoId;
            contentType = KEY_VIDEO_ID;
        } else {
            return;
        }

        // The extras use the same "content_id" and "content_type" keys that YahooContentSpan's
        // click handler sends.
        Intent intent = new Intent(activity, YahooContentPlayerActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("content_type", contentType);
        activity.startActivity(intent);
    }
}
