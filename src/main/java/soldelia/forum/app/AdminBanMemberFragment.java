/*
 * Builds the admin screen for banning a member or lifting a ban: the user picks an optional forum
 * scope, a ban type, a period and a reason, confirms, and one request is sent to the server.
 * onViewCreated reads the arguments and binds views, and onActivityCreated restores saved indices
 * and wires the pickers. When Feature.RESTRICT_ACCESS_BY_FID is on, onActivityCreated also fetches
 * the server's day tables, which the period pickers read. The three shared indices mForumIndex,
 * mTypeIndex and mPeriodIndex depend on each other, because type options follow the forum scope
 * and period options follow both, so changing the forum resets the other two. The toolbar's done
 * item runs checkInputs, then a confirm dialog, then banOrReleaseMember or banMemberByFid; on
 * success a sticky EventBus message is posted and the activity finishes.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.TBanMemberDays;
import soldelia.forum.dto.TBanMemberDaysWrapper;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumAdminUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * Uses state inherited from AdminBaseFragment (mIsAdmin, mReasonIndex, mPrimaryReason,
 * mSupplementaryReason, mEtSupplementaryReason, mCpvPrimaryReason, mWrapperNotifyAuthor,
 * combineReason()), so the reason part of the form and its checkpoint come from the base class.
 */
public class AdminBanMemberFragment extends AdminBaseFragment {
    public static final String TAG = AdminBanMemberFragment.class.getSimpleName();

    /**
     * Keys for onSaveInstanceState; onActivityCreated reads them back, and the restored values
     * override what the arguments supplied.
     */
    public static final String SAVED_FROM = "SAVED_FROM";
    public static final String SAVED_USERNAME = "SAVED_USERNAME";
    public static final String SAVED_TYPE_IDX = "SAVED_TYPE_IDX";
    public static final String SAVED_PERIOD_IDX = "SAVED_PERIOD_IDX";
    public static final String SAVED_FORUM_IDX = "SAVED_FORUM_IDX";
    public static final String SAVED_FID = "SAVED_FID";

    /**
     * Index into both the getTypes label array and the getTypeValue value array, which must stay
     * parallel; -1 means no type chosen, and index 0 is a release whenever more than one type is
     * offered.
     */
    public int mTypeIndex = -1;
    /**
     * 0 selects the "entire forum" entry of getForumOptions and 1 selects the forum resolved from
     * mFId; -1 means no forum chosen yet.
     */
    public int mForumIndex = -1;
    /**
     * With FID restriction off the fixed period list exists at once, so index 1 is preselected;
     * with it on, the period lists come from the server, so nothing is preselected.
     */
    public int mPeriodIndex = !Feature.RESTRICT_ACCESS_BY_FID ? DEFAULT_PERIOD_IDX_SELECTED : -1;

    public boolean isModerator = false;
    public boolean isSeniorModerator = false;
    /**
     * Set from the member's group id in onViewCreated, not from the arguments.
     */
    public boolean isSuperModerator = false;

    public View mBanPeriodContainer;
    public PostCheckPointView mCpvType;
    public PostCheckPointView mCpvPeriod;
    public PostCheckPointView mCpvFid;
    public TextView mTvSubject;
    public TextView mTvType;
    public TextView mTvPeriod;
    public View mBanUserByFidContainer; // 停權用戶 Container
    public TextView mTvForum;

    /**
     * Forum resolved from mFId; while null, getForumOptions offers only the entire-forum entry.
     */
    public TForum mForumSelected;

    public String mUsername;
    public String mFrom;
    public String mFId; // For Relative Authority Check
    public String mTId;
    public String mPId;
    public String mPage;

    public static final int DEFAULT_PERIOD_IDX_SELECTED = Feature.RESTRICT_ACCESS_BY_FID ? 0 : 1;
    /**
     * Server tables, filled by the configGetBanMemberDays response, that pair group ids with
     * allowed day counts; they stay null until that response arrives, so the period getters return
     * null before then.
     */
    public List<TBanMemberDays> banMemberByFidDays;
    public List<TBanMemberDays> banMemberBySiteDays;
    public List<TBanMemberDays> banMemberVisitBySiteDays;

