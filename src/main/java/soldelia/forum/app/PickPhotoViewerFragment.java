/*
 * Shows the picked photos as full-screen swipeable pages, with a checkbox that adds the visible
 * photo to a shared selection list or removes it from that list. newInstance stores the inputs
 * through the setters. onCreateView inflates the layout, and onActivityCreated then wires the
 * pager, the checkbox badge, the page listener and the click handler. The badge number is the
 * photo's one-based place in mSelectedItems. The setters must run before onActivityCreated,
 * because that method dereferences both lists.
 */
package soldelia.forum.app;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.util.List;

import soldelia.forum.dto.PickPhotoItem;
import soldelia.forum.util.AppUtil;

import uk.co.senab.photoview.PhotoView;

import unnamed.ForumHelper;

public class PickPhotoViewerFragment extends BaseFragment
{
    /**
     * mPhotoItems backs the pager, and mSelectedItems is kept in the order photos were picked,
     * which sets each photo's badge number.
     */
    public List<PickPhotoItem> mPhotoItems;
    public List<PickPhotoItem> mSelectedItems;
    /**
     * Starts as the page to open on, then onPageSelected overwrites it so the click handler acts
     * on the visible page.
     */
    public int                 mCurrentPosition    = 0;
    public String              mTransitionName;
    public View                checkBox;
    public ImageView           imgCheckbox;
    public TextView            tvCheckbox;
    public ViewPager           viewPager;
    /**
     * Only the dialog text uses mMaxSelectionLimit; the cap that is actually checked is
     * mMaxSelection.
     */
    public int                 mMaxSelectionLimit  = 5;
    public int                 mMaxSelection       = 5;
    /**
     * When false, checking a photo replaces the current selection instead of adding to it.
     */
    public boolean             mMultiSelection     = true;

    public interface ViewPagerScrollListener {
        void onPageSelected(int position);
    }

    /**
     * Each page is a RelativeLayout wrapping a PhotoView, and that root view is also the key
     * object the pager passes back.
     */
    public class ViewPagerAdapter extends PagerAdapter
    {
        public List<PickPhotoItem> photoItems;

        public ViewPagerAdapter(List<PickPhotoItem> photoItems) {
            super();
            this.photoItems = photoItems;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Holds because instantiateItem returns the root view itself as the key.
            return view == object;
        }

        @Override
        public int getCount() {
            return (photoItems == null) ? 0 : photoItems.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the root that instantiateItem added, which also drops its image view.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A PhotoView lets the user pinch-zoom and pan each photo.
            ImageView imageView = new PhotoView(container.getContext());
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setId(R.id.imgCellImageViewer);

            RelativeLayout root = new RelativeLayout(container.getContext());
            root.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            root.addView(imageView);
            container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Loading through the application context keeps the Glide request independent of this
            // fragment's lifecycle; the placeholder shows until the file at sdcardPath is decoded.
            Glide.with(container.getContext().getApplicationContext())
                    .load(photoItems.get(position).sdcardPath)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .dontAnimate()
                    .placeholder(R.drawable.empty_image)
                    .into(imageView);

            return root;
        }
    }

    /**
     * maxSelection becomes the enforced cap, while maxAttachmentSizeLimit only feeds the limit
     * dialog text.
     */
    public static PickPhotoViewerFragment newInstance(List<PickPhotoItem> photoItems, List<PickPhotoItem> selectedItems, int position, boolean isMultiSelection, int maxSelection, String sharedElementTransitionName, int maxAttachmentSizeLimit) {
        PickPhotoViewerFragment fragment = new PickPhotoViewerFragment();
        fragment.setPhotoItems(photoItems);
        fragment.setSelectedItems(selectedItems);
        fragment.setCurrentPosition(position);
        fragment.setTransitionName(sharedElementTransitionName);
        fragment.setMaxSelection(maxSelection);
        fragment.setMaxSelectionLimit(maxAttachmentSizeLimit);
        fragment.setMultiSelection(isMultiSelection);
        return fragment;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Init screen density.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = getLifecycleActivity().getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);

