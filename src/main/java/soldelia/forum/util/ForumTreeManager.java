/*
 * Keeps the forum tree (groups, forums and subforums) that the app navigates, loading it from
 * SharedPreferences, falling back to the bundled forum_group.json asset, and refreshing it from
 * the server through sync. Most lookups read a process-wide cached copy in sWrapper via
 * getWrapper. A few (getFidByFname, the two-argument getGidByFid, IsSubForumExist) read allTree,
 * which is filled once from getWrapper. save trims unused fields, writes the tree to preferences
 * and only then replaces sWrapper. The lookup methods walk the tree in stored group, forum and
 * subforum order and return the first match. They do not all follow the same rules for case, null
 * lists and exceptions.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.R;
import soldelia.forum.app.stylepage.StylePageConstant;
import soldelia.forum.dto.TAllForumsTreeWrapper;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumGroup;
import soldelia.forum.dto.TMember;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

/**
 * ForumTreeManager - 管理論壇樹
 *
 * 論壇樹是指論壇群組與論壇的架構.
 *  根節點是 GID 論壇群組, 在下一個節點是 FID 論壇,
 *  而 FID 論壇再有另一個節點是 FID 次論壇.
 *
 *      (ROOT)
 *      |+ (GID 論壇群組)
 *         |+ (FID 論壇)
 *            |+ (FID 次論壇)
 *
 *  論壇群的結構如下:
 *
 *      `allTree` => [TForumGroup, TForumGroup ...]
 *                      ++ `gid`
 *                      ++ `name`
 *                      ++ `shortName`
 *                      ++ `forums` => [TForum, TForum, ...]
 *                                          ++ `fid`
 *                                          ++ `name`
 *                                          ++ `redirectUrl`
 *                                          ++ `subforums` => [TForum, TForum]
 *                                          ++ `postPermissions`
 *                                          ++ `viewPermissions`
 *
 */
public class ForumTreeManager {

    /**
     * Preference file and key shared by load, save and remove; changing either leaves any tree
     * stored under the old names unread.
     */
    public static final String PREF_FILENAME                    = "grouplist-v2";
    private static final String PREF_KEY_FORUM_GROUP            = "forum_group";
    /**
     * The homepage, personalize and style page group ids are given to the synthetic groups that
     * getAllForumGroupsWithHotList puts in front of the server groups.
     */
    public static final String GID_HOMEPAGE                     = "homepage";
    public static final String GID_HOTFORUM                     = "hotforum"; // 熱門論壇
    public static final String GID_EDITORCHOICE                 = "editorchoice"; // 編編推介
    public static final String GID_PERSONALIZE                  = "custom"; // 自定義
    public static final String GID_STYLEPAGE                    = "stylepage"; // Style Page
    public  static final String GID_RECENTLY_VISITED_FIDS       = "recently_visited_fids";

    /**
     * Maps an FID or GID to the GID of its group, filled by getGidById and the three-argument
     * getGidByFid; nothing in this class removes entries, so a hit is returned even after the tree
     * has changed.
     */
    public static Hashtable fidStore                            = new Hashtable();
    /**
     * Filled lazily from getWrapper by the methods that read it; save and setWrapper replace only
     * sWrapper, so once set this field keeps the tree it first received.
     */
    public static TAllForumsTreeWrapper allTree;

    /**
     * The in-memory tree returned by getWrapper; loaded on first use and replaced by setWrapper
     * after every successful save.
     */
    public static TAllForumsTreeWrapper sWrapper;

    /**
     * Called once per sync request: with true and the saved wrapper on a valid response, or with
     * false and a VolleyError when the response has no groups or the request fails.
     */
    public interface Callbacks {
        void onForumGroupFinished(boolean success, TAllForumsTreeWrapper wrapper, VolleyError err);
    }

    /**
     * 讀取儲存的「網絡台」- 論壇 - 次論壇 的結構
     *
     * 如果沒有的話, 就嘗試讀取 assets 內的設定檔
     * @param context 應用程式的 context
     * @return 網絡台 - 論壇 - 次論壇的清單
     */
    public static TAllForumsTreeWrapper load(Context context) {
        // Stays null when context is null, so callers must handle a null tree.
        TAllForumsTreeWrapper tAllForumsTreeWrapper = null;

        if (context != null) {
            tAllForumsTreeWrapper = (TAllForumsTreeWrapper) PrefUtil.getClass(context,
                    PREF_FILENAME,
                    PREF_KEY_FORUM_GROUP,
                    TAllForumsTreeWrapper.class);
            // The asset tree read here is not written to preferences; loadFromAssets is the
            // variant that also saves it.
            if (tAllForumsTreeWrapper == null) {
                tAllForumsTreeWrapper = getForumGroupFromAssets(context);
            }
        }

        return tAllForumsTreeWrapper;
    }

    /**
     * 讀取位於 assets 的「網絡台」- 論壇 - 次論壇 的結構
     * 並儲存於 SharedPreferences.
     *
     * 這個 method 只會採取 app 自帶的版本.
     * @param context 應用程式的 context
     * @return 網絡台 - 論壇 - 次論壇的清單
     */
    public static TAllForumsTreeWrapper loadFromAssets(@NonNull Context context) {
        // Unlike load, this ignores any stored tree, and the save below also trims the wrapper and
        // makes it the in-memory tree.
        TAllForumsTreeWrapper wrapper = getForumGroupFromAssets(context);
        TUtil.log("ForumTreeManager", "loadFromAsset() return: " + wrapper);
        if (wrapper != null) {
            save(context, wrapper);
        }
        return wrapper;
    }

    /**
     * 儲存「網絡台」- 論壇 - 次論壇 的結構
     *
     * @param context 應用程式的 context
     * @param groups 網絡台 - 論壇 - 次論壇的清單
     * @return 結構是否儲存成功.
     */
    @SuppressWarnings("unused")
    public static boolean save(Context context, ArrayList<TForumGroup> groups) {
        // Wraps the list in a new tree and goes through the full save, so the groups are trimmed
        // in place before being stored.
        TAllForumsTreeWrapper wrapper = new TAllForumsTreeWrapper();
        wrapper.setForumGroups(groups);
        return save(context, wrapper);
    }

    /**
     * 移除「網絡台」- 論壇 - 次論壇 的結構
     *
     * @param context 應用程式的 context
     * @return 結構是否移除成功
     */
    @SuppressWarnings("unused")
    public static boolean remove(Context context) {
        boolean success = false;

        // Only the stored copy is deleted; sWrapper and allTree keep their trees until something
        // replaces them.
        if (context != null) {
            success = PrefUtil.remove(context, PREF_FILENAME, PREF_KEY_FORUM_GROUP);
        }

        return success;
    }

