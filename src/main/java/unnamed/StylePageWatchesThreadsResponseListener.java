/*
 * Volley success listener for a forum's watches threads request. It keeps only threads with a
 * cover image, stores at most the first 20 in their original order in the view model, logs the
 * stored count, and then marks the threads response as a success with no payload.
 */
package unnamed;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Objects;

import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TThreadWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

public final class StylePageWatchesThreadsResponseListener implements Response.Listener {
    public final StylePagePostListViewModel viewModel;
    public final String fid;

    public StylePageWatchesThreadsResponseListener(StylePagePostListViewModel viewModel, String fid) {
        this.viewModel = viewModel;
        this.fid = fid;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(Object obj) {
        StylePagePostListViewModel viewModel = this.viewModel;
        String fid = this.fid;
        TThreadWrapper wrapper = (TThreadWrapper) obj;
        Objects.requireNonNull(viewModel);
        // A null wrapper or thread list is treated the same as an empty list.
        ArrayList<TThread> threads = wrapper != null && wrapper.getThreadList() != null ? wrapper.getThreadList().getThreads() : null;
        // With no threads, the watches threads already in the view model are left unchanged, yet
        // success is still reported below.
        if (threads != null && !threads.isEmpty()) {
            // keep only threads with a cover image, at most 20
            ArrayList<TThread> list = new ArrayList<>();
            int size = threads.size();
            for (int i = 0; i < size; i++) {
                TThread thread = threads.get(i);
                // A thread qualifies if either its full or its thumb cover image string is valid;
                // null entries are skipped.
                if (thread != null && (AppUtil.isValidStr(thread.getFullCoverImage())
                        || AppUtil.isValidStr(thread.getThumbCoverimage()))) {
                    list.add(thread);
                }
            }
            // subList is a view into list, so it is copied into a new ArrayList; 35 qualifying
            // threads store the first 20, while 7 store all 7.
            viewModel.setWatchesThreads(new ArrayList<>(list.subList(0, Math.min(20, list.size()))));
        }
        TUtil.log("StylePagePostListViewModel",
                String.format("fireApiForWatchesThreads[fid: %s] response, [watchesThreads size: %s]", fid,
                Integer.valueOf(viewModel.getWatchesThreads().size())));
        // success(null) is set on every response, including one that stored nothing.
        viewModel.threadsApiResponse().setValue(ApiResponse.success(null));
    }
}
