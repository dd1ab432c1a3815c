/*
 * Creates one tab of the redeem store. newInstance stores the given type as a parcelable argument
 * before the fragment is attached, and getScreenName returns a fixed name for this screen.
 */
package soldelia.forum.app;

import android.os.Bundle;

import soldelia.forum.dto.TRedeemStoreType;

/**
 * The store tab of the store's coupons.
 */
public class RedeemStoreCouponFragment extends RedeemStoreListFragment {

    /**
     * The type goes under "categories", the key the list reads.
     */
    public static RedeemStoreCouponFragment newInstance(TRedeemStoreType category) {
        RedeemStoreCouponFragment fragment = new RedeemStoreCouponFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("categories", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getScreenName() {
        return "redeem_store_coupon";
    }
}
