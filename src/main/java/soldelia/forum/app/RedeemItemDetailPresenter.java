/*
 * Drives a RedeemItemDetailContract.View for one redeem id: start fetches the item's details and
 * redeemItem asks the server to redeem it. Both turn the loading indicator on, and each callback
 * first checks isActive. When the view is not active, the callback returns without touching it, so
 * a closed screen is left alone. Otherwise the callback turns the indicator off and shows the
 * result.
 */
package soldelia.forum.app;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.dto.TRedeemStoreDetailsWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.TPhoneService;

/**
 * Loads one store item into the detail view and redeems it, and ignores results once the view is
 * no longer active.
 */
public class RedeemItemDetailPresenter implements RedeemItemDetailContract.Presenter {

    public final RedeemItemDetailContract.View mView;
    public final String redeemId;

    /**
     * The view must accept setPresenter; after construction it holds this presenter, and this
     * presenter keeps the view in mView.
     */
    public RedeemItemDetailPresenter(@NonNull String redeemId, @NonNull RedeemItemDetailContract.View view) {
        this.redeemId = redeemId;
        mView = view;

        // Registers itself with the view as soon as it is constructed.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // The indicator stays on until a callback runs while the view is active.
        mView.setLoadingIndicator(true);

        TPhoneService.newInstance(this).redeemGetDetails(new Response.Listener<TRedeemStoreDetailsWrapper>() {
            @Override
            public void onResponse(TRedeemStoreDetailsWrapper response) {
                if (!mView.isActive()) {
                    return;
                }
                mView.setLoadingIndicator(false);
                // A missing wrapper or missing details is shown as no item.
                if (response == null || response.getDetails() == null) {
                    mView.showNoItems();
                } else {
                    mView.showItem(response.getDetails());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mView.isActive()) {
                    return;
                }
                mView.setLoadingIndicator(false);
                // A service status error shows its message; any other error counts as no item.
                if (error instanceof NWServiceStatusError) {
                    // The message comes from the status the server sent.
                    mView.showLoadingItemsError(((NWServiceStatusError) error).getTstatus().getMessage());
                } else {
                    mView.showNoItems();
                }
            }
        }, redeemId);
    }

    @Override
    public void redeemItem() {
        mView.setLoadingIndicator(true);

        // The success body is not read; any success reply counts as completed.
        TPhoneService.newInstance(this).redeemItem(new Response.Listener<TStatusWrapper>() {
            @Override
            public void onResponse(TStatusWrapper response) {
                if (!mView.isActive()) {
                    return;
                }
                mView.setLoadingIndicator(false);
                mView.showRedeemCompleted();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mView.isActive()) {
                    return;
                }
                mView.setLoadingIndicator(false);
                // The view shows a general no-data message for an error without a status.
                mView.showRedeemError(error instanceof NWServiceStatusError ? (NWServiceStatusError) error : null);
            }
        }, redeemId);
    }
}
