/*
 * Loads one store type's items through TPhoneService and hands the result to the view. start and
 * loadStoreItems both end in loadStoreItemsInternal(true). Both callbacks check isActive first, so
 * a detached view is never updated.
 */
package soldelia.forum.app;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.dto.TRedeemStoreTypeItemWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.TPhoneService;

public class RedeemStoreListPresenter implements RedeemStoreListContract.Presenter {

    public final RedeemStoreListContract.View mView;
    public final String type;

    public RedeemStoreListPresenter(@NonNull RedeemStoreListContract.View view, @NonNull String type) {
        mView = view;
        this.type = type;

        // The presenter registers itself with the view, so constructing it is enough to wire the
        // two together.
        mView.setPresenter(this);
    }

    @Override
    public void loadStoreItems(boolean forceUpdate) {
        // The loading indicator is shown for every load requested through this method.
        loadStoreItemsInternal(true);
    }

    @Override
    public void start() {
        loadStoreItems(false);
    }

    public final void loadStoreItemsInternal(final boolean showLoadingUI) {
        if (showLoadingUI) {
            mView.setLoadingIndicator(true);
        }

        TPhoneService.newInstance(this).redeemListTypeItems(new Response.Listener<TRedeemStoreTypeItemWrapper>() {
            @Override
            public void onResponse(TRedeemStoreTypeItemWrapper response) {
                // A late response after detach is dropped without resetting the indicator.
                if (!mView.isActive()) {
                    return;
                }
                if (showLoadingUI) {
                    mView.setLoadingIndicator(false);
                }
                // A null response counts as no items; otherwise the response's list goes to the
                // view as it is.
                if (response == null) {
                    mView.showNoItems();
                } else {
                    mView.showItems(response.getItems());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mView.isActive()) {
                    return;
                }
                if (showLoadingUI) {
                    mView.setLoadingIndicator(false);
                }
                // A null error is shown as no items. A status error passes its server message on,
                // and the view replaces a null message with the no-data text.
                if (error == null) {
                    mView.showNoItems();
                    return;
                }
                if (error instanceof NWServiceStatusError) {
                    String errMsg = ((NWServiceStatusError) error).getTstatus().getMessage();
                    mView.showLoadingItemsError(errMsg);
                }
            }
        }, type);
    }
}
