/*
 * Plays one YouTube video whose URL arrives in the launching intent, and prepares an after-video
 * ad from intent extras. onCreate extracts the video id and starts player initialization;
 * onInitializationSuccess loads the id, or hands the URL to another app when no id was found.
 * Orientation changes and system-bar changes keep the player's fullscreen state and the immersive
 * flags in step. The ad shows when the video ends or on the first back press, and the
 * isVideoAdCalled and isBackPressed flags let a later back press or resume close the screen.
 */
package soldelia.forum.app;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.NWVideoAd;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TDfpKv;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

public class TYouTubePlayerActivity extends YouTubeFailureRecoveryActivity {
    public YouTubePlayerView mPlayerView;
    public YouTubePlayer mPlayer;

    // For Video AD START
    public NWVideoAd mVideoAd = null;
    /**
     * True only while the device is in landscape; set solely by onConfigurationChanged.
     */
    public boolean isFullscreen = false;
    /**
     * Mirrors the player's own fullscreen state as reported by its OnFullscreenListener; it can
     * differ from isFullscreen.
     */
    public boolean isPlayerInFullscreen = false;
    /**
     * Set once the after-video ad has been triggered, by video end or by back press, even when no
     * ad was prepared; after that, back closes the screen.
     */
    public boolean isVideoAdCalled = false;
    /**
     * Marks that the ad was triggered by back rather than by video end, so onResume knows to
     * finish.
     */
    public boolean isBackPressed = false;
    // For Video AD END

    // DFP Parameter for Video START
    public List<TDfpKv> mDfpKv = null;
    public String adParam_ContentUrl;
    public boolean isGoogleAdExcluded = false;
    // DFP Parameter for Video END

    // For Google Analytics START
    public String ga_screen;
    public String gid_gidName;
    // For Google Analytics END