    /**
     * 配對論壇名稱並取得論壇的 FID
     *
     * @param context 應用程式的 context
     * @param fid 論壇名稱
     * @return 論壇的 FID, it could be null.
     */
    public static String getFidByFname(Context context, String fid) {

        // The parameter holds a forum name, not an FID; a null name is normalized by Null2Str
        // before the exact, case-sensitive comparisons below.
        fid = TUtil.Null2Str(fid);
        if (allTree == null) {
            allTree = getWrapper(context);
        }
        // Each forum's own name is checked before its subforums, so when a forum and one of its
        // subforums share a name, the forum's FID wins.
        for (int i1 = 0; i1 < allTree.getForumGroups().size(); i1++) {
            TForumGroup forum = allTree.getForumGroups().get(i1);
            for (int i2 = 0; i2 < allTree.getForumGroups().get(i1).getForums().size(); i2++) {
                if (fid.equals(forum.getForums().get(i2).getName())) {
                    return forum.getForums().get(i2).getFid();
                }
                // Reads getSubforums() without a null check, unlike getGidByFid just below.
                for (int i3 = 0; i3 < allTree.getForumGroups().get(i1).getForums().get(i2).getSubforums().size(); i3++) {
                    if (fid.equals(forum.getForums().get(i2).getSubforums().get(i3).getName())) {
                        return forum.getForums().get(i2).getSubforums().get(i3).getFid();
                    }
                }
            }
        }
        return null;

    }

    /**
     * 配對論壇的 FID 並取得論壇類別的 GID
     *
     * @param context 應用程式的 context
     * @param fid 論壇的 FID
     * @return 論壇的 GID
     */
    public static String getGidByFid(Context context, String fid) {

        // Matching is exact and case-sensitive; the three-argument overload ignores case.
        if (fid == null) { return null; }
        if (allTree == null) {
            allTree = getWrapper(context);
        }
        for (int i1 = 0; i1 < allTree.getForumGroups().size(); i1++) {

            for (int i2 = 0; i2 < allTree.getForumGroups().get(i1).getForums().size(); i2++) {

                TForum forum = allTree.getForumGroups().get(i1).getForums().get(i2);
                // A top-level forum match returns its group's GID at once; its subforums are only
                // scanned when the forum itself does not match.
                if (forum.getFid().equals(fid)) {
                    return allTree.getForumGroups().get(i1).getGid();
                } else if (forum.getSubforums() != null) {
                    for (int i3 = 0; i3 < forum.getSubforums().size(); i3++) {

                        TForum subForum = allTree.getForumGroups().get(i1).getForums().get(i2).getSubforums().get(i3);
                        if (subForum == null) {
                            return null;
                        } else if (fid.equals(subForum.getFid())) {
                            return allTree.getForumGroups().get(i1).getGid();
                        }
                    }
                }
            }
        }

        return null;

    }

