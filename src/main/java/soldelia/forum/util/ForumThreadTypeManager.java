/*
 * Builds thread-type chooser dialogs from a TThreadTypes object and reports the picked types to a
 * ForumThreadTypeListener. showDialogChooser first clears every type's selected flag, then
 * branches on the allow-multi flag: "1" shows a multi-select list whose confirm button returns the
 * checked items, and any other value shows a single-choice list that may end with a "No Type" row.
 * In the multi case the selection lives on the shared TTypes objects themselves; in the single
 * case it lives in the adapter's mSelection index. destory drops both references, after which
 * getThreadTypeByIndex returns null for every index.
 */
package soldelia.forum.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.R;
import soldelia.forum.dto.TThreadTypes;
import soldelia.forum.dto.TTypes;

public class ForumThreadTypeManager
{

    public TThreadTypes  mThreadTypesObj;
    public Context mContext;

    /**
     * Throws IllegalStateException when either argument is null, so both fields start out
     * non-null.
     */
    public ForumThreadTypeManager(Context context, final TThreadTypes threadTypesObj)
    {
        if(context == null || threadTypesObj == null) {
            throw new IllegalStateException("ForumThreadTypeManager init data cannot be null.");
        }
        mContext = context;
        mThreadTypesObj = threadTypesObj;
        TUtil.log("ForumThreadTypeManager", String.format("init [Required: %s][AllowMulti: %s][MaxMulti: %s]", mThreadTypesObj.getRequired(), mThreadTypesObj.getAllowMulti(), mThreadTypesObj.getMaxMulti()));
    }

    /**
     * Clears the context and the type data; getThreadTypeByIndex then returns null for any index.
     */
    public void destory() {
        TUtil.logError("ForumThreadTypeManager", "destory done!");
        mThreadTypesObj = null;
        mContext = null;
    }

    /**
     * Returns null when the list is missing, the index is out of range, or after destory. For
     * example, with 3 types, index 3 (the "No Type" row in single mode) gives null.
     */
    public TTypes getThreadTypeByIndex(int index) {
        if (mThreadTypesObj != null &&
                mThreadTypesObj.getTypes() != null &&
                index >= 0 &&
                index < mThreadTypesObj.getTypes().size()) {
            return mThreadTypesObj.getTypes().get(index);
        } else {
            return null;
        }
    }

    public static class SingleOptionAdapter extends ArrayAdapter<String>
    {
        /**
         * Position drawn with the "on" icon; -1 matches no row, since positions start at 0.
         */
        public int mSelection;

        public SingleOptionAdapter(Context context, int textViewResourceId, String[] objects)
        {
            super(context, textViewResourceId, objects);
            mSelection = -1;
        }

        /**
         * A recycled convertView carries its ViewHolder in its tag, so findViewById runs only for
         * new rows. The icon is set on every call because a recycled row still shows its previous
         * icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view = convertView;
            if(view == null) {
                final LayoutInflater viewInflater = LayoutInflater.from(getContext());
                view = viewInflater.inflate(R.layout.cell_custom_filter, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView)view.findViewById(R.id.tvDisplayName);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if(holder.tvName != null) {
                holder.tvName.setText(getItem(position));
                if (position == mSelection) {
                    holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_btn_on, 0, 0, 0);
                } else {
                    holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_btn_off, 0, 0, 0);
                }
            }

            return view;
        }

        public class ViewHolder {
            public TextView tvName;
        }
    }

    public static class MultipleOptionAdapter extends ArrayAdapter<TTypes>
    {
        public MultipleOptionAdapter(Context context, int textViewResourceId, List<TTypes> objects)
        {
            super(context, textViewResourceId, objects);
        }

        /**
         * Counts an item only if it is flagged selected and has a non-empty id. It is synchronized
         * on the adapter, like the blocks in showDialogChooser that read and change the flags.
         */
        public synchronized List<TTypes> getSelectedItems(){
            List<TTypes> selectedItems = new ArrayList<>(0);
            for (int index = 0; index < getCount(); index ++) {
                if (AppUtil.isValidStr(getItem(index).getId()) && getItem(index).isSelected()) {
                    selectedItems.add(getItem(index));
                }
            }
            return selectedItems;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view = convertView;
            if(view == null) {
                final LayoutInflater viewInflater = LayoutInflater.from(getContext());
                view = viewInflater.inflate(R.layout.cell_custom_filter, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView)view.findViewById(R.id.tvDisplayName);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if(holder.tvName != null) {
                holder.tvName.setText(getItem(position).getValue());
                // The icon follows the TTypes flag rather than a position, so a toggle followed by
                // notifyDataSetChanged redraws the row correctly.
                if (getItem(position).isSelected()) {
                    holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_btn_on, 0, 0, 0);
                } else {
                    holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_btn_off, 0, 0, 0);
                }
            }

