/*
 * Shows the expense half of the coin history: newInstance builds the fragment with an empty
 * argument bundle, and showList takes the expense list from each loaded result, groups it by day
 * through the base class and replaces the adapter's rows with it.
 */
package soldelia.forum.app;

import android.os.Bundle;

import java.util.List;

import soldelia.forum.dto.MyCoinTransaction;
import soldelia.forum.dto.TCoinTransactionByDate;

public class MyCoinsExpenseFragment extends MyCoinsHistoryBaseListFragment {
    public static MyCoinsExpenseFragment newInstance() {
        Bundle args = new Bundle();
        MyCoinsExpenseFragment fragment = new MyCoinsExpenseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenName() {
        return "coins_history_expense";
    }

    @Override
    public void showList(MyCoinTransaction myCoinTransaction) {
        // A null result or a null expense list leaves the rows already shown untouched; only an
        // empty list switches to the no-records message.
        if (myCoinTransaction == null) return;
        if (myCoinTransaction.getExpense() == null) return;
        if (myCoinTransaction.getExpense().size() == 0) {
            showNoTransactions();
            return;
        }
        List<TCoinTransactionByDate> coinTransactionByDates = getCoinTransactionByDates(myCoinTransaction.getExpense());
        // Clearing first makes every load, including paging and refresh, replace the rows with the
        // latest list rather than append to them.
        adapter.data.clear();
        adapter.data.addAll(coinTransactionByDates);
        adapter.notifyDataSetChanged();
    }
}
