/*
 * Volley success handler for the style page's threads request. It keeps the threads that have a
 * full or thumbnail cover image, caps them at 20 and stores them in the view model, then publishes
 * a success result with no payload. A null or empty list leaves the stored threads unchanged, but
 * success is still published.
 */
package unnamed;

import com.android.volley.Response;

import java.util.ArrayList;

import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TThreadWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

public final class ThreadsResponseListener implements Response.Listener {
    public final StylePagePostListViewModel viewModel;

    public ThreadsResponseListener(StylePagePostListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onResponse(Object obj) {
        StylePagePostListViewModel viewModel = this.viewModel;
        TThreadWrapper wrapper = (TThreadWrapper) obj;
        ArrayList<TThread> threads = wrapper != null && wrapper.getThreadList() != null ? wrapper.getThreadList().getThreads() : null;
        if (threads != null && !threads.isEmpty()) {
            // Keep only threads that have a cover image, at most 20
            ArrayList<TThread> list = new ArrayList<>();
            int size = threads.size();
            for (int i = 0; i < size; i++) {
                TThread thread = threads.get(i);
                if (thread != null && (AppUtil.isValidStr(thread.getFullCoverImage())
                        || AppUtil.isValidStr(thread.getThumbCoverimage()))) {
                    list.add(thread);
                }
            }
            // Example: 35 threads, 25 of them with covers, keep the first 20 in list order; 8 with
            // covers keep all 8. The copy detaches the result from the subList view.
            viewModel.setShoesThreads(new ArrayList<>(list.subList(0, Math.min(20, list.size()))));
        }
        TUtil.log("StylePagePostListViewModel",
                String.format("fireApiForShoesThreads response, [shoesThreads size: %s]",
                Integer.valueOf(viewModel.getShoesThreads().size())));
        viewModel.threadsApiResponse().setValue(ApiResponse.success(null));
    }
}
