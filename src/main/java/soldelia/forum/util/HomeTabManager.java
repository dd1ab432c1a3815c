/*
 * Keeps one process-wide list of home page tabs, rebuilt by loadHomeTabs from the homepage tabs
 * config: buildHomeTabs filters the config through isSupported, sorts what is left and stores it
 * in mHomeTabs. The constructor loads once with the cached config, and a later loadHomeTabs(true)
 * swaps in a new list. The index lookups walk that list, so a position they return matches
 * getHomeTabs() only until the next reload. Every method that reads or replaces mHomeTabs holds
 * the instance lock.
 */
package soldelia.forum.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import soldelia.forum.dto.THomepageTab;

/**
 * The home page's tabs, built from the synced homepage_tabs config (ConfigHomepageTabsManager):
 * tabs of a type that HomeTabFragmentFactory can't build, or without their forum or thematic
 * name, are left out, and the rest are ordered by their priority read as a number, lowest first
 * (tabs of equal priority keep the config's order).
 */
public class HomeTabManager {

    public static final String TAG = "HomeTabManager";

    public static final String TYPE_HOTTOPIC = "hottopic";
    public static final String TYPE_FID = "fid";
    public static final String TYPE_GROUP_HOTTOPIC = "group_hottopic";
    public static final String TYPE_CUSTOM = "custom";
    public static final String TYPE_HOTRANK = "hotrank";
    public static final String TYPE_LATEST_THREADS = "latest_threads";
    public static final String TYPE_THEMATIC_THREADS = "thematic_threads";
    public static final String TYPE_VIDEOCHANNEL = "videochannel";

    /** The tab that the home page opens on, when the config has it. */
    public static final String DEFAULT_TAB_TYPE = TYPE_HOTTOPIC;

    /** Whether a tab can be built: a known type, a forum tab with its fid, a thematic tab with its name. */
    public static boolean isSupported(THomepageTab tab) {
        // A null tab or type is refused before the switch, because switching on a null String
        // throws a NullPointerException.
        if (tab == null || tab.getType() == null) return false;
        switch (tab.getType()) {
            case TYPE_FID:
                return isValid(tab.getFid());
            case TYPE_THEMATIC_THREADS:
                return isValid(tab.getThematic());
            case TYPE_HOTTOPIC:
            case TYPE_GROUP_HOTTOPIC:
            case TYPE_CUSTOM:
            case TYPE_HOTRANK:
            case TYPE_LATEST_THREADS:
            case TYPE_VIDEOCHANNEL:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only for text with at least one non-blank character, so a forum tab with fid "  " is
     * left out.
     */
    private static boolean isValid(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * Made on the first getInstance call and kept for the process; later calls ignore the context
     * they pass.
     */
    private static HomeTabManager sInstance;

    private final Context mContext;
    private ArrayList<THomepageTab> mHomeTabs = new ArrayList<>();

    /**
     * Synchronized so that two first calls can't each build and load an instance; the first
     * caller's context is the one kept.
     */
    public static synchronized HomeTabManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HomeTabManager(context);
        }
        return sInstance;
    }

    private HomeTabManager(Context context) {
        // The application context is kept rather than the caller's, so the singleton holds no
        // activity alive.
        mContext = context != null ? context.getApplicationContext() : null;
        loadHomeTabs(false);
    }

    /** Rebuilds the tabs; isForceLoad rereads the stored config instead of the cached one. */
    public synchronized void loadHomeTabs(boolean isForceLoad) {
        List<THomepageTab> configTabs = null;
        try {
            configTabs = ConfigHomepageTabsManager.getHomepageTabs(mContext, isForceLoad);
        } catch (Exception e) {
            // Nothing stored and no bundled asset: no tabs.
            TUtil.printException(e);
        }
        // The field is replaced by a new list, not cleared and refilled, so a list handed out
        // earlier by getHomeTabs keeps the old tabs.
        mHomeTabs = buildHomeTabs(configTabs);
        TUtil.log(TAG, "loadHomeTabs(): " + mHomeTabs.size() + " tabs");
    }

    /**
     * Static and package-private so it can run on any config list without an instance; a null list
     * gives an empty one.
     */
    static ArrayList<THomepageTab> buildHomeTabs(List<THomepageTab> configTabs) {
        ArrayList<THomepageTab> tabs = new ArrayList<>();
        if (configTabs == null) return tabs;
        for (THomepageTab tab : configTabs) {
            if (isSupported(tab)) tabs.add(tab);
        }
        // A priority that isn't a number (null, "", "high") counts as Integer.MAX_VALUE, so such
        // tabs go after all numbered ones: priorities "10", "x", "2" sort as 2, 10, x.
        // Integer.compare also avoids the overflow that subtracting MAX_VALUE would cause.
        Collections.sort(tabs, new Comparator<THomepageTab>() {
            @Override
            public int compare(THomepageTab a, THomepageTab b) {
                return Integer.compare(NumberUtil.parseInt(a.getPriority(), Integer.MAX_VALUE),
                        NumberUtil.parseInt(b.getPriority(), Integer.MAX_VALUE));
            }
        });
        return tabs;
    }

    /**
     * Returns the held list itself, so callers share it with the index lookups.
     */
    public synchronized ArrayList<THomepageTab> getHomeTabs() {
        return mHomeTabs;
    }

    public synchronized int getCount() {
        return mHomeTabs.size();
    }

    /**
     * The position of the first tab of the type, -1 when there is none. A type may carry its key
     * after '|' as the fragments' getTabType() gives it ("thematic_threads|food").
     */
    public int getTabIndexByType(String type) {
        // Splits at the first '|': "thematic_threads|food" looks up type "thematic_threads" with
        // key "food", while "fid|" gives key "", which matches no tab because blank fids never
        // pass isSupported.
        if (type != null && type.contains("|")) {
            int bar = type.indexOf('|');
            return getTabIndexByType(type.substring(0, bar), type.substring(bar + 1));
        }
        return getTabIndexByType(type, null);
    }

    /** The position of the tab of the type whose fid (forum tabs) or thematic name is key; any tab of the type when key is null. */
    public synchronized int getTabIndexByType(String type, String key) {
        if (type == null) return -1;
        for (int i = 0; i < mHomeTabs.size(); i++) {
            THomepageTab tab = mHomeTabs.get(i);
            if (!type.equals(tab.getType())) continue;
            if (key == null) return i;
            // Every type but fid is matched on its thematic name, so a key given for a hottopic
            // tab matches only a tab that carries the same thematic value.
            String tabKey = TYPE_FID.equals(type) ? tab.getFid() : tab.getThematic();
            if (key.equals(tabKey)) return i;
        }
        return -1;
    }

    /** The default tab's position, the first tab when the config has none. */
    public int getDefaultItemPosition() {
        // With no hottopic tab the lookup gives -1 and position 0 is used; callers get 0 even when
        // there are no tabs at all.
        int index = getTabIndexByType(DEFAULT_TAB_TYPE);
        return index >= 0 ? index : 0;
    }
}
