/*
 * Drives ForumFilterAdapter inside a RecyclerView that Robolectric really lays out, then taps a
 * row's CheckBox and checks three things: the adapter's ids set, the calls its listener gets, and
 * the checked state that rebound cells show. Each test builds an adapter whose listener records
 * "position:checked" strings into heard. show then fills the adapter with TTypes rows and forces
 * measure and layout, so view holders exist before box looks them up.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soldelia.forum.dto.TTypes;

/** The forum filter list: its cells come from ForumHelper.inflateView, its taps go to ForumFilterCheckListener. */
@RunWith(RobolectricTestRunner.class)
public class ForumFilterAdapterTest {
    /**
     * Every listener call as "position:checked", in call order. JUnit makes a new test instance
     * per method, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Builds one TTypes per id, with the value "type " plus the id, and hands them to the adapter
     * before it is attached. It then lays the list out at exactly 480 by 800. Without that layout,
     * findViewHolderForAdapterPosition returns null and box throws.
     */
    private RecyclerView show(ForumFilterAdapter adapter, String... ids) {
        ArrayList<TTypes> types = new ArrayList<>();
        for (String id : ids) {
            TTypes type = new TTypes();
            type.setId(id);
            type.setValue("type " + id);
            types.add(type);
        }
        adapter.setFilterTypes(types);
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Works only for a position that is laid out right now. A row outside the viewport has no
     * holder, and this dereferences null.
     */
    private static CheckBox box(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cbForum);
    }

    @Test
    public void tapsKeepTheSelectedIdsAndTellTheListener() {
        ForumFilterAdapter adapter = new ForumFilterAdapter((pos, checked) -> heard.add(pos + ":" + checked));
        RecyclerView list = show(adapter, "11", "12");

        // Two clicks on row 1 (id "12"). The first adds "12" and reports 1:true. The second
        // removes it, leaves ids empty and reports 1:false.
        box(list, 1).performClick();
        assertEquals(Collections.singleton("12"), adapter.ids);
        box(list, 1).performClick();
        assertTrue(adapter.ids.isEmpty());
        assertEquals(Arrays.asList("1:true", "1:false"), heard);
    }

    @Test
    public void aTapPastTheLimitIsUndoneAndNotReported() {
        ForumFilterAdapter adapter = new ForumFilterAdapter((pos, checked) -> heard.add(pos + ":" + checked));
        // With a limit of 1, the click on row 0 is accepted. The click on row 1 would make a
        // second selection, so its box must end unchecked, ids keep only "11", and heard gets no
        // second entry.
        adapter.setMaxFilter(1);
        RecyclerView list = show(adapter, "11", "12");

        box(list, 0).performClick();
        box(list, 1).performClick();
        assertEquals(Collections.singleton("11"), adapter.ids);
        assertFalse(box(list, 1).isChecked());
        assertEquals(Collections.singletonList("0:true"), heard);
    }

    @Test
    public void aRowScrolledIntoViewIsCheckedOnlyForASelectedType() {
        ForumFilterAdapter adapter = new ForumFilterAdapter((pos, checked) -> heard.add(pos + ":" + checked));
        // Ids "100" to "159" make 60 rows, far more than 800 pixels can show. Scrolling therefore
        // forces holders to be recycled and bound again.
        String[] ids = new String[60];
        for (int i = 0; i < ids.length; i++) ids[i] = String.valueOf(100 + i);
        RecyclerView list = show(adapter, ids);
        box(list, 0).performClick();

        // Scrolling down hands the cells of the rows that leave the top, the checked one among them, to the rows below.
        for (int step = 0; step < 40; step++) {
            // 40 steps of 100 pixels each, 4000 in all. After every step, each visible child is
            // checked.
            list.scrollBy(0, 100);
            for (int i = 0; i < list.getChildCount(); i++) {
                CheckBox row = list.getChildAt(i).findViewById(R.id.cbForum);
                // Position 0 is the one selected, so it is left out. Any other position that shows
                // a tick fails, and the row's text goes into the message.
                assertFalse(row.getText() + " is shown checked", list.getChildAdapterPosition(list.getChildAt(i)) != 0 && row.isChecked());
            }
        }
    }
}
