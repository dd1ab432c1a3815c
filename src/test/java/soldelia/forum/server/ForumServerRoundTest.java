package soldelia.forum.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import soldelia.forum.testing.ForumServerStandIn;

/**
 * A member's round against the forum server's stand-in, started in-process on port 80 (the tests' hosts file
 * points www.forum.example here), over plain HTTP in the README's API scheme: register, log in, post, reply
 * with an attachment, read; then what members do between them: messages, blocks, follows, subscriptions and their
 * notifications, search, coins.
 */
public class ForumServerRoundTest {

    static final String API = "http://www.forum.example/api/";
    static final String BOUNDARY = "roundBoundary";

    String cookie;
    String setCookie;

    @BeforeClass
    public static void startServer() throws Exception {
        ForumServerStandIn.ensureStarted();
    }

    @Test
    public void registerLogInPostReplyAndRead() throws Exception {
        String name = "carol" + System.nanoTime() % 100000;
        assertEquals("0", call("memberCheckUsernameExistance", "username", name).get("username_existance").getAsString());
        assertOk(call("memberRegister", "username", name, "password", "carol123", "regValue", name + "@forum.example"));
        assertEquals("1", call("memberCheckUsernameExistance", "username", name).get("username_existance").getAsString());

        JsonObject login = call("memberLogin", "type", "username", "username", name, "password", "carol123");
        assertOk(login);
        assertEquals(name, login.getAsJsonObject("member").get("username").getAsString());
        assertTrue(setCookie, setCookie.startsWith("cdb_auth=") && setCookie.contains("Domain=.forum.example"));
        cookie = setCookie.split(";")[0];

        JsonObject created = call("createPost", "fid", "12", "subject", "Round", "content", "First post");
        assertOk(created);
        String tid = created.get("tid").getAsString();
        String firstPid = call("getPostList", "tid", tid).getAsJsonArray("posts").get(0).getAsJsonObject().get("pid").getAsString();

        JsonObject reply = multipart("replyPost", "tid=" + tid, "pid=" + firstPid, "attachments_id=7",
                "content=See [local]7[/local]");
        assertOk(reply);
        assertEquals("2", reply.get("floor").getAsString());

        JsonObject read = call("getPostList", "tid", tid, "page", "1");
        assertEquals("Round", read.getAsJsonObject("thread").get("subject").getAsString());
        JsonArray posts = read.getAsJsonArray("posts");
        assertEquals(2, posts.size());
        JsonObject second = posts.get(1).getAsJsonObject();
        assertEquals(firstPid, second.get("quote_to_pid").getAsString());
        JsonObject attachment = second.getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("See [attach]" + attachment.get("aid").getAsString() + "[/attach]", second.get("message").getAsString());
        assertEquals("PNGDATA", new String(read(new URL(attachment.get("fullpath").getAsString()).openStream()), StandardCharsets.UTF_8));

        JsonObject list = call("getThreadList", "fid", "12", "orderBy", "lastpost", "num", "1");
        assertEquals(tid, list.getAsJsonObject("list_thread").getAsJsonArray("threads").get(0).getAsJsonObject().get("tid").getAsString());
    }

    @Test
    public void loginAndPostingAreRefusedWithoutTheirCredentials() throws Exception {
        assertEquals("-200", status(call("memberLogin", "type", "username", "username", "alice", "password", "wrong")));
        assertEquals("-200", status(call("createPost", "fid", "11", "subject", "x", "content", "y")));
        // The admin has a security question: the password alone is not enough, the answer opens it.
        assertEquals("-200", status(call("memberLogin", "type", "username", "username", "admin", "password", "admin123")));
        assertOk(call("memberLogin", "type", "uid", "username", "1", "password", "admin123",
                "securityQuestionId", "1", "securityAnswer", "Blue"));
        assertOk(call("memberLogin", "type", "phone", "username", "91234567", "password", "alice123"));
        assertEquals("-200", status(call("memberRegister", "username", "alice", "password", "alice123", "regValue", "a@b.example")));
    }

