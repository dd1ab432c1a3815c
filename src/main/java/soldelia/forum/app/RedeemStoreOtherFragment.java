/*
 * A concrete store list tab that reports its class name as the screen name and takes all list
 * behaviour from RedeemStoreListFragment. newInstance stores the type under "categories", the key
 * read both by onViewCreated here and by the parent's onResume.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import soldelia.forum.dto.TRedeemStoreType;

public class RedeemStoreOtherFragment extends RedeemStoreListFragment {

    @Override
    public String getScreenName() {
        return this.getClass().getName();
    }

    public RedeemStoreOtherFragment() {
    }

    public static RedeemStoreBaseListFragment newInstance(TRedeemStoreType category) {
        RedeemStoreOtherFragment fragment = new RedeemStoreOtherFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("categories", category);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Sets category from the arguments once the view exists, ahead of onResume, which
            // builds the presenter from it.
            category = args.getParcelable("categories");
        }
    }
}
