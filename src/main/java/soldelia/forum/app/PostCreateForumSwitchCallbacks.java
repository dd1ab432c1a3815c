/*
 * Receives the forum-details result when the user picks another forum for a draft. onInitDone
 * fills the permission fields from the loaded forum and compares them with the draft's attachments
 * and poll. It then either runs mActionRunnable directly or shows a warning whose confirm button
 * hands over to PostActionConfirmListener. The runnable reads isPostAllowed, errMsg and
 * targetForumName from this object, so they must be set before it runs.
 */
package soldelia.forum.app;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;

import soldelia.forum.dto.TForum;
import soldelia.forum.util.ForumDetailsManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

/**
 * Decides whether the draft may move to forum actucalFid, using the forum's allow flags against
 * what the draft already contains.
 */
public class PostCreateForumSwitchCallbacks implements ForumDetailsManager.Callbacks {

  /**
   * The forum id the draft should move to. The runnable writes this into the fragment, not
   * targetFid from the reply.
   */
  public final String actucalFid;

  public final PostCreateFragment fragment;

  /**
   * Starts false and becomes true only for a successful reply whose allowpost is "1". It is
   * cleared again when a feature the draft uses is blocked.
   */
  public boolean isPostAllowed = false;

  /**
   * The Allowed flags start true and only matter when the matching has-flag is set.
   */
  public boolean hasPostAttachment = false,
          hasPostPolling = false,
          isPostAttachmentAllowed = true,
          isPostPollingAllowed = true;

  /**
   * Outputs of onInitDone that PostCreateForumSwitchRunnable reads. errMsg may hold either the
   * request's error text or the composed permission warning.
   */
  public String errMsg = null,
          targetForumName = null,
          targetFid = null;

  /**
   * Created once per callback and bound to this object, so it sees the fields exactly as
   * onInitDone leaves them.
   */
  public Runnable mActionRunnable = new PostCreateForumSwitchRunnable(this);

  public PostCreateForumSwitchCallbacks(PostCreateFragment fragment, String actucalFid) {
    this.fragment = fragment;
    this.actucalFid = actucalFid;
  }

  @Override public void onInitDone(boolean result, TForum forumList, VolleyError error) {
    TUtil.log(PostCreateFragment.TAG, "onEventMainThread ForumDetailsManager::onInitDone(" + result + ")");
    // A null forum returns before mActionRunnable runs, so neither the switch nor any dialog
    // happens.
    if (forumList == null) return;
    targetForumName = forumList.getName();
    targetFid = forumList.getFid();

    // Posting counts as allowed only on success with allowpost "1"; a failure keeps it false and
    // stores the request's error text.
    if (!result) {
      // errMsg is filled only when an activity is attached; otherwise it stays null and the
      // runnable builds the generic text.
      if (fragment.getLifecycleActivity() != null) errMsg = VolleyErrorHelper.getMessage(error, fragment.getLifecycleActivity());
    } else if ("1".equals(forumList.getAllowpost())) isPostAllowed = true;

    if (isPostAllowed) {
      // Example: a draft with two attachments in a forum whose allowpostattach is "0" sets
      // hasPostAttachment to true and isPostAttachmentAllowed to false.
      if (fragment.getAttachments() != null && fragment.getAttachments().size() > 0) {
        hasPostAttachment = true;
        if (!"1".equals(forumList.getAllowpostattach())) isPostAttachmentAllowed = false;
        // Attachments need both the forum attach flag and image attachment permission.
        if (isPostAttachmentAllowed && !ForumDetailsManager.checkIfAllowImageAttachment(forumList)) {
          isPostAttachmentAllowed = false;
          TUtil.logError(PostCreateFragment.TAG, "onEventMainThread(ActionForumSelectedMsg) Image Attachment is not allowed in this forum!");
        }
      }

      // Polling is checked independently of attachments, so both can end up blocked and each gets
      // its own line in the message.
      if (fragment.isPollingEnabled()) {
        hasPostPolling = true;
        if (!"1".equals(forumList.getAllowpostpoll())) isPostPollingAllowed = false;
      }

      if ((hasPostAttachment && !isPostAttachmentAllowed) || (hasPostPolling && !isPostPollingAllowed)) {
        isPostAllowed = false;
        // When detached, isPostAllowed is already false, but neither the dialog nor the runnable
        // runs, so nothing is shown.
        if (fragment.getLifecycleActivity() == null) return;

        StringBuilder builder = new StringBuilder();
        // The message wraps one "- " line per blocked feature between the two template parts.
        builder.append(fragment.getString(R.string.xd_createPost_premissionForumChangingNotAllow1, targetForumName));
        if (hasPostAttachment && !isPostAttachmentAllowed) builder.append("- " + fragment.getString(R.string.xd_createPost_uploadAttachment) + "\n");
        if (hasPostPolling && !isPostPollingAllowed) builder.append("- " + fragment.getString(R.string.xd_createPost_createVote) + "\n");
        builder.append(fragment.getString(R.string.xd_createPost_premissionForumChangingNotAllow2));
        errMsg = builder.toString();

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(fragment.getLifecycleActivity());
        alertBuilder.setCancelable(true);
        alertBuilder.setMessage(errMsg);
        // Confirming hands this callback to PostActionConfirmListener. Cancelling only closes the
        // dialog, and nothing here changes the draft's forum.
        alertBuilder.setPositiveButton(R.string.xd_general_confirm, new PostActionConfirmListener(this));
        alertBuilder.setNegativeButton(R.string.xd_general_cancel, null);
        alertBuilder.show();
        // Returning skips mActionRunnable; the confirm button's listener takes over.
        return;
      }
    }

    // Reached on a failed request, on a forum that refuses posting, or when every feature the
    // draft uses is allowed. The runnable then either switches forums or shows the refusal.
    mActionRunnable.run();
  }
}
