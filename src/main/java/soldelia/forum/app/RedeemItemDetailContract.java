/*
 * Splits the store item detail screen into a view, which only displays, and a presenter, which
 * loads the item and redeems it.
 */
package soldelia.forum.app;

import soldelia.forum.dto.TRedeemStoreDetails;
import soldelia.forum.exception.NWServiceStatusError;

/**
 * The contract between a store item's detail view and the presenter that loads the item and
 * redeems it.
 */
public interface RedeemItemDetailContract {

    interface View extends BaseView<Presenter> {
        void setLoadingIndicator(boolean active);

        void showItem(TRedeemStoreDetails item);

        void showLoadingItemsError(String error);

        void showNoItems();

        void showRedeemCompleted();

        /**
         * Receives null when the failure carried no service status.
         */
        void showRedeemError(NWServiceStatusError e);

        /**
         * The presenter checks this in every response callback before updating the view.
         */
        boolean isActive();
    }

    interface Presenter {
        void redeemItem();

        /**
         * Loads the item's details into the view.
         */
        void start();
    }
}
