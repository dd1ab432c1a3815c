/* The forum server's stand-in (see ForumServer): its in-memory data, with the seed that the README names
   (forum groups and forums, two members, a welcome thread). */
package soldelia.forum.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class ForumData {

    static class Member {
        String uid, username, password, email, phone;
        String questionId = "0", answer = "";
        long regdate;
        int posts;
        /** Whether the email or phone given at registration was verified (the seed's are). */
        boolean verified;
    }

    static class Group {
        String gid, name;
        final List<Forum> forums = new ArrayList<Forum>();
    }

    static class Forum {
        String fid, name, gid;
        Forum parent;
        final List<Forum> subforums = new ArrayList<Forum>();
        /** The lowest group id that may view / post here ("0": anyone, guests too). */
        String viewRight = "0", postRight = "1";
    }

    static class Thread {
        String tid, fid, subject, typeId = "0";
        Member author;
        long dateline, lastpost;
        String lastposter;
        int views;
        String pollJson;
        final List<Post> posts = new ArrayList<Post>();
    }

    static class Post {
        String pid, tid, message, quotePid;
        Member author;
        long dateline;
        boolean hidden;
        final List<Attachment> attachments = new ArrayList<Attachment>();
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
    int nextUid = 1, nextTid = 1, nextPid = 1, nextAid = 1;
    /** Bumped whenever the forum tree changes: the config check's "lastmod" of "forum". */
    long forumsLastmod = 1;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static ForumData seeded() {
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
        d.addThread("11", admin, "Welcome to the forum", "Say hello here.", "0");
        return d;
    }

    Member addMember(String username, String password, String email, String phone) {
        Member m = new Member();
        m.uid = String.valueOf(nextUid++);
        m.username = username;
        m.password = password;
        m.email = email;
        m.phone = phone;
        m.regdate = now();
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
        return p;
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
