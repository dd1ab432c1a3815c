/*
 * Flattens sectioned data into one list, where each section takes one header position followed by
 * its rows. getBeginningIndice lazily works out each section's first flat index and the total
 * count. These stay cached until notifyDataSetChanged clears them. to2D maps a flat position back
 * to a section and an offset, where offset 0 is the header. getView then calls getHeaderView, or
 * the subclass's per-section getView with offset minus 1.
 */
package soldelia.ui;

import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionAdapter extends BaseAdapter {

    /**
     * Flat index of each section's header. Sections with 2 and 3 rows give [0, 3] and a count of
     * 6.
     */
    private ArrayList<Integer> beginningIndice = new ArrayList<Integer>();
    private int flattenedCount = 0;

    abstract public int getSectionCount();

    abstract public int getRowCount(int section);

    public Object getItem(int section, int row) {
        return null;
    };


    abstract public View getHeaderView(int section, ViewGroup parent);
    abstract public View getView(int section, int position, View convertView, ViewGroup parent);

    //#region Getters
    private ArrayList<Integer> getBeginningIndice() {
        // An empty list means the cache is not built. With zero sections it stays empty, so it is
        // rebuilt on every call.
        if (beginningIndice.size() == 0) {
            beginningIndice = new ArrayList<Integer>();

            int sectionCount = getSectionCount();
            int accum = 0;
            SparseArray<List<Object>> backing = new SparseArray<List<Object>>();
            for (int a = 0; a < sectionCount; a++) {
                beginningIndice.add(accum);
                // Reserves one slot for the section header.
                ++accum;

                int rowCount = getRowCount(a);
                accum += rowCount;

                List<Object> rowObjects = new ArrayList<Object>();
                for (int i = 0 ;i < rowCount ;++i) {
                    rowObjects.add(getItem(a, i));
                }
                backing.put(a, rowObjects);
            }

            this.flattenedCount = accum;
        }
        return this.beginningIndice;
    }


    private int getFlattedCount() {
        getBeginningIndice();
        return this.flattenedCount;
    }
    //#endregion Getters

    //#region Overridden methods
    @Override
    public int getCount() {
        return getFlattedCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        getBeginningIndice();
        // Headers use view type 0 and rows use type 1, which matches the two types declared above.
        return to2D(position).second == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pair<Integer, Integer> t = to2D(position);
        int section = t.first;
        int row = t.second;

        if (row == 0) {
            View header = getHeaderView(section, parent);
            // A null header becomes a zero-height view, so the slot stays but takes no visible
            // space.
            if (header == null) {
                header = new View(parent.getContext());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        0);
                header.setLayoutParams(params);
            }
            return header;
        }
        // Subtracts 1 because offset 0 is the header.
        return getView(section, row - 1, convertView, parent);
    }

    //#endregion Overridden methods

    //#region Public helper methods

    @Override
    public void notifyDataSetChanged() {
        // Clearing the cache makes the next getCount rebuild it from the current section data.
        this.beginningIndice.clear();
        super.notifyDataSetChanged();
    }

    public Pair<Integer, Integer> to2D(int flat) {
        // Scans the sections from last to first for the first start at or below flat. With [0, 3],
        // flat 4 gives section 1 and offset 1, which is row 0. The list is read without being
        // rebuilt, so an unbuilt cache yields (0,0).
        for (int i = this.beginningIndice.size() - 1; i >= 0; --i) {
            Integer beginningIndex = this.beginningIndice.get(i);
            if (flat >= beginningIndex) {
                return new Pair<Integer, Integer>(i, flat - beginningIndex);
            }
        }

        return new Pair<Integer, Integer>(0,0);
    }
    //#endregion Public helper methods
}
