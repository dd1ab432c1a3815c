/*
 * Base dialog fragment shown full screen with no frame and a transparent style. It passes dismiss
 * events to an optional listener and keeps a Bundle in a ViewModel scoped to a chosen fragment.
 * initBundleViewModel must run before saveBundleViewModel or getSavedBundleFromViewModel; until
 * then, saving does nothing and reading returns null. On each resume it places a full-size overlay
 * view in the dialog view's parent and colours it from a stored night-mode preference.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import soldelia.forum.dto.BundleViewModel;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.TUtil;

public class FullScreenDialogFragment extends DialogFragment {
    /**
     * A null value means no listener; otherwise it runs before the superclass handles the
     * dismissal.
     */
    public DialogInterface.OnDismissListener dismissListener = null;
    public BundleViewModel mBundleViewModel;

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public Bundle getSavedBundleFromViewModel(){
        return (mBundleViewModel != null) ? mBundleViewModel.bundle : null;
    }

    /**
     * ViewModelProvider returns the same instance for the same owner, so the bundle survives the
     * owner's configuration changes.
     */
    public void initBundleViewModel(@NonNull Fragment fragment){
        mBundleViewModel = new ViewModelProvider(fragment).get(BundleViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.FullScreenTransparentDialog);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if(dismissListener != null)
            dismissListener.onDismiss(dialog);

        super.onDismiss(dialog);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Add a dim layer over the dialog, tinted only in night mode
        if(getView().findViewById(R.id.layerDim) == null){
            View layerDim = new View(getLifecycleActivity());
            layerDim.setId(R.id.layerDim);
            // -1 is MATCH_PARENT in both directions, so the overlay covers the whole parent.
            layerDim.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
            ViewGroup rootView = (ViewGroup) getView().getParent();
            if(rootView != null)
                rootView.addView(layerDim);
        }
        // Looking up through the parent finds the overlay whether it was added on this resume or
        // an earlier one.
        View popUpView = (View) getView().getParent();
        if(popUpView != null) {
            View layerDim = popUpView.findViewById(R.id.layerDim);
            if (layerDim != null) {
                // Only a stored value of 1 gives the dim colour; any other value, including the
                // default 0 when nothing is stored, leaves the overlay transparent.
                if (PrefUtil.getInt(getLifecycleActivity(), "KEY_NIGHT_MODE", 0) == 1) {
                    layerDim.setBackgroundColor(getResources().getColor(R.color.layerDim));
                } else {
                    layerDim.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        }
    }

    public void saveBundleViewModel(Bundle bundle){
        // Without a prior initBundleViewModel call the bundle is dropped.
        if(mBundleViewModel != null) {
            mBundleViewModel.bundle = bundle;

            // In debug builds this logs every key between start and end markers tagged with the
            // subclass name.
            if(TUtil.isDebugging()){
                TUtil.log("BundleViewModel", "--- START --- @"+getClass().getSimpleName());
                for(String key : bundle.keySet()){
                    TUtil.log("BundleViewModel", String.format("- %s", key));
                }
                TUtil.log("BundleViewModel", "--- END --- @"+getClass().getSimpleName());
            }
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        dismissListener = listener;
    }
}
