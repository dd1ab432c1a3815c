/*
 * Bottom-sheet dialog reminding a logged-in member to set a password, with a confirm button whose
 * click handling lives in a separate listener that is given this fragment. Once the activity is
 * available, it dismisses itself if there is no activity or no member is logged in. After layout
 * it forces the sheet fully expanded. On start it clears the sheet container's default background,
 * so only the inflated layout's own background shows.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.thekhaeng.pushdownanim.PushDownAnim;

import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.TUtil;

import unnamed.QuickGenPasswordReminderClickListener;

public class QuickGenSetPasswordReminderDialogFragment extends BottomSheetDialogFragment {

    public static QuickGenSetPasswordReminderDialogFragment newInstance() {
        return new QuickGenSetPasswordReminderDialogFragment();
    }

    public View mContentView;

    /**
     * Returns the host activity, which is null while the fragment is detached, so callers check
     * for that.
     */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check runs after the activity exists, so a reminder shown when no member is logged
        // in closes itself right away.
        if(getLifecycleActivity() == null || !MemberManager.getInstance(getLifecycleActivity()).isLogin()){
            dismiss();
        }else{
            TUtil.log("QuickGenReminderDialog", "QuickGenSetPasswordReminderDialog show!");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both styles are frameless transparent bottom sheets; the isUwantsApp branch picks the
        // variant with a dim layer.
        if(AppUtil.isUwantsApp()) {
            setStyle(STYLE_NO_FRAME, R.style.TransparentBottomSheetDialogWithDimLayer);
        }else{
            setStyle(STYLE_NO_FRAME, R.style.TransparentBottomSheetDialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.view_bottomsheet_dialog_quick_gen_set_password_reminder, container, false);

        View btnConfirm = mContentView.findViewById(R.id.btnConfirm);
        float scale = DeviceUtil.getResFloat(btnConfirm.getContext(), R.dimen.stylep_anim_btn_scale);
        // The button shrinks to the dimension-defined scale while pressed, and the listener
        // receives this fragment.
        PushDownAnim.setPushDownAnimTo(btnConfirm).setScale(0, scale).setOnClickListener(new QuickGenPasswordReminderClickListener(this));

        if(mContentView != null) {
            // Expand the bottom sheet fully once it has been laid out
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout can run before the dialog exists, so the listener stays registered
                    // until a pass finds the dialog. It then removes itself, so the expansion
                    // happens once.
                    BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                    if (dialog != null) {
                        if (mContentView != null) {
                            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet));
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        // A peek height of 0 leaves no partly visible collapsed position for the
                        // sheet.
                        bottomSheetBehavior.setPeekHeight(0);
                    }
                }
            });
        }

        return mContentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public void onStart(){
        super.onStart();

        // The dialog window exists by onStart, so the container background can be cleared here;
        // both null checks skip this when the dialog is absent.
        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        }
    }
}
