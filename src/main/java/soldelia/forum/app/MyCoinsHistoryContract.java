/*
 * Defines the two sides of the coin history screen: the presenter starts loads, and the view shows
 * loading, the list, errors or an empty state.
 */
package soldelia.forum.app;

import androidx.annotation.Nullable;

import soldelia.forum.dto.MyCoinTransaction;

public interface MyCoinsHistoryContract {

    interface View extends BaseView<Presenter> {
        void setLoadingIndicator(boolean active);

        void showList(MyCoinTransaction myCoinTransaction);

        void showLoadingTransactionsError(@Nullable String errorMsg);

        /**
         * Lets the presenter drop results once the view is gone.
         */
        boolean isActive();

        void showNoTransactions();
    }

    interface Presenter {
        void load();

        void reload();

        void start();
    }
}