    @Test
    public void aMessageReachesTheInboxUnreadUntilViewedAndLeavesOnlyTheDeletersSide() throws Exception {
        String[] bob = member("bob");
        String[] carol = member("carol");
        cookie = bob[0];
        assertOk(call("sendPm", "sendto", carol[2], "subject", "Hi", "message", "How are you?"));
        assertEquals("-200", status(call("sendPm", "sendto", "nobody" + carol[2], "subject", "Hi", "message", "x")));

        cookie = carol[0];
        JsonObject inbox = call("getPm", "folder", "inbox", "page", "1", "num", "20").getAsJsonObject("pm_list");
        assertEquals("1", inbox.get("unread_pm").getAsString());
        JsonObject pm = inbox.getAsJsonArray("pms").get(0).getAsJsonObject();
        assertEquals(bob[2], pm.get("msgfrom").getAsString());
        assertEquals("1", pm.get("is_new").getAsString());
        assertEquals("1", call("getMemberInfo").getAsJsonObject("member").get("pm_new").getAsString());
        assertEquals("1", call("getNotificationCount").getAsJsonObject("get_notification_count").get("count").getAsString());
        assertEquals(1, call("getPm", "folder", "inbox", "filter", "unread").getAsJsonObject("pm_list").getAsJsonArray("pms").size());

        String pmid = pm.get("id").getAsString();
        assertEquals("How are you?", call("pmView", "pmid", pmid, "folder", "inbox").getAsJsonObject("pm_view").get("message").getAsString());
        assertEquals("0", call("getPm", "folder", "inbox").getAsJsonObject("pm_list").get("unread_pm").getAsString());
        assertEquals(0, call("getPm", "folder", "inbox", "filter", "unread").getAsJsonObject("pm_list").getAsJsonArray("pms").size());
        JsonObject prepare = call("getPmPrepare", "pmid", pmid, "action", "reply").getAsJsonObject("pm_prepare");
        assertEquals("Re: Hi", prepare.get("subject").getAsString());
        assertEquals(bob[2], prepare.get("msgto").getAsString());

        assertOk(call("deletePm", "pmid", pmid, "folder", "track"));
        assertEquals(0, call("getPm", "folder", "inbox").getAsJsonObject("pm_list").getAsJsonArray("pms").size());
        cookie = bob[0];
        assertEquals(pmid, call("getPm", "folder", "track").getAsJsonObject("pm_list").getAsJsonArray("pms").get(0).getAsJsonObject().get("id").getAsString());
        // Only the receiver reports a message.
        assertEquals("-200", status(call("reportPm", "pmid", pmid)));
    }

    @Test
    public void aBlockedMemberCannotMessageNorNotifyTheBlocker() throws Exception {
        String[] bob = member("bob");
        String[] carol = member("carol");
        cookie = carol[0];
        assertOk(call("addMyBlockUser", "blockedUid", bob[1], "fid", "", "tid", ""));
        assertEquals(bob[1], call("getMyBlockUserList").getAsJsonObject("my_blocks").getAsJsonArray("block_list").get(0).getAsJsonObject().get("uid").getAsString());

        cookie = bob[0];
        assertEquals("-200", status(call("sendPm", "sendto", carol[2], "subject", "Hi", "message", "x")));
        assertOk(call("followUser", "uid", carol[1]));
        String tid = call("createPost", "fid", "11", "subject", "Bob's", "content", "text").get("tid").getAsString();

        cookie = carol[0];
        assertEquals(0, call("getNotification").getAsJsonArray("get_notification").size());
        assertEquals("1", call("getMyFans").getAsJsonObject("my_fanlist").get("total_fans").getAsString());
        JsonObject post = call("getPostList", "tid", tid).getAsJsonArray("posts").get(0).getAsJsonObject();
        assertEquals("1", post.get("author_user_blocked").getAsString());

        assertOk(call("deleteMyBlockUser", "blockedUid", bob[1]));
        assertEquals("-200", status(call("deleteMyBlockUser", "blockedUid", bob[1])));
        cookie = bob[0];
        assertOk(call("sendPm", "sendto", carol[2], "subject", "Hi", "message", "again"));
        assertEquals("-200", status(call("followUser", "uid", bob[1])));
    }

