package soldelia.forum.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.comm.CookieManager;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.dto.TListingWrapper;
import soldelia.forum.dto.TMemberLoginWrapper;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TMyPostsWrapper;
import soldelia.forum.dto.TProfile;
import soldelia.forum.dto.TReplyPostWrapper;
import soldelia.forum.dto.TThreadWrapper;
import soldelia.forum.exception.NWServiceStatusError;

/**
 * TPhoneService against a small HTTP handler on this machine's port 80: the hosts file of the tests
 * resolves www.forum.example to it. The handler answers each path with the JSON set for it and
 * keeps the last request of each path. BaseApplication is the Application, so that the service and
 * CookieManager have their context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TPhoneServiceTest {
    private static HttpServer server;
    private static final Map<String, String> answers = new HashMap<>();
    private static final Map<String, String> setCookies = new HashMap<>();
    private static final Map<String, Map<String, String>> requestHeaders = new HashMap<>();
    private static final Map<String, String> requestBodies = new HashMap<>();

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/api/", TPhoneServiceTest::answer);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> headers = new HashMap<>();
        for (String name : exchange.getRequestHeaders().keySet()) {
            headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
        }
        synchronized (answers) {
            requestHeaders.put(method, headers);
            requestBodies.put(method, new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1));
        }
        String json;
        synchronized (answers) {
            json = answers.get(method);
            if (setCookies.containsKey(method)) {
                exchange.getResponseHeaders().add("Set-Cookie", setCookies.get(method));
            }
        }
        byte[] body = (json != null ? json : "{\"status\":{\"code\":\"-1\",\"message\":\"unknown\"}}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    @Before
    public void setUp() {
        CookieManager.getInstance().clearStore();
        synchronized (answers) {
            answers.clear();
            setCookies.clear();
            requestHeaders.clear();
            requestBodies.clear();
        }
        TPhoneServiceBase.sIsUnderMaintenance = false;
    }

    private static void serve(String method, String json) {
        synchronized (answers) {
            answers.put(method, json);
        }
    }

    /**
     * Runs the main looper, where Volley delivers, until one of the listeners has been called.
     */
    private static void await(AtomicReference<?> response, AtomicReference<VolleyError> error) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (response.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void threadListReachesItsListener() throws Exception {
        serve("getThreadList", "{\"status\":{\"code\":\"1\"},\"list_thread\":{\"page\":\"1\",\"threads\":"
                + "[{\"tid\":\"11\",\"subject\":\"First\"},{\"tid\":\"12\",\"subject\":\"Second\"}]}}");
        AtomicReference<TThreadWrapper> response = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();

        TPhoneService.newInstance("test").getThreadList(response::set, error::set,
                "2", "1", "", "20", "", "", "", "DESC", null);
        await(response, error);

        assertNull(error.get());
        assertEquals(2, response.get().getThreadList().getThreads().size());
        assertEquals("12", response.get().getThreadList().getThreads().get(1).getTid());
        String body = requestBodies.get("getThreadList");
        assertTrue(body, body.contains("fid=2") && body.contains("num=20") && body.contains("platform=android"));
        assertTrue(body, !body.contains("threadMode"));
    }

    @Test
    public void memberPostsAreParsedIntoTheClassThatTheListenerTakes() throws Exception {
        serve("getMemberPosts", "{\"status\":{\"code\":\"1\"},\"my_posts\":{\"posts\":[{\"tid\":\"21\"}]},"
                + "\"items\":[{\"tid\":\"21\"}]}");
        // The history screen's listener is raw and casts to TMyPostsWrapper.
        AtomicReference<Object> history = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        TPhoneService.newInstance("test").getMemberPosts(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                history.set(response);
            }
        }, error::set, "1", "", "20", "5", "", false);
        await(history, error);
        assertTrue(history.get() instanceof TMyPostsWrapper);
        assertEquals("21", ((TMyPostsWrapper) history.get()).getMyPosts().getPost().get(0).getTid());

        // The profile's listener names TListingWrapper.
        AtomicReference<TListingWrapper> profile = new AtomicReference<>();
        TPhoneService.newInstance("test").getMemberPosts(new Response.Listener<TListingWrapper>() {
            @Override
            public void onResponse(TListingWrapper response) {
                profile.set(response);
            }
        }, error::set, "1", "1", "3", "5", "", true);
        await(profile, error);
        assertNull(error.get());
        assertEquals("21", profile.get().getItems().get(0).getTid());
    }

    @Test
    public void replyWithAttachmentUploadsTheFile() throws Exception {
        File picture = File.createTempFile("picture", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("picture-bytes".getBytes(StandardCharsets.US_ASCII));
        }
        TAttachment attachment = new TAttachment();
        attachment.setId("7");
        attachment.setImagePath(picture.getPath());
        ArrayList<TAttachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        serve("replyPost", "{\"status\":{\"code\":\"1\"},\"pid\":\"501\",\"floor\":\"3\"}");
        AtomicReference<TReplyPostWrapper> response = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();

        TPhoneService.newInstance("test").replyPost(response::set, error::set,
                attachments, "11", "", "Look [local]7[/local]", true, "2", "");
        await(response, error);

        assertNull(error.get());
        assertEquals("501", response.get().getPid());
        assertTrue(requestHeaders.get("replyPost").get("content-type").startsWith("multipart/form-data; boundary="));
        String body = requestBodies.get("replyPost");
        assertTrue(body, body.contains("name=\"attachments\"; filename=\"" + picture.getName() + "\""));
        assertTrue(body, body.contains("picture-bytes"));
        assertTrue(body, body.contains("name=\"attachments_id\"\r\n\r\n7\r\n"));
        assertTrue(body, body.contains("name=\"tid\"\r\n\r\n11\r\n"));
    }

    @Test
    public void loginCookieIsKeptAndSentWithTheNextCall() throws Exception {
        serve("memberLogin", "{\"status\":{\"code\":\"1\"}}");
        synchronized (answers) {
            setCookies.put("memberLogin", "cdb_auth=token42; Domain=.forum.example; Path=/");
        }
        serve("getMemberInfo", "{\"status\":{\"code\":\"1\"}}");
        AtomicReference<TMemberLoginWrapper> login = new AtomicReference<>();
        AtomicReference<TMemberWrapper> info = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();

        TPhoneService.newInstance("test").memberLogin(login::set, error::set, "username", "alice", "secret", "0", "");
        await(login, error);
        assertNull(error.get());
        assertEquals("token42", CookieManager.getInstance().getCookie("cdb_auth"));

        TPhoneService.newInstance("test").getMemberInfo(info::set, error::set);
        await(info, error);
        assertNull(error.get());
        assertTrue(requestHeaders.get("getMemberInfo").get("cookie").contains("cdb_auth=token42"));
    }

    @Test
    public void failingStatusReachesTheErrorListener() throws Exception {
        serve("getUserInfo", "{\"status\":{\"code\":\"-200\",\"message\":\"Account suspended\"},\"is_buddy\":\"0\"}");
        AtomicReference<TProfile> response = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();

        TPhoneService.newInstance("test").getUserInfo(response::set, error::set, "", "bob", "full");
        await(response, error);

        assertNull(response.get());
        NWServiceStatusError statusError = (NWServiceStatusError) error.get();
        assertEquals("-200", statusError.getTstatus().getCode());
        assertEquals("Account suspended", statusError.getMessage());
        assertTrue(statusError.getObject() instanceof TProfile);
        assertTrue(!TPhoneServiceBase.sIsUnderMaintenance);

        // A maintenance answer is an error too, and marks the server as under maintenance.
        serve("getMemberInfo", "{\"status\":{\"code\":\"maintenance\",\"message\":\"Back soon\"}}");
        AtomicReference<TMemberWrapper> info = new AtomicReference<>();
        error.set(null);
        TPhoneService.newInstance("test").getMemberInfo(info::set, error::set);
        await(info, error);

        assertNull(info.get());
        assertEquals("maintenance", ((NWServiceStatusError) error.get()).getTstatus().getCode());
        assertTrue(TPhoneServiceBase.sIsUnderMaintenance);
    }
}