    /**
     * 配對類別的 GID/FID 並取得論壇類別名稱
     *
     * @param context 應用程式的 context
     * @param gidOrFid 類別的 GID/FID
     * @return 論壇類別名稱, it could be null.
     */
    public static String getGroupNameByGidOrFid(Context context, String gidOrFid) {
        // Any exception inside the walk, such as a group with a null forum list, is caught below
        // and turned into a null result.
        TAllForumsTreeWrapper wrapper = getWrapper(context);
        if (wrapper == null) { return null; }

        if (gidOrFid != null) {
            try {
                // A group whose GID equals the input is chosen before any forum is examined, so an
                // id that is both a GID and an FID resolves as a GID.
                for (int i1 = 0; i1 < wrapper.getForumGroups().size(); i1++) {
                    if (gidOrFid.equals(wrapper.getForumGroups().get(i1).getGid())) {
                        return wrapper.getForumGroups().get(i1).getName();
                    } else {
                        for (int i2 = 0; i2 < wrapper.getForumGroups().get(i1).getForums().size(); i2++) {
                            if (gidOrFid.equals(wrapper.getForumGroups().get(i1).getForums().get(i2).getFid())) {
                                return wrapper.getForumGroups().get(i1).getName();
                            } else if (wrapper.getForumGroups().get(i1).getForums().get(i2).getSubforums() != null) {
                                for (int i3 = 0; i3 < wrapper.getForumGroups().get(i1).getForums().get(i2).getSubforums().size(); i3++) {
                                    if (gidOrFid.equals(wrapper.getForumGroups().get(i1).getForums().get(i2).getSubforums().get(i3).getFid())) {
                                        return wrapper.getForumGroups().get(i1).getName();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * 配對論壇的 FID 並取得論壇類別名稱 (FID 10 為回收區)
     *
     * @param context 應用程式的 context
     * @param fid 論壇的 FID
     * @return 論壇類別名稱, it could be null.
     */
    public static String getForumGroupNameByFid(Context context, String fid) {
        // Returns null when either context or fid is null.
        String retStr = null;

        if (context != null && fid != null) {
            // FID "10" is answered from a string resource without looking at the tree.
            if ("10".equalsIgnoreCase(fid)) {
                retStr = context.getString(R.string.xd_admin_move_forum_group_recycle);
            } else {
                retStr = getGroupNameByGidOrFid(context, fid);
            }
        }

        return retStr;
    }

    /**
     * 配對論壇的 FID 並取得論壇類別的 GID
     *
     * @param context 應用程式的 context
     * @param fid 論壇的 FID
     * @return 論壇類別的 GID, it could be null.
     */
    public static String getGidByFid(Context context, String fid, ArrayList<TForumGroup> forum_Group) {
        // Searches the list passed in rather than the stored tree; fids are compared ignoring
        // case.
        String retStr = "";
        boolean Found = false;
        int i = 0;

        //check store first
        if (fidStore.get(fid) != null) {
            TUtil.printMessage("Fid Store Bingo !!");
            return (String) fidStore.get(fid);
        }

        // Found stops all three loops; the non-short-circuit & only evaluates the index check as
        // well, which does no harm.
        while (!Found & i < forum_Group.size()) {
            TForumGroup Tg = forum_Group.get(i);
            // The GID is captured before its forums are scanned, so once Found is set it already
            // holds the matching group's GID. Example: groups g1 [forum 5] and g2 [forum 7 with
            // subforum 71], fid "71": g1 yields nothing, retStr becomes g2, subforum 71 matches,
            // and "g2" is cached and returned.
            retStr = Tg.getGid();
            ArrayList<TForum> tf = Tg.getForums();

            if (tf != null) {
                int k = 0;
                while (!Found & k < tf.size()) {

                    TForum t = tf.get(k);
                    if (t.getFid().equalsIgnoreCase(fid))
                        Found = true;
                    else {
                        ArrayList<TForum> st = t.getSubforums();
                        if (st != null) {
                            int s = 0;
                            while (!Found & s < st.size()) {
                                TForum stt = st.get(s);
                                if (stt.getFid().equalsIgnoreCase(fid)) {
                                    Found = true;
                                } else {
                                    s += 1;
                                }
                            }
                        }
                    }

                    if (Found) break;
                    k = k + 1;
                }
            }
            i = i + 1;
        }

        // Only found results are cached, so a miss is searched again on every call.
        if (!Found) {
            return null;
        } else {
            //store first;
            fidStore.put(fid, retStr);
            return retStr;
        }
    }

    /**
     * 配對 GID 並取得論壇類別的 GID
     *
     * 先從 fidStore 快取進行配對, 再於論壇類別的 GID 進行配對,
     * 如果都失敗, 就當作 FID 於底下的論壇進行配對
     *
     * @param context 應用程式的 context
     * @param gid 論壇類別的 GID 或論壇的 FID
     * @return 論壇類別的 GID, it could be null.
     */
    public static String getGidById(Context context, String gid) {
        // The cache is consulted first and only for a non-empty id; a null id becomes a string
        // through Null2Str.
        gid = TUtil.Null2Str(gid);
        if (gid.length() > 0 && fidStore != null && fidStore.get(gid) != null) {
            TUtil.printMessage("Fid Store Bingo !!");
            return (String) fidStore.get(gid);
        }

        // This reads the tree through load (preferences or assets) instead of the in-memory
        // sWrapper.
        TAllForumsTreeWrapper wrapper = getTAllForumsTreeWrapper(context);
        if (wrapper != null && wrapper.getForumGroups() != null) {
            ArrayList<TForumGroup> groups = wrapper.getForumGroups();
            for (int k = 0; k < groups.size(); k++) {
                TForumGroup tfg = groups.get(k);
                // The GID comparison ignores case, but the caller's spelling is what gets returned
                // and cached. Example: "FOOD" matching group "food" returns "FOOD".
                if (tfg != null && TUtil.Null2Str(tfg.getGid()).equalsIgnoreCase(gid)) {
                    fidStore.put(gid, gid);
                    return gid;
                }
            }
        }

        // No group matched, so the id is treated as an FID and looked up in allTree, exact case
        // only; that result is not cached here.
        return getGidByFid(context, gid);
    }

    /**
     * 配對類別的 GID 並取得類別的名稱
     *
     * @param context 應用程式的 context
     * @param gid 類別的 GID
     * @return 類別的名稱, it could be null.
     */
    public static String getGidNameByGid(Context context, String gid) {
        // Returns "" for a missing context, tree or gid, but null when no group has that GID.
        if (context == null) { return ""; }
        boolean isTablet = DeviceUtil.isTablet(context);
        String retStr = null;
        TAllForumsTreeWrapper wrapper = getWrapper(context);
        if (wrapper == null || gid == null) { return ""; }

        for (int i1 = 0; i1 < wrapper.getForumGroups().size(); i1++) {
            if (wrapper.getForumGroups().get(i1).getGid().equals(gid)) {
                TForumGroup group = wrapper.getForumGroups().get(i1);
                // Tablets get the full group name; phones get the short name.
                retStr = (isTablet) ? group.getName() : group.getShortName();

                if (AppUtil.isValidStr(retStr)) {
                    return retStr;
                } else {
                    // Fallback for a missing short name (or name): the first two characters of the
                    // full name. Example: a group named "Family" with no short name gives "Fa".
                    return wrapper.getForumGroups().get(i1).getName().substring(0, 2);
                }
            }
        }

        return null;
    }

    //return Gid Icon Url from tree List;
    public static String getGidIconUrlByGid(Context context, String gid) {
        // Only group GIDs are matched; an FID yields null.
        TAllForumsTreeWrapper wrapper = getWrapper(context);
        if (wrapper == null) { return null; }
        if (gid != null) {
            for (int i1 = 0; i1 < wrapper.getForumGroups().size(); i1++) {
                if (gid.equals(wrapper.getForumGroups().get(i1).getGid())) {
                    return wrapper.getForumGroups().get(i1).getIcon();
                }
            }
        }
        return null;
    }

    /**
     * 配對類別的 GID/FID 並取得類別資料
     *
     * @param context 應用程式的 context
     * @param gidOrFid 類別的 GID/FID
     * @return 類別資料, it could be null.
     */
    public static TForumGroup getGroupByGidOrFid(Context context, String gidOrFid) {
        // Same search order and exception handling as getGroupNameByGidOrFid, but returns the
        // whole group object.
        TAllForumsTreeWrapper wrapper = getWrapper(context);
        if (wrapper == null) { return null; }

        if (gidOrFid != null) {
            try {
                for (int i1 = 0; i1 < wrapper.getForumGroups().size(); i1++) {
                    if (gidOrFid.equals(wrapper.getForumGroups().get(i1).getGid())) {
                        return wrapper.getForumGroups().get(i1);
                    } else {
                        for (int i2 = 0; i2 < wrapper.getForumGroups().get(i1).getForums().size(); i2++) {
                            if (gidOrFid.equals(wrapper.getForumGroups().get(i1).getForums().get(i2).getFid())) {
                                return wrapper.getForumGroups().get(i1);
                            } else if (wrapper.getForumGroups().get(i1).getForums().get(i2).getSubforums() != null) {
                                for (int i3 = 0; i3 < wrapper.getForumGroups().get(i1).getForums().get(i2).getSubforums().size(); i3++) {
                                    if (gidOrFid.equals(wrapper.getForumGroups().get(i1).getForums().get(i2).getSubforums().get(i3).getFid())) {
                                        return wrapper.getForumGroups().get(i1);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     *  取得儲存於 Preference 的網絡台 - 論壇 - 次論壇 的樹狀結構
     *
     *  如果沒有的話, 將會嘗試讀取 assets 內的設定檔
     */
    public static TAllForumsTreeWrapper getTAllForumsTreeWrapper(Context context) {

        // Calls load on every use, so each call reads preferences or assets again instead of
        // sharing sWrapper.
        return load(context);

    }

    /**
     * 取得記憶體中的論壇群組列表
     *
     * @param context 應用程式的 context
     * @return 網絡台 - 論壇清單
     */
    public static ArrayList<TForumGroup> getAllForumsTree(Context context) {

        // Returns the group list of the in-memory tree itself, so changes made by a caller are
        // visible to every other lookup.
        if (context != null) {
            TAllForumsTreeWrapper wrapper = getWrapper(context);
            if (wrapper == null) { return null; }
            return wrapper.getForumGroups();
        } else {
            return null;
        }

    }

    /**
     * 嘗試取出列表上所有「論壇」與「次論壇」, 並用文字過濾.
     * 搜尋時使用
     *
     */
    public static ArrayList<TForum> getAllRelatedForumForSearching(Context context, String keyword) {
        try {
            // Any exception, including a null keyword, ends in a null result through the catch
            // below.
            TAllForumsTreeWrapper wrapper = getWrapper(context);

            ArrayList<TForum> RelatedForumList = new ArrayList();
            ArrayList<TForum> allForumList = new ArrayList();

            if (wrapper == null) { return null; }

            // Flattens every group through getWholeForumByGid, which leaves out redirect forums
            // and redirect subforums and lists each forum before its subforums.
            for (int k = 0; k < wrapper.getForumGroups().size(); k++) {
                String gid = wrapper.getForumGroups().get(k).getGid();
                allForumList.addAll(getWholeForumByGid(context, gid));
            }

            // Case-insensitive substring match on forum names. Example: keyword "Food" matches
            // "Fast food" and "food court".
            for (int i = 0; i < allForumList.size(); i++) {
                if (allForumList.get(i).getName().toLowerCase().contains(keyword.toLowerCase())) {
                    RelatedForumList.add(allForumList.get(i));
                }
            }

            return RelatedForumList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 嘗試取出列表上所有「論壇」與「次論壇」, 並用文字過濾. <br/>
     * 快捷方式搜尋時使用
     *
     * 先列出名稱符合的論壇群組下的所有論壇, 再列出其餘名稱符合的論壇
     *
     */
    public static ArrayList<TForum> getAllRelatedForumForShortcutSearching(Context context, String keyword) {
        try {
            // Returns null on any exception, for example a group with a null name or short name,
            // or a null keyword.
            TAllForumsTreeWrapper wrapper = getWrapper(context);

            ArrayList<TForum> nameRelatedForumList = new ArrayList();
            ArrayList<TForum> allForumList = new ArrayList();
            ArrayList<TForum> completeForumList = new ArrayList();

            if (wrapper == null) { return null; }

            // Every forum of a group whose name or short name contains the keyword goes first,
            // whether or not the forum names match.
            for (int k = 0; k < wrapper.getForumGroups().size(); k++) {
                if (wrapper.getForumGroups().get(k).getName().toLowerCase().contains(keyword.toLowerCase()) ||
                        wrapper.getForumGroups().get(k).getShortName().toLowerCase().contains(keyword.toLowerCase())) {
                    String gid = wrapper.getForumGroups().get(k).getGid();
                    nameRelatedForumList.addAll(getWholeForumByGid(context, gid));
                }
            }

            // The list keeps group-matched forums first; name-matched forums from the remaining
            // set are appended after them.
            completeForumList.addAll(nameRelatedForumList);

            for (int k = 0; k < wrapper.getForumGroups().size(); k++) {
                String gid = wrapper.getForumGroups().get(k).getGid();
                allForumList.addAll(getWholeForumByGid(context, gid));
            }

            // remove(Object) relies on TForum equality to drop forums already taken from matched
            // groups, so they are not listed twice. Example: keyword "food" with group "Food &
            // Drink" holding X and Y gives X, Y, then any other forum whose name contains "food".
            for (int j = nameRelatedForumList.size() - 1; j >= 0; j--) allForumList.remove(nameRelatedForumList.get(j));

            // The remaining forums are filtered by forum name only.
            for (int i = 0; i < allForumList.size(); i++) {
                if (allForumList.get(i).getName().toLowerCase().contains(keyword.toLowerCase())) {
                    completeForumList.add(allForumList.get(i));
                }
            }

            return completeForumList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Starts an asynchronous fetch of the forum tree and returns the queued request, or null when
     * context is null. On success the response is saved, which also updates sWrapper, before the
     * callbacks run.
     */
    public static Request<?> sync(final Context context, @Nullable final Callbacks callbacks) {

        TUtil.log("ForumTreeManager", "sync() w/ Callbacks");

        if (context == null) { return null; }

        return TPhoneService.newInstance("ForumTreeManager").configGetConfigForum(new Response.Listener<TAllForumsTreeWrapper>() {
            @Override
            public void onResponse(TAllForumsTreeWrapper wrapper) {
                // A response counts as valid only if it has a group list; saving happens before
                // the callback, so callbacks already see the new sWrapper.
                if (wrapper != null && wrapper.getForumGroups() != null) {
                    save(context, wrapper);
                    if (callbacks != null) {
                        callbacks.onForumGroupFinished(true, wrapper, null);
                    }
                } else {
                    // An invalid response is not saved, and the failure is reported with a no-data
                    // message.
                    TUtil.logError("ForumTreeManager", "sync(): Invalid response");

                    if (callbacks != null) {
                        callbacks.onForumGroupFinished(false, wrapper, new VolleyError(context.getString(R.string.xd_general_noData)));
                    }
                }
            }
        }, new CustomErrorListener(context, callbacks));

    }

    /**
     * 把空白或不需要的欄位設為 null,
     * 減少從服務器取得資料後額外耗用的記憶體
     *
     * @param wrapper 論壇樹
     */
    public static void patchToReduceForumTreeMemSize(@Nullable TAllForumsTreeWrapper wrapper) {

        // Trims the tree in place: each field below is nulled when it is empty or not "1", so
        // later "1" checks and isValidStr checks give the same answers.
        if (wrapper == null) {
            return;
        }

        // The group list and each forum list are read without null checks.
        int forumGroupSize = wrapper.getForumGroups().size();

        for (int i = 0; i < forumGroupSize; i++) {
            TForumGroup tForumGroup = wrapper.getForumGroups().get(i);

            if (tForumGroup != null) {
                // Group redirects are always dropped; forum and subforum redirects are kept only
                // when they equal "1".
                tForumGroup.setRedirect(null);
                if (!AppUtil.isValidStr(tForumGroup.getIcon())) {
                    tForumGroup.setIcon(null);
                }

                for (int j = 0; j < tForumGroup.getForums().size(); j++) {
                    TForum tForum = tForumGroup.getForums().get(j);

                    if (tForum != null) {

                        // Only "1" carries meaning for redirect and isSecondHand elsewhere in this
                        // class, so other values are dropped.
                        if (!"1".equals(tForum.getRedirect())) {
                            tForum.setRedirect(null);
                        }
                        if (!AppUtil.isValidStr(tForum.getRedirectUrl())) {
                            tForum.setRedirectUrl(null);
                        }
                        if (!AppUtil.isValidStr(tForum.getIcon())) {
                            tForum.setIcon(null);
                        }
                        if (!"1".equals(tForum.getIsSecondHand())) {
                            tForum.setIsSecondHand(null);
                        }

                        // getSubforums() is dereferenced directly, so every forum is expected to
                        // carry a subforum list, even an empty one.
                        int subforumCount = tForum.getSubforums().size();
                        if (subforumCount > 0) {
                            for (int k = 0; k < subforumCount; k++) {
                                TForum subForum = tForum.getSubforums().get(k);

                                if (subForum != null) {

                                    if (!"1".equals(subForum.getRedirect())) {
                                        subForum.setRedirect(null);
                                    }
                                    if (!AppUtil.isValidStr(subForum.getRedirectUrl())) {
                                        subForum.setRedirectUrl(null);
                                    }
                                    if (!AppUtil.isValidStr(subForum.getIcon())) {
                                        subForum.setIcon(null);
                                    }
                                    if (!"1".equals(subForum.getIsSecondHand())) {
                                        subForum.setIsSecondHand(null);
                                    }

                                    // Cuts any level below subforums, since the tree has only
                                    // three levels.
                                    subForum.setSubforum(null);
                                }

                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * 把論壇樹存到 Preference 內
     *
     * @param context 應用程式的 context
     * @param tAllForumsTreeWrapper 論壇樹
     * @return 是否儲存成功
     */
    public static boolean save(Context context, TAllForumsTreeWrapper tAllForumsTreeWrapper) {
        // With a null context nothing is written and sWrapper keeps its old tree.
        boolean success = false;
        TUtil.log("ForumTreeManager", "save()");

        if (context != null) {

            // 先清除不需要的欄位, 減少記憶體耗用
            patchToReduceForumTreeMemSize(tAllForumsTreeWrapper);

            // The wrapper was already trimmed in place above, so the caller's object is changed
            // whether or not this write succeeds.
            success = PrefUtil.setClass(context, PREF_FILENAME, PREF_KEY_FORUM_GROUP, tAllForumsTreeWrapper);

            // sWrapper is replaced only after a successful write, so memory and preferences hold
            // the same tree.
            if (success) {
                // Update latest sWrapper value in memory
                setWrapper(tAllForumsTreeWrapper);
            }
        }

        return success;
    }

    // For other static methods to get the wrapper
    public static TAllForumsTreeWrapper getWrapper(Context context) {
        // The context argument is ignored; the tree is always loaded with the application context,
        // so it can load even when a caller passes null.
        if (sWrapper == null) {
            // If load returns null, sWrapper stays null and the next call tries to load again.
            sWrapper = load(BaseApplication.getAppContext());
        }
        return sWrapper;
    }

    /**
     * Replaces only sWrapper; allTree and fidStore are left as they are.
     */
    public static void setWrapper(TAllForumsTreeWrapper wrapper) {
        TUtil.log("ForumTreeManager", "setWrapper()");
        sWrapper = wrapper;
    }

    /**
     * Reads the bundled forum_group.json and parses it with Gson into the tree types. Returns null
     * when the asset cannot be read.
     */
    public static TAllForumsTreeWrapper getForumGroupFromAssets(Context context) {
        String strGroupedIn = null;
        Gson gson = new Gson();

        try {
            InputStream is = context.getAssets().open("forum_group.json");
            // The buffer is sized from available(), and a single read call fills it.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            // The asset is decoded as UTF-8 before parsing.
            strGroupedIn = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        // No exception handling here, so a parse error is thrown to the caller.
        TAllForumsTreeWrapper retVal = gson.fromJson(strGroupedIn, TAllForumsTreeWrapper.class);

        return retVal;
    }

    /**
     * 檢查論壇是否有次論壇
     * @param fid 論壇的 FID
     * @return 是否有次論壇
     */
    public static boolean IsSubForumExist(Context context, String fid) {
        // Uses the lazily filled allTree, like getFidByFname.
        if (allTree == null) {
            allTree = getWrapper(context);
        }
        for (int i1 = 0; i1 < allTree.getForumGroups().size(); i1++) {
            for (int i2 = 0; i2 < allTree.getForumGroups().get(i1).getForums().size(); i2++) {
                TForum forum = allTree.getForumGroups().get(i1).getForums().get(i2);
                if (forum.getFid().equals(fid)) {
                    // A non-null subforum list counts as existing even when it is empty; only
                    // top-level forums are examined.
                    if (forum.getSubforums() != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 取得論壇底下的次論壇, 並移除沒有名稱的次論壇
     * @param fid 論壇的 FID
     * @return 次論壇清單, it could be null.
     */
    public static ArrayList<TForum> getSubForumByFid(Context context, String fid) {

        // A null fid throws inside the try and ends as a null result.
        TAllForumsTreeWrapper wrapper = getWrapper(context);
        if (wrapper == null) { return null; }

        try {
            ArrayList<TForum> allForumList = new ArrayList();

            for (int i1 = 0; i1 < wrapper.getForumGroups().size(); i1++) {
                for (int i2 = 0; i2 < wrapper.getForumGroups().get(i1).getForums().size(); i2++) {
                    // Only top-level forums are matched, and only the first forum with this FID
                    // and a subforum list.
                    if (fid.equals(wrapper.getForumGroups().get(i1).getForums().get(i2).getFid())
                            && wrapper.getForumGroups().get(i1).getForums().get(i2).getSubforums() != null) {
                        allForumList = wrapper.getForumGroups().get(i1).getForums().get(i2).getSubforums();
                        // Walks backwards so that removing an entry does not shift the indexes
                        // still to be checked. Example: names [A, null, null] remove index 2, then
                        // 1, leaving [A].
                        for (int i = allForumList.size() - 1; i >= 0; i--) {
                            if (allForumList.get(i).getName() == null) allForumList.remove(i);
                        }
                        // The list handed back is the one getSubforums() returned, with unnamed
                        // subforums removed from it.
                        return allForumList;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unused")
    public static String getForumNameByFid(Context context, String fid) {
        String forumName = null;
        try {
            // The first lookup skips matches that have a redirectUrl; only if that finds nothing
            // is any match, redirectUrl included, accepted.
            TForum forum = getWholeForumByFid(context, fid, true);
            if (forum == null) { // 找不到時, 包括有 redirectUrl 的論壇再找一次
                forum = getWholeForumByFid(context, fid, false);
            }
            if (forum != null) {
                forumName = forum.getName();
            }
        } catch (Exception e) {}

        return forumName;
    }

    public static boolean isSecondhandForum(Context context, String fid) {
        boolean isSecondhandForum = false;
        TAllForumsTreeWrapper wrapper = getWrapper(context);

        if (wrapper != null) {
            if (fid != null) {
                // The unfiltered lookup is used, so forums with a redirectUrl are included; only
                // isSecondHand equal to "1" counts.
                TForum forum = getWholeForumByFid(context, fid);
                if (forum != null) {
                    if ("1".equals(forum.getIsSecondHand())) {
                        isSecondhandForum = true;
                    }
                }
            }
        }

        return isSecondhandForum;
    }

    /**
     * Returns true only for an FID found among subforums; a top-level FID, an unknown FID, a null
     * FID or a missing tree all give false.
     */
    public static boolean isSubforum(Context context, String fid) {
        TAllForumsTreeWrapper wrapper = getWrapper(context);

        if (wrapper != null) {
            if (fid != null) {
                for (int i1 = 0; i1 < wrapper.getForumGroups().size(); i1++) {
                    for (int i2 = 0; i2 < wrapper.getForumGroups().get(i1).getForums().size(); i2++) {
                        // Forums are checked in tree order, each forum before its own subforums,
                        // so the first occurrence of the FID decides the result.
                        if (fid.equals(wrapper.getForumGroups().get(i1).getForums().get(i2).getFid())) {
                            return false;
                        } else {
                            if (wrapper.getForumGroups().get(i1).getForums().get(i2).getSubforums() != null) {
                                for (int i3 = 0; i3 < wrapper.getForumGroups().get(i1).getForums().get(i2).getSubforums().size(); i3++) {
                                    if (fid.equals(wrapper.getForumGroups().get(i1).getForums().get(i2).getSubforums().get(i3).getFid())) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Decides in this order: the member's own allow list, then the member's deny list, then the
     * forum's permission list against the user's group id. View is granted and post is refused
     * when no forum or no permission list is found.
     */
    public static boolean checkForumPermission(Context context, String fid, String action) {
        TMember member = null;
        // Logged-out users skip the member lists and are checked only against the forum's group
        // permissions.
        boolean isUserRegistered = MemberManager.getInstance(context).isLogin();

        if (isUserRegistered) {
            member = MemberManager.getInstance(context).getMember();
            // Any action other than "view" (case ignored) uses the post lists.
            List<String> allowFids = "view".equalsIgnoreCase(action)? member.getAllowViewFids(): member.getAllowPostFids();
            List<String> disallowFids = "view".equalsIgnoreCase(action)? member.getDisallowViewFids(): member.getDisallowPostFids();

            // The allow list is checked first, so an FID in both lists is allowed.
            if (allowFids != null && allowFids.contains(fid)) {
                return true;
            } else if(disallowFids != null && disallowFids.contains(fid)) {
                TUtil.logError("ForumTreeManager", String.format("fid[%s][%s] in black list", fid, action));
                return false;
            }
        }

        // The unfiltered lookup, so forums with a redirectUrl can be found here.
        TForum forum = getWholeForumByFid(context, fid);
        if (forum == null) {
            TUtil.logError("ForumTreeManager", String.format("fid[%s][%s] no forum found", fid, action));
            return "view".equalsIgnoreCase(action)? true: false;

        } else {
            // When the forum points to another FID, or has a redirectUrl and a valid target FID,
            // the permissions of the target found by the filtered lookup are used; if that target
            // is missing, the original forum's permissions stay.
            String fidBuf = ForumDetailsManager.getFidAfterCheckedSelectedForumIsPostAllowed(forum);

            // 若論壇需轉到其他 fid, 改用該論壇的權限
            if (AppUtil.isValidStr(fidBuf)
                    && (!fidBuf.equals(forum.getFid()) || AppUtil.isValidStr(forum.getRedirectUrl()))) {
                TForum newForum = getWholeForumByFid(context, fidBuf, true);
                if (newForum != null) { forum = newForum; }
            }
        }

        List<String> forumPermissions = null;
        forumPermissions = "view".equalsIgnoreCase(action)? forum.getViewPermissions(): forum.getPostPermissions();
        // An empty or invalid permission list means the forum does not restrict the action: view
        // is granted and post refused.
        if (!AppUtil.isValidList(forumPermissions)) {
            return "view".equalsIgnoreCase(action)? true: false;
        }

        // The group id from MyInfoManager's member info comes first; the logged-in member's group
        // id is the fallback, and "7" is used when nobody is logged in.
        TMember memberInfo = MyInfoManager.getInstance(context).getMemberInfo();
        String groupId = memberInfo != null? memberInfo.getGroupid(): null;
        if (groupId == null) {
            groupId = member == null? "7": member.getGroupid();
        }

        // A logged-in member without a valid group id is refused both actions.
        if (!AppUtil.isValidStr(groupId)) {
            TUtil.logError("ForumTreeManager", String.format("fid[%s][%s] no member group id found", fid, action));
            return false;
        }

        // When this feature flag is on and a username update is pending, group "13" is used in
        // place of the real group id.
        if (Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW && MyInfoManager.getInstance(context).isFbUpdateUsernameNeeded()) {
            groupId = "13";
        }

        // Group ids are compared as exact strings against the forum's list.
        return forumPermissions.contains(groupId);
    }

    /**
     * Returns the top-level forum whose subforum list holds this FID, or null; a null FID is
     * normalized by Null2Str before the comparisons.
     */
    public static TForum getForumBySubForumFid(Context context, String subForumFid) {

        TAllForumsTreeWrapper wrapper = getWrapper(context);
        if (wrapper == null) { return null; }

        ArrayList<TForum> allForumList = new ArrayList();
        ArrayList<TForum> subForumList = new ArrayList();
        ArrayList<TForumGroup> allGroupList = new ArrayList();

        allGroupList = wrapper.getForumGroups();

        for (int k = 0; k < allGroupList.size(); k++) {
            ArrayList<TForum> forumList = allGroupList.get(k).getForums();
            for (int i = 0; i < forumList.size(); i++) {
                subForumList = forumList.get(i).getSubforums();
                if (subForumList != null) {
                    for (int j = 0; j < subForumList.size(); j++) {
                        // The comparison is exact and case-sensitive; the first parent in tree
                        // order wins.
                        if (TUtil.Null2Str(subForumFid).equals(subForumList.get(j).getFid())) {
                            return forumList.get(i);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * 取得包含次論壇的論壇
     *
     * @param fid 论坛 fid
     * @param filter_hideForum 是否忽略有 redirectUrl 的論壇
     * @return 論壇, it could be null.
     */
    public static TForum getWholeForumByFid(Context context, String fid, boolean filter_hideForum) {
        // Searches only the in-memory tree; a null FID gives null without a search.
        TAllForumsTreeWrapper wrapper = getWrapper(context);
        if (wrapper == null || fid == null) { return null; }

        // The sizes are read once at loop start, so the lists must not change size during the
        // walk.
        for(int i = 0, l1 = wrapper.getForumGroups().size(); i < l1; i++) {
            for(int j = 0, l2 = wrapper.getForumGroups().get(i).getForums().size(); j < l2; j++) {
                TForum forum = wrapper.getForumGroups().get(i).getForums().get(j);
                // The subforums of a forum are searched only when the forum itself does not match;
                // with the filter on, a forum that matches but has a redirectUrl is skipped and
                // the search goes on to later forums.
                if (TUtil.Null2Str(fid).equals(forum.getFid())) {
                    // 不過濾時直接回傳
                    if (!filter_hideForum) return forum;
                    // 過濾時只回傳沒有 redirectUrl 的論壇, 否則繼續搜尋
                    if (!AppUtil.isValidStr(forum.getRedirectUrl())) return forum;
                } else {
                    // 搜尋 次論壇 並回傳
                    for (int k = 0, l3 = forum.getSubforums().size(); k < l3; k++) {
                        // Subforum lists are read without a null check, so every forum is expected
                        // to have one.
                        TForum subforum = forum.getSubforums().get(k);
                        if (TUtil.Null2Str(fid).equals(subforum.getFid())) {
                            // 不過濾時直接回傳
                            if (!filter_hideForum) return subforum;
                            // 過濾時只回傳沒有 redirectUrl 的次論壇, 否則繼續搜尋
                            if (!AppUtil.isValidStr(subforum.getRedirectUrl())) return subforum;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * The unfiltered form: the first matching forum or subforum is returned, redirectUrl or not.
     */
    public static TForum getWholeForumByFid(Context context, String fid) {
        return getWholeForumByFid(context, fid, false);
    }

    /**
     * Returns a flat list for one group: each forum, immediately followed by its subforums. Forums
     * and subforums whose redirect is "1" are left out, and an unknown GID gives an empty list.
     * Example: forum A with subforums B and C, where C has redirect "1", gives [A, B].
     */
    public static ArrayList<TForum> getWholeForumByGid(Context context, String gid) {
        try {

            TAllForumsTreeWrapper wrapper = getWrapper(context);

            ArrayList<TForum> forumList = new ArrayList<>();
            ArrayList<TForum> subForumList = new ArrayList<>();
            ArrayList<TForum> allForumList = new ArrayList<>();

            if (wrapper == null) { return null; }

            if (gid != null) {

                // Reads the forumGroups field directly; the loop bound still uses the getter.
                for (int k = 0; k < wrapper.getForumGroups().size(); k++) {
                    if (gid.equals(wrapper.forumGroups.get(k).getGid())) {
                        forumList = wrapper.forumGroups.get(k).getForums();
                        break;
                    }
                }

                for (int i = 0; i < forumList.size(); i++) {
                    TForum item = forumList.get(i);
                    // The isSub flags are written onto the tree's own forum objects; the search
                    // lists that call this method rely on them.
                    item.setIsSub(false);

                    // The forum is flagged before the redirect check, so a skipped redirect forum
                    // is still marked as not a subforum.
                    if ("1".equals(item.getRedirect())) continue;
                    // getSubForumByFid also removes unnamed subforums from the list it returns.
                    subForumList = getSubForumByFid(context, item.getFid());
                    if (subForumList != null) {
                        // Indexes are gathered first and removed in reverse below, so each removal
                        // leaves the pending indexes valid.
                        ArrayList<Integer> subForumsShouldRemove = new ArrayList<>();
                        for (int j = 0; j < subForumList.size(); j++) {
                            if ("1".equals(subForumList.get(j).getRedirect())) {
                                subForumsShouldRemove.add(j);
                            } else {
                                subForumList.get(j).setIsSub(true);
                            }
                        }

                        // Removal goes through remove(Object) on the element at each stored index,
                        // which relies on TForum equality.
                        if (subForumsShouldRemove.size() > 0) {
                            for (int j = subForumsShouldRemove.size() - 1; j >= 0; j--) {
                                subForumList.remove(subForumList.get(subForumsShouldRemove.get(j)));
                            }
                        }

                        // Keeps the forum directly before its subforums, the order the search
                        // results show.
                        allForumList.add(item);
                        allForumList.addAll(subForumList);
                    } else {
                        allForumList.add(item);
                    }
                }

            }

            // Any exception, such as a null forum list, returns null rather than a partial list.
            return allForumList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds one entry per FID in the given order, duplicates included; the boolean is passed on
     * as getWholeForumByFid's filter, so true skips matches that have a redirectUrl.
     */
    public static ArrayList<TForum> getWholeForumListByFidList(Context context, ArrayList<String> fidList, boolean followRedirect) {
        TAllForumsTreeWrapper wrapper = getWrapper(context);

        ArrayList<TForum> allForumList = new ArrayList();

        if (wrapper == null) { return null; }

        if (fidList != null) {

            for (String fid : fidList) {
                // With the flag true, an FID whose only matches have a redirectUrl ends up as a
                // placeholder.
                TForum tForum = getWholeForumByFid(context, fid, followRedirect);
                if (tForum == null) {
                    // 在 forum-tree 找不到該 FID 時填入的假論壇
                    tForum = new TForum();
                    // A placeholder keeps the list aligned with the FIDs: text display, a
                    // generated name, and empty permission lists. Example: missing FID "123"
                    // becomes a forum named "FID-123".
                    tForum.setDisplayMode("text");
                    tForum.setFid(fid);
                    tForum.setName(String.format("FID-%s", fid));
                    tForum.setViewPermissions(new ArrayList<String>());
                    tForum.setPostPermissions(new ArrayList<String>());
                }
                allForumList.add(tForum);
            }

        }

        return allForumList;
    }

    /**
     * Counts forums plus subforums for one GID; a null GID, a missing tree or any exception gives
     * 0.
     */
    public static int getWholeForumCount(Context context, String gid) {

        int totalforumCount = 0;

        try {
            TAllForumsTreeWrapper wrapper = getWrapper(context);
            if (gid == null) {
                return 0;
            } else {
                // Every group with this GID is counted, not just the first.
                for (int k = 0; k < wrapper.getForumGroups().size(); k++) {
                    if (gid.equals(wrapper.getForumGroups().get(k).getGid())) {

                        // Example: a group with 3 forums, one of which has 2 subforums, gives 3 +
                        // 2 = 5; redirect forums are counted here, though getWholeForumByGid
                        // leaves them out.
                        totalforumCount += wrapper.getForumGroups().get(k).getForums().size();

                        for (int i = 0; i < wrapper.getForumGroups().get(k).getForums().size(); i++) {
                            if (wrapper.getForumGroups().get(k).getForums().get(i).getSubforums() != null) {
                                totalforumCount += wrapper.getForumGroups().get(k).getForums().get(i).getSubforums().size();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Also reached when getWrapper returns null, since the loop dereferences the wrapper.
            return 0;
        }

        return totalforumCount;
    }

    /**
     * Builds the group list for group navigation: the regular groups with their forum lists
     * cleared, the hot-list groups inserted at their positions, then the personalize, style page
     * and homepage groups pushed to the front in that order. Example: with all three on, the order
     * is homepage, style page, personalize, hot groups, regular groups.
     */
    public static ArrayList<TForumGroup> getAllForumGroupsWithHotList(Context context) {

        // The tree comes from load, not sWrapper, and the regular groups lose their forum lists
        // below.
        TAllForumsTreeWrapper wrapper = getTAllForumsTreeWrapper(context);

        if (wrapper == null) {
            return null;
        }

        ArrayList<TForumGroup> groups = wrapper.getForumGroups();

        // The regular groups only serve as headers here, so their forums are dropped.
        if (groups != null && groups.size() > 0) {
            for (TForumGroup tg : groups) {
                tg.setForums(null);
            }
        }

        if (groups != null && groups.size() > 0) {
            // Nothing is inserted when the tree has no regular groups; the later additions check
            // this as well.
            ArrayList<TForumGroup> hotForumList = wrapper.getHotForumList();

            if (hotForumList != null && hotForumList.size() > 0) {
                int size = hotForumList.size();
                for (int k = 0; k < size; k++) {
                    TForumGroup tg = hotForumList.get(k);
                    // Hot groups without a GID get a generated one from their position. Example:
                    // the hot group at index 2 becomes "customgid2".
                    if (tg != null && tg.getGid() == null) {
                        tg.setGid("customgid" + k);
                    }
                    if (tg != null && tg.getForums() != null) {
                        // Each hot group goes in at its own hot-list index, so skipping one
                        // without forums lets a later one land after a regular group. Example:
                        // with hot groups 0 and 2 kept, group 2 lands at index 2, after the first
                        // regular group.
                        groups.add(k, tg); // customtopic will appear
                        // according to the array
                    }
                }
            }
        }

        if (groups != null && groups.size() > 0) {
            // Personalize is added only for a logged-in user with a non-empty subscription list.
            ArrayList<TForum> forums = geForumListForPersonalize(context);

            if (forums != null) {
                TForumGroup tf = new TForumGroup();
                tf.setGid(GID_PERSONALIZE);

                tf.setName(context.getString(R.string.xd_gid_personal));
                tf.setShortName(context.getString(R.string.xd_gid_personal));
                tf.setForums(forums);

                // Inserted at the front; the later style page and homepage insertions push it
                // back.
                groups.add(0, tf);

            }
        }

        // The style page group has a fixed name and an empty forum list.
        if (StylePageConstant.isFeatureOn(context)) {
            if (groups != null && groups.size() > 0) {
                TForumGroup tf = new TForumGroup();
                tf.setGid(GID_STYLEPAGE);

                tf.setName("Discuss STYLE");
                tf.setShortName("STYLE");

                tf.setForums(new ArrayList<>(0));

                groups.add(0, tf);

            }

        }

        // The homepage group is added at the very front only while this feature flag is off.
        if (!Feature.ENABLE_HOME_BUTTON_ALWAYS_ON_TOP) {
            if (groups != null && groups.size() > 0) {
                String hotString = context.getString(R.string.xd_gid_hot);
                TForumGroup tf = new TForumGroup();
                tf.setGid(GID_HOMEPAGE);
                tf.setName(hotString);
                tf.setShortName(hotString);
                tf.setForums(new ArrayList<TForum>());
                groups.add(0, tf);
            }
        }

        // Returns null when no tree could be loaded.
        return groups;
    }

    /**
     * Returns null when logged out or when there are no subscriptions; otherwise one forum per
     * subscribed FID in subscription order, with placeholders for FIDs not found.
     */
    public static ArrayList<TForum> geForumListForPersonalize(Context context) {
        ArrayList<String> fids = null;
        // The inner null check repeats the outer one; size > 0 is the condition that matters.
        if (MemberManager.getInstance(context).isLogin()) {
            if ((fids = PersonalizeManager.getInstance(context).getSubscriptionList()) != null) {
                if (fids != null && fids.size() > 0) {
                    return new ArrayList<TForum>(getWholeForumListByFidList(context, fids, true));
                }
            }
        }
        return null;
    }

    /**
     * Error listener for sync: keeps the toast from ToastErrorListener, logs server status errors
     * and reports the failure to the callbacks.
     */
    public static class CustomErrorListener extends ToastErrorListener {

        public Callbacks callbacks;

        public CustomErrorListener(Context context, Callbacks callbacks) {
            super(context);
            this.callbacks = callbacks;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The toast from the parent class is shown before the callback runs.
            super.onErrorResponse(error);

            // Only NWServiceStatusError is logged with its message; the callback below runs for
            // every error type.
            if (error instanceof NWServiceStatusError) {
                TUtil.logError("ForumTreeManager", VolleyErrorHelper.getMessage(error, getContext()));
            }
            // Failures pass a null wrapper, so callbacks must not read the tree from the failure
            // case.
            if (callbacks != null) {
                callbacks.onForumGroupFinished(false, null, error);
            }
        }
    }

}
