/*
 * Client-side support for forum admin work: it keeps a process-wide admin session timestamp,
 * checks member groups and thread flags, sends moderation requests through TPhoneService and
 * builds the admin control panel grid. A session starts with updateAdminSession, lasts for the
 * expiry ConfigCheckManager reports and is ended by clearAdminSession; checkIfAdminSessionActive
 * opens the password screen once it has lapsed. The request methods show the wait dialog before
 * the service call and close it from their listeners, and several then show the status toast and
 * run an optional onDone callback.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

import soldelia.forum.app.AdminAddPushThreadActivity;
import soldelia.forum.app.R;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

import unnamed.ForumHelper;
import unnamed.HiddenReplyResponseListener;

public class ForumAdminUtil {

    /**
     * Start time of the admin session in epoch milliseconds; -1, or any value not above 0, means
     * no session. Being static, it is shared across the process and is lost when the process ends.
     */
    public static long                      lastAdminSessionTime = -1; // Milli-seconds
    /**
     * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
     */
    public static final long                ADMIN_SESSION_LIVE_TIME = 1000 * 60 * 60; // 1 hour

    /**
     * Move-away type that moves all of the member's posts in the thread away.
     */
    public static final String              MOVE_AWAY_TYPE_ALL = "all";

    /**
     * handleHiddenReply passes this callback to HiddenReplyResponseListener, together with the
     * previous child comment count and the hide flag.
     */
    public interface HiddenReplyCallbacks {
        void onFinished(boolean isHidden, int totalNumOfProcessedPosts, boolean isShowAnonymousPostsAllowed, String extraResponse);
    }

    /**
     * Prompts the user to verify the admin password when no admin session is active.
     *
     * @return TRUE if admin session is active
     */
    public static boolean checkIfAdminSessionActive(Activity context, EventBusMsg.AdminPasswordVerifiedDoneActionMsg needToDoAfterVerified) {
        // Returns false without prompting for a null activity or a logged-out member. Only a
        // logged-in member with a lapsed session is sent to the password screen, which receives
        // needToDoAfterVerified. Callers should skip the action whenever this returns false.
        if (context == null)
            return false;

        boolean isSessionValid = false;
        Context ctx = context.getApplicationContext();
        if (MemberManager.getInstance(ctx).isLogin()) {
            if ( ForumAdminUtil.isActiveAdminSession(ctx) ) {
                // PASS: Verified admin session
                isSessionValid = true;
            } else {
                TUtil.log("ForumAdminUtil", "checkIfAdminSessionActive(): prompt for admin user authentication");
                NaviManager.viewAdminPasswordVerify(context, needToDoAfterVerified);
            }
        }
        return isSessionValid;
    }

    /**
     * Ends the session; isActiveAdminSession treats -1 as no session.
     */
    public static void clearAdminSession() {
        lastAdminSessionTime = -1;
    }

    /**
     * Sends the focus-thread move for tid with the isFocus flag. On a response that carries a
     * status, it shows the status toast and then posts a sticky AdminReasonDoneActionMsg tagged
     * "adminMoveFocsuThread". It then finishes the activity, using its finishing transition when
     * the activity is a FragmentActivity.
     */
    public static void fireApi_moveFocusThreadToFid62(final Activity activity, String tid, String isFocus) {
        AppUtil.showWaitDialog(activity);
        TPhoneService.newInstance(activity).admin_move_focus_thread(new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    // The listener is raw, so the service must deliver a TStatusWrapper here or
                    // the cast throws.
                    TStatusWrapper statusWrapper = (TStatusWrapper) response;
                    AppUtil.closeWaitDialog();
                    TUtil.log("ForumAdminUtil", "fireApi_moveFocusThreadToGid62 response " + (statusWrapper.getStatus() != null ? statusWrapper.getStatus().getMessage() : null));
                    if (activity != null && statusWrapper.getStatus() != null) {
                        AppUtil.showToastStatusMsg(activity, statusWrapper, new Runnable() {
                            @Override
                            public void run() {
                                if ( activity != null ) {
                                    // PASS: Admin has finished the action with the reason
                                    EventBus.getDefault().postSticky(new EventBusMsg.AdminReasonDoneActionMsg("adminMoveFocsuThread", null));

                                    if (activity instanceof FragmentActivity)
                                        ((FragmentActivity)activity).supportFinishAfterTransition();
                                    else
                                        activity.finish();
                                }

                            }
                        });
                    }
                }
            }, new ToastErrorListener(activity) {
                // Closes the wait dialog, lets ToastErrorListener try first and falls back to a
                // simple error dialog when it returns false; this listener then returns true
                // either way.
                @Override
                public boolean handleErrorResponse(VolleyError error) {
                    AppUtil.closeWaitDialog();
                    boolean ret = super.handleErrorResponse(error);
                    if (!ret)
                        AppUtil.showSimpleErrorDialog(activity, error);
                    return true;
                }
            }, tid, isFocus);
    }

    /**
     * Highlights the thread in the given colour. On success the status toast is shown and then
     * onDone, if any, is run. The colour name and time are only logged.
     */
    public static void doHighlightAction(final Activity activity, String fid, String tid, String pid, int time, String color, String colorName, final Runnable onDone) {
        if (activity == null)
            return;

        TUtil.log("ForumAdminUtil", String.format("doHighlightAction tid[%s] pid[%s] color[%s %s] time[%s]", tid, pid, color, colorName, time));
        AppUtil.showWaitDialog(activity);
        // Only fid, tid and color reach the service; pid, like colorName and time, goes only into
        // the log line above.
        TPhoneService.newInstance(activity).adminHighlightThread(new Response.Listener<TStatusWrapper>() {
                @Override
                public void onResponse(TStatusWrapper statusWrapper) {
                    AppUtil.closeWaitDialog();
                    if (statusWrapper != null && statusWrapper.getStatus() != null) {
                        AppUtil.showToastStatusMsg(activity, statusWrapper, onDone);
                    }
                }
            }, new ToastErrorListener(activity) {
                // Unlike fireApi_moveFocusThreadToFid62, there is no fallback dialog;
                // ToastErrorListener's result is passed straight through.
                @Override
                public boolean handleErrorResponse(VolleyError error) {
                    AppUtil.closeWaitDialog();
                    return super.handleErrorResponse(error);
                }
            }, fid, tid, color);
    }

    /**
     * Asks to confirm the marketing push action on the thread (titleRes names it); once confirmed,
     * AdminAddPushThreadActivity opens the forum's page of that action, then onDone, if any, is run.
     * The page goes with the member's session (the in-app browser carries the app's cookies).
     */
    public static void createAdminAddPushThreadDialog(int titleRes, final Activity activity, final TThread thread, final String session, final String action, boolean cancelable, final Runnable onDone) {
        if (activity == null || thread == null)
            return;

        // The cancel button has no listener, so it only dismisses the dialog. onDone runs right
        // after the activity is started, not when the push page finishes.
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(thread.getSubject())
                .setCancelable(cancelable)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, AdminAddPushThreadActivity.class);
                        // putExtra accepts the thread, so TThread must be Serializable or
                        // Parcelable.
                        intent.putExtra("ARGS_THREAD", thread);
                        intent.putExtra("ARGS_ACTION", action);
                        activity.startActivity(intent);
                        if (onDone != null)
                            onDone.run();
                    }
                })
                .show();
    }

    /**
     * Removes the thread's post (the whole thread when pid is its first post) written by uid.
     */
    public static void doRemoveAction(final Activity activity, String uid, String tid, String pid, String reason, final Runnable onDone) {
        if (activity == null)
            return;

        TUtil.log("ForumAdminUtil", String.format("doRemoveAction uid[%s] tid[%s] pid[%s]", uid, tid, pid));
        AppUtil.showWaitDialog(activity);
        // adminStatusListener closes the wait dialog shown just above and runs onDone after the
        // toast; adminErrorListener closes it on failure.
        TPhoneService.newInstance(activity).adminRemove(adminStatusListener(activity, onDone), adminErrorListener(activity), uid, tid, pid, reason);
    }

    /**
     * Moves the member's posts of the given type (MOVE_AWAY_TYPE_ALL: all of them) out of the thread.
     */
    public static void doMoveAwayAction(final Activity activity, String tid, String uid, String reason, String type, final Runnable onDone) {
        if (activity == null)
            return;

        TUtil.log("ForumAdminUtil", String.format("doMoveAwayAction tid[%s] uid[%s] type[%s]", tid, uid, type));
        AppUtil.showWaitDialog(activity);
        TPhoneService.newInstance(activity).adminMoveAway(adminStatusListener(activity, onDone), adminErrorListener(activity), tid, uid, reason, type);
    }

    /**
     * Bans the authors of the given posts.
     */
    public static void doBanPostAction(final Activity activity, ArrayList<String> pids, final Runnable onDone) {
        if (activity == null)
            return;

        // pids is logged through its toString, e.g. "doBanPostAction pids[101, 102]".
        TUtil.log("ForumAdminUtil", String.format("doBanPostAction pids%s", pids));
        AppUtil.showWaitDialog(activity);
        TPhoneService.newInstance(activity).adminBanPost(adminStatusListener(activity, onDone), adminErrorListener(activity), pids);
    }

    /**
     * Removes the avatars of every member who posted in the thread.
     */
    public static void doRemoveAllAvatarsInThreadAction(final Activity activity, String tid, String reason, final Runnable onDone) {
        if (activity == null)
            return;

        TUtil.log("ForumAdminUtil", String.format("doRemoveAllAvatarsInThreadAction tid[%s]", tid));
        AppUtil.showWaitDialog(activity);
        TPhoneService.newInstance(activity).adminRemoveAllAvatarsInThread(adminStatusListener(activity, onDone), adminErrorListener(activity), tid, reason);
    }

    /**
     * Keeps a cached copy of the thread on the server.
     */
    public static void doCachedAction(final Activity activity, String tid, String pid, String reason) {
        if (activity == null)
            return;

        TUtil.log("ForumAdminUtil", String.format("doCachedAction tid[%s] pid[%s]", tid, pid));
        AppUtil.showWaitDialog(activity);
        // No onDone is given, so success only shows the status toast.
        TPhoneService.newInstance(activity).adminCachedThread(adminStatusListener(activity, null), adminErrorListener(activity), tid, pid, reason);
    }

    /**
     * Takes the marketing thread out of the admins' checking, back into the forum.
     */
    public static void doUnAdminCheckingAction(final Activity activity, TThread thread) {
        if (activity == null || thread == null)
            return;

        TUtil.log("ForumAdminUtil", String.format("doUnAdminCheckingAction tid[%s]", thread.getTid()));
        AppUtil.showWaitDialog(activity);
        // Sends the thread's forum id along with its tid; there is no follow-up callback.
        TPhoneService.newInstance(activity).adminUnAdminChecking(adminStatusListener(activity, null), adminErrorListener(activity), thread.getFid(), thread.getTid());
    }

    /**
     * The admin actions' answer: the status toast, then onDone, if any.
     */
    private static Response.Listener<TStatusWrapper> adminStatusListener(final Activity activity, final Runnable onDone) {
        return new Response.Listener<TStatusWrapper>() {
            @Override
            public void onResponse(TStatusWrapper statusWrapper) {
                AppUtil.closeWaitDialog();
                // With a null wrapper or status, the dialog closes with no toast and onDone is not
                // run.
                if (statusWrapper != null && statusWrapper.getStatus() != null) {
                    AppUtil.showToastStatusMsg(activity, statusWrapper, onDone);
                }
            }
        };
    }

    /**
     * Shared error listener for the do*Action methods: it closes the wait dialog, then defers to
     * ToastErrorListener's default handling.
     */
    private static ToastErrorListener adminErrorListener(final Activity activity) {
        return new ToastErrorListener(activity) {
            @Override
            public boolean handleErrorResponse(VolleyError error) {
                AppUtil.closeWaitDialog();
                return super.handleErrorResponse(error);
            }
        };
    }

    /**
     * Sends selectedPid, condition and isHidden to the service; the success reply goes to
     * HiddenReplyResponseListener with the callback, prevChildCommentCount and isHidden.
     */
    public static void handleHiddenReply(final Activity context, ArrayList<String> selectedPid, final int prevChildCommentCount, final boolean isHidden, String tid, String replyId, String htmlContent, String condition, final HiddenReplyCallbacks callback) {
        if ( context == null || context.getApplicationContext() == null)
            return;

        AppUtil.showWaitDialog(context);
        TPhoneService.newInstance(context).hiddenPost(new HiddenReplyResponseListener(context, callback, prevChildCommentCount, isHidden), new ToastErrorListener(context) {
            @Override
            public boolean handleErrorResponse(VolleyError error) {
                AppUtil.closeWaitDialog();
                // On error it only logs the message and shows no toast; it returns false when the
                // listener's context is gone and true once the message is logged.
                if (getContext() == null)
                    return false;

                TUtil.logError("ForumAdminUtil", String.format("handleHiddenReply ERROR: %s", soldelia.forum.util.VolleyErrorHelper.getMessage(error, getContext())));
                return true;
            }
        }, condition, selectedPid, isHidden);
    }

    /**
     * Active only when a member is logged in, a session has been started (lastAdminSessionTime >
     * 0), and start plus the configured expiry is strictly later than now. For example, start
     * 1,000,000 with a 3,600,000 ms expiry gives 4,600,000: at now 4,599,999 the session is
     * active, and at 4,600,000 it has expired.
     */
    public static boolean isActiveAdminSession(Context context) {
        Date now = new Date();
        long nowInMillis = now.getTime();

        if (MemberManager.getInstance(context).isLogin() && ForumAdminUtil.lastAdminSessionTime > 0) {
            long expiryInMillis = ForumAdminUtil.lastAdminSessionTime + ConfigCheckManager.getAdminExpiryTimeMillis(context);
            TUtil.log("ForumAdminUtil", String.format("isActiveAdminSession(): now=%s, expiry=%s, diff=%s", nowInMillis, expiryInMillis, expiryInMillis-nowInMillis));
            if (expiryInMillis > nowInMillis) {
                TUtil.log("ForumAdminUtil", "isActiveAdminSession(): ACTIVE");
                return true;
            } else {
                TUtil.logError("ForumAdminUtil", "isActiveAdminSession(): EXPRIED");
                return false;
            }
        }
        TUtil.logError("ForumAdminUtil", "isActiveAdminSession(): INACTIVE");
        return false;
    }

    /**
     * Null-safe; only the exact string "1" marks a focus thread.
     */
    public static boolean isFocusThread(TThread mThread) {
        return (mThread != null ) && "1".equals(mThread.getIsFocus());

    }

    /**
     * Allowed only for a logged-in member whose group id equals one of allowedGroupId; a null
     * member or a null group id gives false.
     */
    public static boolean isHiddenReplyFeatureAllowed(@NonNull Context context) {
        if ( context == null )
            return false;

        if ( !MemberManager.getInstance(context).isLogin())
            return false;

        String[] allowedGroupId = new String[]{"1", "31"};
        TMember mMember = MemberManager.getInstance(context).getMember();
        if (mMember != null) {
            for ( int i = 0; i < allowedGroupId.length; i++ )
                if ( allowedGroupId[i].equals(mMember.getGroupid()))
                    return true;

        }
        return false;
    }

    public static boolean isMarketingPush(TThread mThread) {
        return ( mThread != null ) && "1".equals(mThread.getIsMarketingPush());
    }

    /**
     * Inflates the admin bottom-sheet panel and fills its grid from a menu resource chosen by
     * thread type: the focus menu first, then the marketing menu, otherwise the general admin
     * menu. A PopupMenu with no anchor serves only as a source of an empty Menu to inflate into;
     * the adapter reads items, icons, titles and enabled state straight from that Menu. listener
     * receives the grid position, and getItem returns the MenuItem there.
     */
    public static View makeAdminControlPanel(final Context context, AdapterView.OnItemClickListener listener, TThread mThread) {
        final boolean isFocus = isFocusThread(mThread);
        final boolean isMarketing = isMarketingPush(mThread);
        View view = LayoutInflater.from(context).inflate(R.layout.view_bottom_sheet_admin_panel, null);
        final GridView gridView = (GridView) view.findViewById(R.id.gridView);
        PopupMenu popup = new PopupMenu(context, null);
        final Menu menu = popup.getMenu();

        // Two columns by default and three in the discuss app, but the general admin menu below
        // always forces three.
        if ( AppUtil.isDiscussApp() )
            gridView.setNumColumns(3);
        else
            gridView.setNumColumns(2);

        if (isFocus || isMarketing) {
            View tvFocusMktThreadLabel = view.findViewById(R.id.tvFocusMktThreadLabel);
            if (tvFocusMktThreadLabel != null)
                tvFocusMktThreadLabel.setVisibility(View.VISIBLE);
        }

        if ( mThread != null )
            TUtil.log("ForumAdminUtil", String.format("makeAdminControlPanel [%s - %s] isFocus: %s, isMarketing: %s", mThread.getTid(), mThread.getSubject(), isFocus, isMarketing));

        if ( isFocus )
            new MenuInflater(context).inflate(R.menu.bs_admin_focus_thread, menu);
        else if ( isMarketing )
            new MenuInflater(context).inflate(R.menu.bs_admin_marketing_thread, menu);
        else {
            gridView.setNumColumns(3);
            new MenuInflater(context).inflate(R.menu.bs_post_list_admin, menu);
        }

        // Only menus that contain the close item get it relabelled and re-iconed as lock or
        // unlock, according to the thread's current closed state.
        MenuItem closeMenu = menu.findItem(R.id.action_close_thread);
        if (closeMenu != null) {
            boolean isClosed = PostListUtil.isThreadClosed(mThread);
            closeMenu.setTitle( isClosed ? R.string.xd_admin_unlock_thread : R.string.xd_admin_lock_thread);
            closeMenu.setIcon( isClosed ? R.drawable.ico_admin_threadunlock : R.drawable.ico_admin_threadlock);
        }

        gridView.setAdapter(new BaseAdapter() {
            public class ViewHolder {
                public ImageView icon;
                public TextView text;
                public LinearLayout llbtnView;
            }

            @Override
            public int getCount() {
                return menu.size();
            }

            @Override
            public Object getItem(int position) {
                return menu.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean areAllItemsEnabled() {
                // Returning false makes the grid ask isEnabled for each position, so disabled menu
                // items can't be clicked.
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                return menu.getItem(position).isEnabled();
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ViewHolder viewHolder;
                View cellView;

                // View-holder recycling: new cells store their child views in the tag, and reused
                // cells read them back.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    cellView = LayoutInflater.from(context).inflate(R.layout.cell_admin_control, parent, false);
                    viewHolder.icon = (ImageView) cellView.findViewById(butterknife.R.id.icon);
                    viewHolder.text = (TextView) cellView.findViewById(butterknife.R.id.text);
                    viewHolder.llbtnView = (LinearLayout) cellView.findViewById(R.id.llbtnView);
                    cellView.setTag(viewHolder);
                } else {
                    cellView = convertView;
                    viewHolder = (ViewHolder) cellView.getTag();
                }

                MenuItem menuItem = menu.getItem(position);
                viewHolder.icon.setImageDrawable(menuItem.getIcon());
                viewHolder.text.setText(menuItem.getTitle());

                // Make the background of untitled cells transparent for focus threads
                if ( isFocus && TUtil.Null2Str(menuItem.getTitle().toString()).isEmpty() )
                    viewHolder.llbtnView.setBackgroundColor(context.getResources().getColor(soldelia.ad.R.color.transparent));
                return cellView;
            }
        });

        if (listener != null)
            gridView.setOnItemClickListener(listener);

        return view;
    }

    /**
     * Starts or renews the session at the current time; isActiveAdminSession measures expiry from
     * this value.
     */
    public static void updateAdminSession() {
        lastAdminSessionTime = (new Date()).getTime();
        TUtil.log("ForumAdminUtil", ForumHelper.newBuilderFromString("updateAdminSession(): lastAdminSessionTime: ").append(lastAdminSessionTime).toString());
    }
}
