/*
 * Lets the user choose a decorative overlay to draw over their circular avatar, picking from tabs
 * of overlays fetched from the server. onViewCreated binds the views and takes the current overlay
 * from the arguments, or reloads member info to get it, and then calls init(). init() loads the
 * avatar, requests the tab list, builds the tab strip, restores the saved tab and overlay, and
 * calls clickOnTab, which installs an OverLayAdapter for that tab. Overlay taps and the random and
 * default buttons all write mSelectedOverlayId and redraw the mask, and the adapter is refreshed
 * so the highlighted item follows. fireConfirm sends mSelectedTabId and mSelectedOverlayId to the
 * server and finishes the activity once member info has been reloaded.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.Random;

import soldelia.forum.dto.TAvatarOverlay;
import soldelia.forum.dto.TAvatarOverlayWrapper;
import soldelia.forum.dto.TAvatarTab;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.RecyclerItemClickListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.TUtil;

/**
 * Implements View.OnClickListener only for tvRandom and tvDefault, which onViewCreated registers
 * with this; the cancel and confirm buttons get their own anonymous listeners in init().
 */
public class AvatarDecorationFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = AvatarDecorationFragment.class.getSimpleName();
    /**
     * Argument key that newInstance writes and onViewCreated reads back.
     */
    private static final String ARGS_EXTRA_AVATAR = "ARGS_EXTRA_AVATAR";
    public static final String ACTION_RESUME_AVATAR_OVERLAY = "ACTION_RESUME_AVATAR_OVERLAY";
    
    public ImageView imgAvatar;
    public ImageView imgMask;
    public ImageView btnCancel;
    public ImageView btnConfirm;
    public TextView tvHeaderTitle;
    public TextView tvDefault;
    public TextView tvRandom;
    public TextView tvAvailableDesc;
    public LinearLayout llTab;
    public RecyclerView rvOverlay;
    
    public View rightShadow;
    public View dimCoverLayer;
    
    /**
     * Holds the overlay currently applied to the member: its original avatar URL, tab id and
     * overlay id. init() uses it to restore the selection.
     */
    public TAvatarOverlay mAvatarOverlay;
    
    public TAvatarOverlayWrapper mAvatarOverlayWrapper;
    /**
     * Holds the non-null tabs from the response in order, matching the child order added to llTab,
     * so one index (mSelectedTab) addresses both.
     */
    public ArrayList<TAvatarTab> mExistTabList = new ArrayList<>();
    /**
     * -1 means no tab is selected; ViewGroup.getChildAt(-1) returns null, so the first clickOnTab
     * has no old tab to dim.
     */
    public int mSelectedTab = -1;
    public String mSelectedTabId = null;
    /**
     * "-1" is the no-overlay value: tvDefault sets it, fireConfirm sends it when the id is empty,
     * and it matches no item's id, so no item is highlighted while it is set.
     */
    public String mSelectedOverlayId = "-1";
    public OverLayAdapter mOverLayAdapter;
    /**
     * Position of the restored overlay inside its tab's list. clickOnTab uses it once to scroll
     * there and then resets it to -1.
     */
    public int mDefaultPos = -1;
    
    /**
     * Stores the overlay as a Serializable argument so it is still available if the fragment is
     * recreated.
     */
    public static AvatarDecorationFragment newInstance(TAvatarOverlay avatarOverlay) {
        Bundle args = new Bundle();
        AvatarDecorationFragment fragment = new AvatarDecorationFragment();
        args.putSerializable(ARGS_EXTRA_AVATAR, avatarOverlay);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Switches the visible tab. It dims the old child, highlights the new one and records it, then
     * sets the header text, installs a new adapter built from the tab's overlays, and shows the
     * dim layer and description when the tab is locked.
     */
    public final void clickOnTab(int newPos, final TAvatarTab tab) {
        final int oldPos = mSelectedTab;
        if (llTab != null) {
            TUtil.log(TAG, String.format(" >>> updateTabLayout " +
                    "oldPos %s , newPos %s , llTab.getChildCount %s ",
                    oldPos,
                    newPos,
                    llTab.getChildCount()));
            // oldPos is read before setSelectedTab overwrites mSelectedTab a few lines below.
            View oldTab = llTab.getChildAt(oldPos);
            if (oldTab != null) {
                handleTabSelected(oldTab, false);
            }
            View newTab = llTab.getChildAt(newPos);
            if (newTab != null) {
                // The selection is recorded only when a child exists at newPos, and tab must be
                // non-null here because its id is read.
                setSelectedTab(newPos, tab.getTabId());
                handleTabSelected(newTab, true);
            }
        }
        if (tab != null) {
            final String tabDesc = tab.getTabTitle();
            if (tvHeaderTitle != null) {
                tvHeaderTitle.setText(tabDesc);
            }
            // When the tab has no valid overlay list, the previous adapter and dim state are left
            // unchanged.
            if (AppUtil.isValidList(tab.getOverlayList())) {
                mOverLayAdapter = new OverLayAdapter(tab, tab.getOverlayList());
                rvOverlay.setAdapter(mOverLayAdapter);
                // Example: if the restored overlay sat at index 3 of 5, the list scrolls to 3 and
                // mDefaultPos becomes -1, so later tab switches do not scroll again.
                if (mDefaultPos >= 0 && mDefaultPos < mOverLayAdapter.getItemCount()) {
                    scrollToSelectedOverlayItem(mDefaultPos);
                    mDefaultPos = -1;
                }
                if (dimCoverLayer != null) {
                    // Only a tab whose availability is "1" hides the dim layer and the locked
                    // description.
                    dimCoverLayer.setVisibility(isTabAvailable(tab) ? View.GONE : View.VISIBLE);
                }
                if (tvAvailableDesc != null) {
                    tvAvailableDesc.setVisibility(isTabAvailable(tab) ? View.GONE : View.VISIBLE);
                    // The description text is replaced only when the tab supplies one; otherwise
                    // the earlier text stays.
                    if (AppUtil.isValidStr(tab.getTabDesc())) {
                        tvAvailableDesc.setText(tab.getTabDesc());
                    }
                }
            }
        }
    }
    
    /**
     * Highlights a tab cell: the selected icon is scaled to 1.3 at full opacity, others go back to
     * 1.0 at half opacity, and the top divider is hidden under the selected cell.
     */
    public final void handleTabSelected(View view, boolean isSelected) {
        View selectedView = view.findViewById(R.id.imgTab);
        scaleIcon(selectedView, isSelected, 1.3f);
        if (selectedView != null) {
            selectedView.setAlpha(isSelected ? 1f : 0.5f);
        }
        View topDivider = view.findViewById(R.id.topDivider);
        if (topDivider != null) {
            topDivider.setVisibility(isSelected ? View.INVISIBLE : View.VISIBLE);
        }
    }
    
    /**
     * Must run after onViewCreated has bound the views, because rvOverlay is used without a null
     * check. The layout manager and touch listener are attached before any adapter exists, and the
     * tab request comes last because its callback calls clickOnTab on these views.
     */
    public final void init() {
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getLifecycleActivity().supportFinishAfterTransition();
                }
            });
        }
        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fireConfirm();
                }
            });
        }
        
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvOverlay.setLayoutManager(layoutManager);
        rvOverlay.addOnItemTouchListener(mRecyclerItemClickListener);
        if (imgAvatar != null) {
            // Loads the avatar only when the URL is non-null and passes AppUtil.isValidStr.
            if (mAvatarOverlay != null && mAvatarOverlay.getOriginalAvatar() != null && AppUtil.isValidStr(mAvatarOverlay.getOriginalAvatar())) {
                Glide.with(getLifecycleActivity())
                        .load(mAvatarOverlay.getOriginalAvatar())
                        .asBitmap()
                        .centerCrop()
                        .dontAnimate()
                        .into(new BitmapImageViewTarget(imgAvatar) {
                            // Lets the base target set the bitmap first, then replaces it with a
                            // circular drawable built from the same bitmap.
                            @Override
                            public void setResource(Bitmap resource) {
                                super.setResource(resource);
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                imgAvatar.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }
        }
        
        // Requests the tab and overlay data. The response listener rebuilds the tab strip and
        // restores the selection; failures go to ToastErrorListener.
        TPhoneService.newInstance(this).getAvatarOverlay(new Response.Listener<TAvatarOverlayWrapper>() {
            @Override
            public void onResponse(TAvatarOverlayWrapper response) {
                if (response != null) {
                    mAvatarOverlayWrapper = response;
                    TAvatarTab theTab = null;
                    if (llTab != null) {
                        if (AppUtil.isValidList(mAvatarOverlayWrapper.getTablist())) {
                            // Clears the old children before inflating new ones, so child indices
                            // start again at 0.
                            llTab.removeAllViews();
                            for (int i = 0; i < mAvatarOverlayWrapper.getTablist().size(); i++) {
                                final TAvatarTab tab = mAvatarOverlayWrapper.getTablist().get(i);
                                if (tab != null) {
                                    mExistTabList.add(tab);
                                    View tabLayout = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_avatar_overlay_tab, null);
                                    ImageView imgTab = tabLayout.findViewById(R.id.imgTab);
                                    Glide.with(getLifecycleActivity())
                                            .load(tab.getTabImage())
                                            .asBitmap()
                                            .dontAnimate()
                                            .into(imgTab);
                                    // Copies the index into a final for the listener. Tapping the
                                    // tab that is already selected does nothing.
                                    final int pos = i;
                                    tabLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            TUtil.log(TAG, " >>>> initTabList tab onClick pos " + pos);
                                            if (mSelectedTab != pos) {
                                                clickOnTab(pos, tab);
                                            }
                                        }
                                    });
                                    
                                    llTab.addView(tabLayout);
                                }
                            }
                        }
                    }
                    
                    // Restores the earlier choice. If the saved overlay names a tab id, the
                    // matching tab is selected, and the overlay with the saved id sets mDefaultPos
                    // and the mask. Otherwise the first tab is chosen with no overlay. Example:
                    // tabs "a" and "b", saved tab "b" with its overlay at index 2 gives
                    // mSelectedTab 1 and mDefaultPos 2, then clickOnTab highlights "b" and scrolls
                    // to 2.
                    if (mAvatarOverlay != null) {
                        if (mAvatarOverlayWrapper != null && mExistTabList != null) {
                            if (AppUtil.isValidStr(mAvatarOverlay.getTabId())) {
                                for (int i = 0; i < mExistTabList.size(); i++) {
                                    TAvatarTab tab = mExistTabList.get(i);
                                    if (tab != null &&
                                            tab.getTabId() != null) {
                                        if (tab.getTabId().equals(mAvatarOverlay.getTabId())) {
                                            theTab = tab;
                                            setSelectedTab(i, tab.getTabId());
                                            if (AppUtil.isValidList(tab.getOverlayList())) {
                                                for (int j = 0; j < tab.getOverlayList().size(); j++) {
                                                    TAvatarOverlay overlay = tab.getOverlayList().get(j);
                                                    if (overlay != null &&
                                                            overlay.getOverlayId() != null &&
                                                            AppUtil.isValidStr(mAvatarOverlay.getOverlayId()) &&
                                                            overlay.getOverlayId().equals(mAvatarOverlay.getOverlayId())) {
                                                        mSelectedOverlayId = overlay.getOverlayId();
                                                        mDefaultPos = j;
                                                        updateOverlayMask(overlay.getOverlayImage());
                                                        // The break ends only the overlay search. The tab
                                                        // loop keeps going, so with duplicate tab ids the
                                                        // last matching tab is the one selected.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (!mExistTabList.isEmpty()) {
                                theTab = mExistTabList.get(0);
                                setSelectedTab(0, theTab.getTabId());
                                mSelectedOverlayId = "-1";
                            }
                            // If no tab id matched, theTab is still null and mSelectedTab keeps
                            // its earlier value, so this call changes no tab or adapter.
                            clickOnTab(mSelectedTab, theTab);
                        }
                    }
                }
            }
        }, new ToastErrorListener(getLifecycleActivity()));
    }
    
    /**
     * Only the exact string "1" counts as available; a null tab or any other value means locked.
     */
    public final boolean isTabAvailable(TAvatarTab tab) {
        return tab != null && "1".equals(tab.getTabAvailable());
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDefault:
                // Default clears the selection and rebinds the list so no item is highlighted. It
                // refreshes the adapter itself because updateOverlayMask(null) returns before its
                // own refresh.
                mSelectedOverlayId = "-1";
                if (mOverLayAdapter != null) {
                    mOverLayAdapter.notifyDataSetChanged();
                }
                updateOverlayMask(null);
                break;
            
            case R.id.tvRandom:
                // The random choice needs the tab response to have arrived.
                if (mAvatarOverlayWrapper == null || mExistTabList == null) {
                    return;
                }
                int tabSize = mExistTabList.size();
                // The random pick stays inside the current tab and is allowed only when that tab
                // is available.
                int ranTab = mSelectedTab;
                TAvatarTab tab = ranTab >= 0 && ranTab < tabSize ? mExistTabList.get(ranTab) : null;
                if (tab != null && AppUtil.isValidList(tab.getOverlayList()) && isTabAvailable(tab)) {
                    Random ranOverlayGen = new Random();
                    // nextInt(size) gives a uniform index from 0 to size-1; for a tab of 5
                    // overlays that is 0 to 4.
                    int ranOverLay = ranOverlayGen.nextInt(tab.getOverlayList().size());
                    TAvatarOverlay ranOverlay = tab.getOverlayList().get(ranOverLay);
                    if (ranOverlay != null) {
                        mSelectedOverlayId = ranOverlay.getOverlayId();
                    }
                    TUtil.log(TAG, String.format(" >>>> ranMask ranTab %s , ranOverLay %s ", ranTab, ranOverLay));
                    // The id is set before clickOnTab because the new adapter reads
                    // mSelectedOverlayId when it binds. The scroll and mask then follow the same
                    // index.
                    clickOnTab(ranTab, tab);
                    scrollToSelectedOverlayItem(ranOverLay);
                    updateOverlayMask(ranOverlay.getOverlayImage());
                }
        }
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false so the inflated layout is not attached to the container; the fragment
        // manager attaches it.
        return inflater.inflate(R.layout.fragment_avatar_decoration, container, false);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Takes the overlay from the arguments when present. Otherwise mAvatarOverlay stays null
        // and member info is reloaded below.
        if (getArguments() != null && getArguments().getSerializable(ARGS_EXTRA_AVATAR) != null) {
            setmAvatarOverlay((TAvatarOverlay) getArguments().getSerializable(ARGS_EXTRA_AVATAR));
        }
        imgAvatar = getView().findViewById(R.id.imgAvatar);
        imgMask = getView().findViewById(R.id.imgMask);
        HorizontalScrollView scrollviewTabList = getView().findViewById(R.id.scrollviewTabList);
        llTab = getView().findViewById(R.id.tabContainer);
        rvOverlay = getView().findViewById(R.id.rvOverlay);
        tvHeaderTitle = getView().findViewById(R.id.tvHeaderTitle);
        btnCancel = getView().findViewById(R.id.btnCancel);
        btnConfirm = getView().findViewById(R.id.btnConfirm);
        tvRandom = getView().findViewById(R.id.tvRandom);
        tvDefault = getView().findViewById(R.id.tvDefault);
        rightShadow = getView().findViewById(R.id.rightShadow);
        dimCoverLayer = getView().findViewById(R.id.dimCoverLayer);
        tvAvailableDesc = getView().findViewById(R.id.tvAvailableDesc);
        
        tvRandom.setOnClickListener(this);
        tvDefault.setOnClickListener(this);
        
        // With no overlay, a wait dialog stays up while member info reloads. init() runs only if
        // the reloaded member has an avatar overlay, so otherwise no tabs are loaded.
        if (mAvatarOverlay == null) {
            AppUtil.showWaitDialog(getLifecycleActivity());
            MyInfoManager.getInstance(getLifecycleActivity()).reload(getLifecycleActivity(),
                    new MyInfoManager.Callbacks() {
                        @Override
                        public void onSyncDone(boolean isSuccess, TMemberWrapper memberWrapper, VolleyError exception) {
                            AppUtil.closeWaitDialog();
                            if (memberWrapper != null && memberWrapper.getMember() != null && memberWrapper.getMember().getAvatarOverlay() != null) {
                                setmAvatarOverlay(memberWrapper.getMember().getAvatarOverlay());
                                init();
                            }
                        }
                    }, TAG);
        } else {
            init();
        }
    }
    
    /**
     * Sends the chosen tab id and overlay id, replacing an empty overlay id with "-1" first. On
     * success it reloads member info and then, whatever the sync result, sets RESULT_OK and
     * finishes. Errors are passed to ToastErrorListener and the screen stays open.
     */
    private void fireConfirm() {
        TUtil.log(TAG, String.format(" >>>>> fireConfirm mSelectedTabId %s, mSelectedOverlayId %s ", mSelectedTabId, mSelectedOverlayId));
        if (!AppUtil.isValidStr(mSelectedOverlayId)) {
            mSelectedOverlayId = "-1";
        }
        TPhoneService.newInstance(getLifecycleActivity()).submitAvatarOverlay(new Response.Listener<TStatusWrapper>() {
            @Override
            public void onResponse(TStatusWrapper response) {
                // The response can arrive after the fragment has left its activity, so the
                // activity is checked before reloading.
                if (getLifecycleActivity() != null) {
                    MyInfoManager.getInstance(getLifecycleActivity()).reload(getLifecycleActivity(), new MyInfoManager.Callbacks() {
                        @Override
                        public void onSyncDone(boolean isSuccess, TMemberWrapper wrapper, VolleyError exception) {
                            getLifecycleActivity().setResult(Activity.RESULT_OK);
                            getLifecycleActivity().supportFinishAfterTransition();
                        }
                    },TAG);
                }
            }
        }, new ToastErrorListener(getLifecycleActivity()),
                mSelectedTabId,
                mSelectedOverlayId);
    }
    
    /**
     * Lists one tab's overlays. Highlighting comes from the fragment's mSelectedOverlayId at bind
     * time, so every selection change must be followed by notifyDataSetChanged.
     */
    public class OverLayAdapter extends RecyclerView.Adapter<OverLayAdapter.OverlayViewHolder> {
        public ArrayList<TAvatarOverlay> overlayList = new ArrayList<>();
        public TAvatarTab tab;
        
        public OverLayAdapter(TAvatarTab tab, ArrayList<TAvatarOverlay> overlayList) {
            this.tab = tab;
            // Keeps the caller's list reference, replacing the empty list from the field
            // initializer.
            this.overlayList = overlayList;
        }
        
        public TAvatarOverlay getItem(int pos) {
            // No bounds check; callers pass adapter positions below getItemCount().
            return AppUtil.isValidList(overlayList) ? overlayList.get(pos) : null;
        }
        
        @Override
        public int getItemCount() {
            return AppUtil.isValidList(overlayList) ? overlayList.size() : 0;
        }
        
        public TAvatarTab getTab() {
            return tab;
        }
        
        @Override
        public void onBindViewHolder(@NonNull OverlayViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            if (AppUtil.isValidList(overlayList)) {
                TAvatarOverlay overlay_ = getItem(position);
                if (overlay_ == null) {
                    return;
                }
                // The right-edge shadow shows when the tab is available and has at least 4
                // overlays: 5 overlays show it, 3 hide it. It is reset on every bind.
                AvatarDecorationFragment.this.rightShadow.setVisibility(overlayList.size() >= 4 && isTabAvailable(tab) ? View.VISIBLE : View.GONE);
                if (holder.imgOverlayIcon != null) {
                    Glide.with(getLifecycleActivity()).load(overlay_.getOverlayIcon())
                            .asBitmap()
                            .dontAnimate()
                            .into(holder.imgOverlayIcon);
                }
                if (holder.tvOverlayTitle != null) {
                    holder.tvOverlayTitle.setText(overlay_.getOverlayName());
                }
                
                // Locked tabs show desaturated icons; the filter is applied only in this branch.
                if (!isTabAvailable(tab)) {
                    //灰度
                    ColorMatrix grayMatrix = new ColorMatrix();
                    grayMatrix.setSaturation(0f);
                    ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(grayMatrix);
                    holder.imgOverlayIcon.setColorFilter(grayFilter);
                }
                
                View selectedView = holder.itemView;
                // mSelectedOverlayId has to be non-null here, since equals is called on it.
                final boolean isSelected = mSelectedOverlayId.equals(overlay_.getOverlayId());
                // The selected cell is scaled to 1.08 at full opacity; the others are scaled 1.0
                // at half opacity.
                scaleIcon(selectedView, isSelected, 1.08f);
                if (selectedView != null) {
                    selectedView.setAlpha(isSelected ? 1f : 0.5f);
                }
            }
        }
        
        @NonNull
        @Override
        public OverlayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_avatar_overlay, parent, false);
            
            return new OverlayViewHolder(layout);
        }
        
        public class OverlayViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgOverlayIcon;
            public TextView tvOverlayTitle;
            
            public OverlayViewHolder(View itemView) {
                super(itemView);
                this.imgOverlayIcon = itemView.findViewById(R.id.imgOverlayIcon);
                this.tvOverlayTitle = itemView.findViewById(R.id.tvOverlayTitle);
            }
        }
    }
    
    /**
     * Scales both axes. An unselected view is set back to 1, so a reused view does not keep an old
     * enlargement.
     */
    public final void scaleIcon(View selectedView, boolean isSelected, float scale) {
        if (selectedView == null) {
            return;
        }
        selectedView.setScaleY(isSelected ? scale : 1);
        selectedView.setScaleX(isSelected ? scale : 1);
    }
    
    /**
     * Handles taps on overlay items. Taps on a locked tab return false without selecting anything.
     * On an available tab the tapped overlay's id becomes mSelectedOverlayId and its image is
     * shown as the mask.
     */
    public RecyclerItemClickListener mRecyclerItemClickListener = new RecyclerItemClickListener(getContext(), false,
            new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public boolean onItemClick(View view, int position) {
                    TUtil.log(TAG, String.format(" >>>> mRecyclerItemClickListener " +
                                    "mOverLayAdapter != null %s, " +
                                    "mOverLayAdapter.getItem(position) != null %s",
                            mOverLayAdapter != null,
                            mOverLayAdapter.getItem(position) != null));
                    if (mOverLayAdapter != null) {
                        if (!isTabAvailable(mOverLayAdapter.getTab())) {
                            return false;
                        }
                        if (mOverLayAdapter.getItem(position) != null) {
                            TUtil.log(TAG, String.format(" >>>> mRecyclerItemClickListener " +
                                            "mSelectedOverlayId %s, " +
                                            " position %s",
                                    mSelectedOverlayId, position));
                            // Both branches end with mSelectedOverlayId equal to the tapped
                            // overlay's id.
                            if (AppUtil.isValidStr(mSelectedOverlayId)) {
                                if (!mSelectedOverlayId.equals(mOverLayAdapter.getItem(position).getOverlayId())) {
                                    mSelectedOverlayId = mOverLayAdapter.getItem(position).getOverlayId();
                                }
                            } else {
                                mSelectedOverlayId = mOverLayAdapter.getItem(position).getOverlayId();
                            }
                            // updateOverlayMask also refreshes the adapter, which moves the
                            // highlight to the tapped item.
                            updateOverlayMask(mOverLayAdapter.getItem(position).getOverlayImage());
                            return true;
                        }
                    }
                    // Reached when there is no adapter or item, and defers to the base listener.
                    return super.onItemClick(view, position);
                }
                
                @Override
                public boolean onItemLongClick(View view, int position) {
                    return super.onItemLongClick(view, position);
                }
            });
    
    /**
     * 把选中的OverLay滚动到中央
     */
    public final void scrollToSelectedOverlayItem(int selectedOverlayPos) {
        // Offset is half the screen width minus half of a 120dp item, so an item of that width
        // lands centred. Example: 1080px screen at density 3 gives 540 - 360/2 = 360px.
        int halfContainer = (int) (DeviceUtil.getScreenWidthPx(getLifecycleActivity()) / 2 - DeviceUtil.dp2px(getLifecycleActivity(), 120) / 2f * 1.f);
        ((LinearLayoutManager) rvOverlay.getLayoutManager()).scrollToPositionWithOffset(selectedOverlayPos, halfContainer);
    }
    
    @Override
    public String getScreenName() {
        // Returns null as the screen name.
        return null;
    }
    
    /**
     * Keeps the tab index and tab id updated together; fireConfirm sends the id and other code
     * uses the index.
     */
    public void setSelectedTab(int selectedTab, String selectedTabId) {
        this.mSelectedTab = selectedTab;
        this.mSelectedTabId = selectedTabId;
    }
    
    public void setmAvatarOverlay(TAvatarOverlay mAvatarOverlay) {
        this.mAvatarOverlay = mAvatarOverlay;
    }
    
    /**
     * Shows the overlay image as a circular mask over the avatar. An empty URL hides the mask with
     * INVISIBLE, which keeps its layout space, and returns before the adapter refresh.
     */
    public final void updateOverlayMask(String url) {
        if (imgMask == null) {
            return;
        }
        
        if (!AppUtil.isValidStr(url)) {
            imgMask.setVisibility(View.INVISIBLE);
            return;
        }
        
        imgMask.setVisibility(View.VISIBLE);
        Glide.with(getLifecycleActivity())
                .load(url)
                .asBitmap()
                .centerCrop()
                .dontAnimate()
                .into(new BitmapImageViewTarget(imgMask) {
                    @Override
                    public void setResource(Bitmap resource) {
                        super.setResource(resource);
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imgMask.setImageDrawable(circularBitmapDrawable);
                    }
                });
        // Rebinds the list so the highlight matches the new mSelectedOverlayId.
        if (mOverLayAdapter != null) {
            mOverLayAdapter.notifyDataSetChanged();
        }
    }
}
