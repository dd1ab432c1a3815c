/* The forum server's stand-in (see ForumServer): members register (a free name, a suggested one; a verification code
   for the email or phone, written to the console), log in by name, uid or phone with password and security answer
   (setting the cdb_auth cookie), and log out. */
package soldelia.forum.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

final class MemberApi {

    static final Pattern USERNAME = Pattern.compile("[\\p{L}\\p{N}_]{3,15}");
    static final String MODERATOR_GROUP = "1", MEMBER_GROUP = "10";

    private MemberApi() {
    }

    static void register(ForumServer server) {
        ForumData data = server.data;
        server.on("memberCheckUsernameExistance", (call, out) -> {
            boolean taken = data.memberByName(call.get("username")) != null;
            out.addProperty("username_existance", taken ? "1" : "0");
            // The register form takes any answer as the name's acceptance, and the code it knows as its refusal.
            if (taken) out.add("status", ForumServer.status("profile_username_duplicate", "The user name is taken."));
        });
        server.on("memberSuggestUsername", (call, out) -> {
            String base = call.member != null ? call.member.username : "member";
            String name = base;
            for (int i = data.members.size() + 1; data.memberByName(name) != null; i++) name = base + i;
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("username", name);
            out.add("suggest_username_list", suggestion);
        });
        server.on("memberRegister", (call, out) -> {
            String username = call.get("username").trim();
            String password = call.get("password");
            String regValue = call.get("regValue").trim();
            if (!USERNAME.matcher(username).matches()) {
                ForumServer.fail(out, "The user name takes 3 to 15 letters, digits or _.");
            } else if (data.memberByName(username) != null) {
                out.add("status", ForumServer.status("profile_username_duplicate", "The user name is taken."));
            } else if (password.length() < 6) {
                ForumServer.fail(out, "The password takes at least 6 characters.");
            } else if (regValue.isEmpty()) {
                ForumServer.fail(out, "An email address or phone number is needed.");
            } else if (!regValue.contains("@") && data.memberByPhone(regValue) != null) {
                ForumServer.fail(out, "The phone number is taken.");
            } else {
                boolean email = regValue.contains("@");
                // The code that verifies the new member's email or phone (RegisterVerifyActivity's checkVercode).
                AccountApi.sendCode(data.addMember(username, password, email ? regValue : "", email ? "" : regValue));
            }
        });
        server.on("memberLogin", (call, out) -> {
            String type = call.get("type");
            String who = call.get("username").trim();
            ForumData.Member m = type.equals("uid") ? data.members.get(who)
                    : type.equals("phone") ? data.memberByPhone(who) : data.memberByName(who);
            if (m == null || !m.password.equals(call.get("password"))) {
                ForumServer.fail(out, "Wrong user name or password.");
            } else if (!m.questionId.equals("0") && call.get("securityQuestionId").matches("0?")) {
                // The app shows its security question fields on this code.
                out.add("status", ForumServer.status("login_secques", "Please answer your security question."));
            } else if (!m.questionId.equals("0") && !(m.questionId.equals(call.get("securityQuestionId"))
                    && m.answer.equalsIgnoreCase(call.get("securityAnswer").trim()))) {
                ForumServer.fail(out, "Wrong security question or answer.");
            } else if (m.banType.equals("visit") && m.bannedUntil > ForumData.now()) {
                ForumServer.fail(out, "Your account is suspended.");
            } else {
                call.setCookie("cdb_auth", data.newSession(m), false);
                m.lastvisit = ForumData.now();
                out.addProperty("is_existing_forum_member", "1");
                out.add("member", SocialApi.profileJson(data, m, m));
            }
        });
        server.on("infoUpdateNewPassword", (call, out) -> {
            if (checkOwner(call, out, call.get("oldPassword"), call.get("oldSecurityQuestionId"), call.get("oldSecurityAnswer"))) {
                if (call.get("newPassword").length() < 6) {
                    ForumServer.fail(out, "The password takes at least 6 characters.");
                    return;
                }
                call.member.password = call.get("newPassword");
                AccountApi.newQuestion(call.member, call.get("newSecurityQuestionId"), call.get("newSecurityAnswer"));
            }
        });
        server.on("changeEmail", (call, out) -> {
            if (checkOwner(call, out, call.get("password"), call.get("securityQuestionId"), call.get("securityAnswer"))) {
                if (!call.get("newEmail").contains("@")) {
                    ForumServer.fail(out, "That is not an email address.");
                    return;
                }
                call.member.email = call.get("newEmail").trim();
                call.member.verified = false;
            }
        });
        server.on("memberLogout", (call, out) -> {
            data.sessions.values().removeIf(m -> m == call.member);
            call.setCookie("cdb_auth", "", true);
        });
    }

    /** Whether the call's member is logged in and gave their password and security answer; else answers the error. */
    static boolean checkOwner(ForumServer.Call call, JsonObject out, String password, String questionId, String answer) {
        ForumData.Member m = call.member;
        if (m == null) {
            ForumServer.fail(out, "Please log in first.");
        } else if (!m.password.equals(password) || !(m.questionId.equals("0")
                || (m.questionId.equals(questionId) && m.answer.equalsIgnoreCase(answer.trim())))) {
            ForumServer.fail(out, "Wrong password or security answer.");
        } else {
            return true;
        }
        return false;
    }

    static JsonObject memberJson(ForumData.Member m, boolean own) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", m.uid);
        o.addProperty("username", m.username);
        o.addProperty("groupid", groupId(m));
        o.addProperty("adminid", m.uid.equals("1") ? "1" : "0");
        o.addProperty("grouptitle", groupTitle(m));
        o.addProperty("posts", String.valueOf(m.posts));
        o.addProperty("regdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(m.regdate * 1000)));
        o.addProperty("lastvisit", new SimpleDateFormat("yyyy-MM-dd").format(new Date(m.lastvisit * 1000)));
        o.addProperty("totalol", String.valueOf(m.online / 3600));
        o.addProperty("readaccess", ConfigApi.readAccess(groupId(m)));
        o.addProperty("credits", "0");
        if (own) {
            o.addProperty("email", m.email);
            // The address or number the member registered (and logs in) with.
            o.addProperty("verify_method", m.email.isEmpty() ? "phone" : "email");
            o.addProperty("verify_email", m.email);
            o.addProperty("verify_phone", m.phone);
            o.addProperty("questionID", m.questionId);
            o.addProperty("is_quickgen", m.quickgen ? "1" : "0");
            // "1" once the member finished the earn-points tutorial (finishTutorial).
            o.addProperty("user_new_tutorial", m.tutorials.contains("user_new_tutorial") ? "1" : "0");
        }
        return o;
    }

    static JsonObject authorJson(ForumData.Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", m.uid);
        o.addProperty("username", m.username);
        o.addProperty("avatar", m.avatar == null ? "" : ThreadApi.attachmentUrl(m.avatar));
        o.addProperty("groupid", groupId(m));
        o.addProperty("grouptitle", groupTitle(m));
        return o;
    }

    /** The member's group as the lists show it beside the name (a post's author: "name | title"). */
    static String groupTitle(ForumData.Member m) {
        return m.moderator() ? "Moderator" : "Member";
    }

    /** The member's group as the app reads it: "1" the moderators (the app's admins, who may hide replies), "4" a
     * member banned from posting site-wide, "10" the other members. */
    static String groupId(ForumData.Member m) {
        if (m.moderator()) return MODERATOR_GROUP;
        return m.banType.equals("post") && m.bannedUntil > ForumData.now() ? "4" : MEMBER_GROUP;
    }
}
