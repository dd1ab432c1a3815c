/* The forum server's stand-in (see ForumServer): private messages between members, in the receiver's inbox
   ("inbox", filtered by "unread") and the sender's sent box ("track"), read, deleted on each side and reported;
   the announcements to everyone ("announce"). */
package soldelia.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class PmApi {

    /** How many messages an inbox holds. */
    static final int MAX_PM = 200;

    private PmApi() {
    }

    static void register(ForumServer server) {
        ForumData data = server.data;
        server.on("getPm", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            String folder = call.get("folder").isEmpty() ? "inbox" : call.get("folder");
            List<ForumData.Pm> list = folder(data, call.member, folder, call.get("filter"));
            int num = Math.max(1, call.getInt("num", ThreadApi.DEFAULT_NUM));
            int page = Math.max(1, call.getInt("page", 1));
            int from = call.from(page, num);
            JsonArray pms = new JsonArray();
            for (int i = from; i < Math.min(list.size(), from + num); i++) pms.add(pmJson(list.get(i), i + 1));
            JsonObject o = new JsonObject();
            o.addProperty("folder", folder);
            o.addProperty("page", String.valueOf(from / num + 1));
            o.addProperty("to", String.valueOf(from + pms.size()));
            o.addProperty("total_pm", String.valueOf(list.size()));
            o.addProperty("returned_pm", String.valueOf(pms.size()));
            o.addProperty("unread_pm", String.valueOf(unread(data, call.member)));
            o.addProperty("max_pm", String.valueOf(MAX_PM));
            o.add("pms", pms);
            JsonArray announcements = new JsonArray();
            if (from == 0 && !folder.equals("track")) {
                for (ForumData.Pm a : data.announcements) announcements.add(pmJson(a, 0));
            }
            o.add("announcements", announcements);
            JsonArray types = new JsonArray();
            types.add(ConfigApi.setting("All", ""));
            types.add(ConfigApi.setting("Unread", "unread"));
            o.add("pm_type", types);
            out.add("pm_list", o);
        });
        server.on("pmView", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            ForumData.Pm pm = find(data, call.member, call.get("pmid"));
            if (pm == null) {
                ForumServer.fail(out, "No such message.");
                return;
            }
            if (pm.to == call.member) pm.isNew = false;
            out.add("pm_view", pmJson(pm, 0));
        });
        server.on("getPmPrepare", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            ForumData.Pm pm = find(data, call.member, call.get("pmid"));
            if (pm == null) {
                ForumServer.fail(out, "No such message.");
                return;
            }
            boolean reply = call.get("action").equals("reply");
            JsonObject o = pmJson(pm, 0);
            o.addProperty("subject", (reply ? "Re: " : "Fw: ") + pm.subject);
            o.addProperty("message", reply ? "[quote]" + pm.from.username + ": " + pm.message + "[/quote]" : pm.message);
            if (reply) {
                o.addProperty("msgto", pm.from.username);
                o.addProperty("msgtoid", pm.from.uid);
            }
            out.add("pm_prepare", o);
        });
        server.on("sendPm", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            List<ForumData.Member> to = new ArrayList<ForumData.Member>();
            for (String name : call.get("sendto").split(",")) {
                if (name.trim().isEmpty()) continue;
                ForumData.Member m = data.memberByName(name.trim());
                if (m == null) {
                    ForumServer.fail(out, "No member is called " + name.trim() + ".");
                    return;
                }
                to.add(m);
            }
            for (String uid : call.get("buddyUids").split(",")) {
                if (data.members.containsKey(uid.trim()) && !to.contains(data.members.get(uid.trim()))) to.add(data.members.get(uid.trim()));
            }
            if (to.isEmpty()) {
                ForumServer.fail(out, "Whom is it for?");
                return;
            }
            if (call.get("message").trim().isEmpty()) {
                ForumServer.fail(out, "The message is needed.");
                return;
            }
            for (ForumData.Member m : to) {
                if (m.blocks.contains(call.member)) {
                    ForumServer.fail(out, m.username + " does not take your messages.");
                    return;
                }
                if (folder(data, m, "inbox", "").size() >= MAX_PM) {
                    ForumServer.fail(out, m.username + "'s inbox is full.");
                    return;
                }
            }
            for (ForumData.Member m : to) {
                ForumData.Pm pm = new ForumData.Pm();
                pm.pmid = String.valueOf(data.nextPmid++);
                pm.from = call.member;
                pm.to = m;
                pm.subject = call.get("subject").trim().isEmpty() ? "(no subject)" : call.get("subject").trim();
                pm.message = call.get("message");
                pm.dateline = ForumData.now();
                data.pms.put(pm.pmid, pm);
                data.notify(m, call.member, "pm", null, call.member.username + " sent you a message");
            }
            out.add("status", ForumServer.status("1", "Message sent."));
        });
        server.on("deletePm", (call, out) -> delete(data, call, out, call.get("pmid")));
        server.on("deletePmIds", (call, out) -> delete(data, call, out, call.get("pmids")));
        server.on("reportPm", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            ForumData.Pm pm = data.pms.get(call.get("pmid"));
            if (pm == null || pm.to != call.member) {
                ForumServer.fail(out, "No such message in your inbox.");
                return;
            }
            pm.reported = true;
        });
    }

    /** deletePm / deletePmIds: takes the messages out of the member's own side only. */
    static void delete(ForumData data, ForumServer.Call call, JsonObject out, String pmids) {
        if (SocialApi.needsLogin(call, out)) return;
        for (String id : pmids.split(",")) {
            ForumData.Pm pm = data.pms.get(id.trim());
            if (pm == null || (pm.to != call.member && pm.from != call.member)) {
                ForumServer.fail(out, "No such message.");
                return;
            }
        }
        for (String id : pmids.split(",")) {
            ForumData.Pm pm = data.pms.get(id.trim());
            if (pm.to == call.member) pm.deletedByTo = true;
            if (pm.from == call.member) pm.deletedByFrom = true;
            if (pm.deletedByTo && pm.deletedByFrom) data.pms.remove(pm.pmid);
        }
    }

    /** A member's messages in a folder, newest first. */
    static List<ForumData.Pm> folder(ForumData data, ForumData.Member m, String folder, String filter) {
        List<ForumData.Pm> list = new ArrayList<ForumData.Pm>();
        if (folder.equals("announce")) {
            list.addAll(data.announcements);
        }
        for (ForumData.Pm pm : data.pms.values()) {
            boolean in = folder.equals("track") ? pm.from == m && !pm.deletedByFrom
                    : folder.equals("inbox") && pm.to == m && !pm.deletedByTo;
            if (in && (!filter.equals("unread") || pm.isNew)) list.add(0, pm);
        }
        return list;
    }

    static int unread(ForumData data, ForumData.Member m) {
        return folder(data, m, "inbox", "unread").size();
    }

    /** The message with that id that the member sent, received or may read as an announcement. */
    static ForumData.Pm find(ForumData data, ForumData.Member m, String pmid) {
        for (ForumData.Pm a : data.announcements) {
            if (a.pmid.equals(pmid)) return a;
        }
        ForumData.Pm pm = data.pms.get(pmid);
        if (pm != null && ((pm.to == m && !pm.deletedByTo) || (pm.from == m && !pm.deletedByFrom))) return pm;
        return null;
    }

    static JsonObject pmJson(ForumData.Pm pm, int num) {
        JsonObject o = new JsonObject();
        o.addProperty("id", pm.pmid);
        o.addProperty("pmid", pm.pmid);
        o.addProperty("num", String.valueOf(num));
        o.addProperty("announce", pm.to == null ? "1" : "0");
        o.addProperty("msgfrom", pm.from.username);
        o.addProperty("msgfromid", pm.from.uid);
        o.addProperty("avatar", pm.from.avatar == null ? "" : ThreadApi.attachmentUrl(pm.from.avatar));
        o.addProperty("msgto", pm.to == null ? "" : pm.to.username);
        o.addProperty("msgtoid", pm.to == null ? "" : pm.to.uid);
        o.addProperty("subject", pm.subject);
        o.addProperty("message", pm.message);
        o.addProperty("message_html", ThreadApi.html(pm.message));
        o.addProperty("dateline", String.valueOf(pm.dateline));
        o.addProperty("is_new", pm.to != null && pm.isNew ? "1" : "0");
        o.addProperty("reportpost_handled", pm.reported ? "1" : "0");
        return o;
    }
}