    @Test
    public void subscriptionsNotifyRepliesAsSetUntilCountsAreResetAndRead() throws Exception {
        String[] bob = member("bob");
        String[] carol = member("carol");
        String[] dave = member("dave");
        cookie = bob[0];
        String tid = call("createPost", "fid", "21", "subject", "Lenses", "content", "Which one?").get("tid").getAsString();
        cookie = carol[0];
        // Only the thread author's replies count for carol.
        assertOk(call("addMyBookmark", "type", "thread", "tid", tid, "remark", "", "pid", "", "subscribeAuthorOnly", "1"));
        JsonObject bookmarks = call("getMyBookmarkList", "type", "thread").getAsJsonObject("my_bookmarks");
        assertEquals("1", bookmarks.getAsJsonArray("threads").get(0).getAsJsonObject().get("is_subscribe_author_only").getAsString());

        cookie = dave[0];
        assertOk(call("replyPost", "tid", tid, "content", "The 50mm"));
        cookie = bob[0];
        assertOk(call("replyPost", "tid", tid, "content", "Thanks"));

        cookie = carol[0];
        JsonObject all = call("getNotification");
        assertEquals(1, all.getAsJsonArray("get_notification").size());
        JsonObject n = all.getAsJsonArray("get_notification").get(0).getAsJsonObject();
        assertEquals("subscription", n.get("type").getAsString());
        assertEquals(bob[2], n.get("author").getAsString());
        assertEquals("0", n.get("is_read").getAsString());
        assertEquals(0, all.getAsJsonArray("personal_notification").size());

        assertOk(call("resetNotificationCount"));
        assertEquals("0", call("getNotificationCount").getAsJsonObject("get_notification_count").get("count").getAsString());
        assertOk(call("setNotificationReadStatus", "id", n.get("_id").getAsString()));
        assertEquals("1", call("getNotification").getAsJsonArray("get_notification").get(0).getAsJsonObject().get("is_read").getAsString());
        assertEquals("-200", status(call("setNotificationReadStatus", "id", "0")));

        // Subscriptions turned off in the settings: no more notifications.
        assertOk(call("updateNotificationSetting", "pm", "0", "subscribe", "2", "reply", "", "follow", "0", "rank", "0",
                "marketing", "0", "quote", "0", "newFan", "0", "gift", "0", "tagUser", "0"));
        assertEquals("2", call("getNotificationSetting").getAsJsonObject("get_notification_setting").get("sub").getAsString());
        cookie = bob[0];
        assertOk(call("replyPost", "tid", tid, "content", "Anyone else?"));
        cookie = carol[0];
        assertEquals("0", call("getNotificationCount").getAsJsonObject("get_notification_count").get("count").getAsString());

        // Deleting the bookmark ends the subscription.
        assertOk(call("deleteMyBookmark", "type", "thread", "ids", tid));
        assertEquals(0, call("getMyBookmarkList", "type", "thread").getAsJsonObject("my_bookmarks").getAsJsonArray("threads").size());
        assertEquals("-200", status(call("unSubscribeMyBookmark", "tid", tid)));
    }

