/*
 * Second half of the forum switch for a draft, run with the fields PostCreateForumSwitchCallbacks
 * filled in. When isPostAllowed is true, it moves the fragment to actucalFid and resets
 * forum-specific state. Otherwise it shows a dialog with errMsg, building a generic permission
 * message first if none is set.
 */
package soldelia.forum.app;

import androidx.appcompat.app.AlertDialog;

import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumTreeManager;

/**
 * Runs after the forum check: switches the post to the new forum when posting is allowed there,
 * otherwise explains the refusal in a dialog.
 */
public class PostCreateForumSwitchRunnable implements Runnable {

  public final PostCreateForumSwitchCallbacks callback;

  public PostCreateForumSwitchRunnable(PostCreateForumSwitchCallbacks callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    if (callback.isPostAllowed) {
      // Thread types belong to the previous forum, so they are cleared before the new forum's
      // details load and the draft is saved.
      callback.fragment.setFid(callback.actucalFid);
      callback.fragment.setTypeId(null);
      callback.fragment.getTypeIds().clear();
      callback.fragment.clearForumThreadTypeManager();
      // Called after setFid and the type resets, so it works with the new forum id and empty type
      // state.
      callback.fragment.updateForumDetailsManager(callback.fragment);
      callback.fragment.saveDraft();
    } else {
      // With no attached activity the refusal is dropped silently.
      if (callback.fragment.getLifecycleActivity() != null) {
        // A message already set by a failed request takes precedence; the generic permission text
        // is only a fallback.
        if (!AppUtil.isValidStr(callback.errMsg)) {
          String targetForumName = callback.targetForumName;

          // If the loaded forum had no name, the name is looked up by fid in the forum tree
          // instead.
          if (!AppUtil.isValidStr(targetForumName)) {
            targetForumName = ForumTreeManager.getForumNameByFid(callback.fragment.getLifecycleActivity(), callback.actucalFid);
          }

          callback.errMsg = callback.fragment.getLifecycleActivity().getString(R.string.xd_createPost_premissionNotAllowAtThisForum, targetForumName);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(callback.fragment.getLifecycleActivity());
        builder.setMessage(callback.errMsg);
        builder.setPositiveButton(R.string.xd_general_confirm, null);
        // The negative button is labelled full detail and opens ViewUserRightClickListener with
        // this runnable; the positive button only closes the dialog.
        builder.setNegativeButton(R.string.xd_general_fulldetail, new ViewUserRightClickListener(this));
        builder.show();
      }
    }
  }
}
