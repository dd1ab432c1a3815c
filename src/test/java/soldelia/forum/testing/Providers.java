/*
 * Repeats, inside one shared JVM, the content-provider start-up that a real process performs. The
 * work manager's static singleton is cleared by reflection first. Then every provider the manifest
 * declares is instantiated and created, so the work manager's provider builds a fresh instance
 * instead of finding the previous test's.
 */
package soldelia.forum.testing;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;

/**
 * A phone creates the manifest's content providers when the process starts (the work manager and the process
 * lifecycle owner are set up there); Robolectric leaves that to the test.
 */
public final class Providers {
    private Providers() { }

    /** The work manager is one per process; the tests share one JVM, whose statics stay: the next start sets it up again. */
    public static void uninstall() {
        for (Field f : WorkManagerImpl.class.getDeclaredFields()) {
            // Every static field of type WorkManagerImpl is set to null, whatever its name.
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == WorkManagerImpl.class) {
                f.setAccessible(true);
                try {
                    f.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    public static void install(Application app) throws Exception {
        uninstall();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        List<ProviderInfo> providers = new ArrayList<ProviderInfo>(Arrays.asList(info.providers));
        // Providers with a higher initOrder are created first. For example, initOrder 5 comes
        // before 0, and providers with equal orders keep their manifest order because List.sort is
        // stable.
        providers.sort((a, b) -> Integer.compare(b.initOrder, a.initOrder));
        for (ProviderInfo provider : providers) {
            // A provider class that cannot be loaded makes install throw rather than skip that
            // provider.
            Class<? extends ContentProvider> cls = Class.forName(provider.name).asSubclass(ContentProvider.class);
            Robolectric.buildContentProvider(cls).create(provider);
        }
    }
}
