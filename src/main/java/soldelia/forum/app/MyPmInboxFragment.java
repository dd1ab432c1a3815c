/*
 * Shows the private-message inbox as a paged list that can be refreshed by swiping, with any
 * announcements placed ahead of ordinary messages. loadNextPage asks TPhoneService for page
 * `page`, appends the results to mPm and advances `page`. reload clears everything back to page 1
 * and lets loadNextPage build a new adapter. refreshThisPage fetches the single page held in
 * pageTemp and patches rows after a delete or a change reported by the detail screen. The fragment
 * registers with EventBus in onStart/onResume and unregisters in onPause; the events switch
 * between viewing and multi-delete selection, confirm deletions and deliver detail-screen updates.
 * The unread badge is lowered locally through updateBadgeMinusBy when unread rows are opened or
 * deleted.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.google.android.material.appbar.AppBarLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.TPm;
import soldelia.forum.dto.TPmType;
import soldelia.forum.dto.TPmWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PagingListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.RecyclerItemClickListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NeardIMUtil;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;
import unnamed.ForwardDisabledRunnable;
import unnamed.ForwardPmRunnable;
import unnamed.PmInboxReplyRunnable;

public class MyPmInboxFragment extends BaseFragment {
    //====================================================================
    // Constants
    //====================================================================
    public static final String TAG = MyPmInboxFragment.class.getSimpleName();
    public static String threadId = null;

    /**
     * Keys under which onSaveInstanceState stores the filter and announcement state in the
     * view-model bundle; onViewCreated reads them back under the same keys.
     */
    public static final String KEY_FILTER_ID = "KEY_FILTER_ID";
    public static final String KEY_SELECTED_FILTER_POSITION = "KEY_SELECTED_FILTER_POSITION";
    public static final String KEY_SELECTED_FILTER_LIST = "KEY_SELECTED_FILTER_LIST";
    public static final String KEY_SELECTED_FILTER = "KEY_SELECTED_FILTER";
    public static final String KEY_ANNOUNCE_COUNT = "KEY_ANNOUNCE_COUNT";

    //====================================================================
    // Components
    //====================================================================
    public ImageView imgBox;
    /**
     * These text views make up the storage line that setStorageNum fills: the label in tvSpace,
     * the current total, then " / " and the maximum.
     */
    public TextView tvPmReturnNum;
    public TextView tvPmMaxNum;
    public TextView tvSpace;
    public TextView emptyView;

    public SwipeRefreshLayout mSwipeLayout;
    public PagingRecyclerView mRvList;
    /**
     * Built by loadNextPage when it finds this null. reload sets it back to null, so the adapter
     * is always rebuilt around the new mPm list.
     */
    public UserTopicVoteAdapter adapter;
    public LinearLayout btnFilter;

    //====================================================================
    // Variables
    //====================================================================
    public static boolean isAtFront = true;
    /**
     * 0 is normal viewing and 1 is delete-selection mode. Only setViewMode changes it; the click
     * listener and onBindViewHolder branch on it.
     */
    public int viewMode;
    /**
     * page is the next page loadNextPage will request, and it goes up by one after each non-empty
     * response. pageTemp is the page that refreshThisPage requests. num is the page size sent to
     * the server and is also the threshold for detecting the last page.
     */
    public int page = 1, pageTemp = 0, num = ConfigSettingManager.PM_PERPAGE;
    /**
     * Holds the announcements first, then the messages, in load order. The adapter wraps this same
     * list object, so reload replaces the list and the adapter together.
     */
    public ArrayList<TPm> mPm = new ArrayList<>();
    public String filterId;
    /**
     * Strings as sent by the server. A maxPm of "0" selects the not-verified storage text, and
     * onResume reloads from page 1 once the member is verified while it is still "0".
     */
    public String maxPm, totalPm;
    /**
     * Set by setStorageNum when total exceeds max. While true, opening a message leaves its unread
     * flag and the badge untouched.
     */
    public boolean isOutOfLimit = false;
    /**
     * Number of announcements at the head of mPm, taken from the last response that carried
     * announcements. It is subtracted when turning a list index into a message position for the
     * page arithmetic and row counts.
     */
    public int announceCount = 0;
    /**
     * -1 means no filter has been picked. In that case loadNextPage shows the default filter label
     * on the button.
     */
    public int mSelectedFilterPos = -1;
    public ArrayList<TPmType> mPmType = new ArrayList<>();
    /**
     * Starts as an empty type; every use passes its value through TUtil.NullEmpty2zero to form the
     * filter id sent to the server.
     */
    public TPmType mSelectedFilter = new TPmType();
    /**
     * Shared by both touch listeners below. Taps on positions outside mPm, on an empty list or
     * while the fragment is detached are consumed without doing anything.
     */
    public RecyclerItemClickListener.OnItemClickListener onItemClickListener = new PmInboxItemClickListener(this) {
        @Override
        public boolean onItemClick(View view, int position) {
            if (mPm == null || mPm.isEmpty()) {
                return true;
            }
            if (position >= mPm.size()) {
                return true;
            }
            if (!isAdded()) {
                return true;
            }
            // Before opening the message, the listener is throttled through
            // AppUtil.stopClickAfterWhile in portrait and reset in other orientations.
            if (viewMode == 0) { // View Mode
                if (DeviceUtil.isPortraitMode(getLifecycleActivity())) {
                    AppUtil.stopClickAfterWhile(mRecyclerItemClickListener);
                } else {
                    mRecyclerItemClickListener.reset();
                }

                // Within the storage limit, an unread row ("1") lowers the badge by one and is
                // marked "0" locally before the content screen opens. Over the limit, both the row
                // and the badge are left as they are.
                if (!isOutOfLimit) {
                    if ("1".equals(mPm.get(position).getIsNew())) {
                        updateBadgeMinusBy(1);
                    }
                    mPm.get(position).setIsNew("0");
                }
                adapter.notifyDataSetChanged();

                // Opens the content screen with the message id, the box name "inbox" and the row's
                // announcement flag.
                NaviManager.viewPmContent(getLifecycleActivity(), mPm.get(position).getId(), "inbox", mPm.get(position).getAnnounce());
                return true;
            } else if (viewMode == 1) { // Delete Mode

                // Announcements cannot be selected for deletion. Any other row toggles its
                // position, as a decimal string, in mDelSelectedArr and flips its delete button's
                // selected state.
                if ("1".equals(mPm.get(position).getAnnounce())) {
                    TUtil.logError(TAG, String.format("It is an announcement, ignore actions at item #%s", position));
                } else {
                    View btnDel = view.findViewById(R.id.btnFavDel);
                    toggleDel(btnDel, position + "");
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onItemLongClick(View view, final int position) {
            if (getLifecycleActivity() == null) {
                return true;
            }
            // No action dialog in delete mode or for announcements; only ordinary rows in view
            // mode get the menu.
            if (viewMode == 1) {
                return true;
            }

            if ("1".equals(mPm.get(position).getAnnounce())) {
                return false;
            }

            // Action dialog for the pressed message: delete on the neutral button, reply on the
            // positive button and forward on the negative button. `position` is captured when the
            // dialog opens, so the callbacks assume mPm still holds the same row at that index.
            new AlertDialog.Builder(getLifecycleActivity())
                    .setTitle(getString(R.string.xd_menu_pm) + " : ")
                    .setMessage(mPm.get(position).getSubject())
                    .setNeutralButton(getString(R.string.xd_general_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getLifecycleActivity() == null) {
                                return;
                            }
                            GAHelper.log_click_on_delete_pm_event(getLifecycleActivity(), "PM Inbox List", getString(R.string.xd_ga_pmInboxList));
                            AppUtil.showWaitDialog(getLifecycleActivity());
                            // Deletes one message on the server. On success it shows the server's
                            // message, lowers the badge if the row was unread, and removes the row
                            // locally.
                            TPhoneService.newInstance(MyPmInboxFragment.this).deletePm(new Response.Listener<TStatusWrapper>() {
                                @Override
                                public void onResponse(TStatusWrapper o) {
                                    TStatusWrapper wrapper = o;
                                    if (getLifecycleActivity() == null || wrapper == null) {
                                        return;
                                    }
                                    Toast.makeText(getLifecycleActivity(), wrapper.getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                                    if ("1".equals(mPm.get(position).getIsNew())) {
                                        updateBadgeMinusBy(1);
                                    }
                                    mPm.remove(position);
                                    adapter.notifyDataSetChanged();
                                    // If the list is now empty, reload from page 1. Otherwise
                                    // re-fetch the last loaded page so refreshThisPage can pull in
                                    // the row that shifted onto it. `page` already points one past
                                    // the last loaded page, so after pages 1 and 2 have loaded it
                                    // is 3 and pageTemp becomes 2.
                                    if (mPm.size() == 0) {
                                        reload("0");
                                    } else {
                                        pageTemp = page - 1;
                                        refreshThisPage(TUtil.NullEmpty2zero(mSelectedFilter.getValue()));
                                    }
                                    AppUtil.closeWaitDialog();
                                }
                            }, new ToastErrorListener(getLifecycleActivity()), mPm.get(position).getId(), "inbox");
                        }
                    })
                    .setPositiveButton(getString(R.string.xd_pm_reply),
                            new PmInboxReplyClickListener(this) {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getLifecycleActivity() == null)
                                        return;

                                    // When the IM feature is on, NeardIMUtil chooses between the
                                    // ordinary PM reply and opening a chatroom with the sender's
                                    // uid. Otherwise the PM reply runs directly.
                                    Runnable replyRunnable = new PmInboxReplyRunnable(this, position);
                                    if (NeardIMUtil.isFeatureOn(getLifecycleActivity())) {
                                        String uid = mPm.get(position).getMsgFromId();
                                        Runnable goToChatRoomRunnable = NeardIMUtil.createRunnableGoToChatroomByUid(getLifecycleActivity(), uid);
                                        NeardIMUtil.checkImActivationStatusForPM(getLifecycleActivity(), replyRunnable, goToChatRoomRunnable);
                                    } else {
                                        replyRunnable.run();
                                    }
                                }
                            })
                    .setNegativeButton(getString(R.string.xd_pm_forward),
                            new PmInboxForwardClickListener(this) {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getLifecycleActivity() == null)
                                        return;

                                    // Same pattern for forwarding: with the IM feature on,
                                    // NeardIMUtil picks between the forward runnable and the
                                    // disabled-forward runnable; without it, forwarding runs at
                                    // once.
                                    Runnable enabledRunnable = new ForwardPmRunnable(this, position);
                                    if (NeardIMUtil.isFeatureOn(getLifecycleActivity())) {
                                        Runnable disabledRunnable = new ForwardDisabledRunnable(this);
                                        NeardIMUtil.checkImActivationStatusForPM(getLifecycleActivity(), enabledRunnable, disabledRunnable);
                                    } else {
                                        enabledRunnable.run();
                                    }
                                }
                            }).show();
            return false;
        }
    };
    /**
     * Both touch listeners wrap the same onItemClickListener and differ only in the boolean
     * constructor argument. setViewMode attaches exactly one of them at a time.
     */
    public RecyclerItemClickListener mRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), true, onItemClickListener);
    /**
     * Selected adapter positions stored as decimal strings, not message ids; they are turned into
     * ids only when the deletion is confirmed. Cleared on returning to view mode and after a
     * successful multi-delete.
     */
    public ArrayList<String> mDelSelectedArr = new ArrayList<>();
    public AppBarLayout mAppbar;
    public RecyclerItemClickListener mDelModeRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), false, onItemClickListener);
    /**
     * Uses two view types: 1 for announcements (cell_pm_announce) and 0 for ordinary messages
     * (cell_pm). getItemViewType picks the type from the announce flag.
     */
    public class UserTopicVoteAdapter extends RecyclerView.Adapter<UserTopicVoteAdapter.NormalTextViewHolder> {
        public final LayoutInflater mLayoutInflater;
        public ArrayList<TPm> mPmList;

        public UserTopicVoteAdapter(Context context, ArrayList<TPm> topicList) {
            this.mPmList = topicList;
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Reads the fragment's mPm with a bounds check and returns null for any out-of-range
         * position. This lets the multi-delete loop skip positions that no longer exist.
         */
        public TPm getItem(int position) {
            if (mPm == null || position < 0 || position >= mPm.size()) {
                return null;
            }
            return mPm.get(position);
        }


        @Override
        public int getItemCount() {
            return mPmList == null ? 0 : mPmList.size();
        }

        @Override
        public int getItemViewType(int position) {
            if ("1".equals(mPmList.get(position).getAnnounce())) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(NormalTextViewHolder holder, int position) {
            final boolean isAnnounce = "1".equals(mPmList.get(position).getAnnounce());

            String subject = mPmList.get(position).getSubject();
            String subString = getString(R.string.xd_pm_admin_handled);
            SpannableString SpanString = new SpannableString(subject);

            // Only subjects that contain the admin-handled string and whose message has
            // reportpostHandled "1" are coloured. The span reaches one character past the string
            // on each side: if the string starts at index 5 and is 4 long, the span covers 4 to
            // 10.
            if (subject.contains(subString)) { // 是由 report handle 的, 才有可能變色
                TPm pm = mPmList.get(position);
                boolean enableColor = (pm != null && "1".equals(pm.getReportpostHandled()));
                if (enableColor) {
                    int startIdx = subject.indexOf(subString);
                    int endIdx = startIdx + subString.length();

                    ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.bgTopBar));
                    SpanString.setSpan(span, startIdx - 1, endIdx + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            holder.mTvSubject.setText(SpanString);
            holder.mTvUserName.setText(mPmList.get(position).getMsgFrom());

            // The date field is text holding epoch seconds. It is trimmed, parsed and multiplied
            // by 1000 for milliseconds, so "60" becomes 60000. !isAnnounce is passed as the
            // formatter's third argument.
            String time = mPmList.get(position).getDataLine().trim();
            long timeLongEpoch = Long.parseLong(time) * 1000L;
            String timeFormat = TUtil.getViewDayWithTime(getLifecycleActivity(), timeLongEpoch, !isAnnounce);
            holder.mTvTime.setText(timeFormat);

            // Only ordinary rows (announce "0") set an avatar. URLs containing "noavatar" use the
            // bundled circle placeholder instead of a network load.
            if ("0".equals(mPmList.get(position).getAnnounce())) {
                String avatarUrl = mPmList.get(position).getAvatar();
                if (!avatarUrl.contains("noavatar")) {
                    ImageUtil.loadImageUrl(holder.imgAvatar, avatarUrl, true, R.drawable.noavatar_circle);
                } else {
                    holder.imgAvatar.setImageBitmap(ImageUtil.getBitmapFromResources(getContext(), R.drawable.noavatar_circle, false));
                }
            }

            if ("1".equals(mPmList.get(position).getIsNew())) {
                holder.imgRead.setVisibility(View.VISIBLE);
            } else {
                holder.imgRead.setVisibility(View.GONE);
            }

            // The VIP icon is toggled only when the layout has one and the sender's VIP flag is
            // non-null. Otherwise the recycled view keeps its previous visibility.
            if (holder.imgVipIcon != null && mPmList.get(position).getMsgFromIsVip() != null) {
                holder.imgVipIcon.setVisibility("1".equals(mPmList.get(position).getMsgFromIsVip()) ? View.VISIBLE : View.GONE);
            }

            // The delete button appears only when the feature flag is on, in mode 1, and for
            // non-announcement rows. Its selected state is re-derived from mDelSelectedArr on each
            // bind because views are recycled across positions.
            if (Feature.ENABLE_DELETE_MULTIPLE_PM) {
                if (viewMode == 0) {
                    holder.btnDel.setVisibility(View.GONE);
                } else if (viewMode == 1) {
                    if (isAnnounce) {
                        holder.btnDel.setVisibility(View.GONE);
                    } else {
                        holder.btnDel.setVisibility(View.VISIBLE);
                        if (mDelSelectedArr.contains(position + "")) {
                            holder.btnDel.setSelected(true);
                        } else {
                            holder.btnDel.setSelected(false);
                        }
                    }
                }
            }
        }

        @Override
        public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // getItemViewType only returns 0 or 1, so the null fallback is reached only for any
            // other type value.
            switch (type) {
                case 1: {
                    return new NormalTextViewHolder(mLayoutInflater.inflate(R.layout.cell_pm_announce, parent, false));
                }
                case 0: {
                    return new NormalTextViewHolder(mLayoutInflater.inflate(R.layout.cell_pm, parent, false));
                }
            }
            return null;
        }

        @Override
        public void onViewDetachedFromWindow(NormalTextViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        public class NormalTextViewHolder extends RecyclerView.ViewHolder {
            public TextView mTvSubject;
            public TextView mTvUserName;
            public ImageView imgAvatar;
            public TextView mTvTime;
            public ImageView imgRead;
            public ImageView imgVipIcon;
            public ImageView btnDel;

            /**
             * imgAvatar stays null when the layout has no imgGid view. Binding only touches it for
             * ordinary rows.
             */
            public NormalTextViewHolder(View itemView) {
                super(itemView);
                mTvSubject = (TextView) itemView.findViewById(R.id.tvSubject);
                mTvUserName = (TextView) itemView.findViewById(R.id.tvAuthor);
                if (itemView.findViewById(R.id.imgGid) != null)
                    imgAvatar = (ImageView) itemView.findViewById(R.id.imgGid);
                mTvTime = (TextView) itemView.findViewById(R.id.tvTime);
                imgRead = (ImageView) itemView.findViewById(R.id.imgUnreadRed);
                imgVipIcon = (ImageView) itemView.findViewById(R.id.imgVipIcon);
                btnDel = (ImageView) itemView.findViewById(R.id.btnFavDel);
            }
        }
    }

    /**
     * Stores the int argument in the arguments bundle under the key "maxPm".
     */
    public static MyPmInboxFragment newInstance(int tab) {

        MyPmInboxFragment f = new MyPmInboxFragment();
        Bundle args = new Bundle();
        args.putInt("maxPm", tab);

        f.setArguments(args);

        return f;
    }

    /**
     * Requests page `page` with size `num` for the "inbox" box and the given filter. A response
     * with messages or announcements is appended to mPm, and `page` then advances. Responses
     * arriving after the activity is gone, or with no list, are dropped.
     */
    public final void loadNextPage(String filterId) {
        TPhoneService.newInstance(MyPmInboxFragment.this).getPm(new Response.Listener<TPmWrapper>() {
            @Override
            public void onResponse(TPmWrapper o) {
                TPmWrapper wrapper = o;
                if (getLifecycleActivity() == null || wrapper == null || wrapper.getPmList() == null) {
                    return;
                }

                // Storage numbers are refreshed only when the response carries both max and total.
                if (wrapper.getPmList().getMaxPm() != null && wrapper.getPmList().getTotalPm() != null) {
                    setStorageNum(wrapper.getPmList().getMaxPm(), wrapper.getPmList().getTotalPm());
                }

                // The empty view is shown only for page 1 with neither messages nor announcements.
                // A later page that comes back empty goes to the final else branch, which stops
                // paging instead.
                if (page == 1 && (wrapper.getPmList().getPm() == null || ForumHelper.pmCount(wrapper) == 0) && (wrapper.getPmList().getAnnouncements() == null || wrapper.getPmList().getAnnouncements().size() == 0)) {
                    emptyView.setVisibility(View.VISIBLE);
                    mSwipeLayout.setRefreshing(false);
                } else {
                    emptyView.setVisibility(View.GONE);
                    mRvList.setVisibility(View.VISIBLE);

                    if ((wrapper.getPmList().getAnnouncements() != null && wrapper.getPmList().getAnnouncements().size() != 0) ||
                            (wrapper.getPmList() != null && wrapper.getPmList().getPm() != null && ForumHelper.pmCount(wrapper) > 0)) {

                        // When only announcements came back and there is no message list, paging
                        // stays enabled.
                        if (wrapper.getPmList() != null && wrapper.getPmList().getPm() != null) {
                            // fewer records than a full page means the last page has been reached
                            if (ForumHelper.pmCount(wrapper) < num) {
                                mRvList.enablePaging(false);
                                TUtil.log(TAG, "fetch all records already, disable paging.");
                            } else {
                                mRvList.enablePaging(true);
                            }
                        } else {
                            mRvList.enablePaging(true);
                        }

                        // page is incremented before merging, so a later refresh of this page must
                        // use page - 1.
                        page++;
                        // Announcements go in before this response's messages. announceCount is
                        // overwritten with this response's count.
                        if (wrapper.getPmList().getAnnouncements() != null) {
                            mPm.addAll(wrapper.getPmList().getAnnouncements());
                            announceCount = wrapper.getPmList().getAnnouncements().size();
                            if (wrapper.getPmList().getPm() != null) {
                                mPm.addAll(wrapper.getPmList().getPm());
                            }
                        } else {
                            mPm.addAll(wrapper.getPmList().getPm());
                        }

                        // A null adapter means this is the first load after reload or a fresh
                        // start, so a new adapter is bound to mPm. Otherwise the existing adapter
                        // is notified.
                        if (adapter == null) {
                            adapter = new UserTopicVoteAdapter(getLifecycleActivity(), mPm);
                            mRvList.setAdapter(adapter);
                        } else {
                            int pos = mPm.size();
                            adapter.notifyItemRangeInserted(pos, wrapper.getPmList().getPm() == null ? 0 : wrapper.getPmList().getPm().size());
                        }
                        adapter.notifyDataSetChanged();
                        mSwipeLayout.setRefreshing(false);
                        mRvList.completeLoadingPage();
                        if (isAtFront()) {
                            GAHelper.log_PMList_Screen_View(getLifecycleActivity(), "inbox", "PM Inbox List");
                        }
                        // The filter types are replaced only when the stored list is empty or its
                        // size differs. A list of the same size is kept, so mSelectedFilterPos
                        // keeps pointing into the same list.
                        if (wrapper.getPmList().getPmType() != null) {
                            if (mPmType == null || mPmType.isEmpty()
                                    || wrapper.getPmList().getPmType().size() > mPmType.size()
                                    || wrapper.getPmList().getPmType().size() < mPmType.size()) {
                                mPmType.clear();
                                mPmType.addAll(wrapper.getPmList().getPmType());
                            }
                            if (mSelectedFilterPos < 0)
                                ((TextView) btnFilter.findViewById(R.id.tvFilter)).setText(getString(R.string.xd_pm_filter));
                        }
                        // The badge is set to the server's unread count on every successful page
                        // load.
                        MyInfoManager.getInstance(getLifecycleActivity()).updateBadge(wrapper.getPmList().getUnreadPm());
                    } else {
                        mRvList.completeLoadingPage();
                        mRvList.enablePaging(false);
                    }
                }
            }

        }, new ToastErrorListener(getLifecycleActivity()), "" + page, "", "" + num, "inbox", TUtil.NullEmpty2zero(filterId));
    }

    /**
     * Opens a single-choice dialog of filter types, but only once some types have been loaded.
     * Picking one updates the label, remembers the position and type, and reloads from page 1 with
     * that type's value.
     */
    public View.OnClickListener filterBtnOnCliCkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPmType != null && mPmType.size() > 0) {
                // The local copy shadows the field, so the dialog callback indexes the list object
                // that was current when the dialog opened.
                final ArrayList<TPmType> mPmType = MyPmInboxFragment.this.mPmType;
                final String title = getString(R.string.xd_pm_filter);

                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                builder.setTitle(title);

                // mSelection marks the current filter with the "on" drawable; -1 leaves every row
                // "off".
                OptionAdapter optionAdapter = new OptionAdapter(getLifecycleActivity(), -1, mPmType);
                optionAdapter.mSelection = mSelectedFilterPos;
                builder.setAdapter(optionAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((TextView) btnFilter.findViewById(R.id.tvFilter)).setText(mPmType.get(which).getName());

                        mSelectedFilterPos = which;
                        mSelectedFilter = mPmType.get(which);

                        GAHelper.log_click_on_pm_filter(getLifecycleActivity(), mSelectedFilter.getName());
                        reload(TUtil.NullEmpty2zero(mSelectedFilter.getValue()));
                    }
                });

                builder.show();
            }
        }
    };

    // ========================================================
    // Inner Classes
    public class OptionAdapter extends ArrayAdapter<TPmType> {
        public int mSelection = -1;

        public OptionAdapter(Context context, int textViewResourceId, List<TPmType> items) {
            super(context, textViewResourceId, items);
        }

        public class ViewHolder {
            public TextView tvName;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ViewHolder holder;

            // A freshly inflated row stores its holder as the view tag, and recycled rows read it
            // back instead of looking up the text view again.
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.cell_custom_filter, parent, false);

                holder = new ViewHolder();

                holder.tvName = (TextView) v.findViewById(R.id.tvDisplayName);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            if (holder.tvName != null) {
                final TPmType item = getItem(position);
                holder.tvName.setText(item.getName());
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(position == mSelection ? R.drawable.select_btn_on : R.drawable.select_btn_off, 0, 0, 0);
            }

            return v;
        }
    }
    //---------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params come from the inflated layout alone.
        return inflater.inflate(R.layout.fragment_my_pm_inbox, null);
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Handles updates posted by the inbox detail screen. It finds the first row whose id matches.
     * A deleted action or a null action removes the row, while report-handled keeps it. Either way
     * it computes which server page held the row and refreshes that page, replacing the matching
     * row with the server copy.
     */
    public void onEventMainThread(RefreshFromInboxDetail event) {
        TUtil.log(TAG, "onEventMainThread(RefreshFromInboxDetail)");

        if (event != null && event.pmId != null) {
            for (int i = 0; i < mPm.size(); i++) {
                if (event.pmId.equals(mPm.get(i).getId())) {
                    String action = event.action;
                    if (action != null) {
                        switch (action) {
                            case "BUNDLE_ACTION_PM_DELETED": {
                                // Converts the list index to a 1-based page using 25 rows per page
                                // after skipping announcements. With 2 announcements and i = 28,
                                // (28 - 2 + 1) / 25.0 = 1.08, which rounds up to page 2.
                                pageTemp = (int) (Math.ceil((i - announceCount + 1) / 25.0));
                                mPm.remove(i);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                            case "BUNDLE_ACTION_REPORT_HANDLED": {
                                double j = (i - announceCount + 1) / 25.0;
                                pageTemp = (int) (Math.ceil(j));
                                break;
                            }
                        }
                    } else {
                        pageTemp = (int) (Math.ceil((i - announceCount + 1) / 25.0));
                        mPm.remove(i);
                        adapter.notifyDataSetChanged();
                    }
                    // Runs after any matching action, then stops at the first match so the loop
                    // does not continue over a list that may just have shrunk.
                    refreshThisPage(TUtil.NullEmpty2zero(mSelectedFilter.getValue()), event.pmId);
                    break;
                }
            }
        }
    }



    @Override
    public void onLowMemory() {
        super.onLowMemory();
        TUtil.log("onLowMemory()");
    }

    @Override
    public void onPause() {
        // Unregisters on pause. Both onStart and onResume re-register only when needed, so
        // returning from a pause subscribes again without double registration.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky delivers any pending sticky events, including RefreshFromInboxDetail,
        // during this call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }

        // registerSticky in onStart or above has already delivered this event. Removing it stops it from
        // being replayed on the next registration.
        RefreshFromInboxDetail stickyEvent = EventBus.getDefault().getStickyEvent(RefreshFromInboxDetail.class);
        if (stickyEvent != null) {
            TUtil.log("MyPmInboxFragment", "onResume() EventBus StickyEvent found: RefreshFromInboxDetail");
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }

        // reload from the first page once an unverified member has been verified
        if (null != maxPm && "0".equals(maxPm) && MemberManager.getInstance(getLifecycleActivity()).isMemberVerified()) {
            reload("0");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State goes into the view-model bundle rather than outState; onViewCreated reads it back
        // under the same keys.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAtFront", isAtFront());
        bundle.putSerializable("pm_list", mPm);
        bundle.putInt("page", page);
        bundle.putString("KEY_MAX_PM", maxPm);
        bundle.putString("KEY_TOTAL_PM", totalPm);
        bundle.putString(KEY_FILTER_ID, filterId);
        bundle.putInt(KEY_SELECTED_FILTER_POSITION, mSelectedFilterPos);
        bundle.putSerializable(KEY_SELECTED_FILTER, mSelectedFilter);
        bundle.putSerializable(KEY_SELECTED_FILTER_LIST, mPmType);
        bundle.putInt(KEY_ANNOUNCE_COUNT, announceCount);
        saveBundleViewModel(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When saved data exists, the list, paging, storage and filter state are restored before
        // the views are wired. mPm is replaced by the saved list.
        initBundleViewModel(this);
        Bundle savedData = getSavedBundleFromViewModel();
        if (savedData != null) {
            setAtFront(savedData.getBoolean("isAtFront"));
            page = savedData.getInt("page");
            mPm = (ArrayList<TPm>) savedData.getSerializable("pm_list");
            maxPm = savedData.getString("KEY_MAX_PM");
            totalPm = savedData.getString("KEY_TOTAL_PM");
            filterId = savedData.getString(KEY_FILTER_ID);
            mSelectedFilterPos = savedData.getInt(KEY_SELECTED_FILTER_POSITION);
            mSelectedFilter = (TPmType) savedData.get(KEY_SELECTED_FILTER);
            mPmType = (ArrayList<TPmType>) savedData.get(KEY_SELECTED_FILTER_LIST);
            announceCount = savedData.getInt(KEY_ANNOUNCE_COUNT);
        }

        btnFilter = (LinearLayout) view.findViewById(R.id.btnFilter);
        btnFilter.setOnClickListener(filterBtnOnCliCkListener);

        emptyView = (TextView) view.findViewById(R.id.empty_view);
        tvPmReturnNum = (TextView) view.findViewById(R.id.tvPmReturnNum);
        tvPmMaxNum = (TextView) view.findViewById(R.id.tvPmMaxNum);
        tvSpace = (TextView) view.findViewById(R.id.tvSpace);
        imgBox = (ImageView) view.findViewById(R.id.imgBox);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);

        mRvList = (PagingRecyclerView) view.findViewById(R.id.rvList);
        mRvList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        // The fragment starts in view mode, so the view-mode touch listener is attached first.
        // setViewMode swaps it later.
        mRvList.addOnItemTouchListener(mRecyclerItemClickListener);
        AppUtil.fixNestedScrolling(mRvList, mSwipeLayout, mAppbar);

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload(TUtil.NullEmpty2zero(mSelectedFilter.getValue()));
            }
        });

        mRvList.setPagingListener(new PagingListener() {
            @Override
            public void onLoadNextPage() {
                loadNextPage(TUtil.NullEmpty2zero(mSelectedFilter.getValue()));
            }
        });

        // An empty list triggers a fresh load from page 1 with filter "0". A restored list is
        // shown directly with paging on and the saved storage numbers.
        if (mPm.isEmpty()) {
            reload("0");
        } else {
            mRvList.enablePaging(true);
            setStorageNum(maxPm, totalPm);
            adapter = new UserTopicVoteAdapter(getLifecycleActivity(), mPm);
            mRvList.setAdapter(adapter);
        }
    }

    /**
     * Passes an empty id, so the row-replacement step in the two-argument version only matches a
     * row whose id is empty.
     */
    public void refreshThisPage(final String filterId) {
        refreshThisPage(filterId, "");
    }

    // 回到第一頁重new TPm再去撈資料, 刪除 TPm, 重撈
    public final void reload(String filterId) {
        // The old list is cleared and the old adapter notified so the view drops its rows before
        // mPm is replaced. Then page resets to 1 and adapter becomes null, so loadNextPage binds a
        // new adapter to the new list.
        if (mRvList != null && adapter != null && mPm != null) {
            mRvList.enablePaging(false);
            mPm.clear();
            adapter.notifyDataSetChanged();
        }
        page = 1;
        mPm = new ArrayList<TPm>();
        adapter = null;
        loadNextPage(filterId);
    }

    public MyPmInboxFragment setAppbar(AppBarLayout appbar) {
        mAppbar = appbar;
        return this;
    }
    /**
     * A maxPm of "0" shows the not-verified text and hides the box icon. Otherwise it shows "
     * total / max" and colours the total red when it exceeds the max: total "120" and max "100"
     * give red and isOutOfLimit = true. Both values are parsed with Integer.parseInt, so they must
     * be numeric here.
     */
    public void setStorageNum(String maxPm, String totalPm) {
        this.maxPm = maxPm;
        this.totalPm = totalPm;

        if ("0".equals(maxPm)) {
            tvSpace.setText(getString(R.string.xd_pm_totalPM_notVerify));
            tvPmReturnNum.setText("");
            tvPmMaxNum.setText("");
            imgBox.setVisibility(View.GONE);
        } else {
            imgBox.setVisibility(View.VISIBLE);
            tvSpace.setText(getString(R.string.xd_pm_totalPM));
            tvPmReturnNum.setText(" " + totalPm);

            if (Integer.parseInt(totalPm) > Integer.parseInt(maxPm)) {
                tvPmReturnNum.setTextColor(getResources().getColor(R.color.red));
                isOutOfLimit = true;
            } else {
                tvPmReturnNum.setTextColor(getResources().getColor(R.color.text_grey));
                isOutOfLimit = false;
            }
            tvPmMaxNum.setText(" / " + maxPm);
        }
    }

    /**
     * Both listeners are removed before one is added, so exactly one is attached whatever the
     * previous mode. Mode 0 also drops any selection. Rebinding the rows shows or hides the delete
     * buttons.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        mRvList.removeOnItemTouchListener(mDelModeRecyclerItemClickListener);
        mRvList.removeOnItemTouchListener(mRecyclerItemClickListener);
        if (viewMode == 0) {
            mDelSelectedArr.clear();
            mRvList.addOnItemTouchListener(mRecyclerItemClickListener);
        } else {
            mRvList.addOnItemTouchListener(mDelModeRecyclerItemClickListener);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The button's selected state decides whether the position is added or removed. Adding skips
     * positions already present, so the list holds no duplicates.
     */
    public final void toggleDel(View btnDel, String position) {
        if (btnDel.isSelected()) {
            mDelSelectedArr.remove(position);
            btnDel.setSelected(false);
        } else {
            if (!mDelSelectedArr.contains(position)) {
                mDelSelectedArr.add(position);
            }
            btnDel.setSelected(true);
        }
    }

    /**
     * Records whether the inbox is the visible page in the shared static flag.
     */
    public void onEventMainThread(DetectInboxIsFrontMsg event) {
        if (event != null) {
            setAtFront(event.isAtFront);
        }
    }

    /**
     * Handles a delete confirmation for tab 0 only. An empty selection just posts a switch back to
     * view mode. Otherwise the user confirms the count, selected positions are turned into ids,
     * and the ids are deleted on the server in one request.
     */
    public void onEventMainThread(PmMainFragment.ConfirmDeletePMEvent event) {
        if (event == null || event.tab != 0) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(MyPmInboxFragment.this);
        if (mDelSelectedArr != null && mDelSelectedArr.size() == 0) {
            EventBus.getDefault().postSticky(new PmMainFragment.ChangeViewModeEvent(0, -1));
        } else {
            String confirmMsg = String.format(getString(R.string.xd_pm_confirm_delete_multiple), String.valueOf(mDelSelectedArr.size()));
            new AlertDialog.Builder(getLifecycleActivity())
                    .setMessage(confirmMsg)
                    .setPositiveButton(getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (adapter == null) {
                                return;
                            }
                            // Positions that no longer map to a row (getItem returns null) are
                            // skipped, so the request only carries ids of rows still in the list.
                            final ArrayList<String> ids = new ArrayList<>();
                            for (String pos : mDelSelectedArr) {
                                if (adapter.getItem(Integer.parseInt(pos)) != null)
                                    ids.add(adapter.getItem(Integer.parseInt(pos)).getId());
                            }

                            AppUtil.showWaitDialog(getLifecycleActivity());
                            TPhoneService.newInstance(MyPmInboxFragment.this)
                                    .deletePmIds(new Response.Listener<TStatusWrapper>() {
                                        @Override
                                        public void onResponse(TStatusWrapper o) {
                                            TStatusWrapper wrapper = o;
                                            if (getLifecycleActivity() == null || wrapper == null) {
                                                return;
                                            }
                                            mDelSelectedArr.clear();
                                            Toast.makeText(getLifecycleActivity(), wrapper.getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                                            int cntUnReadDeleted = 0;
                                            // 刪除的訊息中, 計算有幾個是未讀訊息
                                            for (int i = 0; i < ids.size(); i++) {
                                                String id = ids.get(i);
                                                for (int j = 0; j < mPm.size(); j++) {
                                                    TPm pm = mPm.get(j);
                                                    if (pm.getId().equals(id) &&
                                                            "1".equals(pm.getIsNew())) {
                                                        cntUnReadDeleted++;
                                                        break;
                                                    }
                                                }
                                            }
                                            // The badge drops by the number of unread rows
                                            // deleted. The list then reloads from page 1 with the
                                            // current filter, and a sticky event switches back to
                                            // view mode.
                                            updateBadgeMinusBy(cntUnReadDeleted);

                                            reload(TUtil.NullEmpty2zero(mSelectedFilter.getValue()));
                                            EventBus.getDefault().postSticky(new PmMainFragment.ChangeViewModeEvent(0, -1));
                                            AppUtil.closeWaitDialog();
                                        }
                                    }, new ToastErrorListener(getLifecycleActivity()), ids, "inbox");
                        }
                    })
                    .setNegativeButton(getString(R.string.xd_general_cancel), null)
                    .show();
        }
    }

    /**
     * Handles a mode change for screen 0 only. After switching, the selected state is restored on
     * rows currently laid out; rows off screen get it from onBindViewHolder when bound.
     */
    public void onEventMainThread(PmMainFragment.ChangeViewModeEvent event) {
        if (event == null || event.screen != 0) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(MyPmInboxFragment.this);
        setViewMode(event.viewMode);
        if (event.viewMode == 1) {
            if (mDelSelectedArr != null && !mDelSelectedArr.isEmpty()) {
                for (int i = 0; i < mDelSelectedArr.size(); i++) {
                    View child = mRvList.getLayoutManager().findViewByPosition(Integer.parseInt(mDelSelectedArr.get(i)));
                    View btnDel = child == null ? null : child.findViewById(R.id.btnFavDel);
                    if (btnDel != null) {
                        btnDel.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Subtracts from the locally known unread count and clamps the result at zero: 3 unread minus
     * 5 deleted gives 0.
     */
    public final void updateBadgeMinusBy(int cntDeleted) {

        int num = MyInfoManager.getInstance(getLifecycleActivity()).getPmUnRead() - cntDeleted;
        if (num < 0) num = 0;
        MyInfoManager.getInstance(getLifecycleActivity()).updateBadge(String.valueOf(num));
    }

    public static boolean isAtFront() {
        return isAtFront;
    }

    public static void setAtFront(boolean b) {
        isAtFront = b;
    }

    /**
     * Fetches page pageTemp with the given filter and patches the current list instead of
     * replacing it. It can append the page's last row if that row is missing, and it can swap in a
     * fresh copy of the row with updatedPmId. It expects adapter to be set, and it returns early
     * when the response has no message list.
     */
    public void refreshThisPage(final String filterId, final String updatedPmId) {
        TPhoneService.newInstance(MyPmInboxFragment.this).getPm(new Response.Listener<TPmWrapper>() {
            @Override
            public void onResponse(TPmWrapper o) {
                TPmWrapper wrapper = o;
                if (getLifecycleActivity() == null || wrapper == null || wrapper.getPmList() == null || wrapper.getPmList().getPm() == null) {
                    return;
                }

                // 如果是第一頁, 且沒有 new PM, 且沒有 announcement, 則顯示 emptyView
                if ((pageTemp == 1 && ForumHelper.pmCount(wrapper) == 0 && (wrapper.getPmList().getAnnouncements() == null || wrapper.getPmList().getAnnouncements().size() == 0))) {
                    emptyView.setVisibility(View.VISIBLE);
                    mSwipeLayout.setRefreshing(false);
                } else {
                    emptyView.setVisibility(View.GONE);
                    mRvList.setVisibility(View.VISIBLE);

                    // Storage numbers are updated from this page too, so the red over-limit state
                    // follows deletions.
                    if (wrapper.getPmList().getMaxPm() != null && wrapper.getPmList().getTotalPm() != null) {
                        setStorageNum(wrapper.getPmList().getMaxPm(), wrapper.getPmList().getTotalPm());
                    }

                    // append the last record of the page when it is missing from the list
                    if (Integer.parseInt(wrapper.getPmList().getTotalPm()) > adapter.getItemCount() - announceCount &&
                            (ForumHelper.pmCount(wrapper) > 0)) {
                        // ids is the id of the list's last row and ids2 the id of the fetched
                        // page's last message. The message is appended only when the page holds
                        // fewer messages than the total and it is neither the current last row nor
                        // anywhere else in mPm. This fills the gap that a removal leaves at the
                        // end of the loaded range.
                        String ids = mPm.get(mPm.size() - 1).getId();
                        String ids2 = wrapper.getPmList().getPm().get(wrapper.getPmList().getPm().size() - 1).getId();
                        boolean listed = false;
                        for (TPm pm : mPm) {
                            if (ids2.equals(pm.getId())) {
                                listed = true;
                                break;
                            }
                        }

                        if (ForumHelper.pmCount(wrapper) < Integer.parseInt(wrapper.getPmList().getTotalPm()) && !ids.equals(ids2) && !listed) {
                            mPm.add(wrapper.getPmList().getPm().get(wrapper.getPmList().getPm().size() - 1));
                            adapter.notifyItemRangeInserted(mPm.size(), 1);
                        }
                    }
                    // Each row with the updated id is replaced by the server's copy from this
                    // page. A row whose id does not appear on the fetched page is left unchanged.
                    if (updatedPmId != null) {
                        for (int i = 0; i < mPm.size(); i++) {
                            TPm pm = mPm.get(i);
                            // 更新已讀狀態
                            if (updatedPmId.equals(pm.getId())) {
                                for (int j = 0; j < ForumHelper.pmCount(wrapper); j++) {
                                    TPm updatedPm = wrapper.getPmList().getPm().get(j);
                                    if (updatedPmId.equals(updatedPm.getId())) {
                                        mPm.set(i, wrapper.getPmList().getPm().get(j));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

        }, new ToastErrorListener(getLifecycleActivity()), "" + pageTemp, "", "" + num, "inbox", filterId);
    }

    /**
     * Event carrying the inbox's front/back state, copied into the static isAtFront when received.
     */
    public static class DetectInboxIsFrontMsg {
        public boolean isAtFront;

        public DetectInboxIsFrontMsg(boolean isAtFront) {
            this.isAtFront = isAtFront;
        }
    }

    /**
     * Sent by the detail screen with the affected message id. A null action is handled the same as
     * a deletion, and "BUNDLE_ACTION_REPORT_HANDLED" only triggers a refresh.
     */
    public static class RefreshFromInboxDetail {
        public String pmId = null;
        public String action = null;

        public RefreshFromInboxDetail(String pmId) {
            this.pmId = pmId;
        }

        public RefreshFromInboxDetail(String pmId, String action) {
            this.pmId = pmId;
            this.action = action;
        }
    }

}
