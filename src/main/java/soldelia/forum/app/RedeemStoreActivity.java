/*
 * Hosts the redeem store in a frame with id R.id.container. On a fresh start it shows the detail
 * fragment for the "redeem_id" extra, passing "ga_from" along. Without that extra it shows the
 * store fragment built from STORE_TYPES_JSON, parsed with Gson. On recreation the fragment manager
 * restores what was shown, so nothing is added. Back pops the fragment back stack first and
 * finishes only when the stack is empty.
 */
package soldelia.forum.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import soldelia.forum.dto.TRedeemStoreTypesWrapper;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GsonHelper;

/**
 * The redeem (sticker) store. With "redeem_id" it opens that item's details; otherwise the store
 * with one tab per type that RedeemStoreTabFactory knows. "uid" and "username" name the member a
 * gift goes to, when the store was opened from that member's profile.
 */
public class RedeemStoreActivity extends BaseActivity {

    /**
     * The store's tabs, in the type keys RedeemStoreTabFactory maps to its fragments.
     */
    public static final String STORE_TYPES_JSON = "{\"list_types\":["
            + "{\"type\":\"all\",\"name\":\"All\"},"
            + "{\"type\":\"coupon\",\"name\":\"Coupons\"},"
            + "{\"type\":\"smiley\",\"name\":\"Stickers\"},"
            + "{\"type\":\"others\",\"name\":\"Others\"}]}";

    /**
     * Both getters return null when there is no intent or no such extra.
     */
    public String getTargetUid() {
        return getIntent() != null ? getIntent().getStringExtra("uid") : null;
    }

    public String getTargetName() {
        return getIntent() != null ? getIntent().getStringExtra("username") : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store's fragments go in R.id.container: the list puts an item's details there.
        FrameLayout host = new FrameLayout(this);
        host.setId(R.id.container);
        setContentView(host);

        // Phones are held in portrait; tablets may rotate.
        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Skipped on recreation, so the restored fragment and its state are kept rather than
        // replaced.
        if (savedInstanceState == null) {
            String redeemId = getIntent() != null ? getIntent().getStringExtra("redeem_id") : null;
            if (redeemId != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, RedeemDetailFragment.newInstance(redeemId, getIntent().getStringExtra("ga_from")))
                        .commit();
            } else {
                TRedeemStoreTypesWrapper types = GsonHelper.getGson().fromJson(STORE_TYPES_JSON, TRedeemStoreTypesWrapper.class);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, RedeemStoreFragment.newInstance(types))
                        .commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With an entry on the back stack, back returns to the fragment below; with none, the
        // activity finishes after any shared element transition.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            supportFinishAfterTransition();
        }
    }
}
