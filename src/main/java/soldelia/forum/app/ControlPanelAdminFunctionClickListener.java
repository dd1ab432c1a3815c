/*
 * Dispatches a tap in the control panel's admin function list to one admin action on the
 * fragment's current thread. For each action it calls ForumAdminUtil.checkIfAdminSessionActive
 * with an AdminPasswordVerifiedDoneActionMsg that names the action. Highlight runs at once through
 * PostListControlPanelFragment.runAdminHighlight. Move, remove, move-away, bump and close are
 * posted as runnables on the fragment view, and those runnables open the matching activity. Labels
 * that match no resource are ignored.
 */
package soldelia.forum.app;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumAdminUtil;
import soldelia.forum.util.TUtil;

/**
 * Handles taps in the admin function list. The row's action is chosen by comparing its visible
 * label with string resources, so each label must match its resource text exactly.
 */
public class ControlPanelAdminFunctionClickListener
  implements AdapterView.OnItemClickListener
{
  public final PostListControlPanelFragment fragment;
  
  public ControlPanelAdminFunctionClickListener(PostListControlPanelFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Every admin action here targets the current thread, so taps are ignored until a thread is
    // loaded.
    if (this.fragment.mThread == null) {
      return;
    }
    // Resource strings for the comparisons are read from the list's own context.
    Context context = parent.getContext();
    if (context == null) {
      return;
    }
    // Rows without a tvFunctionName view are ignored.
    TextView tvFunctionName = view.findViewById(R.id.tvFunctionName);
    if (tvFunctionName == null) {
      return;
    }
    // Labels are tested in this order: highlight, move-focus title, bump/sink, then
    // close/lock/unlock. The first match wins.
    String functionName = TUtil.Null2Str(tvFunctionName.getText().toString());
    if (functionName.equals(context.getString(R.string.xd_admin_function_button_highlight)))
    {
      // Each action passes its own action key to the session check. The action runs from this
      // handler only when the check returns true.
      if (ForumAdminUtil.checkIfAdminSessionActive(this.fragment.getLifecycleActivity(), new EventBusMsg.AdminPasswordVerifiedDoneActionMsg(PostListControlPanelFragment.Action_Control_Panel_Admin_Highlight))) {
        // Highlight runs synchronously, with no 250 ms delay and no view check, unlike every other
        // action in this handler.
        PostListControlPanelFragment.runAdminHighlight(this.fragment);
      }
      return;
    }
    if (functionName.equals(context.getString(R.string.xd_admin_movefocus_title)))
    {
      // mThread was already checked at entry. This branch also requires an attached activity,
      // which the session check receives.
      if ((fragment.getLifecycleActivity() != null) && (fragment.mThread != null))
      {
        // Both flags are read before the app check but are used only on the non-Discuss path.
        boolean isFocusThread = ForumAdminUtil.isFocusThread(fragment.mThread);
        boolean isMarketingPush = ForumAdminUtil.isMarketingPush(fragment.mThread);
        // In the Discuss app this entry always moves the thread. In other apps it removes the
        // thread when it is neither a focus thread nor a marketing push, and moves it away
        // otherwise.
        if (AppUtil.isDiscussApp())
        {
          if ((ForumAdminUtil.checkIfAdminSessionActive(fragment.getLifecycleActivity(), new EventBusMsg.AdminPasswordVerifiedDoneActionMsg(PostListControlPanelFragment.Action_Control_Panel_Admin_MoveThread))) && (fragment.getView() != null)) {
            // Runs after 250 ms on the fragment's view. It is skipped when the view no longer
            // exists.
            fragment.getView().postDelayed(new ControlPanelAdminMoveThreadRunnable(fragment), 250L);
          }
          return;
        }
        if ((!isFocusThread) && (!isMarketingPush))
        {
          if ((ForumAdminUtil.checkIfAdminSessionActive(fragment.getLifecycleActivity(), new EventBusMsg.AdminPasswordVerifiedDoneActionMsg(PostListControlPanelFragment.Action_Control_Panel_Admin_Remove))) && (fragment.getView() != null)) {
            fragment.getView().postDelayed(new ControlPanelAdminRemoveThreadRunnable(fragment), 250L);
          }
          return;
        }
        // Reached when either flag is set. The MoveAway key is passed, and the posted runnable
        // opens AdminMoveFocusThreadActivity.
        if ((ForumAdminUtil.checkIfAdminSessionActive(fragment.getLifecycleActivity(), new EventBusMsg.AdminPasswordVerifiedDoneActionMsg(PostListControlPanelFragment.Action_Control_Panel_Admin_MoveAway))) && (fragment.getView() != null)) {
          fragment.getView().postDelayed(new ControlPanelAdminMoveFocusThreadRunnable(fragment), 250L);
        }
      }
      return;
    }
    if (functionName.equals(context.getString(R.string.xd_admin_function_button_bumpsink)))
    {
      // The bump/sink label uses the Bump key and leads to ControlPanelAdminBumpThreadRunnable,
      // which opens AdminBumpThreadReasonActivity.
      if ((ForumAdminUtil.checkIfAdminSessionActive(this.fragment.getLifecycleActivity(), new EventBusMsg.AdminPasswordVerifiedDoneActionMsg(PostListControlPanelFragment.Action_Control_Panel_Admin_Bump))) && (this.fragment.getView() != null)) {
        this.fragment.getView().postDelayed(new ControlPanelAdminBumpThreadRunnable(this.fragment), 250L);
      }
    }
    else if ((functionName.equals(context.getString(R.string.xd_admin_close_thread))) || (functionName.equals(context.getString(R.string.xd_admin_lock_thread))) || (functionName.equals(context.getString(R.string.xd_admin_unlock_thread))))
    {
      // The close, lock and unlock labels all use the same close action key and handler.
      if ((ForumAdminUtil.checkIfAdminSessionActive(this.fragment.getLifecycleActivity(), new EventBusMsg.AdminPasswordVerifiedDoneActionMsg(PostListControlPanelFragment.Action_Control_Panel_Admin_Close))) && (this.fragment.getView() != null)) {
        this.fragment.getView().postDelayed(new ControlPanelAdminCloseThreadRunnable(this.fragment), 250L);
      }
    }
  }
}
