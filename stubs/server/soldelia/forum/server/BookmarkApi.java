/* The forum server's stand-in (see ForumServer): a member's bookmarked threads and posts, and the subscriptions
   that notify them of replies in a thread (all replies, or the thread author's only). Bookmarking a thread
   subscribes to it; deleting the bookmark ends the subscription. */
package soldelia.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class BookmarkApi {

    private BookmarkApi() {
    }

    static void register(ForumServer server) {
        ForumData data = server.data;
        server.on("addMyBookmark", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            ForumData.Member m = call.member;
            if (call.get("type").equals("post")) {
                ForumData.Post p = data.posts.get(call.get("pid"));
                if (p == null) {
                    ForumServer.fail(out, "No such post.");
                } else if (!m.bookmarkedPosts.contains(p)) {
                    m.bookmarkedPosts.add(0, p);
                }
                return;
            }
            ForumData.Thread t = data.threads.get(call.get("tid"));
            if (t == null) {
                ForumServer.fail(out, "No such thread.");
                return;
            }
            if (!m.bookmarkedThreads.contains(t)) m.bookmarkedThreads.add(0, t);
            m.subscriptions.put(t.tid, call.get("subscribeAuthorOnly").equals("1") ? "1" : "0");
        });
        server.on("deleteMyBookmark", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            ForumData.Member m = call.member;
            for (String id : call.get("ids").split(",")) {
                if (call.get("type").equals("post")) {
                    m.bookmarkedPosts.removeIf(p -> p.pid.equals(id.trim()));
                } else {
                    m.bookmarkedThreads.removeIf(t -> t.tid.equals(id.trim()));
                    m.subscriptions.remove(id.trim());
                }
            }
        });
        server.on("subscribeMyBookmark", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            if (!data.threads.containsKey(call.get("tid"))) {
                ForumServer.fail(out, "No such thread.");
                return;
            }
            call.member.subscriptions.putIfAbsent(call.get("tid"), "0");
        });
        server.on("unSubscribeMyBookmark", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            if (call.member.subscriptions.remove(call.get("tid")) == null) ForumServer.fail(out, "You are not subscribed to that thread.");
        });
        server.on("getMyBookmarkList", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            ForumData.Member m = call.member;
            boolean posts = call.get("type").equals("post");
            List<?> list = posts ? m.bookmarkedPosts : m.bookmarkedThreads;
            int num = Math.max(1, call.getInt("num", ThreadApi.DEFAULT_NUM));
            int page = Math.max(1, call.getInt("page", 1));
            int from = call.from(page, num);
            JsonArray items = new JsonArray();
            for (int i = from; i < Math.min(list.size(), from + num); i++) {
                if (posts) {
                    ForumData.Post p = (ForumData.Post) list.get(i);
                    ForumData.Thread t = data.threads.get(p.tid);
                    JsonObject o = ThreadApi.postJson(data, p, t.posts.indexOf(p) + 1, m);
                    o.addProperty("subject", t.subject);
                    o.addProperty("fid", t.fid);
                    items.add(o);
                } else {
                    items.add(threadJson(data, (ForumData.Thread) list.get(i), m));
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("page", String.valueOf(from / num + 1));
            o.addProperty("from", String.valueOf(from + 1));
            o.addProperty("to", String.valueOf(from + items.size()));
            o.addProperty(posts ? "total_posts" : "total_threads", String.valueOf(list.size()));
            o.addProperty(posts ? "returned_posts" : "returned_threads", String.valueOf(items.size()));
            o.add(posts ? "posts" : "threads", items);
            o.add(posts ? "threads" : "posts", new JsonArray());
            out.add("my_bookmarks", o);
        });
    }

    /** A TThread with the member's bookmark and subscription of it. */
    static JsonObject threadJson(ForumData data, ForumData.Thread t, ForumData.Member m) {
        JsonObject o = ThreadApi.threadJson(data, t);
        if (m != null) {
            String authorOnly = m.subscriptions.get(t.tid);
            o.addProperty("isBookmarked", m.bookmarkedThreads.contains(t) ? "1" : "0");
            o.addProperty("subscribed", authorOnly != null ? "1" : "0");
            o.addProperty("is_subscribe_author_only", "1".equals(authorOnly) ? "1" : "0");
        }
        return o;
    }
}
