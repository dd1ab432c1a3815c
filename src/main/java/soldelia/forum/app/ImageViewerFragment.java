/*
 * Shows images full screen in a swipeable pager, with ad pages mixed in, and lets the user react
 * to an image, download it or jump to its post. onActivityCreated takes the thread, selected URL
 * and image list from arguments or from a saved view-model bundle. With a thread, the list is
 * fetched and merged before ViewPagerAdapter is built; otherwise the list given through
 * setImageList is used. mImgObjList holds only images, while the adapter's imgList adds null slots
 * for ads, so positions are mapped between the two by URL or indexOf. A reaction first passes a
 * login check, can be resumed after login through a sticky EventBus message, and updates the
 * counts locally once the server accepts it.
 */
package soldelia.forum.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TImage;
import soldelia.forum.dto.TImageWrapper;
import soldelia.forum.dto.TPostReactionElement;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.gcm.GcmNotificationUtil;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PermissionManager;
import soldelia.forum.util.TUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import unnamed.ForumHelper;

/**
 * Reads getView() and getLifecycleActivity() in onActivityCreated, so the layout from onCreateView
 * must already be inflated by then.
 */
public class ImageViewerFragment extends BaseFragment {
    public static final String TAG = ImageViewerFragment.class.getSimpleName();

    public static final String ARGS_IMAGE_URLS = "ARGS_IMAGE_URLS";

    public static final String ARGS_THUMB_IMAGE_URLS = "ARGS_THUMB_IMAGE_URLS";
    public static final String ARGS_INIT_POS = "ARGS_INIT_POS";
    public static final String ARGS_THUMB_INIT_POS = "ARGS_THUMB_INIT_POS";
    public static final String ARGS_THREAD = "ARGS_THREAD";
    public static final String ARGS_SELECTED_IMG = "ARGS_SELECTED_IMG";
    public static final String ARGS_VIEWING_AVATAR = "ARGS_VIEWING_AVATAR";

    /**
     * Action tag put into RequestLoginDoneActionMsg so that a login-done event can be matched back
     * to an image reaction.
     */
    public static final String ACTION_TAG_IMAGE_LIKE = "ACTION_TAG_IMAGE_LIKE";

    public ImageView imgBack, imgSwitchMode, imgLandToPid, imgDownload, imgThumbUp, imgThumbDown;
    public ViewGroup bottomMenu, headerMenu, thumbUpSection, thumbDownSection;
    public ViewPager viewPager;
    public TextView tvImgNum, tvThumbUpNum, tvThumbDownNum, tvLocationTag;
    public ViewPagerAdapter mViewPagerAdapter;
    /**
     * Images only, with no ad slots; the page counter, reactions, downloads and pid lookups all
     * index into this list, not into the adapter's.
     */
    public ArrayList<TImage> mImgObjList = new ArrayList<>();
    /**
     * Images whose reaction the server accepted; the whole list is sent in each
     * RefreshImageReactionStatus and kept across recreation in the view-model bundle.
     */
    public ArrayList<TImage> readyToUpdatePost_imgList = new ArrayList<>();
    public TThread mThread;
    /**
     * URL of the image on screen: its full path when present, else its thumb path. setThumbsNum
     * only redraws counts for the image whose full or thumb path equals this.
     */
    public String mSelectedImg;
    /**
     * Main-thread handler created in onStart and cleared in onStop; it delays the resumed
     * reaction.
     */
    public Handler mHandler;
    /**
     * Reaction to replay after login, built by the RequestLoginDoneActionMsg handler and posted by
     * processPendingActionIfAny, which then clears it.
     */
    public Runnable mPendingActionRunnable;
    /**
     * Reaction chosen at the last thumb tap (like, dislike or reset); it is read when the pending
     * action runs, so the choice survives the login round trip and a recreation.
     */
    public String mResumeAction_reaction;
    /**
     * Set from the thread in onActivityCreated when the feature flag is on; false hides both thumb
     * sections in setThumbsNum.
     */
    public boolean isReactionAllowed = true;
    public boolean isViewingAvatar = false;
    public LinearLayout locationContainer;
    /**
     * Holds up to five ad views keyed by pager position and is handed to NWAdManager.showAd; any
     * entry that leaves the cache, by eviction or replacement, has its old view recycled with the
     * error logged under the given label.
     */
    public LruCache<Integer, LinearLayout> adViewCache =
            new LruCache<Integer, LinearLayout>(5) {
                @Override
                public void entryRemoved(boolean evicted, Integer key,
                                            LinearLayout oldValue, LinearLayout newValue) {
                    if (null != oldValue) {
                        ForumHelper.recycleAdViewAndLogError(oldValue, "ImageViewer Ad LRU entryRemoved #", key, "TAd");
                    }
                    super.entryRemoved(evicted, key, oldValue, newValue);
                }
            };

    public static ImageViewerFragment newInstance(ArrayList<String> imgUrlList, int selectedPos) {
        Bundle bundle = new Bundle();
        ImageViewerFragment mInstance = new ImageViewerFragment();

        bundle.putSerializable(ARGS_IMAGE_URLS, imgUrlList);
        bundle.putInt(ARGS_INIT_POS, selectedPos);

        mInstance.setArguments(bundle);
        return mInstance;
    }

    public static ImageViewerFragment newInstance(ArrayList<String> imgUrlList, int selectedPos, ArrayList<String> imgThumbUrlList, int selectedPos_thumbList) {
        Bundle bundle = new Bundle();
        ImageViewerFragment mInstance = new ImageViewerFragment();

        bundle.putSerializable(ARGS_IMAGE_URLS, imgUrlList);
        bundle.putInt(ARGS_INIT_POS, selectedPos);
        bundle.putSerializable(ARGS_THUMB_IMAGE_URLS, imgThumbUrlList);
        bundle.putInt(ARGS_THUMB_INIT_POS, selectedPos_thumbList);

        mInstance.setArguments(bundle);
        return mInstance;
    }

    /**
     * The image list is set on the instance, not in the arguments; after a recreation it comes
     * back from the view-model bundle saved in onSaveInstanceState.
     */
    public static ImageViewerFragment newInstance(String selectedImageUrl, ArrayList<TImage> poAttachImagList) {
        Bundle bundle = new Bundle();
        ImageViewerFragment mInstance = new ImageViewerFragment();

        bundle.putString(ARGS_SELECTED_IMG, selectedImageUrl);

        mInstance.setArguments(bundle);
        mInstance.setImageList(poAttachImagList);
        return mInstance;
    }

    public static ImageViewerFragment newInstance(TThread mThread, String selectedImage) {
        Bundle bundle = new Bundle();
        ImageViewerFragment mInstance = new ImageViewerFragment();

        bundle.putSerializable(ARGS_THREAD, mThread);
        bundle.putString(ARGS_SELECTED_IMG, selectedImage);

        mInstance.setArguments(bundle);
        return mInstance;
    }

