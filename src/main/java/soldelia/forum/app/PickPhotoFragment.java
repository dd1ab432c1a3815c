/*
 * Shows a grid of device photos, lets the user pick some, and hands the scaled picks to other
 * screens over EventBus. The photo list comes from the caller, or from a MediaStore query in
 * onActivityCreated when none was given or restored. PhotoAdapter draws each cell from the shared
 * mPhotoItems and mSelectedItems, and its checkbox handler edits mSelectedItems and redraws the
 * grid. Tapping a photo posts ShowPhotoViewerMsg, and the toolbar select action scales the picks
 * on a background task and then posts PickPhotoCompleteMsg. State is written to a BundleViewModel
 * and to outState, and restoreStates reads it back before the grid is built.
 */
package soldelia.forum.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.TransitionInflater;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import soldelia.forum.dto.BundleViewModel;
import soldelia.forum.dto.PickPhotoItem;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.LocalImageLoader;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class PickPhotoFragment extends BaseFragment {
    /**
     * Normal hides each cell's checkbox and Select shows it; PhotoAdapter starts in Select.
     */
    public enum ListMode {
        Normal, Select
    }

    public Toolbar mToolbar;
    public PhotoAdapter mAdapter;
    /**
     * Kept in the order the user ticked the photos, because a cell's badge number is its index
     * here plus one. Lookups use indexOf and remove, so matching rests on PickPhotoItem equality.
     */
    public ArrayList<PickPhotoItem> mSelectedItems = new ArrayList<>();
    /**
     * The cap the checkbox handler actually enforces in multi-selection mode.
     */
    public int mMaxSelection;
    /**
     * Used only as the number shown in the too-many-attachments dialog.
     */
    public int mMaxSelectionLimit;
    /**
     * Passed with mMaxFileLength to AppUtil.getScaledPhotos when the selection is confirmed.
     */
    public int mMaxImageWidth = 100;
    /**
     * Null means no list was supplied or restored, which makes onActivityCreated query MediaStore.
     */
    public List<PickPhotoItem> mPhotoItems;
    public boolean mMultiSelection = true;
    public View mProgressView;
    /**
     * First visible grid position to scroll back to; -1 means leave the grid at the top.
     */
    public int mLastPosition = -1;
    /**
     * Given only to the image of the cell at position 0, as its shared element transition name.
     */
    public String mTransName;
    public GridView mGridView;
    /**
     * Integer.MAX_VALUE by default, so no size limit is passed unless a caller sets one.
     */
    public int mMaxFileLength = Integer.MAX_VALUE;
    /**
     * When set, and AppUtil.isUwantsApp() holds, it is posted as a sticky
     * UserProfileFragment.ActionTrigger once the picks are ready.
     */
    public String mAction = null;
    public BundleViewModel mBundleViewModel;

    public PickPhotoFragment() {
    }

    /**
     * Values go into fields rather than fragment arguments, so after the fragment is recreated
     * they come back only through the keys restoreStates reads.
     */
    public static PickPhotoFragment newInstance(List<PickPhotoItem> photoItems, String transName, boolean isMultiSelection, int maxSelection,
        int maxImageWidth, int maxSelectionLimit, int maxFileLength, String action) {
        PickPhotoFragment pickPhotoFragment = new PickPhotoFragment();
        pickPhotoFragment.setPhotoItems(photoItems);
        pickPhotoFragment.setTransName(transName);
        pickPhotoFragment.setMaxSelection(maxSelection);
        pickPhotoFragment.setMaxSelectionLimit(maxSelectionLimit);
        pickPhotoFragment.setMaxImageWidth(maxImageWidth);
        pickPhotoFragment.setMultiSelection(isMultiSelection);
        pickPhotoFragment.setMaxFileLength(maxFileLength);
        pickPhotoFragment.setAction(action);
        return pickPhotoFragment;
    }

    @Nullable
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pick_photo, container, false);
    }

    /**
     * Null when initBundleViewModel has not run or nothing has been saved yet, which makes
     * onActivityCreated fall back to savedInstanceState.
     */
    public Bundle getSavedBundleFromViewModel() {
        return mBundleViewModel != null ? mBundleViewModel.bundle : null;
    }

    /**
     * The ViewModel is scoped to the given fragment, so passing this keeps the saved bundle for as
     * long as this fragment's ViewModel store lives.
     */
    public void initBundleViewModel(@NonNull Fragment fragment) {
        mBundleViewModel = new ViewModelProvider(fragment).get(BundleViewModel.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mToolbar = getView().findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.xd_createPost_selectPhotos);
        mToolbar.inflateMenu(R.menu.pick_photo);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the select action is handled, and the listener returns false for every
                // item.
                if (item.getItemId() == R.id.action_select) {
                    mProgressView.setVisibility(View.VISIBLE);
                    // Scaling reads image files, so it runs off the main thread while the progress
                    // view covers the grid.
                    new AsyncTask<Void, Void, List<PickPhotoItem>>() {
                        @Override
                        protected List<PickPhotoItem> doInBackground(Void... voids) {
                            return AppUtil.getScaledPhotos(getLifecycleActivity(), mSelectedItems, mMaxImageWidth, mMaxFileLength);
                        }

                        @Override
                        protected void onPostExecute(List<PickPhotoItem> pickPhotoItems) {
                            super.onPostExecute(pickPhotoItems);

                            // Broken images are dropped; a result that AppUtil.isValidList rejects
                            // leaves this list empty, and an empty list is still posted.
                            ArrayList<PickPhotoItem> photoItems = new ArrayList<>();

                            if (AppUtil.isValidList(pickPhotoItems)) {
                                for (PickPhotoItem photoItem : pickPhotoItems) {
                                    if (!photoItem.isImageBroken()) {
                                        photoItems.add(photoItem);
                                    }
                                }
                            }

                            // Posted sticky and before the completion message, so a subscriber
                            // that registers later still receives the action.
                            if (AppUtil.isUwantsApp() && AppUtil.isValidStr(mAction)) {
                                EventBus.getDefault().postSticky(new UserProfileFragment.ActionTrigger(mAction));
                            }

                            mProgressView.setVisibility(View.GONE);
                            // The picks leave this screen only through this event; nothing is
                            // returned to the caller directly.
                            EventBus.getDefault().post(new PickPhotoActivity.PickPhotoCompleteMsg(photoItems));
                        }

                    }.execute();
                }

                return false;
            }
        });
        mProgressView = getView().findViewById(R.id.progressView);

        mGridView = getView().findViewById(R.id.gvPhotos);

        // The saved bundle is restored before the query, so restored items skip the MediaStore
        // read. After the process was killed only savedInstanceState is left.
        initBundleViewModel(this);
        restoreStates(getSavedBundleFromViewModel() != null ? getSavedBundleFromViewModel() : savedInstanceState);

        // Runs only when neither the caller nor the restored state supplied a list.
        if (mPhotoItems == null) {
            List<PickPhotoItem> photos = new ArrayList<>();
            try {
                String[] projection = new String[] { MediaStore.MediaColumns.DATA, MediaStore.Images.Media._ID };
                // Rows come back sorted by _ID ascending and only the file path and ID are read.
                Cursor cursor = getLifecycleActivity().managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.Media._ID);

                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        PickPhotoItem pickPhotoItem = new PickPhotoItem();
                        pickPhotoItem.imageID = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        pickPhotoItem.sdcardPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                        photos.add(pickPhotoItem);
                    }
                }
            } catch (Exception exception) {
                // A failing query or row keeps whatever rows were read before the failure, so the
                // grid may be partial or empty instead of crashing.
                exception.printStackTrace();
            }

            // Reversal turns ascending _ID order into descending, so IDs 3, 5, 9 are shown as 9,
            // 5, 3.
            Collections.reverse(photos);
            mPhotoItems = photos;
        }

        // Built once per fragment instance, so a view recreated on the same instance reuses the
        // existing adapter.
        if (mAdapter == null) {
            mAdapter = new PhotoAdapter(getLifecycleActivity(), -1, mPhotoItems);
        }
        mGridView.setAdapter(mAdapter);

        // Restores the scroll position saved by onSaveInstanceState or onStop.
        if (mLastPosition >= 0) {
            mGridView.setSelection(mLastPosition);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle bundle = new Bundle();
        // Copies into ArrayList because mPhotoItems is typed as List and putSerializable needs a
        // Serializable value.
        bundle.putSerializable("SAVED_PHOTO_ITEMS", new ArrayList<>(mPhotoItems));
        bundle.putSerializable("SAVED_SELECTED_ITEMS", new ArrayList<>(mSelectedItems));
        bundle.putInt("SAVED_MAX_SELECTION", mMaxSelection);
        bundle.putInt("SAVED_MAX_SELECTION_LIMIT", mMaxSelectionLimit);
        bundle.putInt("SAVED_MAX_IMAGE_WIDTH", mMaxImageWidth);
        bundle.putInt("SAVED_MAX_FILE_LENGTH", mMaxFileLength);
        if (mGridView != null) {
            // Read only while a grid exists; otherwise the key is left out and restoreStates falls
            // back to -1.
            mLastPosition = mGridView.getFirstVisiblePosition();
            bundle.putInt("SAVED_LAST_POSITION", mLastPosition);
        }
        bundle.putBoolean("SAVED_MULTI_SELECTION", mMultiSelection);
        bundle.putString("SAVED_ACTION", mAction);

        // The whole bundle lives in the ViewModel, which survives configuration changes but not
        // process death. outState keeps the rest without the lists: the photos are read again,
        // and the selection starts empty, as restored items would not match the new ones.
        outState.putAll(bundle);
        // Dropping the list here is what makes a restored fragment run the MediaStore query again.
        outState.remove("SAVED_PHOTO_ITEMS");
        outState.putSerializable("SAVED_SELECTED_ITEMS", new ArrayList<PickPhotoItem>());
        // The full bundle, lists included, is the one handed to the ViewModel.
        saveBundleViewModel(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGridView != null) {
            // Recorded here too, so a view rebuilt on the same instance without a state save still
            // scrolls back.
            mLastPosition = mGridView.getFirstVisiblePosition();
        }
    }

    public void restoreStates(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Keys must match onSaveInstanceState. The transition name is not saved, so a
            // recreated fragment keeps its field default.
            mPhotoItems = (List<PickPhotoItem>) savedInstanceState.getSerializable("SAVED_PHOTO_ITEMS");
            mSelectedItems = (ArrayList<PickPhotoItem>) savedInstanceState.getSerializable("SAVED_SELECTED_ITEMS");
            // getInt returns 0 for a missing key, so these two fall back to zero rather than to
            // the current field values.
            mMaxSelection = savedInstanceState.getInt("SAVED_MAX_SELECTION");
            mMaxSelectionLimit = savedInstanceState.getInt("SAVED_MAX_SELECTION_LIMIT");
            // Missing keys keep the current values, which here are the field defaults or what
            // newInstance set.
            mMaxImageWidth = savedInstanceState.getInt("SAVED_MAX_IMAGE_WIDTH", mMaxImageWidth);
            mMaxFileLength = savedInstanceState.getInt("SAVED_MAX_FILE_LENGTH", mMaxFileLength);
            mLastPosition = savedInstanceState.getInt("SAVED_LAST_POSITION", -1);
            mMultiSelection = savedInstanceState.getBoolean("SAVED_MULTI_SELECTION", true);
            mAction = savedInstanceState.getString("SAVED_ACTION", null);
        }
    }

    /**
     * Does nothing when the ViewModel was never initialised; in debug builds it logs every key
     * stored.
     */
    public void saveBundleViewModel(Bundle savedInstanceState) {
        if (mBundleViewModel != null) {
            mBundleViewModel.bundle = savedInstanceState;

            if (TUtil.isDebugging()) {
                TUtil.log("BundleViewModel", ForumHelper.newBuilderFromString("--- START --- @").append(this.getClass().getSimpleName()).toString());
                for (String key : savedInstanceState.keySet()) {
                    TUtil.log("BundleViewModel", String.format("- %s", key));
                }
                TUtil.log("BundleViewModel", ForumHelper.newBuilderFromString("--- END --- @").append(this.getClass().getSimpleName()).toString());
            }
        }
    }

    /**
     * Cells come from mPhotoItems, the list passed in, and selection state from the fragment's
     * mSelectedItems.
     */
    public class PhotoAdapter extends ArrayAdapter<PickPhotoItem> {
        public ListMode listMode = ListMode.Select;

        public PhotoAdapter(Context context, int resource, List<PickPhotoItem> list) {
            // The resource id of -1 is never inflated, since getView inflates R.layout.cell_photo
            // itself.
            super(context, resource, list);
        }

        @Override
        public boolean hasStableIds() {
            // Ids are not stable because they are path hashes, which can collide, and the backing
            // list can change.
            return false;
        }

        @Override
        public long getItemId(int position) {
            if (position < 0) {
                // just return something not so used
                return Integer.MIN_VALUE;
            }

            // Derived from the file path, so the same image keeps its id even if its position
            // changes.
            return getItem(position).sdcardPath.hashCode();
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PhotoViewHolder finalVH;

            // Holder pattern: a new cell is inflated and its child views cached in the tag once;
            // recycled cells reuse the tag.
            if (convertView == null) {
                convertView = ForumHelper.inflateView(parent, R.layout.cell_photo, parent, false);

                PhotoViewHolder vh = new PhotoViewHolder();
                vh.image = (ImageView) convertView.findViewById(R.id.image);
                vh.imageContainer = convertView.findViewById(R.id.imageContainer);
                vh.checkBox = convertView.findViewById(R.id.checkbox);
                vh.tvCheckbox = (TextView) convertView.findViewById(R.id.tvCheckbox);
                vh.imgCheckbox = (ImageView) convertView.findViewById(R.id.imgCheckbox);
                convertView.setTag(vh);
            }

            finalVH = (PhotoViewHolder) convertView.getTag();
            finalVH.checkBox.setVisibility(listMode == ListMode.Normal ? View.GONE : View.VISIBLE);

            // One-based rank in the selection, 0 when not selected; with [A, B, C] selected, C's
            // cell shows 3.
            final int selectedNum = mSelectedItems.indexOf(getItem(position)) + 1;
            finalVH.checkBox.setSelected(selectedNum > 0);

            finalVH.tvCheckbox.setText(selectedNum > 0 ? ForumHelper.concatIntString(selectedNum, "") : null);
            // In single-selection mode the rank number is hidden and the checkbox shows the
            // single-choice image instead.
            if (!mMultiSelection) {
                finalVH.tvCheckbox.setVisibility(View.INVISIBLE);
                finalVH.imgCheckbox.setImageResource(R.drawable.photo_checkbox_single);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Other positions get an empty name so a recycled cell does not keep the shared
                // element name from position 0.
                finalVH.image.setTransitionName((position == 0) ? mTransName : "");
                finalVH.imageContainer.setTransitionName("trans" + position);
            }
            // Clearing the old bitmap keeps a recycled cell from showing the previous photo until
            // Glide delivers the new one.
            finalVH.image.setImageBitmap(null);
            finalVH.imageContainer.setBackgroundResource(R.color.transparent);
            finalVH.tag = position;

            finalVH.imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The return and exit transitions are set on this fragment before the viewer
                    // opens, so they apply when it closes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        TransitionSet tdSet = new TransitionSet();
                        tdSet.addTransition(new ChangeImageTransform());
                        tdSet.addTransition(new ChangeBounds());
                        tdSet.setDuration(300);
                        setSharedElementReturnTransition(tdSet);
                        setExitTransition(TransitionInflater.from(getLifecycleActivity()).inflateTransition(android.R.transition.fade));
                    }

                    // The live lists and the tapped view are posted, so the receiver sees the same
                    // selection this grid edits.
                    EventBus.getDefault().post(new PickPhotoActivity.ShowPhotoViewerMsg(mPhotoItems, mSelectedItems, position, view));
                }
            });

            finalVH.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1f, .95f, 1f, .95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
                    scaleAnimation.setInterpolator(new DecelerateInterpolator());
                    scaleAnimation.setDuration(50);
                    scaleAnimation.setRepeatCount(1);
                    scaleAnimation.setRepeatMode(Animation.REVERSE);
                    finalVH.imageContainer.startAnimation(scaleAnimation);

                    // The checkbox flips at once for feedback; notifyDataSetChanged below redraws
                    // it from mSelectedItems, which undoes the flip when the cap refuses a pick.
                    finalVH.checkBox.setSelected(!finalVH.checkBox.isSelected());

                    // Decided from the list rather than the checkbox, since the checkbox was just
                    // flipped.
                    boolean isChecking = mSelectedItems.indexOf(mPhotoItems.get(position)) < 0;

                    if (mMultiSelection) {
                        // With mMaxSelection 3 and three photos picked, a fourth tick shows the
                        // dialog and leaves the list unchanged, while unticking still works.
                        if (isChecking && mSelectedItems.size() >= mMaxSelection) {
                            AppUtil.showDlg(getLifecycleActivity(), getString(R.string.xd_createPost_attachmentsNoMoreThan, mMaxSelectionLimit));
                        } else {
                            if (isChecking) {
                                mSelectedItems.add(mPhotoItems.get(position));
                            } else {
                                mSelectedItems.remove(mPhotoItems.get(position));
                            }
                        }
                    } else {
                        if (isChecking) {
                            // Single-selection mode replaces any earlier pick instead of refusing
                            // the new one.
                            mSelectedItems.clear();
                            mSelectedItems.add(mPhotoItems.get(position));
                        } else {
                            mSelectedItems.remove(mPhotoItems.get(position));
                        }
                    }

                    // Every cell is redrawn so ranks renumber: unticking A from [A, B, C] makes B
                    // 1 and C 2.
                    mAdapter.notifyDataSetChanged();
                }
            });

            if (parent.getContext() != null && getItem(position) != null) {
                // Loaded centre-cropped through the application context; the checkbox becomes
                // visible once the bitmap is set.
                Glide.with(parent.getContext().getApplicationContext()).load(getItem(position).getSdcardPath()).asBitmap().centerCrop().into(new BitmapImageViewTarget(finalVH.image) {
                    @Override
                    public void setResource(Bitmap resource) {
                        if (finalVH != null) {
                            finalVH.checkBox.setVisibility(View.VISIBLE);
                            finalVH.image.setImageBitmap(resource);
                        }
                    }
                });
            }

            return convertView;
        }

        /**
         * The position is stored in the inherited tag field in getView.
         */
        public class PhotoViewHolder extends LocalImageLoader.TagViewHolder {
            public ImageView image;
            public View imageContainer;
            public View checkBox;
            public TextView tvCheckbox;
            public ImageView imgCheckbox;
        }
    }


    //=========================================================================================
    // get/set
    //=========================================================================================

    public void setMaxFileLength(int mMaxFileLength) {
        this.mMaxFileLength = mMaxFileLength;
    }

    public void setMaxImageWidth(int maxImageWidth) {
        this.mMaxImageWidth = maxImageWidth;
    }

    public void setTransName(String transName) {
        this.mTransName = transName;
    }

    public void setMaxSelection(int maxSelection) {
        this.mMaxSelection = maxSelection;
    }

    public void setMaxSelectionLimit(int maxSelectionLimit) {
        this.mMaxSelectionLimit = maxSelectionLimit;
    }

    public void setMultiSelection(boolean multiSelection) {
        mMultiSelection = multiSelection;
    }

    public void setPhotoItems(List<PickPhotoItem> photoItems) {
        this.mPhotoItems = photoItems;
    }

    public void setAction(String action) {
        // Logged on every call, including a null action.
        TUtil.log("PickPhotoFragment setAction " + action);
        this.mAction = action;
    }
}
