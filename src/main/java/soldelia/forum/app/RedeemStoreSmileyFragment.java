/*
 * Fragment for the smiley tab of the redeem store. newInstance stores the category under the
 * "categories" argument. onViewCreated reads it back into the inherited category field once the
 * superclass has finished its own view setup.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import soldelia.forum.dto.TRedeemStoreType;

public class RedeemStoreSmileyFragment extends RedeemStoreListFragment {
    public static RedeemStoreSmileyFragment newInstance(TRedeemStoreType cat){
        Bundle bundle = new Bundle();
        RedeemStoreSmileyFragment fm = new RedeemStoreSmileyFragment();
        bundle.putParcelable("categories", cat);
        fm.setArguments(bundle);
        return fm;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        if (null != args) {
            // Read from the arguments on each view creation, so the category is present again
            // after the fragment is recreated.
            this.category = args.getParcelable("categories");
        }
    }

    @Override
    public String getScreenName() {
        return "redeem_store_smiley";
    }
}
