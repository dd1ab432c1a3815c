/* The forum server's stand-in (see ForumServer): what is done to posts and threads besides writing them: reading one
   post, its quote and its edit form, the replies that quote it, the latest posts, the thread's images; polls voted;
   reactions to posts and images counted; reports and their handling; reading progress kept; shares and exposures
   counted; and the moderators' acts (hiding posts, highlighting and focusing threads, banning members, removing
   posts and threads, moving threads to the recycle bin and back, caching a thread, removing its posters' avatars,
   messaging its author). */
package soldelia.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PostApi {

    static final String[] REACTIONS = {"like", "dislike"};

    private PostApi() {
    }

    static void register(ForumServer server) {
        ForumData data = server.data;
        server.on("getSinglePost", (call, out) -> {
            ForumData.Post p = post(data, call, out);
            if (p != null) out.add("post", postJson(data, p, call.member));
        });
        server.on("getPostForEdit", (call, out) -> {
            ForumData.Post p = post(data, call, out);
            if (p == null) return;
            if (call.member != p.author) {
                ForumServer.fail(out, "Only the author edits a post.");
                return;
            }
            ForumData.Thread t = data.threads.get(p.tid);
            JsonObject o = postJson(data, p, call.member);
            // The editor takes the post's own BBCode.
            o.addProperty("message", p.message);
            o.addProperty("firstpost", t.posts.get(0) == p ? "1" : "0");
            o.addProperty("subject", t.posts.get(0) == p ? t.subject : "");
            o.addProperty("html_message", ThreadApi.html(p.message));
            out.add("post", o);
            out.add("thread", ThreadApi.threadJson(data, t));
        });
        server.on("quotePost", (call, out) -> {
            ForumData.Post p = post(data, call, out);
            if (p == null) return;
            String quote = "[quote]" + p.author.username + ": " + p.message + "[/quote]";
            out.addProperty("message", quote);
            out.addProperty("html_message", ThreadApi.html(quote));
        });
        server.on("getPostList_withQuotePid", (call, out) -> {
            ForumData.Thread t = data.threads.get(call.get("tid"));
            if (t == null) {
                ForumServer.fail(out, "No such thread.");
                return;
            }
            // The quoted post first (the list's header), then the replies that quote it.
            JsonArray posts = new JsonArray();
            for (int i = 0; i < t.posts.size(); i++) {
                ForumData.Post p = t.posts.get(i);
                if (call.get("quotePid").equals(p.pid) || call.get("quotePid").equals(p.quotePid)) {
                    posts.add(ThreadApi.postJson(data, p, i + 1, call.member));
                }
            }
            JsonObject thread = ThreadApi.postListThread(data, t, call.member);
            thread.addProperty("total", String.valueOf(posts.size()));
            out.add("thread", thread);
            out.add("posts", posts);
        });
        server.on("getViewThreadPolling", (call, out) -> {
            // The thread's latest posts (of one author when asked), for a view that follows it live.
            ForumData.Thread t = data.threads.get(call.get("tid"));
            if (t == null) {
                ForumServer.fail(out, "No such thread.");
                return;
            }
            List<ForumData.Post> list = new ArrayList<ForumData.Post>();
            for (ForumData.Post p : t.posts) {
                if (call.get("authorId").isEmpty() || p.author.uid.equals(call.get("authorId"))) list.add(p);
            }
            JsonArray posts = new JsonArray();
            for (ForumData.Post p : list.subList(Math.max(0, list.size() - ThreadApi.DEFAULT_NUM), list.size())) {
                posts.add(ThreadApi.postJson(data, p, t.posts.indexOf(p) + 1, call.member));
            }
            JsonObject thread = ThreadApi.threadJson(data, t);
            thread.addProperty("total", String.valueOf(list.size()));
            out.add("thread", thread);
            out.add("posts", posts);
        });
        server.on("getThreadImageList", (call, out) -> {
            ForumData.Thread t = data.threads.get(call.get("tid"));
            if (t == null) {
                ForumServer.fail(out, "No such thread.");
                return;
            }
            JsonArray images = new JsonArray();
            for (ForumData.Post p : t.posts) {
                for (ForumData.Attachment a : p.attachments) {
                    if (!a.contentType.startsWith("image/")) continue;
                    String path = ThreadApi.attachmentUrl(a);
                    JsonObject o = reactionJson(p.imageReactions.get(path), call.member);
                    o.addProperty("pid", p.pid);
                    o.addProperty("full_path", path);
                    o.addProperty("thumb_path", path);
                    images.add(o);
                }
            }
            out.add("images", images);
            out.addProperty("total", String.valueOf(images.size()));
        });
        server.on("vote", (call, out) -> {
            ForumData.Thread t = data.threads.get(call.get("tid"));
            if (SocialApi.needsLogin(call, out)) return;
            if (t == null || t.pollJson == null) {
                ForumServer.fail(out, "No such poll.");
                return;
            }
            JsonObject poll = poll(t.pollJson);
            List<String> choices = new ArrayList<String>(Arrays.asList(call.get("choices").split(",")));
            choices.removeIf(String::isEmpty);
            int max = "1".equals(string(poll, "multiple")) ? Math.max(1, parseInt(string(poll, "maxchoices"), options(poll).size())) : 1;
            if (t.pollVotes.containsKey(call.member)) {
                ForumServer.fail(out, "You have voted already.");
            } else if (expired(t, poll)) {
                ForumServer.fail(out, "The poll has closed.");
            } else if (choices.isEmpty() || choices.size() > max) {
                ForumServer.fail(out, "Choose 1 to " + max + " options.");
            } else {
                for (String c : choices) {
                    int i = parseInt(c, 0);
                    if (i < 1 || i > options(poll).size()) {
                        ForumServer.fail(out, "No such option.");
                        return;
                    }
                }
                t.pollVotes.put(call.member, choices);
                out.add("poll", pollJson(t, call.member));
            }
        });
        server.on("updatePostReaction", (call, out) -> {
            ForumData.Post p = data.posts.get(call.get("pid"));
            if (SocialApi.needsLogin(call, out)) return;
            if (p == null) {
                ForumServer.fail(out, "No such post.");
            } else {
                react(p.reactions, call, out);
            }
        });
        server.on("updateImageReaction", (call, out) -> {
            ForumData.Post p = data.posts.get(call.get("pid"));
            if (SocialApi.needsLogin(call, out)) return;
            boolean found = false;
            if (p != null) {
                for (ForumData.Attachment a : p.attachments) found |= ThreadApi.attachmentUrl(a).equals(call.get("fullpath"));
            }
            if (!found) {
                ForumServer.fail(out, "No such image.");
            } else {
                react(p.imageReactions.computeIfAbsent(call.get("fullpath"), k -> new LinkedHashMap<ForumData.Member, String>()), call, out);
            }
        });
        server.on("reportPost", (call, out) -> {
            ForumData.Post p = data.posts.get(call.get("pid"));
            if (SocialApi.needsLogin(call, out)) return;
            if (p == null) {
                ForumServer.fail(out, "No such post.");
            } else if (ConfigApi.reportCategory(call.get("categoryId")) == null) {
                ForumServer.fail(out, "Choose what is wrong with the post.");
            } else {
                ForumData.Report r = new ForumData.Report();
                r.by = call.member;
                r.categoryId = call.get("categoryId");
                r.body = call.get("body");
                p.reports.add(r);
                p.reportHandled = false;
            }
        });
        server.on("setReportPostHandled", (call, out) -> {
            ForumData.Post p = data.posts.get(call.get("pid"));
            if (moderator(call, out)) {
                if (p == null || p.reports.isEmpty()) {
                    ForumServer.fail(out, "That post is not reported.");
                } else {
                    p.reportHandled = true;
                }
            }
        });
        server.on("hiddenPost", (call, out) -> {
            if (!moderator(call, out)) return;
            for (String pid : call.get("pids").split(",")) {
                ForumData.Post p = data.posts.get(pid.trim());
                if (p == null) {
                    ForumServer.fail(out, "No such post.");
                    return;
                }
            }
            for (String pid : call.get("pids").split(",")) data.posts.get(pid.trim()).hidden = call.get("isHidden").equals("1");
        });
        server.on("adminHighlightThread", (call, out) -> {
            ForumData.Thread t = data.threads.get(call.get("tid"));
            if (!moderator(call, out)) return;
            if (t == null) {
                ForumServer.fail(out, "No such thread.");
            } else {
                t.highlight = call.get("color");
            }
        });
        server.on("admin_move_focus_thread", (call, out) -> {
            ForumData.Thread t = data.threads.get(call.get("tid"));
            if (!moderator(call, out)) return;
            if (t == null) {
                ForumServer.fail(out, "No such thread.");
            } else {
                t.focus = call.get("isFocus").equals("1");
            }
        });
        server.on("adminBanMember", (call, out) -> {
            ForumData.Member m = data.memberByName(call.get("username").trim());
            if (!moderator(call, out)) return;
            if (m == null || m.moderator()) {
                ForumServer.fail(out, "No such member to ban.");
                return;
            }
            m.banType = call.get("type");
            m.bannedUntil = m.banType.isEmpty() ? 0 : ForumData.now() + 86400L * parseInt(call.get("period"), 1);
            if (m.banType.equals("visit")) data.sessions.values().removeIf(s -> s == m);
        });
        server.on("adminBanMemberByFid", (call, out) -> {
            ForumData.Post p = data.posts.get(call.get("pid"));
            if (!moderator(call, out)) return;
            if (p == null || !p.tid.equals(call.get("tid")) || p.author.moderator()) {
                ForumServer.fail(out, "No such post to ban its author.");
                return;
            }
            p.author.fidBans.put(data.threads.get(p.tid).fid, ForumData.now() + 86400L * parseInt(call.get("period"), 1));
        });
        server.on("adminBanPost", (call, out) -> {
            // The posts' authors are banned from posting anywhere, for the longest ban there is.
            if (!moderator(call, out)) return;
            List<ForumData.Member> authors = new ArrayList<ForumData.Member>();
            for (String pid : call.get("pids").split(",")) {
                ForumData.Post p = data.posts.get(pid.trim());
                if (p == null || p.author.moderator()) {
                    ForumServer.fail(out, "No such post to ban its author.");
                    return;
                }
                authors.add(p.author);
            }
            for (ForumData.Member m : authors) {
                m.banType = "post";
                m.bannedUntil = ForumData.now() + 86400L * parseInt(ConfigApi.BAN_DAYS[ConfigApi.BAN_DAYS.length - 1], 1);
            }
        });
        server.on("adminRemove", (call, out) -> {
            // The member's post goes; its thread too when it is the first post.
            ForumData.Post p = moderatorsPost(data, call, out);
            if (p == null) return;
            ForumData.Thread t = data.threads.get(p.tid);
            if (!p.author.uid.equals(call.get("uid"))) {
                ForumServer.fail(out, "That post is not the member's.");
            } else if (t.posts.get(0) == p) {
                data.threads.remove(t.tid);
                for (ForumData.Post gone : t.posts) data.posts.remove(gone.pid);
                for (ForumData.Member m : data.members.values()) {
                    m.bookmarkedThreads.remove(t);
                    m.bookmarkedPosts.removeAll(t.posts);
                    m.subscriptions.remove(t.tid);
                    m.progress.remove(t.tid);
                }
            } else {
                t.posts.remove(p);
                data.posts.remove(p.pid);
                for (ForumData.Member m : data.members.values()) m.bookmarkedPosts.remove(p);
            }
        });
        server.on("adminMoveAway", (call, out) -> {
            // The thread (with type "all": every thread of its author) goes to the recycle bin.
            ForumData.Thread t = data.threads.get(call.get("tid"));
            if (!moderator(call, out)) return;
            if (t == null || !t.author.uid.equals(call.get("uid"))) {
                ForumServer.fail(out, "No such thread of that member.");
                return;
            }
            for (ForumData.Thread other : data.threads.values()) {
                if (other == t || (call.get("type").equals("all") && other.author == t.author)) other.fid = ForumData.RECYCLE_FID;
            }
        });
        server.on("adminCachedThread", (call, out) -> {
            ForumData.Post p = moderatorsPost(data, call, out);
            if (p == null) return;
            ForumData.Thread t = data.threads.get(p.tid);
            t.cached = new ArrayList<String>();
            for (ForumData.Post each : t.posts) t.cached.add(each.author.username + ": " + each.message);
        });
        server.on("adminRemoveAllAvatarsInThread", (call, out) -> {
            ForumData.Thread t = data.threads.get(call.get("tid"));
            if (!moderator(call, out)) return;
            if (t == null) {
                ForumServer.fail(out, "No such thread.");
                return;
            }
            for (ForumData.Post p : t.posts) p.author.avatar = null;
        });
        server.on("adminSendMessage", (call, out) -> {
            // A moderator's message on the private channel: a message to the thread's author.
            ForumData.Thread t = data.threads.get(call.get("tid"));
            if (!moderator(call, out)) return;
            if (t == null) {
                ForumServer.fail(out, "No such thread.");
            } else if (!call.get("channel").equals("private")) {
                ForumServer.fail(out, "No such channel.");
            } else if (call.get("message").trim().isEmpty()) {
                ForumServer.fail(out, "The message is needed.");
            } else {
                ForumData.Pm pm = new ForumData.Pm();
                pm.pmid = String.valueOf(data.nextPmid++);
                pm.from = call.member;
                pm.to = t.author;
                pm.subject = t.subject;
                pm.message = call.get("message");
                pm.dateline = ForumData.now();
                data.pms.put(pm.pmid, pm);
                data.notify(t.author, call.member, "pm", t, call.member.username + " sent you a message");
            }
        });
        server.on("adminUnAdminChecking", (call, out) -> {
            // The thread is back in the forum, out of the recycle bin.
            ForumData.Thread t = data.threads.get(call.get("tid"));
            ForumData.Forum f = data.forums.get(call.get("fid"));
            if (!moderator(call, out)) return;
            if (t == null || f == null) {
                ForumServer.fail(out, "No such thread or forum.");
            } else {
                t.fid = f.fid;
            }
        });
        server.on("get_reading_progress", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            if (!call.get("uid").isEmpty() && !call.get("uid").equals(call.member.uid)) {
                ForumServer.fail(out, "That is another member's.");
                return;
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String[]> e : call.member.progress.entrySet()) {
                if (!call.get("tid").isEmpty() && !call.get("tid").equals(e.getKey())) continue;
                ForumData.Thread t = data.threads.get(e.getKey());
                ForumData.Post p = data.posts.get(e.getValue()[0]);
                JsonObject o = new JsonObject();
                o.addProperty("uid", call.member.uid);
                o.addProperty("tid", e.getKey());
                o.addProperty("pid", e.getValue()[0]);
                o.addProperty("floorindex", String.valueOf(t.posts.indexOf(p) + 1));
                o.addProperty("created", e.getValue()[1]);
                o.addProperty("updated", e.getValue()[2]);
                o.addProperty("lastplatform", "android");
                list.add(o);
            }
            out.add("progress", list);
        });
        server.on("viewthread_store_progress", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            List<String[]> pairs = new ArrayList<String[]>();
            if (!call.get("progress").isEmpty()) {
                JsonElement multi = JsonParser.parseString(call.get("progress")).getAsJsonObject().get("multi_progress");
                if (multi != null) {
                    for (JsonElement e : multi.getAsJsonArray()) {
                        pairs.add(new String[]{string(e.getAsJsonObject(), "tid"), string(e.getAsJsonObject(), "pid")});
                    }
                }
            } else {
                pairs.add(new String[]{call.get("tid"), call.get("pid")});
            }
            for (String[] pair : pairs) {
                ForumData.Post p = data.posts.get(pair[1]);
                if (p == null || !p.tid.equals(pair[0])) {
                    ForumServer.fail(out, "No such post.");
                    return;
                }
            }
            String now = String.valueOf(ForumData.now());
            for (String[] pair : pairs) {
                String[] old = call.member.progress.remove(pair[0]);
                call.member.progress.put(pair[0], new String[]{pair[1], old == null ? now : old[1], now});
            }
        });
        server.on("calculate_share", (call, out) -> {
            ForumData.Thread t = data.threads.get(call.get("tid"));
            if (t == null) {
                ForumServer.fail(out, "No such thread.");
                return;
            }
            t.shares++;
            JsonObject d = new JsonObject();
            d.addProperty("share_count", String.valueOf(t.shares));
            out.add("data", d);
            out.addProperty("share_count", String.valueOf(t.shares));
        });
        server.on("setThreadExposure", (call, out) -> {
            for (String tid : call.get("tids").split(",")) {
                ForumData.Thread t = data.threads.get(tid.trim());
                if (t != null) t.exposures++;
            }
        });
    }

    /** The post that the call's tid and pid name, or null with the error answered. */
    static ForumData.Post post(ForumData data, ForumServer.Call call, JsonObject out) {
        ForumData.Post p = data.posts.get(call.get("pid"));
        if (p == null || (!call.get("tid").isEmpty() && !p.tid.equals(call.get("tid")))) {
            ForumServer.fail(out, "No such post.");
            return null;
        }
        return p;
    }

    static JsonObject postJson(ForumData data, ForumData.Post p, ForumData.Member viewer) {
        ForumData.Thread t = data.threads.get(p.tid);
        JsonObject o = ThreadApi.postJson(data, p, t.posts.indexOf(p) + 1, viewer);
        o.addProperty("subject", t.subject);
        o.addProperty("fid", t.fid);
        return o;
    }

    /** The post that the call's tid and pid name, for a moderator; or null with the error answered. */
    static ForumData.Post moderatorsPost(ForumData data, ForumServer.Call call, JsonObject out) {
        return moderator(call, out) ? post(data, call, out) : null;
    }

    static boolean moderator(ForumServer.Call call, JsonObject out) {
        if (SocialApi.needsLogin(call, out)) return false;
        if (call.member.moderator()) return true;
        ForumServer.fail(out, "Only a moderator may do that.");
        return false;
    }

    /** Whether the member may not post in that forum now (a site-wide or a forum ban). */
    static boolean banned(ForumData.Member m, String fid) {
        long now = ForumData.now();
        Long fidBan = m.fidBans.get(fid);
        return (!m.banType.isEmpty() && m.bannedUntil > now) || (fidBan != null && fidBan > now);
    }

    /** Sets or ("reset") takes back the call's member's reaction. */
    static void react(Map<ForumData.Member, String> reactions, ForumServer.Call call, JsonObject out) {
        String reaction = call.get("reaction");
        if (reaction.equals("reset")) {
            reactions.remove(call.member);
        } else if (Arrays.asList(REACTIONS).contains(reaction)) {
            reactions.put(call.member, reaction);
        } else {
            ForumServer.fail(out, "No such reaction.");
        }
    }

    /** A TPostReaction (or the reaction part of a TImage): each reaction's total and the viewer's own. */
    static JsonObject reactionJson(Map<ForumData.Member, String> reactions, ForumData.Member viewer) {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        for (String type : REACTIONS) {
            int total = 0;
            if (reactions != null) for (String r : reactions.values()) if (r.equals(type)) total++;
            JsonObject e = new JsonObject();
            e.addProperty("type", type);
            e.addProperty("total", String.valueOf(total));
            list.add(e);
        }
        String own = reactions == null || viewer == null ? null : reactions.get(viewer);
        o.addProperty("reaction_by_user", own == null ? "" : own);
        o.add("reaction_list", list);
        return o;
    }

    /** A TPoll from the poll that createPost stored, with its votes counted. */
    static JsonObject pollJson(ForumData.Thread t, ForumData.Member viewer) {
        JsonObject poll = poll(t.pollJson);
        List<String> options = options(poll);
        int[] votes = new int[options.size()];
        for (List<String> choices : t.pollVotes.values()) for (String c : choices) votes[parseInt(c, 1) - 1]++;
        int total = 0;
        for (int v : votes) total += v;
        JsonArray list = new JsonArray();
        for (int i = 0; i < options.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("polloptionid", String.valueOf(i + 1));
            o.addProperty("id", String.valueOf(i + 1));
            o.addProperty("displayorder", String.valueOf(i));
            o.addProperty("polloptionvalue", options.get(i));
            o.addProperty("value", options.get(i));
            o.addProperty("votes", String.valueOf(votes[i]));
            o.addProperty("percent", String.valueOf(total == 0 ? 0 : votes[i] * 100 / total));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("multiple", "1".equals(string(poll, "multiple")) ? "1" : "0");
        o.addProperty("maxchoices", "1".equals(string(poll, "multiple")) ? string(poll, "maxchoices") : "1");
        o.addProperty("expiration", string(poll, "expiration"));
        o.addProperty("visiblepoll", string(poll, "visiblepoll"));
        o.addProperty("enabled", expired(t, poll) ? "0" : "1");
        o.addProperty("voted", viewer != null && t.pollVotes.containsKey(viewer) ? "1" : "0");
        o.addProperty("voterscount", String.valueOf(t.pollVotes.size()));
        o.add("polloptions", list);
        return o;
    }

    /** The poll that createPost got (a TPoll's JSON); empty when it is not one. */
    static JsonObject poll(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** The options, one a line in polloptionsStr (as PostCreateFragment sends them). */
    static List<String> options(JsonObject poll) {
        List<String> options = new ArrayList<String>();
        for (String line : string(poll, "polloptionsStr").split("\n")) if (!line.trim().isEmpty()) options.add(line.trim());
        return options;
    }

    /** A poll closes after its "expiration" in days (0 or none: never). */
    static boolean expired(ForumData.Thread t, JsonObject poll) {
        int days = parseInt(string(poll, "expiration"), 0);
        return days > 0 && ForumData.now() > t.dateline + 86400L * days;
    }

    static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
