/* The forum server's stand-in (see ForumServer): search over what is stored. A thread matches a query when each of
   its words is in the subject or in a post (case ignored), within the forum and the time range asked for, most
   relevant (most matches) or newest first, with the most searched queries, and the member when the query is a
   member's name; the posts of a thread that match; a member by name; suggestions. */
package soldelia.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class SearchApi {

    static final int SUGGESTIONS = 5;
    static final int HOT_SEARCHES = 10;

    private SearchApi() {
    }

    static void register(ForumServer server) {
        ForumData data = server.data;
        server.on("getSearchList_KeywordOnly", (call, out) -> {
            String[] words = words(call.get("query"));
            List<ForumData.Thread> found = new ArrayList<ForumData.Thread>();
            long range = call.getInt("timeRange", 0);
            for (ForumData.Thread t : data.threads.values()) {
                if (!call.get("srchfid").isEmpty() && !t.fid.equals(call.get("srchfid"))) continue;
                if (range > 0 && t.dateline < ForumData.now() - range) continue;
                if (words.length > 0 && score(t, words) > 0) found.add(t);
            }
            Comparator<ForumData.Thread> order = call.get("orderBy").equals("newest")
                    ? Comparator.comparingLong(t -> t.dateline) : Comparator.comparingInt(t -> score(t, words));
            found.sort(order.thenComparingInt(t -> Integer.parseInt(t.tid)).reversed());
            JsonObject page = ThreadApi.page(data, found, call);
            // A found thread shows its first post's text under the subject.
            for (int i = 0; i < page.getAsJsonArray("threads").size(); i++) {
                JsonObject thread = page.getAsJsonArray("threads").get(i).getAsJsonObject();
                thread.addProperty("message", data.threads.get(thread.get("tid").getAsString()).posts.get(0).message);
            }
            JsonObject o = new JsonObject();
            o.addProperty("searchid", String.join(" ", words));
            o.add("threads", page.getAsJsonArray("threads"));
            o.addProperty("real_total", String.valueOf(found.size()));
            o.addProperty("returned", String.valueOf(page.getAsJsonArray("threads").size()));
            o.add("page", page.get("page"));
            o.add("from", page.get("from"));
            o.add("to", page.get("to"));
            o.add("split_keywords", array(words));
            out.add("list_search_threads", o);
            out.addProperty("srchtxt", call.get("query"));
            // A query that is a member's name also finds the member.
            ForumData.Member named = data.memberByName(call.get("query").trim());
            if (named != null) out.add("search_user", searchUser(named, call.member));
            // The hot searches (what the search screen shows before a query): the most searched queries.
            if (words.length > 0) data.searches.merge(String.join(" ", words), 1, Integer::sum);
            List<String> hot = new ArrayList<String>(data.searches.keySet());
            hot.sort((a, b) -> data.searches.get(b) - data.searches.get(a));
            out.add("suggest_keywords", array(hot.subList(0, Math.min(HOT_SEARCHES, hot.size())).toArray(new String[0])));
        });
        server.on("getSearchList_ListPosts", (call, out) -> {
            ForumData.Thread t = data.threads.get(call.get("tid"));
            if (t == null) {
                ForumServer.fail(out, "No such thread.");
                return;
            }
            String[] words = words(call.get("query"));
            JsonArray posts = new JsonArray();
            for (int i = 0; i < t.posts.size(); i++) {
                if (matches(t.posts.get(i).message, words)) posts.add(ThreadApi.postJson(data, t.posts.get(i), i + 1, call.member));
            }
            JsonObject o = new JsonObject();
            o.add("thread", ThreadApi.threadJson(data, t));
            o.add("posts", posts);
            o.addProperty("real_total", String.valueOf(posts.size()));
            o.addProperty("returned", String.valueOf(posts.size()));
            o.addProperty("page", "1");
            o.addProperty("from", "1");
            o.addProperty("to", String.valueOf(posts.size()));
            o.addProperty("page_size", String.valueOf(posts.size()));
            o.add("split_keywords", array(words));
            out.add("list_posts_elastic_search", o);
        });
        server.on("getPostListSearch", (call, out) -> {
            ForumData.Thread t = data.threads.get(call.get("tid"));
            if (t == null) {
                ForumServer.fail(out, "No such thread.");
                return;
            }
            String[] words = words(call.get("query"));
            List<ForumData.Post> list = new ArrayList<ForumData.Post>();
            for (ForumData.Post p : t.posts) if (matches(p.message, words)) list.add(p);
            int num = Math.max(1, call.getInt("num", ThreadApi.DEFAULT_NUM));
            int page = Math.max(1, call.getInt("page", 1));
            JsonArray posts = new JsonArray();
            for (int i = (page - 1) * num; i < Math.min(list.size(), page * num); i++) {
                posts.add(ThreadApi.postJson(data, list.get(i), t.posts.indexOf(list.get(i)) + 1, call.member));
            }
            JsonObject thread = ThreadApi.threadJson(data, t);
            thread.addProperty("page", String.valueOf(page));
            thread.addProperty("total", String.valueOf(list.size()));
            thread.addProperty("searchid", String.join(" ", words));
            out.add("thread", thread);
            out.add("posts", posts);
        });
        server.on("getSearchList_UserNameOnly", (call, out) ->
                out.add("search_user", searchUser(data.memberByName(call.get("username").trim()), call.member)));
        server.on("getSearchSuggestionList_KeywordOnly", (call, out) -> {
            String query = call.get("query").trim().toLowerCase(Locale.ROOT);
            JsonArray threads = new JsonArray();
            Set<String> keywords = new LinkedHashSet<String>();
            for (ForumData.Thread t : data.threads.values()) {
                if (query.isEmpty()) break;
                if (t.subject.toLowerCase(Locale.ROOT).contains(query) && threads.size() < SUGGESTIONS) threads.add(ThreadApi.threadJson(data, t));
                for (String w : words(t.subject)) if (w.startsWith(query) && keywords.size() < SUGGESTIONS) keywords.add(w);
            }
            JsonArray forums = new JsonArray();
            for (ForumData.Forum f : data.forums.values()) {
                if (!query.isEmpty() && f.name.toLowerCase(Locale.ROOT).contains(query)) forums.add(ThreadApi.forumJson(data, f, false));
            }
            out.add("autocomplete", threads);
            out.add("autocomplete_forums", forums);
            out.add("autocomplete_keywords", array(keywords.toArray(new String[0])));
            out.add("autocomplete_keywords_specific", new JsonArray());
            out.add("suggest_forums", forums);
            out.add("suggest_keywords", array(keywords.toArray(new String[0])));
        });
    }

    /** A TSearchUser: found "1" with the member, or "0" when m is null. */
    static JsonObject searchUser(ForumData.Member m, ForumData.Member viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("found", m != null ? "1" : "0");
        if (m != null) {
            o.addProperty("uid", m.uid);
            o.addProperty("username", m.username);
            o.addProperty("is_buddy", viewer != null && viewer.buddies.contains(m) ? "1" : "0");
        }
        return o;
    }

    static String[] words(String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        return q.isEmpty() ? new String[0] : q.split("\\s+");
    }

    static boolean matches(String text, String[] words) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String w : words) if (!lower.contains(w)) return false;
        return words.length > 0;
    }

    /** How often the query's words occur in the thread; 0 when one of them is missing. */
    static int score(ForumData.Thread t, String[] words) {
        StringBuilder text = new StringBuilder(t.subject);
        for (ForumData.Post p : t.posts) text.append('\n').append(p.message);
        String lower = text.toString().toLowerCase(Locale.ROOT);
        int score = 0;
        for (String w : words) {
            int n = 0;
            for (int i = lower.indexOf(w); i >= 0; i = lower.indexOf(w, i + w.length())) n++;
            if (n == 0) return 0;
            score += n;
        }
        return score;
    }

    static JsonArray array(String[] items) {
        JsonArray a = new JsonArray();
        for (String s : items) a.add(s);
        return a;
    }
}
