/*
 * Shows a bottom sheet telling the user that a thread is closed or archived, and optionally lets
 * them ask for it to be reopened. newInstance stores the thread id and archived flag as arguments,
 * and onCreateView copies them into the fields, inflates the layout and wires the buttons.
 * onActivityCreated runs after onCreateView and dismisses the sheet if no thread id arrived. A
 * one-shot layout listener then expands the sheet, and onStart clears the sheet container's
 * background.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

public class PostListThreadClosedDialogFragment
  extends BottomSheetDialogFragment
{
  public static final int DEFAULT_VALUE = 0;
  public View mContentView;
  public String tid;
  public boolean isArchived = false;
  
  public PostListThreadClosedDialogFragment() {}

  /**
   * Wraps getActivity, which is null while the fragment is detached, so callers check the result
   * before using it.
   */
  public FragmentActivity getLifecycleActivity()
  {
    return getActivity();
  }
  
  public static PostListThreadClosedDialogFragment newInstance(String tid, boolean isArchived)
  {
    PostListThreadClosedDialogFragment fragment = new PostListThreadClosedDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putString("BUNDLE_KEY_TID", tid);
    bundle.putBoolean("BUNDLE_KEY_IS_ARCHIVED", isArchived);
    fragment.setArguments(bundle);
    return fragment;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // tid is only filled from the arguments in onCreateView, so missing arguments or a missing id
    // key close the sheet at once.
    if (this.tid == null) {
      dismiss();
    }
  }
  
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (AppUtil.isUwantsApp())
    {
      setStyle(2, R.style.TransparentBottomSheetDialogWithDimLayer);
      return;
    }
    setStyle(2, R.style.TransparentBottomSheetDialog);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Without arguments, tid stays null and isArchived stays false.
    if (getArguments() != null)
    {
      this.tid = getArguments().getString("BUNDLE_KEY_TID");
      this.isArchived = getArguments().getBoolean("BUNDLE_KEY_IS_ARCHIVED");
    }
    this.mContentView = inflater.inflate(R.layout.view_bottomsheet_dialog_post_list_thread_closed, container, false);
    View btnConfirm = this.mContentView.findViewById(R.id.btnConfirm);
    // Both buttons start hidden and only become visible further down when the discuss-app branch
    // applies.
    btnConfirm.setVisibility(View.GONE);
    btnConfirm.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        PostListThreadClosedDialogFragment.this.dismiss();
      }
    });
    View btnContact = this.mContentView.findViewById(R.id.btnContact);
    btnContact.setVisibility(View.GONE);
    btnContact.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The sheet is dismissed first, and the activity is checked so the feedback call is
        // skipped if the fragment has already detached.
        PostListThreadClosedDialogFragment.this.dismiss();
        if (AppUtil.isDiscussApp())
        {
          PostListThreadClosedDialogFragment fragment = PostListThreadClosedDialogFragment.this;
          if (fragment.getLifecycleActivity() != null) {
            AppUtil.sendUserFeedBackForReopenThread(fragment.getLifecycleActivity(), fragment.tid);
          }
        }
      }
    });
    if (AppUtil.isDiscussApp())
    {
      // A button that is not a TextView keeps the GONE visibility set above.
      if ((btnContact instanceof TextView))
      {
        ((TextView)btnContact).setText(R.string.xd_general_contactcs);
        btnContact.setVisibility(View.VISIBLE);
      }
      if ((btnConfirm instanceof TextView))
      {
        ((TextView)btnConfirm).setText(R.string.xd_general_confirm);
        btnConfirm.setVisibility(View.VISIBLE);
      }
    }
    // This runs after the visibility block, so an archived thread swaps the message text and hides
    // the contact button even in the discuss app, while the confirm button keeps its visibility.
    if (this.isArchived)
    {
      TUtil.log("PostList", String.format("This thread is archived! tid: %s", new Object[] { this.tid }));
      ((TextView)this.mContentView.findViewById(R.id.tvMessage)).setText(R.string.xd_postList_thread_archived_alert);
      btnContact.setVisibility(View.GONE);
    }
    if (this.mContentView != null) {
      this.mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
      {
        @Override
        public void onGlobalLayout()
        {
          // The dialog can still be null on an early layout pass; the listener then stays
          // registered and retries on the next pass.
          BottomSheetDialog dialog = (BottomSheetDialog)PostListThreadClosedDialogFragment.this.getDialog();
          if (dialog != null)
          {
            TUtil.log("BottomSheetDialog", "PostListThreadClosed set the dialog as expanded");
            if (PostListThreadClosedDialogFragment.this.mContentView != null) {
              // Removing the listener here limits the expand-and-peek setup to the first layout
              // pass that finds a dialog.
              PostListThreadClosedDialogFragment.this.mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // design_bottom_sheet is the Material container that carries the BottomSheetBehavior.
            BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout)dialog.findViewById(R.id.design_bottom_sheet));
            // A peek height of 0 leaves no partly visible collapsed position.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(0);
          }
        }
      });
    }
    return this.mContentView;
  }
  
  @Override
  public void onDismiss(DialogInterface dialogInterface)
  {
    super.onDismiss(dialogInterface);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    // Both the dialog and its window are null-checked because onStart can run before a window
    // exists.
    if ((getDialog() != null) && (getDialog().getWindow() != null)) {
      getDialog().getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
    }
  }
}