    @Override
    public YouTubePlayer.Provider getYouTubePlayerProvider() {
        // Returns the same layout view that onCreate initializes, so failure recovery retries the
        // player already on screen.
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    /**
     * Landscape hides both status and navigation bars and requests player fullscreen; portrait
     * restores the navigation bar and leaves player fullscreen. The player part is skipped until
     * initialization has stored mPlayer, and after onStop clears it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ){
            isFullscreen = true;
            // Initalize for Immersive Mode START
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Initalize for Immersive Mode END
        }
        else{
            isFullscreen = false;
            // Release for Immersive Mode START
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            // Release for Immersive Mode END
        }

        if( mPlayer != null && mPlayerView != null ){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayerView.getLayoutParams();
            // Fullscreen fills both dimensions; otherwise the view keeps full width and its height
            // wraps the player.
            if( isFullscreen ){
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            else{
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            mPlayer.setFullscreen(isFullscreen);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playerview_youtube);

        // The extra key is "URL" after upper-casing.
        youtube_url = getIntent().getStringExtra("url".toUpperCase());
        gid_gidName = getIntent().getStringExtra("GID");
        ga_screen = getIntent().getStringExtra("GA_SCREEN");

        // Unchecked cast; a missing extra yields null, which the ad setup below tolerates.
        mDfpKv = (List<TDfpKv>) getIntent().getSerializableExtra("dfp_kv");
        adParam_ContentUrl = getIntent().getStringExtra("KEY_ADPARAM_CONTENT_URL");
        isGoogleAdExcluded = getIntent().getBooleanExtra("KEY_ADPARAM_GOOGLE_AD_EXCLUDED", false);

        TUtil.printMessage("TYouTubePlayerActivity::onCreate(): YouTube's URL=>" + youtube_url);

        // A null URL never reaches the player; the user is shown a non-cancelable dialog whose
        // only button closes the screen. The ad setup below still runs in that case.
        if( youtube_url != null ){
            mVideoId = getYoutubeVideoIdByURL(youtube_url);
            mPlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
            mPlayerView.initialize("YOUR_YOUTUBE_API_KEY", this);
        }
        else{
            TUtil.printMessage(">>> Invalid YouTube URL!!!");
            AlertDialog myDialog = new AlertDialog.Builder(TYouTubePlayerActivity.this).create();
            myDialog.setMessage(getString(R.string.xd_youtube_invalidUrl));
            myDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            myDialog.getWindow().getAttributes().windowAnimations = R.style.GrowFromMiddleDialogAnimation;
            myDialog.setCancelable(false);
            myDialog.show();
        }

        // For Video AD START
        TAdParam mTAdParam = new TAdParam();
        // The ad is requested at start, before playback, so it is ready to show when the video
        // ends or back is pressed.
        mTAdParam.setPageClassName("AFTER_VIDEO");
        mTAdParam.setAdSlot(3);
        if( mDfpKv != null ){
            mTAdParam.setDfpKvTargeting(mDfpKv);
        }
        // An explicit content URL from the intent wins; otherwise the video URL itself is sent,
        // which may be null here.
        if( AppUtil.isValidStr(adParam_ContentUrl) ){
            mTAdParam.setContentUrl(adParam_ContentUrl);
        }
        else{
            mTAdParam.setContentUrl(youtube_url);
        }
        mTAdParam.setGoogleAdsExcluded(isGoogleAdExcluded);

        mVideoAd = NWAdManager.getInstance(this).prepareAfterVideoAd(mTAdParam);

        // Initalize for Immersive Mode START
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // When the system bars reappear while in landscape with the player
                        // fullscreen, the player leaves fullscreen so its layout matches the
                        // visible bars.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && isFullscreen && isPlayerInFullscreen){
                            if( mPlayer != null ){
                                mPlayer.setFullscreen(false);
                            }
                        }
                    }
                });
        // Initalize for Immersive Mode END

    } // End of onCreate()

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Only a fresh initialization loads the video and installs listeners; a restored player
        // keeps its earlier state.
        if (!wasRestored) {
            // getYoutubeVideoIdByURL returns an empty string rather than null on failure, so the
            // length test is what catches an unrecognized URL.
            if( mVideoId != null && mVideoId.length() > 0 ){
                mPlayer = player;

                //adding listeners
                player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
                player.setPlayerStateChangeListener(mPlayerStateChangeListener);
                player.setPlaybackEventListener(mPlaybackEventListener);
                mPlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                    @Override
                    public void onFullscreen(boolean fullscreen) {
                        TUtil.log(NWAdManager.TAG, "onFullscreen --> " + fullscreen);
                        isPlayerInFullscreen = fullscreen;
                    }
                });

                player.loadVideo(mVideoId);
                TUtil.printMessage("TYouTubePlayerActivity::onInitializationSuccess(): player loaded -->" + mVideoId);
            }
            else{
                TUtil.logError(">>> Invalid YouTube Video ID!!! ");

                // Prompt User by Using Third-party App or Browser to View YouTube Video
                try{
                    // With no usable id, the URL is offered to any app that can view it. The
                    // screen finishes whether or not such an app exists, unless startActivity
                    // throws, in which case it stays open.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtube_url));
                    if(TUtil.isActivityExistWhenStartActivity(TYouTubePlayerActivity.this, intent)) {
                        startActivity(intent);
                    }
                    finish();
                }
                catch(ActivityNotFoundException e){
                    TUtil.printException(e);
                }
            }
        }
    }


    public YouTubePlayer.PlaybackEventListener mPlaybackEventListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() { }

        @Override
        public void onPaused() { }

        @Override
        public void onStopped() { }

        // Buffering and seeking re-hide the system bars when the player is fullscreen.
        @Override
        public void onBuffering(boolean b) {
            if( isPlayerInFullscreen ){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }

        @Override
        public void onSeekTo(int i) {
            if( isPlayerInFullscreen ){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                // After a seek in fullscreen, paused playback is resumed.
                if( mPlayer != null && !mPlayer.isPlaying() ){
                    mPlayer.play();
                }
            }
        }
    };

    public YouTubePlayer.PlayerStateChangeListener mPlayerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() { }

        @Override
        public void onLoaded(String s) { }

        @Override
        public void onAdStarted() { }

        @Override
        public void onVideoStarted() {
            // The host of the video URL is logged with the analytics screen and group values at
            // both start and end.
            String host = Uri.parse(youtube_url).getHost();

            GAHelper.log_video_started(TYouTubePlayerActivity.this, ga_screen, gid_gidName, host);
        }

        @Override
        public void onVideoEnded() {
            String host = Uri.parse(youtube_url).getHost();

            GAHelper.log_video_ended(TYouTubePlayerActivity.this, ga_screen, gid_gidName, host);

            // With no prepared ad, only an error is logged, but the ad still counts as called so
            // back then exits directly.
            if( mVideoAd != null ){
                TUtil.log(NWAdManager.TAG, "Video Play END ---> Play Video Ad !!!!!!!!");
                mVideoAd.show();
            }
            else{
                TUtil.logError(NWAdManager.TAG, "Video Play END ---> EMPTY Video Ad !!!!!!!!");
            }

            isVideoAdCalled = true;
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) { }
    };

    /**
     * Returns the 11-character id or an empty string, never null. Input must be non-blank and
     * start with "http". Group 7 is the run of characters after one of the markers youtu.be/, v/,
     * /u/w/, embed/ or watch?, with an optional ?, v and = skipped. For a URL ending in watch?v=
     * then an 11-character id then &t=10s, group 7 stops at the & and yields those 11 characters;
     * any other length is rejected.
     */
    public static String getYoutubeVideoIdByURL(String url){
        if (url == null || ! (url.trim().length()>0) || ! url.startsWith("http") ){
            return "";
        }
        String expression = "^.*((youtu.be"+ "\\/)" + "|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
        CharSequence input = url;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);

        Matcher mPat = pattern.matcher(input);

        if (mPat.matches()){
            String matchedGroup = mPat.group(7);
            if (matchedGroup!=null && matchedGroup.length() == 11) {
                return matchedGroup;
            }
        }
        return "";
    }//End getYoutubeVideoIdByURL

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. The first press shows the ad when one exists and arms both
        // flags; a later press, or any press after the video ended, finishes.
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            if( isVideoAdCalled ){
                // Allow Back Button
                finish();
            }
            else{
                if( mVideoAd != null ){
                    mVideoAd.show();
                }
                isVideoAdCalled = true;
                isBackPressed = true;
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the screen resumes after the ad that back triggered, it closes, completing the exit
        // the user asked for.
        if( isBackPressed && isVideoAdCalled ){
            finish();
        }
    }

    @Override
    public void onStop() {
        // Clearing the player here makes the configuration, visibility and seek handlers skip
        // player calls while the screen is not visible.
        mPlayer = null;
        super.onStop();
    }
}