    @Test
    public void searchFindsThreadsHavingEveryWordWithinTheForumAsked() throws Exception {
        String[] bob = member("bob");
        cookie = bob[0];
        String word = "zq" + bob[1];
        String inNews = call("createPost", "fid", "12", "subject", "Tides " + word, "content", "high water").get("tid").getAsString();
        String inChat = call("createPost", "fid", "11", "subject", "Moon", "content", word + " " + word + " low water").get("tid").getAsString();

        JsonArray found = call("getSearchList_KeywordOnly", "query", "WATER " + word, "orderBy", "most_relevant")
                .getAsJsonObject("list_search_threads").getAsJsonArray("threads");
        assertEquals(2, found.size());
        assertEquals(inChat, found.get(0).getAsJsonObject().get("tid").getAsString());
        JsonArray newest = call("getSearchList_KeywordOnly", "query", word, "orderBy", "newest")
                .getAsJsonObject("list_search_threads").getAsJsonArray("threads");
        assertEquals(inChat, newest.get(0).getAsJsonObject().get("tid").getAsString());
        assertEquals(1, call("getSearchList_KeywordOnly", "query", word + " high").getAsJsonObject("list_search_threads").getAsJsonArray("threads").size());
        JsonArray inForum = call("getSearchList_KeywordOnly", "query", word, "srchfid", "12").getAsJsonObject("list_search_threads").getAsJsonArray("threads");
        assertEquals(1, inForum.size());
        assertEquals(inNews, inForum.get(0).getAsJsonObject().get("tid").getAsString());

        // The query searched most (three times here, unique to this member) leads the hot searches.
        call("getSearchList_KeywordOnly", "query", word);
        assertEquals(word, call("getSearchList_KeywordOnly", "query", "").getAsJsonArray("suggest_keywords").get(0).getAsString());
        assertEquals("tides", call("getSearchSuggestionList_KeywordOnly", "query", "tid").getAsJsonArray("autocomplete_keywords").get(0).getAsString());
        assertEquals(bob[1], call("getSearchList_UserNameOnly", "username", bob[2].toUpperCase()).getAsJsonObject("search_user").get("uid").getAsString());
        assertEquals("0", call("getSearchList_UserNameOnly", "username", "x" + bob[2]).getAsJsonObject("search_user").get("found").getAsString());
    }

    @Test
    public void postingAndRewardedVideosEarnCoinsOnlyAsOftenAsAllowed() throws Exception {
        String[] bob = member("bob");
        cookie = bob[0];
        call("createPost", "fid", "11", "subject", "Coins", "content", "text");
        assertOk(call("rewardAdd", "type", "videoad", "hash", "h"));
        assertEquals("-200", status(call("rewardAdd", "type", "videoad", "hash", "h")));
        assertEquals("false", call("nextRewardTime", "type", "videoad").getAsJsonObject("next_reward_time").get("current_available").getAsString());
        assertEquals(String.valueOf(2 + PointsApi.REWARD_COINS), call("getMemberInfo").getAsJsonObject("member").get("coins").getAsString());
        assertEquals(2, call("getMyCoinsTransactions").getAsJsonObject("my_coin_transaction").getAsJsonArray("income").size());
        JsonObject firstPost = call("getListAchievements", "uid", bob[1]).getAsJsonArray("list_achievements").get(0).getAsJsonObject();
        assertEquals("1", firstPost.get("achieved").getAsString());
        assertFalse(call("getListAchievements", "uid", bob[1]).get("completed_achievement_count").getAsString().equals("0"));
    }

    @Test
    public void aPollTakesOneVoteAMemberWithinItsChoices() throws Exception {
        String[] bob = member("bob");
        String[] carol = member("carol");
        cookie = bob[0];
        String tid = call("createPost", "fid", "22", "subject", "Best game", "content", "Vote!", "poll",
                "{\"polloptionsStr\":\"Chess\\nGo\\nDraughts\\n\",\"multiple\":\"1\",\"maxchoices\":\"2\",\"expiration\":\"3\",\"visiblepoll\":\"1\"}")
                .get("tid").getAsString();
        cookie = carol[0];
        assertEquals("-200", status(call("vote", "fid", "22", "tid", tid, "choices", "1,2,3")));
        assertEquals("-200", status(call("vote", "fid", "22", "tid", tid, "choices", "4")));
        JsonObject poll = call("vote", "fid", "22", "tid", tid, "choices", "1,3").getAsJsonObject("poll");
        assertEquals("1", poll.get("voted").getAsString());
        JsonArray options = poll.getAsJsonArray("polloptions");
        assertEquals("Draughts", options.get(2).getAsJsonObject().get("polloptionvalue").getAsString());
        assertEquals("1", options.get(2).getAsJsonObject().get("votes").getAsString());
        assertEquals("0", options.get(1).getAsJsonObject().get("votes").getAsString());
        assertEquals("50", options.get(0).getAsJsonObject().get("percent").getAsString());
        assertEquals("-200", status(call("vote", "fid", "22", "tid", tid, "choices", "2")));
        assertEquals(tid, call("getMemberJoinedVotes").getAsJsonObject("my_join_polls").getAsJsonArray("threads")
                .get(0).getAsJsonObject().get("tid").getAsString());

        cookie = bob[0];
        JsonObject seen = call("getPostList", "tid", tid).getAsJsonObject("thread").getAsJsonObject("poll");
        assertEquals("0", seen.get("voted").getAsString());
        assertEquals("1", seen.get("voterscount").getAsString());
    }

