/*
 * Holds the list screen shared by the income and expense fragments: it inflates the layout, wires
 * the RecyclerView, paging and pull-to-refresh to a presenter, and turns raw transactions into
 * rows with day headers. onCreateView must run before onActivityCreated, because the latter uses
 * the views it stores. onResume then creates the presenter on first use, and the presenter
 * registers itself back through setPresenter before start begins a load. Subclasses supply the
 * screen name and choose which transaction list showList draws.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import soldelia.forum.dto.CoinTransaction;
import soldelia.forum.dto.TCoinTransactionByDate;
import soldelia.forum.ui.PagingListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.util.AppUtil;

public abstract class MyCoinsHistoryBaseListFragment extends BaseFragment implements MyCoinsHistoryContract.View {

    public MyCoinsHistoryContract.Presenter presenter;
    public PagingRecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public CoinsHistoryAdapter adapter;
    public TextView tvNoItem;

    /**
     * Reused for every transaction in getCoinTransactionByDates rather than allocated each time,
     * so its time is overwritten on each conversion.
     */
    public final Calendar cal = Calendar.getInstance();

    /**
     * Groups transactions by day, inserting a date header before each new day.
     *
     * @param coinTransactionList Coin transactions to group.
     * @return List of TCoinTransactionByDate.
     */
    @NonNull
    public List<TCoinTransactionByDate> getCoinTransactionByDates(List<CoinTransaction> coinTransactionList) {

        // For example, two transactions on one day followed by one on the next yield five rows:
        // Date, Data, Data, Date, Data.
        List<TCoinTransactionByDate> ret = new ArrayList<>();
        // Starts with no current day, so the first transaction always opens with a header.
        String curDate = "";
        for (CoinTransaction transaction : coinTransactionList) {
            long unixTime = Long.valueOf(transaction.getDateline());
            // The dateline is treated as seconds since the epoch and scaled to the milliseconds
            // Calendar expects, so 86400 becomes 86400000.
            cal.setTimeInMillis(unixTime * 1000L);
            // Calendar.getInstance uses the device's default time zone, so transactions are
            // grouped by local calendar day.
            String date = DateFormat.format("yyyy-MM-dd", cal).toString();

            // Only consecutive same-day transactions share a header; a day that reappears after
            // another day gets a second header.
            if (date.equals(curDate)) {
                // Check if date is same as before
                ret.add(new TCoinTransactionByDate(TCoinTransactionByDate.Type.Data, date, transaction));
            } else {
                // draw date and transaction
                ret.add(new TCoinTransactionByDate(TCoinTransactionByDate.Type.Date, date, null));
                ret.add(new TCoinTransactionByDate(TCoinTransactionByDate.Type.Data, date, transaction));
                curDate = date;
            }
        }

        return ret;
    }

    @Override
    public boolean isActive() {
        // True only while the fragment is attached, which the presenter checks before touching the
        // views from its callbacks.
        return isAdded();
    }

    @Override
    public abstract String getScreenName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created here, before onResume starts the first load, so showList always
        // finds it in place.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        adapter = new CoinsHistoryAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // Reaching the end of the list runs another full load, whose result replaces the current
        // rows.
        recyclerView.setPagingListener(new PagingListener() {
            @Override
            public void onLoadNextPage() {
                presenter.load();
            }
        });

        // Pull-to-refresh repeats the same request through reload.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.reload();
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_coins_history_list, container, false);
        recyclerView = v.findViewById(R.id.recyclerView);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        tvNoItem = v.findViewById(R.id.tvNoItem);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Kept across resumes, so returning to the screen reuses the presenter while start still
        // loads again each time.
        if (presenter == null) {
            presenter = new MyCoinsHistoryPresenter(this);
        }
        presenter.start();
    }

    @Override
    public void setLoadingIndicator(final boolean active) {

        // Without a view there is nothing to update.
        if (getView() == null) {
            return;
        }

        // Shows the list again in case an earlier empty result hid it behind the no-records text.
        tvNoItem.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // Make sure setRefreshing() is called after the layout is done with everything else.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(active);
            }
        });
    }

    @Override
    public void showLoadingTransactionsError(@Nullable String errorMsg) {
        // A null message falls back to the generic no-data text.
        AppUtil.showDlg(getContext(), errorMsg == null ? getString(R.string.xd_general_noData) : errorMsg);
    }

    @Override
    public void showNoTransactions() {
        // Hides the list but leaves the adapter's rows as they are.
        recyclerView.setVisibility(View.GONE);
        tvNoItem.setVisibility(View.VISIBLE);
        tvNoItem.setText(getString(R.string.xd_coin_history_no_records));
    }

    @Override
    public void setPresenter(MyCoinsHistoryContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
