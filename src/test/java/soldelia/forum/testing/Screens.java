package soldelia.forum.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import soldelia.forum.app.BaseFragmentActivity;
import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.LeftForumTreeFragment;
import soldelia.forum.app.PostListFragment;
import soldelia.forum.app.R;
import soldelia.forum.dto.TForumGroup;
import soldelia.forum.util.ConfigCheckManager;
import soldelia.forum.util.ConfigHomepageTabsManager;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.HomeTabManager;
import soldelia.forum.util.MemberManager;

/**
 * What the screen tests share: running the main looper while the network threads answer the
 * forum server's stand-in, the text that a screen shows, and following the program from one screen to the next.
 */
public final class Screens {
    public static final long NETWORK_TIMEOUT_MS = 30_000;

    private Screens() { }

    /**
     * Creates the manifest's content providers, as a phone does when the process starts (the work
     * manager and the process lifecycle owner are set up there); Robolectric leaves that to the test.
     */
    public static void startProcess() throws Exception {
        // A new process has no work manager yet, and none of the app's copies of its stored data
        // or member; the tests share one JVM, whose statics stay.
        clearStatics(HomeTabManager.class, HomeTabManager.class);
        clearStatics(MemberManager.class, MemberManager.class);
        ConfigCheckManager.sWrapper = null;
        ConfigHomepageTabsManager.sWrapper = null;
        ForumTreeManager.sWrapper = null;
        ForumTreeManager.allTree = null;
        FeatureManager.sWrapper = null;
        BaseFragmentActivity.sLastAppConfigCheckTimeStamp = -1;
        BaseFragmentActivity.isAppConfigChecked = false;
        BaseFragmentActivity.isAppConfigChecking = false;
        BaseFragmentActivity.isAutoLoggedIn = false;
        BaseFragmentActivity.isAutoLoginLoading = false;
        // Nor the file provider's folders, which are the test's own.
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
        Providers.install(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts the program as the launcher does and waits until its config check (which syncs the
     * forum tree, the home tabs and the other configs from the server) has started
     * ContentActivity; returns that intent.
     */
    public static Intent passOpening() throws Exception {
        startProcess();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity opening = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(opening).getNextStartedActivity()) != null, 60_000);
        if (next[0] == null) throw new AssertionError("the config check did not go on to the home screen:\n" + text(opening));
        return next[0];
    }

    private static void clearStatics(Class<?> owner, Class<?> type) throws Exception {
        for (Field f : owner.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    /** Starts the forum server's stand-in and creates the manifest's content providers, unless an earlier test did. */
    public static void startProcess(Application app) throws Exception {
        ForumServerStandIn.ensureStarted();
        if (WorkManagerImpl.getInstance() == null) {
            Providers.install(app);
        }
    }

    /** Runs the main looper until the condition holds (the network answers on its own threads); false on timeout. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        return idleUntil(condition, NETWORK_TIMEOUT_MS);
    }

    /** Runs the main looper until the condition holds or the time is up; whether it holds. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            Thread.sleep(20);
        }
    }

    /** The texts of the shown views under the activity's window, joined by new lines. */
    public static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    public static String text(View root) {
        return String.join("\n", texts(root));
    }

    /** The texts of the shown text views under the view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || !view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Builds the activity that from started last (waiting for it), checking that it is of the type. */
    public static <T extends Activity> T open(Activity from, Class<T> type) throws InterruptedException {
        assertTrue("waited too long for the next screen", idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Hands the intent to the screen on top as a phone's task does: a start of the top screen's own class that its
     * manifest launch mode or the intent's flag makes single-top reaches the top screen's onNewIntent; any other start
     * opens a new screen.
     */
    public static void deliver(ActivityController<? extends Activity> top, Intent intent) throws Exception {
        Activity activity = top.get();
        ActivityInfo info = activity.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        boolean singleTop = info.launchMode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (singleTop && intent.getComponent().equals(activity.getComponentName())) {
            top.newIntent(intent);
        } else {
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        }
    }

    /** Whether the activity's post pane holds the thread's post list with its first page of posts. */
    public static boolean showsThread(FragmentActivity activity, String tid) {
        PostListFragment posts = find(activity.getSupportFragmentManager(), PostListFragment.class);
        return posts != null && tid.equals(posts.getThreadId()) && posts.mDataset.get(1) != null && !posts.mDataset.get(1).isEmpty();
    }

    /** Opens the left drawer and, once the forum tree is in, picks the group of the gid; the drawer's fragment. */
    public static LeftForumTreeFragment pickGroup(ContentActivity content, String gid) throws InterruptedException {
        LeftForumTreeFragment tree = (LeftForumTreeFragment) content.getSupportFragmentManager().findFragmentById(R.id.drawer);
        content.openLeftMenu();
        assertTrue("the forum tree did not load", idleUntil(() -> tree.gidListView.getAdapter() != null));
        for (int i = 0; i < tree.gidListView.getAdapter().getCount(); i++) {
            if (gid.equals(((TForumGroup) tree.gidListView.getAdapter().getItem(i)).getGid())) {
                tree.gidListView.performItemClick(null, i, i);
                return tree;
            }
        }
        throw new AssertionError("no group " + gid + " in the drawer");
    }

    /** The first fragment of the type, at any depth, or null. */
    public static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }
}
