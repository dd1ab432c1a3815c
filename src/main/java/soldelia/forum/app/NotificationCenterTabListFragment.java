/*
 * Shows one tab of a notification center, either the full list or the personal list, in a
 * RecyclerView, and keeps it in step with other tabs through the default EventBus. onViewCreated
 * reads the tab type, and onActivityCreated builds the views, restores any saved list and wraps
 * MessageListAdapter in a HeaderViewAdpater with a loading footer. A pull to refresh clears the
 * rows and posts ReloadListingMsg; the result comes back as UpdateListingMsg, which refills the
 * list or shows an error. Tapping a row marks it read locally and on the server, posts
 * UpdateMessageAsReadMsg so every registered tab updates its own copy, and then opens the
 * notification's target.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TNotification;
import soldelia.forum.dto.TNotificationWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.interfaces.SelectableAdapter;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.RecyclerItemClickListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.EarnPointsTutorialManager;
import soldelia.forum.util.FacebookHelper;
import soldelia.forum.util.Feature;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NotificationCenterManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

/**
 * Android calls onViewCreated before onActivityCreated, so mPageType is already read from the
 * arguments when the views, adapters and the restored list are set up.
 */
public class NotificationCenterTabListFragment extends BaseFragment
{
    public static final String TAG = NotificationCenterTabListFragment.class.getSimpleName();
    /**
     * The two tab types: PAGE_PERSONAL takes the wrapper's personal list in showListing, and any
     * other value takes the general list.
     */
    public static final String PAGE_ALL = "PAGE_ALL";
    public static final String PAGE_PERSONAL = "PAGE_PERSONAL";

    public View mProgressView;
    public View mEmptyView;
    public View mLoadingFooterView;
    public PagingRecyclerView mRvList;
    public SwipeRefreshLayout mRefreshLayout;
    public RecyclerView.LayoutManager mLayoutManager;
    public RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    public MessageListAdapter mMessageListAdapter;
    public HeaderViewAdpater mHeaderViewAdpater;
    /**
     * Stays PAGE_ALL unless the arguments hold KEY_PAGE_TYPE; it tags outgoing events and picks
     * which list of a response this tab shows.
     */
    public String mPageType = PAGE_ALL;
    /**
     * Holds the list restored from the view model bundle; it is handed to the adapter, which keeps
     * the same list object as its mDataSet when it is non-null.
     */
    public ArrayList<TNotification> preloadDataSet = null;
    public NotificationCenterManager mNotificationCenterManager;

