/*
 * Backs the admin palette grid. getCount reports colors.length + 1 cells, getView reuses rows
 * through a ViewHolder kept in the row tag, and each position below colors.length is painted with
 * its colour while the last position gets the no-highlight drawable.
 */
package soldelia.forum.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter for the highlight palette. It has one cell per colour from the resource array, plus a
 * final cell that removes the highlight.
 */
public class ThreadListHighlightColorAdapter extends BaseAdapter {
    public final ThreadFragment fragment;
    /**
     * getItem divides by colors.length, so an empty array makes getItem throw ArithmeticException,
     * while getView's single cell is then the no-highlight cell and needs no colour.
     */
    public final int[] colors;

    public ThreadListHighlightColorAdapter(ThreadFragment threadFragment, int[] colors) {
        this.fragment = threadFragment;
        this.colors = colors;
    }

    // one extra cell at the end for "no highlight"
    @Override
    public int getCount() {
        return this.colors.length + 1;
    }

    @Override
    public Object getItem(int position) {
        // The modulo keeps the extra last cell in range. With 8 colours, getItem(8) returns
        // colours[0].
        return Integer.valueOf(this.colors[position % this.colors.length]);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names a palette slot and not a colour.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View row;
        // Newly inflated rows store their ViewHolder as the tag, and the else branch relies on
        // every recycled convertView having come from here.
        if (convertView == null) {
            vh = new ViewHolder();
            row = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.cell_admin_color_palette, parent, false);
            vh.btnColor = row.findViewById(R.id.btnColor);
            row.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
            row = convertView;
        }
        // getCount() - 1 equals colors.length. That last cell shows the no-highlight drawable
        // instead of a colour.
        if (position == getCount() - 1) {
            vh.btnColor.setBackgroundResource(R.drawable.boardmaster_nohighlight);
        } else {
            // Here position is below colors.length, so the modulo leaves it unchanged: position 3
            // paints colors[3].
            vh.btnColor.setBackgroundColor(this.colors[position % this.colors.length]);
        }
        return row;
    }

    /**
     * Holds the palette button so a recycled row skips findViewById.
     */
    public class ViewHolder {
        public View btnColor;
    }
}
