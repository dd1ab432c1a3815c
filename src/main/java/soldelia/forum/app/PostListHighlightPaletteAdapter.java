/*
 * Supplies the cells of the highlight color grid from an int color array, held together with the
 * fragment that shows the grid. getView either inflates a cell or reuses one, keeps its button in
 * a ViewHolder tag, and paints it with a color or, at the last position, with the no-highlight
 * drawable.
 */
package soldelia.forum.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Grid adapter for the highlight palette: one cell per color plus a final cell that removes the
 * highlight.
 */
public class PostListHighlightPaletteAdapter extends BaseAdapter {
        public final PostListFragment fragment;
        /**
         * These values go to setBackgroundColor, so each one is a packed ARGB int, and their order
         * is the cell order.
         */
        public final int[] colors;

        public PostListHighlightPaletteAdapter(PostListFragment fragment, int[] colors) {
            super();
            this.fragment = fragment;
            this.colors = colors;
        }

        @Override
        public int getCount() {
            // The extra cell sits at the end. With 5 colors the count is 6, and position 5 is the
            // no-highlight cell.
            return colors.length +1;
        }

        @Override
        public Object getItem(int position) {
            // The modulo wraps the extra last position back to colors[0]. An empty colors array
            // would divide by zero here.
            return colors[position % colors.length];
        }

        @Override
        public long getItemId(int position) {
            // The position also serves as the id, so the extra no-highlight cell gets the id
            // colors.length.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled cells keep their holder in the tag, so findViewById runs only once per
            // inflated cell.
            if (convertView == null) {
                holder = new ViewHolder();
                // The inflater comes from the fragment's activity, so the fragment must be
                // attached. attachToRoot is false, so the grid adds the view itself while the
                // parent's layout params still apply.
                convertView = LayoutInflater.from(fragment.getLifecycleActivity()).inflate(R.layout.cell_admin_color_palette, parent, false);
                holder.btnColor = convertView.findViewById(R.id.btnColor);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The last cell removes the highlight
            if ( position == getCount() -1 )
                holder.btnColor.setBackgroundResource(R.drawable.boardmaster_nohighlight);
            else
                holder.btnColor.setBackgroundColor(colors[position % colors.length]);

            return convertView;
        }

        public class ViewHolder {
            public View btnColor;
        }
    }
