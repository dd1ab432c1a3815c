/*
 * Response handler for the shoes thread request that fills the view model's shoes list. It keeps
 * threads that are non-null and have a full or thumbnail cover image, caps the result at 20,
 * stores a copy, then logs the view model's list size and posts a success with null data to
 * threadsApiResponse.
 */
package unnamed;

import com.android.volley.Response;

import java.util.ArrayList;

import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.vm.StylePageThreadListViewModel;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TThreadWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

/**
 * Listener for responses of shoes thread API.
 */
public final class ShoesThreadsResponseListener implements Response.Listener<TThreadWrapper> {

    public final StylePageThreadListViewModel viewModel;

    public ShoesThreadsResponseListener(StylePageThreadListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onResponse(TThreadWrapper response) {
        ArrayList<TThread> shoesThreads = new ArrayList<>();
        // A null wrapper or thread list is treated like an empty one.
        ArrayList<TThread> threadList = response != null && response.getThreadList() != null ? response.getThreadList().getThreads() : null;
        // When nothing came back, setShoesThreads is skipped, so the view model keeps its previous
        // list, yet success is still posted below.
        if (null != threadList
                && !threadList.isEmpty()) {
            int size = threadList.size();
            for (int threadIndex = 0; threadIndex < size; threadIndex++){
                TThread item = threadList.get(threadIndex);
                if (null != item
                        && (AppUtil.isValidStr(item.getFullCoverImage())
                        || AppUtil.isValidStr(item.getThumbCoverimage()))) {
                    shoesThreads.add(item);
                }
            }

            // Keep at most 20 threads
            int slicedSize = Math.min(20, shoesThreads.size());
            // Example: 35 qualifying threads give slicedSize 20, 7 give 7. The subList is copied
            // into a new ArrayList so the stored list does not depend on the local one.
            viewModel.setShoesThreads(new ArrayList<>(shoesThreads.subList(0, slicedSize)));
        }

        TUtil.log("StylePageThreadListViewModel", String.format("fireApiForShoesThreads response, " +
                        "[shoesThreads size: %s]",
                viewModel.getShoesThreads().size()));
        viewModel.threadsApiResponse().setValue(ApiResponse.success(null));
    }
}
