package soldelia.forum.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: the process start that a phone does before the first activity (the
 * manifest's content providers), a wait on the main looper while the network answers, and the
 * texts a screen shows.
 */
public final class Screens {
    public static final long NETWORK_TIMEOUT_MS = 30_000;
    
    private Screens() { }

    /** Starts the forum server's stand-in and creates the manifest's content providers, as a process start does. */
    public static void startProcess(Application app) throws Exception {
        ForumServerStandIn.ensureStarted();
        if (androidx.work.impl.WorkManagerImpl.getInstance() != null) {
            return; // an earlier test of this run started the process: the providers' singletons stay
        }
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        List<ProviderInfo> providers = new ArrayList<ProviderInfo>(Arrays.asList(info.providers));
        providers.sort((a, b) -> Integer.compare(b.initOrder, a.initOrder));
        for (ProviderInfo provider : providers) {
            Class<? extends ContentProvider> cls = Class.forName(provider.name).asSubclass(ContentProvider.class);
            Robolectric.buildContentProvider(cls).create(provider);
        }
    }

    /** Runs the main looper until the condition holds (the network answers on its own threads); false on timeout. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        return idleUntil(condition, NETWORK_TIMEOUT_MS);
    }

    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The texts of the shown text views under the view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    static void collect(View view, List<String> out) {
        if (view == null || !view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
