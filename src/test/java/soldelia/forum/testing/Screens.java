package soldelia.forum.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.robolectric.Robolectric;

/** Follows the program from one screen to the next: the activity a screen started, a fragment it shows. */
public final class Screens {
    private Screens() { }

    /** Builds the activity that from started last (waiting for it), checking that it is of the type. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Members.await(() -> shadowOf(from).peekNextStartedActivity() != null, "the next screen");
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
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
