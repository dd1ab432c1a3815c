/*
 * Checks when PagingRecyclerView asks its listener for the next page. It asks only while paging is
 * enabled, once on reaching the end, not again while that page loads, and again after
 * completeLoadingPage once the grown list's end is reached. Rows of 100 pixels in a 500-pixel-tall
 * viewport give 20 rows, 2000 pixels of content, so a 100-pixel scroll stays far from the end
 * while a 10000-pixel scroll reaches it. Both the plain PagingListener and
 * PagingRecyclerView.PagingListener, which also reports the last visible row, are exercised.
 */
package soldelia.forum.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PagingRecyclerViewTest {

    /**
     * Rows of blank views, each 100 pixels tall. count can be changed in place and then announced
     * with notifyDataSetChanged; NWRecyclerClickSupportTest uses this adapter too.
     */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;

        Rows(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = new View(parent.getContext());
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(v) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    PagingRecyclerView list;
    Rows rows;
    /**
     * How many times the listener asked for a next page.
     */
    int pageRequests;
    final List<Integer> lastVisible = new ArrayList<>();

    @Before
    public void setUp() {
        list = new PagingRecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        rows = new Rows(20);
        list.setAdapter(rows);
        layout();
    }

    /**
     * The list has no window, so it is measured and laid out by hand at 400 by 500; this has to be
     * done again after the adapter grows.
     */
    void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 500);
    }

    void usePlainListener() {
        list.setPagingListener(new soldelia.forum.ui.PagingListener() {
            @Override
            public void onLoadNextPage() {
                pageRequests++;
            }
        });
    }

    @Test
    public void oneRequestPerPageUntilCompleted() {
        usePlainListener();
        list.enablePaging(true);
        // After 100 px, rows 1 to 5 fill the view, far from the last row, 19.
        list.scrollBy(0, 100);
        assertEquals("not at the end yet", 0, pageRequests);
        // Scrolling stops at 2000 − 500 = 1500 px, which leaves rows 15 to 19 visible.
        list.scrollBy(0, 10000);
        assertEquals(1, pageRequests);
        // Still at the end while the page loads: no second request.
        list.scrollBy(0, -50);
        list.scrollBy(0, 50);
        assertEquals(1, pageRequests);
        // The page arrived: the list grew and the end is asked for again when reached.
        list.completeLoadingPage();
        // The content becomes 4000 px tall, so the next 10000 px scroll stops at row 39.
        rows.count = 40;
        rows.notifyDataSetChanged();
        layout();
        list.scrollBy(0, 10000);
        assertEquals(2, pageRequests);
    }

    @Test
    public void noRequestWhilePagingIsOff() {
        usePlainListener();
        // Paging starts off, so this scroll to the end asks for nothing.
        list.scrollBy(0, 10000);
        list.enablePaging(true);
        // Paging is turned off again before any scroll, so moving away from the end and back asks
        // for nothing.
        list.enablePaging(false);
        list.scrollBy(0, -50);
        list.scrollBy(0, 50);
        assertEquals(0, pageRequests);
    }

    @Test
    public void scrollingListenerHearsLastVisibleRowAndLoadsThroughLoadNextPage() {
        // This listener takes the page request through loadNextPage and also hears onScroll with
        // the last visible position.
        list.setPagingListener(new PagingRecyclerView.PagingListener() {
            @Override
            public void loadNextPage() {
                pageRequests++;
            }

            @Override
            public void onScroll(int visibleItemLast) {
                lastVisible.add(visibleItemLast);
            }
        });
        list.enablePaging(true);
        list.scrollBy(0, 10000);
        // After the scroll, the last visible position is 19, the final row of 20.
        assertEquals(19, (int) lastVisible.get(lastVisible.size() - 1));
        assertEquals(1, pageRequests);
        // mLoading stays set after the request, because completeLoadingPage was never called.
        assertTrue(list.mLoading);
    }
}
