/*
 * Shows a flat list of TCoinTransactionByDate entries in a RecyclerView, where each entry is
 * either a date header or a single transaction. The entry's Type ordinal serves as the view type,
 * so onCreateViewHolder can bold the label of header rows while it builds every row in code as a
 * horizontal layout with a stretching label and a trailing value. onBindViewHolder then fills the
 * same two TextViews according to the entry's type. Callers fill the public data list directly,
 * and nothing here notifies the adapter when it changes.
 */
package soldelia.forum.app;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.CoinTransaction;
import soldelia.forum.dto.TCoinTransactionByDate;
import soldelia.forum.util.TUtil;

/**
 * Rows of the coin history: a date header before each day's transactions, then one row per
 * transaction with its reason, time and signed value.
 */
public class CoinsHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<TCoinTransactionByDate> data = new ArrayList<>();

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getType().ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 12 dp converted to pixels with the screen density. At density 2.0 this gives 24 px on
        // the sides and, halved, 12 px at the top and bottom.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tvLabel = new TextView(parent.getContext());
        // Width 0 with weight 1 gives the label all space the value view leaves free, so the value
        // view, which wraps its content, sits at the end of the row.
        row.addView(tvLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView tvValue = new TextView(parent.getContext());
        row.addView(tvValue);
        // Only the typeface depends on the type. Since a holder keeps the view type it was created
        // for, a bolded label stays with date rows when holders are recycled.
        if (viewType == TCoinTransactionByDate.Type.Date.ordinal()) {
            tvLabel.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return new ViewHolder(row, tvLabel, tvValue);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        TCoinTransactionByDate item = data.get(position);
        if (item.getType() == TCoinTransactionByDate.Type.Date) {
            vh.tvLabel.setText(item.getDate());
            vh.tvValue.setText("");
        } else {
            CoinTransaction transaction = item.getTransaction();
            if (transaction == null) return;
            // The label is the time, two spaces, then the reason, with Null2Str applied to each;
            // time 14:05 and reason Daily login give "14:05  Daily login".
            vh.tvLabel.setText(String.format("%s  %s", TUtil.Null2Str(transaction.getDatelineTime()), TUtil.Null2Str(transaction.getReason())));
            // The sign text comes directly before the value, so sign + and value 5 give "+5".
            vh.tvValue.setText(String.format("%s%s", TUtil.Null2Str(transaction.getSign()), TUtil.Null2Str(transaction.getValue())));
        }
    }

    /**
     * Keeps the two TextViews built in onCreateViewHolder, so binding needs no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvLabel;
        public final TextView tvValue;

        public ViewHolder(View itemView, TextView tvLabel, TextView tvValue) {
            super(itemView);
            this.tvLabel = tvLabel;
            this.tvValue = tvValue;
        }
    }
}
