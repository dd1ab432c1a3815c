/*
 * Checks the click support attached to a RecyclerView. Taps and long presses reach the listener
 * with the row's position, addTo returns the same support when called again on a list, the
 * block-repeat mode drops a quick second tap, and removal silences it. Each test lays out ten
 * 100-pixel rows in a 400 by 500 list, so rows 0 to 4 are attached and each child index equals its
 * position.
 */
package soldelia.forum.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
public class NWRecyclerClickSupportTest {

    RecyclerView list;
    /**
     * Collects what the listener heard, in order, as "click n" or "long n".
     */
    final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new PagingRecyclerViewTest.Rows(10));
        // The list has no window, so it is measured and laid out by hand to create the child views
        // that get clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 500);
    }

    NWRecyclerClickSupport.OnItemClickListener recorder() {
        return new NWRecyclerClickSupport.OnItemClickListener() {
            @Override
            public void onClick(ViewGroup parent, View view, int position) {
                heard.add("click " + position);
            }

            @Override
            public void onLongClick(ViewGroup parent, View view, int position) {
                heard.add("long " + position);
            }
        };
    }

    @Test
    public void rowsReportTapsAndLongPressesWithTheirPosition() {
        NWRecyclerClickSupport support = NWRecyclerClickSupport.addTo(list).setOnItemClickListener(recorder());
        // Calling addTo again on the same list returns the support that is already attached.
        assertSame("one support per list", support, NWRecyclerClickSupport.addTo(list));
        list.getChildAt(2).performClick();
        list.getChildAt(3).performLongClick();
        assertEquals(List.of("click 2", "long 3"), heard);
    }

    @Test
    public void blockRepeatModeDropsAQuickSecondTap() {
        NWRecyclerClickSupport.addTo(list).setClickMode(NWRecyclerClickSupport.CLICK_MODE_BLOCK_REPEAT)
                .setOnItemClickListener(recorder());
        list.getChildAt(1).performClick();
        // Nothing runs between the two taps, so this second one comes too soon and is dropped,
        // even though it lands on another row.
        list.getChildAt(2).performClick();
        assertEquals(List.of("click 1"), heard);
    }

    @Test
    public void removedSupportHearsNothing() {
        NWRecyclerClickSupport.addTo(list).setOnItemClickListener(recorder());
        // The support is added through NWRecyclerClickSupport and removed through
        // ItemClickSupport.removeFrom, and the test then expects no click to be heard.
        ItemClickSupport.removeFrom(list);
        list.getChildAt(1).performClick();
        assertEquals(0, heard.size());
    }
}
