/*
 * Fetches the user's coin transactions through TPhoneService and reports the outcome to a single
 * view. Each load turns the refresh indicator on. The success or error callback then turns it off
 * and either passes the transactions on or shows an error message, but only while the view is
 * still active. Start, reload and paging all send the same request, so no page state is kept here.
 */
package soldelia.forum.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.dto.TMyCoinsTransactionWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.TUtil;

public class MyCoinsHistoryPresenter implements MyCoinsHistoryContract.Presenter {

    public final MyCoinsHistoryContract.View view;

    public MyCoinsHistoryPresenter(MyCoinsHistoryContract.View view) {
        this.view = view;
        // Registering at construction sets the view's presenter field before any load runs.
        this.view.setPresenter(this);
    }

    @Override
    public void load() {
        view.setLoadingIndicator(true);
        TPhoneService.newInstance(this).getMyCoinsTransactions(new Response.Listener<TMyCoinsTransactionWrapper>() {
            @Override
            public void onResponse(TMyCoinsTransactionWrapper response) {
                // A result for a detached view is dropped entirely, including turning off the
                // indicator.
                if (view.isActive()) {
                    view.setLoadingIndicator(false);
                    if (response == null) {
                        view.showLoadingTransactionsError(null);
                    } else {
                        // Passes the inner transaction object on unchecked; the fragments ignore
                        // it when it is null.
                        view.showList(response.getTransaction());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Ignore the result if the view is no longer attached
                if (!view.isActive()) {
                    return;
                }

                view.setLoadingIndicator(false);

                if (error == null) {
                    view.showLoadingTransactionsError(null);
                    return;
                }

                // Only a service status error carrying a status shows the server's message; a null
                // error, a missing status or any other error type gets the view's default text.
                if (error instanceof NWServiceStatusError) {
                    NWServiceStatusError serviceStatusError = (NWServiceStatusError) error;
                    if (serviceStatusError.getTstatus() == null) {
                        view.showLoadingTransactionsError(null);
                    } else {
                        String errorMsg = serviceStatusError.getTstatus().getMessage();
                        view.showLoadingTransactionsError(TUtil.Null2Str(errorMsg));
                    }
                } else {
                    view.showLoadingTransactionsError(null);
                }
            }
        });
    }

    @Override
    public void reload() {
        // Refresh sends the same request as the first load.
        load();
    }

    @Override
    public void start() {
        load();
    }
}
