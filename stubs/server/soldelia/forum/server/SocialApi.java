/* The forum server's stand-in (see ForumServer): buddies, blocks, follows and fans, a member's profile as others
   see it (and their own), the follow ranking and the members that a post may tag. */
package soldelia.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class SocialApi {

    private SocialApi() {
    }

    static void register(ForumServer server) {
        ForumData data = server.data;
        server.on("addBuddy", (call, out) -> {
            ForumData.Member m = other(data, call, out, call.get("uid"));
            if (m != null) {
                call.member.buddies.add(m);
                out.addProperty("result", "true");
            }
        });
        server.on("deleteBuddy", (call, out) -> {
            ForumData.Member m = other(data, call, out, call.get("uid"));
            if (m != null && !call.member.buddies.remove(m)) ForumServer.fail(out, m.username + " is not your buddy.");
        });
        server.on("getMyBuddyList", (call, out) -> {
            if (needsLogin(call, out)) return;
            out.add("my_buddylist", memberPage(data, call, new ArrayList<ForumData.Member>(call.member.buddies),
                    "buddies", "total_buddies", "returned_buddies"));
        });
        server.on("addMyBlockUser", (call, out) -> block(data, call, out, call.get("blockedUid"), true));
        server.on("deleteMyBlockUser", (call, out) -> block(data, call, out, call.get("blockedUid"), false));
        server.on("blockUser", (call, out) -> block(data, call, out, call.get("uid"), true));
        server.on("unblockUser", (call, out) -> block(data, call, out, call.get("uid"), false));
        server.on("getMyBlockUserList", (call, out) -> {
            if (needsLogin(call, out)) return;
            JsonArray list = new JsonArray();
            for (ForumData.Member m : call.member.blocks) {
                JsonObject b = MemberApi.authorJson(m);
                b.addProperty("online", data.sessions.containsValue(m) ? "1" : "0");
                b.addProperty("is_blocked", "1");
                list.add(b);
            }
            JsonObject o = new JsonObject();
            o.add("block_list", list);
            o.addProperty("total", String.valueOf(list.size()));
            out.add("my_blocks", o);
        });
        server.on("followUser", (call, out) -> {
            ForumData.Member m = other(data, call, out, call.get("uid"));
            if (m != null && call.member.follows.add(m)) {
                data.notify(m, call.member, "new_fan", null, call.member.username + " follows you", ForumData.profileUrl(call.member));
            }
        });
        server.on("unFollowuser", (call, out) -> {
            ForumData.Member m = other(data, call, out, call.get("uid"));
            if (m != null && !call.member.follows.remove(m)) ForumServer.fail(out, "You don't follow " + m.username + ".");
        });
        server.on("getMyFollows", (call, out) -> {
            if (needsLogin(call, out)) return;
            JsonArray follows = new JsonArray();
            for (ForumData.Member m : call.member.follows) follows.add(followJson(data, m, call.member));
            JsonObject o = new JsonObject();
            o.add("follows", follows);
            o.addProperty("total_follows", String.valueOf(follows.size()));
            out.add("my_followlist", o);
        });
        server.on("getMyFans", (call, out) -> {
            if (needsLogin(call, out)) return;
            JsonArray fans = new JsonArray();
            for (ForumData.Member m : fans(data, call.member)) fans.add(followJson(data, m, call.member));
            JsonObject o = new JsonObject();
            o.add("fans", fans);
            o.addProperty("total_fans", String.valueOf(fans.size()));
            out.add("my_fanlist", o);
        });
        server.on("getTopFollowersMemberList", (call, out) -> {
            // Every member, most followed first (the ranking's header shows the first three).
            List<ForumData.Member> list = new ArrayList<ForumData.Member>(data.members.values());
            list.sort((a, b) -> fans(data, b).size() - fans(data, a).size());
            JsonArray rank = new JsonArray();
            for (ForumData.Member m : list) rank.add(followJson(data, m, call.member));
            out.add("list_follow_rank_member", rank);
        });
        server.on("getUserInfo", (call, out) -> {
            ForumData.Member m = call.get("uid").isEmpty() ? data.memberByName(call.get("username").trim())
                    : data.members.get(call.get("uid"));
            if (m == null) {
                ForumServer.fail(out, "No such member.");
                return;
            }
            JsonObject profile = profileJson(data, m, call.member);
            out.add("member", profile);
            out.add("user_profile", profile);
            out.addProperty("is_buddy", call.member != null && call.member.buddies.contains(m) ? "1" : "0");
        });
        server.on("getMemberInfo", (call, out) -> {
            if (needsLogin(call, out)) return;
            out.add("member", profileJson(data, call.member, call.member));
            // The member's forum shortcuts, as fids: the app's shortcut list is read from here.
            JsonArray quickLink = new JsonArray();
            for (String fid : call.member.shortcuts) quickLink.add(fid);
            out.add("get_quicklink", quickLink);
        });
        server.on("getTagUserList", (call, out) -> {
            // The members that a post may tag: those named in the thread first, then any whose name matches.
            List<ForumData.Member> list = new ArrayList<ForumData.Member>();
            ForumData.Thread t = data.threads.get(call.get("tid"));
            if (t != null) {
                for (ForumData.Post p : t.posts) if (!list.contains(p.author)) list.add(p.author);
            }
            for (ForumData.Member m : data.members.values()) if (!list.contains(m)) list.add(m);
            String keyword = call.get("keyword").trim().toLowerCase();
            JsonArray users = new JsonArray();
            for (ForumData.Member m : list) {
                if (m != call.member && m.username.toLowerCase().contains(keyword)) users.add(MemberApi.authorJson(m));
            }
            out.add("userlist", users);
        });
    }

    /** One page (by the call's page / start and num) of members as TBuddy, under the names that the list's DTO reads. */
    static JsonObject memberPage(ForumData data, ForumServer.Call call, List<ForumData.Member> list, String listName,
            String totalName, String returnedName) {
        int num = Math.max(1, call.getInt("num", ThreadApi.DEFAULT_NUM));
        int page = Math.max(1, call.getInt("page", 1));
        int from = call.from(page, num);
        JsonArray members = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + num); i++) {
            JsonObject b = MemberApi.authorJson(list.get(i));
            b.addProperty("num", String.valueOf(i + 1));
            b.addProperty("grouptitle", list.get(i).uid.equals("1") ? "Moderator" : "Member");
            b.addProperty("online", data.sessions.containsValue(list.get(i)) ? "1" : "0");
            members.add(b);
        }
        JsonObject o = new JsonObject();
        o.addProperty("page", String.valueOf(from / num + 1));
        o.addProperty("from", String.valueOf(from + 1));
        o.addProperty("to", String.valueOf(from + members.size()));
        o.addProperty(totalName, String.valueOf(list.size()));
        o.addProperty(returnedName, String.valueOf(members.size()));
        o.add(listName, members);
        return o;
    }

    /** Answers the "log in first" error when the call carries no member. */
    static boolean needsLogin(ForumServer.Call call, JsonObject out) {
        if (call.member != null) return false;
        ForumServer.fail(out, "Please log in first.");
        return true;
    }

    /** The member with that uid other than the caller, or null with the error answered. */
    static ForumData.Member other(ForumData data, ForumServer.Call call, JsonObject out, String uid) {
        if (needsLogin(call, out)) return null;
        ForumData.Member m = data.members.get(uid.trim());
        if (m == null) {
            ForumServer.fail(out, "No such member.");
        } else if (m == call.member) {
            ForumServer.fail(out, "That is you.");
        } else {
            return m;
        }
        return null;
    }

    static void block(ForumData data, ForumServer.Call call, JsonObject out, String uid, boolean block) {
        ForumData.Member m = other(data, call, out, uid);
        if (m == null) return;
        if (block) {
            call.member.blocks.add(m);
        } else if (!call.member.blocks.remove(m)) {
            ForumServer.fail(out, m.username + " is not blocked.");
        }
    }

    static List<ForumData.Member> fans(ForumData data, ForumData.Member m) {
        List<ForumData.Member> fans = new ArrayList<ForumData.Member>();
        for (ForumData.Member f : data.members.values()) if (f.follows.contains(m)) fans.add(f);
        return fans;
    }

    static JsonObject followJson(ForumData data, ForumData.Member m, ForumData.Member viewer) {
        JsonObject o = MemberApi.authorJson(m);
        o.addProperty("grouptitle", m.uid.equals("1") ? "Moderator" : "Member");
        o.addProperty("total_follows", String.valueOf(fans(data, m).size()));
        boolean followed = viewer != null && viewer.follows.contains(m);
        o.addProperty("has_followed", followed ? "1" : "0");
        o.addProperty("is_follow", followed ? "1" : "0");
        o.addProperty("is_blocked", viewer != null && viewer.blocks.contains(m) ? "1" : "0");
        return o;
    }

    /** A TUserInfo: the member's public profile, with their own details when the viewer is the member. */
    static JsonObject profileJson(ForumData data, ForumData.Member m, ForumData.Member viewer) {
        JsonObject o = MemberApi.memberJson(m, viewer == m);
        o.addProperty("credits", String.valueOf(m.coins));
        o.addProperty("coins", String.valueOf(m.coins));
        int digests = 0;
        for (ForumData.Thread t : data.threads.values()) if (t.author == m && t.digest) digests++;
        o.addProperty("digestposts", String.valueOf(digests));
        o.addProperty("extcredits2", String.valueOf(m.coins));
        o.addProperty("fans_no", String.valueOf(fans(data, m).size()));
        o.addProperty("follow_no", String.valueOf(m.follows.size()));
        o.addProperty("online_status", data.sessions.containsValue(m) ? "1" : "0");
        o.addProperty("allowpm", "1");
        o.addProperty("my_buddy", viewer != null && viewer.buddies.contains(m) ? "1" : "0");
        o.addProperty("my_block", viewer != null && viewer.blocks.contains(m) ? "1" : "0");
        o.addProperty("has_followed", viewer != null && viewer.follows.contains(m) ? "1" : "0");
        // No member has the chat app's account here (the IM service is outside): not activated, with no activation page.
        o.addProperty("nd_im_status", "0");
        JsonArray achieved = new JsonArray();
        for (JsonObject a : PointsApi.achievements(data, m)) if (a.get("achieved").getAsString().equals("1")) achieved.add(a);
        o.add("completed_achievements", achieved);
        o.addProperty("avatar", m.avatar == null ? "" : ThreadApi.attachmentUrl(m.avatar));
        JsonObject overlay = ConfigApi.overlay(m.overlayTab, m.overlayId);
        if (overlay != null) o.add("avatar_overlay", overlay);
        if (viewer == m) {
            o.addProperty("pm_new", String.valueOf(PmApi.unread(data, m)));
            o.addProperty("pm_total", String.valueOf(PmApi.folder(data, m, "inbox", "").size()));
            o.addProperty("pm_max", String.valueOf(PmApi.MAX_PM));
            o.addProperty("bookmarks", String.valueOf(m.bookmarkedThreads.size() + m.bookmarkedPosts.size()));
            o.addProperty("dnd_status", m.dndStatus);
            // Hours not set yet are left out (null to the app, which keeps its own then).
            if (!m.dndFrom.isEmpty()) o.addProperty("dnd_starttime", m.dndFrom);
            if (!m.dndTo.isEmpty()) o.addProperty("dnd_endtime", m.dndTo);
        }
        return o;
    }
}
