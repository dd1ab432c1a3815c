/* The forum server's stand-in (see ForumServer): a member's coins (earned by posting and by rewarded videos,
   one every REWARD_INTERVAL seconds) and their history, the redeem store's items, bought or given to a buddy for
   coins, the gifts a member received and opens, the achievements reckoned from what a member did (dated when first
   found reached), and the tutorials they finished. */
package soldelia.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class PointsApi {

    static final int REWARD_COINS = 5;
    static final long REWARD_INTERVAL = 600;

    /** The achievements: id, name and how many of the counted things reach it. */
    static final String[][] ACHIEVEMENTS = {{"1", "First post", "1"}, {"2", "Chatterbox", "10"},
            {"3", "First fan", "1"}, {"4", "Collector", "5"}};

    private PointsApi() {
    }

    static void register(ForumServer server) {
        ForumData data = server.data;
        server.on("getListAchievements", (call, out) -> {
            ForumData.Member m = call.get("uid").isEmpty() ? call.member : data.members.get(call.get("uid"));
            if (m == null) {
                ForumServer.fail(out, call.member == null ? "Please log in first." : "No such member.");
                return;
            }
            JsonArray list = new JsonArray();
            int completed = 0;
            for (JsonObject a : achievements(data, m)) {
                list.add(a);
                if (a.get("achieved").getAsString().equals("1")) completed++;
            }
            out.addProperty("completed_achievement_count", String.valueOf(completed));
            out.addProperty("progressing_achievement_count", String.valueOf(list.size() - completed));
            out.addProperty("completed_percentage", String.valueOf(completed * 100 / list.size()));
            out.add("list_achievements", list);
        });
        server.on("getMyCoinsTransactions", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            JsonArray income = new JsonArray();
            JsonArray expense = new JsonArray();
            for (ForumData.Transaction t : call.member.transactions) {
                JsonObject o = new JsonObject();
                o.addProperty("dateline", String.valueOf(t.dateline));
                o.addProperty("reason", t.reason);
                o.addProperty("thread", t.thread);
                o.addProperty("sign", t.value > 0 ? "+" : "-");
                o.addProperty("value", String.valueOf(Math.abs(t.value)));
                o.addProperty("score", String.valueOf(Math.abs(t.value)));
                (t.value > 0 ? income : expense).add(o);
            }
            JsonObject o = new JsonObject();
            o.add("income", income);
            o.add("expense", expense);
            out.add("my_coin_transaction", o);
        });
        server.on("nextRewardTime", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            JsonObject o = new JsonObject();
            o.addProperty("current_available", ForumData.now() >= call.member.nextReward ? "true" : "false");
            o.addProperty("available_time", Math.max(call.member.nextReward, ForumData.now()));
            out.add("next_reward_time", o);
        });
        server.on("rewardAdd", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            if (ForumData.now() < call.member.nextReward) {
                ForumServer.fail(out, "The next reward comes later.");
                return;
            }
            call.member.nextReward = ForumData.now() + REWARD_INTERVAL;
            data.addCoins(call.member, REWARD_COINS, "Rewarded video", null);
        });
        server.on("redeemListTypeItems", (call, out) -> {
            JsonArray list = new JsonArray();
            for (ForumData.RedeemItem r : data.redeemItems.values()) {
                if (!call.get("type").isEmpty() && !call.get("type").equals("all") && !call.get("type").equals(r.type)) continue;
                list.add(itemJson(r, call.member));
            }
            out.add("list_type_redeems", list);
        });
        server.on("redeemGetDetails", (call, out) -> {
            ForumData.RedeemItem r = data.redeemItems.get(call.get("redeemId"));
            if (r == null) {
                ForumServer.fail(out, "No such item.");
                return;
            }
            JsonObject o = itemJson(r, call.member);
            o.addProperty("redeem_desc", r.name + ", for " + r.credit + " coins" + (r.giving ? "; it may be given." : "."));
            out.add("get_redeem_details", o);
        });
        server.on("redeemItem", (call, out) -> {
            // The member buys the item for themself: it is theirs, as an opened gift from themself.
            ForumData.RedeemItem r = item(data, call, out);
            if (r == null) return;
            if (!gifts(call.member, r.redeemid).isEmpty()) {
                ForumServer.fail(out, "You hold " + r.name + " already.");
                return;
            }
            buy(data, call.member, call.member, r, out);
        });
        server.on("redeemDonate", (call, out) -> {
            ForumData.RedeemItem r = item(data, call, out);
            if (r == null) return;
            ForumData.Member to = SocialApi.other(data, call, out, call.get("uid"));
            if (to == null) return;
            if (!r.giving) {
                ForumServer.fail(out, r.name + " may not be given.");
                return;
            }
            if (!buy(data, call.member, to, r, out)) return;
            data.notify(to, call.member, "gift", null, call.member.username + " sent you " + r.name);
            out.add("status", ForumServer.status("1", r.name + " sent to " + to.username + "."));
        });
        server.on("redeemListRecipients", (call, out) -> {
            // Whom the member may give to: their buddies.
            if (SocialApi.needsLogin(call, out)) return;
            out.add("list_redeem_recipients", SocialApi.memberPage(data, call, new ArrayList<ForumData.Member>(call.member.buddies),
                    "recipients", "totalRecipients", "returnedRecipients"));
        });
        server.on("redeemGifts", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            JsonArray list = new JsonArray();
            for (ForumData.Gift g : gifts(call.member, call.get("redeemId"))) {
                JsonObject o = new JsonObject();
                o.addProperty("redeemid", g.item.redeemid);
                o.addProperty("name", g.item.name);
                o.addProperty("uid", g.from.uid);
                o.addProperty("username", g.from.username);
                o.addProperty("message", g.message);
                o.addProperty("opened", g.opened ? "1" : "0");
                list.add(o);
            }
            out.add("list_gifts", list);
        });
        server.on("redeemOpenGift", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            List<ForumData.Gift> gifts = gifts(call.member, call.get("redeemId"));
            if (gifts.isEmpty()) {
                ForumServer.fail(out, "No such gift.");
                return;
            }
            for (ForumData.Gift g : gifts) g.opened = true;
        });
        server.on("finishTutorial", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            call.member.tutorials.add(call.get("tutorial"));
        });
    }

    /** A TRedeemStoreTypeItem (and the common part of a TRedeemStoreDetails): redeemed when the member holds one. */
    static JsonObject itemJson(ForumData.RedeemItem r, ForumData.Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("redeemid", r.redeemid);
        o.addProperty("typeid", r.type);
        o.addProperty("type", r.type);
        o.addProperty("name", r.name);
        o.addProperty("credit", String.valueOf(r.credit));
        o.addProperty("redeem_status", "OPEN");
        o.addProperty("giving", r.giving ? "1" : "0");
        o.addProperty("personal", "1");
        o.addProperty("redeemed", m != null && !gifts(m, r.redeemid).isEmpty() ? "1" : "0");
        return o;
    }

    /** The item that the call's redeemId names, for a member; or null with the error answered. */
    static ForumData.RedeemItem item(ForumData data, ForumServer.Call call, JsonObject out) {
        if (SocialApi.needsLogin(call, out)) return null;
        ForumData.RedeemItem r = data.redeemItems.get(call.get("redeemId"));
        if (r == null) ForumServer.fail(out, "No such item.");
        return r;
    }

    /** The member pays the item's coins and it goes to the receiver (opened when it is the member's own); false, with
     * "redeem_credit_not_enough" answered, when the member lacks the coins. */
    static boolean buy(ForumData data, ForumData.Member m, ForumData.Member to, ForumData.RedeemItem r, JsonObject out) {
        if (m.coins < r.credit) {
            out.add("status", ForumServer.status("redeem_credit_not_enough", "You need " + r.credit + " coins for " + r.name + "."));
            return false;
        }
        data.addCoins(m, -r.credit, "Redeem " + r.name, null);
        ForumData.Gift g = new ForumData.Gift();
        g.item = r;
        g.from = m;
        g.message = "";
        g.opened = to == m;
        to.gifts.add(g);
        return true;
    }

    static List<ForumData.Gift> gifts(ForumData.Member m, String redeemId) {
        List<ForumData.Gift> list = new ArrayList<ForumData.Gift>();
        for (ForumData.Gift g : m.gifts) if (g.item.redeemid.equals(redeemId)) list.add(g);
        return list;
    }

    /** How far a member got in each achievement. */
    static List<JsonObject> achievements(ForumData data, ForumData.Member m) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (String[] a : ACHIEVEMENTS) {
            int aim = Integer.parseInt(a[2]);
            int achievers = 0;
            for (ForumData.Member other : data.members.values()) if (progress(data, other, a[0]) >= aim) achievers++;
            int progress = progress(data, m, a[0]);
            JsonObject o = new JsonObject();
            o.addProperty("id", a[0]);
            o.addProperty("name", a[1]);
            o.addProperty("aim", a[2]);
            o.addProperty("progress_count", String.valueOf(Math.min(progress, aim)));
            o.addProperty("achieve_count", a[2]);
            o.addProperty("achieved", progress >= aim ? "1" : "0");
            if (progress >= aim) {
                long at = m.achievedAt.computeIfAbsent(a[0], id -> ForumData.now());
                o.addProperty("achieve_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(at * 1000)));
            }
            o.addProperty("active", "1");
            o.addProperty("achieved_user_count", String.valueOf(achievers));
            list.add(o);
        }
        return list;
    }

    static int progress(ForumData data, ForumData.Member m, String id) {
        switch (id) {
            case "1": case "2": return m.posts;
            case "3": return SocialApi.fans(data, m).size();
            default: return m.bookmarkedThreads.size() + m.bookmarkedPosts.size();
        }
    }
}