            return view;
        }

        public class ViewHolder {
            public TextView tvName;
        }
    }

    public void showDialogChooser(List<String> selectedIds, final ForumThreadTypeListener listener) {
        TUtil.log("ForumThreadTypeManager", String.format("showDialogChooser selectedTypeIds: %s", GsonHelper.getGson().toJson(selectedIds)));
        // reset all filters.
        if (null != mThreadTypesObj) {
            // The TTypes objects are shared with the adapter (addAll copies references) and keep
            // their flags between dialogs, so they are cleared here and rebuilt from selectedIds.
            for (TTypes type : mThreadTypesObj.getTypes()) {
                type.setSelected(false);
            }
        }

        // Only the exact string "1" enables multi-select; null or any other value falls through to
        // the single-choice list.
        boolean showMulti = "1".equals(mThreadTypesObj.getAllowMulti());
        if (showMulti) {
            List<TTypes> items = null;
            if (mThreadTypesObj!= null &&
                    mThreadTypesObj.getTypes() != null &&
                    mThreadTypesObj.getTypes().size() > 0) {
                ArrayList<TTypes> threadTypes = mThreadTypesObj.getTypes();
                items = new ArrayList<>(0);
                if (threadTypes != null && threadTypes.size() > 0) {
                    items.addAll(threadTypes);
                }
            }
            if (mContext != null && items != null && items.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.xd_createPost_chooseType_multiple);
                int maxMulti = NumberUtil.parseInt(mThreadTypesObj.getMaxMulti());
                final MultipleOptionAdapter adapter = new MultipleOptionAdapter(mContext, -1, items);
                // Marks every type whose id equals one of the given ids; a repeated id only sets
                // the same flag again, and null ids are skipped.
                synchronized (adapter) {
                    if (selectedIds != null) {
                        for (String id : selectedIds) {
                            for (int index = 0; index < adapter.getCount(); index ++) {
                                if (id != null && id.equals(adapter.getItem(index).getId())) {
                                    adapter.getItem(index).setSelected(true);
                                }
                            }
                        }
                    }
                }
                // No click listener is passed here; clicks are handled by the listener set on the
                // list view below, which toggles items instead of closing the dialog.
                builder.setAdapter(adapter, null);
                // Returns the checked items on confirm; if nothing is checked, the listener still
                // gets an empty list.
                builder.setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            List<TTypes> selectedItems = new ArrayList<>(0);
                            if (adapter != null) {
                                selectedItems.addAll(adapter.getSelectedItems());
                            }
                            listener.onSelectOptions(selectedItems);
                        }
                        dialog.dismiss();
                    }
                });
                // The list view is read after create(), because the dialog is built from the
                // builder at that point.
                final AlertDialog alertDialog = builder.create();
                alertDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (adapter != null) {
                            TTypes type = (TTypes) adapter.getItem(position);
                            // The limit is checked only when an item is being selected, so
                            // deselecting is always allowed. With maxMulti 2 and two items
                            // checked, tapping a third shows a toast and returns, while tapping a
                            // checked one unchecks it.
                            if (!type.isSelected()) {
                                // Check max multi
                                synchronized (adapter) {
                                    List<TTypes> selectedItems = adapter.getSelectedItems();
                                    if (selectedItems.size() >= maxMulti) {
                                        final String desp = parent.getContext().getString(R.string.xd_createPost_type_multiple_no_more_than, String.valueOf(maxMulti));
                                        AppUtil.showToastStatusMsg(BaseApplication.getAppContext(), desp, null);
                                        TUtil.logError("ForumThreadTypeManager", String.format("onItemClick ERROR: %s", desp));
                                        return;
                                    }
                                }
                            }
                            // Toggle the selection.
                            synchronized (adapter) {
                                // Finds the item by id rather than by position and flips only the
                                // first match; an item with a null id is never toggled.
                                // notifyDataSetChanged then redraws the icons.
                                String typeId = type.getId();
                                for (int index = 0; index < adapter.getCount(); index ++) {
                                    if (typeId != null && typeId.equals(adapter.getItem(index).getId())) {
                                        adapter.getItem(index).setSelected(!adapter.getItem(index).isSelected());
                                        break;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                alertDialog.show();
            }
        } else {
            // Single mode uses only the first id in selectedIds.
            String selectedTypeId = null;
            if (selectedIds != null && selectedIds.size() > 0) {
                selectedTypeId = selectedIds.get(0);
            }
            String[] options = null;
            int selectionIndex = -1;
            if (mThreadTypesObj!= null &&
                    mThreadTypesObj.getTypes() != null &&
                    mThreadTypesObj.getTypes().size() > 0) {
                ArrayList<TTypes> threadTypes = mThreadTypesObj.getTypes();
                ArrayList<String> tmpOptions = new ArrayList<>();
                int maxIndex = threadTypes.size();
                for (int index = 0; index < maxIndex; index ++) {
                    tmpOptions.add(threadTypes.get(index).getValue());
                    // If several types share the id, the last match wins, because the loop does
                    // not break.
                    if (selectedTypeId != null && selectedTypeId.equals(threadTypes.get(index).getId())) {
                        selectionIndex = index;
                    }
                }
                // When a type is not required, a "No Type" row is appended at index types.size()
                // and is preselected when no id was given. With 3 types and no selectedIds,
                // options has length 4 and selectionIndex is 3.
                if (!"1".equals(mThreadTypesObj.getRequired())) {
                    // We have the "No Type" option
                    tmpOptions.add(mContext.getString(R.string.xd_createPost_noType));
                    if (selectedTypeId == null) {
                        selectionIndex = tmpOptions.size() - 1;
                    }
                }

                options = tmpOptions.toArray(new String[0]);
            }

            if (mContext != null && options != null && options.length > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.xd_createPost_chooseType);
                final SingleOptionAdapter adapter = new SingleOptionAdapter(mContext, -1, options);
                // -1 is kept when nothing matched, so no row is marked.
                adapter.mSelection = selectionIndex;
                final String[] threadTypeOptions = options;
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // getThreadTypeByIndex() will return null if user clicked the "No Type" option.
                            List<TTypes> selectedThreadTypes = new ArrayList<>(0);
                            // The "No Type" row and any type with an empty id both produce an
                            // empty list, so the listener cannot tell them apart.
                            if (which < threadTypeOptions.length) {
                                TTypes threadType = getThreadTypeByIndex(which);
                                if (threadType != null && AppUtil.isValidStr(threadType.getId())) {
                                    selectedThreadTypes.add(threadType);
                                }
                            }
                            listener.onSelectOptions(selectedThreadTypes);
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Receives the chosen types; an empty list means no type was chosen.
     */
    public interface ForumThreadTypeListener
    {
        void onSelectOptions(List<TTypes> selectedItems);
    }
}
