/*
 * One Robolectric test walks the style page from end to end. After the opening, it waits for
 * FeatureManager to turn native_stylepage on, picks the style group on the home screen, and
 * follows StylePageHomeActivity. From there it goes through the article list, one article's posts,
 * the picture's viewer and the article's reply. Checks read the texts of laid-out views only, so
 * the lists are scrolled before each lookup. controller keeps the home screen so tearDown can take
 * it down after any outcome.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import soldelia.forum.app.stylepage.StylePageHomeActivity;
import soldelia.forum.app.stylepage.StylePageImageViewerActivity;
import soldelia.forum.app.stylepage.StylePagePostListFragment;
import soldelia.forum.app.stylepage.StylePageThreadListFragment;
import soldelia.forum.app.stylepage.dto.SectionData;
import soldelia.forum.app.stylepage.ui.StylePostArticleView;
import soldelia.forum.testing.ForumServerStandIn;
import soldelia.forum.testing.Screens;
import soldelia.forum.ui.simple_webview.SimpleWebView;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.ForumTreeManager;

/**
 * The style page, as the server's feature list turns it on: the left drawer's STYLE entry opens
 * StylePageHomeActivity on the stand-in's style forums (the editor's articles in forum 292, the
 * focused one in the slider, the shoes of forum 31); an article opens its post list, and the
 * article's picture the style page's image viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class StylePageTest {

    /**
     * Set only once the home screen is built; it stays null if the test fails before that, and
     * tearDown then skips it.
     */
    ActivityController<ContentActivity> controller;

    @After
    public void tearDown() {
        // Pauses, stops and destroys in lifecycle order so the home screen's receivers and
        // callbacks are released before the next test.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void theDrawersStyleEntryListsTheArticlesWhoseThreadAndPictureOpen() throws Exception {
        ForumServerStandIn.ensureStarted();
        Intent home = Screens.passOpening();
        assertTrue("the feature list did not turn the style page on", Screens.idleUntil(
                () -> FeatureManager.shouldFeatureOn(RuntimeEnvironment.getApplication(), "native_stylepage")));
        controller = Robolectric.buildActivity(ContentActivity.class, home).setup();
        ContentActivity content = controller.get();
        // Choosing ForumTreeManager.GID_STYLEPAGE in the drawer is what starts the style page
        // opened on the next line.
        Screens.pickGroup(content, ForumTreeManager.GID_STYLEPAGE);

        StylePageHomeActivity page = Screens.open(content, StylePageHomeActivity.class);
        assertTrue("the style page shows no articles:\n" + Screens.text(page), Screens.idleUntil(() -> {
            List<String> texts = Screens.texts(page.getWindow().getDecorView());
            return texts.contains("Autumn coats") && texts.contains("Denim all week");
        }));
        StylePageThreadListFragment list = (StylePageThreadListFragment) page.getSupportFragmentManager().findFragmentById(R.id.content);
        // Rows near the end are laid out only after scrolling to the last item, so the shoes' text
        // can be read.
        list.rvList.scrollToPosition(list.adapter.getItemCount() - 1);
        assertTrue("the shoes do not show under the articles:\n" + Screens.text(page),
                Screens.idleUntil(() -> Screens.texts(page.getWindow().getDecorView()).contains("White sneakers")));
        list.rvList.scrollToPosition(0);
        // A condition that is never true makes idleUntil just run the looper for 300 ms. This lets
        // the scroll back to the top lay out the article rows before row() searches them.
        Screens.idleUntil(() -> false, 300);
        row(list.rvList, "Denim all week").performClick();

        assertTrue("the article's posts did not show:\n" + Screens.text(page), Screens.idleUntil(() -> {
            List<String> texts = Screens.texts(page.getWindow().getDecorView());
            return texts.contains("Denim all week") && String.join("\n", texts).contains("One jacket, seven looks.")
                    && texts.contains("Autumn coats");
        }));
        StylePagePostListFragment posts = Screens.find(page.getSupportFragmentManager(), StylePagePostListFragment.class);
        // The article row's tvContent holds the post body as spanned text, with the picture as a
        // link span.
        SimpleWebView article = ((StylePostArticleView) row(posts.rvList, "One jacket, seven looks.")).tvContent;
        Spanned text = (Spanned) article.getText();
        // The first URLSpan is taken as the picture; tapping its first character is what should
        // open the viewer.
        URLSpan picture = text.getSpans(0, text.length(), URLSpan.class)[0];
        tap(article, text.getSpanStart(picture));

        StylePageImageViewerActivity viewer = Screens.open(page, StylePageImageViewerActivity.class);
        // The viewer is given the span's URL as the selected image, and shows 1/1 for the single
        // picture.
        assertEquals(picture.getURL(), viewer.getIntent().getStringExtra(ImageViewerActivity.ARGS_SELECTED_IMG));
        assertTrue(Screens.idleUntil(() -> Screens.texts(viewer.getWindow().getDecorView()).contains("1/1")));
        // Scrolls to the first reply by its view type rather than a fixed position, so extra
        // sections above it do not shift the target.
        posts.rvList.scrollToPosition(posts.adapter.getPositionBySectionViewType(SectionData.ViewType.POST_REPLY_NORMAL));
        assertTrue("the article's reply does not show:\n" + Screens.text(page), Screens.idleUntil(
                () -> String.join("\n", Screens.texts(page.getWindow().getDecorView())).contains("Which look is yours?")));
    }

    /** The list's row that shows the text. */
    static View row(RecyclerView list, String text) {
        // Only children currently laid out are searched, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.text(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text + ":\n" + Screens.text(list));
    }

    /** A finger's tap on the character at the offset. */
    static void tap(SimpleWebView view, int offset) {
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // x is the character's left edge plus the view's left padding, plus 1 px to land inside
        // the character. y is the middle of its line plus the top padding; e.g. a line from 0 to
        // 20 with padding 8 gives y = 18.
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft() + 1;
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
