/*
 * Hosts the photo grid fragment and, when asked, a full-size viewer on top of it. Both fragments
 * talk to the activity through EventBus messages, received on the main thread while the screen is
 * started. Intent extras are read on every creation into maxSelection and isMultiSelection, which
 * the viewer reuses. The grid fragment is added only on first creation. Completion turns the
 * picked items into the RESULT_OK intent, and a video pick started from the toolbar also closes
 * this screen once it succeeds.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.PickPhotoItem;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.DeviceUtil;

/**
 * Picks photos from the device for a post, an avatar or a registration. The caller gives
 * "attachCount" (how many may still be picked), BUNDLE_KEY_MAX_IMAGE_WIDTH,
 * BUNDLE_KEY_MAX_FILE_LENGTH, BUNDLE_KEY_MULTI_SELECTION, BUNDLE_KEY_ACTION_AFTER_FINISHED and
 * BUNDLE_KEY_ENABLE_VIDEO_PICK_ENTRY (the toolbar offers a video from the gallery instead);
 * the picked photos go back as RESULT_PICKED_PHOTOS.
 */
public class PickPhotoActivity extends BaseActivity {

    public static final String TAG = PickPhotoActivity.class.getSimpleName();

    public static final String RESULT_PICKED_PHOTOS = "RESULT_PICKED_PHOTOS";

    /**
     * Defaults to true when more than one photo may be picked, unless the intent says otherwise.
     */
    public boolean isMultiSelection;
    /**
     * Read from attachCount, default 1. It is passed to the viewer both as the selection count and
     * as its last argument.
     */
    public int maxSelection;

    /**
     * The picking is done: the photos go back to the caller.
     */
    public static class PickPhotoCompleteMsg {
        /**
         * May be null; the receiver returns an empty list instead.
         */
        public final ArrayList<PickPhotoItem> photoItems;

        public PickPhotoCompleteMsg(ArrayList<PickPhotoItem> photoItems) {
            this.photoItems = photoItems;
        }
    }

    /**
     * A photo of the grid was tapped: it is shown full size, with the grid's selection.
     */
    public static class ShowPhotoViewerMsg {
        public final List<PickPhotoItem> photoItems;
        /**
         * Handed to the viewer so it opens with the grid's current choices.
         */
        public final ArrayList<PickPhotoItem> selectedItems;
        public final int position;
        /**
         * The tapped cell. Only its transition name is used, and a null view gives no transition
         * name.
         */
        public final View view;

        public ShowPhotoViewerMsg(List<PickPhotoItem> photoItems, ArrayList<PickPhotoItem> selectedItems, int position, View view) {
            this.photoItems = photoItems;
            this.selectedItems = selectedItems;
            this.position = position;
            this.view = view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Extras are read on every creation, including after recreation, so the fields above are
        // set even when the fragment is restored instead of rebuilt.
        Intent intent = getIntent() != null ? getIntent() : new Intent();
        maxSelection = intent.getIntExtra("attachCount", 1);
        // maxAttachCount defaults to attachCount; for example, attachCount 3 alone gives a limit
        // of 3.
        int maxSelectionLimit = intent.getIntExtra("maxAttachCount", maxSelection);
        int maxImageWidth = intent.getIntExtra("BUNDLE_KEY_MAX_IMAGE_WIDTH", 0);
        int maxFileLength = intent.getIntExtra("BUNDLE_KEY_MAX_FILE_LENGTH", 0);
        isMultiSelection = intent.getBooleanExtra("BUNDLE_KEY_MULTI_SELECTION", maxSelection > 1);
        String action = intent.getStringExtra("BUNDLE_KEY_ACTION_AFTER_FINISHED");

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, PickPhotoFragment.newInstance(null, null, isMultiSelection, maxSelection,
                            maxImageWidth, maxSelectionLimit, maxFileLength, action))
                    .commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The grid's toolbar is there once the fragment has started.
        MenuItem pickVideo = ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_pick_video);
        // Hidden unless the caller opts in, though the click listener is set either way.
        pickVideo.setVisible(getIntent().getBooleanExtra("BUNDLE_KEY_ENABLE_VIDEO_PICK_ENTRY", false));
        pickVideo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                NaviManager.viewPickVideoActivity(PickPhotoActivity.this);
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PickVideoActivity has handed the video to the post editor: back there.
        if (requestCode == 102 && resultCode == RESULT_OK) finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistered while stopped, so the fragments' messages are handled only while this
        // screen is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(PickPhotoCompleteMsg msg) {
        Intent data = new Intent();
        // A null list becomes an empty one, so the caller always finds the extra.
        data.putExtra(RESULT_PICKED_PHOTOS, msg.photoItems != null ? msg.photoItems : new ArrayList<PickPhotoItem>());
        setResult(RESULT_OK, data);
        finish();
    }

    public void onEventMainThread(ShowPhotoViewerMsg msg) {
        String transitionName = msg.view != null ? msg.view.getTransitionName() : null;
        // The viewer is added over the grid rather than replacing it, and it goes on the back
        // stack so that back returns to the grid with its state intact.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, PickPhotoViewerFragment.newInstance(msg.photoItems, msg.selectedItems, msg.position,
                        isMultiSelection, maxSelection, transitionName, maxSelection))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // A back-stack entry means the viewer is open, and popping it shows the grid again.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            // The grid shows the choices made in the viewer.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // popBackStack runs asynchronously, so this refresh can happen before the viewer
                // is gone. The loop only touches PickPhotoFragment instances.
                if (fragment instanceof PickPhotoFragment) ((PickPhotoFragment) fragment).mAdapter.notifyDataSetChanged();
            }
        } else {
            // With no viewer open, back leaves the picker with whatever result was set; an
            // activity's result is canceled by default.
            super.onBackPressed();
        }
    }
}
