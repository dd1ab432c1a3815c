/*
 * Builds and shows a popup menu for one search-result post when its menu button is tapped. It
 * inflates the popup layout and wires each item to the fragment's OnPopupMenuItemClickListener
 * with the post, the popup and the row holder. The quote item is hidden when the thread's rules
 * forbid a reply. The popup is then measured against the screen to decide whether it opens
 * downward from the tapped button or upward, and its pointer arrow is moved to match.
 */
package soldelia.forum.app;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.PostListUtil;

/**
 * Shows the per-post popup menu (go to post, quote, report user), positioned to the left of the
 * tapped button.
 */
public class ControlPanelSearchPostMenuClickListener
  implements View.OnClickListener
{
  /**
   * Gives access to the owning fragment, which supplies the activity, the thread info, string
   * resources and the popup item listener class.
   */
  public final PostListControlPanelFragment.SearchPostListAdapter adapter;
  public final PostListControlPanelFragment.ViewHolder holder;
  public final int position;
  public final TPost post;
  
  public ControlPanelSearchPostMenuClickListener(PostListControlPanelFragment.SearchPostListAdapter adapter, PostListControlPanelFragment.ViewHolder holder, int position, TPost post)
  {
    this.adapter = adapter;
    this.holder = holder;
    this.position = position;
    this.post = post;
  }
  
  @Override
  public void onClick(View anchor)
  {
    // Without an activity there is no inflater and no screen height, so the tap is ignored.
    if (adapter.fragment.getLifecycleActivity() == null) {
      return;
    }
    View popupView = adapter.fragment.getLifecycleActivity().getLayoutInflater().inflate(R.layout.cell_post_list_search_popup_right, null);
    // A background drawable is set so that outside touches dismiss the popup
    // on older platform versions.
    PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setTouchable(true);
    popupWindow.setOutsideTouchable(true);
    // With no post, no item gets a listener or a visibility change, but the popup is still
    // measured and shown.
    if ((popupView != null) && (post != null))
    {
      View loGotoPid = popupView.findViewById(R.id.loGotoPid);
      View btnGotoPid = popupView.findViewById(R.id.btnGotoPid);
      if ((loGotoPid != null) && (btnGotoPid != null))
      {
        // The go-to item uses the listener form without a label; the quote item below also passes
        // a string resource.
        btnGotoPid.setOnClickListener(this.adapter.fragment.new OnPopupMenuItemClickListener(post, popupWindow, holder));
        loGotoPid.setVisibility(View.VISIBLE);
      }
      View loQuote = popupView.findViewById(R.id.loQuote);
      View btnQuote = popupView.findViewById(R.id.btnQuote);
      if ((loQuote != null) && (btnQuote != null))
      {
        // Quote is offered only when all of these hold: replies are allowed, the thread is not
        // closed, it is not a buy/sale thread, replies are not blocked, and the post's author is
        // not blocked by the current member. If any check fails, the row is hidden and the
        // button's listener is cleared.
        if ((PostListUtil.isReplyAllowed(adapter.fragment.getThreadInfo())) && (!PostListUtil.isThreadClosed(adapter.fragment.getThreadInfo())) && (!PostListUtil.isThreadForBuySale(adapter.fragment.getThreadInfo())) && (!PostListUtil.isBlockReply(adapter.fragment.getThreadInfo())) && (!PostListUtil.isPostAuthorBlockedByMe(post)))
        {
          btnQuote.setOnClickListener(this.adapter.fragment.new OnPopupMenuItemClickListener(post, popupWindow, holder, this.adapter.fragment.getString(R.string.xd_ga_post_search_more_quote_btn)));
          loQuote.setVisibility(View.VISIBLE);
        }
        else
        {
          btnQuote.setOnClickListener(null);
          loQuote.setVisibility(View.GONE);
        }
      }
      View loReportThisUser = popupView.findViewById(R.id.loReportThisUser);
      TextView btnReportThisUser = popupView.findViewById(R.id.btnReportThisUser);
      if ((loReportThisUser != null) && (btnReportThisUser != null))
      {
        // Report uses the same unlabeled listener form as the go-to item.
        btnReportThisUser.setOnClickListener(this.adapter.fragment.new OnPopupMenuItemClickListener(post, popupWindow, holder));
        loReportThisUser.setVisibility(View.VISIBLE);
      }
    }
    // The content view is popupView, so measuring it reflects the item visibilities just set; a
    // GONE quote row makes the popup shorter.
    View contentView = popupWindow.getContentView();
    // measure(0, 0) uses UNSPECIFIED, which gives the popup's natural size before it is shown. The
    // placement below needs that size.
    contentView.measure(0, 0);
    int measuredHeight = contentView.getMeasuredHeight();
    int[] location = new int[2];
    // These are window coordinates, so location[1] is the anchor's top edge.
    anchor.getLocationInWindow(location);
    // show the popup below the anchor only when it fits on the screen
    boolean fitsBelow = DeviceUtil.getScreenHeightPx(adapter.fragment.getLifecycleActivity()) > location[1] + measuredHeight;
    View ivPointer = contentView.findViewById(R.id.ivPointer);
    if (ivPointer != null)
    {
      // The cast assumes the pointer's parent in this layout is a LinearLayout.
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)ivPointer.getLayoutParams();
      // The pointer sits at the popup's top edge when the popup opens
      // downward, and at its bottom edge otherwise.
      layoutParams.gravity = Gravity.BOTTOM;
      if (fitsBelow) {
        layoutParams.gravity = Gravity.TOP;
      }
      // Centres the pointer on the anchor's middle. For example, a 60 px anchor and a 20 px
      // pointer give a margin of 30 - 10 = 20 px.
      int margin = anchor.getHeight() / 2 - ivPointer.getMeasuredHeight() / 2;
      // Only the margin on the side the pointer is pinned to is set; the other margin keeps its
      // layout value.
      if (fitsBelow) {
        layoutParams.topMargin = margin;
      } else {
        layoutParams.bottomMargin = margin;
      }
      ivPointer.setLayoutParams(layoutParams);
    }
    // The x offset of -width places the popup left of the anchor. The y offset of -anchorHeight
    // aligns the popup's top with the anchor's top. Otherwise -popupHeight (e.g. -300) puts the
    // popup's bottom level with the anchor's bottom.
    popupWindow.showAsDropDown(anchor, 0 - contentView.getMeasuredWidth(), 0 - (fitsBelow ? anchor.getHeight() : contentView.getMeasuredHeight()));
  }
}