    /**
     * Clicks arrive in HeaderViewAdpater positions. The handler returns true for any position
     * inside the data range, and false for headers, footers, a detached fragment or a missing
     * header adapter.
     */
    public RecyclerItemClickListener mRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), true, new RecyclerItemClickListener.OnItemClickListener() {

        @Override
        public boolean onItemClick(View view, int position)
        {
            if (getLifecycleActivity() == null)
                return false;

            // Portrait passes the listener to AppUtil.stopClickAfterWhile, while landscape resets
            // it at once.
            if (DeviceUtil.isPortraitMode(getLifecycleActivity()))
                AppUtil.stopClickAfterWhile(mRecyclerItemClickListener);
            else
                mRecyclerItemClickListener.reset();

            if (mHeaderViewAdpater != null) {
                if (position < mHeaderViewAdpater.getHeaderViewCount())
                    return false; // header

                // Converts the position to a data index. For example, with no headers, one footer
                // and getItemCount() of 6, index 5 exceeds 6 - 1 - 1 = 4 and is treated as the
                // footer.
                int index = position - mHeaderViewAdpater.getHeaderViewCount();
                if (index > mHeaderViewAdpater.getItemCount() - mHeaderViewAdpater.getFooterViewCount() - 1)
                    return false; // footer

                TNotification notification = null;
                // The size check keeps an index past the end of the list from reaching get(); in
                // that case notification stays null and nothing happens, but the click still
                // counts as handled.
                if (mMessageListAdapter != null && mMessageListAdapter.mDataSet != null && mMessageListAdapter.mDataSet.size() > index)
                    notification = mMessageListAdapter.mDataSet.get(index);

                if (notification != null) {
                    GAHelper.log_click_on_notification_center_item(getLifecycleActivity(), notification.getType());
                    GAHelper.setGa_from(getString(R.string.xd_ga_notification_center));

                    // The A/B view-thread log is written only while the feature flag is on, the
                    // fragment is attached and the notification has a URL.
                    if (getLifecycleActivity() != null && getLifecycleActivity().getApplicationContext() != null && getView() != null &&
                            notification.getUrl() != null && Feature.ENABLE_AB_TEST_GENERAL_LOG_VIEWTHREAD_REVISION) {
                        Uri uri = Uri.parse(notification.getUrl());
                        if (uri != null) {
                            String host = uri.getHost();
                            String path = uri.getPath();
                            String query = uri.getQuery();
                            // Only links whose host contains the checked domain and whose path
                            // names viewthread.php are logged. tid comes from the query string and
                            // fid from the notification, and gid stays null, so both the GID and
                            // DES params get TUtil.Null2Str(null).
                            if (host != null && path != null && host.contains("forum.example") && path.contains("viewthread.php")) {
                                Bundle params = AppUtil.getQueryParams(query);
                                String tid = null;
                                if (params != null && params.containsKey("tid"))
                                    tid = params.getString("tid");
                                String fid = notification.getFid();
                                String gid = null;
                                Bundle bundle = new Bundle();
                                bundle.putString(AB_GeneralLog.PARAM_TR_FID, TUtil.Null2Str(fid));
                                bundle.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(gid));
                                bundle.putString(AB_GeneralLog.PARAM_TR_TID, TUtil.Null2Str(tid));
                                bundle.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_NOTIFICATION_CENTER);
                                bundle.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(gid));
                                ABTestManager.getInstance(getLifecycleActivity()).generalLog_ViewThread(bundle);
                            }
                        }
                    }

                    // sync read records to remind server
                    if (mNotificationCenterManager != null && !"1".equals(notification.getIsread())) {
                        String id = notification.getId();
                        if (AppUtil.isValidStr(id)) {
                            notification.setIsread("1");
                            mNotificationCenterManager.syncMessageRead(id);
                        }
                    }

                    // The default bus delivers this to every registered fragment, this one
                    // included. Each one marks its own copy of the notification by id, and from
                    // tells the receivers which tab the tap came from.
                    UpdateMessageAsReadMsg event = new UpdateMessageAsReadMsg(mPageType, notification);
                    EventBus.getDefault().post(event);

                    // Navigation comes last, after the analytics, the read sync and the event.
                    gotoPageByNotification(notification);
                }

                return true;
            }

            return false;
        }
    });

    /**
     * The tab type is stored under KEY_PAGE_TYPE and read back with getSerializable in
     * onViewCreated, which works because String is Serializable.
     */
    public static NotificationCenterTabListFragment newInstance(String from)
    {
        NotificationCenterTabListFragment newFragment = new NotificationCenterTabListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PAGE_TYPE", from);
        newFragment.setArguments(bundle);

        return newFragment;
    }

    @Override
    public String getScreenName()
    {
        return getString(R.string.xd_ga_notification_center);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Shared with the click handler for read sync and with the adapter for the subscription
        // reply counters.
        mNotificationCenterManager = NotificationCenterManager.newInstance(getLifecycleActivity());

        // This is the bundle onSaveInstanceState stored through saveBundleViewModel; the list
        // under SAVED_NOTIFICATION_LIST is cast without a check.
        initBundleViewModel(this);
        Bundle bundle = getSavedBundleFromViewModel();
        if (bundle != null)
            preloadDataSet = (ArrayList<TNotification>) bundle.getSerializable("SAVED_NOTIFICATION_LIST");

        // These lookups need the layout returned by onCreateView to already be attached as
        // getView().
        mProgressView = getView().findViewById(R.id.progressView);
        mEmptyView = getView().findViewById(R.id.empty_view);

        mRefreshLayout = getView().findViewById(R.id.swipeLayout);
        // A refresh empties the list and asks the tabs container to reload through
        // ReloadListingMsg; the reply arrives as UpdateListingMsg and ends in completeRefreshing.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh()
            {
                if (getLifecycleActivity() == null || getView() == null)
                    return;

                // When the swipe spinner is not running, the full-screen progress view is shown
                // instead, so a load is always visibly under way.
                if (!mRefreshLayout.isRefreshing()) {
                    setProgressView(true);
                    setLoadingFooterView(false);
                }

                mMessageListAdapter.mDataSet.clear();
                mAdapter.notifyDataSetChanged();

                NotificationCenterTabsFragment.ReloadListingMsg event = new NotificationCenterTabsFragment.ReloadListingMsg(mPageType);
                EventBus.getDefault().post(event);
            }

        });

        mRvList = getView().findViewById(R.id.rvList);
        // Paging is off, so each response supplies the whole list and the footer serves only as a
        // loading indicator.
        mRvList.enablePaging(false);
        mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        mRvList.setLayoutManager((LinearLayoutManager) mLayoutManager);
        mRvList.addOnItemTouchListener(mRecyclerItemClickListener);

        mMessageListAdapter = new MessageListAdapter(getLifecycleActivity(), preloadDataSet);
        // mAdapter and mHeaderViewAdpater are the same object; notifications go to it, while row
        // data lives in mMessageListAdapter.
        mHeaderViewAdpater = new HeaderViewAdpater(mMessageListAdapter);

        mAdapter = mHeaderViewAdpater;

        LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
        mLoadingFooterView = inflater.inflate(R.layout.view_thread_loading_footer, mRvList, false);
        // The footer is added before setAdapter, so it is present from the first layout.
        mHeaderViewAdpater.addFooterView(mLoadingFooterView);

        mRvList.setAdapter(mAdapter);

        // A restored non-empty list is already on screen, so the spinner, footer and progress view
        // are cleared instead of waiting for a response.
        if (preloadDataSet != null && preloadDataSet.size() >= 1) {
            TUtil.logError(TAG, String.format("[%s] preload from existing data", mPageType));
            completeRefreshing();
        }

        // Runs last because it looks views up through getView() and needs the activity.
        setupEntryPointsView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first, whatever its request code.
        FacebookHelper.callbackManager.onActivityResult(requestCode, resultCode, data);

        // returned from the earn points tutorial page
        if (requestCode == 100) {
            TUtil.log(TAG, String.format("requestCode : %s , resultCode : %s ", requestCode, resultCode));
            if (resultCode == Activity.RESULT_OK) {
                MyInfoManager.getInstance(getLifecycleActivity()).reload(getLifecycleActivity(), new MyInfoManager.Callbacks() {

                    @Override
                    public void onSyncDone(boolean isSuccess, TMemberWrapper data, VolleyError error)
                    {
                        if (isSuccess)
                            setupEntryPointsView();
                    }

                }, TAG);
            }
        }

        // This check ignores the request code, so any OK result with extras, the tutorial's
        // included, is searched for Facebook like results; the values read are only logged.
        if (resultCode == Activity.RESULT_OK) {
            TUtil.log(TAG, "onActivityResult RESULT_OK ");
            // Get Like Data
            if (data != null && data.getExtras() != null) {
                TUtil.log(TAG, "onActivityResult data != null ");
                boolean isliked = false;
                int didcomplete = 0;
                int likecount = 0;
                TUtil.log(TAG, "onActivityResult facebook action ");
                Bundle fbdata = data.getExtras().getBundle("com.facebook.platform.protocol.RESULT_ARGS");
                if (fbdata != null) {
                    TUtil.log(TAG, "onActivityResult setupFBLike");
                    TUtil.log(TAG, "onActivityResult bundle != null ");
                    isliked = fbdata.getBoolean("object_is_liked"); // Check Liked
                    didcomplete = fbdata.getInt("didComplete");
                    likecount = fbdata.getInt("like_count");
                    String likecountstr = fbdata.getString("like_count_string");
                    String socialSentence = fbdata.getString("social_sentence");
                    String completionGesture = fbdata.getString("completionGesture");


                    TUtil.log(TAG, "onActivityResult isliked " + isliked);
                    TUtil.log(TAG, "onActivityResult didComplete " + didcomplete);
                    TUtil.log(TAG, "onActivityResult likecount " + likecount);
                    TUtil.log(TAG, "onActivityResult likeCountStr " + likecountstr);
                    TUtil.log(TAG, "onActivityResult socialSentance " + socialSentence);
                    TUtil.log(TAG, "onActivityResult completionGesture " + completionGesture);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_center_tab_list, container, false);
    }

    @Override
    public void onDestroy()
    {
        // Both buses are registered in onStart but released only here, so events still reach the
        // fragment while it is stopped.
        SettingManager.getTextSizeEventBus().unregister(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        // A fresh manager instance clears the notification count each time the tab's view is torn
        // down.
        if (getLifecycleActivity() != null)
            NotificationCenterManager.newInstance(getLifecycleActivity()).clearNotificationCount();
        super.onDestroyView();
    }

    /**
     * Only the thread-list subject size matters, because onBindViewHolder reads that setting; a
     * rebind of every row applies it.
     */
    public void onEventMainThread(SettingManager.TextSizeChangedMsg event)
    {
        if (event == null)
            return;
        if (event.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT && mHeaderViewAdpater != null)
            mHeaderViewAdpater.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves the adapter's live list through the view model, not outState; onActivityCreated
        // reads it back as preloadDataSet.
        Bundle bundle = new Bundle();
        if (mMessageListAdapter != null)
            bundle.putSerializable("SAVED_NOTIFICATION_LIST", mMessageListAdapter.mDataSet);
        saveBundleViewModel(bundle);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The isRegistered checks prevent double registration, since onStart runs on each return
        // to the foreground while unregistering happens only in onDestroy.
        if (!SettingManager.getTextSizeEventBus().isRegistered(this))
            SettingManager.getTextSizeEventBus().register(this);
        // The listings and read marks come on the app's bus.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Runs before onActivityCreated, so mPageType is set before the adapter and events use it.
        if (getArguments() != null)
            mPageType = (String) getArguments().getSerializable("KEY_PAGE_TYPE");

        // In the uwants app the empty view gets a white background.
        if (AppUtil.isUwantsApp()) {
            mEmptyView = view.findViewById(R.id.empty_view);
            if (mEmptyView != null)
                mEmptyView.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    public void setEmptyView(boolean isShown)
    {
        if (mEmptyView != null)
            mEmptyView.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    public void setLoadingFooterView(boolean isShown)
    {
        if (mLoadingFooterView != null)
            mLoadingFooterView.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    public void setProgressView(boolean isShown)
    {
        if (mProgressView != null)
            mProgressView.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows one of two mutually exclusive headers. When the earn points feature is on, the
     * tutorial header is shown, and a click opens the tutorial with request code 100, which
     * onActivityResult handles. Otherwise that header is hidden, and in the discuss app a sticker
     * store notice is inflated into rlFBLikeContainer and opens the store when clicked.
     */
    public final void setupEntryPointsView()
    {
        if (getLifecycleActivity() == null || getView() == null)
            return;

        RelativeLayout rlEarnpointsheader = getView().findViewById(R.id.rlEarnpointsheader);
        ImageView imgPeach = getView().findViewById(R.id.imgPeach);

        if (EarnPointsTutorialManager.getInstance(getLifecycleActivity()).shouldFeatureOn()) {
            TUtil.log(TAG, "setupEarnPointsView shouldFeatureOn");

            String uid = MemberManager.getInstance(getLifecycleActivity()).getMember().getUid();
            GAHelper.log_show_earnpoints_tutorial_header(getLifecycleActivity(), uid);

            rlEarnpointsheader.setVisibility(View.VISIBLE);
            imgPeach.setVisibility(View.VISIBLE);

            if (getLifecycleActivity() != null) {
                rlEarnpointsheader.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        GAHelper.log_click_on_earnpoints_tutorial_header(getLifecycleActivity());

                        Intent tutorialPage = new Intent(getLifecycleActivity(), EarnPointsTutorialActivity.class);
                        startActivityForResult(tutorialPage, 100);
                    }

                });
            }
        } else {
            TUtil.log(TAG, "setupEarnPointsView shouldFeatureOn = false");
            rlEarnpointsheader.setVisibility(View.GONE);
            imgPeach.setVisibility(View.GONE);

            if (AppUtil.isDiscussApp()) {
                RelativeLayout rlFBLikeContainer = getView().findViewById(R.id.rlFBLikeContainer);
                rlFBLikeContainer.setVisibility(View.VISIBLE);
                rlFBLikeContainer.addView(LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_sticker_store_notice_header, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlFBLikeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NaviManager.viewStickerStore(getLifecycleActivity());
                    }
                });
            }
        }
    }

    /**
     * Resets every loading indicator: the swipe spinner, paging state, footer and progress view.
     * It runs after a preload, a listing or an error.
     */
    public void completeRefreshing()
    {
        mRefreshLayout.setRefreshing(false);
        mRvList.completeLoadingPage();
        setLoadingFooterView(false);
        setProgressView(false);
    }

    /**
     * Decides whether the personal new alert can be cleared. A tap from the personal tab clears it
     * at once. Otherwise the tab scans its list, skipping marketing, subscription and follow
     * items, and clears the alert only if every other item has isread "1". For example, [marketing
     * unread, pm read] clears it and [pm unread] does not; an empty list also clears it.
     */
    public void checkIfAllPersonalMessagesAsRead(String from)
    {
        synchronized (this) {
            if (PAGE_PERSONAL.equals(from)) {
                TUtil.log(TAG, "checkIfAllPersonalMessagesAsRead() request from PAGE_PERSONAL, clear new alert");

                NotificationCenterTabsFragment.ClearPersonalNewAlertMsg event = new NotificationCenterTabsFragment.ClearPersonalNewAlertMsg(from);
                EventBus.getDefault().post(event);
            } else {
                if (mMessageListAdapter == null || mMessageListAdapter.mDataSet == null)
                    return;

                boolean isAllMessagesAsRead = true;
                for (TNotification tNotification : mMessageListAdapter.mDataSet) {
                    if (tNotification == null)
                        continue;

                    if ("marketing".equals(tNotification.getType()) || "subscription".equals(tNotification.getType()) || "follow".equals(tNotification.getType()))
                        continue;

                    if (!"1".equals(tNotification.getIsread())) {
                        isAllMessagesAsRead = false;
                        break;
                    }
                }

                if (isAllMessagesAsRead) {
                    TUtil.log(TAG, "checkIfAllPersonalMessagesAsRead() all personal messages have been read, clear new alert");

                    NotificationCenterTabsFragment.ClearPersonalNewAlertMsg event = new NotificationCenterTabsFragment.ClearPersonalNewAlertMsg(mPageType);
                    EventBus.getDefault().post(event);
                }
            }
        }
    }

    /**
     * Marks the first row whose id matches as read and redraws it, returning whether a match was
     * found. An invalid id or a missing adapter returns false without scanning.
     */
    public boolean updateMessageAsReadInList(String id)
    {
        boolean isConsumed = false;
        if (AppUtil.isValidStr(id) && mMessageListAdapter != null && mMessageListAdapter.mDataSet != null) {
            for (int i = 0; i < mMessageListAdapter.getItemCount(); i++) {
                TNotification tNotification = mMessageListAdapter.mDataSet.get(i);
                if (id.equals(tNotification.getId())) {
                    tNotification.setIsread("1");
                    if (mAdapter != null)
                        mAdapter.notifyItemChanged(i);
                    isConsumed = true;
                    break;
                }
            }
        }
        TUtil.log(TAG, String.format("MessageListAdapter::updateMessageAsReadInList(%s) [%s] isConsumed: %s", id, mPageType, isConsumed));

        return isConsumed;
    }

    /**
     * Fills the tab from a load response by appending this tab's list to the current rows;
     * UpdateListingMsg clears them first. A null wrapper or an empty list keeps the current rows.
     * In every case the empty view shows only when the adapter ends with zero rows.
     */
    public void showListing(TNotificationWrapper wrapper)
    {
        if (getLifecycleActivity() == null)
            return;

        completeRefreshing();

        if (wrapper == null) {
            if (mMessageListAdapter != null)
                setEmptyView(mMessageListAdapter.getItemCount() > 0 ? false : true);
            return;
        }

        ArrayList<TNotification> data = null;
        if (PAGE_PERSONAL.equals(mPageType))
            data = wrapper.getPersonalNotification();
        else
            data = wrapper.getGetNotification();

        if (data == null || data.size() == 0) {
            if (mMessageListAdapter != null)
                setEmptyView(mMessageListAdapter.getItemCount() > 0 ? false : true);
            return;
        }

        if (data != null && data.size() > 0) {
            if (mMessageListAdapter != null)
                mMessageListAdapter.add(data);
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }

        if (mMessageListAdapter != null)
            setEmptyView(mMessageListAdapter.getItemCount() > 0 ? false : true);
    }

    /**
     * Always stops the loading indicators and updates the empty view, but only an
     * NWServiceStatusError produces a dialog; other errors and null fail quietly.
     */
    public void showErrorDialog(VolleyError error)
    {
        completeRefreshing();
        setEmptyView(mMessageListAdapter == null || mMessageListAdapter.getItemCount() <= 0);

        if (error == null)
            return;

        if (error instanceof NWServiceStatusError && getLifecycleActivity() != null) {
            String message = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
            AppUtil.showDlg(getLifecycleActivity(), message);
        }
    }

    /**
     * The message carries no tab type, so every registered tab handles the same wrapper and picks
     * its own list by mPageType. Success replaces the rows, while failure leaves them and reports
     * the error.
     */
    public void onEventMainThread(UpdateListingMsg event)
    {
        if (event == null)
            return;

        if (event.isSuccess) {
            mMessageListAdapter.mDataSet.clear();
            mAdapter.notifyDataSetChanged();

            showListing(event.response);
        } else
            showErrorDialog(event.error);

        TUtil.log(TAG, String.format("onEventMainThread(UpdateListingMsg) [%s]", mPageType));
    }

    /**
     * Applies a read mark from any tab to this tab's copy, then rechecks the personal alert using
     * the sender's tab type.
     */
    public void onEventMainThread(UpdateMessageAsReadMsg event)
    {
        if (event == null || event.notification == null)
            return;

        TUtil.log(TAG, String.format("onEventMainThread(UpdateMessageAsReadMsg) [%s] from: %s", mPageType, event.from));

        updateMessageAsReadInList(event.notification.getId());
        checkIfAllPersonalMessagesAsRead(event.from);
    }

    /**
     * hotrank items open the ranked topic given by the tid query parameter and do nothing when
     * there is none. Every other type goes through NaviManager.handleUrl with the
     * notification-center reference, and an invalid URL is only logged.
     */
    private void gotoPageByNotification(TNotification notification)
    {
        if (getLifecycleActivity() == null || notification == null || notification.getType() == null)
            return;

        String url = TUtil.Null2Str(notification.getUrl());
        switch (notification.getType()) {
            case "hotrank":
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    Bundle params = AppUtil.getQueryParams(uri.getQuery());
                    if (params != null && params.containsKey("tid")) {
                        String tid = params.getString("tid");
                        NaviManager.viewRankTopicsAsNewActivity(getLifecycleActivity(), tid, "", NaviManager.getUtm_param(params));
                    }
                }
                break;
            default:
                if (AppUtil.isValidStr(url)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_KEY_AB_TR_REF", AB_GeneralLog.VALUE_TR_REF_NOTIFICATION_CENTER);
                    NaviManager.handleUrl(getLifecycleActivity(), notification.getUrl(), bundle, false, getScreenName(), null);
                } else
                    TUtil.logError(TAG, "gotoPageByNotification Empty data!");
                break;
        }
    }

    /**
     * An inner class, so it uses the fragment's manager, resources and activity. mSelection is
     * stored and reported but does not affect binding.
     */
    public class MessageListAdapter extends RecyclerView.Adapter implements SelectableAdapter
    {
        public Context mContext;
        public ArrayList<TNotification> mDataSet;
        public int mSelection = -1;

        public MessageListAdapter(Context context, ArrayList<TNotification> data)
        {
            mContext = context;
            // A null list becomes a new empty one; otherwise the caller's list itself is used, so
            // later changes to it show up here.
            mDataSet = data == null ? new ArrayList<TNotification>() : data;
        }

        /**
         * Appends without removing duplicates; a null or empty list is ignored.
         */
        public void add(ArrayList<TNotification> data)
        {
            if (data != null && !data.isEmpty())
                mDataSet.addAll(data);
        }

        /**
         * Sets the row text, which is HTML rendered as rich text. Subscriptions fill "<NUM>" in
         * the default message with a new-reply count; other types use the default message or, if
         * that is not valid, the push content.
         */
        private void decoNotificationSubject(MessageHolder holder, TNotification notification)
        {
            if (holder == null || notification == null)
                return;

            TextView tvSubject = holder.tvSubject;
            String subject = null;

            // A null type is treated as empty, so it takes the default branch.
            switch (TUtil.Null2Str(notification.getType())) {
                case "subscription":
                    if (mNotificationCenterManager == null)
                        break;

                    String tid = notification.getTid();
                    final int lastNewReplies = mNotificationCenterManager.getNewRepliesByTid(tid);
                    int lastTotalReplies = mNotificationCenterManager.getTotalRepliesByTid(tid);
                    int totalReplies = NumberUtil.parseInt(notification.getReplies());
                    // A negative stored total seeds the baseline at one below the current total.
                    // Example: stored -1 and replies 5 store 4, and 5 > 4 gives and stores 1 new
                    // reply. A later bind with 8 replies against the stored 4 gives 4.
                    if (lastTotalReplies < 0 && totalReplies > 0) {
                        lastTotalReplies = totalReplies - 1;
                        mNotificationCenterManager.updateTotalRepliesByTid(tid, lastTotalReplies);
                    }

                    int newReplies = lastNewReplies;
                    // A total at or below the baseline keeps the stored new-reply count. The
                    // displayed count is never below 1, and a missing manager leaves the subject
                    // empty.
                    if (totalReplies != lastTotalReplies && lastTotalReplies >= 0) {
                        if (totalReplies > lastTotalReplies) {
                            newReplies = totalReplies - lastTotalReplies;
                            mNotificationCenterManager.updateNewRepliesByTid(tid, newReplies);
                        }
                    }

                    subject = notification.getDefaultMessage();
                    if (subject != null)
                        subject = subject.replace("<NUM>", String.valueOf(newReplies > 1 ? newReplies : 1));

                    TUtil.log(TAG, String.format("decoNotificationSubject() tid: %s, lastTotalReplies: %s, currentTotalReplies: %s, lastNewReplies: %s, newReplies: %s",
                            tid, lastTotalReplies, totalReplies, lastNewReplies, newReplies));
                    break;
                default:
                    if (AppUtil.isValidStr(notification.getDefaultMessage()))
                        subject = notification.getDefaultMessage();
                    else
                        subject = notification.getPushContent();
                    break;
            }

            // process html format string and parse it into rich text format.
            tvSubject.setText(Html.fromHtml(TUtil.Null2Str(subject)));
        }

        /**
         * Loads the avatar with Glide as a center-cropped bitmap, shows a placeholder while it
         * loads and draws the result as a circle. The circle is applied only while the fragment is
         * attached; with no valid avatar URL the placeholder is set directly, and with no context
         * nothing changes.
         */
        public final void decoNotificationMessageTypeIconByMemberAvatar(final ImageView imageView, TNotification notification)
        {
            if (mContext != null) {
                if (AppUtil.isValidStr(notification.getAvatar())) {
                    Glide.with(mContext).load(notification.getAvatar()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.drawable.noavatar_circle).into(new BitmapImageViewTarget(imageView) {

                        @Override
                        public void setResource(Bitmap resource)
                        {
                            if (getLifecycleActivity() != null && resource != null && getResources() != null && imageView != null) {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                imageView.setImageDrawable(circularBitmapDrawable);
                            }
                        }

                    });
                } else
                    imageView.setImageResource(R.drawable.noavatar_circle);
            }
        }

        @Override
        public int getItemCount()
        {
            return mDataSet.size();
        }

        @Override
        public int getSelection()
        {
            return mSelection;
        }

        /**
         * Picks an icon by type, sets the subject, size, date and read styling, then the card
         * look. follow rows set their icon first and then start loading the member avatar over it;
         * tag_user rows use the avatar only in the discuss app.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            MessageHolder messageHolder = (MessageHolder) holder;
            TNotification tNotification = (TNotification) mDataSet.get(position);
            ImageView imgType = messageHolder.imgType;

            if (tNotification != null && imgType != null) {
                // A null type is treated as empty, so it takes the default icon.
                switch (TUtil.Null2Str(tNotification.getType())) {
                    case "hotrank":
                    case "achievement":
                        imgType.setImageResource(R.drawable.notification_icon_1);
                        break;
                    case "subscription":
                        imgType.setImageResource(R.drawable.notification_icon_2);
                        break;
                    case "marketing":
                        imgType.setImageResource(R.drawable.notification_icon_3);
                        break;
                    case "pm":
                        imgType.setImageResource(R.drawable.notification_icon_4);
                        break;
                    case "follow":
                        imgType.setImageResource(R.drawable.notification_icon_5);
                        decoNotificationMessageTypeIconByMemberAvatar(imgType, tNotification);
                        break;
                    case "quote":
                        imgType.setImageResource(R.drawable.notification_icon_7);
                        break;
                    case "new_fan":
                        imgType.setImageResource(R.drawable.notification_icon_8);
                        break;
                    case "gift":
                        imgType.setImageResource(R.drawable.notification_icon_10);
                        break;
                    case "tag_user":
                        if (AppUtil.isDiscussApp())
                            decoNotificationMessageTypeIconByMemberAvatar(imgType, tNotification);
                        else
                            imgType.setImageResource(R.drawable.notification_icon_tag_user);
                        break;
                    default:
                        imgType.setImageResource(R.drawable.notification_icon_default);
                        break;
                }
            }

            decoNotificationSubject(messageHolder, tNotification);

            final TextView tvSubject = messageHolder.tvSubject;
            // Subject sizes of 24 or more allow one line and smaller sizes allow two; for example,
            // 24.0 gives one line and 18.0 gives two.
            final float temp = SettingManager.getInstance(mContext).getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT);
            if (temp >= 24.0f)
                messageHolder.tvSubject.setMaxLines(1);
            else
                messageHolder.tvSubject.setMaxLines(2);
            tvSubject.setTextSize(temp);
            messageHolder.tvDate.setText(tNotification.getDateTimeStr());
            messageHolder.cardView.setCardBackgroundColor(getResources().getColor(R.color.white));

            // Unread rows show the new badge and a bold subject. INVISIBLE keeps the badge's
            // space, so text does not shift when a row is marked read.
            messageHolder.imgNew.setVisibility(!"1".equals(tNotification.getIsread()) ? View.VISIBLE : View.INVISIBLE);
            messageHolder.tvSubject.setTypeface("1".equals(tNotification.getIsread()) ? Typeface.create(Typeface.DEFAULT, Typeface.NORMAL) : Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            messageHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(getLifecycleActivity(), R.color.bg_daynight));

            // The uwants app uses square cards and others use 6dp corners; the early return skips
            // the rounded radius.
            if (AppUtil.isUwantsApp()) {
                messageHolder.cardView.setRadius(0f);
                return;
            }

            messageHolder.cardView.setRadius(DeviceUtil.dp2px(getLifecycleActivity(), 6));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(mContext).inflate(R.layout.cell_notification_center, parent, false);
            return new MessageHolder(view);
        }

        /**
         * Stores the position and rebinds every row.
         */
        @Override
        public void setSelection(int position)
        {
            mSelection = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Finds each cell view once when the cell is inflated, so binding does not repeat the lookups.
     */
    public static class MessageHolder extends RecyclerView.ViewHolder
    {

        public View root;
        public ImageView imgType;
        public TextView tvSubject;
        public TextView tvDate;
        public CardView cardView;
        public ImageView imgNew;
        public ViewGroup wrapperAdContainer;

        public MessageHolder(View view)
        {
            super(view);
            root = view.findViewById(R.id.rootCell);
            cardView = view.findViewById(R.id.cardView);
            tvSubject = view.findViewById(R.id.tvSubject);
            imgType = view.findViewById(R.id.imgType);
            tvDate = view.findViewById(R.id.tvDate);
            wrapperAdContainer = view.findViewById(R.id.wrapperAdContainer);
            imgNew = view.findViewById(R.id.imgNew);
        }
    }

    /**
     * The outcome of a listing load: response is set on success and error on failure.
     */
    public static class UpdateListingMsg
    {
        public boolean isSuccess = false;
        public TNotificationWrapper response = null;
        public VolleyError error = null;

        public UpdateListingMsg(boolean isSuccess, TNotificationWrapper response, VolleyError error)
        {
            this.isSuccess = isSuccess;
            this.response = response;
            this.error = error;
        }
    }

    /**
     * from is the tab type of the tab where the tap happened; notification is the item that was
     * marked read.
     */
    public static class UpdateMessageAsReadMsg
    {
        public String from = null;
        public TNotification notification = null;

        public UpdateMessageAsReadMsg(String from, TNotification notification)
        {
            this.from = from;
            this.notification = notification;
        }
    }
}
