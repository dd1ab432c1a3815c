/*
 * Feeds the admin highlight palette grid. Cells 0 to colors.length-1 are filled with their colour,
 * and the extra last cell shows the no-highlight drawable. Cells are inflated from
 * cell_admin_color_palette, and each position doubles as its item id.
 */
package soldelia.forum.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Palette adapter holding one cell per colour plus a trailing "none" cell.
 */
public class ControlPanelHighlightColorAdapter extends BaseAdapter {
    public final PostListControlPanelFragment fragment;
    /**
     * Must be non-empty, because getItem and getView take positions modulo its length.
     */
    public final int[] colors;

    public ControlPanelHighlightColorAdapter(PostListControlPanelFragment fragment, int[] colors) {
        super();
        this.fragment = fragment;
        this.colors = colors;
    }

    public class ViewHolder {
        public View btnColor;

        ViewHolder() {
        }
    }

    @Override
    public int getCount() {
        // With 8 colours there are 9 cells, and position 8 is the "none" cell.
        return colors.length + 1; /* +1 = none */
    }

    @Override
    public Object getItem(int position) {
        // The modulo sends position colors.length to index 0.
        return colors[(position % colors.length)];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reused cells carry their ViewHolder in the tag, so inflation happens once per cell.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflation uses the fragment's activity, so cells are expected to be built while the
            // fragment is attached.
            convertView = LayoutInflater.from(fragment.getLifecycleActivity()).inflate(R.layout.cell_admin_color_palette, parent, false);
            holder.btnColor = convertView.findViewById(R.id.btnColor);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // none is the last position, for example 8 with 8 colours. Every lower position is below
        // colors.length, so the modulo in the else branch leaves it unchanged.
        int none = getCount() - 1;
        // The last cell shows the no-highlight drawable instead of a colour.
        if (position == none) {
            // none
            holder.btnColor.setBackgroundResource(R.drawable.boardmaster_nohighlight);
        } else {
            holder.btnColor.setBackgroundColor(colors[position % colors.length]);
        }
        return convertView;
    }
}
