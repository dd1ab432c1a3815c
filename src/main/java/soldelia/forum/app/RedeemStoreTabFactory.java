/*
 * Maps a store category's type string to the matching tab fragment, handing the category to that
 * fragment's newInstance. Matching is exact and case-sensitive against "all", "coupon", "smiley"
 * and "others".
 */
package soldelia.forum.app;

import androidx.annotation.NonNull;

import soldelia.forum.dto.TRedeemStoreType;

public final class RedeemStoreTabFactory {
    @NonNull
    public static RedeemStoreBaseListFragment createFragment (@NonNull TRedeemStoreType category) {
        RedeemStoreBaseListFragment fragment = null;

        // A type string outside the four cases matches nothing and leaves fragment null.
        switch (category.getType()) {
            case "all":
                fragment = RedeemStoreAllFragment.newInstance(category);
                break;
            case "coupon":
                fragment = RedeemStoreCouponFragment.newInstance(category) ;
                break;
            case "smiley":
                fragment = RedeemStoreSmileyFragment.newInstance(category);
                break;
            case "others":
                fragment = RedeemStoreOtherFragment.newInstance(category);
                break;
        }

        return fragment;
    }
}
