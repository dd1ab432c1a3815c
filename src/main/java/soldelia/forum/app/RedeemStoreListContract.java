/*
 * Pairs the store list screen with its presenter. The presenter drives loading, and the view's
 * isActive tells it whether a late response may still touch the screen.
 */
package soldelia.forum.app;

import java.util.List;

import soldelia.forum.dto.TRedeemStoreTypeItem;

public interface RedeemStoreListContract {

    interface View extends BaseView<Presenter> {

        void setLoadingIndicator(boolean active);

        void setLoadingDialog(boolean workingStatusFlag);

        void showNoItems();

        void showLoadingItemsError(String errorMsg);

        void showItemDetailsUI(String itemId);

        void showItems(List<TRedeemStoreTypeItem> TRedeemStoreTypeItems);

        boolean isActive();
    }

    interface Presenter {

        void loadStoreItems(boolean forceUpdate);

        void start();

    }
}
