/*
 * Caches the server's block list in a process-wide singleton and sends block and unblock requests
 * through TPhoneService with Volley listeners. reload fetches the list and replaces the cached
 * wrapper only when the response holds a non-null block list; getMyBlocksSectionItem reads that
 * cache. addBlockUser and deleteBlockUser leave the cache alone: on success they report to the
 * caller, then post EventBus events so screens can refresh, and log an analytics event. destroy
 * clears the cache and the singleton, so the next getInstance builds a fresh one.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import soldelia.forum.app.AddBlockUserFragment;
import soldelia.forum.app.MyBlockUserFragment;
import soldelia.forum.app.PostListFragment;
import soldelia.forum.app.R;
import soldelia.forum.dto.TMyBlocksSectionList;
import soldelia.forum.dto.TMyBlocksWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

import unnamed.ForumHelper;

/**
 * Keeps the user's block list and blocks or unblocks users.
 * */
public class MyBlockUserManager
{
    /**
     * Last good reload result; null until a reload succeeds and again after destroy.
     */
    public TMyBlocksWrapper mWrapper;
    public Context mContext;

    /**
     * Public static holder, reset to null by destroy.
     */
    public static MyBlockUserManager sManager;

    /**
     * Only the first caller's context is used; later context arguments are ignored once the
     * instance exists.
     */
    public static synchronized MyBlockUserManager getInstance(@NonNull Context context)
    {
        if (sManager == null)
        {
            sManager = new MyBlockUserManager(context);
            TUtil.log(MyBlockUserManager.class.getSimpleName(), "created new instance!");
        }
        return sManager;
    }

    public MyBlockUserManager(Context context)
    {
        if (context == null)
            throw new IllegalStateException("MyBlockUserManager init data cannot be null.");
        // Holds the application context so the singleton does not keep an activity alive.
        this.mContext = context.getApplicationContext();
    }

    /**
     * Reloads the block user list and keeps it in memory.
     * */
    public Request<?> reload(Callbacks callbacks)
    {
        TUtil.log(MyBlockUserManager.class.getSimpleName(), "sync() w/ Callbacks");
        // Returns null without sending anything when no context is held, and callbacks are never
        // called.
        if (mContext == null) return null;
        // The Volley request is returned so the caller can keep or cancel it.
        return TPhoneService.newInstance(MyBlockUserManager.class.getSimpleName()).getMyBlockUserList(new Response.Listener<TMyBlocksWrapper>()
                {
                    @Override
                    public void onResponse(TMyBlocksWrapper myBlocksWrapper)
                    {
                        // A response without a block list counts as a failure and the cache keeps
                        // its old value.
                        if ( myBlocksWrapper != null &&
                             myBlocksWrapper.getMyBlocks() != null )
                        {
                            mWrapper = myBlocksWrapper;
                            if (callbacks != null) callbacks.onSyncDone(true, myBlocksWrapper, null);
                        }
                        else
                        {
                            TUtil.logError(MyBlockUserManager.class.getSimpleName(), "sync(): Invalid response");
                            // The error passed to the caller is built from a string resource; the
                            // raw response still goes along.
                            if (callbacks != null) callbacks.onSyncDone(false, myBlocksWrapper, new VolleyError(mContext.getString(R.string.xd_general_noData)));
                        }
                    }
                },
                new CustomErrorListener(mContext, callbacks));
    }

    /**
     * Sync my block user list failure callback.
     * */
    public static class CustomErrorListener extends ToastErrorListener
    {
        public Callbacks callbacks;

        public CustomErrorListener(Context context, Callbacks callbacks)
        {
            super(context);
            this.callbacks = callbacks;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError)
        {
            // The parent listener runs first, before any logging or callback here.
            super.onErrorResponse(volleyError);
            // Only service-status errors carry a response object, which is logged as JSON when
            // present.
            if (volleyError instanceof NWServiceStatusError)
            {
                TUtil.logError(MyBlockUserManager.class.getSimpleName(), VolleyErrorHelper.getMessage(volleyError, getContext()));
                Object response = ((NWServiceStatusError) volleyError).getObject();
                if (response != null)
                {
                    TUtil.logError(MyBlockUserManager.class.getSimpleName(), ForumHelper.newBuilderFromString("onErrorResponse: ").append(GsonHelper.getGson().toJson(response)).toString());
                }
            }

            // On error the wrapper argument is always null.
            if (callbacks != null) callbacks.onSyncDone(false, null, volleyError);
        }
    }

    public interface Callbacks
    {
        void onSyncDone(boolean isSuccess, TMyBlocksWrapper myBlocksWrapper, VolleyError error);
    }

    public synchronized void destroy()
    {
        // Dropping sManager does not stop code that still holds the old instance from using it.
        mWrapper = null;
        sManager = null;
        TUtil.logError(MyBlockUserManager.class.getSimpleName(), "destroy() done");
    }

