/*
 * Drives TPhoneService calls against a local forum server (ForumServerStandIn, started once per
 * class) under Robolectric, and checks what reaches each call's success or error listener. Every
 * call is asynchronous, so the helpers ok and refused wrap a call in two AtomicReferences and pump
 * the main looper until one listener has fired. The shared CookieManager is the only session
 * state: logging in stores the server's cookie, later calls send it, and logIn clears it first so
 * that members and the moderator account can take turns within one test. The tests cover reading
 * lists, uploading attachments, status errors, moderator actions and the redeem store.
 */
package soldelia.forum.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import soldelia.forum.app.AppConfig;
import soldelia.forum.app.BaseApplication;
import soldelia.forum.comm.CookieManager;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.dto.TCreatePostWrapper;
import soldelia.forum.dto.TGiftWrapper;
import soldelia.forum.dto.TListingWrapper;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TMemberLoginWrapper;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TMyPostsWrapper;
import soldelia.forum.dto.TPmWrapper;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.dto.TProfile;
import soldelia.forum.dto.TRecipientsWrapper;
import soldelia.forum.dto.TRedeemStoreDetailsWrapper;
import soldelia.forum.dto.TReplyPostWrapper;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TThreadWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.testing.ForumServerStandIn;
import soldelia.forum.util.ForumAdminUtil;

