/*
 * A placeholder fragment that shows a thread selection's position as its title. It also holds a
 * simple RecyclerView adapter and view holder that list strings in the platform's one-line item
 * layout. The selection itself lives only in a field, so newInstance also copies the position into
 * the arguments for use after the system recreates the fragment.
 */
package soldelia.forum.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DummyPostFragment extends BaseFragment{
    /**
     * This field is not saved. After recreation through the no-argument constructor it is null,
     * and the title comes from the arguments instead.
     */
    public ContentActivity.ThreadSelection threadSelection;
    private static final String ARG_POSITION = "position";

    /**
     * The selection is kept in a field; its position text is also kept in the arguments,
     * so a fragment recreated by the system can still show its title.
     */
    public static DummyPostFragment newInstance(ContentActivity.ThreadSelection threadSelection){
        DummyPostFragment result = new DummyPostFragment();
        result.setThreadSelection(threadSelection);
        // A null selection leaves the fragment with no arguments at all.
        if (threadSelection != null) {
            Bundle args = new Bundle();
            args.putString(ARG_POSITION, ""+threadSelection.position);
            result.setArguments(args);
        }
        return result;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The live selection takes precedence; the argument copy is the fallback. A selection at
        // position 3 shows "3" either way.
        String title = threadSelection != null ? ""+threadSelection.position : getArguments().getString(ARG_POSITION);
        ((TextView)getView().findViewById(R.id.tvTitle)).setText(title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dummy_post,container,false);
    }

    public void setThreadSelection(ContentActivity.ThreadSelection threadSelection) {
        this.threadSelection = threadSelection;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    /**
     * Binds each string in titles to one row. The constructor keeps the caller's list reference
     * rather than a copy, so the item count follows that list's size.
     */
    public static class DummyAdapter extends RecyclerView.Adapter<DummyViewHolder>{
        public Context context;
        public List<String> titles;

        public DummyAdapter(Context context, List<String> titles){
            this.context = context;
            this.titles = titles;
        }
        @Override
        public int getItemCount() {
            return titles.size();
        }

        @Override
        public void onBindViewHolder(DummyViewHolder holder, int pos) {
            String title = titles.get(pos);
            holder.tvTitle.setText(title);
        }

        @Override
        public DummyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // simple_list_item_1 is a single TextView with id android.R.id.text1, which
            // DummyViewHolder looks up.
            View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            return new DummyViewHolder(view);
        }

    }

    public static class DummyViewHolder extends RecyclerView.ViewHolder{
        public TextView tvTitle;
        public DummyViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