    @Test
    public void onlyModeratorsHideAndBanAndABannedMemberCannotPost() throws Exception {
        String[] bob = member("bob");
        cookie = bob[0];
        String tid = call("createPost", "fid", "11", "subject", "Spam", "content", "Buy now").get("tid").getAsString();
        String pid = call("getPostList", "tid", tid).getAsJsonArray("posts").get(0).getAsJsonObject().get("pid").getAsString();
        assertEquals("-200", status(call("hiddenPost", "condition", "", "pids", pid, "isHidden", "1")));

        cookie = null;
        assertOk(call("memberLogin", "type", "uid", "username", "1", "password", "admin123", "securityQuestionId", "1", "securityAnswer", "blue"));
        String admin = setCookie.split(";")[0];
        cookie = admin;
        assertOk(call("hiddenPost", "condition", "", "pids", pid, "isHidden", "1"));
        assertEquals("1", call("getPostList", "tid", tid).getAsJsonArray("posts").get(0).getAsJsonObject().get("hidden").getAsString());
        assertOk(call("adminBanMemberByFid", "tid", tid, "pid", pid, "page", "1", "period", "1", "reason", "spam"));

        // Banned in that forum only.
        cookie = bob[0];
        assertEquals("-200", status(call("replyPost", "tid", tid, "content", "More")));
        assertOk(call("createPost", "fid", "12", "subject", "News", "content", "Elsewhere"));

        // Suspended: logged out and refused until released.
        cookie = admin;
        assertOk(call("adminBanMember", "type", "visit", "period", "3", "username", bob[2], "reason", "spam"));
        cookie = bob[0];
        assertEquals("-200", status(call("createPost", "fid", "12", "subject", "News", "content", "Again")));
        cookie = null;
        assertEquals("-200", status(call("memberLogin", "type", "username", "username", bob[2], "password", "secret1")));
        cookie = admin;
        assertOk(call("adminBanMember", "type", "", "period", "", "username", bob[2], "reason", ""));
        cookie = null;
        assertOk(call("memberLogin", "type", "username", "username", bob[2], "password", "secret1"));
    }

