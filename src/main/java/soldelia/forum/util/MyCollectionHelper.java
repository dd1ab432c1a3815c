/*
 * Adds posts to or removes them from the user's bookmarks through TPhoneService, and reports each
 * outcome through Callbacks. handleBookmarkPost shows a wait dialog, sends the request, and on a
 * response with a status closes the dialog, calls back with the server's message and logs an
 * analytics event. A response without a status, or a Volley error, closes the dialog and calls
 * back with failure; errors also show an error dialog. Forum and group names for the analytics
 * event come from ForumTreeManager; two small message classes carry view-mode and delete-confirm
 * data.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import soldelia.forum.app.R;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

import unnamed.ForumHelper;

/** Adds or removes post bookmarks, and holds the messages of the my collection tabs.
 */
public class MyCollectionHelper
{
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String TYPE_THREAD = "TYPE_THREAD";
    public static final String TYPE_POST = "TYPE_POST";

    /**
     * Thin lookups used to fill the analytics event with forum and group names.
     */
    public static String getFidName(final Activity activity, final String fid)
    {
        return ForumTreeManager.getForumNameByFid(activity, fid);
    }

    public static String getGid(final Activity activity, final String fid)
    {
        return ForumTreeManager.getGidByFid(activity, fid);
    }

    public static String getGidName(final Activity activity, final String fid)
    {
        return ForumTreeManager.getGroupNameByGidOrFid(activity, fid);
    }

    /** 依照傳進的 isAdd 來做不同的行為。
     *  @param isAdd true: 新增收藏。     false: 刪除收藏。
     *  @param remark 送出post請求時的備註
     * */
    public static void handleBookmarkPost(final Activity activity,
                                          final ArrayList<String> pidStringList,
                                          final int position,
                                          final boolean isAdd,
                                          final String fid,
                                          final String gaScreen,
                                          final String gaFrom,
                                          final String remark,
                                          final Callbacks callbacks)
    {
        // add post to mybookmarks
        if (isAdd)
        {
            // A null activity means no dialog, no request and no callback.
            if (activity != null)
            {
                AppUtil.showWaitDialog(activity);
                TPhoneService.newInstance(activity).addMyBookmark(
                        new Response.Listener()
                        {
                            @Override
                            public void onResponse(Object _result)
                            {
                                // The listener is raw, so the result is cast here.
                                TStatusWrapper result = (TStatusWrapper) _result;
                                // A response with no status is treated as a failure.
                                if (activity != null &&
                                    result != null &&
                                    result.getStatus() != null)
                                {
                                    AppUtil.closeWaitDialog();
                                    if (callbacks != null)
                                        callbacks.onFinished(true, position, isAdd, result.getStatus().getMessage());
                                    // The toast follows the callback, so the caller has already
                                    // been told.
                                    Toast.makeText(activity, R.string.xd_bookmark_addSuccess_post, Toast.LENGTH_LONG).show();
                                    // "y" marks an add in the analytics event; the delete path
                                    // sends "n".
                                    GAHelper.log_click_on_add_remove_bookmark_post_event(activity, gaScreen, gaFrom, getGid(activity, fid), getGidName(activity, fid), fid, getFidName(activity, fid), pidStringList.get(0), "y");
                                }
                                else
                                {
                                    AppUtil.closeWaitDialog();
                                    if (callbacks != null) callbacks.onFinished(false, position, isAdd, null);
                                }
                            }
                        },
                        new ToastErrorListener(activity)
                        {
                            @Override
                            public boolean handleErrorResponse(VolleyError volleyError)
                            {
                                AppUtil.closeWaitDialog();
                                AppUtil.showSimpleErrorDialog(activity, volleyError);
                                if (callbacks != null) callbacks.onFinished(false, position, isAdd, null);
                                return true;
                            }
                        },
                        "post",
                        TUtil.Null2Str(remark),
                        "",
                        pidStringList.get(0),
                        "0");
            }
        }
        //  delete post from mybookmarks
        else
        {
            if (activity != null)
            {
                AppUtil.showWaitDialog(activity);
                // Deletion sends the whole pid list in one request.
                TPhoneService.newInstance(activity).deleteMyBookmark(
                        new Response.Listener()
                        {
                            @Override
                            public void onResponse(Object _result)
                            {
                                TStatusWrapper result = (TStatusWrapper) _result;
                                if (activity != null &&
                                    result != null &&
                                    result.getStatus() != null)
                                {
                                    AppUtil.closeWaitDialog();
                                    if (callbacks != null)
                                        callbacks.onFinished(true, position, isAdd, result.getStatus().getMessage());

                                    // Builds the pid label for analytics: one pid is used as is,
                                    // several are joined into one braced string, and an empty list
                                    // leaves an empty label.
                                    String pid = "";
                                    if (pidStringList.size() > 1)
                                    {
                                        for (int i=0; i<pidStringList.size(); i++)
                                            pid = ForumHelper.appendTwoStrings(ForumHelper.newBuilderFromString(pid), pidStringList.get(i), " ,");
                                        pid = ForumHelper.newBuilderFromString("{").append(pid.substring(0, pid.length()-3)).append("}").toString();
                                    }
                                    else if(pidStringList.size() > 0)
                                        pid = pidStringList.get(0);

                                    GAHelper.log_click_on_add_remove_bookmark_post_event(activity, gaScreen, gaFrom, getGid(activity, fid), getGidName(activity, fid), fid, getFidName(activity, fid), pid, "n");
                                }
                                else
                                {
                                    AppUtil.closeWaitDialog();
                                    if (callbacks != null) callbacks.onFinished(false, position, isAdd, null);
                                }
                            }
                        },
                        new ToastErrorListener(activity)
                        {
                            @Override
                            public boolean handleErrorResponse(VolleyError volleyError)
                            {
                                AppUtil.closeWaitDialog();
                                AppUtil.showSimpleErrorDialog(activity, volleyError);
                                if (callbacks != null) callbacks.onFinished(false, position, isAdd, null);
                                return true;
                            }
                        },
                        "post",
                        pidStringList);
            }
        }
    }

    /**
     * Carries a view mode and a screen number together in one message.
     */
    public static class ChangeModeMsg
    {
        public int viewMode;
        public int screen;

        public ChangeModeMsg(int viewMode, int screen)
        {
            this.viewMode = viewMode;
            this.screen = screen;
        }
    }

    /**
     * Carries the index of the tab whose deletion is being confirmed.
     */
    public static class ConfirmDeleteMsg
    {
        public int tab;

        public ConfirmDeleteMsg(int tab)
        {
            this.tab = tab;
        }
    }

    public interface Callbacks
    {
        /**
         * position and isAdd are handed back unchanged so the caller can find the row; message is
         * set only on success.
         */
        public void onFinished(boolean isSuccess, int position, boolean isAdd, String message);
    }

}
