/*
 * Container screen for bookmarks that fills R.id.container with one child fragment on first
 * creation. When the "bookmark_pid" feature is on, the child is MyCollectionMainFragment with the
 * requested type; otherwise it is MyFavoriteFragment, which takes no type.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import soldelia.forum.util.FeatureManager;

import unnamed.ForumHelper;

public class MyBookmarkContainerFragment extends BaseFragment
{
    /**
     * Default used when no KEY_TYPE argument was supplied.
     */
    public String type = "TYPE_THREAD";

    public static MyBookmarkContainerFragment newInstance(String type)
    {
        Bundle args = ForumHelper.bundleWithString("KEY_TYPE", type);
        MyBookmarkContainerFragment fragment = new MyBookmarkContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_my_bookmark_container, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Turns off the drawer menu on every resume while this container is showing.
        setEnableDrawerMenu(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // After recreation the child fragment manager restores the child, so nothing is replaced
        // and the type argument is not read again.
        if (savedInstanceState == null)
        {
            if (getArguments() != null && getArguments().containsKey("KEY_TYPE"))
            {
                type = getArguments().getString("KEY_TYPE");
            }

            // The feature flag is checked with the hosting activity, and the result decides which
            // child fragment is created.
            if (FeatureManager.shouldFeatureOn(getLifecycleActivity(), "bookmark_pid"))
            {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.container, MyCollectionMainFragment.newInstance(type))
                        .commit();
            }
            else
            {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.container, MyFavoriteFragment.newInstance())
                        .commit();
            }
        }
    }

    @Override
    public String getScreenName()
    {
        return getString(R.string.xd_ga_bookmarkList);
    }
}
