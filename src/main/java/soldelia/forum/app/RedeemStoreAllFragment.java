/*
 * The store tab that lists every item; newInstance stores the given type under "categories", and
 * the loading itself is left to RedeemStoreListFragment.
 */
package soldelia.forum.app;

import android.os.Bundle;

import soldelia.forum.dto.TRedeemStoreType;

/**
 * The store tab of every item of the store.
 */
public class RedeemStoreAllFragment extends RedeemStoreListFragment {

    /**
     * The type goes under "categories", the key the list reads.
     */
    public static RedeemStoreAllFragment newInstance(TRedeemStoreType category) {
        RedeemStoreAllFragment fragment = new RedeemStoreAllFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("categories", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getScreenName() {
        // Screen name reported for this tab.
        return "redeem_store_all";
    }
}
