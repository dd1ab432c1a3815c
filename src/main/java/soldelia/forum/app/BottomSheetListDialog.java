/*
 * Builds its list view in code from the arguments that newInstance sets: the given items in order,
 * then the report label if there is one. A tap dismisses the sheet first and then picks the
 * callback method by comparing the position with the number of plain items, so both methods get
 * positions in the combined list. The callback is a plain field set by setCallback and is not
 * stored in the arguments.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/**
 * A bottom sheet that lists text items. A tap reports the item's position to the Callback and
 * closes the sheet. With a report label, that label ends the list and reports through
 * reportItemClicked instead.
 */
public class BottomSheetListDialog extends BottomSheetDialogFragment {

    public interface Callback {
        void reportItemClicked(int position);

        void listItemClicked(int position);
    }

    public Callback mCallback;

    public static BottomSheetListDialog newInstance(String reportItem, ArrayList<String> items) {
        BottomSheetListDialog dialog = new BottomSheetListDialog();
        Bundle args = new Bundle();
        args.putString("ARGS_REPORT_ITEM", reportItem);
        args.putStringArrayList("ARGS_ITEMS", items);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ArrayList<String> items = new ArrayList<String>();
        // getArguments is used without a null check, so the dialog must be made through
        // newInstance. A null item list gives no plain items, leaving only the report label or an
        // empty sheet.
        if (getArguments().getStringArrayList("ARGS_ITEMS") != null) {
            items.addAll(getArguments().getStringArrayList("ARGS_ITEMS"));
        }
        // Counted before the report label is added, so this count is also the label's index: with
        // 3 items the label sits at position 3.
        final int numListItems = items.size();
        final String reportItem = getArguments().getString("ARGS_REPORT_ITEM");
        if (reportItem != null) {
            items.add(reportItem);
        }

        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sheet is dismissed before any callback runs, even when no callback is set.
                dismiss();
                if (mCallback == null) {
                    return;
                }
                // With items a, b, c and a report label, taps at 0 to 2 call listItemClicked and a
                // tap at 3 calls reportItemClicked(3).
                if (position < numListItems) {
                    mCallback.listItemClicked(position);
                } else {
                    mCallback.reportItemClicked(position);
                }
            }
        });
        return listView;
    }
}
