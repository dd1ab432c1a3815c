/*
 * Shared click handler for extended reading list items: it logs the clicked position and list
 * size, then posts a link-clicked message on the default EventBus for its subscribers to handle.
 */
package unnamed;

import android.view.View;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.app.ExtendedReadingSuggestionMoreDialogFragment;
import soldelia.forum.app.PostListFragment;
import soldelia.forum.ui.ExtendedReadingListView;
import soldelia.forum.util.TUtil;

public final class ExtendedReadingItemClickListener implements ExtendedReadingListView.OnItemClickListener {
    /**
     * Single shared instance; the class holds no state, so one object serves every list.
     */
    public static final ExtendedReadingItemClickListener INSTANCE = new ExtendedReadingItemClickListener();

    @Override
    public final void onItemClicked(View view, int i, ArrayList arrayList) {
        Object[] objArr = new Object[2];
        objArr[0] = Integer.valueOf(i);
        // A null list logs its size as null instead of failing.
        objArr[1] = arrayList != null ? Integer.valueOf(arrayList.size()) : null;
        TUtil.log(ExtendedReadingSuggestionMoreDialogFragment.TAG, String.format("onItemClick position: %s, dataset size: %s", objArr));
        // The dialog's tag is sent as the message source, together with the position and the same
        // list.
        EventBus.getDefault().post(new PostListFragment.ExtendedReadingLinkClickedActionMsg(ExtendedReadingSuggestionMoreDialogFragment.TAG, i, arrayList));
    }
}
