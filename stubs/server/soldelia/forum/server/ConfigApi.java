/* The forum server's stand-in (see ForumServer): the config answers that the app's start asks for, built from
   ForumData (the forum tree, its user rights, the home tabs) and the stand-in's own settings. */
package soldelia.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class ConfigApi {

    /** The lists whose ad interval the ad config's settings give. */
    static final String[] AD_PAGES = {"home", "my", "posts", "threads", "video_channel", "image_viewer", "thematic",
            "ranking", "personal", "news"};
    static final String[][] THREAD_TYPES = {{"1", "Question"}, {"2", "Discussion"}};
    /** The config entries that configCheckConfig lists, each answered by its own method. */
    static final String[] CONFIG_NAMES = {"homepage_tabs", "forum", "smilies_groups", "adconfig",
            "recommend_bookmark", "forum_user_right", "setting"};

    /** The group ids that the user-right names stand for (MemberApi.groupId; "7" a guest, as the app takes one), and each
     * group's read level. */
    static final String[][] RIGHT_NAMES = {{"7", "Guest", "1"}, {MemberApi.MEMBER_GROUP, "Member", "10"},
            {MemberApi.MODERATOR_GROUP, "Moderator", "100"}};

    /** The smilies' groups: the group's name, then each smiley's code and its picture's name on this server. */
    static final String[][] SMILIES = {{"Faces", ":)", "smile", ":(", "sad", ":D", "grin", ";)", "wink"},
            {"Stickers", ":hello:", "sticker-hello", ":thanks:", "sticker-thanks"}};

    /** What a post may be reported for. */
    static final String[][] REPORT_CATEGORIES = {{"1", "Spam"}, {"2", "Abuse"}, {"3", "Off topic"}, {"4", "Other"}};

    /**
     * The features that the feature list turns on: the screens and jobs that run against this stand-in (the GIF
     * keyboard asks Tenor's stand-in, the style page opens ForumData's "Style" group). Left off: those whose job needs an
     * outside service (the chat nd_im_system, video_upload, captcha_for_register, search_autocomplete_by_google,
     * notification_update's push tags, branch_io, the analytics and ad features), and those that open no screen of
     * their own (postlist_back_nav and usesetmultiprogress: other ways to the same screens; exposure, a report;
     * cookieconsent_popup, a notice; quickgen, which restores a login name that nothing stores).
     */
    static final String[] FEATURES = {"gif_keyboard", "native_stylepage", "post_reaction", "search_in_thread", "follow",
            "bookmark_pid", "user_tag", "allow_email_change", "multi_acc_login", "user_new_tutorial", "avatar_overlay",
            "scheduled_reminder", "location_tag", "achievement", "post_popular", "extendedreading_popup",
            "postlist_sharepost", "postlist_swipe", "home_hot_extended_options", "threadlist_save_threadmode_for_guest"};

    /** The return reminders (scheduled_reminder): the days after leaving the app, then the messages to pick from. */
    static final String[][] REMINDERS = {{"3", "We miss you"}, {"7", "New threads wait for you"}};

    /** The days a moderator may ban for: from posting in a forum, from posting anywhere, from visiting. */
    static final String[] BAN_DAYS = {"1", "3", "7", "30"};

    /** The avatar overlays: tab id, tab title, then each overlay's id and name. */
    static final String[][] AVATAR_OVERLAYS = {{"1", "Frames", "1", "Gold", "2", "Silver"}, {"2", "Seasons", "3", "Snow"}};

    /** The points that a moderator's rating of a post gives (least, most) and the most points a moderator gives a day. */
    static final String RATE_MIN = "-5", RATE_MAX = "5", RATE_MAX_TODAY = "20";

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
            // The global message that the server's operator set (the system property forum.global_message, its JSON).
            String global = System.getProperty("forum.global_message");
            if (global != null) check.add("global_message", JsonParser.parseString(global));
            out.add("check_config", check);
        });
        server.on("configGetConfigHomepageTabs", (call, out) -> {
            JsonArray tabs = new JsonArray();
            tabs.add(tab("latest_threads", "", "Latest", 1));
            tabs.add(tab("hotrank", "", "Ranking", 2));
            int priority = 3;
            for (ForumData.Group g : data.groups) {
                for (ForumData.Forum f : g.forums) {
                    tabs.add(tab("fid", f.fid, f.name, priority++));
                }
            }
            tabs.add(tab("hottopic", "", "Hot", priority++));
            tabs.add(tab("group_hottopic", "", "Groups", priority++));
            JsonObject theme = tab("thematic_threads", "", "Coats", priority++);
            theme.addProperty("thematic", "Coats");
            tabs.add(theme);
            tabs.add(tab("custom", "", "Mine", priority++));
            tabs.add(tab("videochannel", "", "Videos", priority++));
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
            JsonArray groups = new JsonArray();
            for (String[] g : SMILIES) {
                JsonArray groupList = new JsonArray();
                for (int i = 1; i < g.length; i += 2) {
                    JsonObject o = new JsonObject();
                    o.addProperty("code", g[i]);
                    o.addProperty("url", "http://www.forum.example/attachment/smilies-" + g[i + 1]);
                    groupList.add(o);
                    list.add(o);
                }
                JsonObject group = new JsonObject();
                group.addProperty("group_name", g[0]);
                // The tab shows the group's first picture.
                group.addProperty("group_tab", "http://www.forum.example/attachment/smilies-" + g[2]);
                group.add("group_list", groupList);
                groups.add(group);
            }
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
            min.add("send_pm", right(MemberApi.MEMBER_GROUP));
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
        server.on("configGetBanMemberDays", (call, out) -> {
            out.add("fid_ban_member_days", banDays());
            out.add("site_ban_member_days", banDays());
            out.add("site_ban_member_novisit_days", banDays());
        });
        server.on("getReportCategory", (call, out) -> {
            JsonArray list = new JsonArray();
            for (String[] c : REPORT_CATEGORIES) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c[0]);
                o.addProperty("name", c[1]);
                list.add(o);
            }
            out.add("reportpost_category", list);
        });
        server.on("getAdminRateList", (call, out) -> {
            if (!PostApi.moderator(call, out)) return;
            out.addProperty("min", RATE_MIN);
            out.addProperty("max", RATE_MAX);
            out.addProperty("maxratetoday", RATE_MAX_TODAY);
            // The ratings the moderator gave: none, as a rating is given on the forum's own page (misc.php?action=rate).
            out.add("ratelist", new JsonArray());
        });
        server.on("getForumDetails", (call, out) -> {
            ForumData.Forum f = data.forums.get(call.get("fid"));
            if (f == null) {
                ForumServer.fail(out, "No such forum.");
                return;
            }
            JsonObject o = ThreadApi.forumJson(data, f, true);
            JsonArray moderators = new JsonArray();
            for (ForumData.Member m : data.members.values()) if (m.moderator()) moderators.add(m.username);
            o.add("moderators", moderators);
            o.addProperty("fup", f.parent == null ? "" : f.parent.fid);
            o.add("thread_types", threadTypes());
            out.add("forum_details", o);
            out.addProperty("user_default_thread_mode_all", "0");
        });
        server.on("getAdminModFrequentForumsList", (call, out) -> {
            // The forums where the moderator posted, most posts first.
            if (!PostApi.moderator(call, out)) return;
            java.util.Map<ForumData.Forum, Integer> counts = new java.util.LinkedHashMap<ForumData.Forum, Integer>();
            for (ForumData.Post p : data.posts.values()) {
                if (p.author == call.member) counts.merge(data.forums.get(data.threads.get(p.tid).fid), 1, Integer::sum);
            }
            java.util.List<ForumData.Forum> list = new java.util.ArrayList<ForumData.Forum>(counts.keySet());
            list.sort((a, b) -> counts.get(b) - counts.get(a));
            JsonArray forums = new JsonArray();
            for (ForumData.Forum f : list) forums.add(ThreadApi.forumJson(data, f, false));
            out.add("mod_freq_forums", forums);
        });
        server.on("getAvatarOverlay", (call, out) -> {
            JsonArray tabs = new JsonArray();
            for (String[] tab : AVATAR_OVERLAYS) {
                JsonObject t = new JsonObject();
                t.addProperty("tab_id", tab[0]);
                t.addProperty("tabtitle", tab[1]);
                t.addProperty("tabavailable", "1");
                JsonArray overlays = new JsonArray();
                for (int i = 2; i < tab.length; i += 2) overlays.add(overlay(tab[0], tab[i], tab[i + 1]));
                t.add("overlaylist", overlays);
                tabs.add(t);
            }
            out.add("tablist", tabs);
        });
        // The stand-in knows of no device whose video playing fails.
        server.on("get_video_exception_list", (call, out) -> {
            out.add("video_exception_list", new JsonArray());
            out.addProperty("lastUpdatedTimeMillis", 0);
        });
        // The stand-in serves no ads: every placement is left out, so the app shows none. The
        // settings block (ad intervals in the lists) and every placement's empty list are there, as the app reads them.
        server.on("getAdConfig", (call, out) -> {
            JsonObject setting = new JsonObject();
            for (String page : AD_PAGES) setting.addProperty("ad_after_" + page, "10");
            setting.addProperty("ad_postlist_screentime", "0");
            setting.addProperty("ad_splash_cooldown", "0");
            setting.add("browser_whitelist", new JsonArray());
            // No ads: the splash section (which the app reads unchecked) lists none.
            JsonObject splash = new JsonObject();
            splash.add("ad", new JsonArray());
            splash.add("splash_gids", new JsonArray());
            JsonObject config = new JsonObject();
            config.add("setting", setting);
            config.add("splash", splash);
            out.add("ad_config", config);
        });
        server.on("get_feature_and_rating_list", (call, out) -> {
            JsonArray features = new JsonArray();
            for (String name : FEATURES) features.add(setting(name, "1"));
            out.add("feature_list", features);
            out.add("feature_rating_list", new JsonArray());
            out.add("feature_ab_test", new JsonArray());
            JsonArray reminders = new JsonArray();
            for (String[] r : REMINDERS) {
                JsonObject o = new JsonObject();
                o.addProperty("timespan_in_days", r[0]);
                JsonArray messages = new JsonArray();
                for (int i = 1; i < r.length; i++) messages.add(r[i]);
                o.add("message_list", messages);
                reminders.add(o);
            }
            out.add("reminder_list", reminders);
        });
    }

    /** Every forum's thread types: one may be picked, none is required. */
    static JsonObject threadTypes() {
        JsonArray types = new JsonArray();
        for (String[] t : THREAD_TYPES) {
            JsonObject type = new JsonObject();
            type.addProperty("id", t[0]);
            type.addProperty("value", t[1]);
            types.add(type);
        }
        JsonObject o = new JsonObject();
        o.addProperty("required", "0");
        o.addProperty("allow_multi", "0");
        o.addProperty("listable", "1");
        o.add("types", types);
        return o;
    }

    static JsonArray banDays() {
        JsonObject o = new JsonObject();
        JsonArray days = new JsonArray();
        for (String d : BAN_DAYS) days.add(d);
        o.add("days", days);
        JsonArray groups = new JsonArray();
        groups.add(MemberApi.MODERATOR_GROUP);
        o.add("groupids", groups);
        JsonArray list = new JsonArray();
        list.add(o);
        return list;
    }

    static String reportCategory(String id) {
        for (String[] c : REPORT_CATEGORIES) if (c[0].equals(id)) return c[1];
        return null;
    }

    /** A TAvatarOverlay; null when the tab has no such overlay. */
    static JsonObject overlay(String tabId, String overlayId) {
        for (String[] tab : AVATAR_OVERLAYS) {
            for (int i = 2; tab[0].equals(tabId) && i < tab.length; i += 2) {
                if (tab[i].equals(overlayId)) return overlay(tabId, overlayId, tab[i + 1]);
            }
        }
        return null;
    }

    static JsonObject overlay(String tabId, String overlayId, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("tab_id", tabId);
        o.addProperty("overlay_id", overlayId);
        o.addProperty("overlayname", name);
        o.addProperty("overlayimage", "http://www.forum.example/attachment/overlay-" + overlayId);
        o.addProperty("overlayicon", "http://www.forum.example/attachment/overlay-" + overlayId);
        return o;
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

    /** The group's read level ("0" for one without a record: banned from posting). */
    static String readAccess(String groupId) {
        for (String[] r : RIGHT_NAMES) if (r[0].equals(groupId)) return r[2];
        return "0";
    }

    static JsonObject setting(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value);
        return o;
    }
}
