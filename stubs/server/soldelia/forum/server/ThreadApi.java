/* The forum server's stand-in (see ForumServer): threads and posts, read in pages with filters and sort orders,
   created and replied to (with quotes and uploaded attachments, served back under /attachment/<aid>/<file name>). */
package soldelia.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class ThreadApi {

    static final int DEFAULT_NUM = 20;

    private ThreadApi() {
    }

    static void register(ForumServer server) {
        ForumData data = server.data;
        server.on("getThreadList", (call, out) -> {
            ForumData.Forum forum = data.forums.get(call.get("fid"));
            if (forum == null) {
                ForumServer.fail(out, "No such forum.");
                return;
            }
            List<ForumData.Thread> list = new ArrayList<ForumData.Thread>();
            for (ForumData.Thread t : data.threads.values()) {
                if (t.fid.equals(forum.fid) && matches(t, call.get("filter"), call.get("filterValue"))) list.add(t);
            }
            sort(list, call.get("orderBy"), call.get("ascDesc"));
            JsonObject page = page(data, list, call);
            JsonObject navigation = new JsonObject();
            navigation.add("forum", forumJson(data, forum, false));
            page.add("navigation", navigation);
            page.addProperty("ismoderator", call.member != null && call.member.moderator() ? "1" : "0");
            out.add("list_thread", page);
        });
        server.on("getLatestThreadList", (call, out) -> {
            List<ForumData.Thread> list = new ArrayList<ForumData.Thread>(data.threads.values());
            sort(list, "dateline", "desc");
            out.add("list_latest_thread", page(data, list, call));
        });
        server.on("gethomeTopicsList", (call, out) -> {
            List<ForumData.Thread> list = new ArrayList<ForumData.Thread>();
            for (ForumData.Thread t : data.threads.values()) {
                ForumData.Forum f = data.forums.get(t.fid);
                if (call.get("gid").isEmpty() || f.gid.equals(call.get("gid"))) list.add(t);
            }
            sort(list, "lastpost", "desc");
            JsonArray focus = new JsonArray();
            for (ForumData.Thread t : list.subList(0, Math.min(5, list.size()))) {
                JsonObject o = threadJson(data, t);
                o.addProperty("action", "thread");
                o.addProperty("message_type", "thread");
                focus.add(o);
            }
            out.add("focus", focus);
        });
        server.on("getPostList", (call, out) -> {
            ForumData.Thread t = data.threads.get(call.get("tid"));
            if (t == null && data.posts.containsKey(call.get("pid"))) t = data.threads.get(data.posts.get(call.get("pid")).tid);
            if (t == null) {
                ForumServer.fail(out, "No such thread.");
                return;
            }
            t.views++;
            List<ForumData.Post> list = new ArrayList<ForumData.Post>();
            for (ForumData.Post p : t.posts) {
                if (call.get("authorId").isEmpty() || p.author.uid.equals(call.get("authorId"))) list.add(p);
            }
            int num = call.getInt("num", DEFAULT_NUM);
            int page = call.getInt("page", 1);
            if (!call.get("pid").isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).pid.equals(call.get("pid"))) page = i / num + 1;
                }
            }
            int from = call.from(page, num);
            JsonArray posts = new JsonArray();
            for (int i = from; i < Math.min(list.size(), from + num); i++) {
                posts.add(postJson(data, list.get(i), t.posts.indexOf(list.get(i)) + 1, call.member));
            }
            JsonObject thread = postListThread(data, t, call.member);
            thread.addProperty("page", String.valueOf(page));
            thread.addProperty("from", String.valueOf(from + 1));
            thread.addProperty("to", String.valueOf(from + posts.size()));
            thread.addProperty("total", String.valueOf(list.size()));
            out.add("thread", thread);
            out.add("posts", posts);
        });
        server.on("createPost", (call, out) -> {
            ForumData.Forum forum = data.forums.get(call.get("fid"));
            if (call.member == null) {
                ForumServer.fail(out, "Please log in first.");
            } else if (forum == null) {
                ForumServer.fail(out, "No such forum.");
            } else if (PostApi.banned(call.member, forum.fid)) {
                ForumServer.fail(out, "You are banned from posting here.");
            } else if (call.get("subject").trim().isEmpty() || call.get("content").trim().isEmpty()) {
                ForumServer.fail(out, "The subject and the content are needed.");
            } else if (!call.get("poll").isEmpty() && PostApi.options(PostApi.poll(call.get("poll"))).size() < 2) {
                ForumServer.fail(out, "A poll takes at least two options.");
            } else {
                ForumData.Thread t = data.addThread(forum.fid, call.member, call.get("subject").trim(),
                        call.get("content"), call.get("typeId").isEmpty() ? "0" : call.get("typeId"));
                if (!call.get("poll").isEmpty()) t.pollJson = call.get("poll");
                attach(data, call, t.posts.get(0));
                out.addProperty("tid", t.tid);
            }
        });
        server.on("editPost", (call, out) -> editPost(data, call, out));
        server.on("replyPost", (call, out) -> {
            ForumData.Thread t = data.threads.get(call.get("tid"));
            if (call.member == null) {
                ForumServer.fail(out, "Please log in first.");
            } else if (t == null) {
                ForumServer.fail(out, "No such thread.");
            } else if (PostApi.banned(call.member, t.fid)) {
                ForumServer.fail(out, "You are banned from posting here.");
            } else if (call.get("content").trim().isEmpty()) {
                ForumServer.fail(out, "The content is needed.");
            } else {
                String quote = data.posts.containsKey(call.get("pid")) ? call.get("pid") : null;
                ForumData.Post p = data.addPost(t, call.member, call.get("content"), quote);
                attach(data, call, p);
                int floor = t.posts.size();
                out.addProperty("tid", t.tid);
                out.addProperty("fid", t.fid);
                out.addProperty("pid", p.pid);
                out.addProperty("floor", String.valueOf(floor));
                out.addProperty("page", String.valueOf((floor - 1) / DEFAULT_NUM + 1));
            }
        });
    }

    /** A post list's thread: whether the viewer may reply and moderates it, its poll, where it stands. */
    static JsonObject postListThread(ForumData data, ForumData.Thread t, ForumData.Member viewer) {
        JsonObject thread = BookmarkApi.threadJson(data, t, viewer);
        thread.addProperty("allowreply", viewer != null ? "1" : "0");
        thread.addProperty("ismoderator", viewer != null && viewer.moderator() ? "1" : "0");
        if (t.pollJson != null) thread.add("poll", PostApi.pollJson(t, viewer));
        thread.add("navigation", navigation(data, data.forums.get(t.fid)));
        return thread;
    }

    /** editPost: the author changes a post's content (and the thread's subject and type on its first post). */
    static void editPost(ForumData data, ForumServer.Call call, JsonObject out) {
        ForumData.Post p = data.posts.get(call.get("pid"));
        if (call.member == null) {
            ForumServer.fail(out, "Please log in first.");
        } else if (p == null || !p.tid.equals(call.get("tid"))) {
            ForumServer.fail(out, "No such post.");
        } else if (p.author != call.member) {
            ForumServer.fail(out, "Only the author edits a post.");
        } else if (call.get("content").trim().isEmpty()) {
            ForumServer.fail(out, "The content is needed.");
        } else {
            ForumData.Thread t = data.threads.get(p.tid);
            if (t.posts.get(0) == p) {
                if (!call.get("subject").trim().isEmpty()) t.subject = call.get("subject").trim();
                if (!call.get("typeId").isEmpty()) t.typeId = call.get("typeId");
            }
            p.message = call.get("content");
            List<String> deleted = List.of(call.get("deleteAids").split(","));
            p.attachments.removeIf(a -> deleted.contains(a.aid));
            attach(data, call, p);
        }
    }

    /** Stores the call's "attachments" parts and points the content's [local]id[/local] tags at them. */
    static void attach(ForumData data, ForumServer.Call call, ForumData.Post p) {
        String[] localIds = call.get("attachments_id").isEmpty() ? new String[0] : call.get("attachments_id").split(",");
        for (int i = 0; i < localIds.length; i++) {
            ForumServer.Upload up = call.files.get(i == 0 ? "attachments" : "attachments#" + i);
            if (up == null) break;
            ForumData.Attachment a = data.addAttachment(up);
            p.attachments.add(a);
            p.message = p.message.replace("[local]" + localIds[i].trim() + "[/local]", "[attach]" + a.aid + "[/attach]");
        }
    }

    /** The thread list's filters: the panel's digest, sticky (displayorder) and poll threads and its thread types
     * (type, the ids comma-joined); a type, author or age (seconds) in value. */
    static boolean matches(ForumData.Thread t, String filter, String value) {
        switch (filter) {
            case "digest": return t.digest;
            case "displayorder": return t.displayOrder > 0;
            case "poll": return t.pollJson != null;
            case "type": return value.isEmpty() || List.of(value.split(",")).contains(t.typeId);
            case "typeid": return value.isEmpty() || t.typeId.equals(value);
            case "author": case "authorid": return value.isEmpty() || t.author.uid.equals(value);
            case "dateline": return value.isEmpty() || t.dateline >= ForumData.now() - Long.parseLong(value);
            default: return true;
        }
    }

    static void sort(List<ForumData.Thread> list, String orderBy, String ascDesc) {
        Comparator<ForumData.Thread> order;
        switch (orderBy) {
            case "dateline": order = Comparator.comparingLong(t -> t.dateline); break;
            case "replies": order = Comparator.comparingInt(t -> t.posts.size()); break;
            case "views": order = Comparator.comparingInt(t -> t.views); break;
            default: order = Comparator.comparingLong(t -> t.lastpost); break;
        }
        order = order.thenComparingInt(t -> Integer.parseInt(t.tid));
        list.sort("asc".equalsIgnoreCase(ascDesc) ? order : order.reversed());
    }

    /** A TThreadList: the page of threads that the call's page/start/num name. */
    static JsonObject page(ForumData data, List<ForumData.Thread> list, ForumServer.Call call) {
        int num = Math.max(1, call.getInt("num", DEFAULT_NUM));
        int page = Math.max(1, call.getInt("page", 1));
        int from = call.from(page, num);
        JsonArray threads = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + num); i++) threads.add(threadJson(data, list.get(i)));
        JsonObject o = new JsonObject();
        o.addProperty("page", String.valueOf(from / num + 1));
        o.addProperty("from", String.valueOf(from + 1));
        o.addProperty("to", String.valueOf(from + threads.size()));
        o.addProperty("total", String.valueOf(list.size()));
        o.addProperty("real_total", String.valueOf(list.size()));
        o.add("threads", threads);
        o.add("displayorder_threads", new JsonArray());
        o.addProperty("displayorder_threads_total", "0");
        return o;
    }

    static JsonObject threadJson(ForumData data, ForumData.Thread t) {
        ForumData.Forum f = data.forums.get(t.fid);
        JsonObject o = new JsonObject();
        o.addProperty("tid", t.tid);
        o.addProperty("fid", t.fid);
        o.addProperty("gid", f.gid);
        o.addProperty("fname", f.name);
        o.addProperty("subject", t.subject);
        o.addProperty("typeid", t.typeId);
        o.addProperty("dateline", String.valueOf(t.dateline));
        o.addProperty("lastpost", String.valueOf(t.lastpost));
        o.addProperty("lastposter", t.lastposter);
        // The last post's date and time as the lists show it (a member's threads read it as yyyy-MM-dd h:mm AM/PM).
        o.addProperty("lastpost_str", new SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.US).format(new Date(t.lastpost * 1000)));
        o.addProperty("replies", String.valueOf(t.posts.size() - 1));
        o.addProperty("posts", String.valueOf(t.posts.size()));
        o.addProperty("views", String.valueOf(t.views));
        o.addProperty("first_pid", t.posts.get(0).pid);
        o.addProperty("special", t.pollJson != null ? "1" : "0");
        o.addProperty("is_focus", t.focus ? "1" : "0");
        o.addProperty("digest", t.digest ? "1" : "0");
        o.addProperty("displayorder", String.valueOf(t.displayOrder));
        // The cover: the first picture of the first post.
        for (ForumData.Attachment a : t.posts.get(0).attachments) {
            if (!a.contentType.startsWith("image/")) continue;
            o.addProperty("full_coverimage", attachmentUrl(a));
            o.addProperty("thumb_coverimage", attachmentUrl(a));
            break;
        }
        o.addProperty("shares", String.valueOf(t.shares));
        JsonObject highlight = new JsonObject();
        highlight.addProperty("color_code", t.highlight);
        o.add("highlight", highlight);
        o.add("author", MemberApi.authorJson(t.author));
        return o;
    }

    static JsonObject postJson(ForumData data, ForumData.Post p, int number, ForumData.Member viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("pid", p.pid);
        o.addProperty("tid", p.tid);
        o.addProperty("number", String.valueOf(number));
        o.addProperty("first", number == 1 ? "1" : "0");
        // A quote as the post list lays it out: its quote tag, in a paragraph of its own whose lines it takes whole.
        o.addProperty("message", p.message.replace("[quote]", "<p><quote>").replace("[/quote]", "<br /></quote></p>"));
        o.addProperty("dateline", String.valueOf(p.dateline));
        // The date and time that the post list shows.
        o.addProperty("dateline_str", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(p.dateline * 1000)));
        o.addProperty("hidden", p.hidden ? "1" : "0");
        o.addProperty("allow_edit", viewer == p.author ? "1" : "0");
        o.addProperty("is_bookmarked", viewer != null && viewer.bookmarkedPosts.contains(p) ? "1" : "0");
        o.addProperty("author_user_blocked", viewer != null && viewer.blocks.contains(p.author) ? "1" : "0");
        o.add("author", MemberApi.authorJson(p.author));
        o.add("post_reaction", PostApi.reactionJson(p.reactions, viewer));
        int quotedCount = 0;
        for (ForumData.Post other : data.threads.get(p.tid).posts) if (p.pid.equals(other.quotePid)) quotedCount++;
        o.addProperty("quoted_count", String.valueOf(quotedCount));
        ForumData.Post quoted = p.quotePid == null ? null : data.posts.get(p.quotePid);
        o.addProperty("is_quote_post", quoted != null ? "1" : "0");
        if (quoted != null) {
            o.addProperty("quote_to_pid", quoted.pid);
            o.addProperty("quote_to_author", quoted.author.username);
            o.addProperty("quote_to_authorid", quoted.author.uid);
        }
        JsonArray attachments = new JsonArray();
        for (ForumData.Attachment a : p.attachments) {
            JsonObject j = new JsonObject();
            j.addProperty("aid", a.aid);
            j.addProperty("filename", a.filename);
            j.addProperty("isimage", a.contentType.startsWith("image/") ? "1" : "0");
            j.addProperty("fullpath", attachmentUrl(a));
            j.addProperty("thumbpath", attachmentUrl(a));
            attachments.add(j);
        }
        o.add("attachments", attachments);
        return o;
    }

    static String attachmentUrl(ForumData.Attachment a) {
        return "http://www.forum.example/attachment/" + a.aid + "/" + a.filename;
    }

    /** The text as HTML (escaped, lines broken). */
    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br />");
    }

    /** Where a thread stands: its forum and the forum's group. */
    static JsonObject navigation(ForumData data, ForumData.Forum f) {
        JsonObject group = new JsonObject();
        group.addProperty("gid", f.gid);
        for (ForumData.Group g : data.groups) if (g.gid.equals(f.gid)) group.addProperty("name", g.name);
        JsonObject o = new JsonObject();
        o.add("forum", forumJson(data, f, false));
        o.add("group", group);
        return o;
    }

    /** A TForum, with its subforums when the tree asks for them. */
    static JsonObject forumJson(ForumData data, ForumData.Forum f, boolean withSubforums) {
        JsonObject o = new JsonObject();
        o.addProperty("fid", f.fid);
        o.addProperty("name", f.name);
        o.addProperty("type", f.parent == null ? "forum" : "sub");
        int threads = 0, posts = 0;
        for (ForumData.Thread t : data.threads.values()) {
            if (t.fid.equals(f.fid)) {
                threads++;
                posts += t.posts.size();
            }
        }
        o.addProperty("total_threads", String.valueOf(threads));
        o.addProperty("total_posts", String.valueOf(posts));
        o.addProperty("allowpost", "1");
        o.addProperty("allowpostattach", "1");
        o.addProperty("allowpostpoll", "1");
        if (withSubforums) {
            JsonArray subs = new JsonArray();
            for (ForumData.Forum s : f.subforums) subs.add(forumJson(data, s, true));
            o.add("subforum", subs);
        }
        return o;
    }
}
