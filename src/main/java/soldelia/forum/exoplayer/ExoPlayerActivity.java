/*
 * Builds its layout in code as a single FrameLayout and adds the fragment into it only on a first
 * creation; the activity itself keeps no state.
 */
package soldelia.forum.exoplayer;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import soldelia.forum.app.R;

/**
 * Plays one video full screen: it holds an ExoPlayerFragment, which reads the video URL and the
 * tracking extras ("extra-exo-video-url", "extra-gid", "extra-fid", ...) from this activity's
 * intent.
 */
public class ExoPlayerActivity extends AppCompatActivity implements ExoPlayerFragment.OnExoPlayerFragmentViewCreatedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container needs R.id.fragment_container because the add below targets that id, and
        // the fragment manager puts a restored fragment back into the view that has the same id.
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, ExoPlayerFragment.newInstance())
                    .commit();
        }
    }

    /**
     * Left empty, so the activity takes no action when the fragment reports that its view is
     * ready.
     */
    @Override
    public void onExoPlayerFragmentViewCreated() {
    }
}
