/*
 * Activity that turns a content id into a playable response through the player SDK. onCreate reads
 * the two extras and, when both are present, creates the SDK. Its success callback calls
 * requestContent, which asks for a playlist or a single video and keeps the response in mResponse.
 * Every failure goes through showErrorAndFinish: missing extras, SDK creation, the content request
 * or an empty item list.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garrobex.mobile.sdk.player.OneSDK;
import com.garrobex.mobile.sdk.player.OneSDKBuilder;
import com.garrobex.mobile.sdk.player.VideoProvider;
import com.garrobex.mobile.sdk.player.VideoProviderResponse;

import soldelia.forum.ui.simple_webview.YahooContentManager;
import soldelia.forum.util.TUtil;

/**
 * Plays the video or playlist of a post's video link through the video player SDK. The extras
 * "content_id" and "content_type" (YahooContentManager.KEY_VIDEO_ID or KEY_PLAYLIST_ID) name it;
 * without them, or when the SDK finds nothing, a dialog tells so and closing it finishes the
 * activity.
 */
public class YahooContentPlayerActivity extends AppCompatActivity {
    public String mContentId;
    public String mContentType;
    /**
     * Set only by a successful request that returned at least one playlist item, and null until
     * then.
     */
    public VideoProviderResponse mResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_video);

        mContentId = getIntent().getStringExtra("content_id");
        mContentType = getIntent().getStringExtra("content_type");
        // Empty and null extras both count as missing, so no SDK is created for them.
        if (TextUtils.isEmpty(mContentId) || TextUtils.isEmpty(mContentType)) {
            showErrorAndFinish();
            return;
        }

        new OneSDKBuilder(this).create(new OneSDKBuilder.Callback() {
            @Override
            public void onSuccess(@NonNull OneSDK oneSDK) {
                requestContent(oneSDK);
            }

            @Override
            public void onFailure(@NonNull Exception e) {
                TUtil.printException(e);
                showErrorAndFinish();
            }
        });
    }

    public void requestContent(OneSDK oneSDK) {
        VideoProvider.Callback callback = new VideoProvider.Callback() {
            @Override
            public void success(@NonNull VideoProviderResponse videoProviderResponse) {
                // The items are kept for the SDK's player; a response without any is an error.
                if (videoProviderResponse.playlistItems == null || videoProviderResponse.playlistItems.length == 0) {
                    showErrorAndFinish();
                    return;
                }
                mResponse = videoProviderResponse;
            }

            @Override
            public void error(@NonNull Exception e) {
                TUtil.printException(e);
                showErrorAndFinish();
            }
        };
        // The type names a playlist or else a single video, as YahooContentManager sets it.
        if (YahooContentManager.KEY_PLAYLIST_ID.equalsIgnoreCase(mContentType)) {
            oneSDK.createBuilder().requestForPlaylist(mContentId, callback);
        } else {
            oneSDK.createBuilder().requestForVideo(mContentId, callback);
        }
    }

    public void showErrorAndFinish() {
        // The dialog is skipped once the activity is already finishing, so a later failure
        // callback does not show it again.
        if (isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(getString(R.string.xd_video_player_error_load_http_failure));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                finish();
            }
        });
        // The dialog cannot be cancelled, so back or an outside tap does not dismiss it. The
        // confirm button is the only way out, and it always finishes the activity.
        dialog.setCancelable(false);
        dialog.show();
    }
}
