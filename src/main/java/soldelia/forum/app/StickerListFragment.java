/*
 * Fragment whose view is the redeem list layout holding a vertical RecyclerView; it sets only a
 * linear layout manager and reports "sticker_list" as its screen name.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickerListFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;


    public static StickerListFragment newInstance() {
        return new StickerListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_redeem_list, container, false);

        // Both fields are assigned here during view creation, so they stay null until onCreateView
        // has run.
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public String getScreenName() {
        return "sticker_list";
    }
}
