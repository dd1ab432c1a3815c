/*
 * Shows a full-screen image viewer that starts in either a paging viewer fragment or a
 * gallery-mode fragment. The images come from lists passed in the launching intent or from a small
 * static cache keyed by thread id. onCreate reads urls, image objects, thread, selected image and
 * mode from the intent, then places the chosen fragment in R.id.content on first creation. While
 * started, the activity listens on EventBus for SwitchViewModeMsg and either stacks the other
 * mode's fragment or pops back to it, posting SlideToPositionMsg for the fragment that is
 * revealed. Back presses also leave a sticky RefreshImageReactionStatus if none is pending.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.collection.LruCache;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.TImage;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

public class ImageViewerActivity extends BaseFragmentActivity {
    /**
     * Values for viewMode and the ARGS_VIEW_MODE extra. In onCreate, 0 selects ImageViewerFragment
     * and any other value selects ImageGalleryModeFragment, while the mode-switch handler compares
     * against GalleryMode only.
     */
    public static final int ViewPager = 0;
    public static final int GalleryMode = 1;
    /**
     * ARGS_IMAGE_URLS takes precedence over ARGS_IMAGE_URL in onCreate, and the list extra is cast
     * to a List of String.
     */
    public static final  String ARGS_IMAGE_URL      = "ARGS_IMAGE_URL";
    public static final  String ARGS_IMAGE_URLS     = "ARGS_IMAGE_URLS";
    public static final  String ARGS_THUMB_IMAGE_URLS = "ARGS_THUMB_IMAGE_URLS";
    public static final  String ARGS_PID            = "ARGS_PID";
    public static final  String ARGS_THREAD         = "ARGS_THREAD";
    public static final  String ARGS_INIT_POS       = "ARGS_INIT_POS";
    public static final  String ARGS_THUMB_INIT_POS = "ARGS_THUMB_INIT_POS";
    public static final  String ARGS_IMAGE_OBJ_LIST = "ARGS_IMAGE_OBJ_LIST";
    public static final  String ARGS_VIEWING_AVATAR = "ARGS_VIEWING_AVATAR";
    public static final  String ARGS_VIEW_MODE      = "ARGS_VIEW_MODE";
    public static final  String ARGS_SELECTED_IMG   = "ARGS_SELECTED_IMG";
    public int          viewMode;
    public ArrayList<String> urls;
    /**
     * Starts empty, but onCreate may set it to null: when there is no ARGS_IMAGE_OBJ_LIST and no
     * valid urls, or when a thread is given whose id is not cached.
     */
    public ArrayList<TImage> imgObjList = new ArrayList<>();
    public boolean isViewingAvatar = false;
    public TThread  mThread;
    public String   mSelectedImg;


    public static final String TAG = ImageViewerActivity.class.getSimpleName();

    // Cache of image lists keyed by thread id
    public static LruCache<String, ArrayList<TImage>> imgObjListCache = new LruCache<String, ArrayList<TImage>>(5) {
        @Override
        public void entryRemoved(boolean evicted, String key, ArrayList<TImage> oldValue, ArrayList<TImage> newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }
    };

    /**
     * Stores or replaces the list for a thread id. LruCache.put throws on a null key or value, so
     * callers must pass both.
     */
    public static void addImgObjList(String tid, ArrayList<TImage> imgObjList) {
        if (imgObjListCache != null) {
            imgObjListCache.put(tid, imgObjList);
        }
    }

    /**
     * Returns the cached list for tid, or null when it is absent or evicted; a hit also marks that
     * entry as most recently used.
     */
    public static ArrayList<TImage> getImgObjList(String tid) {
        ArrayList<TImage> rtn = null;

        if (imgObjListCache != null) {
            rtn = imgObjListCache.get(tid);
        }

        return rtn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 122 is handled, and the log line names it as the logon request. On
        // success it reports login completion and re-posts any serializable actionMsg from the
        // result as a sticky event, so a subscriber that registers later still receives it.
        switch(requestCode) {
            case 122:
                if (resultCode == RESULT_OK) {
                    TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_LOGON");
                    onLoginFinished(true, null);

                    if (data != null) {
                        Serializable actionMsg = data.getSerializableExtra("actionMsg");
                        if (actionMsg != null) {
                            EventBus.getDefault().postSticky(actionMsg);
                        }
                    }
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the activity finishes or the top fragment is popped before the
        // event is posted. The sticky RefreshImageReactionStatus, with a null payload, is posted
        // only when none is pending, so repeated back presses do not replace an existing one.
        super.onBackPressed();
        TUtil.log(TAG, "onBackPressed RefreshImageReactionStatus == null : " + (EventBus.getDefault().getStickyEvent(PostListBaseFragment.RefreshImageReactionStatus.class) == null));
        if (EventBus.getDefault().getStickyEvent(PostListBaseFragment.RefreshImageReactionStatus.class) == null) {
            EventBus.getDefault().postSticky(new PostListBaseFragment.RefreshImageReactionStatus(null));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Follow the system auto-rotate setting
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // The no-title feature must be requested before setContentView, which is why these window
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image_viewer);

        if (getIntent() != null) {
            urls = new ArrayList<>();

            if (getIntent().hasExtra(ARGS_IMAGE_URLS)) {
                urls.addAll((List<String>) getIntent().getSerializableExtra(ARGS_IMAGE_URLS));
            } else if (getIntent().hasExtra(ARGS_IMAGE_URL)) {
                urls.add(getIntent().getStringExtra(ARGS_IMAGE_URL));
            }

            // Retrieve the entire data for the image list
            if (getIntent().hasExtra(ARGS_IMAGE_OBJ_LIST)) {
                imgObjList = (ArrayList<TImage>) getIntent().getSerializableExtra(ARGS_IMAGE_OBJ_LIST);
            } else {
                // Build image objects from the plain urls
                ArrayList<TImage> list = null;
                if (AppUtil.isValidList(urls)) {
                    list = new ArrayList<>();
                    // Each url serves as both the full and the thumbnail path; for example, two
                    // urls give two TImage objects in the same order. An empty or invalid url list
                    // leaves imgObjList null.
                    for (int i = 0; i < urls.size(); i++) {
                        TImage image = new TImage();
                        image.setFullpath(urls.get(i));
                        image.setThumbPath(urls.get(i));
                        list.add(image);
                    }
                }
                imgObjList = list;
            }

            if (getIntent().hasExtra(ARGS_VIEWING_AVATAR)) {
                isViewingAvatar = getIntent().getBooleanExtra(ARGS_VIEWING_AVATAR, false);
            }

            // A missing extra gives 0, that is ViewPager mode.
            viewMode = getIntent().getIntExtra(ARGS_VIEW_MODE, 0);

            // Thread
            if (getIntent().hasExtra(ARGS_THREAD)) {
                mThread = (TThread) getIntent().getSerializableExtra(ARGS_THREAD);
                // A thread with an id overrides any list from the intent with the cache lookup. On
                // a miss imgObjList becomes null, yet the thread alone still passes the check
                // below.
                if (mThread != null && mThread.getTid() != null) {
                    // Load cache if it's available
                    String tid = mThread.getTid();
                    imgObjList = getImgObjList(tid);
                    TUtil.log(TAG, String.format("Try to retrieve imgObjList from the cache for TID[%s], size: %s", tid, (imgObjList != null ? imgObjList.size() : "EMPTY")));
                }
            }

            if (getIntent().hasExtra(ARGS_SELECTED_IMG)) {
                mSelectedImg = getIntent().getStringExtra(ARGS_SELECTED_IMG);
            }
        }

        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragments, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            TUtil.log(TAG, "selected url " + mSelectedImg);
            // Nothing to display without a thread or images
            if (mThread == null && !AppUtil.isValidList(imgObjList)) {
                supportFinishAfterTransition();
                return;
            }

            // Both fragments are added with their class name as tag, which the mode-switch handler
            // later uses to find an existing instance.
            if (viewMode == ViewPager) {
                getSupportFragmentManager()
                    .beginTransaction()
                    .replace(
                        R.id.content,
                        ImageViewerFragment.newInstance(mThread, mSelectedImg, imgObjList, isViewingAvatar),
                        ImageViewerFragment.class.getName()
                    )
                    .commit();
            } else {
                getSupportFragmentManager()
                    .beginTransaction()
                    .replace(
                        R.id.content,
                        ImageGalleryModeFragment.newInstance(mThread, imgObjList),
                        ImageGalleryModeFragment.class.getName()
                    )
                    .commit();
            }
        }
    }

    /**
     * onEventMainThread() handler
     *
     * Handle the event of switching viewer mode
     *
     * @param msg
     */
    public void onEventMainThread(SwitchViewModeMsg msg) {

        // The sticky message is removed first, so it is not delivered again the next time onStart
        // registers this activity.
        EventBus.getDefault().removeStickyEvent(msg);

        if (msg != null) {
            boolean isGalleryMode = (msg.viewMode == GalleryMode ? true : false);
            if (getSupportFragmentManager() != null) {
                String imageViewerFragmentTag;
                if (isGalleryMode) {
                    imageViewerFragmentTag = ImageGalleryModeFragment.class.getName();
                } else {
                    imageViewerFragmentTag = ImageViewerFragment.class.getName();
                }

                // Looks for a fragment of the target mode by its tag. The result of
                // findFragmentById(R.id.content) is dereferenced, so a fragment must already
                // occupy that container.
                boolean isContainFragmentAlreadyInBackStack = getSupportFragmentManager() != null
                        && getSupportFragmentManager().findFragmentById(R.id.content).getFragmentManager().findFragmentByTag(imageViewerFragmentTag) != null;

                // Go back to the existing fragment instead of creating another instance of it
                if (isContainFragmentAlreadyInBackStack) {
                    // Example: start in ViewPager mode and switch to gallery; there is no gallery
                    // tag yet, so that fragment is added on the back stack. Switching back finds
                    // the viewer tag, so onBackPressed pops the gallery fragment and
                    // SlideToPositionMsg tells the viewer which image to show. This back press
                    // also runs the RefreshImageReactionStatus posting.
                    onBackPressed();
                    EventBus.getDefault().postSticky(new SlideToPositionMsg(msg.selectedImg, msg.viewMode));
                } else {
                    // A new fragment gets only the message's image and list, not the thread. It is
                    // added on the back stack so back returns to the previous mode, and the custom
                    // animations slide forward on add and in reverse on pop.
                    BaseFragment fragment = (
                            isGalleryMode
                                    ? ImageGalleryModeFragment.newInstance(msg.selectedImg, msg.imgList)
                                    : ImageViewerFragment.newInstance(msg.selectedImg, msg.imgList)
                    );
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left_partial, R.anim.slide_in_left_partial, R.anim.slide_out_right)
                            .add(R.id.content, fragment, imageViewerFragmentTag)
                            .addToBackStack(null)
                            .commit();

                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (imgObjListCache != null) {
            // Clear HashMap Lru Cache to free up more memory
            imgObjListCache.evictAll();
            Log.e(TAG, "onLowMemory imgObjListCache LRU entryRemoved All!");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events reach this activity only between onStart and onStop; sticky switch messages
        // posted while it is stopped are delivered on registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Event asking the activity to show the given image list in viewMode; any value other than
     * GalleryMode opens the paging viewer. The no-argument constructor leaves viewMode at 0 and
     * selectedImg null.
     */
    public static class SwitchViewModeMsg {
        public String selectedImg;
        public ArrayList<TImage> imgList = new ArrayList<>();
        public int viewMode;

        public SwitchViewModeMsg(
                String selectedImg,
                ArrayList<TImage> imgList,
                int viewMode
        ) {
            this.selectedImg = selectedImg;
            this.imgList = imgList;
            this.viewMode = viewMode;
        }

        public SwitchViewModeMsg() {}
    }

    /**
     * Message posted to slide the viewer to the given image
     * after switching back to an existing viewMode.
     */
    public static class SlideToPositionMsg {
        public String url;
        public int viewMode;

        public SlideToPositionMsg(String url, int viewMode) {
            this.url = url;
            this.viewMode = viewMode;
        }
    }

}
