/*
 * Shows the income half of the coin history: newInstance creates the fragment with an empty
 * argument bundle, and showList takes the income list from each loaded result, groups it by day in
 * the base class and swaps it into the adapter.
 */
package soldelia.forum.app;

import android.os.Bundle;

import java.util.List;

import soldelia.forum.dto.MyCoinTransaction;
import soldelia.forum.dto.TCoinTransactionByDate;

public class MyCoinsIncomeFragment extends MyCoinsHistoryBaseListFragment {
    public static MyCoinsIncomeFragment newInstance() {
        Bundle args = new Bundle();
        MyCoinsIncomeFragment fragment = new MyCoinsIncomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenName() {
        return "coin_history_income";
    }

    @Override
    public void showList(MyCoinTransaction myCoinTransaction) {
        // A null result or a null income list keeps the current rows; only an empty list shows the
        // no-records message.
        if (myCoinTransaction == null) return;
        if (myCoinTransaction.getIncome() == null) return;
        if (myCoinTransaction.getIncome().size() == 0) {
            showNoTransactions();
            return;
        }
        List<TCoinTransactionByDate> coinTransactionByDates = getCoinTransactionByDates(myCoinTransaction.getIncome());
        // Clearing before adding makes each load replace the rows with the newest list instead of
        // appending to them.
        adapter.data.clear();
        adapter.data.addAll(coinTransactionByDates);
        adapter.notifyDataSetChanged();
    }
}
