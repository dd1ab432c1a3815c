/*
 * Shows a thread's images as a grid of thumbnails and links the grid to the image viewer through
 * EventBus. A factory method stores a thread, a thread id or a selected image URL in the
 * arguments, and may hand over an image list directly. onViewCreated reads the arguments and
 * restores the list saved in the bundle view model. With a thread or thread id, it fetches the
 * server's image list and merges it into the current one; otherwise it shows the current list.
 * Tapping a cell posts a SwitchViewModeMsg, and a sticky SlideToPositionMsg received between
 * onStart and onStop scrolls the grid to the named image.
 */
package soldelia.forum.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.dto.TImage;
import soldelia.forum.dto.TImageWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;
import unnamed.ImageGalleryBackPressTask;

public class ImageGalleryModeFragment extends BaseFragment {
    public static final String TAG = ImageGalleryModeFragment.class.getSimpleName();
    public static final String KEY_THREAD = "ARGS_THREAD";
    public ArrayList<TImage> mImgObjList = new ArrayList<>();
    public GridView gvImgList;
    public TThread mThread;
    public String mSelectedImg;
    public GalleryAdapter mAdapter;
    public Toolbar mToolbar;

    @Override
    public String getScreenName() {
        return null;
    }

    public static ImageGalleryModeFragment newInstance(TThread t) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_THREAD, t);
        ImageGalleryModeFragment igmf = new ImageGalleryModeFragment();
        igmf.setArguments(args);
        return igmf;
    }

    /**
     * The image list is set on the field and not put in the arguments, so it only survives
     * recreation through the copy onSaveInstanceState keeps in the bundle view model.
     */
    public static ImageGalleryModeFragment newInstance(TThread t, ArrayList<TImage> imgList) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_THREAD, t);
        ImageGalleryModeFragment igmf = new ImageGalleryModeFragment();
        igmf.setArguments(args);
        igmf.setImageList(imgList);
        return igmf;
    }

    public static ImageGalleryModeFragment newInstance(String tid) {
        Bundle args = ForumHelper.bundleWithString("KEY_TID", tid);
        ImageGalleryModeFragment igmf = new ImageGalleryModeFragment();
        igmf.setArguments(args);
        return igmf;
    }

    public static ImageGalleryModeFragment newInstance(String selImg, ArrayList<TImage> imgList) {
        Bundle args = ForumHelper.bundleWithString("KEY_SELECTED_IMG", selImg);
        ImageGalleryModeFragment igmf = new ImageGalleryModeFragment();
        igmf.setArguments(args);
        igmf.setImageList(imgList);
        return igmf;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_gallery, container, false);
    }

    /**
     * EventBus calls this on the main thread for each posted SlideToPositionMsg. Only view mode 1
     * is handled, and its sticky event is removed so the next registerSticky in onStart does not
     * deliver the same scroll again.
     */
    public void onEventMainThread(ImageViewerActivity.SlideToPositionMsg msg) {
        if (msg != null) {
            if (1 == msg.viewMode) {
                EventBus.getDefault().removeStickyEvent(msg);
                mSelectedImg = msg.url;
                scrollToSelectedImg();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bnd = new Bundle();
        // The list lives only in a field, so it is kept in the bundle view model for onViewCreated
        // to read back.
        bnd.putSerializable("KEY_IMG_LIST", mImgObjList);
        saveBundleViewModel(bnd);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering as sticky delivers a SlideToPositionMsg posted while the fragment was
        // stopped as soon as it starts again.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String tid = null;
        if (getArguments() != null) {
            if (getArguments().containsKey("KEY_TID"))
                tid = getArguments().getString("KEY_TID");

            if (getArguments().containsKey("KEY_SELECTED_IMG"))
                mSelectedImg = getArguments().getString("KEY_SELECTED_IMG");

            if (getArguments().containsKey(KEY_THREAD)) {
                mThread = (TThread) getArguments().getSerializable(KEY_THREAD);
            }
        }

        // The screen view is logged only on first creation and not when the fragment is rebuilt
        // from saved state.
        if (savedInstanceState == null && getLifecycleActivity() != null) {
            GAHelper.log_gallery_mode_screen_view(getLifecycleActivity(), GAHelper.getGa_from());
        }

        initBundleViewModel(this);
        Bundle bnd = getSavedBundleFromViewModel();
        // A saved bundle replaces any list given through setImageList.
        if (bnd != null) {
            mImgObjList = (ArrayList<TImage>) bnd.getSerializable("KEY_IMG_LIST");
        }

        gvImgList = view.findViewById(R.id.gvImgList);

        int columnWidth = getResources().getDimensionPixelOffset(R.dimen.cell_gallery_image_width);
        // The column count is the screen width divided by the cell width, truncated. For example,
        // 1080 px over 350 px gives 3 columns.
        int numCol = (int) (DeviceUtil.getScreenWidthPx(getLifecycleActivity())/columnWidth);
        gvImgList.setNumColumns(numCol);

        gvImgList.setOnItemClickListener(mOnItemClickListener);

        // With a thread or a thread id, the server list is merged into the current one. A request
        // error leaves the screen through a back press.
        if (mThread != null || tid != null) {
            if (getLifecycleActivity() != null) {
                if (mThread != null || tid != null) {
                    // The response is treated as a TImageWrapper. Its images are merged as the new
                    // list into the current one. Then the adapter is rebuilt, the selection
                    // restored and the title count updated.
                    TPhoneService.newInstance(this).getThreadImageList(new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            if (((TImageWrapper) response) != null) {
                                mImgObjList = combineTwoImageList(((TImageWrapper) response).getImage(), mImgObjList);
                                mAdapter = new GalleryAdapter(getLifecycleActivity(), mImgObjList);
                                gvImgList.setAdapter(mAdapter);
                                scrollToSelectedImg();
                                setToolbarTitle();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getLifecycleActivity() != null) {
                                getLifecycleActivity().onBackPressed();
                            }
                        }
                    }, mThread != null ? mThread.getTid() : tid);
                }
            }
        } else if (AppUtil.isValidList(mImgObjList)) {
            mAdapter = new GalleryAdapter(getLifecycleActivity(), mImgObjList);
            gvImgList.setAdapter(mAdapter);
            scrollToSelectedImg();
        }

        if (getLifecycleActivity() != null) {
            mToolbar = getView().findViewById(R.id.toolbar);
            // The title shows the count known now; the response handler sets it again after the
            // merge.
            setToolbarTitle();
            mToolbar.setNavigationIcon(R.drawable.btn_back);
            mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (getView() != null) {
            // Each restore with a view posts an ImageGalleryBackPressTask for this fragment to run
            // 500 ms later.
            getView().postDelayed(new ImageGalleryBackPressTask(this), 500);
        }
    }

    // Keeps the current images and appends the new ones that are not yet in the list
    private ArrayList<TImage> combineTwoImageList(ArrayList<TImage> newList, ArrayList<TImage> curList) {
        ArrayList<TImage> combinedList = new ArrayList<>();
        if (AppUtil.isValidList(curList)) {
            combinedList.addAll(curList);
            if (AppUtil.isValidList(newList)) {
                for (int i = 0; i < newList.size(); i++) {
                    if (curList.size() > 0 && newList.get(i) != null && curList.get(0) != null) {
                        if (!mergeExistingImage(newList.get(i), curList)) {
                            combinedList.add(newList.get(i));
                        }
                    }
                }
            }
            TUtil.log(TAG, "combineTwoImageList combinedList.size " + combinedList.size());
        } else if (AppUtil.isValidList(newList)) {
            combinedList.addAll(newList);
        } else {
            combinedList = new ArrayList<>();
        }
        return combinedList;
    }

    // Copies the zoom thumb path onto the matching image of the list and reports whether a match was found
    private boolean mergeExistingImage(TImage newImg, ArrayList<TImage> curList) {
        if (AppUtil.isValidList(curList) && newImg != null) {
            String newFull = null;
            if (AppUtil.isValidStr(newImg.getFullpath())) {
                newFull = newImg.getFullpath().substring(ForumHelper.maxFullPathIndex(newImg, "//", 0));
            }
            String newThumb = null;
            if (AppUtil.isValidStr(newImg.getThumbPath())) {
                newThumb = newImg.getThumbPath().substring(ForumHelper.maxThumbIndex(newImg, "//", 0));
            }
            for (TImage curImg : curList) {
                String curFull = null;
                if (curImg != null && AppUtil.isValidStr(curImg.getFullpath())) {
                    curFull = curImg.getFullpath().substring(ForumHelper.maxFullPathIndex(newImg, "//", 0));
                }
                String curThumb = null;
                if (curImg != null && AppUtil.isValidStr(curImg.getThumbPath())) {
                    curThumb = curImg.getThumbPath().substring(ForumHelper.maxThumbIndex(newImg, "//", 0));
                }
                // Pids must be equal, and two null pids count as equal, before any path is
                // compared.
                if (curImg != null && (curImg.getPid() == null ? newImg.getPid() == null : curImg.getPid().equals(newImg.getPid()))) {
                    // A match is found when the current full or thumb path equals the new full
                    // path, or else the new thumb path. Either way the new zoom thumb path is
                    // copied over.
                    if ((curFull != null && curFull.equals(newFull)) || (curThumb != null && curThumb.equals(newFull))) {
                        curImg.setZoomThumbPath(newImg.getZoomThumbPath());
                        return true;
                    } else if ((curFull != null && curFull.equals(newThumb)) || (curThumb != null && curThumb.equals(newThumb))) {
                        curImg.setZoomThumbPath(newImg.getZoomThumbPath());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Finds the first image whose full or thumb path equals mSelectedImg exactly and selects that
     * grid position. It falls back to position 0 when nothing matches.
     */
    public final void scrollToSelectedImg() {
        if (gvImgList == null || mSelectedImg == null || mImgObjList == null) {
            return;
        }

        int selIdx = 0;
        if (AppUtil.isValidList(mImgObjList) && AppUtil.isValidStr(mSelectedImg)) {
            for (int i = 0; i < mImgObjList.size(); i++) {
                if (mImgObjList.get(i) != null &&
                        (mSelectedImg.equals(mImgObjList.get(i).getFullpath()) || mSelectedImg.equals(mImgObjList.get(i).getThumbPath()))) {
                    selIdx = i;
                    break;
                }
            }
        }

        gvImgList.setSelection(selIdx);
    }

    /**
     * Binds each TImage to a cell_image_mode view, loading the thumbnail through Glide with
     * fallbacks.
     */
    public class GalleryAdapter extends BaseAdapter {
        public Context ctx;
        public ArrayList<TImage> imgUrlList;

        public GalleryAdapter(Context context, ArrayList<TImage> data) {
            this.ctx = context;
            // Without a context, the application context is used for inflating cells.
            if (this.ctx == null) {
                this.ctx = BaseApplication.getAppContext();
            }
            this.imgUrlList = data;
        }

        @Override
        public int getCount() {
            return imgUrlList == null ? 0 : imgUrlList.size();
        }

        @Override
        public Object getItem(int position) {
            return imgUrlList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All items report id 0; the click listener reads items by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Once the fragment is detached, no cell is built and null is returned.
            if (getLifecycleActivity() == null) {
                return null;
            }

            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_image_mode, null);
            }
            final ImageView imgCover = convertView.findViewById(R.id.imgCover);
            final TImage image = imgUrlList.get(position);

            if (getLifecycleActivity() != null && image != null && imgCover != null) {
                // The thumbnail is tried first. Only a failed load starts a second request.
                Glide.with(getLifecycleActivity()).load(image.getThumbPath()).asBitmap().dontAnimate()
                        .into(new BitmapImageViewTarget(imgCover) {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                if (getLifecycleActivity() == null) {
                                    return;
                                }
                                // fall back to the zoom thumb (discuss app) or the full image
                                String url = AppUtil.isDiscussApp() && image.getZoomThumbPath() != null
                                        ? image.getZoomThumbPath() : image.getFullpath();
                                Glide.with(getLifecycleActivity()).load(url).asBitmap().dontAnimate()
                                        .into(new BitmapImageViewTarget(imgCover) {
                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                super.onLoadFailed(e, errorDrawable);
                                                if (imgCover != null) {
                                                    // When the fallback also fails, the cell shows the
                                                    // empty_image placeholder.
                                                    imgCover.setImageResource(R.drawable.empty_image);
                                                }
                                            }

                                            @Override
                                            public void setResource(Bitmap resource) {
                                                super.setResource(resource);
                                                if (imgCover != null) {
                                                    imgCover.setImageBitmap(resource);
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void setResource(Bitmap resource) {
                                // The bitmap is applied only if it is non-null and the fragment is
                                // still attached, without calling the base method.
                                if (resource != null && getLifecycleActivity() != null) {
                                    if (imgCover != null) {
                                        imgCover.setImageBitmap(resource);
                                    }
                                }
                            }
                        });
            }
            return convertView;
        }
    }

    /**
     * The title is the image count followed by "張", so 12 images give "12張". A list that
     * AppUtil.isValidList rejects shows "0張".
     */
    public final void setToolbarTitle() {
        if (mToolbar == null) {
            return;
        }

        String title = "0張";
        if (AppUtil.isValidList(mImgObjList)) {
            title = mImgObjList.size() + "張";
        }

        mToolbar.setTitle(title);
    }

    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back arrow behaves like the device back button.
            if (getLifecycleActivity() != null) {
                getLifecycleActivity().onBackPressed();
            }
        }
    };

    /**
     * Replaces the list reference; the current adapter keeps the list it was given.
     */
    public void setImageList(ArrayList<TImage> imgList) {
        mImgObjList = imgList;
    }

    public AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent != null && parent.getAdapter() != null) {
                TImage image = (TImage)parent.getAdapter().getItem(position);
                if (image != null) {
                    // The tapped image's full path and the whole list go with the message, so the
                    // viewer can open the full list at that image.
                    EventBus.getDefault().post(new ImageViewerActivity.SwitchViewModeMsg(image.getFullpath(), mImgObjList, 0));
                }
            }
        }
    };
}