    /**
     * Packs every value into the arguments bundle so it survives recreation; onViewCreated reads
     * the same keys back. isSuperModerator is not passed in and is derived from the logged-in
     * member instead.
     */
    public static AdminBanMemberFragment newInstance(@NonNull String username, boolean isAdmin, String from, boolean isModerator, boolean isSeniorModerator, String fid, String tid, String pid, String page) {
        AdminBanMemberFragment f = new AdminBanMemberFragment();
        Bundle args = new Bundle();
        args.putBoolean("ARGS_IS_ADMIN", isAdmin);
        args.putBoolean("ARGS_IS_MODERATOR", isModerator);
        args.putBoolean("ARGS_IS_SENIOR_MODERATOR", isSeniorModerator);
        args.putString("ARGS_USERNAME", username);
        args.putString("ARGS_FROM", from);
        args.putString("ARGS_FID", fid);
        args.putString("ARGS_TID", tid);
        args.putString("ARGS_PID", pid);
        args.putString("ARGS_PAGE", page);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the host activity's context rather than the given inflater, without
        // attaching to the container.
        return LayoutInflater.from(getLifecycleActivity())
                .inflate(R.layout.fragment_admin_ban_member, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, the role flags keep their false defaults and the id fields stay null.
        if (getArguments() != null) {
            Bundle args = getArguments();
            this.mIsAdmin = args.getBoolean("ARGS_IS_ADMIN");
            this.mUsername = args.getString("ARGS_USERNAME");
            this.mFrom = args.getString("ARGS_FROM");
            this.isModerator = args.getBoolean("ARGS_IS_MODERATOR");
            this.isSeniorModerator = args.getBoolean("ARGS_IS_SENIOR_MODERATOR");

            this.mFId = args.getString("ARGS_FID");
            this.mTId = args.getString("ARGS_TID");
            this.mPId = args.getString("ARGS_PID");
            this.mPage = args.getString("ARGS_PAGE");
        }

        // Fetch TMember
        TMember member = MemberManager.getInstance(getContext()).getMember();
        if (member != null) {
            // A group id equal to "2" sets the super moderator flag; with no member the flag stays
            // false.
            this.isSuperModerator = "2".equals(member.getGroupid());
        }

        mBanPeriodContainer = view.findViewById(R.id.rlBanPeriod);
        // getView() returns the same view passed in here, because onCreateView has already
        // returned it.
        mCpvType = getView().findViewById(R.id.cpvType);
        mCpvPeriod = getView().findViewById(R.id.cpvPeriod);
        mCpvFid = getView().findViewById(R.id.cpvAction);
        mTvSubject = getView().findViewById(R.id.tvSubject);
        mTvType = getView().findViewById(R.id.tvType);
        mTvPeriod = getView().findViewById(R.id.tvPeriod);
        this.mBanUserByFidContainer = getView().findViewById(R.id.rlBanUserByFidContainer);
        this.mTvForum = getView().findViewById(R.id.tvAction);

        final Toolbar toolbar = getView().findViewById(R.id.toolbar);

        if (getLifecycleActivity() != null && toolbar != null) {
            toolbar.inflateMenu(R.menu.admin_rm_thread);
            toolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
            // Only an admin who is not a super moderator gets the plain ban title; everyone else
            // gets the reply variant.
            if (mIsAdmin && !this.isSuperModerator) {
                toolbar.setTitle(this.getContext().getString(R.string.xd_postList_ban_user));
            } else {
                toolbar.setTitle(this.getContext().getString(R.string.xd_postList_ban_user_reply));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_FROM, mFrom);
        outState.putString(SAVED_USERNAME, mUsername);
        outState.putInt(SAVED_TYPE_IDX, mTypeIndex);
        outState.putInt(SAVED_PERIOD_IDX, mPeriodIndex);
        outState.putInt(SAVED_FORUM_IDX, this.mForumIndex);
        outState.putString(SAVED_FID, this.mFId);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On recreation, the restored indices replace the defaults before the labels are redrawn
        // below.
        if (savedInstanceState != null) {
            this.mFrom = savedInstanceState.getString(SAVED_FROM);
            this.mUsername = savedInstanceState.getString(SAVED_USERNAME);
            this.mTypeIndex = savedInstanceState.getInt(SAVED_TYPE_IDX, -1);
            this.mPeriodIndex = savedInstanceState.getInt(SAVED_PERIOD_IDX, DEFAULT_PERIOD_IDX_SELECTED);
            this.mFId = savedInstanceState.getString(SAVED_FID);
            this.mForumIndex = savedInstanceState.getInt(SAVED_FORUM_IDX);
        }

        // Fills the placeholder in the pattern string with the target username.
        mTvSubject.setText(getString(R.string.xd_admin_username_pattern, this.mUsername));

        mTvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypeOptions();
            }
        });
        mTvPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPeriodOptions();
            }
        });

        // Redraws labels only for selections that exist, so unselected rows keep the layout's
        // placeholder text.
        if (mTypeIndex >= 0) {
            updateType(mTypeIndex);
        }

        if (mPeriodIndex >= 0) {
            updatePeriod(mPeriodIndex);
        }

        // 不需要Notify Author
        if (mWrapperNotifyAuthor != null) {
            mWrapperNotifyAuthor.setVisibility(View.GONE);
        }

        // The period pickers depend on this data; until the response arrives, getPeriods returns
        // null in FID mode and the period dialog does not open.
        if (Feature.RESTRICT_ACCESS_BY_FID) {
            // 取Ban Member Days
            AppUtil.showWaitDialog(getLifecycleActivity());
            TPhoneService.newInstance(this).configGetBanMemberDays(
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The service delivers an untyped listener, so the response is cast to the
                        // expected wrapper.
                        TBanMemberDaysWrapper wrapper = (TBanMemberDaysWrapper) response;
                        AppUtil.closeWaitDialog();

                        // Results are dropped if the fragment has lost its activity, and the lists
                        // then stay null.
                        if (getLifecycleActivity() != null && wrapper != null) {
                            banMemberByFidDays = wrapper.getFidBanMemberDays();
                            banMemberBySiteDays = wrapper.getSiteBanMemberDays();
                            banMemberVisitBySiteDays = wrapper.getSiteBanMemberVisitDays();
                        }
                    }
                },
                new ToastErrorListener(getLifecycleActivity()) {
                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        // Closes the wait dialog before the base listener shows its toast.
                        AppUtil.closeWaitDialog();
                        return super.handleErrorResponse(error);
                    }
                });

            // This role test also appears in checkSteps, checkInputs and the done handler. Roles
            // that fail it never see the forum row, so their mForumIndex stays -1 and the done
            // handler always sends them to banMemberByFid.
            if (mIsAdmin || this.isSeniorModerator ||
                (AppUtil.isUwantsApp() && this.isModerator)) {
                this.mBanUserByFidContainer.setVisibility(View.VISIBLE);

                // When mFId resolves to a named forum, that forum (index 1) is preselected;
                // otherwise mForumSelected may be null and the selector offers only "entire
                // forum".
                if (AppUtil.isValidStr(this.mFId)) {
                    TForum selectedForum = ForumTreeManager.getWholeForumByFid(getLifecycleActivity(), this.mFId);
                    this.mForumSelected = selectedForum;
                    if (selectedForum != null && AppUtil.isValidStr(selectedForum.getName())) {
                        this.mTvForum.setText(this.mForumSelected.getName()); // fid不为空，就只显示当前fid的版区名称
                        this.mForumIndex = 1; // 預設選中該版區
                    }
                }

                this.mTvForum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showForumOptions();
                    }
                });
            }
        }

        // Runs last so every checkpoint reflects the restored and preselected indices.
        checkSteps();
    }

    /**
     * Handles only the done item; any other item returns false so the host can handle it.
     */
    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean handled = false;

            switch (item.getItemId()) {
                case R.id.action_done:
                    // checkInputs shows its own warning dialog, so an invalid form leaves handled
                    // false and stops here.
                    if (checkInputs()) {
                        handled = true;
                        String confirmMsg = null;
                        String typeName = getTypeValue(mTypeIndex);
                        if (typeName != null) {
                            // The type value picks the prompt: "" is a release, "post" a posting
                            // ban, "visit" a visit ban. Any other value leaves confirmMsg null,
                            // giving a dialog with no message.
                            if ("".equals(typeName)) {
                                confirmMsg = getLifecycleActivity().getResources().getString(R.string.xd_admin_recover_confirm);
                            } else if ("post".equals(typeName)) {
                                confirmMsg = String.format(getLifecycleActivity().getResources().getString(R.string.xd_admin_shutup_confirm), mUsername);
                            } else if ("visit".equals(typeName)) {
                                confirmMsg = String.format(getLifecycleActivity().getResources().getString(R.string.xd_admin_unvisitable_confirm), mUsername);
                            }
                        }

                        new AlertDialog.Builder(getLifecycleActivity())
                                .setMessage(confirmMsg)
                                .setPositiveButton(getLifecycleActivity().getResources().getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Checks again at confirm time, because the activity may
                                        // be gone and the inputs may have changed while the dialog
                                        // was open.
                                        if (getLifecycleActivity() != null && checkInputs()) {
                                            String type = getTypeValue(mTypeIndex);
                                            // Turns the period index into a day count. For
                                            // example, with FID restriction off and index 1, this
                                            // sends the second entry of
                                            // adminBanMemberPeriodValues. A release in FID mode
                                            // has no period list, so it sends "-1".
                                            String period = String.valueOf(getPeriodValues(getLifecycleActivity(), mPeriodIndex));
                                            if (type == null || period == null) return;

                                            AppUtil.showWaitDialog(getLifecycleActivity());
                                            if (!Feature.RESTRICT_ACCESS_BY_FID) {
                                                banOrReleaseMember(type, period);
                                            } else {
                                                if (mIsAdmin || isSeniorModerator ||
                                                        (AppUtil.isUwantsApp() && isModerator)) {
                                                    // Roles with a forum selector send site-wide
                                                    // requests, except a "post" ban with the single
                                                    // forum (index 1) chosen, which goes per fid. For
                                                    // example, "post" with index 0 is sent site-wide,
                                                    // and "post" with index 1 goes through
                                                    // banMemberByFid.
                                                    if (!type.equals("post") || mForumIndex != 1) {
                                                        banOrReleaseMember(type, period);
                                                    } else {
                                                        banMemberByFid(period);
                                                    }
                                                } else {
                                                    // Other roles can only ban within a forum.
                                                    banMemberByFid(period);
                                                }
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton(getLifecycleActivity().getResources().getString(R.string.xd_general_cancel), null)
                                .show();
                        // The break sits inside the valid branch so handled stays true only when
                        // the confirm dialog was shown.
                        break;
                    }
                    break;
                default:
                    break;
            }

            return handled;
        }
    };

    /**
     * Sends the site-wide ban or release, with the member identified by username and the reason
     * built by combineReason(). The wait dialog opened by the caller is closed on both success and
     * error.
     */
    public final void banOrReleaseMember(String type, String period) {
        TPhoneService.newInstance(this).adminBanMember(
            new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    TStatusWrapper wrapper = (TStatusWrapper) response;
                    AppUtil.closeWaitDialog();
                    // Refreshes the admin session whatever status came back.
                    ForumAdminUtil.updateAdminSession();

                    // The toast and finish happen only when the response has a status and the
                    // activity is still there.
                    if (getLifecycleActivity() != null && wrapper != null && wrapper.getStatus() != null) {
                        AppUtil.showToastStatusMsg(getLifecycleActivity(), wrapper, new Runnable() {
                            @Override
                            public void run() {
                                if (getLifecycleActivity() != null) {
                                    // A sticky post is kept by EventBus, so a subscriber that
                                    // registers after this activity finishes still receives the
                                    // action result tagged with mFrom.
                                    EventBus.getDefault().postSticky(new EventBusMsg.AdminReasonDoneActionMsg("adminBanMember", mFrom));
                                    getLifecycleActivity().supportFinishAfterTransition();
                                }
                            }
                        });
                    }
                }
            },
            new ToastErrorListener(getLifecycleActivity()) {
                @Override
                public boolean handleErrorResponse(VolleyError error) {
                    AppUtil.closeWaitDialog();
                    // If the base listener does not handle the error, a simple error dialog is
                    // shown; the method returns true either way.
                    if (!super.handleErrorResponse(error)) {
                        AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                    }
                    return true;
                }
            },
            type, period, this.mUsername, combineReason());
    }

    /**
     * Sends the ban within a forum. The target is identified by thread, post and page ids instead
     * of username. Success and error handling match banOrReleaseMember.
     */
    public final void banMemberByFid(String period) {
        TPhoneService.newInstance(this).adminBanMemberByFid(
            new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    TStatusWrapper wrapper = (TStatusWrapper) response;
                    AppUtil.closeWaitDialog();
                    ForumAdminUtil.updateAdminSession();

                    if (getLifecycleActivity() != null && wrapper != null && wrapper.getStatus() != null) {
                        AppUtil.showToastStatusMsg(getLifecycleActivity(), wrapper, new Runnable() {
                            @Override
                            public void run() {
                                if (getLifecycleActivity() != null) {
                                    EventBus.getDefault().postSticky(new EventBusMsg.AdminReasonDoneActionMsg("adminBanMember", mFrom));
                                    getLifecycleActivity().supportFinishAfterTransition();
                                }
                            }
                        });
                    }
                }
            },
            new ToastErrorListener(getLifecycleActivity()) {
                @Override
                public boolean handleErrorResponse(VolleyError error) {
                    AppUtil.closeWaitDialog();
                    if (!super.handleErrorResponse(error)) {
                        AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                    }
                    return true;
                }
            },
            this.mTId, this.mPId, this.mPage, period, combineReason());
    }

    /**
     * Maps a type index to the server's type string. With FID restriction on, the list depends on
     * role and scope: for example, an admin who is not a super moderator, with "entire forum"
     * chosen and idx 2, gets "visit", while any single-forum scope offers only "post", so idx 0
     * there is "post".
     */
    public String getTypeValue(int idx) {
        String[] values;

        if (!Feature.RESTRICT_ACCESS_BY_FID) {
            values = new String[]{"", "post", "visit"};
        } else {
            if (mIsAdmin && !this.isSuperModerator &&
                isSelectEntireForum()) { // 论坛管理员
                values = new String[]{"", "post", "visit"}; // post: 禁言用戶(不需要fid); visit: 停權用戶 (不需要fid)
            } else if (this.isSeniorModerator &&
                isSelectEntireForum()) { // 副管理員
                values = new String[]{"", "post"};
            } else {
                values = new String[]{"post"};
            }

            // 只要開通這個功能的版，它就是Moderator都放心
            if (MyInfoManager.getInstance(getLifecycleActivity()).isPassToBan_postNvisit(this.mFId)) {
                TUtil.logError(TAG, String.format("getTypeValue MyInfoManager::isPassToBan_postNvisit [fid: %s] PASS", this.mFId));
                if (isSelectEntireForum()) {
                    values = new String[] {"", "post", "visit"};
                } else {
                    values = new String[] {"post"};
                }
            }
        }

        // An index outside the chosen array, including -1, gives null, which the done handler
        // treats as no type.
        if (idx >= 0 && idx < values.length) {
            return values[idx];
        }

        return null;
    }

    /**
     * Returns the display label at idx, or null when idx is outside the array from getTypes.
     */
    public String getTypeName(Context context, int idx) {
        String[] names = getTypes(context);

        if (idx >= 0 && idx < names.length) {
            return names[idx];
        }
        return null;
    }

    /**
     * Picks the label array for the type picker. Its order must match the value arrays in
     * getTypeValue, because both are read with the same mTypeIndex. getForumOptions() always has
     * at least one entry, so in practice the first test depends on the pass check and mForumIndex
     * == 0.
     */
    public String getTypes(Context context)[] {
        String[] names;

        if (MyInfoManager.getInstance(getLifecycleActivity()).isPassToBan_postNvisit(this.mFId) && this.getForumOptions().length > 0 && this.mForumIndex == 0) {
            names = context.getResources().getStringArray(R.array.adminBanMemberTypes);
            return names;
        } else {
            TUtil.logError(TAG, String.format("getTypes MyInfoManager::isPassToBan_postNvisit [fid: %s] FAIL, check group title", this.mFId));
        }

        // 未开通，判断是否有group title权限
        if (Feature.RESTRICT_ACCESS_BY_FID &&
            (!mIsAdmin || isSuperModerator || this.getForumOptions().length <= 0 || this.mForumIndex != 0)) { // 非论坛管理员(包括所有Moderator和UW Ants)
            // A senior moderator gets the reduced list only when "entire forum" is chosen; every
            // other case in this branch gets the moderator list.
            if (this.isSeniorModerator && this.getForumOptions().length > 0 && this.mForumIndex == 0) { // 副管理員
                names = context.getResources().getStringArray(R.array.adminSeniorModeratorBanMemberTypes);
            } else { // 版主
                names = context.getResources().getStringArray(R.array.adminModeratorBanMemberTypes);
            }
        } else {
            // Reached for admins on the entire forum, and for everyone when FID restriction is
            // off.
            names = context.getResources().getStringArray(R.array.adminBanMemberTypes); // 论坛管理员
        }

        return names;
    }

    /**
     * With FID restriction on, returns period labels for the current scope and type. For the
     * entire forum, type 0 (release) has no periods, and types 1 and 2 use the site post and visit
     * tables. A single forum always uses the fid table, whatever the type.
     */
    @Nullable
    public String[] getPeriods(Context context) {
        if (!Feature.RESTRICT_ACCESS_BY_FID) {
            return context.getResources().getStringArray(R.array.adminBanMemberPeriodNames);
        }

        TUtil.log(TAG, String.format("getPeriods [ForumIndex: %s][TypeIndex: %s]", mForumIndex, mTypeIndex));
        if (isSelectEntireForum()) { // 有fid, 但選“全論壇”
            switch (mTypeIndex) {
                case 0:
                    return null; // 解禁
                case 1:
                    return this.getBanMemberBySitePeriodNames();
                case 2:
                    return this.getBanMemberVisitBySitePeriodNames();
                default:
                    return null;
            }
        } else { // 有fid
            return this.getBanMemberByFidPeriodNames();
        }
    }
    
    /**
     * Turns each day string into a label: "0" becomes the forever text, and any other value is
     * joined with the days suffix, so ["3","0"] becomes ["3"+days, forever]. The list is rebuilt
     * by the getter on each call, so editing it in place leaves the stored tables unchanged, and
     * positions stay aligned with getPeriodValues.
     */
    @Nullable
    public String[] getBanMemberByFidPeriodNames() {
        List<String> banMemberDays = getBanMemberByFidPeriods();
        if (banMemberDays == null) return null;

        String daysText = getString(R.string.xd_admin_days);
        for (int i = 0; i < banMemberDays.size(); i++) {
            String day = banMemberDays.get(i);
            banMemberDays.set(i,
                day.equals("0") ? getString(R.string.xd_admin_ban_member_forever) :
                    ForumHelper.concatStrings(day, daysText));
        }
        return banMemberDays.toArray(new String[0]);
    }

    /**
     * Same labelling as the fid version, applied to the site-wide post-ban days.
     */
    @Nullable
    public String[] getBanMemberBySitePeriodNames() {
        List<String> banMemberDays = getBanMemberBySitePeriods();
        if (banMemberDays == null) return null;

        String daysText = getString(R.string.xd_admin_days);
        for (int i = 0; i < banMemberDays.size(); i++) {
            String day = banMemberDays.get(i);
            banMemberDays.set(i,
                day.equals("0") ? getString(R.string.xd_admin_ban_member_forever) :
                    ForumHelper.concatStrings(day, daysText));
        }
        return banMemberDays.toArray(new String[0]);
    }

    /**
     * Same labelling, applied to the site-wide visit-ban days.
     */
    @Nullable
    public String[] getBanMemberVisitBySitePeriodNames() {
        List<String> banMemberDays = getBanMemberVisitBySitePeriods();
        if (banMemberDays == null) return null;

        String daysText = getString(R.string.xd_admin_days);
        for (int i = 0; i < banMemberDays.size(); i++) {
            String day = banMemberDays.get(i);
            banMemberDays.set(i,
                day.equals("0") ? getString(R.string.xd_admin_ban_member_forever) :
                    ForumHelper.concatStrings(day, daysText));
        }
        return banMemberDays.toArray(new String[0]);
    }
    
    /**
     * Returns null when the table has not loaded, when the user has none of the three roles, or
     * when there is no member. The group id is the member's admin id when isUwantsApp() is true
     * and that id is valid, otherwise the group id.
     */
    @Nullable
    public final List<String> getBanMemberByFidPeriods() {
        if (banMemberByFidDays == null) return null;
        if (!mIsAdmin && !this.isSeniorModerator && !this.isModerator) return null;

        TMember member = MemberManager.getInstance(getContext()).getMember();
        if (member == null) {
            return null;
        }

        String groupId;
        
        if (AppUtil.isUwantsApp() && AppUtil.isValidStr(member.getAdminId())) {
            groupId = member.getAdminId();
        } else {
            groupId = member.getGroupid();
        }

        // Joins the days of every entry whose group ids contain the id, in entry order and keeping
        // duplicates. For example, entries {["1","3"], days ["1","7"]} and {["3"], days ["30"]}
        // with id "3" give ["1","7","30"].
        List<String> all = new ArrayList<>();
        
        for (int i = 0; i < banMemberByFidDays.size(); i++) {
            if (banMemberByFidDays.get(i).getGroupIds().contains(groupId)) {
                all.addAll(banMemberByFidDays.get(i).getDays());
            }
        }
        TUtil.logError(TAG, String.format(
            "getBanMemberByFidPeriods [groupId; %s] Days: %s",
            groupId, GsonHelper.getGson().toJson(all)));
        return all;
    }

    /**
     * Same filtering as getBanMemberByFidPeriods, applied to the site-wide post-ban table.
     */
    @Nullable
    public final List<String> getBanMemberBySitePeriods() {
        if (banMemberBySiteDays == null) return null;
        if (!mIsAdmin && !this.isSeniorModerator && !this.isModerator) return null;

        TMember member = MemberManager.getInstance(getContext()).getMember();
        if (member == null) {
            return null;
        }
        String groupId;
        if (AppUtil.isUwantsApp() && AppUtil.isValidStr(member.getAdminId())) {
            groupId = member.getAdminId();
        } else {
            groupId = member.getGroupid();
        }
        List<String> all = new ArrayList<>();
        for (int i = 0; i < banMemberBySiteDays.size(); i++) {
            if (banMemberBySiteDays.get(i).getGroupIds().contains(groupId)) {
                all.addAll(banMemberBySiteDays.get(i).getDays());
            }
        }
        TUtil.logError(TAG, String.format(
            "getBanMemberBySitePeriods [groupId; %s] Days: %s",
            groupId, GsonHelper.getGson().toJson(all)));
        return all;
    }

    /**
     * Same filtering, applied to the site-wide visit-ban table.
     */
    @Nullable
    public final List<String> getBanMemberVisitBySitePeriods() {
        if (banMemberVisitBySiteDays == null) return null;
        if (!mIsAdmin && !this.isSeniorModerator && !this.isModerator) return null;

        TMember member = MemberManager.getInstance(getContext()).getMember();
        if (member == null) {
            return null;
        }
        String groupId;
        if (AppUtil.isUwantsApp() && AppUtil.isValidStr(member.getAdminId())) {
            groupId = member.getAdminId();
        } else {
            groupId = member.getGroupid();
        }
        List<String> all = new ArrayList<>();
        for (int i = 0; i < banMemberVisitBySiteDays.size(); i++) {
            if (banMemberVisitBySiteDays.get(i).getGroupIds().contains(groupId)) {
                all.addAll(banMemberVisitBySiteDays.get(i).getDays());
            }
        }
        TUtil.logError(TAG, String.format(
            "getBanMemberVisitBySitePeriods [groupId; %s] Days: %s",
            groupId, GsonHelper.getGson().toJson(all)));
        return all;
    }

    /**
     * Index 0 is always "entire forum" and index 1 exists only when mForumSelected was resolved,
     * so the result has one or two entries.
     */
    public String[] getForumOptions() {
        if (this.mForumSelected != null) {
            return new String[]{
                    getResources().getString(R.string.xd_admin_entireforum),
                    this.mForumSelected.getName()};
        } else {
            return new String[]{
                    getResources().getString(R.string.xd_admin_entireforum)};
        }
    }

    /**
     * Returns the day count for a period index, using the same list that getPeriods labelled so
     * positions line up; a "0" entry parses to 0 and matches the forever label. Any missing list
     * or out-of-range index gives -1.
     */
    public int getPeriodValues(Context context, int idx) {
        if (!Feature.RESTRICT_ACCESS_BY_FID) {
            int days[] = context.getResources().getIntArray(R.array.adminBanMemberPeriodValues);
            return idx >= 0 && idx < days.length ? days[idx] : -1;
        }

        List<String> days;
        if (isSelectEntireForum()) { // 有fid, 但選“全論壇”
            switch (mTypeIndex) {
                case 1: // post
                    days = this.getBanMemberBySitePeriods();
                    break;
                case 2: // visit
                    days = this.getBanMemberVisitBySitePeriods();
                    break;
                default:
                    days = null;
                    break;
            }
        } else { // 有fid
            days = this.getBanMemberByFidPeriods();
        }

        return days != null && idx >= 0 && idx < days.size() ?
            Integer.parseInt(days.get(idx)) : -1;
    }

    /**
     * On a null list or an out-of-range index, this also sets the period checkpoint back to Active
     * and returns the placeholder label, so updatePeriod(-1) clears both the text and the
     * checkpoint.
     */
    public String getPeriodNames(Context context, int idx) {
        String[] names = getPeriods(context);
        if (names == null || idx < 0 || idx >= names.length) {
            mCpvPeriod.setCheckPointState(PostCheckPointView.CheckPointState.Active);
            return context.getResources().getString(R.string.xd_admin_ban_period);
        } else {
            return names[idx];
        }
    }

    /**
     * Changes only the type; the caller decides whether to run checkSteps.
     */
    public void updateType(int idx) {
        this.mTypeIndex = idx;
        mTvType.setText(getTypeName(getLifecycleActivity(), idx));
    }

    public void updatePeriod(int idx) {
        // Skipped when detached, because getPeriodNames needs resources.
        if (getLifecycleActivity() == null || !isAdded()) return;

        if (mTvPeriod != null) {
            mPeriodIndex = idx;
            mTvPeriod.setText(getPeriodNames(getLifecycleActivity(), idx));
        }
    }

    /**
     * Needs an activity for the dialog. Choosing a forum resets type and period because both
     * option lists depend on the scope.
     */
    public void showForumOptions() {
        if (getLifecycleActivity() == null) return;

        final String[] options = this.getForumOptions();
        if (options != null && options.length > 0) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(getLifecycleActivity());
            dlg.setCancelable(true);
            dlg.setSingleChoiceItems(options, this.mForumIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An unexpected index from the dialog falls back to the first option.
                    int sel = which >= 0 && which < options.length ? which : 0;
                    mTypeIndex = -1; // 切換fid時重置，因為全論壇和單一fid的Types有不同選項
                    mTvType.setText(getString(R.string.xd_admin_ban_type));
                    mForumIndex = sel;
                    mTvForum.setText(getForumOptions()[mForumIndex]);
                    checkSteps();
                    // Runs after checkSteps, so the period checkpoint is first computed from the
                    // old index, then forced to Active by getPeriodNames' placeholder path.
                    updatePeriod(-1);
                    dialog.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * With several options, index 0 is a release and hides the period row. When only one option
     * exists it is "post", so the row stays visible; for example, a moderator on a single forum
     * picks "post" at index 0 and still needs a period.
     */
    public void showTypeOptions() {
        if (getLifecycleActivity() == null) return;

        final String[] options = getTypes(getLifecycleActivity());
        if (options != null && options.length > 0) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(getLifecycleActivity());
            dlg.setCancelable(true);
            dlg.setSingleChoiceItems(options, mTypeIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int sel = which >= 0 && which < options.length ? which : 0;
                    if (options.length > 1 && sel == 0) {
                        mBanPeriodContainer.setVisibility(View.GONE);
                    } else {
                        mBanPeriodContainer.setVisibility(View.VISIBLE);
                    }
                    updateType(sel);
                    checkSteps();
                    dialog.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * A type must be chosen first, because the period list depends on it.
     */
    public void showPeriodOptions() {
        if (getLifecycleActivity() == null) return;

        if (mTypeIndex < 0) { // No Type Selected
            AppUtil.showDlg(getLifecycleActivity(), getString(R.string.xd_admin_warn_empty_reason_ban_type));
            return;
        }
        // Null for a release or before the server tables load; in that case no dialog opens.
        final String[] options = getPeriods(getLifecycleActivity());

        if (options != null && options.length > 0) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(getLifecycleActivity());
            dlg.setCancelable(true);
            // Preselects the current period, or none when it is -1.
            dlg.setSingleChoiceItems(options, mPeriodIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int sel = which >= 0 && which < options.length ? which : 0;
                    updatePeriod(sel);
                    checkSteps();
                    dialog.dismiss();
                }
            });

            dlg.show();
        }
    }

    public void setFrom(String from) {
        this.mFrom = from;
    }

    public void setUsername(String s) {
        this.mUsername = s;
    }

    /**
     * Recomputes every checkpoint from the current indices. It makes no network calls, so it can
     * run after each change.
     */
    @Override
    public void checkSteps() {
        // Reason被选
        mCpvPrimaryReason.setCheckPointState(mReasonIndex >= 0 ?
                PostCheckPointView.CheckPointState.Pass :
                PostCheckPointView.CheckPointState.Active);

        // Type被选
        boolean isTypeValid = mTypeIndex >= 0;
        // A restored or chosen type index of 0 or more counts as done.
        mCpvType.setCheckPointState(isTypeValid ?
                PostCheckPointView.CheckPointState.Pass :
                PostCheckPointView.CheckPointState.Active);

        // Period被选
        if (mTypeIndex == 0 && getTypes(getContext()).length > 1) { // 群組解除懲罰不需要選期間
            // A release needs no period when several types are offered; with a single option,
            // index 0 is "post" and still needs a period.
            mCpvPeriod.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        } else {
            boolean isPeriodValid = mPeriodIndex >= 0;
            mCpvPeriod.setCheckPointState(isPeriodValid ?
                PostCheckPointView.CheckPointState.Pass :
                PostCheckPointView.CheckPointState.Active);
        }

        // Only roles that can see the forum selector get a forum checkpoint.
        if (Feature.RESTRICT_ACCESS_BY_FID &&
            (mIsAdmin || this.isSeniorModerator ||
             (AppUtil.isUwantsApp() && this.isModerator))) { // Moderator也需要選FID
            boolean isFidValid = mForumIndex >= 0;
            mCpvFid.setCheckPointState(isFidValid ?
                PostCheckPointView.CheckPointState.Pass :
                PostCheckPointView.CheckPointState.Active);
        }
    }

    /**
     * Runs the checks in order (type, period, reason), keeping the message of the first that
     * fails. The forum check runs last, so its message wins: for example, with neither type nor
     * forum chosen, the forum warning is shown.
     */
    public boolean checkInputs() {
        boolean result = true;
        String warnMsg = getString(R.string.xd_admin_rm_warn_empty_reason);

        // Set the Supplementary Reason
        mSupplementaryReason = (mEtSupplementaryReason.getText() != null ?
                mEtSupplementaryReason.getText().toString() : null);

        if (mTypeIndex < 0) {
            result = false;
            warnMsg = getString(R.string.xd_admin_warn_empty_reason_ban_type);
        } else if ((mTypeIndex > 0 || getTypes(getContext()).length <= 1) && mPeriodIndex < 0) { // 群組解除懲罰不需要選期間
            result = false;
            warnMsg = getString(R.string.xd_admin_warn_empty_reason_ban_period);
        } else if (mReasonIndex < 0 || (!AppUtil.isValidStr(mPrimaryReason) &&
                       !AppUtil.isValidStr(mSupplementaryReason))) {
            result = false;
            warnMsg = getString(R.string.xd_admin_rm_warn_empty_reason);
        }

        // The forum must be chosen only by roles that see the selector; other roles keep -1 and
        // pass this check.
        if (Feature.RESTRICT_ACCESS_BY_FID &&
            (mIsAdmin || this.isSeniorModerator ||
             (AppUtil.isUwantsApp() && this.isModerator)) && // admin
            mForumIndex < 0) { // 若未選版區，則顯示未選版區的提示
            warnMsg = getString(R.string.xd_createPost_plsSelectForum);
            result = false;
        }

        // Shows the warning itself, so callers only need to check the return value.
        if (!result) {
            new AlertDialog.Builder(getLifecycleActivity())
                    .setMessage(warnMsg)
                    .setPositiveButton(R.string.xd_general_confirm, null)
                    .show();
        }

        return result;
    }

    /**
     * 是否選擇了“全論壇”
     */
    public final boolean isSelectEntireForum() {
        // When isDiscussApp() is true, "entire forum" counts only if a specific forum also exists.
        // Otherwise, a missing forum makes index 0 enough; for example, with mForumSelected null
        // and mForumIndex 0 this returns false in the first case and true in the second.
        if (AppUtil.isDiscussApp()) {
            return this.mForumIndex == 0 && this.getForumOptions().length > 1;
        } else {
            return this.mForumSelected == null ? this.mForumIndex == 0 :
                (this.mForumIndex == 0 && this.getForumOptions().length > 1);
        }
    }
}
