/*
 * Shows a full-screen intro dialog that plays a bundled tutorial video. A mask view sits over the
 * video at first. The listener classes from the unnamed package handle video preparation, taps on
 * the background and close button, and dismissal together with the "do not show" checkbox and the
 * activity. The public fields let those classes and DlgIntroPostListSwipeAnimationListener reach
 * the video and the mask.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.VideoView;

import unnamed.CloseClickListener;
import unnamed.DismissListener;
import unnamed.RootClickListener;
import unnamed.VideoPreparedListener;

public class DlgIntroPostListSwipe extends Dialog
{
    /**
     * These fields are public so that the separate listener classes can reach the views.
     * mediaPlayer is not assigned in this class.
     */
    public VideoView videoview;
    public MediaPlayer mediaPlayer;
    public View videoviewMask;
    public DlgIntroPostListSwipe(final Activity activity)
    {
        super(activity, R.style.FullScreenTransparentWithoutDimDialog);
        // With a null activity the fields stay null and no content is set.
        if(activity==null) return;

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        getWindow().getAttributes().windowAnimations = R.style.GrowFromMiddleDialogAnimation;
        View rootView = activity.getLayoutInflater().inflate(R.layout.dlg_intro_post_list_swipe, null);
        setContentView(rootView);
        {
            // The dialog's findViewById only finds these views because setContentView has already
            // run.
            videoviewMask = findViewById(R.id.videoviewMask);
            videoview = (VideoView)findViewById(R.id.videoview);
            videoview.setOnPreparedListener(new VideoPreparedListener(DlgIntroPostListSwipe.this));
            // The android.resource URI, built from the package name, points at the raw resource
            // tutorial_post_list_swipe.
            Uri video = Uri.parse("android.resource://" + getContext().getPackageName() + "/raw/tutorial_post_list_swipe");
            videoview.setVideoURI(video);
            // start is called right after setVideoURI. VideoView begins playback once the video is
            // prepared.
            videoview.start();
            {
                rootView.findViewById(R.id.rootBg).setOnClickListener(new RootClickListener(DlgIntroPostListSwipe.this));
                rootView.findViewById(R.id.btnClose).setOnClickListener(new CloseClickListener(DlgIntroPostListSwipe.this));
            }
        }
        final CheckBox cbDoNotShow = (CheckBox)rootView.findViewById(R.id.cbDoNotShow);
        setOnDismissListener(new DismissListener(DlgIntroPostListSwipe.this, cbDoNotShow, activity));
    }
}
