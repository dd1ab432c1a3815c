package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumGroup;
import soldelia.forum.testing.ForumServerStandIn;
import soldelia.forum.testing.Screens;

/** Reading a thread's posts: the thread tapped in General chat's list opens its post list. */
@RunWith(RobolectricTestRunner.class)
public class PostListTest {

    ActivityController<ContentActivity> controller;
    ContentActivity activity;

    @Before
    public void setUp() throws Exception {
        ForumServerStandIn.ensureStarted();
        controller = Robolectric.buildActivity(ContentActivity.class, Screens.passOpening()).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    List<String> screen() {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    /** Picks General chat in the drawer and taps the thread of that subject in its list. */
    PostListFragment openThread(String subject) throws Exception {
        LeftForumTreeFragment tree = (LeftForumTreeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.drawer);
        activity.openLeftMenu();
        assertTrue(Screens.idleUntil(() -> tree.gidListView.getAdapter() != null));
        for (int i = 0; i < tree.gidListView.getAdapter().getCount(); i++) {
            if ("Talk".equals(((TForumGroup) tree.gidListView.getAdapter().getItem(i)).getName())) tree.gidListView.performItemClick(null, i, i);
        }
        tree.fidListView.performItemClick(null, 0, 0);
        View[] row = new View[1];
        assertTrue("the thread is not in the list: " + screen(), Screens.idleUntil(() -> {
            ThreadFragment threads = Screens.find(activity.getSupportFragmentManager(), ThreadFragment.class);
            for (int i = 0; threads != null && i < threads.mRvThread.getChildCount(); i++) {
                View child = threads.mRvThread.getChildAt(i);
                if (Screens.texts(child).contains(subject)) row[0] = child;
            }
            return row[0] != null;
        }));
        row[0].performClick();
        PostListFragment[] posts = new PostListFragment[1];
        assertTrue("the post list did not open", Screens.idleUntil(() ->
                (posts[0] = Screens.find(activity.getSupportFragmentManager(), PostListFragment.class)) != null));
        return posts[0];
    }

    @Test
    public void aTappedThreadShowsItsPosts() throws Exception {
        PostListFragment posts = openThread("Welcome to the forum");
        assertTrue("the posts did not show: " + screen(), Screens.idleUntil(() -> screen().contains("Say hello here.")));
    }
}
