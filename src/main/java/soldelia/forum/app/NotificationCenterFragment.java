/*
 * Shows the user's notifications in a pull-to-refresh list. The data is fetched through
 * TPhoneService and drawn by MessageListAdapter, which is wrapped in a HeaderViewAdpater that adds
 * a loading footer. onActivityCreated has to run first: it restores any saved list, builds the
 * toolbar, adapters and listeners, and then either loads from the server or shows the restored
 * rows. Tapping a row marks it read locally and on the server, redraws that row and navigates by
 * the notification's type and URL. The list is kept across recreation through a bundle view model,
 * and reloads come from swipes, from UpdateNotificationCenterActionMsg events on the default
 * EventBus, and from the first start when nothing was restored.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TNotification;
import soldelia.forum.dto.TNotificationWrapper;
import soldelia.forum.interfaces.SelectableAdapter;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.PagingListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.RecyclerItemClickListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.EarnPointsTutorialManager;
import soldelia.forum.util.FacebookHelper;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NeardIMUtil;
import soldelia.forum.util.NotificationCenterManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;

public class NotificationCenterFragment extends BaseFragment {
    public static final String TAG = NotificationCenterFragment.class.getSimpleName();

    // UI
    @Nullable
    public SwipeRefreshLayout mRefreshLayout = null;
    @Nullable
    public PagingRecyclerView mRvList = null;
    @Nullable
    public RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    @Nullable
    public MessageListAdapter mMessageListAdapter;
    @Nullable
    public HeaderViewAdpater mHeaderViewAdpater;
    @Nullable
    public RecyclerView.LayoutManager mLayoutManager = null;
    @Nullable
    public View mEmptyView = null, mLoadingFooterView = null, mProgressView = null;
    @Nullable
    public Toolbar mToolbar = null;
    @Nullable
    public NotificationCenterManager mNotificationCenterManager = null;

    /**
     * Filled from the saved bundle in onActivityCreated. When it is non-empty it becomes the
     * adapter's backing list itself, and the first network load is skipped.
     */
    public ArrayList<TNotification> preloadDataSet = null;
    @Nullable
    public RecyclerItemClickListener mRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), true, new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public boolean onItemClick(View view, int position) {
            if (getLifecycleActivity() == null) {
                return false;
            }

            // In portrait the listener is handed to AppUtil.stopClickAfterWhile. Otherwise it is
            // reset at once, so the next tap is handled right away.
            if (DeviceUtil.isPortraitMode(getLifecycleActivity())) {
                AppUtil.stopClickAfterWhile(mRecyclerItemClickListener);
            } else {
                mRecyclerItemClickListener.reset();
            }

            // Positions inside the header range are ignored. With one header, adapter position 3
            // maps to dataIndex 2 in mDataSet.
            if (mHeaderViewAdpater != null && position >= mHeaderViewAdpater.getHeaderViewCount()) {
                int dataIndex = position - (mHeaderViewAdpater.getHeaderViewCount());

                // Avoid index out of bound that could be caused by footer view
                if (dataIndex > (mHeaderViewAdpater.getItemCount() - mHeaderViewAdpater.getFooterViewCount() - 1)) {
                    return false;
                }

                if (mMessageListAdapter != null) {
                    // A second bounds check against the list itself. A tap that races a reload,
                    // which clears mDataSet, yields null and is then ignored.
                    TNotification itemData = (mMessageListAdapter.mDataSet != null && mMessageListAdapter.mDataSet.size() > dataIndex) ? mMessageListAdapter.mDataSet.get(dataIndex) : null;
                    if (itemData != null) {
                        GAHelper.log_click_on_notification_center_item(getLifecycleActivity(), itemData.getType());
                        GAHelper.setGa_from(getString(R.string.xd_ga_notification_center));

                        if (mNotificationCenterManager != null) {
                            // Send api to tell server this message is already read by this user.
                            if (!"1".equals(itemData.getIsread()) && AppUtil.isValidStr(itemData.getId())) {
                                // The flag is set locally before syncing, so the redraw below
                                // already shows the row as read and a second tap sends nothing.
                                // Only unread items with a valid id are synced.
                                itemData.setIsread("1");
                                mNotificationCenterManager.syncMessageRead(itemData.getId());
                            }
                        }

                        if (mAdapter != null) {
                            // The adapter position is passed here, not dataIndex, because mAdapter
                            // is the header-aware wrapper.
                            mAdapter.notifyItemChanged(position);
                        }

                        gotoPageByNotification(itemData);
                    }
                }
                return true;
            }
            return false;
        }
    });

    /**
     * Ends every loading indicator: the swipe spinner, the paging state, the footer and the
     * progress view. The response and error paths both call it before they touch the list. It
     * dereferences mRefreshLayout and mRvList without checks.
     */
    public void completeRefreshing() {
        mRefreshLayout.setRefreshing(false);
        mRvList.completeLoadingPage();
        setLoadingFooterView(false);
        setProgressView(false);
    }

    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_notification_center);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new manager for this creation. The adapter's subscription rows read and store reply
        // counts through it, and row clicks use it to sync read state.
        mNotificationCenterManager = NotificationCenterManager.newInstance(getLifecycleActivity());

        // *** Important to Consume SavedInstance First ***
        initBundleViewModel(this);
        // Read before the adapter is built below, because the restored list becomes the adapter's
        // data instead of a fresh empty list.
        Bundle bundleToStore = getSavedBundleFromViewModel();
        if(bundleToStore != null) {
            // An unchecked cast of whatever onSaveInstanceState stored under this key, which is
            // the adapter's list. An empty bundle leaves preloadDataSet null and leads to a
            // reload.
            preloadDataSet = (ArrayList<TNotification>) bundleToStore.getSerializable(SAVED_NOTIFICATION_LIST);
        }

        // *** Init UI ***
        mToolbar = getView().findViewById(R.id.toolbar);
        // *** Setup Toolbar ***
        if (getLifecycleActivity() != null && mToolbar != null) {
            mToolbar.setTitle(R.string.xd_notification_center_title);
            mToolbar.setNavigationIcon(R.drawable.btn_back);
            mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
            mToolbar.inflateMenu(R.menu.notification_center);
            mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
            // Called after inflateMenu so the IM item exists and can be hidden when the feature is
            // off.
            updateToolbarMenuIcon();
        }
        mProgressView = getView().findViewById(R.id.progressView);
        mEmptyView = getView().findViewById(R.id.empty_view);
        mRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
        // A swipe calls reload while isRefreshing() is already true, so reload leaves the centred
        // progress view hidden.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        mRvList = (PagingRecyclerView) getView().findViewById(R.id.rvList);
        // Paging starts disabled. The listener set below fetches the same notification list but
        // appends it to mDataSet, where reload clears first.
        mRvList.enablePaging(false);
        mRvList.setPagingListener(new PagingListener() {
            @Override
            public void onLoadNextPage() {
                // Each page request goes through a new TPhoneService bound to this fragment, with
                // the same listener and error handling as reload.
                TPhoneService.newInstance(NotificationCenterFragment.this).getNotification(
                        new Response.Listener<TNotificationWrapper>() {
                            @Override
                            public void onResponse(TNotificationWrapper response) {
                                // A response that arrives after the fragment lost its activity is
                                // dropped before any view is touched.
                                if (getLifecycleActivity() == null) {
                                    return;
                                }

                                completeRefreshing();

                                // A null or empty response adds nothing. Both branches still
                                // recompute the empty view from the rows already shown.
                                if (response != null && response.getGetNotification() != null && response.getGetNotification().size() != 0) {

                                    GAHelper.log_notification_center_Screen_View(getLifecycleActivity());

                                    ArrayList<TNotification> dataSet = response.getGetNotification();
                                    if (dataSet != null && dataSet.size() > 0) {
                                        if (mMessageListAdapter != null && dataSet != null && !dataSet.isEmpty()) {
                                            mMessageListAdapter.mDataSet.addAll(dataSet);
                                        }
                                        if (mAdapter != null) {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    if (mMessageListAdapter != null) {
                                        setEmptyView(!(mMessageListAdapter.getItemCount() > 0));
                                    }
                                } else {
                                    if (mMessageListAdapter != null) {
                                        setEmptyView(!(mMessageListAdapter.getItemCount() > 0));
                                    }
                                }
                            }
                        },
                        new ToastErrorListener(getLifecycleActivity()) {
                            @Override
                            public boolean handleErrorResponse(VolleyError error) {
                                completeRefreshing();
                                // On error the empty view reflects the rows already present. A
                                // null adapter counts as empty.
                                setEmptyView(mMessageListAdapter == null || !(mMessageListAdapter.getItemCount() > 0));
                                // ToastErrorListener handles the error first. A dialog with
                                // VolleyErrorHelper's message appears only when it returns false,
                                // and returning true marks the error as handled either way.
                                if (!super.handleErrorResponse(error)) {
                                    if (getLifecycleActivity() != null) {
                                        String message = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                                        AppUtil.showDlg(getLifecycleActivity(), message);
                                    }
                                }
                                return true;
                            }
                        }
                );
            }
        });
        // The chain is: MessageListAdapter holds the rows, HeaderViewAdpater wraps it and owns the
        // loading footer, and the wrapper is what the RecyclerView and the click listener see.
        mLayoutManager = new LinearLayoutManager(getLifecycleActivity());

        mRvList.setLayoutManager(mLayoutManager);
        mRvList.addOnItemTouchListener(mRecyclerItemClickListener);
        mMessageListAdapter = new MessageListAdapter(getLifecycleActivity(), preloadDataSet);
        mHeaderViewAdpater = new HeaderViewAdpater(mMessageListAdapter);
        mLoadingFooterView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.view_thread_loading_footer, mRvList, false);
        mHeaderViewAdpater.addFooterView(mLoadingFooterView);
        mAdapter = mHeaderViewAdpater;
        mRvList.setAdapter(mAdapter);


        // A restored non-empty list is shown as is and only the indicators are cleared. A null or
        // empty one triggers a server fetch.
        if (preloadDataSet == null || preloadDataSet.size() < 1) {
            reload();
        } else {
            completeRefreshing();
        }

        // Setup EarnPoints Tutorial View
        setupEarnPointsView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to FacebookHelper's callback manager before the local handling
        // below.
        FacebookHelper.callbackManager.onActivityResult(requestCode, resultCode, data);

        // Returning from EarnPointsTutorialActivity
        if (requestCode == 100) {
            // 100 matches the request code that setupEarnPointsView passes to
            // startActivityForResult. On RESULT_OK the member info is reloaded, and the header is
            // rebuilt only when that sync reports success.
            TUtil.log(TAG, String.format("requestCode : %s , resultCode : %s ", requestCode, resultCode));
            if (resultCode == Activity.RESULT_OK) {
                MyInfoManager myInfoManager = MyInfoManager.getInstance(getLifecycleActivity());
                myInfoManager.reload(getLifecycleActivity(), new MyInfoManager.Callbacks() {
                    @Override
                    public void onSyncDone(boolean success, TMemberWrapper memberWrapper, VolleyError error) {
                        if (success) {
                            setupEarnPointsView();
                        }
                    }
                }, TAG);
            }
        }

        getLifecycleActivity();
        // Any OK result carrying extras, including request 100, is checked for a Facebook protocol
        // result bundle.
        if (resultCode == Activity.RESULT_OK) {
            TUtil.log(TAG, "onActivityResult RESULT_OK ");
            Bundle bundle;
            if (data != null && data.getExtras() != null) {
                TUtil.log(TAG, "onActivityResult data != null ");
                TUtil.log(TAG, "onActivityResult facebook action ");
                // Each like-related field read from this bundle is only written to the log;
                // nothing on screen changes.
                bundle = data.getExtras().getBundle("com.facebook.platform.protocol.RESULT_ARGS");
                if (bundle != null) {
                    TUtil.log(TAG, "onActivityResult setupFBLike");
                    TUtil.log(TAG, "onActivityResult bundle != null ");
                    boolean isLiked = bundle.getBoolean("object_is_liked");
                    int didComplete = bundle.getInt("didComplete");
                    int likeCount = bundle.getInt("like_count");
                    String likeCountStr = bundle.getString("like_count_string");
                    String socialSentence = bundle.getString("social_sentence");
                    String completionGesture = bundle.getString("completionGesture");

                    TUtil.log(TAG, "onActivityResult isliked " + isLiked);
                    TUtil.log(TAG, "onActivityResult didComplete " + didComplete);
                    TUtil.log(TAG, "onActivityResult likecount " + likeCount);
                    TUtil.log(TAG, "onActivityResult likeCountStr " + likeCountStr);
                    TUtil.log(TAG, "onActivityResult socialSentance " + socialSentence);
                    TUtil.log(TAG, "onActivityResult completionGesture " + completionGesture);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_center, container, false);
    }

    @Override
    public void onDestroy() {
        // Both buses are unregistered here, matching the registrations in onStart. Events can
        // therefore still arrive between onStop and onDestroy.
        SettingManager.getTextSizeEventBus().unregister(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (getLifecycleActivity() != null) {
            // Leaving the view clears the stored notification count through a fresh manager. The
            // activity check avoids creating one with a null context.
            NotificationCenterManager.newInstance(getLifecycleActivity()).clearNotificationCount();
        }
        super.onDestroyView();
    }

    /**
     * Only changes to the thread-list subject size matter. The whole list is redrawn because
     * onBindViewHolder reads the text size on every bind.
     */
    public void onEventMainThread(SettingManager.TextSizeChangedMsg msg) {
        if (msg != null && msg.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT && mHeaderViewAdpater != null) {
            mHeaderViewAdpater.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private static final String SAVED_NOTIFICATION_LIST = "SAVED_NOTIFICATION_LIST";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter's current list is stored under SAVED_NOTIFICATION_LIST and read back in
        // onActivityCreated. Without an adapter an empty bundle is saved, which leads to a fresh
        // load.
        super.onSaveInstanceState(outState);
        Bundle bundleToStore = new Bundle();
        if(mMessageListAdapter != null) {
            bundleToStore.putSerializable(SAVED_NOTIFICATION_LIST, mMessageListAdapter.mDataSet);
        }
        saveBundleViewModel(bundleToStore);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered checks keep repeated onStart calls from registering twice on either
        // bus.
        if (!SettingManager.getTextSizeEventBus().isRegistered(this)) {
            SettingManager.getTextSizeEventBus().register(this);
        }
        // The notification centre updates come on the app's bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /// <-- Customize layout here.
        if (AppUtil.isUwantsApp()) {
            // Only under isUwantsApp does the empty view get a white background. onActivityCreated
            // looks up the same view again later.
            mEmptyView = view.findViewById(R.id.empty_view);
            if (mEmptyView != null) {
                mEmptyView.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
        /// Customize layout here -->

    }

    /**
     * Passing true shows the empty placeholder and false hides it with GONE. It does nothing
     * before the view has been found.
     */
    public void setEmptyView(boolean isEmpty) {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Does nothing without an activity or a view. Past that check it uses mRefreshLayout,
     * mMessageListAdapter and mAdapter unchecked, so it needs onActivityCreated to have run.
     */
    public final void reload() {
        if (getLifecycleActivity() == null || getView() == null) {
            return;
        }

        // A swipe-triggered reload already has the refresh spinner showing. In that case the
        // progress view and footer are left as they are.
        if (!mRefreshLayout.isRefreshing()) {
            setProgressView(true);
            setLoadingFooterView(false);
        }

        // The list is emptied before the request, so it shows no rows while loading. The response
        // then refills this same list object.
        mMessageListAdapter.mDataSet.clear();
        mAdapter.notifyDataSetChanged();
        // *** Start Now ***
        TPhoneService.newInstance(NotificationCenterFragment.this).getNotification(
                new Response.Listener<TNotificationWrapper>() {
                    @Override
                    public void onResponse(TNotificationWrapper response) {
                        if (getLifecycleActivity() == null) {
                            return;
                        }

                        completeRefreshing();

                        if (response != null && response.getGetNotification() != null && response.getGetNotification().size() != 0) {

                            GAHelper.log_notification_center_Screen_View(getLifecycleActivity());

                            ArrayList<TNotification> dataSet = response.getGetNotification();
                            if (dataSet != null && dataSet.size() > 0) {
                                if (mMessageListAdapter != null && dataSet != null && !dataSet.isEmpty()) {
                                    mMessageListAdapter.mDataSet.addAll(dataSet);
                                }
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            if (mMessageListAdapter != null) {
                                setEmptyView(!(mMessageListAdapter.getItemCount() > 0));
                            }
                        } else {
                            if (mMessageListAdapter != null) {
                                setEmptyView(!(mMessageListAdapter.getItemCount() > 0));
                            }
                        }
                    }
                },
                new ToastErrorListener(getLifecycleActivity()) {
                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        completeRefreshing();
                        setEmptyView(mMessageListAdapter == null || !(mMessageListAdapter.getItemCount() > 0));
                        if (!super.handleErrorResponse(error)) {
                            if (getLifecycleActivity() != null) {
                                String message = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                                AppUtil.showDlg(getLifecycleActivity(), message);
                            }
                        }
                        return true;
                    }
                }
        );
    }

    public void setLoadingFooterView(boolean isLoading) {
        if (mLoadingFooterView != null) {
            mLoadingFooterView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    public void setProgressView(boolean isProgress) {
        if (mProgressView != null) {
            mProgressView.setVisibility(isProgress ? View.VISIBLE : View.GONE);
        }
    }

    // ---------------------------------------------- Inner Classes ---------------------------------------------- //

    public class MessageListAdapter extends RecyclerView.Adapter implements SelectableAdapter {
        /**
         * An inner, non-static class, so it can reach the fragment's mNotificationCenterManager,
         * getResources and getLifecycleActivity. It keeps the application context for Glide,
         * inflation and settings.
         */
        public Context mContext;
        /**
         * -1 means nothing is selected. setSelection stores a new value and redraws every row.
         */
        public int mSelection = -1;
        public ArrayList<TNotification> mDataSet;

        public MessageListAdapter(Context context, ArrayList<TNotification> notificationCenterList) {
            mContext = context.getApplicationContext();
            // A non-null list passed in is used as is, not copied, so a restored preloadDataSet
            // and mDataSet are the same object.
            mDataSet = notificationCenterList == null ? new ArrayList<TNotification>() : notificationCenterList;
        }


        public final void decoNotificationMessageTypeIconByMemberAvatar(final ImageView imgType, TNotification notification) {
            if (mContext == null) {
                return;
            }
            if (AppUtil.isValidStr(notification.getAvatar())) {
                // Loads the avatar URL as a centre-cropped bitmap, caching the transformed result
                // on disk and showing the round placeholder meanwhile. The overridden setResource
                // wraps the bitmap in a circular RoundedBitmapDrawable, and skips it when the
                // fragment is detached or the bitmap is null.
                Glide.with(mContext)
                        .load(notification.getAvatar())
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.drawable.noavatar_circle)
                        .into(new BitmapImageViewTarget(imgType) {
                            @Override
                            public void setResource(Bitmap resource) {
                                if (getLifecycleActivity() == null || resource == null) {
                                    return;
                                }
                                if (getResources() != null) {
                                    if (imgType != null) {
                                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory
                                                .create(getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        imgType.setImageDrawable(circularBitmapDrawable);
                                    }
                                }
                            }
                        });
            } else {
                // 使用預設的頭像
                imgType.setImageResource(R.drawable.noavatar_circle);
            }
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        @Override
        public int getSelection() {
            return mSelection;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MessageHolder itemHolder = (MessageHolder) holder;
            final String logTag = TAG;
            final TNotification dataModel = mDataSet.get(position);
            ImageView imgType = itemHolder.imgType;

            if (dataModel != null && imgType != null) {
                // Chooses the row icon by notification type, with unknown types getting the
                // default icon. tag_user shows the member avatar only when isDiscussApp is true.
                // For follow, the avatar load replaces the icon set just before it.
                switch (dataModel.getType()) {
                    case "subscription":
                        imgType.setImageResource(R.drawable.notification_icon_2);
                        break;
                    case "pm":
                        imgType.setImageResource(R.drawable.notification_icon_4);
                        break;
                    case "marketing":
                        imgType.setImageResource(R.drawable.notification_icon_3);
                        break;
                    case "tag_user":
                        if (AppUtil.isDiscussApp()) {
                            decoNotificationMessageTypeIconByMemberAvatar(imgType, dataModel);
                        } else {
                            imgType.setImageResource(R.drawable.notification_icon_tag_user);
                        }
                        break;
                    case "hotrank":
                        imgType.setImageResource(R.drawable.notification_icon_1);
                        break;
                    case "follow":
                        imgType.setImageResource(R.drawable.notification_icon_5);
                        decoNotificationMessageTypeIconByMemberAvatar(imgType, dataModel);
                        break;
                    case "quote":
                        imgType.setImageResource(R.drawable.notification_icon_7);
                        break;
                    case "achievement":
                        imgType.setImageResource(R.drawable.notification_icon_1);
                        break;
                    case "new_fan":
                        imgType.setImageResource(R.drawable.notification_icon_8);
                        break;
                    case "gift":
                        imgType.setImageResource(R.drawable.notification_icon_10);
                        break;
                    default:
                        imgType.setImageResource(R.drawable.notification_icon_default);
                        break;
                }
            }

            TextView tvSubject = itemHolder.tvSubject;
            String subjectStr = null;
            if (dataModel != null) {
                switch (dataModel.getType()) {
                    case "subscription":
                        // Works out how many new replies to show for a subscribed thread, using
                        // the reply totals and new-reply counts stored per tid. A null manager
                        // leaves subjectStr null.
                        if (mNotificationCenterManager != null) {
                            String tid = dataModel.getTid();
                            int lastTotalReplies = mNotificationCenterManager.getTotalRepliesByTid(tid);
                            int currentTotalReplies = NumberUtil.parseInt(dataModel.getReplies());
                            int lastNewReplies = mNotificationCenterManager.getNewRepliesByTid(tid);
                            int newReplies = lastNewReplies;

                            // A negative stored total is treated as one below the current total
                            // and saved. With no stored total and 5 current replies, 4 is stored,
                            // and the check below gives 5 − 4 = 1 new reply.
                            if (lastTotalReplies < 0 && currentTotalReplies > 0) { // 有或者曾經有多次登入，但都未曾有打開 NotificationCenterFragment 的話，會需要拿 LoginResp （local member 記錄會跟 currentTotalReplies 剛好相同）
                                lastTotalReplies = currentTotalReplies - 1;
                                mNotificationCenterManager.updateTotalRepliesByTid(tid, lastTotalReplies);
                            }

                            // Recomputed only when the current total is above a non-negative
                            // stored total. Stored 3 and current 7 give 4, which is saved. When
                            // the totals are equal, the stored new-reply count is used unchanged.
                            if (currentTotalReplies != lastTotalReplies && lastTotalReplies >= 0 && currentTotalReplies > lastTotalReplies) {
                                newReplies = currentTotalReplies - lastTotalReplies;  // 要重算新回覆數
                                mNotificationCenterManager.updateNewRepliesByTid(tid, newReplies);  // 並更新到 SharedPreferences
                            }

                            String subject = dataModel.getDefaultMessage();
                            // <NUM> in the default message is replaced by the new-reply count,
                            // floored at 1, so 0 or 1 both display as 1 and 4 displays as 4.
                            subjectStr = subject != null ? subject.replace("<NUM>", String.valueOf(newReplies > 1 ? newReplies : 1)) : subject;  // 新回覆數最少顯示為 1

                            TUtil.log(logTag, String.format("decoNotificationSubject() tid: %s, lastTotalReplies: %s, currentTotalReplies: %s, lastNewReplies: %s, newReplies: %s",
                                    tid,
                                    lastTotalReplies,
                                    currentTotalReplies,
                                    lastNewReplies,
                                    newReplies
                            ));
                        }
                        break;
                    default:
                        // Other types use the default message when it is a valid string, and
                        // otherwise fall back to the push content.
                        subjectStr = AppUtil.isValidStr(dataModel.getDefaultMessage()) ? dataModel.getDefaultMessage() : dataModel.getPushContent();
                        break;
                }
            }
            // The subject is rendered as HTML after TUtil.Null2Str has turned a null subject into
            // a string.
            tvSubject.setText(Html.fromHtml(TUtil.Null2Str(subjectStr)));
            float size = SettingManager.getInstance(mContext).getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT);
            // Subjects at text size 24 or above are limited to one line; smaller sizes allow two.
            if (size >= 24.0f) {
                itemHolder.tvSubject.setMaxLines(1);
            } else {
                itemHolder.tvSubject.setMaxLines(2);
            }
            itemHolder.tvSubject.setTextSize(size);

            itemHolder.tvDate.setText(dataModel.getDateTimeStr());
            itemHolder.cardView.setCardBackgroundColor(getResources().getColor(R.color.white));
            // Only an isread of "1" counts as read. Any other value, null included, shows the new
            // badge and a bold subject.
            itemHolder.imgNew.setVisibility("1".equals(dataModel.getIsread()) ? View.INVISIBLE : View.VISIBLE);
            int typeFace = "1".equals(dataModel.getIsread()) ? Typeface.NORMAL : Typeface.BOLD;
            itemHolder.tvSubject.setTypeface(Typeface.create(Typeface.DEFAULT, typeFace));

            // Cards get square corners under isUwantsApp, and otherwise a 6dp radius converted to
            // pixels by DeviceUtil.
            if (AppUtil.isUwantsApp()){
                itemHolder.cardView.setRadius(0);
            } else {
                itemHolder.cardView.setRadius(DeviceUtil.dp2px(getLifecycleActivity(), 6));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.cell_notification_center, parent, false);
            return new MessageHolder(itemView);
        }

        @Override
        public void setSelection(int selection) {
            mSelection = selection;
            notifyDataSetChanged();
        }

    }

    /**
     * Static holder that looks up the child views of one cell_notification_center layout once, so
     * onBindViewHolder can reuse them.
     */
    public static class MessageHolder extends RecyclerView.ViewHolder {

        public View root;
        public CardView cardView;
        public TextView tvSubject;
        public ImageView imgType;
        public TextView tvDate;
        public ViewGroup wrapperAdContainer;
        public ImageView imgNew;

        public MessageHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rootCell);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            tvSubject = (TextView) itemView.findViewById(R.id.tvSubject);
            imgType = (ImageView) itemView.findViewById(R.id.imgType);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            wrapperAdContainer = (ViewGroup) itemView.findViewById(R.id.wrapperAdContainer);
            imgNew = (ImageView) itemView.findViewById(R.id.imgNew);
        }
    }

    /**
     * Does nothing without an activity, a notification or a type. hotrank notifications open rank
     * topics by the tid in the URL's query. Every other type is sent to NaviManager.handleUrl with
     * this screen's name.
     */
    private void gotoPageByNotification(TNotification notification) {
        if (getLifecycleActivity() == null) {
            return;
        }

        if (notification != null && notification.getType() != null) {
            String type = notification.getType();
            String url = TUtil.Null2Str(notification.getUrl());
            // For non-hotrank types an empty or invalid URL only logs an error. For hotrank a
            // query without tid opens nothing, and the whole query is also passed on as utm
            // parameters.
            if (!"hotrank".equals(type)) {
                if (AppUtil.isValidStr(url)) {
                    NaviManager.handleUrl(getLifecycleActivity(), notification.getUrl(), null, false, getScreenName(), null);
                } else {
                    TUtil.logError(TAG, "gotoPageByNotification Empty data!");
                }
            } else {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    Bundle params = AppUtil.getQueryParams(uri.getQuery());
                    if (params != null && params.containsKey("tid")) {
                        String tid = params.getString("tid");
                        NaviManager.viewRankTopicsAsNewActivity(getLifecycleActivity(), tid, "", NaviManager.getUtm_param(params));
                    }
                }
            }
        }
    }

    /**
     * The back icon finishes the host activity with its exit transition, then clears the app badge
     * through MyInfoManager.
     */
    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityCompat.finishAfterTransition(getLifecycleActivity());
            MyInfoManager.getInstance(getLifecycleActivity()).clearAppBadge();
        }
    };

    /**
     * Only the IM action is handled, by checking IM activation status. false is returned for every
     * item.
     */
    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_neard_im:
                    NeardIMUtil.checkIMActivationStatus(getLifecycleActivity(), null);
                    break;
            }
            return false;
        }

    };

    public static NotificationCenterFragment newInstance() {
        return new NotificationCenterFragment();
    }

    /**
     * Can only hide the IM item, when NeardIMUtil reports the feature off. It never makes the item
     * visible, so otherwise the menu resource's visibility stands.
     */
    private void updateToolbarMenuIcon() {
        TUtil.log(TAG, "updateToolbarMenuIcon()");
        if (getLifecycleActivity() == null) {
            return;
        }

        if (mToolbar == null || mToolbar.getMenu() == null) {
            return;
        }

        MenuItem item = mToolbar.getMenu().findItem(R.id.action_neard_im);
        // A menu without this item, or with the feature on, is left unchanged.
        if (item != null && !NeardIMUtil.isFeatureOn(getLifecycleActivity())) {
            item.setVisible(false);
        }

    }

    /**
     * Uses getView() without a null check, so it must run while the view exists: from
     * onActivityCreated, and after a successful tutorial sync. One of two headers is chosen by
     * EarnPointsTutorialManager.shouldFeatureOn.
     */
    public final void setupEarnPointsView() {
        final String logTag = TAG;
        RelativeLayout rlEarnpointsheader = (RelativeLayout) getView().findViewById(R.id.rlEarnpointsheader);
        ImageView imgPeach = (ImageView) getView().findViewById(R.id.imgPeach);
        if (EarnPointsTutorialManager.getInstance(getLifecycleActivity()).shouldFeatureOn()) {

            TUtil.log(logTag, "setupEarnPointsView shouldFeatureOn");

            MemberManager memberM = MemberManager.getInstance(getLifecycleActivity());
            // The current member's uid is sent with the analytics event for showing the tutorial
            // header.
            String uid = memberM.getMember().getUid();
            GAHelper.log_show_earnpoints_tutorial_header(getLifecycleActivity(), uid);

            rlEarnpointsheader.setVisibility(View.VISIBLE);
            imgPeach.setVisibility(View.VISIBLE);

            if (getLifecycleActivity() != null) {
                rlEarnpointsheader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GAHelper.log_click_on_earnpoints_tutorial_header(getLifecycleActivity());
                        Intent i = new Intent(getLifecycleActivity(), EarnPointsTutorialActivity.class);
                        // Request code 100 brings the result back to onActivityResult, which
                        // refreshes member info and calls this method again on RESULT_OK.
                        startActivityForResult(i, 100);
                    }
                });
            }

        } else {
            TUtil.log(logTag, "setupEarnPointsView shouldFeatureOn = false");
            rlEarnpointsheader.setVisibility(View.GONE);
            imgPeach.setVisibility(View.GONE);

            // When the tutorial header is off, isDiscussApp apps instead show the
            // rlFBLikeContainer holding an inflated sticker store notice. Tapping that container
            // opens the sticker store.
            if (AppUtil.isDiscussApp()){
                // Show the sticker store notice header instead
                RelativeLayout rlFBlike = (RelativeLayout)getView().findViewById(R.id.rlFBLikeContainer);
                rlFBlike.setVisibility(View.VISIBLE);
                // Inflated with no parent and added to the container with match-parent width and
                // wrap-content height. Each call in this branch adds another copy.
                View stickerStoreLayout = LayoutInflater.from(getLifecycleActivity())
                                                        .inflate(R.layout.cell_sticker_store_notice_header, null);
                rlFBlike.addView(stickerStoreLayout,
                                 ViewGroup.LayoutParams.MATCH_PARENT,
                                 ViewGroup.LayoutParams.WRAP_CONTENT);
                rlFBlike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NaviManager.viewStickerStore(getLifecycleActivity());
                    }
                });
            }
        }
    }

    /**
     * Event posted on the default EventBus to make an open notification centre reload. from only
     * identifies the sender in the log.
     */
    public static class UpdateNotificationCenterActionMsg implements Serializable {
        public String from;

        public UpdateNotificationCenterActionMsg(String from) {
            this.from = from;
        }
    }

    /**
     * Delivered on the main thread while registered, from onStart until onDestroy. It logs the
     * sender and calls reload, which returns early if the activity or view is gone.
     */
    public void onEventMainThread(NotificationCenterFragment.UpdateNotificationCenterActionMsg msg) {
        if (msg != null) {
            TUtil.logError(TAG, ForumHelper.newBuilderFromString(" >>> onEventMainThread(UpdateNotificationCenterActionMsg) from: ").append(msg.from).toString());
            reload();
        }
    }
}
