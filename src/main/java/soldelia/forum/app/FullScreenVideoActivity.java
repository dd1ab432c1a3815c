/*
 * Plays the video at the intent's KEY_URL full screen by handing this activity's root view to the
 * shared VideoHelper. On back it closes the helper's video view and finishes with the
 * shared-element transition.
 */
package soldelia.forum.app;

import android.os.Bundle;

import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;

import soldelia.forum.util.AppUtil;
import soldelia.forum.util.VideoHelper;

public class FullScreenVideoActivity extends AppCompatActivity {
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_IS_FROM_POSTLIST = "KEY_IS_FROM_POSTLIST";

    @Override
    public void setTheme(@StyleRes int themeId){
        // Whatever theme is requested is applied and then replaced by the platform full-screen
        // no-title theme, so that theme always wins.
        super.setTheme(themeId);
        super.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_video);

        // Without a KEY_URL extra nothing is set up. The last argument tells the helper whether
        // the activity is being recreated from saved state.
        if(getIntent() != null && getIntent().hasExtra(KEY_URL)){
            VideoHelper.getInstance().setupVideoView(
                    this
                    , findViewById(R.id.rootView)
                    , getIntent().getStringExtra(KEY_URL)
                    , getIntent().getBooleanExtra(KEY_IS_FROM_POSTLIST, false)
                    , savedInstanceState != null
            );
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        VideoHelper.getInstance().closeVideoView();
        supportFinishAfterTransition();
        // Only in the discuss app and when the extra is present is the post-list flag passed on to
        // the helper as a refresh request.
        if(AppUtil.isDiscussApp() && getIntent() != null && getIntent().hasExtra(KEY_IS_FROM_POSTLIST))
            VideoHelper.setShouldRefreshPostList(getIntent().getBooleanExtra(KEY_IS_FROM_POSTLIST, false));
    }
}
