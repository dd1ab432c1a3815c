/* The forum server's stand-in (see ForumServer): the rest of a member's account: a forgotten password reset through a
   verification code (the stand-in sends no mail or SMS: it writes the code to its console), a password set through
   one (a quick-generated member's first one needs none), the owner check before changes, password strength, avatar
   and its overlay; the device id (in XML); and the answers for the outside services that the stand-in does not have
   (Facebook sign-in, video upload, instant messaging: refused; a place name: the coordinates themselves; an outside
   link: known only for this forum's threads). */
package soldelia.forum.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AccountApi {

    static final SecureRandom RANDOM = new SecureRandom();
    static final Pattern THREAD_URL = Pattern.compile("forum\\.example/.*[?&]tid=(\\d+)");

    private AccountApi() {
    }

    static void register(ForumServer server) {
        ForumData data = server.data;
        server.on("forgotPassword", (call, out) -> {
            ForumData.Member m = named(data, call);
            String contact = call.get("emailPhone").trim();
            if (m == null || contact.isEmpty() || !(contact.equalsIgnoreCase(m.email) || contact.equals(m.phone))) {
                ForumServer.fail(out, "No member has that name and email or phone.");
            } else {
                sendCode(m);
            }
        });
        server.on("checkVercode", (call, out) -> checkCode(named(data, call), call.get("verCode"), out));
        server.on("changePassword", (call, out) -> {
            ForumData.Member m = named(data, call);
            if (m == null || !m.verCodeChecked) {
                ForumServer.fail(out, "Check the verification code first.");
            } else {
                newPassword(m, call, out);
            }
        });
        server.on("setPassword", (call, out) -> {
            if (!SocialApi.needsLogin(call, out)) sendCode(call.member);
        });
        server.on("checkSetPasswordVercode", (call, out) -> {
            if (!SocialApi.needsLogin(call, out)) checkCode(call.member, call.get("verCode"), out);
        });
        server.on("updateSetPassword", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            if (!call.member.quickgen && (call.member.verCode.isEmpty() || !call.member.verCode.equals(call.get("verCode").trim()))) {
                ForumServer.fail(out, "Wrong verification code.");
            } else {
                newPassword(call.member, call, out);
            }
        });
        server.on("infoUpdateCheck", (call, out) -> {
            ForumData.Member m = call.member;
            if (m != null && m.password.equals(call.get("password")) && !m.questionId.equals("0")
                    && call.get("securityQuestionId").matches("0?")) {
                // The verify screen (a moderator's admin password too) shows its security question fields on this code.
                out.add("status", ForumServer.status("login_secques", "Please answer your security question."));
            } else {
                MemberApi.checkOwner(call, out, call.get("password"), call.get("securityQuestionId"), call.get("securityAnswer"));
            }
        });
        server.on("memberCheckPasswordStrength", (call, out) -> {
            String weakness = weakness(call.get("password"));
            if (weakness != null) ForumServer.fail(out, weakness);
        });
        server.on("updateAvatar", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            ForumServer.Upload up = call.files.get("avatar");
            if (up == null || !up.contentType.startsWith("image/")) {
                ForumServer.fail(out, "The avatar takes a picture.");
            } else {
                call.member.avatar = data.addAttachment(up);
            }
        });
        server.on("submitAvatarOverlay", (call, out) -> {
            if (SocialApi.needsLogin(call, out)) return;
            if (!call.get("overlayId").isEmpty() && ConfigApi.overlay(call.get("tabId"), call.get("overlayId")) == null) {
                ForumServer.fail(out, "No such overlay.");
            } else {
                call.member.overlayTab = call.get("tabId");
                call.member.overlayId = call.get("overlayId");
            }
        });
        for (String facebook : new String[]{"memberFacebookLogin", "memberFacebookRegister", "memberFacebookRegisterNew",
                "memberFacebookBind", "memberFacebookUpdateUsername"}) {
            server.on(facebook, (call, out) -> ForumServer.fail(out, "Facebook sign-in is not available here."));
        }
        server.on("getQCloudVideoUploadSignature", (call, out) -> ForumServer.fail(out, "Video upload is not available here."));
        server.on("getPmNeardRoomIdByUid", (call, out) -> ForumServer.fail(out, "Chat is not available here."));
        server.on("getLocationName", (call, out) -> out.addProperty("location", call.get("latlng").replace(",", ", ")));
        server.on("postGetExternalSource", (call, out) -> {
            Matcher matcher = THREAD_URL.matcher(call.get("url"));
            ForumData.Thread t = matcher.find() ? data.threads.get(matcher.group(1)) : null;
            JsonObject source = new JsonObject();
            source.addProperty("title", t != null ? t.subject : call.get("url"));
            source.addProperty("desc", t != null ? t.posts.get(0).message : "");
            source.addProperty("is_url_in_white_list", t != null ? "1" : "0");
            out.add("source", source);
        });
        server.on("apiErrorLogHotLiveJsonError", (call, out) -> data.errorLogs.add(call.params.toString()));
    }

    /** getDeviceID's answer, the device-id XML that DeviceIdResponseListener reads: a new id each time. */
    static String deviceIdXml(ForumData data, ForumServer.Call call) {
        String id = UUID.randomUUID().toString();
        data.deviceIds.add(id);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><discuz><device><device_id>" + id + "</device_id><token></token><app>"
                + call.get("app_id").replace("&", "").replace("<", "") + "</app></device></discuz>";
    }

    /** The member that the call's username or uid names. */
    static ForumData.Member named(ForumData data, ForumServer.Call call) {
        return call.get("uid").isEmpty() ? data.memberByName(call.get("username").trim()) : data.members.get(call.get("uid").trim());
    }

    static void sendCode(ForumData.Member m) {
        m.verCode = String.format("%06d", RANDOM.nextInt(1000000));
        m.verCodeChecked = false;
        System.out.println("Forum server: verification code for " + m.username + ": " + m.verCode);
    }

    static void checkCode(ForumData.Member m, String code, JsonObject out) {
        if (m == null || m.verCode.isEmpty() || !m.verCode.equals(code.trim())) {
            ForumServer.fail(out, "Wrong verification code.");
        } else {
            m.verCodeChecked = true;
            m.verified = true;
        }
    }

    /** Sets the call's new password (twice the same, strong enough) and security question; the code is used up. */
    static void newPassword(ForumData.Member m, ForumServer.Call call, JsonObject out) {
        String weakness = weakness(call.get("newPassword1"));
        if (!call.get("newPassword1").equals(call.get("newPassword2"))) {
            ForumServer.fail(out, "The two passwords differ.");
        } else if (weakness != null) {
            ForumServer.fail(out, weakness);
        } else {
            m.password = call.get("newPassword1");
            newQuestion(m, call.get("securityQuestionId"), call.get("securityAnswer"));
            m.verCode = "";
            m.verCodeChecked = false;
            m.quickgen = false;
        }
    }

    /** Sets the member's security question and answer; question -1 keeps the old ones. */
    static void newQuestion(ForumData.Member m, String questionId, String answer) {
        if (questionId.equals("-1")) return;
        m.questionId = questionId.isEmpty() ? "0" : questionId;
        m.answer = answer.trim();
    }

    /** Why a password is too weak (under 6 characters, or letters only, or digits only), or null. */
    static String weakness(String password) {
        if (password.length() < 6) return "The password takes at least 6 characters.";
        if (password.matches("\\p{L}+") || password.matches("\\p{N}+")) return "The password takes letters and digits.";
        return null;
    }
}
