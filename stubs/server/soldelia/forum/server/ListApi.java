/* The forum server's stand-in (see ForumServer): the other lists of threads, all reckoned from the stored threads:
   a member's threads, replies, polls and votes; hot and ranked threads; a group's hot threads; a theme's threads;
   the member's personal feed (their shortcut forums and the members they follow) and its shortcuts; video threads;
   further reading for a thread. */
package soldelia.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ListApi {

    static final int TOP = 20;
    static final int FURTHER_READING = 5;

    private ListApi() {
    }

    static void register(ForumServer server) {
        ForumData data = server.data;
        server.on("getMemberThreads", (call, out) -> {
            ForumData.Member m = member(data, call, out);
            if (m == null) return;
            List<ForumData.Thread> list = new ArrayList<ForumData.Thread>();
            for (ForumData.Thread t : data.threads.values()) {
                if (t.author == m && (call.get("fid").isEmpty() || t.fid.equals(call.get("fid")))) list.add(0, t);
            }
            JsonObject page = myThreads(data, list, call, false);
            out.add(call.get("isViewMember").equals("1") ? "member_threads" : "my_threads", page);
            out.add("items", page.get("threads"));
        });
        server.on("getMemberPosts", (call, out) -> {
            ForumData.Member m = member(data, call, out);
            if (m == null) return;
            // The member's replies, each as its thread with the reply's pid and message.
            List<ForumData.Post> replies = new ArrayList<ForumData.Post>();
            for (ForumData.Post p : data.posts.values()) {
                ForumData.Thread t = data.threads.get(p.tid);
                if (p.author == m && t.posts.get(0) != p && (call.get("fid").isEmpty() || t.fid.equals(call.get("fid")))) replies.add(0, p);
            }
            int num = Math.max(1, call.getInt("num", ThreadApi.DEFAULT_NUM));
            int from = call.from(Math.max(1, call.getInt("page", 1)), num);
            JsonArray posts = new JsonArray();
            for (int i = from; i < Math.min(replies.size(), from + num); i++) {
                ForumData.Post p = replies.get(i);
                JsonObject o = ThreadApi.threadJson(data, data.threads.get(p.tid));
                o.addProperty("pid", p.pid);
                o.addProperty("message", p.message);
                o.addProperty("dateline", String.valueOf(p.dateline));
                posts.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("page", String.valueOf(from / num + 1));
            o.addProperty("from", String.valueOf(from + 1));
            o.addProperty("to", String.valueOf(from + posts.size()));
            o.addProperty("total_posts", String.valueOf(replies.size()));
            o.addProperty("returned_posts", String.valueOf(posts.size()));
            o.add("posts", posts);
            out.add("my_posts", o);
            out.add("items", posts);
        });
        server.on("getMemberVotes", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            List<ForumData.Thread> list = new ArrayList<ForumData.Thread>();
            for (ForumData.Thread t : data.threads.values()) if (t.pollJson != null && t.author == call.member) list.add(0, t);
            out.add("my_polls", myThreads(data, list, call, true));
        });
        server.on("getMemberJoinedVotes", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            List<ForumData.Thread> list = new ArrayList<ForumData.Thread>();
            for (ForumData.Thread t : data.threads.values()) if (t.pollVotes.containsKey(call.member)) list.add(0, t);
            out.add("my_join_polls", myThreads(data, list, call, true));
        });
        server.on("rankTopicsList", (call, out) -> {
            List<ForumData.Thread> list = hot(data, call.get("type").contains("view"));
            JsonArray threads = new JsonArray();
            for (ForumData.Thread t : list.subList(0, Math.min(TOP, list.size()))) threads.add(ThreadApi.threadJson(data, t));
            out.add("list_hotrank_threads", threads);
        });
        server.on("listGroupHotTopics", (call, out) ->
                out.add("list_hottopics", ThreadApi.page(data, hot(data, false), call).get("threads")));
        server.on("getHomeGidHotTopicsList", (call, out) -> {
            // Page n: the n-th forum group and its hot threads.
            int page = Math.max(1, call.getInt("page", 1));
            JsonArray threads = new JsonArray();
            if (page <= data.groups.size()) {
                ForumData.Group g = data.groups.get(page - 1);
                JsonObject group = new JsonObject();
                group.addProperty("gid", g.gid);
                group.addProperty("name", g.name);
                group.addProperty("short_name", g.name);
                out.add("group", group);
                for (ForumData.Thread t : hot(data, false)) {
                    if (data.forums.get(t.fid).gid.equals(g.gid) && threads.size() < TOP) threads.add(ThreadApi.threadJson(data, t));
                }
            }
            out.add("threads", threads);
        });
        server.on("listThematicThreads", (call, out) -> {
            // A theme's threads: those that speak of its name, most relevant first.
            String[] words = SearchApi.words(call.get("pageName"));
            List<ForumData.Thread> list = new ArrayList<ForumData.Thread>();
            for (ForumData.Thread t : data.threads.values()) if (SearchApi.score(t, words) > 0) list.add(t);
            list.sort(Comparator.comparingInt((ForumData.Thread t) -> SearchApi.score(t, words)).reversed());
            out.addProperty("section_name", call.get("pageName"));
            out.addProperty("description", list.size() + " threads about " + call.get("pageName"));
            out.add("list_thematic_threads", ThreadApi.page(data, list, call).get("threads"));
        });
        server.on("getPersonalizedThreadsList", (call, out) -> {
            List<ForumData.Thread> list = new ArrayList<ForumData.Thread>();
            for (ForumData.Thread t : data.threads.values()) {
                if (call.member == null || call.member.shortcuts.contains(t.fid) || call.member.follows.contains(t.author)) list.add(t);
            }
            ThreadApi.sort(list, "lastpost", "desc");
            JsonArray threads = new JsonArray();
            for (ForumData.Thread t : list.subList(0, Math.min(TOP, list.size()))) threads.add(ThreadApi.threadJson(data, t));
            out.add("list_personalized_threads", threads);
            JsonArray suggest = new JsonArray();
            for (ForumData.Forum f : data.forums.values()) {
                if (f.fid.equals(ForumData.RECYCLE_FID)) continue;
                if (call.member == null || !call.member.shortcuts.contains(f.fid)) suggest.add(ThreadApi.forumJson(data, f, false));
            }
            out.add("suggest_forums", suggest);
        });
        server.on("addShortCut", (call, out) -> shortcuts(data, call, out, false, true));
        server.on("deleteShortCut", (call, out) -> shortcuts(data, call, out, false, false));
        server.on("replaceShortCut", (call, out) -> shortcuts(data, call, out, true, true));
        server.on("getVideoChannelList", (call, out) -> {
            // The two channels that the app reads, hot then latest: the threads that carry a video, maybe none.
            List<ForumData.Thread> latest = new ArrayList<ForumData.Thread>(data.threads.values());
            ThreadApi.sort(latest, "dateline", "desc");
            JsonArray channels = new JsonArray();
            for (List<ForumData.Thread> list : List.of(hot(data, false), latest)) {
                JsonArray threads = new JsonArray();
                for (ForumData.Thread t : list) if (hasVideo(t)) threads.add(ThreadApi.threadJson(data, t));
                JsonObject c = new JsonObject();
                c.addProperty("name", channels.size() == 0 ? "Hot videos" : "Latest videos");
                c.add("list", threads);
                channels.add(c);
            }
            out.add("list_video_channel_threads", channels);
        });
        server.on("get_extendedReading", (call, out) -> {
            ForumData.Thread thread = data.threads.get(call.get("tid"));
            if (thread == null) {
                ForumServer.fail(out, "No such thread.");
                return;
            }
            // More from the same forum, newest first; and threads whose subjects share words with this one.
            List<ForumData.Thread> sameForum = new ArrayList<ForumData.Thread>();
            List<ForumData.Thread> related = new ArrayList<ForumData.Thread>();
            String[] words = SearchApi.words(thread.subject);
            for (ForumData.Thread t : data.threads.values()) {
                if (t == thread) continue;
                if (t.fid.equals(thread.fid)) sameForum.add(0, t);
                for (String w : words) {
                    if (w.length() > 2 && t.subject.toLowerCase().contains(w) && !related.contains(t)) related.add(t);
                }
            }
            out.add("list_extended_reading", threads(data, sameForum.subList(0, Math.min(FURTHER_READING, sameForum.size()))));
            out.add("list_related_extended_reading", threads(data, related.subList(0, Math.min(FURTHER_READING, related.size()))));
        });
    }

    /** The member that the call's uid names, else the caller; null with the error answered. */
    static ForumData.Member member(ForumData data, ForumServer.Call call, JsonObject out) {
        if (call.get("uid").isEmpty()) return SocialApi.needsLogin(call, out) ? null : call.member;
        ForumData.Member m = data.members.get(call.get("uid"));
        if (m == null) ForumServer.fail(out, "No such member.");
        return m;
    }

    /** A TMyThread: the page of threads (with their polls when asked). */
    static JsonObject myThreads(ForumData data, List<ForumData.Thread> list, ForumServer.Call call, boolean polls) {
        JsonObject page = ThreadApi.page(data, list, call);
        if (polls) {
            JsonArray threads = page.getAsJsonArray("threads");
            for (int i = 0; i < threads.size(); i++) {
                ForumData.Thread t = data.threads.get(threads.get(i).getAsJsonObject().get("tid").getAsString());
                threads.get(i).getAsJsonObject().add("poll", PostApi.pollJson(t, call.member));
            }
        }
        page.addProperty("total_threads", String.valueOf(list.size()));
        page.addProperty("returned_threads", String.valueOf(page.getAsJsonArray("threads").size()));
        return page;
    }

    /** The threads, most replied (or viewed) first. */
    static List<ForumData.Thread> hot(ForumData data, boolean byViews) {
        List<ForumData.Thread> list = new ArrayList<ForumData.Thread>(data.threads.values());
        ThreadApi.sort(list, byViews ? "views" : "replies", "desc");
        return list;
    }

    static JsonArray threads(ForumData data, List<ForumData.Thread> list) {
        JsonArray a = new JsonArray();
        for (ForumData.Thread t : list) a.add(ThreadApi.threadJson(data, t));
        return a;
    }

    /** An uploaded video, or a video link that the post list plays (a YouTube link, an .mp4). */
    static boolean hasVideo(ForumData.Thread t) {
        for (ForumData.Post p : t.posts) {
            if (p.message.contains("youtu") || p.message.contains(".mp4")) return true;
            for (ForumData.Attachment a : p.attachments) if (a.contentType.startsWith("video/")) return true;
        }
        return false;
    }

    /** addShortCut / deleteShortCut / replaceShortCut: the forums on the member's home. */
    static void shortcuts(ForumData data, ForumServer.Call call, JsonObject out, boolean replace, boolean add) {
        if (SocialApi.needsLogin(call, out)) return;
        List<String> fids = new ArrayList<String>();
        for (String fid : call.get("fids").split(",")) {
            if (fid.trim().isEmpty()) continue;
            if (!data.forums.containsKey(fid.trim())) {
                ForumServer.fail(out, "No such forum.");
                return;
            }
            fids.add(fid.trim());
        }
        if (replace) call.member.shortcuts.clear();
        for (String fid : fids) {
            call.member.shortcuts.remove(fid);
            if (add) call.member.shortcuts.add(fid);
        }
    }
}
