/* The forum server's stand-in (see ForumServer): the config answers that the app's start asks for, built from
   ForumData (the forum tree, its user rights, the home tabs) and the stand-in's own settings. */
package soldelia.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class ConfigApi {

    /** The config entries that configCheckConfig lists, each answered by its own method. */
    static final String[] CONFIG_NAMES = {"homepage_tabs", "forum", "smilies_groups", "adconfig",
            "recommend_bookmark", "forum_user_right", "setting"};

    /** The group ids that the user-right names stand for ("1": a member, "2": a moderator, "0": a guest). */
    static final String[][] RIGHT_NAMES = {{"0", "Guest"}, {"1", "Member"}, {"2", "Moderator"}};

    /** The smilies: code and the picture's path on this server. */
    static final String[][] SMILIES = {{":)", "smile"}, {":(", "sad"}, {":D", "grin"}, {";)", "wink"}};

    private ConfigApi() {
    }

    static void register(ForumServer server) {
        ForumData data = server.data;
        server.on("configCheckConfig", (call, out) -> {
            JsonObject check = new JsonObject();
            JsonArray list = new JsonArray();
            for (String name : CONFIG_NAMES) {
                JsonObject c = new JsonObject();
                c.addProperty("name", name);
                c.addProperty("lastmod", name.equals("forum") || name.equals("forum_user_right")
                        ? String.valueOf(data.forumsLastmod) : "1");
                list.add(c);
            }
            check.add("config_list", list);
            check.addProperty("focus_pause_milliseconds", "5000");
            check.addProperty("admin_expiry_min", "60");
            check.addProperty("hardware_acceleration", "1");
            out.add("check_config", check);
        });
        server.on("configGetConfigHomepageTabs", (call, out) -> {
            JsonArray tabs = new JsonArray();
            tabs.add(tab("latest_threads", "", "Latest", 1));
            int priority = 2;
            for (ForumData.Group g : data.groups) {
                for (ForumData.Forum f : g.forums) {
                    tabs.add(tab("fid", f.fid, f.name, priority++));
                }
            }
            out.add("homepage_tabs", tabs);
        });
        server.on("configGetConfigForum", (call, out) -> {
            JsonArray groups = new JsonArray();
            for (ForumData.Group g : data.groups) {
                JsonObject o = new JsonObject();
                o.addProperty("gid", g.gid);
                o.addProperty("name", g.name);
                o.addProperty("short_name", g.name);
                JsonArray forums = new JsonArray();
                for (ForumData.Forum f : g.forums) forums.add(ThreadApi.forumJson(data, f, true));
                o.add("forum", forums);
                groups.add(o);
            }
            out.add("forum_groups", groups);
            out.add("hot_forum_list", new JsonArray());
        });
        server.on("getConfigSmiliesGroups", (call, out) -> {
            JsonArray list = new JsonArray();
            for (String[] s : SMILIES) {
                JsonObject o = new JsonObject();
                o.addProperty("code", s[0]);
                o.addProperty("url", "http://www.forum.example/attachment/smilies-" + s[1]);
                list.add(o);
            }
            JsonObject group = new JsonObject();
            group.addProperty("group_name", "Faces");
            group.addProperty("group_tab", ":)");
            group.add("group_list", list);
            JsonArray groups = new JsonArray();
            groups.add(group);
            out.add("smilies_groups", groups);
            out.add("smilies_list", list);
        });
        server.on("configGetConfigForumUserRight", (call, out) -> {
            JsonArray list = new JsonArray();
            for (ForumData.Group g : data.groups) {
                JsonObject o = new JsonObject();
                o.addProperty("gid", g.gid);
                JsonArray forums = new JsonArray();
                for (ForumData.Forum f : g.forums) forums.add(userRight(f));
                o.add("forum", forums);
                list.add(o);
            }
            out.add("forum_list", list);
            JsonObject pm = new JsonObject();
            JsonObject min = new JsonObject();
            min.add("send_pm", right("1"));
            pm.add("min_user_right", min);
            out.add("pm", pm);
        });
        server.on("getConfigRecommendBookmark", (call, out) -> {
            JsonObject s = new JsonObject();
            s.addProperty("entered_threadlist", "5");
            s.addProperty("entered_viewthread", "10");
            s.addProperty("immunity_timeinterval", "86400");
            s.addProperty("max_suggestion_times", "3");
            out.add("setting_list", s);
        });
        server.on("configGetConfigSetting", (call, out) -> {
            JsonArray settings = new JsonArray();
            settings.add(setting("posts_per_page", String.valueOf(ThreadApi.DEFAULT_NUM)));
            settings.add(setting("threads_per_page", String.valueOf(ThreadApi.DEFAULT_NUM)));
            out.add("setting_list", settings);
            out.add("reward_setting_list", new JsonArray());
            out.add("video_setting_list", new JsonArray());
            JsonObject search = new JsonObject();
            JsonArray times = new JsonArray();
            times.add(setting("All time", "0"));
            times.add(setting("A week", "604800"));
            search.add("srchtime_options", times);
            out.add("search_setting", search);
        });
        // The stand-in serves no ads: every placement is left out, so the app shows none.
        server.on("getAdConfig", (call, out) -> out.add("ad_config", new JsonObject()));
        server.on("get_feature_and_rating_list", (call, out) -> {
            out.add("feature_list", new JsonArray());
            out.add("feature_rating_list", new JsonArray());
            out.add("feature_ab_test", new JsonArray());
            out.add("reminder_list", new JsonArray());
        });
    }

    static JsonObject tab(String type, String fid, String name, int priority) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("fid", fid);
        o.addProperty("name", name);
        o.addProperty("priority", String.valueOf(priority));
        return o;
    }

    static JsonObject userRight(ForumData.Forum f) {
        JsonObject o = new JsonObject();
        o.addProperty("fid", f.fid);
        JsonObject min = new JsonObject();
        min.add("viewperm", right(f.viewRight));
        min.add("postperm", right(f.postRight));
        min.add("replyperm", right(f.postRight));
        min.add("postattachperm", right(f.postRight));
        min.add("allowpostpoll", right(f.postRight));
        o.add("min_user_right", min);
        JsonArray subs = new JsonArray();
        for (ForumData.Forum s : f.subforums) subs.add(userRight(s));
        o.add("subforum", subs);
        return o;
    }

    static JsonObject right(String groupId) {
        JsonObject o = new JsonObject();
        for (String[] r : RIGHT_NAMES) {
            if (r[0].equals(groupId)) o.addProperty("name", r[1]);
        }
        o.addProperty("credit", "0");
        return o;
    }

    static JsonObject setting(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value);
        return o;
    }
}
