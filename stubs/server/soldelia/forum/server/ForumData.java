/* The forum server's stand-in (see ForumServer): its in-memory data, with the seed that the README names
   (forum groups and forums, two members, a welcome thread). */
package soldelia.forum.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class ForumData {

    static class Member {
        String uid, username, password, email, phone;
        String questionId = "0", answer = "";
        long regdate;
        /** The member's latest call or login, and the time online before it: from each login to the latest call (seconds). */
        long lastvisit, online;
        int posts;
        /** Whether the email or phone given at registration was verified (the seed's are). */
        boolean verified;
        final Set<Member> buddies = new LinkedHashSet<Member>();
        final Set<Member> blocks = new LinkedHashSet<Member>();
        final Set<Member> follows = new LinkedHashSet<Member>();
        final List<Thread> bookmarkedThreads = new ArrayList<Thread>();
        final List<Post> bookmarkedPosts = new ArrayList<Post>();
        /** The bookmarked threads whose replies are notified: tid to "1" when only the author's count. */
        final Map<String, String> subscriptions = new LinkedHashMap<String, String>();
        final List<Notification> notifications = new ArrayList<Notification>();
        /** Notification setting per type ("0": on, "2": off), under the names of TNotificationSetting. */
        final Map<String, String> notificationSetting = new LinkedHashMap<String, String>();
        String watermark = "1", dndStatus = "0", dndFrom = "", dndTo = "", deviceToken = "";
        int coins;
        final List<Transaction> transactions = new ArrayList<Transaction>();
        final List<Gift> gifts = new ArrayList<Gift>();
        final Set<String> tutorials = new LinkedHashSet<String>();
        /** When each achievement was first found reached (seconds), by achievement id. */
        final Map<String, Long> achievedAt = new LinkedHashMap<String, Long>();
        /** When the next rewarded video may be claimed (seconds). */
        long nextReward;
        /** Reading progress: tid to {pid, created, updated}. */
        final Map<String, String[]> progress = new LinkedHashMap<String, String[]>();
        /** The forums on the member's home (fids, in order). */
        final List<String> shortcuts = new ArrayList<String>();
        Attachment avatar;
        String overlayTab = "", overlayId = "";
        /** Banned ("post": from posting, "visit": from logging in too) until (seconds), site-wide; and from posting per forum. */
        String banType = "";
        long bannedUntil;
        final Map<String, Long> fidBans = new LinkedHashMap<String, Long>();
        /** The verification code last sent to the member (forgotten or new password), "" when none. */
        String verCode = "";
        boolean verCodeChecked;
        /** Made by the server, not registered: its first password is set without a code. */
        boolean quickgen;

        boolean moderator() {
            return uid.equals("1");
        }
    }

    static class Pm {
        String pmid, subject, message;
        /** to is null for an announcement to everyone. */
        Member from, to;
        long dateline;
        boolean isNew = true, deletedByFrom, deletedByTo, reported;
    }

    static class Notification {
        /** url: the page that the app opens for it (the thread at the post, the member's profile), or "". */
        String id, type, message, tid, fid, url;
        Member author;
        long dateline;
        boolean read, seen;
    }

    /** A coin income (value > 0) or expense. */
    static class Transaction {
        String reason, thread;
        int value;
        long dateline;
    }

    /** An item of the redeem store (type: "smiley", "coupon" or "others"): giving ones may be a gift. */
    static class RedeemItem {
        String redeemid, type, name;
        int credit;
        boolean giving;
    }

    static class Gift {
        RedeemItem item;
        Member from;
        String message;
        boolean opened;
    }

    static class Group {
        String gid, name;
        final List<Forum> forums = new ArrayList<Forum>();
    }

    static class Forum {
        String fid, name, gid;
        Forum parent;
        final List<Forum> subforums = new ArrayList<Forum>();
        /** The group that may view / post here (ConfigApi.RIGHT_NAMES: "7" anyone, guests too). */
        String viewRight = "7", postRight = MemberApi.MEMBER_GROUP;
    }

    static class Thread {
        String tid, fid, subject, typeId = "0";
        Member author;
        long dateline, lastpost;
        String lastposter;
        int views;
        String pollJson;
        final List<Post> posts = new ArrayList<Post>();
        /** The poll's votes: each voter's option ids. */
        final Map<Member, List<String>> pollVotes = new LinkedHashMap<Member, List<String>>();
        String highlight = "";
        boolean focus;
        /** A digest thread; a sticky one (displayorder above 0): the seed's welcome thread is both. */
        boolean digest;
        int displayOrder;
        int shares, exposures;
        /** The posts' messages as a moderator cached them (adminCachedThread), null until then. */
        List<String> cached;
    }

    static class Post {
        String pid, tid, message, quotePid;
        Member author;
        long dateline;
        boolean hidden, reportHandled;
        final List<Attachment> attachments = new ArrayList<Attachment>();
        /** Reactions ("like" / "dislike") by member, on the post and on each of its images (by full path). */
        final Map<Member, String> reactions = new LinkedHashMap<Member, String>();
        final Map<String, Map<Member, String>> imageReactions = new LinkedHashMap<String, Map<Member, String>>();
        final List<Report> reports = new ArrayList<Report>();
    }

    static class Report {
        Member by;
        String categoryId, body;
    }

    static class Attachment {
        String aid, filename, contentType;
        byte[] bytes;
    }

    final Map<String, Member> members = new LinkedHashMap<String, Member>();
    final Map<String, Member> sessions = new LinkedHashMap<String, Member>();
    final List<Group> groups = new ArrayList<Group>();
    final Map<String, Forum> forums = new LinkedHashMap<String, Forum>();
    final Map<String, Thread> threads = new LinkedHashMap<String, Thread>();
    final Map<String, Post> posts = new LinkedHashMap<String, Post>();
    final Map<String, Attachment> attachments = new LinkedHashMap<String, Attachment>();
    final Map<String, Pm> pms = new LinkedHashMap<String, Pm>();
    final List<Pm> announcements = new ArrayList<Pm>();
    final Map<String, RedeemItem> redeemItems = new LinkedHashMap<String, RedeemItem>();
    /** The device ids handed out, and the errors that the app logged. */
    final List<String> deviceIds = new ArrayList<String>();
    final List<String> errorLogs = new ArrayList<String>();
    /** How often each query was searched (the hot searches). */
    final Map<String, Integer> searches = new LinkedHashMap<String, Integer>();
    int nextUid = 1, nextTid = 1, nextPid = 1, nextAid = 1, nextPmid = 1, nextNotificationId = 1;
    /** Bumped whenever the forum tree changes: the config check's "lastmod" of "forum". */
    long forumsLastmod = 1;

    /** The recycle bin, where moderators move threads away: fid 10 (the app names it), a forum of no group. */
    static final String RECYCLE_FID = "10";

    /** The notification settings' names and the notification type that each one governs. */
    static final String[] NOTIFICATION_SETTINGS = {"pm", "sub", "follow", "rank", "market", "quote", "new_fan", "gift", "tag_user"};
    static final String[] NOTIFICATION_TYPES = {"pm", "subscription", "follow", "hotrank", "marketing", "quote", "new_fan", "gift", "tag_user"};
    /** The types that concern the member personally (the notification center's personal page). */
    static final List<String> PERSONAL_TYPES = List.of("pm", "quote", "new_fan", "tag_user", "gift", "achievement");

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The style page's editor (the app lists the articles of this uid only) and its watch forums (it asks one at random). */
    static final String STYLE_EDITOR_UID = "6223651";
    static final String[] WATCH_FIDS = {"342", "343", "344", "345", "366", "367", "369", "621", "623", "1080", "1081"};

    static ForumData seeded() throws java.io.IOException {
        ForumData d = new ForumData();
        Member admin = d.addMember("admin", "admin123", "admin@forum.example", "");
        admin.verified = true;
        admin.questionId = "1";
        admin.answer = "blue";
        d.addMember("alice", "alice123", "alice@forum.example", "91234567").verified = true;
        Group talk = d.addGroup("1", "Talk");
        d.addForum(talk, null, "11", "General chat");
        d.addForum(talk, null, "12", "News");
        Group hobbies = d.addGroup("2", "Hobbies");
        d.addForum(hobbies, null, "21", "Photography");
        Forum games = d.addForum(hobbies, null, "22", "Games");
        d.addForum(hobbies, games, "221", "Board games");
        Forum recycle = new Forum();
        recycle.fid = RECYCLE_FID;
        recycle.name = "Recycle bin";
        recycle.gid = "0";
        d.forums.put(recycle.fid, recycle);
        Thread welcome = d.addThread("11", admin, "Welcome to the forum", "Say hello here.", "0");
        welcome.digest = true;
        welcome.displayOrder = 1;
        Group style = d.addGroup("3", "Style");
        d.addForum(style, null, "292", "Style");
        d.addForum(style, null, "31", "Shoes");
        Forum watches = d.addForum(style, null, "29", "Watches");
        for (String fid : WATCH_FIDS) d.addForum(style, watches, fid, "Watches " + fid);
        int nextUid = d.nextUid;
        d.nextUid = Integer.parseInt(STYLE_EDITOR_UID);
        Member editor = d.addMember("stylist", "stylist123", "stylist@forum.example", "");
        d.nextUid = nextUid;
        d.addPictureThread("292", editor, "Autumn coats", "Five coats for the cold.").focus = true;
        d.addPost(d.addPictureThread("292", editor, "Denim all week", "One jacket, seven looks."), editor, "Which look is yours?", null);
        d.addPictureThread("31", editor, "White sneakers", "Clean lines for the city.");
        Pm rules = new Pm();
        rules.pmid = String.valueOf(d.nextPmid++);
        rules.from = admin;
        rules.subject = "Forum rules";
        rules.message = "Be kind, stay on topic.";
        rules.dateline = now();
        d.announcements.add(rules);
        d.addRedeemItem("1", "smiley", "Smiley pack", 50, false);
        d.addRedeemItem("2", "coupon", "Coffee coupon", 20, false);
        Gift flowers = new Gift();
        flowers.item = d.addRedeemItem("3", "others", "Flowers", 10, true);
        flowers.from = admin;
        flowers.message = "Welcome!";
        d.memberByName("alice").gifts.add(flowers);
        d.addMember("visitor", "visitor123", "", "").quickgen = true;
        return d;
    }

    Member addMember(String username, String password, String email, String phone) {
        Member m = new Member();
        m.uid = String.valueOf(nextUid++);
        m.username = username;
        m.password = password;
        m.email = email;
        m.phone = phone;
        m.regdate = m.lastvisit = now();
        for (String type : NOTIFICATION_SETTINGS) m.notificationSetting.put(type, "0");
        members.put(m.uid, m);
        return m;
    }

    Member memberByName(String username) {
        for (Member m : members.values()) {
            if (m.username.equalsIgnoreCase(username)) return m;
        }
        return null;
    }

    Member memberByPhone(String phone) {
        for (Member m : members.values()) {
            if (!m.phone.isEmpty() && m.phone.equals(phone)) return m;
        }
        return null;
    }

    String newSession(Member m) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, m);
        return token;
    }

    Group addGroup(String gid, String name) {
        Group g = new Group();
        g.gid = gid;
        g.name = name;
        groups.add(g);
        return g;
    }

    Forum addForum(Group g, Forum parent, String fid, String name) {
        Forum f = new Forum();
        f.fid = fid;
        f.name = name;
        f.gid = g.gid;
        f.parent = parent;
        if (parent == null) g.forums.add(f); else parent.subforums.add(f);
        forums.put(fid, f);
        forumsLastmod++;
        return f;
    }

    Thread addThread(String fid, Member author, String subject, String message, String typeId) {
        Thread t = new Thread();
        t.tid = String.valueOf(nextTid++);
        t.fid = fid;
        t.subject = subject;
        t.typeId = typeId;
        t.author = author;
        t.dateline = now();
        threads.put(t.tid, t);
        addPost(t, author, message, null);
        for (Member m : members.values()) {
            if (m.follows.contains(author)) notify(m, author, "follow", t, author.username + " posted " + subject, postUrl(t.posts.get(0)));
        }
        return t;
    }

    /** A thread whose first post shows a picture after its text (a placeholder: the stand-in has no art), its cover. */
    Thread addPictureThread(String fid, Member author, String subject, String text) throws java.io.IOException {
        Thread t = addThread(fid, author, subject, text, "0");
        // Posted a day before: the latest lists start with the seed's other threads.
        t.dateline = t.lastpost = t.posts.get(0).dateline = now() - 86400;
        ForumServer.Upload up = new ForumServer.Upload();
        up.filename = "cover.png";
        up.contentType = "image/png";
        up.bytes = ForumServer.placeholder();
        Post p = t.posts.get(0);
        p.attachments.add(addAttachment(up));
        String url = ThreadApi.attachmentUrl(p.attachments.get(0));
        p.message = text + "<br /><a href=\"" + url + "\"><img src=\"" + url + "\" /></a>";
        return t;
    }

    Post addPost(Thread t, Member author, String message, String quotePid) {
        Post p = new Post();
        p.pid = String.valueOf(nextPid++);
        p.tid = t.tid;
        p.author = author;
        p.message = message;
        p.quotePid = quotePid;
        p.dateline = now();
        t.posts.add(p);
        t.lastpost = p.dateline;
        t.lastposter = author.username;
        posts.put(p.pid, p);
        author.posts++;
        addCoins(author, t.posts.size() == 1 ? 2 : 1, t.posts.size() == 1 ? "New thread" : "Reply", t);
        Post quoted = quotePid == null ? null : posts.get(quotePid);
        if (quoted != null) notify(quoted.author, author, "quote", t, author.username + " quoted your post in " + t.subject, postUrl(p));
        for (Member m : members.values()) {
            String authorOnly = m.subscriptions.get(t.tid);
            if (authorOnly != null && (authorOnly.equals("0") || author == t.author) && (quoted == null || quoted.author != m)) {
                notify(m, author, "subscription", t, author.username + " replied to " + t.subject, postUrl(p));
            }
        }
        return p;
    }

    Notification notify(Member to, Member author, String type, Thread t, String message) {
        return notify(to, author, type, t, message, "");
    }

    /** Adds a notification for a member, unless they turned its type off, blocked its author or are its author. */
    Notification notify(Member to, Member author, String type, Thread t, String message, String url) {
        for (int i = 0; i < NOTIFICATION_TYPES.length; i++) {
            if (NOTIFICATION_TYPES[i].equals(type) && !"0".equals(to.notificationSetting.get(NOTIFICATION_SETTINGS[i]))) return null;
        }
        if (to == author || (author != null && to.blocks.contains(author))) return null;
        Notification n = new Notification();
        n.id = String.valueOf(nextNotificationId++);
        n.type = type;
        n.author = author;
        n.message = message;
        n.tid = t == null ? "" : t.tid;
        n.fid = t == null ? "" : t.fid;
        n.url = url;
        n.dateline = now();
        to.notifications.add(0, n);
        return n;
    }

    /** The post's page on the forum's site: its thread, at the post. */
    static String postUrl(Post p) {
        return "http://www.forum.example/viewthread.php?tid=" + p.tid + "#pid" + p.pid;
    }

    /** The member's profile page on the forum's site. */
    static String profileUrl(Member m) {
        return "http://www.forum.example/space.php?action=viewpro&uid=" + m.uid;
    }

    void addCoins(Member m, int value, String reason, Thread t) {
        Transaction tr = new Transaction();
        tr.value = value;
        tr.reason = reason;
        tr.thread = t == null ? "" : t.subject;
        tr.dateline = now();
        m.coins += value;
        m.transactions.add(0, tr);
    }

    RedeemItem addRedeemItem(String redeemid, String type, String name, int credit, boolean giving) {
        RedeemItem r = new RedeemItem();
        r.redeemid = redeemid;
        r.type = type;
        r.name = name;
        r.credit = credit;
        r.giving = giving;
        redeemItems.put(redeemid, r);
        return r;
    }

    Attachment addAttachment(ForumServer.Upload up) {
        Attachment a = new Attachment();
        a.aid = String.valueOf(nextAid++);
        a.filename = up.filename;
        a.contentType = up.contentType;
        a.bytes = up.bytes;
        attachments.put(a.aid, a);
        return a;
    }
}