    /**
     * With isViewingAvatar true, the jump, mode and download buttons are hidden and each image is
     * shown as a centred square cropped to the shorter screen side.
     */
    public static ImageViewerFragment newInstance(TThread mThread, String selectedImage, ArrayList<TImage> poAttachImgList, boolean isViewingAvatar) {
        Bundle bundle = new Bundle();
        ImageViewerFragment mInstance = new ImageViewerFragment();

        bundle.putSerializable(ARGS_THREAD, mThread);
        bundle.putString(ARGS_SELECTED_IMG, selectedImage);
        bundle.putBoolean(ARGS_VIEWING_AVATAR, isViewingAvatar);

        mInstance.setArguments(bundle);
        mInstance.setImageList(poAttachImgList);
        return mInstance;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are read first so that a saved view-model bundle, when present, can override
        // the thread, selected image and list below.
        if (null != getArguments()) {
            if (getArguments().containsKey(ARGS_THREAD)) {
                mThread = (TThread) getArguments().getSerializable(ARGS_THREAD);
                if (null != mThread && Feature.ENABLE_POST_REACTION_ALLOWED_BY_FID) {
                    // With the flag on, only "1" allows reactions; null or any other value turns
                    // them off.
                    isReactionAllowed = ("1".equals(mThread.getAllowreaction()) ? true : false);
                }
            }
            if (getArguments().containsKey(ARGS_SELECTED_IMG))
                mSelectedImg = getArguments().getString(ARGS_SELECTED_IMG);
            if (getArguments().containsKey(ARGS_VIEWING_AVATAR))
                isViewingAvatar = getArguments().getBoolean(ARGS_VIEWING_AVATAR);
        }

        // A missing saved bundle means this is the first creation, so the screen view is logged
        // only then; on recreation the saved fields replace the argument values.
        initBundleViewModel(this);
        Bundle mViewModelBundle = getSavedBundleFromViewModel();
        if (null == mViewModelBundle) {
            if (null != getLifecycleActivity()) {
                GAHelper.log_image_view_screen_view(getLifecycleActivity());
            }
        } else {
            if (mViewModelBundle.containsKey("SAVED_THREAD"))
                mThread = (TThread) mViewModelBundle.getSerializable("SAVED_THREAD");
            if (mViewModelBundle.containsKey("SAVED_SELECTED_IMG"))
                mSelectedImg = mViewModelBundle.getString("SAVED_SELECTED_IMG");
            // After a recreation this is the list's only source, because setImageList only stored
            // it on the earlier instance.
            if (mViewModelBundle.containsKey("SAVED_IMG_LIST"))
                mImgObjList = (ArrayList) mViewModelBundle.getSerializable("SAVED_IMG_LIST");
            if (mViewModelBundle.containsKey("SAVED_RESUME_ACTION_REACTION"))
                mResumeAction_reaction = mViewModelBundle.getString("SAVED_RESUME_ACTION_REACTION");
            if (mViewModelBundle.containsKey("SAVED_UPDATE_POSTLIST_IMG_LIST"))
                readyToUpdatePost_imgList = (ArrayList) mViewModelBundle.getSerializable("SAVED_UPDATE_POSTLIST_IMG_LIST");
        }

        headerMenu = getView().findViewById(R.id.headerMenu);
        bottomMenu = getView().findViewById(R.id.bottomMenu);
        thumbUpSection = getView().findViewById(R.id.thumbUpSection);
        thumbDownSection = getView().findViewById(R.id.thumbDownSection);
        // Thumb sections start hidden; setThumbsNum shows them once an image with a pid is on
        // screen and reactions are allowed.
        if (null != thumbUpSection && null != thumbDownSection) {
            thumbUpSection.setVisibility(View.GONE);
            thumbDownSection.setVisibility(View.GONE);
        }
        tvImgNum = getView().findViewById(R.id.tvImgNum);
        tvThumbUpNum = getView().findViewById(R.id.tvThumbUpNum);
        tvThumbDownNum = getView().findViewById(R.id.tvThumbDownNum);
        imgBack = getView().findViewById(R.id.imgBack);
        imgSwitchMode = getView().findViewById(R.id.imgSwitchMode);
        imgLandToPid = getView().findViewById(R.id.imgLandToPid);
        imgDownload = getView().findViewById(R.id.imgDownload);
        imgThumbUp = getView().findViewById(R.id.imgThumbUp);
        imgThumbDown = getView().findViewById(R.id.imgThumbDown);

        // headerMenu and bottomMenu get the listener too; their ids match no case in its switch,
        // so a tap there only restarts the 500 ms guard.
        headerMenu.setOnClickListener(toolsItemOnClickListsener);
        bottomMenu.setOnClickListener(toolsItemOnClickListsener);

        imgBack.setOnClickListener(toolsItemOnClickListsener);
        imgSwitchMode.setOnClickListener(toolsItemOnClickListsener);
        imgLandToPid.setOnClickListener(toolsItemOnClickListsener);
        imgDownload.setOnClickListener(toolsItemOnClickListsener);
        imgThumbUp.setOnClickListener(toolsItemOnClickListsener);
        imgThumbDown.setOnClickListener(toolsItemOnClickListsener);

        tvLocationTag = getView().findViewById(R.id.tvLocationTag);
        locationContainer = getView().findViewById(R.id.locationContainer);

        // Avatar viewing has no post to jump to, no list mode and no download.
        if (isViewingAvatar) {
            if (null != imgLandToPid)
                imgLandToPid.setVisibility(View.GONE);
            if (null != imgSwitchMode)
                imgSwitchMode.setVisibility(View.GONE);
            if (null != imgDownload)
                imgDownload.setVisibility(View.GONE);
        }

        viewPager = getView().findViewById(R.id.viewpager);
        // Keeps two pages alive on each side, so instantiateItem, and with it updatePageInfo, also
        // runs for neighbour pages.
        viewPager.setOffscreenPageLimit(2);
        TUtil.log(TAG, "AppUtil.isValidList(mImgObjList) " + AppUtil.isValidList(mImgObjList));
        TUtil.log(TAG, "mThread == null " + (mThread==null));

        // With a thread, the adapter is built only once fireGetImageList answers; without one it
        // is built now from the given list, and an empty list leaves the pager with no adapter.
        if (null != mThread) {
            fireGetImageList();
        } else {
            if (AppUtil.isValidList(mImgObjList)) {
                mViewPagerAdapter = new ViewPagerAdapter(mImgObjList);
                viewPager.setAdapter(mViewPagerAdapter);
                if (AppUtil.isValidStr(mSelectedImg)) {
                    // findPos_by_url searches the adapter list, ad slots included, so the result
                    // is a pager position; an unmatched URL gives 0.
                    int pagerPos = findPos_by_url(mViewPagerAdapter.imgList, mSelectedImg);
                    viewPager.setCurrentItem(pagerPos);
                }
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                if (AppUtil.isValidList(mImgObjList)) {
                    // An ad page has a null item, so mSelectedImg becomes "" and updatePageInfo,
                    // given null, hides the menus and skips the reaction views.
                    mSelectedImg = getThumb_or_full_path(arg0, mViewPagerAdapter.imgList);
                    TImage selectedImage = mViewPagerAdapter.imgList.get(arg0);
                    updatePageInfo(selectedImage);
                }
            }
        });
    }

    // Refreshes the page counter, menus, reaction and location views for the shown image
    private void updatePageInfo(TImage selectedImage) {
        if (AppUtil.isValidList(mImgObjList)) {
            if (null != tvImgNum && null != viewPager && null != mViewPagerAdapter) {
                // Uses the pager's current item rather than selectedImage, because instantiateItem
                // also calls this for neighbour pages.
                TImage mImageObj = mViewPagerAdapter.imgList.get(viewPager.getCurrentItem());
                if (null != mImageObj) {
                    // The counter is a position in mImgObjList, so ad slots are not counted; e.g.
                    // pager a, b, c, ad, d showing d gives mPos 3 and "4/4".
                    int mPos = findPos_by_url(mImgObjList, mImageObj.getFullpath());
                    tvImgNum.setText(String.format("%1$s/%2$s", mPos + 1, mImgObjList.size()));
                    headerMenu.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.VISIBLE);
                } else {
                    headerMenu.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.GONE);
                }
            }
        }
        if (null != selectedImage) {
            String pid = selectedImage.getPid();
            // The jump-to-post button needs a pid; an image without one hides it.
            if (null != imgLandToPid) {
                if (AppUtil.isValidStr(pid)) {
                    imgLandToPid.setVisibility(View.VISIBLE);
                } else {
                    imgLandToPid.setVisibility(View.GONE);
                }
            }
            // Counts change only when selectedImage matches mSelectedImg, so a neighbour page
            // built here does not overwrite them.
            setThumbsNum(selectedImage, false);

            if (FeatureManager.shouldFeatureOn(getLifecycleActivity(), "location_tag")) {
                // Neighbour pages are built too and pass their own image here. The location tag is
                // left as it is when the image at the current index in the pager list has a different
                // full path from the one passed in.
                boolean showLocationTag =
                        null != mViewPagerAdapter &&
                                null != mViewPagerAdapter.getItem(viewPager.getCurrentItem()) &&
                                !mViewPagerAdapter.getItem(viewPager.getCurrentItem()).getFullpath().equals(selectedImage.getFullpath()) ? false : true;
                if (FeatureManager.shouldFeatureOn(getLifecycleActivity(), "location_tag")) {
                    if (showLocationTag) {
                        // On the current page, a non-empty location is shown and an empty one
                        // hides the container.
                        if (AppUtil.isValidStr(selectedImage.getLocation())) {
                            if (null != locationContainer)
                                locationContainer.setVisibility(View.VISIBLE);
                            if (null != tvLocationTag)
                                tvLocationTag.setText(selectedImage.getLocation());
                        } else {
                            if (null != locationContainer)
                                locationContainer.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // Clears the double-tap guard, so the first tool tap after a page is built or selected
            // is never blocked.
            lastClickToolsItem = 0;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_imageviewer, container, false);
    }

    /**
     * Arrives as a sticky event, so a position posted before registration in onStart still lands
     * here. Only view mode 0 is handled, and that message is then removed; the page is matched by
     * full path, or by thumb path when the full path is empty, and an unmatched URL leaves the
     * page as it is.
     */
    public void onEventMainThread(ImageViewerActivity.SlideToPositionMsg msg) {
        if (null != msg && null != msg.url) {
            if (msg.viewMode == 0) {
                EventBus.getDefault().removeStickyEvent(msg);
                if (null != mViewPagerAdapter) {
                    if (null != mViewPagerAdapter.imgList && null != viewPager) {
                        int position = 0;
                        for (; position < mViewPagerAdapter.imgList.size(); position++) {
                            // Jumps without the scroll animation.
                            if (msg.url.equals(getThumb_or_full_path(position, mViewPagerAdapter.imgList))) {
                                viewPager.setCurrentItem(position, false);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // State goes to the view-model bundle rather than outState; onActivityCreated reads these
        // same keys back.
        Bundle mViewModelBundle = new Bundle();
        mViewModelBundle.putSerializable("SAVED_THREAD", mThread);
        mViewModelBundle.putString("SAVED_SELECTED_IMG", mSelectedImg);
        mViewModelBundle.putSerializable("SAVED_IMG_LIST", mImgObjList);
        mViewModelBundle.putString("SAVED_RESUME_ACTION_REACTION", mResumeAction_reaction);
        mViewModelBundle.putSerializable("SAVED_UPDATE_POSTLIST_IMG_LIST", (ArrayList) readyToUpdatePost_imgList);
        saveBundleViewModel(mViewModelBundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null == mHandler) mHandler = new Handler(Looper.getMainLooper());
        // registerSticky also delivers the sticky messages already posted, such as a
        // SlideToPositionMsg or a RequestLoginDoneActionMsg sent while the fragment was stopped.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // While stopped, only sticky events are kept for later delivery; mHandler is dropped here
        // and recreated in onStart.
        EventBus.getDefault().unregister(this);
        mHandler = null;
    }

    public void setImageList(ArrayList<TImage> mImgObjList) {
        this.mImgObjList = mImgObjList;
    }

    /**
     * An empty total shows the off icon and "0", whatever shouldSetOn says; the zoom-fade plays
     * only when the thumb is turned on and shouldPlayAmin is set. Nothing changes when no context
     * is attached.
     */
    public final void setupThumbUpView(boolean shouldSetOn, String total, boolean shouldPlayAmin) {
        TUtil.log(TAG, "testing setupThumbUpView shouldOn " + shouldSetOn);
        TUtil.log(TAG, "testing setupThumbUpView total " + total);
        if (null == getContext()) {
            return;
        } else {
            if (null != tvThumbUpNum && null != imgThumbUp) {
                if (AppUtil.isValidStr(total)) {
                    if (shouldSetOn)
                        imgThumbUp.setImageResource(R.drawable.thumb_up);
                    else
                        imgThumbUp.setImageResource(R.drawable.icon_image_push_white);
                    tvThumbUpNum.setText(total);
                } else {
                    imgThumbUp.setImageResource(R.drawable.icon_image_push_white);
                    tvThumbUpNum.setText("0");
                }
                if(shouldSetOn && shouldPlayAmin) {
                    Animation amin = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.zoom_fade);
                    imgThumbUp.startAnimation(amin);
                }
            }
        }
    }
    /**
     * Same rules as setupThumbUpView for the thumb-down icon and count; here the context check
     * guards only the animation.
     */
    public final void setupThumbDownView(boolean shouldSetOn, String total, boolean shouldPlayAmin) {
        TUtil.log(TAG, "testing setupThumbDownView shouldOn " + shouldSetOn);
        TUtil.log(TAG, "testing setupThumbDownView total " + total);
        if (null != tvThumbDownNum && null != imgThumbDown) {
            if (AppUtil.isValidStr(total)) {
                if (shouldSetOn)
                    imgThumbDown.setImageResource(R.drawable.thumb_down);
                else
                    imgThumbDown.setImageResource(R.drawable.icon_image_gg_white);
                tvThumbDownNum.setText(total);
            } else {
                imgThumbDown.setImageResource(R.drawable.icon_image_gg_white);
                tvThumbDownNum.setText("0");
            }
        }
        if(shouldSetOn && shouldPlayAmin && null != getContext()) {
            Animation amin = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.zoom_fade);
            imgThumbDown.startAnimation(amin);
        }
    }

    /**
     * Shows or hides the thumb sections, then sets both counts from imgObj's reaction list, but
     * only when imgObj is the selected image. A "like" or "dislike" element sets its own thumb,
     * turned on when it equals the user's reaction; a "reset" element turns both off with "0".
     */
    public final void setThumbsNum(TImage imgObj, boolean shouldPlayAmin) {
        if (null == imgObj) return;

        String use_action = imgObj.getReactionByUser();
        String pid = imgObj.getPid();
        ArrayList<TPostReactionElement> poReactionElementList = imgObj.getReactionList();

        TUtil.log(TAG, "testing setThumbsNum use_action " + use_action);
        TUtil.log(TAG, "testing setThumbsNum pid " + pid);
        TUtil.log(TAG, "testing setThumbsNum AppUtil.isValidList(imgObj.getReactionList() " + AppUtil.isValidList(imgObj.getReactionList()));
        TUtil.log(TAG, "testing setThumbsNum selected url " + mSelectedImg);

        // Reactions are hidden when AppUtil.isUwantsApp() is true, when the image has no pid, or
        // when the thread disallows them.
        if (!AppUtil.isUwantsApp() && AppUtil.isValidStr(pid) && isReactionAllowed) {
            if (null != thumbUpSection && null != thumbDownSection) {
                thumbUpSection.setVisibility(View.VISIBLE);
                thumbDownSection.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != thumbUpSection && null != thumbDownSection) {
                thumbUpSection.setVisibility(View.GONE);
                thumbDownSection.setVisibility(View.GONE);
                // Returns only when both sections exist; otherwise the counts below are still set.
                return;
            }
        }
        // Neighbour pages also reach here through instantiateItem, and this match keeps their
        // totals out of the shared count views.
        if (
                null != mSelectedImg &&
                (
                    mSelectedImg.equals(imgObj.getFullpath()) ||
                    mSelectedImg.equals(imgObj.getThumbPath())
                )
        ) {
            // Counts are shown only when both a user reaction and a reaction list exist; otherwise
            // both thumbs show off icons and "0".
            if (AppUtil.isValidStr(use_action) && AppUtil.isValidList(poReactionElementList)) {
                TUtil.log(TAG, "testing setThumbsNum selected url " + mSelectedImg);
                TUtil.log(TAG, "testing setThumbsNum (imgObj.getFullpath() " + imgObj.getFullpath());
                TUtil.log(TAG, "testing setThumbsNum (imgObj.getThumbPath() " + imgObj.getThumbPath());
                for (TPostReactionElement mPostElement : poReactionElementList) {
                    TUtil.log(TAG, "testing setThumbsNum mPostElement.getType() " + mPostElement.getType());
                    if ("like".equals(mPostElement.getType())) {
                        boolean shouldOn = (mPostElement.getType().equals(use_action) ? true : false);
                        setupThumbUpView(shouldOn, mPostElement.getTotal(), shouldPlayAmin);
                    } else if ("dislike".equals(mPostElement.getType())) {
                        boolean shouldOn = (mPostElement.getType().equals(use_action) ? true : false);
                        setupThumbDownView(shouldOn, mPostElement.getTotal(), shouldPlayAmin);
                    } else if ("reset".equals(mPostElement.getType())) {
                        setupThumbUpView(false, null, false);
                        setupThumbDownView(false, null, false);
                    }
                }
            } else {
                setupThumbUpView(false, null, false);
                setupThumbDownView(false, null, false);
            }
        }
    }

    /**
     * Fetches the thread's images by tid. On success, the fetched images are merged after the
     * current ones, the adapter is rebuilt with its ad slots, the page for mSelectedImg is
     * selected again and any pending reaction is scheduled. On error, the current list is used the
     * same way; with no list the screen is left.
     */
    public final void fireGetImageList() {
        // Without an activity or a thread nothing is requested, so a pending reaction stays
        // unscheduled.
        if(null == getLifecycleActivity() || null == mThread) return;

        TPhoneService.newInstance(this).getThreadImageList(
                new Response.Listener<TImageWrapper>() {
                    @Override
                    public void onResponse(TImageWrapper response) {
                        if (null != response) {
                            // A new adapter reinserts ad slots and resets the pages, so the shown
                            // page is restored from mSelectedImg just below.
                            mImgObjList = combineTwoImageList(response.getImage(), mImgObjList);
                            mViewPagerAdapter = new ViewPagerAdapter(mImgObjList);
                            viewPager.setAdapter(mViewPagerAdapter);
                            if (AppUtil.isValidStr(mSelectedImg)) {
                                int pagerPos = findPos_by_url(mViewPagerAdapter.imgList, mSelectedImg);
                                viewPager.setCurrentItem(pagerPos);
                            }
                            processPendingActionIfAny();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (AppUtil.isValidList(mImgObjList)) {
                            mViewPagerAdapter = new ViewPagerAdapter(mImgObjList);
                            viewPager.setAdapter(mViewPagerAdapter);
                            if (AppUtil.isValidStr(mSelectedImg)) {
                                int pagerPos = findPos_by_url(mViewPagerAdapter.imgList, mSelectedImg);
                                viewPager.setCurrentItem(pagerPos);
                            }
                            processPendingActionIfAny();
                        } else {
                            // With nothing to show, the viewer closes through the activity's back
                            // handling.
                            getLifecycleActivity().onBackPressed();
                        }
                    }
                },
                mThread.getTid());
    }

    // Keeps the current list and appends the new images not found in it
    private ArrayList<TImage> combineTwoImageList(ArrayList<TImage> poNewList, ArrayList<TImage> poCurrentList) {
        // E.g. current a, b and new b2, c, where b2 matches b by pid and scheme-less path, give a,
        // b, c, with b taking b2's zoom thumb path. An empty current list returns a copy of the
        // new list; both empty give an empty list.
        ArrayList<TImage> combinedList = new ArrayList<>();
        if (AppUtil.isValidList(poCurrentList)) {
            combinedList.addAll(poCurrentList);
            if (AppUtil.isValidList(poNewList)) {
                for (int i = 0; i < poNewList.size(); i++) {
                    // New items are checked only when the first current item is non-null, and null
                    // new items are skipped.
                    if (poCurrentList.size() > 0 && null != poNewList.get(i) && null != poCurrentList.get(0)) {
                        if (!isImageInList(poNewList.get(i), poCurrentList)) {
                            combinedList.add(poNewList.get(i));
                        }
                    }
                }
            }
            TUtil.log(TAG, "combineTwoImageList combinedList.size " + combinedList.size());
        } else if (AppUtil.isValidList(poNewList)) {
            combinedList.addAll(poNewList);
        } else {
            combinedList = new ArrayList<>();
        }
        return combinedList;
    }

    // Matches by pid and url; a matched image takes over the new zoom thumb path
    private boolean isImageInList(TImage newImage, ArrayList<TImage> poCurrentList) {
        if (!AppUtil.isValidList(poCurrentList) || null == newImage) return false;

        String newFullpath = AppUtil.isValidStr(newImage.getFullpath())
                ? newImage.getFullpath().substring(newImage.getFullpath().indexOf("//")) : null;
        String newThumbpath = AppUtil.isValidStr(newImage.getThumbPath())
                ? newImage.getThumbPath().substring(newImage.getThumbPath().indexOf("//")) : null;

        for (TImage image : poCurrentList) {
            String fullpath = (null != image && AppUtil.isValidStr(image.getFullpath()))
                    ? image.getFullpath().substring(image.getFullpath().indexOf("//")) : null;
            String thumbpath = (null != image && AppUtil.isValidStr(image.getThumbPath()))
                    ? image.getThumbPath().substring(image.getThumbPath().indexOf("//")) : null;
            // The pids must be equal, both null counting as equal, before any path is compared.
            // The new full path is tried first, then the new thumb path, each against the current
            // image's full and thumb paths.
            if (null != image && (null == image.getPid() ? null == newImage.getPid() : image.getPid().equals(newImage.getPid()))) {
                if ((null != fullpath && fullpath.equals(newFullpath)) || (null != thumbpath && thumbpath.equals(newFullpath))) {
                    // Written onto the existing entry so that mThreadImageUrlFor can use the
                    // fetched zoom thumb path.
                    image.setZoomThumbPath(newImage.getZoomThumbPath());
                    return true;
                }
                if ((null != fullpath && fullpath.equals(newThumbpath)) || (null != thumbpath && thumbpath.equals(newThumbpath))) {
                    image.setZoomThumbPath(newImage.getZoomThumbPath());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies a reaction the server accepted. The count of the user's previous reaction drops by
     * one if it is above zero, the new reaction is stored, and its count rises by one unless it is
     * "reset". E.g. previous "like" with like 4 and dislike 2 gives like 3, dislike 3 for
     * "dislike", and like 3, dislike 2 for "reset". pos must index mImgObjList.
     */
    public final void updateThumbViewUI_AfterUpdated(int pos, final String action, boolean shouldPlayAmin) {
        if (null != mImgObjList) {
            String registered_action = mImgObjList.get(pos).getReactionByUser();
            for (TPostReactionElement mPostReactionElement : mImgObjList.get(pos).getReactionList()) {
                if (null != registered_action && registered_action.equals(mPostReactionElement.getType())) {
                    TUtil.log(TAG, "resetAllThumb element.getType() " + mPostReactionElement.getType());
                    TUtil.log(TAG, "resetAllThumb element.getTotal() " + mPostReactionElement.getTotal());
                    if(NumberUtil.parseInt(mPostReactionElement.getTotal()) > 0)
                        mPostReactionElement.setTotal(thumbCountPlus_minus_One(mPostReactionElement.getTotal(), false));
                    break;
                }
            }
            mImgObjList.get(pos).setReactionByUser(action);
            TUtil.log(TAG, "updateThumbViewUI_AfterUpdated reaction " + action);
            // An image with no reaction list gets like and dislike elements at "0", so the
            // increment below has an element to update.
            if(!AppUtil.isValidList(mImgObjList.get(pos).getReactionList())) {
                TPostReactionElement upElement = new TPostReactionElement("like", "0");
                TPostReactionElement downElement = new TPostReactionElement("dislike", "0");
                ArrayList<TPostReactionElement> tempList = new ArrayList<>();
                tempList.add(upElement);
                tempList.add(downElement);
                mImgObjList.get(pos).setReactionList(tempList);
            }
            for (TPostReactionElement mPostReactionElement : mImgObjList.get(pos).getReactionList()) {
                if ("reset".equals(action)) break;
                if (mPostReactionElement.getType().equals(action))
                    mPostReactionElement.setTotal(thumbCountPlus_minus_One(mPostReactionElement.getTotal(), true));
            }
            // Redraws the thumbs; setThumbsNum changes them only if this image is the selected
            // one.
            setThumbsNum(mImgObjList.get(pos), shouldPlayAmin);
        }
    }

    /**
     * Posts the pending reaction on mHandler to run 3000 ms later, then clears it so the same
     * runnable is not posted again. Exceptions are logged, not thrown.
     */
    protected void processPendingActionIfAny() {
        // Locks on the fragment, as the login-done handler does when it sets
        // mPendingActionRunnable.
        synchronized (ImageViewerFragment.this) {
            if(null == getLifecycleActivity()) return;
            try{
                if(null != mPendingActionRunnable) {
                    mHandler.postDelayed(mPendingActionRunnable, 3000);
                    TUtil.log(TAG, "processPendingActionIfAny() run");
                }
                mPendingActionRunnable = null;
            } catch (Exception ex) {
                TUtil.printException(ex);
            }
        }
    }

    /**
     * Handles a login that finished for an image reaction. The sticky message is removed when its
     * action contains the tag; on an exact match, a runnable is stored that finds the image's
     * position by full path and sends mResumeAction_reaction. The list is fetched again first, and
     * the fetch callbacks schedule that runnable.
     */
    public void onEventMainThread(MemberManager.RequestLoginDoneActionMsg poMsg) {
        TUtil.log(TAG, "onEventMainThread(MemberManager.RequestLoginDoneActionMsg msg == null " + (poMsg == null));
        if(null == getLifecycleActivity() || null == poMsg) return;
        TUtil.log(TAG, "onEventMainThread(MemberManager.RequestLoginDoneActionMsg msg.action " + poMsg.action);
        if(TUtil.Null2Str(poMsg.action).contains(ACTION_TAG_IMAGE_LIKE))
            EventBus.getDefault().removeStickyEvent(poMsg);

        synchronized (ImageViewerFragment.this) {
            TUtil.log(TAG, "addPendingAction msg.action " + poMsg.action);
            TUtil.log(TAG, "addPendingAction  msg.data instanceof TImage " + (poMsg.data instanceof TImage));
            if(ACTION_TAG_IMAGE_LIKE.equals(poMsg.action)) {
                if (null != poMsg.data && poMsg.data instanceof TImage) {
                    final TImage image = (TImage) poMsg.data;
                    mPendingActionRunnable = new Runnable() {
                        @Override
                        public void run() {
                            String reaction = mResumeAction_reaction;
                            if(null != image) {
                                // Position in mImgObjList, or 0 when the full path matches no
                                // entry.
                                int pos = findPos_by_url(mImgObjList, image.getFullpath());
                                fireLikeReaction(pos, image, reaction);
                            }
                        }
                    };
                    fireGetImageList();
                }
            }
        }
    }

    /**
     * Sends the reaction with the image's pid and full path. On success, counts are updated at
     * pos, the image is appended to readyToUpdatePost_imgList (the same image can be added more
     * than once), GAHelper logs the click, and the whole list is posted sticky for post lists to
     * refresh. Errors go to ToastErrorListener and leave the counts as they were.
     */
    public final void fireLikeReaction(final int pos, final TImage imgObj, final String reaction) {
        if(null == imgObj) return;

        final String pid = imgObj.getPid();
        final String fullpathStr = imgObj.getFullpath();
        final String thumbPathStr = imgObj.getThumbPath();

        TPhoneService.newInstance(ImageViewerFragment.this).updateImageReaction(
            new Response.Listener<TStatusWrapper>() {
                @Override
                public void onResponse(TStatusWrapper response) {
                    if (null == mImgObjList) {
                        return;
                    } else {
                        String poPid = imgObj.getPid();
                        updateThumbViewUI_AfterUpdated(pos, reaction, true);
                        readyToUpdatePost_imgList.add(imgObj);
                        if(null != getLifecycleActivity()) {
                            GAHelper.log_click_on_image_reaction(getLifecycleActivity(), reaction, pid, fullpathStr);
                        }
                        EventBus.getDefault().postSticky(new PostListBaseFragment.RefreshImageReactionStatus(readyToUpdatePost_imgList));
                    }
                }
            },
            new ToastErrorListener(getLifecycleActivity()),
            pid,
            fullpathStr,
            reaction
        );
    }

    /**
     * Parses the total with NumberUtil.parseInt and its second argument 1, then returns one more
     * or one less as a string; e.g. "4" gives "5" or "3".
     */
    public final String thumbCountPlus_minus_One(String poTotalStr, boolean isPlusOne) {
        int mTotalInt = NumberUtil.parseInt(poTotalStr, 1);
        if (isPlusOne) {
            return String.format("%s", mTotalInt + 1);
        } else {
            return String.format("%s", mTotalInt - 1);
        }
    }

    //////////////util methods///////////////////////////////////////////////////////////////////////////////

    public final int findPos_by_url(ArrayList<TImage> p_ImgObj, String url) {
        int result = 0;
        if (AppUtil.isValidList(p_ImgObj) && AppUtil.isValidStr(url)) {
            if(url.indexOf("//") >= 0)
                url = url.substring(url.indexOf("//"), url.length());
            for (int i = 0; i < p_ImgObj.size(); i++) {
                if(null == p_ImgObj.get(i)) continue;
                String fullpath = TUtil.Null2Str(p_ImgObj.get(i).getFullpath());
                String thumbpath = TUtil.Null2Str(p_ImgObj.get(i).getThumbPath());

                // Set to null so that the url, which is non-empty here, cannot equal it.
                if(fullpath.indexOf("//") >= 0)
                    fullpath = fullpath.substring(fullpath.indexOf("//"), fullpath.length());
                else
                    fullpath = null;
                if(thumbpath.indexOf("//") >= 0)
                    thumbpath = thumbpath.substring(thumbpath.indexOf("//"), thumbpath.length());
                else
                    thumbpath = null;
                if (url.equals(fullpath) || url.equals(thumbpath)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Full path when non-empty, else thumb path; "" when the list or the entry is null, as it is
     * for an ad slot.
     */
    public final String getThumb_or_full_path(int position, ArrayList<TImage> poImageList) {
        if (null != poImageList && position <= poImageList.size() && null != poImageList.get(position)) {
            if (AppUtil.isValidStr(poImageList.get(position).getFullpath())) {
                return poImageList.get(position).getFullpath();
            } else {
                return poImageList.get(position).getThumbPath();
            }
        } else
            return "";
    }

    /**
     * Time of the last accepted tool tap; updatePageInfo resets it to 0.
     */
    public long lastClickToolsItem = 0L;
    /**
     * Handles every tool button. A tap within 500 ms of the last accepted one is dropped; e.g.
     * with taps at 1000, 1300 and 1600 ms, the first runs, the second is blocked and the third
     * runs, since 600 ms have passed since 1000. The thumbs toggle: thumb up turns like into reset
     * and anything else into like; thumb down turns dislike into reset and anything else into
     * dislike.
     */
    public View.OnClickListener toolsItemOnClickListsener = new View.OnClickListener() {
        // Listener fields, overwritten on each thumb tap.
        TImage imgObj;
        String user_action;
        String reaction;
        @Override
        public void onClick(View v) {
            if (null == viewPager || null == mViewPagerAdapter || null == mImgObjList) return;

            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastClickToolsItem < 500) {
                TUtil.logError(TAG, "toolsItemOnClickListsener onClick blocked!");
                return;
            } else {
                lastClickToolsItem = currentTimeMillis;
            }

            switch (v.getId()) {
                case R.id.imgBack:
                    if (null != getLifecycleActivity())
                        getLifecycleActivity().onBackPressed();
                    break;
                case R.id.imgDownload:
                    // Downloads only when checkPermission_READ_STORAGE returns true and an
                    // activity is attached.
                    if (PermissionManager.getInstance(getLifecycleActivity()).checkPermission_READ_STORAGE(getLifecycleActivity(), true))
                        if (null != getLifecycleActivity())
                            downloadPhoto();
                    break;
                case R.id.imgLandToPid:
                    if (null == getLifecycleActivity())
                        return;

                    // The current page's image is found in mImgObjList by indexOf to read its pid;
                    // an ad page leaves pid null.
                    ArrayList<TImage> imgObjList = mImgObjList;
                    int position = (null != viewPager) ? viewPager.getCurrentItem() : 0;
                    String pid = null;
                    if (null != mViewPagerAdapter && AppUtil.isValidList(imgObjList) && position >= 0) {
                        TImage imgPage = mViewPagerAdapter.getItem(position);
                        if (null != imgPage) {
                            int imgPagerPos = imgObjList.indexOf(imgPage);
                            pid = imgObjList.get(imgPagerPos).getPid();
                        }
                    }
                    // The pid goes to the post list as a sticky message, then the activity
                    // finishes after its transition.
                    EventBus.getDefault().postSticky(new PostListBaseFragment.RefreshByPidMsg(pid, true, true));
                    getLifecycleActivity().supportFinishAfterTransition();
                    break;

                case R.id.imgSwitchMode:
                    if (null != viewPager && null != mViewPagerAdapter && null != mViewPagerAdapter.imgList && null != mImgObjList) {
                        int ccp = viewPager.getCurrentItem();
                        GAHelper.setGa_from("Image Viewer");
                        // Copies the adapter list without ad slots and posts mode 1 with the
                        // current full path; an ad page returns without posting.
                        ArrayList<TImage> mImgObjList = new ArrayList<>();
                        for(TImage image : mViewPagerAdapter.imgList) {
                            if(null != image)
                                mImgObjList.add(image);
                        }
                        if (mViewPagerAdapter.imgList.get(ccp) == null) {
                            return;
                        }
                        String selectedImg = mViewPagerAdapter.imgList.get(ccp).getFullpath();
                        EventBus.getDefault().post(new ImageViewerActivity.SwitchViewModeMsg(selectedImg, mImgObjList, 1));
                    }
                    break;
                case R.id.imgThumbUp:
                    if (null != viewPager && null != mViewPagerAdapter && null != mImgObjList) {
                        // The pager item is mapped into mImgObjList by indexOf, because pager
                        // positions include ad slots.
                        TImage pagerImage = mViewPagerAdapter.getItem(viewPager.getCurrentItem());
                        int imgIndex = mImgObjList.indexOf(pagerImage);
                        imgObj = mImgObjList.get(imgIndex);

                        user_action = mImgObjList.get(imgIndex).getReactionByUser();
                        if("like".equals(user_action))
                            reaction = "reset";
                        else if("dislike".equals(user_action))
                            reaction = "like";
                        else
                            reaction = "like";

                        // Saved before the login check, so a reaction chosen while logged out can
                        // be replayed after login.
                        mResumeAction_reaction = reaction;

                        // The intent carries a RequestLoginDoneActionMsg with the same action tag
                        // and image that the login-done handler looks for; the reaction is sent
                        // here only when checkIfLoginDone returns true.
                        boolean isLoginAlready = false;
                        if(null != getLifecycleActivity()) {
                            Intent data = new Intent();
                            data.putExtra("actionMsg", new MemberManager.RequestLoginDoneActionMsg(ACTION_TAG_IMAGE_LIKE, imgObj));
                            isLoginAlready = MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(getLifecycleActivity(), data,
                                    getResources().getString(R.string.xd_ga_image_viewer),
                                    getString(R.string.xd_login_pleaseLoginBeforeAction));
                        }

                        if (isLoginAlready) {
                            fireLikeReaction(imgIndex, imgObj, reaction);
                        }
                    }
                    break;
                case R.id.imgThumbDown:
                    if (null != viewPager && null != mViewPagerAdapter && null != mImgObjList) {
                        // Same flow as thumb up, with dislike as the toggled reaction.
                        TImage pagerImage = mViewPagerAdapter.getItem(viewPager.getCurrentItem());
                        int imgIndex = mImgObjList.indexOf(pagerImage);
                        imgObj = mImgObjList.get(imgIndex);

                        user_action = mImgObjList.get(imgIndex).getReactionByUser();
                        if("like".equals(user_action))
                            reaction = "dislike";
                        else if("dislike".equals(user_action))
                            reaction = "reset";
                        else
                            reaction = "dislike";

                        mResumeAction_reaction = reaction;

                        boolean isLoginAlready = false;
                        if(null != getLifecycleActivity()) {
                            Intent data = new Intent();
                            data.putExtra("actionMsg", new MemberManager.RequestLoginDoneActionMsg(ACTION_TAG_IMAGE_LIKE, imgObj));
                            isLoginAlready = MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(getLifecycleActivity(), data,
                                    getResources().getString(R.string.xd_ga_image_viewer),
                                    getString(R.string.xd_login_pleaseLoginBeforeAction));
                        }

                        if (isLoginAlready) {
                            fireLikeReaction(imgIndex, imgObj, reaction);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Saves the current page's image. Its full path, or its thumb path when the full path is
     * empty, is decoded in the background by Glide with disk and memory caches skipped, then
     * exported and announced by a notification and a toast. An ad page or an unlisted image
     * returns before the wait dialog; with no path at all, the dialog closes and the failure toast
     * shows.
     */
    public void downloadPhoto() {
        if (null == viewPager || null == mViewPagerAdapter || null == mImgObjList) return;
        int firstVisiblePosition = viewPager.getCurrentItem();
        TImage mImageObj = mViewPagerAdapter.getItem(firstVisiblePosition);

        // indexOf gives -1 for an ad page or for an image not in the list.
        int index = mImgObjList.indexOf(mImageObj);
        if (index < 0 || null == mImgObjList || index >= mImgObjList.size())
            return;

        String fullpathStr = mImgObjList.get(index).getFullpath();
        String thumbPathStr = mImgObjList.get(index).getThumbPath();

        AppUtil.showWaitDialog(getLifecycleActivity());
        if (null != getLifecycleActivity())
            Toast.makeText(getLifecycleActivity(), getString(R.string.xd_general_download_begin), Toast.LENGTH_LONG).show();

        if (TUtil.Null2Str(fullpathStr).length() == 0) {
            if (TUtil.Null2Str(thumbPathStr).length() == 0) {
                AppUtil.closeWaitDialog();
                showMsg(false);
                return;
            }
            fullpathStr = thumbPathStr;
        }

        final String imgUrl = fullpathStr;
        // The decode runs off the main thread; onPostExecute runs back on it to write the file and
        // update the UI.
        new AsyncTask<Void, Void, Void>() {
            Bitmap bm = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FutureTarget<Bitmap> futureTarget = Glide.with(getLifecycleActivity()).load(imgUrl).asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(-1, -1);
                    // Blocks this background thread until the bitmap is ready; an interrupted or
                    // failed load leaves bm null, which leads to the failure toast.
                    bm = futureTarget.get();
                } catch (InterruptedException exe) {
                    exe.printStackTrace();
                } catch (ExecutionException exe) {
                    exe.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                AppUtil.closeWaitDialog();
                if (null != bm && null != getLifecycleActivity()) {
                    // Exported at quality 100 from the decoded bitmap.
                    File imgFile = ImageUtil.exportImgFile(getLifecycleActivity(), bm, 100);

                    TUtil.log("imageViewerFragmet downloaded filename " + imgFile.getName());

                    if (null != getLifecycleActivity())
                        GAHelper.log_click_on_download_image(getLifecycleActivity(), imgUrl);
                    showLocalNotification(bm, imgFile);
                    showMsg(true);
                } else {
                    showMsg(false);
                }
            }
        }.execute();
    }

    protected void showLocalNotification(Bitmap downloadPhoto, File fileSaved) {
        if (null != downloadPhoto && null != getLifecycleActivity()) {
            Bitmap bitmap = ((BitmapDrawable) getLifecycleActivity().getResources().getDrawable(AppUtil.getDefaultAppIcon())).getBitmap();
            NotificationManager notificationManager = (NotificationManager) getLifecycleActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getLifecycleActivity(), "channel_default")
                    .setSmallIcon(GcmNotificationUtil.getSmallIcon())
                    .setLargeIcon(bitmap)
                    .setColor(ContextCompat.getColor(getLifecycleActivity(), R.color.app_orange));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(fileSaved), "image/png");
            // Tapping the notification opens the saved file as image/png.
            PendingIntent pendingIntent = PendingIntent.getActivity(getLifecycleActivity(), 0, intent, 0);

            //BigPicture Style
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.setBigContentTitle(fileSaved.getName() + " Downloaded");
            style.setSummaryText("");
            style.bigPicture(downloadPhoto);

            notificationBuilder.setContentTitle(fileSaved.getName() + " Downloaded")
                    .setContentText(String.format("Downloaded from %s", getLifecycleActivity().getResources().getString(R.string.xd_home_appTitle)))
                    .setLights(Color.WHITE, 1000, 1000)
                    .setContentIntent(pendingIntent)
                    .setStyle(style)
                    .setAutoCancel(true);
            // Every download uses the same id, so a newer notification replaces the one before it.
            notificationManager.notify(R.drawable.ic_launcher, notificationBuilder.build());
        }
    }

    public final void showMsg(boolean isSaved) {
        if (null != getLifecycleActivity())
            Toast.makeText(getLifecycleActivity(), (isSaved ? getString(R.string.xd_general_download_success) : getString(R.string.xd_general_download_fail)), Toast.LENGTH_LONG).show();
    }

    ///////ViewPagerAdapter////////////////////////////////////////////////////////

    public class ViewPagerAdapter extends PagerAdapter {
        public ArrayList<TImage> imgList = new ArrayList<>();

        /**
         * Inserts a null ad slot after every interval images, working back from the end so earlier
         * indices stay valid. E.g. seven images with interval 3: i = 6 inserts before the seventh
         * and i = 3 before the fourth, giving a, b, c, ad, d, e, f, ad, g. Three or fewer images
         * with interval 3 get one slot appended at the end, and an interval of 0 or less adds no
         * ads.
         */
        public ViewPagerAdapter(ArrayList<TImage> images) {
            for (TImage image : images)
                imgList.add(image);
            if(null == imgList)
                return;
            int interval = NWAdManager.getInstance(getLifecycleActivity()).getAdInterval_ImageViewer();
            if (interval > 0) {
                if (imgList.size() <= interval) {
                    imgList.add(null);
                } else {
                    for (int i = imgList.size() - 1; i >= 0; --i) {
                        if (i > 0 && i % interval == 0)
                            imgList.add(i, null);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            if (null != imgList) {
                return imgList.size();
            }
            return 0;
        }

        public TImage getItem(int position) {
            if (position >= 0 && position < getCount()) {
                return imgList.get(position);
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * instantiateItem returns views, not images, so this gives -1, which PagerAdapter treats
         * as POSITION_UNCHANGED.
         */
        @Override
        public int getItemPosition(Object object) {
            return imgList.indexOf(object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Returns null when detached, and nothing is added to the container.
            if (null == getLifecycleActivity()) return null;

            final TImage image = imgList.get(position);

            if (null != image) {
                final PhotoView photoView = new PhotoView(getLifecycleActivity());
                // Holds the shorter screen side; in avatar mode the photo is a centred square of
                // that size, cropped to fill it.
                int screenHeight = DeviceUtil.getScreenWidthPx(getLifecycleActivity());
                if(screenHeight > DeviceUtil.getScreenHeightPx(getLifecycleActivity()))
                    screenHeight = DeviceUtil.getScreenHeightPx(getLifecycleActivity());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (isViewingAvatar ? screenHeight : RelativeLayout.LayoutParams.MATCH_PARENT),
                        (isViewingAvatar ? screenHeight : RelativeLayout.LayoutParams.MATCH_PARENT)
                );
                if(isViewingAvatar)
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                photoView.setLayoutParams(params);
                // The fixed id lets destroyItem find the photo view and recycle it.
                photoView.setId(R.id.imgCellImageViewer);

                RelativeLayout relative = new RelativeLayout(getLifecycleActivity());
                relative.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                relative.addView(photoView);

                int pbHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
                int pbWidth = RelativeLayout.LayoutParams.MATCH_PARENT;

                final ProgressBar progressBar = new ProgressBar(getLifecycleActivity());
                RelativeLayout.LayoutParams progParams = new RelativeLayout.LayoutParams(pbWidth, pbHeight);
                progParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                progressBar.setLayoutParams(progParams);
                relative.addView(progressBar);

                container.addView(relative, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Tapping the photo toggles the header and bottom menus.
                photoView.setOnPhotoTapListener(mOnPhotoTapListener);

                if (null != getLifecycleActivity()) {
                    // A network image loads in two steps: the thumb path first, with a
                    // placeholder, then mThreadImageUrlFor's URL at ARGB_8888 on top of it. If the
                    // second load fails the thumb is loaded again. If the thumb fails, the second
                    // URL is loaded directly and the progress bar is hidden whatever the result.
                    boolean isNetworkImg = TUtil.Null2Str(image.getFullpath()).startsWith("http") || TUtil.Null2Str(image.getFullpath()).startsWith("https") ||
                            TUtil.Null2Str(image.getThumbPath()).startsWith("http") || TUtil.Null2Str(image.getThumbPath()).startsWith("https");
                    if (isNetworkImg) {
                        if (null != getLifecycleActivity()) {
                            Glide.with(getLifecycleActivity()).load(image.getThumbPath()).asBitmap().dontAnimate().placeholder(R.drawable.empty_image).into(new BitmapImageViewTarget(photoView) {
                                @Override
                                public void setResource(final Bitmap thumbBitmap) {
                                    // No thumbnail or no activity ends the chain, and the larger
                                    // image is never requested.
                                    if(null == thumbBitmap || null == getLifecycleActivity()) return;
                                    if (null != progressBar)
                                        progressBar.setVisibility(View.GONE);
                                    if (null != photoView)
                                        photoView.setImageBitmap(thumbBitmap);
                                    final String imgUrl = mThreadImageUrlFor(image);
                                    Glide.with(getLifecycleActivity()).load(imgUrl).asBitmap()
                                    .format(DecodeFormat.PREFER_ARGB_8888)
                                    .dontAnimate().into(new BitmapImageViewTarget(photoView) {
                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            if (null == getLifecycleActivity())
                                                return;
                                            else
                                                Glide.with(getLifecycleActivity()).load(image.getThumbPath()).asBitmap()
                                                        .dontAnimate()
                                                        .into(photoView);
                                                TUtil.log(TAG, String.format("displayUrlImage use LQ, url:>%s", imgUrl));
                                        }
                                        @Override
                                        public void setResource(Bitmap bitmap) {
                                            super.setResource(bitmap);
                                            if (null != photoView) {
                                                photoView.setImageBitmap(bitmap);
                                                TUtil.log(TAG, String.format("displayUrlImage use HQ, url:>%s", imgUrl));
                                            }
                                        }
                                    });
                                }
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);

                                    if (null == getLifecycleActivity())
                                        return;

                                    final String imgUrl = mThreadImageUrlFor(image);
                                    Glide.with(getLifecycleActivity()).load(imgUrl).asBitmap()
                                        .format(DecodeFormat.PREFER_ARGB_8888)
                                        .dontAnimate().placeholder(R.drawable.empty_image)
                                        .into(new BitmapImageViewTarget(photoView) {
                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                super.onLoadFailed(e, errorDrawable);
                                                if(null != progressBar) {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            }
                                            @Override
                                            public void setResource(Bitmap bitmap) {
                                                super.setResource(bitmap);
                                                if(null != progressBar) {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                                if (null != photoView) {
                                                    photoView.setImageBitmap(bitmap);
                                                    TUtil.log(TAG, String.format("displayUrlImage RETRY! use HQ, url:>%s", imgUrl));
                                                }
                                            }
                                    });
                                }
                            });
                        }
                    } else {
                        // Any other path is decoded locally through ImageUtil.boundBitmap.
                        progressBar.setVisibility(View.GONE);
                        photoView.setImageBitmap(ImageUtil.boundBitmap(getLifecycleActivity(), image.getFullpath()));
                    }
                }
                // Runs for every page built, including neighbours kept by the offscreen limit.
                updatePageInfo(image);
                return relative;
            } else {
                // For a null slot, an ad layout is inflated and filled by NWAdManager. It is given
                // the thread's ids, its targeting values, a canonical page-1 URL and the LRU
                // cache.
                ViewGroup mContentLayoutAdView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.imageviewer_ad, null);
                container.addView(mContentLayoutAdView);
                ViewGroup adContainer = mContentLayoutAdView.findViewById(R.id.wrapperAdContainer);
                TAdParam adParam = new TAdParam();
                adParam.setAdContainer(adContainer);
                adParam.setPageClassName("IMAGE_VIEWER");
                adParam.setPosition(position);
                if(null != mThread) {
                    adParam.setGid(mThread.getGid());
                    adParam.setFid(mThread.getFid());
                    adParam.setTid(mThread.getTid());
                    if(null != mThread.getAuthor()) {
                        adParam.setAuthorId(mThread.getAuthor().getUid());
                    }
                    if(null != mThread && null != mThread.getDfpKv()) {
                        adParam.setDfpKvTargeting(mThread.getDfpKv());
                    }
                    String canonical_pageUrl = String.format("https://www.forum.example/viewthread.php?tid=%s&page=%s", mThread.getTid(), 1);
                    adParam.setContentUrl(canonical_pageUrl);
                    adParam.setGoogleAdsExcluded(mThread.isGoogleAdExcluded());
                }
                NWAdManager.getInstance(getLifecycleActivity()).showAd(adParam, adViewCache);
                return mContentLayoutAdView;
            }
        }

        @Override
        public void destroyItem(View container, int position, Object view) {
            // Photo pages carry the fixed photo id and are recycled before removal; ad pages have
            // none and are only removed.
            View adViewGroup = (View) view;
            View targetView = adViewGroup.findViewById(R.id.imgCellImageViewer);
            if (null != targetView && targetView instanceof ImageView) {
                ImageUtil.recycleImageView((ImageView)targetView, false);
            }
            ((ViewPager) container).removeView(adViewGroup);
        }

        /**
         * Toggles the header and the bottom menu separately, each by its own visibility. A hidden
         * menu is shown with a 200 ms slide in; a visible one slides out and is set GONE after the
         * same 200 ms, so it stays drawn while it animates.
         */
        public PhotoViewAttacher.OnPhotoTapListener mOnPhotoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                if (null != headerMenu) {
                    boolean shouldAnimaShow = (headerMenu.getVisibility() == View.GONE ? true : false);
                    if (null != getLifecycleActivity() && null != headerMenu && null != bottomMenu) {
                        if (shouldAnimaShow) {
                            final Animation slideDownAnimation = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.slide_down);
                            slideDownAnimation.setDuration(200);
                            headerMenu.setVisibility(View.VISIBLE);
                            headerMenu.startAnimation(slideDownAnimation);
                        } else {
                            final Animation slideUpAnimation = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.slide_up);
                            slideUpAnimation.setDuration(200);
                            headerMenu.startAnimation(slideUpAnimation);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    headerMenu.setVisibility(View.GONE);
                                }
                            }, 200);
                        }
                    }
                }
                if (null != bottomMenu) {
                    boolean shouldAnimaShow = (bottomMenu.getVisibility() == View.GONE ? true : false);
                    if (null != getLifecycleActivity() && null != bottomMenu) {
                        if (shouldAnimaShow) {
                            final Animation slideUpAnimation = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.slide_up_from_bottom);
                            slideUpAnimation.setDuration(200);
                            bottomMenu.setVisibility(View.VISIBLE);
                            bottomMenu.startAnimation(slideUpAnimation);
                        } else {
                            final Animation slideDownAnimation = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.slide_down_from_bottom);
                            slideDownAnimation.setDuration(200);
                            bottomMenu.startAnimation(slideDownAnimation);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bottomMenu.setVisibility(View.GONE);
                                }
                            }, 200);
                        }
                    }
                }
            }
        };
    }

    // Zoom thumb path in the Discuss app when present, otherwise the full path
    private String mThreadImageUrlFor(TImage image) {
        String fullpath = image.getFullpath();
        return AppUtil.isDiscussApp() && image.getZoomThumbPath() != null ? image.getZoomThumbPath() : fullpath;
    }
}
