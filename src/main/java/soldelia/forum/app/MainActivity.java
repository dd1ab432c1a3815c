/*
 * Adds only constants and a shared field to ContentActivity; all behaviour is inherited.
 */
package soldelia.forum.app;

/**
 * The app's main screen under the name some screens use for it: ContentActivity, with the tab it
 * is asked to open (INTENT_EXTRA_SWITCH_TAB), the title of the tab the user last picked in a
 * tabbed screen (from), and the authority of the app's file provider, as TUtil and AppUtil build
 * it from the package name.
 */
public class MainActivity extends ContentActivity {

    public static final String INTENT_EXTRA_SWITCH_TAB = "INTENT_EXTRA_SWITCH_TAB";

    /**
     * Built at compile time from BuildConfig.APPLICATION_ID, so it follows the package of each
     * build.
     */
    public static final String FILE_PROVIDER_AUTHORITY = BuildConfig.APPLICATION_ID + ".fileprovider";

    public static String from;
}
