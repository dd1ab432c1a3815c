/*
 * Inflates every layout file under src/main/res/layout in a Robolectric-built activity with the
 * app theme, collecting each failure instead of stopping at the first one. A layout whose
 * inflation fails only because it is a merge layout is tried again attached to a parent.
 */
package soldelia.forum.res;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/**
 * Every layout of src/main/res/layout inflates in an activity in the app's theme: its view classes exist, each of them takes the
 * attributes that the layout gives it, and a {@code <merge>} layout gets the parent that it needs.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutOfTheAppInflates() {
        // Some views take their context for the activity that holds them.
        Context context = Robolectric.buildActivity(FragmentActivity.class).create().get();
        // The theme is set before the inflater is taken, so theme attributes in the layouts
        // resolve against it.
        context.setTheme(soldelia.forum.app.R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The relative path resolves against the working directory, so the test expects to run
        // from the module directory.
        File[] files = new File("src/main/res/layout").listFiles();
        List<String> failures = new ArrayList<>();
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            // getIdentifier returns 0 for an unknown name, and inflating 0 then fails and is
            // recorded like any other failure.
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            try {
                try {
                    // A parent with attachToRoot false lets the parent generate layout params for
                    // the root without adding the view to it.
                    View view = inflater.inflate(id, new FrameLayout(context), false);
                    assertTrue(view != null);
                } catch (android.view.InflateException e) {
                    // Only the merge refusal is retried; String.valueOf turns a null message into
                    // "null" so the check cannot throw.
                    if (!String.valueOf(e.getMessage()).contains("<merge />")) throw e;
                    inflater.inflate(id, new FrameLayout(context), true);
                }
            } catch (Exception | Error e) {
                // The innermost cause is reported, e.g. a missing view class rather than the
                // wrapping InflateException.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failures.add(name + ": " + cause);
            }
        }
        assertTrue(failures.size() + " of " + files.length + " layouts don't inflate:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
