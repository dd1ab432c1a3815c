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
public class PostListControlPanelFragment$6
  implements AdapterView.OnItemClickListener
{
  public final PostListControlPanelFragment this$0;
  
  public PostListControlPanelFragment$6(PostListControlPanelFragment fragment)
  {
    this.this$0 = fragment;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Every admin action here targets the current thread, so taps are ignored until a thread is
    // loaded.
    if (this.this$0.mThread == null) {
      return;
    }
    Context context = parent.getContext();
    if (context == null) {
      return;
    }
    TextView tvFunctionName = (TextView)view.findViewById(R.id.tvFunctionName);
    if (tvFunctionName == null) {
      return;
    }
    String functionName = TUtil.Null2Str(tvFunctionName.getText().toString());
    if (functionName.equals(context.getString(R.string.xd_admin_function_button_highlight)))
    {
      // Each action passes its own action key to the session check. The action runs from this
      // handler only when the check returns true.
      if (ForumAdminUtil.checkIfAdminSessionActive(this.this$0.getLifecycleActivity(), new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("Action_Control_Panel_Admin_Highlight"))) {
        PostListControlPanelFragment._access$1400(this.this$0);
      }
      return;
    }
    if (functionName.equals(context.getString(R.string.xd_admin_movefocus_title)))
    {
      PostListControlPanelFragment fragment = this.this$0;
      if ((fragment.getLifecycleActivity() != null) && (fragment.mThread != null))
      {
        boolean isFocusThread = ForumAdminUtil.isFocusThread(fragment.mThread);
        boolean isMarketingPush = ForumAdminUtil.isMarketingPush(fragment.mThread);
        // In the Discuss app this entry always moves the thread. In other apps it removes the
        // thread when it is neither a focus thread nor a marketing push, and moves it away
        // otherwise.
        if (AppUtil.isDiscussApp())
        {
          if ((ForumAdminUtil.checkIfAdminSessionActive(fragment.getLifecycleActivity(), new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("Action_Control_Panel_Admin_MoveThread"))) && (fragment.getView() != null)) {
            // Runs after 250 ms on the fragment's view. It is skipped when the view no longer
            // exists.
            fragment.getView().postDelayed(new PostListControlPanelFragment$13(fragment), 250L);
          }
          return;
        }
        if ((!isFocusThread) && (!isMarketingPush))
        {
          if ((ForumAdminUtil.checkIfAdminSessionActive(fragment.getLifecycleActivity(), new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("Action_Control_Panel_Admin_Remove"))) && (fragment.getView() != null)) {
            fragment.getView().postDelayed(new PostListControlPanelFragment$15(fragment), 250L);
          }
          return;
        }
        if ((ForumAdminUtil.checkIfAdminSessionActive(fragment.getLifecycleActivity(), new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("Action_Control_Panel_Admin_MoveAway"))) && (fragment.getView() != null)) {
          fragment.getView().postDelayed(new PostListControlPanelFragment$14(fragment), 250L);
        }
      }
      return;
    }
    if (functionName.equals(context.getString(R.string.xd_admin_function_button_bumpsink)))
    {
      if ((ForumAdminUtil.checkIfAdminSessionActive(this.this$0.getLifecycleActivity(), new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("Action_Control_Panel_Admin_Bump"))) && (this.this$0.getView() != null)) {
        this.this$0.getView().postDelayed(new PostListControlPanelFragment$16(this.this$0), 250L);
      }
    }
    else if ((functionName.equals(context.getString(R.string.xd_admin_close_thread))) || (functionName.equals(context.getString(R.string.xd_admin_lock_thread))) || (functionName.equals(context.getString(R.string.xd_admin_unlock_thread))))
    {
      // The close, lock and unlock labels all use the same close action key and handler.
      if ((ForumAdminUtil.checkIfAdminSessionActive(this.this$0.getLifecycleActivity(), new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("Action_Control_Panel_Admin_Close"))) && (this.this$0.getView() != null)) {
        this.this$0.getView().postDelayed(new PostListControlPanelFragment$17(this.this$0), 250L);
      }
    }
  }
}