    public TMyBlocksSectionList getMyBlocksSectionItem()
    {
        // Null before the first successful reload.
        return mWrapper != null
                ? mWrapper.getMyBlocks()
                : null;
    }

    /**
     * 設定 block user
     * @param blockedUserId   黑名單的UID
     * @param ga_from         GA log.
     * @param callbacks       執行完成後的 callbacks
     * */
    public Request<?> addBlockUser(final String blockedUserId,
                                   final String screenName,
                                   final String ga_from,
                                   String fid,
                                   String tid,
                                   final OnAddBlockUserListener callbacks)
    {
        TUtil.log(MyBlockUserManager.class.getSimpleName(), String.format("addBlockUser(%s) from: %s, [fid: %s, tid: %s]", blockedUserId, screenName, fid, tid));
        // A blank user id sends no request and returns null; callbacks are never called.
        if (mContext == null || !AppUtil.isValidStr(blockedUserId)) return null;

        return TPhoneService.newInstance(MyBlockUserManager.class.getSimpleName()).addMyBlockUser(new Response.Listener<TStatusWrapper>()
        {
            @Override
            public void onResponse(TStatusWrapper result)
            {
                if (mContext != null)
                {
                    // The caller hears the result before any events are posted.
                    if (callbacks != null)
                        callbacks.onAddedDone(true, result, null);

                    // A plain post reaches only current subscribers, while the two sticky posts
                    // stay on the bus for subscribers that register later.
                    EventBus.getDefault().post(new AddBlockUserFragment.RefreshMemberInfo(screenName));
                    // The true flag marks a block; deleteBlockUser posts the same event with
                    // false.
                    EventBus.getDefault().postSticky(new MyBlockUserFragment.RefreshMyBlockUserList(blockedUserId, true));
                    EventBus.getDefault().postSticky(new PostListFragment.RefreshPostListAfterBlockUserAction(screenName));
                    // The analytics event is skipped when the screen name is null or empty.
                    if (screenName != null && !screenName.isEmpty())
                        GAHelper.log_block_user_button_on_off(mContext, screenName, ga_from, "block");
                }
            }
        },
        new ToastErrorListener(mContext)
        {
            @Override
            public boolean handleErrorResponse(VolleyError volleyError)
            {
                super.handleErrorResponse(volleyError);
                // Failures report a null result and the Volley error.
                if (callbacks != null) callbacks.onAddedDone(false, null, volleyError);
                return true;
            }
        }, blockedUserId, fid, tid);
    }

    public interface OnAddBlockUserListener
    {
        void onAddedDone(boolean isSuccess, TStatusWrapper result, VolleyError error);
    }

    /**
     * Delete block user via MemberUidName.
     * @param blockedUserId   黑名單的UID
     * @param ga_from         GA event montioring.
     * */
    public Request<?> deleteBlockUser(final String blockedUserId,
                                      final String screenName,
                                      final String ga_from,
                                      final OnDeleteBlockUserListener callbacks)
    {
        TUtil.logError(MyBlockUserManager.class.getSimpleName(), String.format("deleteBlockUser(%s)", blockedUserId));
        // Same guards as addBlockUser: no context or a blank id means no request and a null
        // return.
        if ( mContext == null ||
             !AppUtil.isValidStr(blockedUserId) )
            return null;

        return TPhoneService.newInstance(MyBlockUserManager.class.getSimpleName()).deleteMyBlockUser(new Response.Listener<TStatusWrapper>()
        {
            @Override
            public void onResponse(TStatusWrapper result)
            {
                if (mContext != null)
                {
                    if (callbacks != null)
                        callbacks.onDeletedDone(true, result, null);

                    EventBus.getDefault().post(new AddBlockUserFragment.RefreshMemberInfo(screenName));
                    // False marks an unblock for the block-list screen.
                    EventBus.getDefault().postSticky(new MyBlockUserFragment.RefreshMyBlockUserList(blockedUserId, false));
                    EventBus.getDefault().postSticky(new PostListFragment.RefreshPostListAfterBlockUserAction(screenName));
                    if (screenName != null && !screenName.isEmpty())
                        GAHelper.log_block_user_button_on_off(mContext, screenName, ga_from, "unblock");
                }
            }
        },
        new ToastErrorListener(mContext)
        {
            @Override
            public boolean handleErrorResponse(VolleyError volleyError)
            {
                super.handleErrorResponse(volleyError);
                // Same error path as blocking: parent handling first, then a failed result for the
                // caller.
                if (callbacks != null) callbacks.onDeletedDone(false, null, volleyError);
                return true;
            }
        }, blockedUserId);
    }

    public interface OnDeleteBlockUserListener
    {
        void onDeletedDone(boolean isSuccess, TStatusWrapper result, VolleyError error);
    }
}