/**
 * TPhoneService against the forum server's stand-in (stubs/server), started in-process on port 80 unless a
 * server answers there already; the tests' hosts file resolves www.forum.example to this machine.
 * BaseApplication is the Application, so that the service and CookieManager have their context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TPhoneServiceTest {

    /**
     * Runs once before all tests, because every test here calls the server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ForumServerStandIn.ensureStarted();
    }

    @Before
    public void setUp() {
        // Cleared before each test, so no test starts logged in as a member from an earlier test.
        CookieManager.getInstance().clearStore();
    }

    /**
     * Runs the main looper, where Volley delivers, until one of the listeners has been called.
     */
    private static void await(AtomicReference<?> response, AtomicReference<VolleyError> error) throws InterruptedException {
        // Waits at most 10 seconds; on timeout it simply returns with both references still null
        // and leaves the callers' assertions to fail.
        long end = System.currentTimeMillis() + 10000;
        while (response.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            // Volley hands its results to the main looper, which Robolectric does not run by
            // itself, so idle() is what actually calls the listener; the sleep gives the network
            // thread time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Registers a fresh member and logs them in through the service: their name. */
    private static String logInNewMember() throws Exception {
        return newMember().getUsername();
    }

    /** Registers a fresh member and logs them in through the service: the member. */
    private static TMember newMember() throws Exception {
        // The name is "tp" plus nanoTime modulo one million, so it has at most six digits and
        // changes from call to call, letting repeated runs register new members.
        String name = "tp" + System.nanoTime() % 1000000;
        ok((l, e) -> TPhoneService.newInstance("test").memberRegister(l, e, name, "secret1", name + "@forum.example", ""));
        // Passes question "0" with an empty answer, whereas the moderator account logs in with
        // question "1" and an answer.
        return logIn(name, "secret1", "0", "");
    }

    /** Logs the member in through the service, in place of whoever was: the member. */
    private static TMember logIn(String name, String password, String questionId, String answer) throws Exception {
        // The server knows a member only by the cookie, so the previous session's cookies are
        // dropped before the new one is stored.
        CookieManager.getInstance().clearStore();
        TMemberLoginWrapper login = ok((l, e) -> TPhoneService.newInstance("test").memberLogin(l, e, "username", name, password, questionId, answer));
        assertEquals(name, login.getMemberLogin().getUsername());
        return login.getMemberLogin();
    }

    /** A call of the service, with the listeners to answer. */
    private interface Call<T> {
        /**
         * Lets ok and refused supply the listeners themselves: a lambda receives them and passes
         * them on to the TPhoneService method under test.
         */
        void make(Response.Listener<T> listener, Response.ErrorListener errorListener) throws Exception;
    }

    /** Makes the call and waits for its answer, which must be a success. */
    private static <T> T ok(Call<T> call) throws Exception {
        AtomicReference<T> response = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        // Method references serve as listeners; whichever one Volley calls fills its reference,
        // which await polls.
        call.make(response::set, error::set);
        await(response, error);
        // The error's text is used as the failure message, so a failing call shows what the server
        // or Volley answered.
        assertNull(String.valueOf(error.get()), error.get());
        return response.get();
    }

    /** Makes the call and waits for its answer, which must be an error status: that status. */
    private static <T> TStatus refused(Call<T> call) throws Exception {
        AtomicReference<T> response = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        call.make(response::set, error::set);
        await(response, error);
        // An error status must never also reach the success listener.
        assertNull(response.get());
        // The cast fails with a ClassCastException if the error was not a status error, for
        // example a network failure.
        return ((NWServiceStatusError) error.get()).getTstatus();
    }

    private static String newThread(String fid, String subject) throws Exception {
        // Opens a new thread in the given forum; the optional arguments are null or false, and the
        // returned tid identifies the thread in later calls.
        TCreatePostWrapper created = ok((l, e) -> TPhoneService.newInstance("test").createPost(l, e, null, fid, "0", null,
                subject, "Some words", false, null, null, null, null, null));
        return created.getTid();
    }

    private static List<String> tids(String fid) throws Exception {
        // Page "1" with "50" per page, sorted by dateline ascending, so only the first 50 threads
        // of the forum are checked for membership.
        TThreadWrapper list = ok((l, e) -> TPhoneService.newInstance("test").getThreadList(l, e, fid, "1", "", "50", "", "", "dateline", "asc", null));
        List<String> tids = new ArrayList<>();
        for (TThread t : list.getThreadList().getThreads()) tids.add(t.getTid());
        return tids;
    }

    @Test
    public void threadListReachesItsListener() throws Exception {
        AtomicReference<TThreadWrapper> response = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();

        // Asks for one item per page in ascending dateline order, so the single thread returned
        // must be forum 11's oldest one.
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
        // Login must have left a non-empty cdb_auth cookie in the shared store.
        assertTrue(CookieManager.getInstance().getCookie("cdb_auth").length() > 0);

        // The server knows the member only by the cookie.
        AtomicReference<TMemberWrapper> info = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        // getMemberInfo names no member, so only the cookie tells the server whose info to return.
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

        // A temp file with known ASCII bytes, so the download at the end can be compared byte for
        // byte.
        File picture = File.createTempFile("picture", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("picture-bytes".getBytes(StandardCharsets.US_ASCII));
        }
        TAttachment attachment = new TAttachment();
        // The id "7" ties this attachment to the [local]7[/local] placeholder in the reply's text.
        attachment.setId("7");
        attachment.setImagePath(picture.getPath());
        ArrayList<TAttachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        AtomicReference<TReplyPostWrapper> reply = new AtomicReference<>();
        TPhoneService.newInstance("test").replyPost(reply::set, error::set,
                attachments, tid, "", "Look [local]7[/local]", true, "12", "");
        await(reply, error);
        assertNull(error.get());
        // The thread's opening post is floor 1, so the first reply is floor "2".
        assertEquals("2", reply.get().getFloor());

        AtomicReference<TPostListWrapper> read = new AtomicReference<>();
        TPhoneService.newInstance("test").getPostList(read::set, error::set, tid, "1", "", "20", "", "");
        await(read, error);
        assertNull(error.get());
        // Index 1 is the reply, because index 0 is the thread's opening post.
        TPost post = read.get().getPost().get(1);
        assertEquals(reply.get().getPid(), post.getPid());
        TAttachment stored = post.getAttachment().get(0);
        // The server replaced the local placeholder with an attach tag that holds the aid it
        // assigned to the stored file.
        assertEquals("Look [attach]" + stored.getAid() + "[/attach]", post.getContent());
        assertEquals(picture.getName(), stored.getFileName());
        // Fetching getFullPath directly proves the upload stored the file's bytes and not just its
        // name.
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
        // Gives the new member exactly one post: a reply in thread "1", forum 11.
        TPhoneService.newInstance("test").replyPost(reply::set, error::set, null, "1", "", "Hello", false, "11", "");
        await(reply, error);
        assertNull(error.get());

        // The history screen's listener is raw and casts to TMyPostsWrapper.
        AtomicReference<Object> history = new AtomicReference<>();
        // A raw listener carries no type for the service to parse into; the last argument chooses
        // the class, false giving TMyPostsWrapper and true giving TListingWrapper, as the
        // assertions check.
        TPhoneService.newInstance("test").getMemberPosts(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                history.set(response);
            }
        }, error::set, "1", "", "20", "", "", false);
        await(history, error);
        assertTrue(history.get() instanceof TMyPostsWrapper);
        // The member's only post is the reply above, so the first entry's tid is "1".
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

        // A username with a nanoTime suffix cannot exist, so the server must answer status -200
        // with "No such member.".
        TPhoneService.newInstance("test").getUserInfo(response::set, error::set, "", "nobody" + System.nanoTime(), "full");
        await(response, error);

        assertNull(response.get());
        NWServiceStatusError statusError = (NWServiceStatusError) error.get();
        assertEquals("-200", statusError.getTstatus().getCode());
        assertEquals("No such member.", statusError.getMessage());
        // Even a failing status keeps the parsed body on the error, here as a TProfile.
        assertTrue(statusError.getObject() instanceof TProfile);
        // A -200 status is not a maintenance status, so the flag stays down.
        assertTrue(!TPhoneServiceBase.sIsUnderMaintenance);
    }

    /** Removing and moving away: moderators only; a member's reply, then the thread to the recycle bin and back, then the whole thread. */
    @Test
    public void moderatorsRemovePostsAndMoveThreadsAway() throws Exception {
        TMember member = newMember();
        String tid = newThread("12", "Buy cheap watches");
        TReplyPostWrapper reply = ok((l, e) -> TPhoneService.newInstance("test").replyPost(l, e, null, tid, "", "Really cheap", false, "12", ""));
        // Still logged in as the new member, who is not a moderator, so the removal is refused.
        assertEquals("Only a moderator may do that.", refused((l, e) -> TPhoneService.newInstance("test").adminRemove(l, e, member.getUid(), tid, reply.getPid(), "Spam")).getMessage());

        // Replaces the member's session with the moderator account's, which logs in with security
        // question "1" and its answer.
        logIn("admin", "admin123", "1", "blue");
        // uid "1" is not the author of the reply, so the server checks that the given member
        // matches the post and refuses.
        assertEquals("That post is not the member's.", refused((l, e) -> TPhoneService.newInstance("test").adminRemove(l, e, "1", tid, reply.getPid(), "Spam")).getMessage());
        ok((l, e) -> TPhoneService.newInstance("test").adminRemove(l, e, member.getUid(), tid, reply.getPid(), "Spam"));
        TPostListWrapper left = ok((l, e) -> TPhoneService.newInstance("test").getPostList(l, e, tid, "1", "", "20", "", ""));
        // Only the thread's opening post remains after the reply is removed.
        assertEquals(1, left.getPost().size());

        // MOVE_AWAY_TYPE_ALL moves the whole thread into forum 10, the recycle bin, so it appears
        // there and no longer in forum 12.
        ok((l, e) -> TPhoneService.newInstance("test").adminMoveAway(l, e, tid, member.getUid(), "Spam", ForumAdminUtil.MOVE_AWAY_TYPE_ALL));
        assertTrue(tids("10").contains(tid));
        assertFalse(tids("12").contains(tid));
        // Brings the thread back into forum 12.
        ok((l, e) -> TPhoneService.newInstance("test").adminUnAdminChecking(l, e, "12", tid));
        assertTrue(tids("12").contains(tid));

        // Removing the opening post removes the whole thread, so the post list then answers "No
        // such thread.".
        ok((l, e) -> TPhoneService.newInstance("test").adminRemove(l, e, member.getUid(), tid, left.getPost().get(0).getPid(), "Spam"));
        assertEquals("No such thread.", refused((l, e) -> TPhoneService.newInstance("test").getPostList(l, e, tid, "1", "", "20", "", "")).getMessage());
    }

    /** A moderator's message reaches the thread's author; removing the thread's avatars and banning by a post reach its author;
     * a moderator's own post bans no one. */
    @Test
    public void moderatorsMessageAvatarsAndBanReachTheThreadsAuthor() throws Exception {
        TMember member = newMember();
        String tid = newThread("11", "My new avatar");
        File picture = File.createTempFile("avatar", ".png");
        // Any bytes will do for the avatar; only the stored avatar's presence is checked.
        java.nio.file.Files.write(picture.toPath(), "png-bytes".getBytes(StandardCharsets.US_ASCII));
        // Uploaded while the new member is still logged in, so the avatar is theirs.
        ok((l, e) -> TPhoneService.newInstance("test").updateAvatar(l, e, picture.getPath()));
        TMemberWrapper before = ok((l, e) -> TPhoneService.newInstance("test").getMemberInfo(l, e));
        assertTrue(before.getMember().getAvatar().length() > 0);

        logIn("admin", "admin123", "1", "blue");
        TPostListWrapper posts = ok((l, e) -> TPhoneService.newInstance("test").getPostList(l, e, tid, "1", "", "20", "", ""));
        // "public" is not a channel the server accepts; the private channel below is.
        assertEquals("No such channel.", refused((l, e) -> TPhoneService.newInstance("test").adminSendMessage(l, e, tid, "public", "", "Hi")).getMessage());
        ok((l, e) -> TPhoneService.newInstance("test").adminSendMessage(l, e, tid, AppConfig.MESSAGE_CHANNEL_PRIVATE,
                AppConfig.MESSAGE_STATUS_DISCUSS_ADMIN_REPORT_THREAD, "Please keep it small"));
        // Clears the avatars of the thread's posters, which includes the member who opened it.
        ok((l, e) -> TPhoneService.newInstance("test").adminRemoveAllAvatarsInThread(l, e, tid, ""));
        ok((l, e) -> TPhoneService.newInstance("test").adminCachedThread(l, e, tid, posts.getPost().get(0).getPid(), ""));
        // Takes a list of pids and bans each post's author; here the post is the member's opening
        // post.
        ok((l, e) -> TPhoneService.newInstance("test").adminBanPost(l, e, new ArrayList<>(List.of(posts.getPost().get(0).getPid()))));
        // Post "1" is refused with this message, and no one is banned.
        assertEquals("No such post to ban its author.", refused((l, e) -> TPhoneService.newInstance("test").adminBanPost(l, e, new ArrayList<>(List.of("1")))).getMessage());

        // Logs back in as the member to see the moderator's actions from their side.
        logIn(member.getUsername(), "secret1", "0", "");
        TPmWrapper inbox = ok((l, e) -> TPhoneService.newInstance("test").getPm(l, e, "1", "", "20", "inbox", ""));
        assertEquals("Please keep it small", inbox.getPmList().getPm().get(0).getMessage());
        TMemberWrapper info = ok((l, e) -> TPhoneService.newInstance("test").getMemberInfo(l, e));
        // The avatar uploaded earlier is now empty, as removing the thread's avatars cleared it.
        assertEquals("", info.getMember().getAvatar());
        // The ban from the post above now blocks the member's own reply.
        assertEquals("You are banned from posting here.", refused((l, e) -> TPhoneService.newInstance("test").replyPost(l, e, null, tid, "", "Why?", false, "11", "")).getMessage());
    }

    /** The redeem store: details; redeeming needs the coins (redeem_credit_not_enough) and takes them, once an item;
     * a giving item goes to a buddy among the recipients, a non-giving one doesn't. */
    @Test
    public void redeemingNeedsCoinsAndAGiftGoesToABuddy() throws Exception {
        newMember();
        // Item "3" costs "10" and may be donated.
        TRedeemStoreDetailsWrapper flowers = ok((l, e) -> TPhoneService.newInstance("test").redeemGetDetails(l, e, "3"));
        assertEquals("10", flowers.getDetails().getCredit());
        assertTrue(flowers.getDetails().canDonate());
        // A new member cannot yet afford the item; the refusal is identified by its code, not its
        // message.
        assertEquals("redeem_credit_not_enough", refused((l, e) -> TPhoneService.newInstance("test").redeemItem(l, e, "3")).getCode());
        // Each new thread earns credits; after one redeem and one gift of item "3", the later
        // balance check expects exactly "0" left.
        for (int i = 0; i < 10; i++) newThread("11", "Coins " + i);

        ok((l, e) -> TPhoneService.newInstance("test").redeemItem(l, e, "3"));
        TRedeemStoreDetailsWrapper held = ok((l, e) -> TPhoneService.newInstance("test").redeemGetDetails(l, e, "3"));
        // The redeem took effect: the member now holds one of item "3".
        assertEquals("1", held.getDetails().getRedeemed());
        // The same item cannot be redeemed twice.
        assertEquals("You hold Flowers already.", refused((l, e) -> TPhoneService.newInstance("test").redeemItem(l, e, "3")).getMessage());

        // The recipients come from the member's buddies, and a new member has none yet.
        TRecipientsWrapper none = ok((l, e) -> TPhoneService.newInstance("test").redeemListRecipients(l, e, "1"));
        assertEquals("0", none.getRecipients().getTotalRecipients());
        // Makes member "2" a buddy, so they become the only recipient listed.
        ok((l, e) -> TPhoneService.newInstance("test").addBuddy(l, e, "2"));
        TRecipientsWrapper buddies = ok((l, e) -> TPhoneService.newInstance("test").redeemListRecipients(l, e, "1"));
        assertEquals("alice", buddies.getRecipients().getRecipients().get(0).getUsername());
        // Item "1" is not donatable, so giving it is refused.
        assertEquals("Smiley pack may not be given.", refused((l, e) -> TPhoneService.newInstance("test").redeemDonate(l, e, "1", "2")).getMessage());
        ok((l, e) -> TPhoneService.newInstance("test").redeemDonate(l, e, "3", "2"));
        // The first gift spent the remaining credits, so a second gift of the same item fails on
        // credits.
        assertEquals("redeem_credit_not_enough", refused((l, e) -> TPhoneService.newInstance("test").redeemDonate(l, e, "3", "2")).getCode());
        TMemberWrapper info = ok((l, e) -> TPhoneService.newInstance("test").getMemberInfo(l, e));
        assertEquals("0", info.getMember().getExtcredits2());

        // Switches to member "2", the recipient, to see the gift arrive.
        logIn("alice", "alice123", "0", "");
        TGiftWrapper gifts = ok((l, e) -> TPhoneService.newInstance("test").redeemGifts(l, e, "3"));
        // The newest gift is last in the list and has not been opened yet.
        assertEquals("0", gifts.getGifts().get(gifts.getGifts().size() - 1).getOpened());
    }
}
