/* The forum server's stand-in (see ForumServer): a member's notifications (made by ForumData.notify: messages,
   quotes, replies in subscribed threads, new threads of followed members, new fans; those of a post or a fan carry
   the url that the app opens: the thread at the post, the fan's profile), their unseen counts (all and personal,
   cleared by the reset calls) and read state; the notification, do-not-disturb and remote settings, and the push
   token. */
package soldelia.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class NotificationApi {

    /** updateNotificationSetting's parameters, in the order of ForumData.NOTIFICATION_SETTINGS. */
    static final String[] SETTING_PARAMS = {"pm", "subscribe", "follow", "rank", "marketing", "quote", "newFan", "gift", "tagUser"};

    private NotificationApi() {
    }

    static void register(ForumServer server) {
        ForumData data = server.data;
        server.on("getNotification", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            JsonArray all = new JsonArray();
            JsonArray personal = new JsonArray();
            for (ForumData.Notification n : call.member.notifications) {
                all.add(notificationJson(data, n));
                if (ForumData.PERSONAL_TYPES.contains(n.type)) personal.add(notificationJson(data, n));
            }
            out.add("get_notification", all);
            out.add("personal_notification", personal);
            out.add("get_notification_count", count(call.member, false));
            out.addProperty("personal_notification_count", count(call.member, true).get("count").getAsString());
        });
        server.on("getNotificationCount", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            out.add("get_notification_count", count(call.member, false));
            out.addProperty("personal_notification_count", count(call.member, true).get("count").getAsString());
        });
        server.on("resetNotificationCount", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            for (ForumData.Notification n : call.member.notifications) n.seen = true;
        });
        server.on("resetPersonalNotificationCount", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            for (ForumData.Notification n : call.member.notifications) {
                if (ForumData.PERSONAL_TYPES.contains(n.type)) n.seen = true;
            }
        });
        // The push that announces a notification carries its id as the message id.
        server.on("setNotificationReadStatus", (call, out) -> markRead(call, out, call.get("id")));
        server.on("setNotificationReadStatusFromMessageId", (call, out) -> markRead(call, out, call.get("messageId")));
        server.on("getNotificationSetting", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            JsonObject o = new JsonObject();
            for (String name : ForumData.NOTIFICATION_SETTINGS) o.addProperty(name, call.member.notificationSetting.get(name));
            out.add("get_notification_setting", o);
        });
        server.on("updateNotificationSetting", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            for (int i = 0; i < SETTING_PARAMS.length; i++) {
                String value = call.get(SETTING_PARAMS[i]);
                if (value.equals("0") || value.equals("2")) call.member.notificationSetting.put(ForumData.NOTIFICATION_SETTINGS[i], value);
            }
        });
        server.on("updateDND", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            call.member.dndStatus = call.get("enable").equals("1") ? "1" : "0";
            if (!call.get("from").isEmpty()) call.member.dndFrom = call.get("from");
            if (!call.get("to").isEmpty()) call.member.dndTo = call.get("to");
        });
        server.on("getRemoteSettings", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            JsonObject o = new JsonObject();
            o.addProperty("watermark", call.member.watermark);
            out.add("remote_settings", o);
        });
        server.on("updateRemoteSetting", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            call.member.watermark = call.get("watermark").equals("1") ? "1" : "0";
        });
        server.on("logToken", (call, out) -> {
            if (call.member != null) call.member.deviceToken = call.get("deviceToken");
        });
    }

    static void markRead(ForumServer.Call call, JsonObject out, String id) {
        if (SocialApi.needsLogin(call, out)) return;
        for (ForumData.Notification n : call.member.notifications) {
            if (n.id.equals(id)) {
                n.read = true;
                n.seen = true;
                return;
            }
        }
        ForumServer.fail(out, "No such notification.");
    }

    /** A TCount: how many of the member's (personal) notifications are not seen yet. */
    static JsonObject count(ForumData.Member m, boolean personal) {
        int count = 0;
        for (ForumData.Notification n : m.notifications) {
            if (!n.seen && (!personal || ForumData.PERSONAL_TYPES.contains(n.type))) count++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", String.valueOf(count));
        return o;
    }

    static JsonObject notificationJson(ForumData data, ForumData.Notification n) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", n.id);
        o.addProperty("type", n.type);
        o.addProperty("author", n.author == null ? "" : n.author.username);
        o.addProperty("authorid", n.author == null ? "" : n.author.uid);
        o.addProperty("datetime", String.valueOf(n.dateline));
        o.addProperty("tid", n.tid);
        o.addProperty("fid", n.fid);
        ForumData.Forum f = data.forums.get(n.fid);
        o.addProperty("fname", f == null ? "" : f.name);
        ForumData.Thread t = n.type.equals("pm") ? null : data.threads.get(n.tid);
        o.addProperty("replies", t == null ? "0" : String.valueOf(t.posts.size() - 1));
        o.addProperty("push_title", n.type);
        o.addProperty("push_content", n.message);
        o.addProperty("default_message", n.message);
        o.addProperty("is_read", n.read ? "1" : "0");
        o.addProperty("url", n.url);
        return o;
    }
}
