/*
 * Shows a single private message. The fragment is created around the launching Intent and reads
 * the message id, folder, announce flag and push flag from it when the view is created. Once the
 * activity exists it fetches the message through TPhoneService and fills the header views and a
 * WebView with the result. The loaded TPm in mPmContent is the shared state that the toolbar
 * actions, avatar click, reply and forward paths all read, so those actions do nothing or stop
 * early until a load has succeeded. Delete and report go through a confirmation dialog, a service
 * call and a status toast whose callback closes the screen. Sticky EventBus events let other
 * screens force a reload or a URL redirect.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TBuddy;
import soldelia.forum.dto.TPm;
import soldelia.forum.dto.TPmViewWrapper;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NeardIMUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.ThemeHelper;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForwardPmContentRunnable;
import unnamed.ForwardPmImFallback;
import unnamed.ReplyPmRunnable;
import unnamed.ForumHelper;

public class PMContentFragment extends BaseFragment {
    public static final String TAG = PMContentFragment.class.getSimpleName();
    /**
     * Intent extra keys read in onViewCreated. BUNDLE_KEY_ANNOUNCE is compared with the string
     * "1", so any other value or a missing extra means a normal user message.
     */
    public final static String BUNDLE_KEY_PMID = "pmid";
    public final static String BUNDLE_KEY_PM_FOLDER = "folder";
    public final static String BUNDLE_KEY_SYSTEM_MSG = "BUNDLE_KEY_SYSTEM_MSG";
    public static final String BUNDLE_KEY_INTENT = "BUNDLE_KEY_INTENT";
    /**
     * Result and event tags: BUNDLE_KEY_PM_DELETED carries the loaded TPm after a delete,
     * BUNDLE_ACTION carries BUNDLE_ACTION_PM_DELETED, and BUNDLE_ACTION_REPORT_HANDLED is the
     * action sent with the inbox refresh event from onDestroyView.
     */
    public final static String BUNDLE_KEY_PM_DELETED = "BUNDLE_KEY_PM_DELETED";
    public final static String BUNDLE_ACTION = "BUNDLE_ACTION";
    public final static String BUNDLE_KEY_HANDLED_ADMIN = "BUNDLE_KEY_HANDLED_ADMIN";
    public final static String BUNDLE_KEY_URL_FOR_ADMIN = "BUNDLE_KEY_URL_FOR_ADMIN";
    public final static String BUNDLE_ACTION_PM_DELETED = "BUNDLE_ACTION_PM_DELETED";
    public final static String BUNDLE_ACTION_REPORT_HANDLED = "BUNDLE_ACTION_REPORT_HANDLED";
    public final static String BUNDLE_KEY_ANNOUNCE = "announce";

    public Intent mIntent;
    public Toolbar mToolbar;
    /**
     * Message id and folder come from the Intent. firePmView and firePmDelete make no request
     * unless both pass AppUtil.isValidStr, while report needs only the id.
     */
    public String mPmid;
    public String mPmFolder;
    public boolean isAnnounce = false;
    public boolean isFromPush = false;
    /**
     * Null until a pmView response with a non-null message arrives. Reply, delete, report and the
     * reply page all check it before acting.
     */
    public TPm mPmContent = null;
    public ImageView imgAvatar;
    public TextView tvPmContentFrom;
    public TextView tvPmContentTo;
    public TextView tvPmContentDate;
    public TextView tvPmContentSubject;
    public WebView wvPmContent;
    public String handledAdmin;
    public String urlForAdmin;

    /**
     * Analytics labels worked out in onViewCreated. utm_param starts empty but is replaced by the
     * Intent extra, which may be null, so its reader tests for null as well as empty.
     */
    public String ga_from;
    public String ga_type;
    public String utm_param="";

    /**
     * The only argument is the whole launching Intent under BUNDLE_KEY_INTENT; every other setting
     * is read from that Intent's extras in onViewCreated.
     */
    public static PMContentFragment newInstance(Intent intent) {
        PMContentFragment fragment = new PMContentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_INTENT, intent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so the id, folder and announce flag read
        // there are already set when the first load starts.
        firePmView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pm_content, container, false);
    }

    @Override
    public void onDestroyView() {
        // The WebView is recycled and the field cleared before the view hierarchy is torn down;
        // the null check keeps this from running on an already cleared field.
        if (wvPmContent != null) {
            TUtil.recycleWebView(wvPmContent);
            wvPmContent = null;
        }
        super.onDestroyView();

        // When the loaded message marks its reported post as handled ("1"), a sticky event asks
        // the inbox to refresh that message. Because it is sticky, it still reaches an inbox
        // subscriber that registers later.
        if (mPmContent != null && mPmContent.getReportpostHandled() != null && "1".equals(mPmContent.getReportpostHandled())) {
            EventBus.getDefault().postSticky(new MyPmInboxFragment.RefreshFromInboxDetail(mPmContent.getPmid(), BUNDLE_ACTION_REPORT_HANDLED));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration also delivers any RefreshContentView or RedirectUrlActionMsg posted
        // before this fragment started, not only ones posted afterwards.
        EventBus.getDefault().registerSticky(this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are unpacked before super.onViewCreated. With no Intent argument an empty
        // Intent is used, so every extra falls back to null or its default.
        Bundle args = getArguments();
        if (args != null) {
            mIntent = args.getParcelable(BUNDLE_KEY_INTENT);
            if (mIntent == null) {
                mIntent = new Intent();
            }

            mPmid = mIntent.getStringExtra(PMContentFragment.BUNDLE_KEY_PMID);
            mPmFolder = mIntent.getStringExtra(PMContentFragment.BUNDLE_KEY_PM_FOLDER);
            isAnnounce = "1".equals(mIntent.getStringExtra(PMContentFragment.BUNDLE_KEY_ANNOUNCE));
            this.isFromPush = mIntent.getBooleanExtra("BUNDLE_KEY_FROMPUSH", this.isFromPush);
            this.utm_param = mIntent.getStringExtra("BUNDLE_KEY_UTM_PARAM");

            // Folder-to-source mapping for analytics: "inbox" stays "inbox", "track" becomes
            // "outbox", and any other folder is used as is. A push launch overrides all of them
            // with "push". For example, folder "track" gives "outbox", or "push" when
            // BUNDLE_KEY_FROMPUSH is true. A null folder leaves ga_from null unless the screen was
            // opened from push.
            ga_type = isAnnounce ? "system" : "user";
            ga_from = "inbox";
            if (!"inbox".equals(mPmFolder)) {
                if ("track".equals(mPmFolder)) {
                    ga_from = "outbox";
                } else {
                    ga_from = mPmFolder;
                }
            }
            ga_from = this.isFromPush ? "push" : ga_from;

            // Opening from a push counts as reading one message, so the badge is set to the stored
            // unread count minus one; 3 unread shows 2.
            if (this.isFromPush) {
                int PmUnread = MyInfoManager.getInstance(getLifecycleActivity()).getPmUnRead();
                MyInfoManager.getInstance(getLifecycleActivity()).updateBadge(String.valueOf(PmUnread - 1));
            }

            GAHelper.log_PMContent_Screen_View(getLifecycleActivity(), ga_type, ga_from);
        }

        super.onViewCreated(view, savedInstanceState);

        TUtil.logError(TAG, String.format("onViewCreated() init data, mPmid: %s, mPmFolder: %s, isAnnounce: %s", mPmid, mPmFolder, isAnnounce));

        // Announcements keep the plain title with no menu. Other messages get the inbox or track
        // menu, and both are routed to mOnMenuItemClickListener.
        mToolbar = getView().findViewById(R.id.toolbar);
        if (getLifecycleActivity() != null && mToolbar != null) {
            String tbTitle = getString(R.string.xd_pm_title);
            mToolbar.setTitle(tbTitle);
            if (!isAnnounce) {
                int menuId = R.menu.pm_content_inbox;
                // the "track" folder (sent messages) gets its own menu
                if ("track".equalsIgnoreCase(mPmFolder)) {
                    menuId = R.menu.pm_content_track;
                }
                mToolbar.inflateMenu(menuId);
                mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
            }
        }

        imgAvatar = view.findViewById(R.id.imgAvatar);
        tvPmContentFrom = view.findViewById(R.id.tvPmContentFrom);
        tvPmContentTo = view.findViewById(R.id.tvPmContentTo);
        tvPmContentDate = view.findViewById(R.id.tvPmContentDate);
        tvPmContentSubject = view.findViewById(R.id.tvPmContentSubject);
        wvPmContent = view.findViewById(R.id.wvPmContent);
        // Every link tap is handed to NaviManager and true is returned, so the WebView never
        // navigates away from the message itself.
        wvPmContent.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String targetUrl = TUtil.Null2Str(url);
                NaviManager.handleUrl(getLifecycleActivity(), targetUrl, null, false, "PM Content", null);
                return true;
            }
        });

        // A wide viewport with overview mode and the NORMAL algorithm fits the page to the screen
        // width, matching the device-width viewport meta tag written in updateAllViews.
        ThemeHelper.applyNightModeForWebview(getContext(), wvPmContent.getSettings());
        wvPmContent.setHorizontalScrollBarEnabled(false);
        wvPmContent.getSettings().setUseWideViewPort(true);
        wvPmContent.getSettings().setLoadWithOverviewMode(true);
        wvPmContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    }

    /**
     * Reload request from elsewhere. The sticky copy is removed first, by class, so a later
     * re-registration does not replay it and trigger a second load.
     */
    public void onEventMainThread(RefreshContentView o) {
        TUtil.log(TAG, "onEventMainThread(RefreshContentView)");
        EventBus.getDefault().removeStickyEvent(RefreshContentView.class);
        firePmView();
    }

    /**
     * Redirect request. The specific sticky instance is removed before acting, then the URL is
     * opened through NaviManager; a message with no URL is simply consumed.
     */
    public void onEventMainThread(ContentActivity.RedirectUrlActionMsg o) {
        TUtil.log(TAG, "onEventMainThread(RedirectUrlActionMsg)");
        EventBus.getDefault().removeStickyEvent(o);
        if (o != null && o.url != null) {
            NaviManager.handleUrl(getLifecycleActivity(), o.url, null, false);
        }
    }

    /**
     * Loads the message and drives the whole screen. A wait dialog stays up until one of the
     * callbacks closes it. Announcements are requested with the folder "announce" instead of
     * mPmFolder. On success the TPm is stored and the views filled, but only while an activity is
     * attached and the wrapper holds a message; otherwise the response is dropped without any
     * message.
     */
    public final void firePmView() {

        TUtil.log(String.format("pmcontent mPmid %s , mPmFolder %s ",mPmid, mPmFolder));

        if (AppUtil.isValidStr(mPmid) && AppUtil.isValidStr(mPmFolder)) {

            AppUtil.showWaitDialog(getLifecycleActivity());
            final String mPmidView = this.mPmid;

            String folderView = this.isAnnounce ? "announce" : mPmFolder;

            TPhoneService.newInstance(this).pmView(new Response.Listener<TPmViewWrapper>() {
                @Override
                public void onResponse(TPmViewWrapper mTPmViewWrapper) {
                    AppUtil.closeWaitDialog();

                    if (getLifecycleActivity() != null && mTPmViewWrapper != null && mTPmViewWrapper.getPmView() != null) {
                        mPmContent = mTPmViewWrapper.getPmView();

                        updateAllViews();

                        if (utm_param != null && !utm_param.isEmpty()) {
                            GAHelper.log_utm(getLifecycleActivity(), "PM Content", utm_param);
                        }

                        FabricHelper.logViewPM(getLifecycleActivity());
                    }
                }
            }, new ToastErrorListener(getLifecycleActivity()){
                // ToastErrorListener's own handling gets the first chance. Only errors it declines
                // reach the dialogs below, and true is always returned.
                @Override
                public boolean handleErrorResponse(VolleyError error) {
                    AppUtil.closeWaitDialog();
                    if (super.handleErrorResponse(error)){
                        return true;
                    }

                    if (getLifecycleActivity() != null) {
                        String errMsg = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                        if (error != null && error instanceof NWServiceStatusError) {
                            NWServiceStatusError err = (NWServiceStatusError) error;
                            TStatus tstatus = err.getTstatus();
                            if (tstatus != null) {
                                // A missing message or a full mailbox ends this screen: a
                                // non-cancelable dialog is shown whose only button finishes the
                                // activity. All other errors, including service errors with no
                                // TStatus, get a plain message dialog.
                                if ("pm_nonexistence".equals(tstatus.getCode()) || "pm_box_isfull".equals(tstatus.getCode())) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity()).setCancelable(false).setMessage(errMsg).setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (getLifecycleActivity() != null) {
                                                getLifecycleActivity().supportFinishAfterTransition();
                                            }
                                        }
                                    });
                                    builder.show();
                                    return true;
                                }
                            }
                        }
                        AppUtil.showDlg(getLifecycleActivity(), errMsg);
                    }
                    return true;
                }
            }, mPmidView, folderView, utm_param);
        }
    }

    /**
     * Opens a cancelable confirmation, and only the positive button starts the delete request.
     * Does nothing before the message has loaded.
     */
    public void confirmToDelete() {
        if (getLifecycleActivity() != null && mPmContent != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
            builder.setCancelable(true);
            builder.setMessage(R.string.xd_pm_confirm_delete);
            builder.setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    firePmDelete();
                }
            });
            builder.setNegativeButton(R.string.xd_general_cancel, null);
            builder.show();
        }
    }

    /**
     * Same confirmation pattern as delete, leading to firePmReportSpam.
     */
    public void confirmToReport() {
        if (getLifecycleActivity() != null && mPmContent != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
            builder.setCancelable(true);
            builder.setMessage(R.string.xd_pm_confirmToReport);
            builder.setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    firePmReportSpam();
                }
            });
            builder.setNegativeButton(R.string.xd_general_cancel, null);
            builder.show();
        }
    }

    /**
     * Deletes the current message from its folder. On success the status text is toasted. Once the
     * toast callback runs, the activity returns RESULT_OK with the deleted TPm, its folder and
     * BUNDLE_ACTION_PM_DELETED, then finishes. A null wrapper closes the wait dialog but shows
     * nothing.
     */
    public void firePmDelete() {
        if (AppUtil.isValidStr(mPmid) && AppUtil.isValidStr(mPmFolder)) {
            AppUtil.showWaitDialog(getLifecycleActivity());
            String pmIdDelete = this.mPmid;
            String mPmFolderDelete = this.mPmFolder;

            TPhoneService.newInstance(this).deletePm(new Response.Listener<TStatusWrapper>() {
                @Override
                public void onResponse(TStatusWrapper mTStatusWrapper) {
                    TUtil.logError(TAG, ">>> deletePm response: " + GsonHelper.getGson().toJson(mTStatusWrapper));
                    AppUtil.closeWaitDialog();
                    if (getLifecycleActivity() != null && mTStatusWrapper != null) {
                        TStatus status = mTStatusWrapper.getStatus();
                        String msg = status != null ? status.getMessage() : null;
                        AppUtil.showToastStatusMsg(getLifecycleActivity(), msg, new Runnable() {
                            @Override
                            public void run() {
                                if (getLifecycleActivity() != null && getLifecycleActivity() != null) {
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra(BUNDLE_KEY_PM_DELETED, mPmContent);
                                    resultIntent.putExtra(BUNDLE_KEY_PM_FOLDER, mPmFolder);
                                    resultIntent.putExtra(BUNDLE_ACTION, BUNDLE_ACTION_PM_DELETED);
                                    getLifecycleActivity().setResult(Activity.RESULT_OK, resultIntent);
                                    getLifecycleActivity().supportFinishAfterTransition();
                                }
                            }
                        });

                    }
                }
            }, new ToastErrorListener(getLifecycleActivity()){
                @Override
                public boolean handleErrorResponse(VolleyError error) {
                    AppUtil.closeWaitDialog();
                    if (super.handleErrorResponse(error)){
                        return true;
                    }

                    if (getLifecycleActivity() != null) {
                        String errMsg = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                        AppUtil.showDlg(getLifecycleActivity(), errMsg);
                    }
                    return true;
                }
            }, pmIdDelete, mPmFolderDelete);
        }
    }

    /**
     * Fills every header view and the body from mPmContent. It is called only from the pmView
     * success path, after the activity has been checked as attached.
     */
    private void updateAllViews() {
        ForumHelper.appendBooleanAndLogTu(new StringBuilder("updateAllViews() isAnnounce: "), isAnnounce, TAG);

        if (mPmContent != null) {
            final String avatarUrl = TUtil.Null2Str(mPmContent.getAvatar());

            // Announcements first get the app's logo, but a non-empty avatar URL below still
            // replaces it. A URL containing "noavatar" shows the round placeholder; any other URL
            // is loaded with that placeholder as fallback.
            if (this.isAnnounce) {
                imgAvatar.setImageResource(AppUtil.isDiscussApp() ? R.drawable.facebook_discuss_logo : R.drawable.pm_uwants);
            }

            if (avatarUrl != null && avatarUrl.length() > 0) {
                if (avatarUrl.contains("noavatar") == false) {
                    ImageUtil.loadImageUrl(imgAvatar, avatarUrl, true, R.drawable.noavatar_circle);
                } else {
                    imgAvatar.setImageBitmap(ImageUtil.getBitmapFromResources(getContext(), R.drawable.noavatar_circle, false));
                }
            }

            // The profile link points at the other party: the recipient for the "track" folder,
            // the sender otherwise. It is attached only for user messages whose uid is present and
            // not "0".
            final String targetUid;
            if ("track".equals(mPmFolder)) {
                targetUid = mPmContent.getMsgToId();
            } else {
                targetUid = mPmContent.getMsgFromId();
            }
            if (!isAnnounce && (targetUid != null && !"0".equals(targetUid))) {
                imgAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GAHelper.log_click_on_view_member_info_event(getLifecycleActivity(), "PM Content", getString(R.string.xd_ga_pmContent));
                        NaviManager.viewUserProfile(getLifecycleActivity(), targetUid, avatarUrl, imgAvatar);
                    }
                });
            }

            // Each name line is the localized From or To template around the name, with the VIP
            // badge added when the matching flag is not "0".
            tvPmContentFrom.setText(decoVipUsername(getString(R.string.xd_pm_from, TUtil.Null2Str(mPmContent.getMsgFrom())), mPmContent.getMsgFromIsVip()));
            tvPmContentTo.setText(decoVipUsername(getString(R.string.xd_pm_to, TUtil.Null2Str(mPmContent.getMsgTo())), mPmContent.getMsgToIsVip()));


            // The dateline holds seconds as a string; it is trimmed, parsed and scaled to
            // milliseconds, so "90" becomes 90000. The last argument is true only for user
            // messages.
            final long dateLineLong = Long.parseLong(TUtil.Null2Str(mPmContent.getDataLine()).trim()) * 1000;
            tvPmContentDate.setText(TUtil.getViewDayWithTime(getLifecycleActivity(), dateLineLong, false == isAnnounce));

            tvPmContentSubject.setText(TUtil.Null2Str(mPmContent.getSubject()));

            // The message body is inserted as HTML into a page with a device-width viewport and
            // word-wrap rules, so long links and words break instead of widening the page. The
            // android_asset base URL makes relative references resolve against the app's assets
            // folder.
            String defaultHtml = "<html>\n" +
                    "<head>\n" +
                    "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\">\n" +
                    "<style> a {word-wrap: break-word; white-space: pre-wrap;} body {word-wrap: break-word;} </style>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "%s\n" +
                    "</body>\n" +
                    "</html>";
                    defaultHtml = String.format(defaultHtml, mPmContent.getMessage());
            wvPmContent.loadDataWithBaseURL("file:///android_asset/", defaultHtml, "text/html", "utf-8", null);
        }
    }

    /**
     * @param username
     * @param isVIP string value, "0" means not VIP
     * @return SpannableString
     */
    public final SpannableString decoVipUsername(String username, String isVIP) {
        // Two spaces are appended and the badge covers only the second one. For "From: Amy" (9
        // chars) the text becomes 11 chars: index 9 stays a gap and index 10 becomes the icon.
        // With no attached activity, the padded text is returned without a badge.
        SpannableString ss = new SpannableString(String.format("%s  ", username));
        if (getLifecycleActivity() == null) {
            return ss;
        }
        if (isVIP != null && !"0".equals(isVIP)) {
            Drawable d = getLifecycleActivity().getResources().getDrawable(R.drawable.user_ver_icon);
            // The icon is a square of 15dp, or 12dp on Lollipop and later. setBounds gives it that
            // size so ImageSpan draws it on the text baseline.
            int height = (int) DeviceUtil.dp2px(getLifecycleActivity(), 15);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                height = (int) DeviceUtil.dp2px(getLifecycleActivity(), 12);
                d.setHotspotBounds(0, 0, 0, height);
            }
            d.setBounds(0, 0, height, height);
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            ss.setSpan(span, username.length()+1, username.length()+2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Handles the four toolbar actions and always returns false. Reply needs a loaded message.
     * When the IM feature is on, checkImActivationStatusForPM chooses between the PM reply
     * runnable and a fallback that opens a chatroom with the sender's uid; otherwise the PM reply
     * runs directly. Forward makes the same choice with its own fallback. Delete and report open
     * their confirmations and log the click at once, whether or not the user then confirms.
     */
    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_pm_reply:
                    if (mPmContent == null) {
                        break;
                    }
                    ReplyPmRunnable replyPmRunnable = new ReplyPmRunnable(PMContentFragment.this);
                    Runnable replyPmImFallback = NeardIMUtil.createRunnableGoToChatroomByUid(getLifecycleActivity(), mPmContent.getMsgFromId());

                    if (NeardIMUtil.isFeatureOn(getLifecycleActivity())) {
                        NeardIMUtil.checkImActivationStatusForPM(getLifecycleActivity(), replyPmRunnable, replyPmImFallback);
                    } else {
                        replyPmRunnable.run();
                    }
                    break;
                case R.id.action_pm_forward:
                    ForwardPmContentRunnable forwardPmRunnable = new ForwardPmContentRunnable(PMContentFragment.this);

                    if (NeardIMUtil.isFeatureOn(getLifecycleActivity())) {
                        ForwardPmImFallback forwardPmImFallback = new ForwardPmImFallback(PMContentFragment.this);
                        NeardIMUtil.checkImActivationStatusForPM(getLifecycleActivity(), forwardPmRunnable, forwardPmImFallback);
                    } else {
                        forwardPmRunnable.run();
                    }
                    break;
                case R.id.action_pm_delete:
                    confirmToDelete();

                    GAHelper.log_click_on_delete_pm_event(getLifecycleActivity(), "PM Content", getString(R.string.xd_ga_pmContent));
                    break;
                case R.id.action_pm_report:
                    confirmToReport();

                    GAHelper.log_click_on_report_pm_event(getLifecycleActivity());

                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Opens the send screen for this message with type "reply" or "forward". A reply pre-fills the
     * recipient with the sender's uid, name and avatar. A forward sets only the analytics source
     * on an otherwise empty TBuddy. Requires an attached activity and a loaded message.
     */
    public void gotoPmReplyPage(boolean isForward) {
        if (getLifecycleActivity() != null && mPmContent != null) {
            String typeStr = isForward ? "forward" : "reply";
            TBuddy mToBuddy = new TBuddy();
            if (!isForward) {
                mToBuddy.setUid(mPmContent.getMsgFromId());
                mToBuddy.setUsername(mPmContent.getMsgFrom());
                mToBuddy.setAvatar(mPmContent.getAvatar());
                mToBuddy.setGa_from(getString(R.string.xd_ga_pmContent));
            }else if(isForward){
                mToBuddy.setGa_from(getString(R.string.xd_ga_pmContent));
            }
            NaviManager.viewPmSend(getLifecycleActivity(), mPmContent.getPmid(), typeStr, mToBuddy);
        }
    }

    /**
     * Empty marker event. Posting it sticky makes this fragment reload the message through
     * firePmView.
     */
    public static class RefreshContentView {
    }

    /**
     * Reports the message and needs only a valid id. Success toasts the status text and then acts
     * like a back press instead of setting a result, so the caller receives no delete extras.
     * Errors are handled in the same order as for delete.
     */
    public void firePmReportSpam() {
        if (AppUtil.isValidStr(mPmid)) {
            AppUtil.showWaitDialog(getLifecycleActivity());
            String pmIdReportSpam =  this.mPmid;

            TPhoneService.newInstance(this).reportPm(new Response.Listener<TStatusWrapper>() {
                @Override
                public void onResponse(TStatusWrapper mTStatusWrapper) {
                    TUtil.logError(TAG, ">>> reportPm response: " + GsonHelper.getGson().toJson(mTStatusWrapper));
                    AppUtil.closeWaitDialog();
                    if (getLifecycleActivity() != null && mTStatusWrapper != null) {
                        TStatus status = mTStatusWrapper.getStatus();
                        String msg = status != null ? status.getMessage() : null;
                        AppUtil.showToastStatusMsg(getLifecycleActivity(), msg, new Runnable() {
                            @Override
                            public void run() {
                                if (getLifecycleActivity() != null) {
                                    getLifecycleActivity().onBackPressed();
                                }
                            }
                        });

                    }
                }
            }, new ToastErrorListener(getLifecycleActivity()){
                @Override
                public boolean handleErrorResponse(VolleyError error) {
                    AppUtil.closeWaitDialog();
                    if (super.handleErrorResponse(error)){
                        return true;
                    }

                    if (getLifecycleActivity() != null) {
                        String errMsg = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                        AppUtil.showDlg(getLifecycleActivity(), errMsg);
                    }
                    return true;
                }
            }, pmIdReportSpam);
        }
    }

    /**
     * Analytics screen name, the same string used as the source label in the click events above.
     */
    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_pmContent);
    }
}
