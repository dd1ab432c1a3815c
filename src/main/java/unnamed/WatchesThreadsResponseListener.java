/*
 * Volley success listener for the watches thread request of one forum id. It keeps non-null
 * threads that have a full or thumbnail cover image, caps them at twenty in response order, and
 * stores them as the view model's watches threads. It then logs the fid and list size and posts a
 * success ApiResponse with no data, so observers only learn that the request finished.
 */
package unnamed;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Objects;

import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.vm.StylePageThreadListViewModel;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TThreadWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

public final class WatchesThreadsResponseListener implements Response.Listener {
    public final StylePageThreadListViewModel viewModel;
    public final String fid;

    @Override
    public final void onResponse(final Object o) {
        final StylePageThreadListViewModel viewModel = this.viewModel;
        final String fid = this.fid;
        final TThreadWrapper tThreadWrapper = (TThreadWrapper)o;
        Objects.requireNonNull(viewModel);
        // A missing thread list, or a null or empty one, leaves the current watches threads
        // untouched.
        final ArrayList<TThread> threads = tThreadWrapper != null && tThreadWrapper.getThreadList() != null ? tThreadWrapper.getThreadList().getThreads() : null;
        if (threads != null && !threads.isEmpty()) {
            final ArrayList<TThread> list = new ArrayList<TThread>();
            for (int i = 0, size = threads.size(); i < size; ++i) {
                final TThread tThread = threads.get(i);
                // AppUtil.isValidStr decides whether an image value counts, and either image is
                // enough.
                if (tThread != null && (AppUtil.isValidStr(tThread.getFullCoverImage()) || AppUtil.isValidStr(tThread.getThumbCoverimage())))
                    list.add(tThread);
            }
            // If none qualify, an empty list still replaces the old watches threads. For example,
            // 30 threads with 25 covered keep the first 20 covered ones, and 7 covered keep all 7.
            viewModel.setWatchesThreads(new ArrayList<TThread>(list.subList(0, Math.min(20, list.size()))));
        }
        final String s = "fireApiForWatchesThreads[fid: %s] response, [watchesThreads size: %s]";
        final Object[] args = new Object[2];
        args[0] = fid;
        args[1] = viewModel.getWatchesThreads().size();
        TUtil.log("StylePageThreadListViewModel", String.format(s, args));
        // null is posted rather than the wrapper, so observers must read the watches threads from
        // the view model.
        viewModel.threadsApiResponse().setValue(ApiResponse.success(null));
    }

    public WatchesThreadsResponseListener(final StylePageThreadListViewModel viewModel, final String fid) {
        this.viewModel = viewModel;
        this.fid = fid;
    }
}
