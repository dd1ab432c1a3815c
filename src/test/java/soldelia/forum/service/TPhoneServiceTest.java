package soldelia.forum.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.comm.CookieManager;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.dto.TCreatePostWrapper;
import soldelia.forum.dto.TListingWrapper;
import soldelia.forum.dto.TMemberLoginWrapper;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TMyPostsWrapper;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.dto.TProfile;
import soldelia.forum.dto.TReplyPostWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TThreadWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.testing.ForumServerStandIn;

/**
 * TPhoneService against the forum server's stand-in (stubs/server), started in-process on port 80 unless a
 * server answers there already; the tests' hosts file resolves www.forum.example to this machine.
 * BaseApplication is the Application, so that the service and CookieManager have their context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TPhoneServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ForumServerStandIn.ensureStarted();
    }

    @Before
    public void setUp() {
        CookieManager.getInstance().clearStore();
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

    /** Registers a fresh member and logs them in through the service: their name. */
    private static String logInNewMember() throws Exception {
        String name = "tp" + System.nanoTime() % 1000000;
        AtomicReference<TStatusWrapper> registered = new AtomicReference<>();
        AtomicReference<TMemberLoginWrapper> login = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        TPhoneService.newInstance("test").memberRegister(registered::set, error::set, name, "secret1", name + "@forum.example", "");
        await(registered, error);
        TPhoneService.newInstance("test").memberLogin(login::set, error::set, "username", name, "secret1", "0", "");
        await(login, error);
        assertNull(error.get());
        assertEquals(name, login.get().getMemberLogin().getUsername());
        return name;
    }

    @Test
    public void threadListReachesItsListener() throws Exception {
        AtomicReference<TThreadWrapper> response = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();

        TPhoneService.newInstance("test").getThreadList(response::set, error::set,
                "11", "1", "", "1", "", "", "dateline", "asc", null);
        await(response, error);

        assertNull(error.get());
        // The seed's first thread of forum 11, and one only: fid, num and the order reached the server.
        assertEquals(1, response.get().getThreadList().getThreads().size());
        assertEquals("Welcome to the forum", response.get().getThreadList().getThreads().get(0).getSubject());
    }

    @Test
    public void loginCookieIsKeptAndSentWithTheNextCall() throws Exception {
        String name = logInNewMember();
        assertTrue(CookieManager.getInstance().getCookie("cdb_auth").length() > 0);

        // The server knows the member only by the cookie.
        AtomicReference<TMemberWrapper> info = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        TPhoneService.newInstance("test").getMemberInfo(info::set, error::set);
        await(info, error);
        assertNull(error.get());
        assertEquals(name, info.get().getMember().getUsername());
    }

    @Test
    public void replyWithAttachmentUploadsTheFile() throws Exception {
        logInNewMember();
        AtomicReference<TCreatePostWrapper> created = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        TPhoneService.newInstance("test").createPost(created::set, error::set, null, "12", "0", null,
                "Pictures", "Mine below", false, null, null, null, null, null);
        await(created, error);
        assertNull(error.get());
        String tid = created.get().getTid();

        File picture = File.createTempFile("picture", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("picture-bytes".getBytes(StandardCharsets.US_ASCII));
        }
        TAttachment attachment = new TAttachment();
        attachment.setId("7");
        attachment.setImagePath(picture.getPath());
        ArrayList<TAttachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        AtomicReference<TReplyPostWrapper> reply = new AtomicReference<>();
        TPhoneService.newInstance("test").replyPost(reply::set, error::set,
                attachments, tid, "", "Look [local]7[/local]", true, "12", "");
        await(reply, error);
        assertNull(error.get());
        assertEquals("2", reply.get().getFloor());

        AtomicReference<TPostListWrapper> read = new AtomicReference<>();
        TPhoneService.newInstance("test").getPostList(read::set, error::set, tid, "1", "", "20", "", "");
        await(read, error);
        assertNull(error.get());
        TPost post = read.get().getPost().get(1);
        assertEquals(reply.get().getPid(), post.getPid());
        TAttachment stored = post.getAttachment().get(0);
        assertEquals("Look [attach]" + stored.getAid() + "[/attach]", post.getContent());
        assertEquals(picture.getName(), stored.getFileName());
        try (InputStream in = new URL(stored.getFullPath()).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            assertEquals("picture-bytes", bytes.toString(StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void memberPostsAreParsedIntoTheClassThatTheListenerTakes() throws Exception {
        logInNewMember();
        AtomicReference<TReplyPostWrapper> reply = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        TPhoneService.newInstance("test").replyPost(reply::set, error::set, null, "1", "", "Hello", false, "11", "");
        await(reply, error);
        assertNull(error.get());

        // The history screen's listener is raw and casts to TMyPostsWrapper.
        AtomicReference<Object> history = new AtomicReference<>();
        TPhoneService.newInstance("test").getMemberPosts(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                history.set(response);
            }
        }, error::set, "1", "", "20", "", "", false);
        await(history, error);
        assertTrue(history.get() instanceof TMyPostsWrapper);
        assertEquals("1", ((TMyPostsWrapper) history.get()).getMyPosts().getPost().get(0).getTid());

        // The profile's listener names TListingWrapper.
        AtomicReference<TListingWrapper> profile = new AtomicReference<>();
        TPhoneService.newInstance("test").getMemberPosts(new Response.Listener<TListingWrapper>() {
            @Override
            public void onResponse(TListingWrapper response) {
                profile.set(response);
            }
        }, error::set, "1", "", "3", "", "", true);
        await(profile, error);
        assertNull(error.get());
        assertEquals("1", profile.get().getItems().get(0).getTid());
    }

    @Test
    public void failingStatusReachesTheErrorListener() throws Exception {
        AtomicReference<TProfile> response = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();

        TPhoneService.newInstance("test").getUserInfo(response::set, error::set, "", "nobody" + System.nanoTime(), "full");
        await(response, error);

        assertNull(response.get());
        NWServiceStatusError statusError = (NWServiceStatusError) error.get();
        assertEquals("-200", statusError.getTstatus().getCode());
        assertEquals("No such member.", statusError.getMessage());
        assertTrue(statusError.getObject() instanceof TProfile);
        assertTrue(!TPhoneServiceBase.sIsUnderMaintenance);
    }
}
