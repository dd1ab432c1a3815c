package soldelia.forum.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start, as a phone starts it: the launcher activity that the manifest names, with
 * the manifest's Application, against the forum server's stand-in (stubs/server) on this machine
 * (the tests' hosts file names the server's hosts for it).
 * It goes from the launcher through the config check to ContentActivity's home screen, prints
 * what each screen holds and writes target/start-opening.png and target/start-home.png.
 * The README's "Start the program" command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStartTest {

    static final long STEP_TIMEOUT_MS = 60_000;

    @Test
    public void launcherGoesThroughTheConfigCheckToTheHomeScreen() throws Exception {
        Files.deleteIfExists(Paths.get("target", "start-screens.txt"));
        startForumServerStandIn();

        Application app = RuntimeEnvironment.getApplication();
        installContentProviders(app);
        // What a phone's launcher sends: the package's MAIN/LAUNCHER activity from the manifest.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names no launcher activity", launch);
        Class<? extends Activity> launcherClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        ActivityController<? extends Activity> opening = Robolectric.buildActivity(launcherClass, launch).setup();
        Activity openingActivity = opening.get();
        idle(Duration.ofMillis(300));
        show("Opening screen (" + launcherClass.getSimpleName() + ")", openingActivity, "target/start-opening.png");

        // The config check runs against the server; when it is through, the launcher starts
        // ContentActivity and finishes.
        Intent next = null;
        long deadline = System.currentTimeMillis() + STEP_TIMEOUT_MS;
        while (next == null && System.currentTimeMillis() < deadline) {
            idle(Duration.ofMillis(100));
            next = shadowOf(openingActivity).getNextStartedActivity();
        }
        assertNotNull("the launcher did not go on from the config check within " + STEP_TIMEOUT_MS + " ms" + dialogText(), next);
        assertEquals("soldelia.forum.app.ContentActivity", next.getComponent().getClassName());
        assertTrue("the launcher stays after starting ContentActivity", openingActivity.isFinishing());

        Class<? extends Activity> contentClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> content = Robolectric.buildActivity(contentClass, next).setup();
        Activity contentActivity = content.get();

        // The home screen loads its lists from the server: wait until one of them holds items and
        // the screen's text stops changing.
        String text = "";
        int stableRounds = 0;
        deadline = System.currentTimeMillis() + STEP_TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline && stableRounds < 10) {
            idle(Duration.ofMillis(200));
            String now = String.join("\n", texts(contentActivity.getWindow().getDecorView()));
            stableRounds = (now.equals(text) && listItems(contentActivity.getWindow().getDecorView()) > 0) ? stableRounds + 1 : 0;
            text = now;
        }
        show("Home screen (" + contentClass.getSimpleName() + ")", contentActivity, "target/start-home.png");
        assertTrue("the home screen shows no forums or threads from the server" + dialogText(),
                listItems(contentActivity.getWindow().getDecorView()) > 0);
        // A forum of the stand-in's seed is a home tab.
        assertTrue("the home screen shows no tab of the stand-in's forums:\n" + text, text.contains("General chat"));
    }

    /**
     * A phone creates the manifest's content providers when the process starts (the work manager
     * and the process lifecycle owner are set up there); Robolectric leaves that to the test.
     */
    static void installContentProviders(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        List<ProviderInfo> providers = new ArrayList<ProviderInfo>(Arrays.asList(info.providers));
        providers.sort((a, b) -> Integer.compare(b.initOrder, a.initOrder));
        for (ProviderInfo provider : providers) {
            Class<? extends ContentProvider> cls = Class.forName(provider.name).asSubclass(ContentProvider.class);
            Robolectric.buildContentProvider(cls).create(provider);
        }
    }

    /**
     * Starts the forum server's stand-in in this JVM, through the main class of stubs/server,
     * unless a server already answers on port 80.
     */
    static void startForumServerStandIn() throws Exception {
        if (answers(80)) {
            return;
        }
        String mainClass = findMainClass(Paths.get("stubs", "server"));
        assertNotNull("no main class in stubs/server (the forum server's stand-in)", mainClass);
        final Method main = Class.forName(mainClass).getMethod("main", String[].class);
        Thread server = new Thread(() -> {
            try {
                main.invoke(null, (Object) new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "forum-server-stand-in");
        server.setDaemon(true);
        server.start();
        long deadline = System.currentTimeMillis() + 30_000;
        while (!answers(80) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue("the forum server's stand-in (" + mainClass + ") does not answer on port 80", answers(80));
    }

    static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static String findMainClass(Path dir) throws Exception {
        if (!Files.isDirectory(dir)) {
            return null;
        }
        Pattern pkg = Pattern.compile("^package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java")).sorted()::iterator) {
                String src = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
                if (src.contains("public static void main(")) {
                    Matcher m = pkg.matcher(src);
                    String name = p.getFileName().toString().replace(".java", "");
                    return m.find() ? m.group(1) + "." + name : name;
                }
            }
        }
        return null;
    }

    /**
     * Runs what the main thread has due, and gives the network threads time to answer.
     */
    static void idle(Duration duration) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        Thread.sleep(20);
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collectTexts(view, out);
        return out;
    }

    static void collectTexts(View view, List<String> out) {
        if (!view.isShown()) {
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
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The text of the dialog on screen, if any (an error of the config check shows in one).
     */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return "";
        }
        return "; dialog on screen: " + String.join(" / ", texts(dialog.getWindow().getDecorView()));
    }

    /**
     * The items of the lists on screen, the side menus of a drawer aside (the forum tree there
     * comes from the config check, the home lists from the server's threads).
     */
    static int listItems(View view) {
        if (!view.isShown()) {
            return 0;
        }
        int items = 0;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            items += ((RecyclerView) view).getAdapter().getItemCount();
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            items += ((AdapterView<?>) view).getAdapter().getCount();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int children = (view instanceof DrawerLayout) ? Math.min(1, group.getChildCount()) : group.getChildCount();
            for (int i = 0; i < children; i++) {
                items += listItems(group.getChildAt(i));
            }
        }
        return items;
    }

    /**
     * Prints the screen's text (also into target/start-screens.txt) and writes its picture.
     */
    static void show(String title, Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder("==== " + title + " ====\n");
        for (String t : texts(root)) {
            screen.append(t).append('\n');
        }
        System.out.print(screen);
        Files.write(Paths.get("target", "start-screens.txt"), screen.toString().getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(png);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(screenshot: " + file.getPath() + ")");
        }
    }
}
