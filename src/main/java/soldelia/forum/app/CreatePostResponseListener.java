/*
 * Handles a successful create-post response for the request sent by CreatePostTask. It closes the
 * wait dialog and marks the fragment as submitted. For url-template forums whose SEO data is
 * outside the white list, it saves and then turns off the forum's white-list filter mode. When the
 * enhancement feature is on, it records the forum in the frequent-forums history. It may show a
 * dialog offering to open the new thread or go back, then logs analytics with counts from the
 * draft. The dialog buttons and ThreadCreatedRunnable reach the fragment and request values
 * through this listener's task field.
 */
package soldelia.forum.app;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TCreatePostWrapper;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TStatus;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumFilterManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.PostCreateFrequentForumsManager;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

class CreatePostResponseListener implements Response.Listener<TCreatePostWrapper> {

    /**
     * Package-visible so that BackClickListener, GotoNewPostClickListener and
     * ThreadCreatedRunnable can reach the fragment and the request values through it.
     */
    final CreatePostTask task;

    CreatePostResponseListener(final CreatePostTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onResponse(TCreatePostWrapper response) {
        AppUtil.closeWaitDialog();
        // When the fragment is detached or the response is null, nothing else runs: the submit
        // button is not re-enabled and no analytics are logged.
        if (task.fragment.getLifecycleActivity() == null || response == null) {
            return;
        }

        task.fragment.setBtnSubmitEnabled(true);
        final TStatus status = response.getStatus();
        // The server's status message is preferred; the local success string is used when the
        // status or its message is missing.
        String message = status != null && status.getMessage() != null ?
                status.getMessage() : task.fragment.getString(R.string.xd_createPost_success);

        task.fragment.isSubmitSuccess = true;

        if (task.fragment.getForumDetailsManager() != null &&
                task.fragment.getForumDetailsManager().isTemplateTypeByName("url")
                && task.fragment.mSeoMetaData != null
                && !task.fragment.mSeoMetaData.isUrlInWhiteList) {

            // A default thread mode of "1" is passed to the filter lookup as 1, and any other
            // value as 0. The earlier white-list state is stored on the fragment before it is
            // switched off below, so it stays available after the switch.
            final boolean isUseWhiteListMode = "1".equals(task.fragment.getForumDetailsManager().getUserDefaultThreadModeAll());
            // Save setting first
            task.fragment.wasNewsFidWhiteListModeEnabled = ForumFilterManager.isFilterNeutralWhiteListModeEnabled(task.fragment.getLifecycleActivity(),
                    task.fragment.getFid(), isUseWhiteListMode ? 1 : 0);

            // Disable white list mode on FID
            ForumFilterManager.setFilterNeutralWhiteListModeEnabled(task.fragment.getLifecycleActivity(),
                    task.fragment.getFid(), false);
            // A sticky event stays on the bus, so a thread screen that registers later still
            // receives the mode switch.
            EventBus.getDefault().postSticky(new ThreadFragment.FilterSwitchThreadModeEvent("", PostCreateFragment.TAG));
        }

        // Go to threads
        final String newTid = response.getTid();
        // The runnable is built once and shared by the notification check and the dialog's
        // positive button; it does nothing until one of them runs it.
        final Runnable gotoNewPostRunnable = new ThreadCreatedRunnable(this, newTid);
        if (Feature.ENABLE_CREATE_POST_ENHANCEMENT) {
            // Add FID to history.
            TForum tf = null;
            // The forum is looked up in order: the loaded forum details, then the whole forum tree
            // by fid, then a placeholder whose name for fid "123" is "FID-123".
            if (task.fragment.getForumDetailsManager() != null
                    && task.fragment.getForumDetailsManager().getForumDetails() != null) {
                tf = task.fragment.getForumDetailsManager().getForumDetails();
            }
            if (tf == null) {
                tf = ForumTreeManager.getWholeForumByFid(task.fragment.getLifecycleActivity(), task.api_paramFid);
                if (tf == null) {
                    tf = new TForum();
                    tf.setFid(task.api_paramFid);
                    tf.setName(String.format("FID-%s", task.api_paramFid));
                }
            }
            PostCreateFrequentForumsManager.getInstance(task.fragment.getLifecycleActivity()).addHistoryItem(tf);
        }

        // Checking If any pop-up message for Notification settings request.
        if (SettingManager.getInstance(task.fragment.getLifecycleActivity().getApplicationContext()).checkIfEnableNotificationSettingNeededForPostCreate(
                task.fragment.getLifecycleActivity(),
                "New Thread Form",
                task.fragment.getForumDetailsManager() != null && task.fragment.getForumDetailsManager().isTemplateTypeByName("buy_sale"), gotoNewPostRunnable)) {
            // The dialog is shown only when the notification-setting check returns true. It cannot
            // be cancelled, so the user must choose between opening the new thread and going back,
            // and both buttons clear the draft setting first.
            AlertDialog.Builder builder = new AlertDialog.Builder(task.fragment.getLifecycleActivity());
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.xd_createPost_toNewPost, new GotoNewPostClickListener(this, gotoNewPostRunnable));
            builder.setNegativeButton(R.string.xd_general_back, new BackClickListener(this));
            builder.show();
        }

        // Log GA
        final String isPrice = task.fragment.mEtPrice.getText().toString().trim().length() > 0 ? "y" : "n";
        // The trade type counts as chosen ("y") whenever its label differs from the default prompt
        // string.
        final String isTradeType = task.fragment.mTvTradeType.getText().toString().equals( task.fragment.getString(R.string.xd_createPost_tradeType)) ? "n" : "y";
        final String isTradeDesc = task.fragment.mEtRemark.getText().toString().trim().length() > 0 ? "y" : "n";

        // The counters stay 0 when there is no draft, and numOfImgFromCamera is read only when the
        // draft has a local attachment list.
        int numOfImgFromCamera = 0;
        int numOfVideoTookFromCamera = 0;
        int numOfVideoSubmit = 0;
        int numOfUserTag = 0;
        if (task.fragment.getPostDraft() != null) {
            if (task.fragment.getPostDraft().getLocalAttachments() != null) {
                numOfImgFromCamera = task.fragment.getNumOfImgFromCamera();
            }

            numOfVideoTookFromCamera = task.fragment.getNumOfVideoTookFromCamera();

            if (task.fragment.getPostDraft().getVideoAttachments() != null) {
                numOfVideoSubmit = task.fragment.getPostDraft().getVideoAttachments().size();
            }

            // User tags are counted from the current editor text, not from the stored draft.
            numOfUserTag = PostReactBaseFragment.getNumOfUserTag(task.fragment.mEtContent.getEditableText().toString());

            TUtil.log(PostCreateFragment.TAG, String.format("log_Successfully_Create_New_Thread_event " +
                            "numOfImgFromCamera: %s, " +
                            "numOfVideoTookFromCamera: %s, " +
                            "numOfVideoSubmit: %s, " +
                            "numOfUserTag %s",
                    numOfImgFromCamera,
                    numOfVideoTookFromCamera,
                    numOfVideoSubmit,
                    numOfUserTag));
        }

        // The flags passed are email notify, whether fid_from differs from fid_to, whether polling
        // is enabled and whether the draft is not new. The counts go through
        // ForumHelper.concatIntString with an empty second argument.
        GAHelper.log_Successfully_Create_New_Thread_event(
                task.fragment.getLifecycleActivity(),
                "Submit Thread Success",
                "create",
                task.ga_gid,
                task.ga_gidName,
                task.fragment.getFid(),
                task.ga_fidName,
                task.fragment.mPostDraft.getLocalAttachments() == null ? "0" : task.fragment.mPostDraft.getLocalAttachments().size() + "",
                task.api_paramIsEmailNotify ? "y" : "n",
                task.fragment.fid_from == task.fragment.fid_to ? "n" : "y",
                task.fragment.isPollingEnabled() ? "y" : "n",
                task.fragment.isNewDraft() ? "n" : "y",
                isPrice,
                isTradeType,
                isTradeDesc,
                task.fragment.getPostDraft().getImgFromCamera() + "",
                ForumHelper.concatIntString(numOfImgFromCamera, ""),
                ForumHelper.concatIntString(numOfVideoTookFromCamera, ""),
                ForumHelper.concatIntString(numOfVideoSubmit, ""),
                ForumHelper.concatIntString(numOfUserTag, ""));

        // Ids and names are joined with no separator, so gid "5" with name "News" is logged as
        // "5News".
        FabricHelper.logNewThread(task.fragment.getLifecycleActivity(), task.ga_gid + task.ga_gidName, task.fragment.getFid() + task.ga_fidName);
    }
}