        checkBox     = getView().findViewById(R.id.checkbox);
        tvCheckbox   = getView().findViewById(R.id.tvCheckbox);
        imgCheckbox  = getView().findViewById(R.id.imgCheckbox);

        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        viewPager.setAdapter(new ViewPagerAdapter(mPhotoItems));
        // This must follow setAdapter, since the pager needs the adapter's count to accept the
        // index.
        viewPager.setCurrentItem(mCurrentPosition);
        // Keeps one page on each side alive, so adjacent photos are already loaded when swiping.
        viewPager.setOffscreenPageLimit(1);

        // setTransitionName exists only from Lollipop on, which is why the NewApi lint is
        // suppressed above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            viewPager.setTransitionName(mTransitionName);

        // indexOf returns -1 for an unselected photo, so pos is 0 and the box is unchecked; if the
        // photo is second in the selection, pos is 2 and the badge reads 2.
        int pos = mSelectedItems.indexOf(mPhotoItems.get(mCurrentPosition))+1;
        checkBox.setSelected(pos > 0);
        tvCheckbox.setText((pos > 0) ? ForumHelper.concatIntString(pos, "") : null);

        // Single mode shows no number and swaps in a single-choice checkbox image.
        if (! mMultiSelection)
        {
            tvCheckbox.setVisibility(View.INVISIBLE);
            imgCheckbox.setImageResource(R.drawable.photo_checkbox_single);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageSelected(int position) {
                // Refreshes the badge for the new page, since numbers may have shifted after
                // removals made on other pages.
                mCurrentPosition        = position;
                int selectionNumber     = mSelectedItems.indexOf(mPhotoItems.get(mCurrentPosition))+1;
                checkBox.setSelected(selectionNumber > 0);
                tvCheckbox.setText((selectionNumber > 0) ? ForumHelper.concatIntString(selectionNumber, "") : null);
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Item Clicked. Select and Unselect it.
                int position    = mCurrentPosition;
                // checked is the state this click asks for, not the current state.
                boolean checked = ! checkBox.isSelected();

                if (mMultiSelection)
                {
                    // With mMaxSelection 5 and five photos already selected, a check opens the
                    // dialog and leaves everything unchanged, but an uncheck still goes through.
                    if (checked && mSelectedItems.size() >= mMaxSelection)
                        AppUtil.showDlg(getLifecycleActivity(), getString(R.string.xd_createPost_attachmentsNoMoreThan, mMaxSelectionLimit));
                    else
                    {
                        checkBox.setSelected(checked);
                        if (checked)
                            mSelectedItems.add(mPhotoItems.get(position));
                        else
                            mSelectedItems.remove(mPhotoItems.get(position));
                    }
                }
                else
                {
                    // Checking in single mode clears earlier picks first, so this photo becomes
                    // the whole selection.
                    if (checked)
                    {
                        mSelectedItems.clear();
                        mSelectedItems.add(mPhotoItems.get(position));
                    }
                    else
                        mSelectedItems.remove(mPhotoItems.get(position));
                }

                // The box and badge are recomputed from the list rather than from checked, so a
                // refused check stays unchecked. A removal renumbers later photos, and those
                // badges update when their pages are selected.
                int selectionNumber = mSelectedItems.indexOf(mPhotoItems.get(mCurrentPosition))+1;
                checkBox.setSelected(selectionNumber > 0);
                tvCheckbox.setText((selectionNumber > 0) ? ForumHelper.concatIntString(selectionNumber, "") : null);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false lets the fragment manager attach the view itself.
        return inflater.inflate(R.layout.fragment_photo_picker_viewer, container, false);
    }

    public void setCurrentPosition(int currentPosition) {
        this.mCurrentPosition = currentPosition;
    }
    public void setMaxSelection(int maxSelection) {
        this.mMaxSelection = maxSelection;
    }
    public void setMaxSelectionLimit(int maxSelectionLimit) {
        this.mMaxSelectionLimit = maxSelectionLimit;
    }
    public void setMultiSelection(boolean multiSelection) {
        this.mMultiSelection = multiSelection;
    }
    public void setPhotoItems(List<PickPhotoItem> photoItems) {
        this.mPhotoItems = photoItems;
    }
    /**
     * Stores the caller's list as given, so the adds and removes made here act on that same list.
     */
    public void setSelectedItems(List<PickPhotoItem> selectedItems) {
        this.mSelectedItems = selectedItems;
    }
    public void setTransitionName(String transitionName) {
        this.mTransitionName = transitionName;
    }
}
