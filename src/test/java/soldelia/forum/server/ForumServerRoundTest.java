package soldelia.forum.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A member's round against the forum server's stand-in, started in-process on port 80 (the tests' hosts file
 * points www.forum.example here), over plain HTTP in the README's API scheme: register, log in, post, reply
 * with an attachment, read.
 */
public class ForumServerRoundTest {

    static final String API = "http://www.forum.example/api/";
    static final String BOUNDARY = "roundBoundary";

    String cookie;
    String setCookie;

    @BeforeClass
    public static void startServer() throws Exception {
        if (!answers()) {
            ForumServer.main(new String[0]);
        }
    }

    static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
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