    @Test
    public void readingProgressAndReactionsAreEachMembersOwn() throws Exception {
        String[] bob = member("bob");
        String[] carol = member("carol");
        cookie = bob[0];
        String tid = call("createPost", "fid", "11", "subject", "Long read", "content", "Part 1").get("tid").getAsString();
        String second = call("replyPost", "tid", tid, "content", "Part 2").get("pid").getAsString();
        String third = call("replyPost", "tid", tid, "content", "Part 3").get("pid").getAsString();

        cookie = carol[0];
        assertOk(call("viewthread_store_progress", "tid", tid, "pid", second, "position", "0"));
        assertOk(call("viewthread_store_progress", "progress", "{\"multi_progress\":[{\"tid\":\"" + tid + "\",\"pid\":\"" + third + "\"}]}"));
        JsonObject progress = call("get_reading_progress", "uid", carol[1], "tid", tid).getAsJsonArray("progress").get(0).getAsJsonObject();
        assertEquals(third, progress.get("pid").getAsString());
        assertEquals("3", progress.get("floorindex").getAsString());
        assertEquals("-200", status(call("viewthread_store_progress", "tid", tid, "pid", "0", "position", "0")));
        assertOk(call("updatePostReaction", "pid", second, "reaction", "like", "tid", tid));

        cookie = bob[0];
        assertEquals(0, call("get_reading_progress", "uid", bob[1], "tid", tid).getAsJsonArray("progress").size());
        assertEquals("-200", status(call("get_reading_progress", "uid", carol[1], "tid", tid)));
        JsonObject reaction = call("getSinglePost", "tid", tid, "pid", second).getAsJsonObject("post").getAsJsonObject("post_reaction");
        assertEquals("", reaction.get("reaction_by_user").getAsString());
        assertEquals("1", reaction.getAsJsonArray("reaction_list").get(0).getAsJsonObject().get("total").getAsString());

        cookie = carol[0];
        assertOk(call("updatePostReaction", "pid", second, "reaction", "reset", "tid", tid));
        reaction = call("getSinglePost", "tid", tid, "pid", second).getAsJsonObject("post").getAsJsonObject("post_reaction");
        assertEquals("0", reaction.getAsJsonArray("reaction_list").get(0).getAsJsonObject().get("total").getAsString());
    }

    @Test
    public void aForgottenPasswordChangesOnlyThroughTheRightCode() throws Exception {
        String[] bob = member("bob");
        cookie = null;
        assertEquals("-200", status(call("forgotPassword", "username", bob[2], "uid", "", "emailPhone", "other@forum.example")));
        assertOk(call("forgotPassword", "username", bob[2], "uid", "", "emailPhone", bob[2] + "@forum.example"));
        assertEquals("-200", status(call("changePassword", "username", bob[2], "newPassword1", "better12", "newPassword2", "better12")));
        assertEquals("-200", status(call("checkVercode", "emailPhone", bob[2] + "@forum.example", "verCode", "x", "username", bob[2], "uid", "")));
        assertOk(call("memberLogin", "type", "username", "username", bob[2], "password", "secret1"));
        assertEquals("-200", status(call("memberCheckPasswordStrength", "password", "abcdefg")));
        assertOk(call("memberCheckPasswordStrength", "password", "abc123"));
    }

    /** Registers a fresh member and logs them in: their session cookie, uid and name. */
    String[] member(String prefix) throws Exception {
        String name = prefix + System.nanoTime() % 1000000;
        cookie = null;
        assertOk(call("memberRegister", "username", name, "password", "secret1", "regValue", name + "@forum.example"));
        JsonObject login = call("memberLogin", "type", "username", "username", name, "password", "secret1");
        assertOk(login);
        return new String[]{setCookie.split(";")[0], login.getAsJsonObject("member").get("uid").getAsString(), name};
    }

    static String status(JsonObject answer) {
        return answer.getAsJsonObject("status").get("code").getAsString();
    }

    static void assertOk(JsonObject answer) {
        assertEquals(answer.toString(), "1", status(answer));
    }

    JsonObject call(String method, String... params) throws Exception {
        StringBuilder form = new StringBuilder("platform=android");
        for (int i = 0; i < params.length; i += 2) {
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        return post(method, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A multipart call with the given fields and one "attachments" file part. */
    JsonObject multipart(String method, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (String f : fields) {
            String[] kv = f.split("=", 2);
            body.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(kv[0])
                    .append("\"\r\n\r\n").append(kv[1]).append("\r\n");
        }
        body.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"attachments\"; filename=\"a.png\"")
                .append("\r\nContent-Type: image/png\r\n\r\nPNGDATA\r\n--").append(BOUNDARY).append("--\r\n");
        return post(method, "multipart/form-data; boundary=" + BOUNDARY, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    JsonObject post(String method, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, c.getResponseCode());
        setCookie = c.getHeaderField("Set-Cookie");
        return JsonParser.parseString(new String(read(c.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static byte[] read(InputStream in) throws Exception {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            i.transferTo(out);
            return out.toByteArray();
        }
    }
}
