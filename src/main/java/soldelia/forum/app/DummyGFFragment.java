/*
 * A placeholder fragment that inflates fragment_dummy_gf. Its forum button posts a
 * ContentActivity.ForumSelection built from null and "hello" on the default EventBus, for whatever
 * subscriber handles forum selection.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import de.greenrobot.event.EventBus;

public class DummyGFFragment extends BaseFragment{
    public static DummyGFFragment newInstance(){
        DummyGFFragment result = new DummyGFFragment();
        return result;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs in onActivityCreated, which comes after onCreateView, so getView() already
        // holds the inflated layout.
        getView().findViewById(R.id.btnForum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ContentActivity.ForumSelection(null, "hello"));
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dummy_gf,container,false);
    }

    /**
     * Returns no screen name for this placeholder.
     */
    @Override
    public String getScreenName() {
        return null;
    }
}
