package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.keyboard.EmoKeyboardView;
import soldelia.forum.keyboard.Emoticons;
import soldelia.forum.keyboard.z_EmoKeyboardView;
import soldelia.forum.testing.ForumServerStandIn;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Network;
import soldelia.forum.testing.Screens;
import soldelia.forum.ui.GifSearchKeyboardView;
import soldelia.forum.util.GifTenorHelper;

/**
 * The post editor's keyboard (EmoKeyboardView) in the reply form: its smilies and stickers (the smilies config's
 * groups "Faces" and "Stickers"), and its GIF search, which asks Tenor's stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorKeyboardTest {

    ActivityController<PostReplyActivity> controller;

    /** Ends the form, so that it leaves the event bus to the next test's. */
    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Through the opening (which syncs the smilies, their pictures and the features) and alice's login to the reply
     *  form's emoticon keyboard; the GIF search asks Tenor's stand-in. */
    EmoKeyboardView openAsAlice() throws Exception {
        ForumServerStandIn.ensureStarted();
        Screens.passOpening();
        Members.login(RuntimeEnvironment.getApplication(), "alice", "alice123");
        GifTenorHelper.apiServerUrl = "http://www.forum.example/v1/";
        controller = openReplyForm();
        return openKeyboard(controller.get());
    }

    /** The reply form as the post list's reply button opens it (thread 1 of forum 11). */
    static ActivityController<PostReplyActivity> openReplyForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostReplyActivity.class)
                .putExtra("fid", "11").putExtra("tid", "1").putExtra("BUNDLE_KEY_POST_ACTION", 1);
        return Robolectric.buildActivity(PostReplyActivity.class, intent).setup();
    }

    /** Puts the cursor in the form's content and opens the emoticon keyboard with its button. */
    static EmoKeyboardView openKeyboard(PostReplyActivity form) throws Exception {
        EditText content = form.findViewById(R.id.etContent);
        content.requestFocus();
        content.setSelection(content.length());
        EmoKeyboardView keyboard = Screens.find(form.getSupportFragmentManager(), PostReplyFragment.class).keyboardView;
        keyboard.btnAddEmoticon.performClick();
        assertTrue("the emoticon keyboard did not open", Screens.idleUntil(() -> keyboard.isEmoticonKeyboardShowing()
                && keyboard.containerEmoticons != null && keyboard.containerEmoticons.findViewWithTag("Stickers") != null));
        return keyboard;
    }

    @Test
    public void aSmileyAStickerAndAGifPickedInTheKeyboardReachTheReply() throws Exception {
        EmoKeyboardView keyboard = openAsAlice();
        EditText content = controller.get().findViewById(R.id.etContent);
        content.setText("Hello ");
        content.setSelection(content.length());

        tap(cell(keyboard, "Faces", ":)"));
        keyboard.containerEmoGroups.findViewWithTag("Stickers").performClick();
        tap(cell(keyboard, "Stickers", ":hello:"));
        assertEquals("Hello :):hello:", content.getText().toString());

        GifSearchKeyboardView gifs = openGifSearch(keyboard);
        gifs.mSearchView.setQuery("cat", false);
        assertTrue(Screens.idleUntil(() -> gifs.listAdapter != null && gifs.listAdapter.getItemCount() == 2));
        RecyclerView.ViewHolder first = gifs.rvList.findViewHolderForAdapterPosition(0);
        assertNotNull("the GIF grid shows no cell", first);
        first.itemView.performClick();
        Screens.idleUntil(() -> content.getText().toString().length() > "Hello :):hello:".length());

        controller.get().findViewById(R.id.btnSubmit).performClick();
        assertTrue(Screens.idleUntil(controller.get()::isFinishing));
        TPostListWrapper thread = Network.postList("1");
        TPost reply = thread.getPost().get(thread.getPost().size() - 1);
        assertTrue(reply.getContent(), reply.getContent().startsWith("Hello :):hello:"));
        assertTrue(reply.getContent(), reply.getContent().contains("[img]http://www.forum.example/v1/media/101.gif[/img]"));
    }

    /** The smilies used last lead the keyboard's "recent" page when it opens again, newest first and each once. */
    @Test
    public void theRecentPageListsTheLastUsedSmiliesNewestFirst() throws Exception {
        EmoKeyboardView keyboard = openAsAlice();
        tap(cell(keyboard, "Faces", ":)"));
        tap(cell(keyboard, "Stickers", ":hello:"));
        tap(cell(keyboard, "Faces", ":)"));

        keyboard.btnAddEmoticon.performClick();
        keyboard.btnAddEmoticon.performClick();
        assertTrue(Screens.idleUntil(() -> keyboard.containerEmoticons.findViewWithTag(EmoKeyboardView.TAG_FREQ_USED) != null));
        List<String> recent = new ArrayList<String>();
        codes(keyboard.containerEmoticons.findViewWithTag(EmoKeyboardView.TAG_FREQ_USED), recent);
        assertEquals(List.of(":)", ":hello:"), recent);
    }

    /** The older keyboard (z_EmoKeyboardView) set on the form's content opens its pages of smilies with its button,
     *  and a smiley tapped on the first page reaches the content. */
    @Test
    public void theOlderKeyboardPagesTheSmilies() throws Exception {
        openAsAlice();
        PostReplyActivity form = controller.get();
        z_EmoKeyboardView keyboard = new z_EmoKeyboardView(form);
        ((ViewGroup) form.findViewById(android.R.id.content)).addView(keyboard);
        keyboard.setEtInput(form.findViewById(R.id.etContent));
        keyboard.btnAddEmoticon.performClick();
        assertTrue(Screens.idleUntil(() -> find(keyboard.vpEmoticon, ":)") != null));
        tap(find(keyboard.vpEmoticon, ":)"));
        assertTrue(((EditText) form.findViewById(R.id.etContent)).getText().toString().endsWith(":)"));
    }

    /** The GIF layer shows trending GIFs; a query searches once typing pauses, one that finds none ends the list, and
     *  clearing it goes back to trending. */
    @Test
    public void theGifSearchFollowsTheQuery() throws Exception {
        GifSearchKeyboardView gifs = openGifSearch(openAsAlice());
        gifs.mSearchView.setQuery("happy", false);
        assertTrue(Screens.idleUntil(() -> gifs.listAdapter.getItemCount() == 2));
        gifs.mSearchView.setQuery("zebra", false);
        assertTrue(Screens.idleUntil(() -> "zebra".equals(gifs.mLastQueryTextChanged) && gifs.mIsEndOfList));
        assertEquals(0, gifs.listAdapter.getItemCount());
        gifs.mSearchView.setQuery("", false);
        assertTrue(Screens.idleUntil(() -> gifs.listAdapter.getItemCount() == 5));
    }

    /** A query typed before the trending GIFs came: the grid shows the query's GIFs alone. */
    @Test
    public void aQueryTypedBeforeTheTrendingGifsCameShowsOnlyItsGifs() throws Exception {
        EmoKeyboardView keyboard = openAsAlice();
        // The GIF requests on their way.
        Set<Request<?>> pending = ConcurrentHashMap.newKeySet();
        NWAdManager.getRequestQueue(keyboard.getContext()).addRequestEventListener((r, event) -> {
            if (!r.getUrl().startsWith(GifTenorHelper.apiServerUrl)) return;
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.add(r);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.remove(r);
        });
        keyboard.btnGifSearch.performClick();
        GifSearchKeyboardView gifs = keyboard.gifSearchKeyboardView;
        gifs.mSearchView.setQuery("happy", false);
        // The typing pauses before the trending GIFs are back.
        gifs.mQueryForSuggestionAction.run();
        assertTrue(Screens.idleUntil(pending::isEmpty));
        assertEquals(2, gifs.listAdapter.getItemCount());
    }

    /** Tenor not answering: the GIF layer says there is nothing. */
    @Test
    public void anUnansweredGifSearchSaysThereIsNoData() throws Exception {
        EmoKeyboardView keyboard = openAsAlice();
        GifTenorHelper.apiServerUrl = "http://127.0.0.1:9/v1/";
        keyboard.btnGifSearch.performClick();
        assertTrue(Screens.idleUntil(() -> controller.get().getString(R.string.xd_general_noData).equals(ShadowToast.getTextOfLatestToast())));
    }

    static GifSearchKeyboardView openGifSearch(EmoKeyboardView keyboard) throws Exception {
        assertEquals(View.VISIBLE, keyboard.btnGifSearch.getVisibility());
        keyboard.btnGifSearch.performClick();
        GifSearchKeyboardView gifs = keyboard.gifSearchKeyboardView;
        assertTrue("no trending GIFs", Screens.idleUntil(() -> gifs.listAdapter != null && gifs.listAdapter.getItemCount() == 5));
        return gifs;
    }

    /** The cell of the smiley with the code in the group's page. */
    static View cell(EmoKeyboardView keyboard, String group, String code) {
        View found = find(keyboard.containerEmoticons.findViewWithTag(group), code);
        assertNotNull("no " + code + " in " + group, found);
        return found;
    }

    /** The codes of the smilies' cells under the view, in their order. */
    static void codes(View view, List<String> out) {
        if (view.getTag() instanceof Emoticons.Smiley) out.add(((Emoticons.Smiley) view.getTag()).getTag());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) codes(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static View find(View view, String code) {
        if (view.getTag() instanceof Emoticons.Smiley && code.equals(((Emoticons.Smiley) view.getTag()).getTag())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), code);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger's short tap. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
