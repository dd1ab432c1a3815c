/*
 * Volley success listener for the style page thread list. It keeps threads from one fixed author
 * uid in the view model's articleThreads, resetting them on page "1" and appending on other pages.
 * On page "1" it also picks up to five focus threads from articleThreads as slider threads, sorted
 * by SliderThreadDatelineComparator, and calls loadMoreShowThreads. Finally it logs both sizes and
 * posts the wrapper as a successful ApiResponse, even when nothing was kept.
 */
package unnamed;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.vm.StylePageThreadListViewModel;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TThreadWrapper;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

public final class ThreadListResponseListener implements Response.Listener {
    public final StylePageThreadListViewModel viewModel;

    @Override
    public final void onResponse(final Object o) {
        final StylePageThreadListViewModel viewModel = this.viewModel;
        final TThreadWrapper tThreadWrapper = (TThreadWrapper)o;
        Objects.requireNonNull(viewModel);
        if (tThreadWrapper != null && tThreadWrapper.getThreadList() != null) {
            if (tThreadWrapper.getThreadList().getThreads() != null && !tThreadWrapper.getThreadList().getThreads().isEmpty()) {
                NumberUtil.parseInt(tThreadWrapper.getThreadList().getPage(), 1);
                tThreadWrapper.getThreadList().getNavigation();
                tThreadWrapper.getThreadList().getNavigation().getForum().getFid();
                final ArrayList<TThread> list = new ArrayList<TThread>(0);
                final List<TThread> threads = tThreadWrapper.getThreadList().getThreads();

                for (int i = 0, size = threads.size(); i < size; ++i) {
                    final TThread tThread = threads.get(i);
                    // Only non-null threads whose author uid equals the fixed string are kept. A
                    // thread with no author is skipped.
                    if (tThread != null && tThread.getAuthor() != null && "6223651".equals(tThread.getAuthor().getUid())) {
                        list.add(tThread);
                    }
                }

                // An empty match leaves articleThreads unchanged, even on page "1". For example,
                // page "1" with 2 matches replaces the list with those 2, and then page "2" with 3
                // matches appends them, giving 5.
                if (!list.isEmpty()) {
                    if ("1".equals(tThreadWrapper.getThreadList().getPage()))
                        viewModel.articleThreads = new ArrayList<TThread>(0);
                    // articleThreads must already be non-null when this is reached without a page
                    // "1" reset.
                    viewModel.articleThreads.addAll(list);
                }
            }
        }
        // Runs even when nothing matched, provided a thread list is present. The page is
        // compared as a string, so "01" does not count as the first page.
        if (tThreadWrapper != null && tThreadWrapper.getThreadList() != null && "1".equals(tThreadWrapper.getThreadList().getPage())) {
            final ArrayList<TThread> list2 = new ArrayList<TThread>(0);
            final ArrayList<TThread> articleThreads2 = viewModel.getArticleThreads();
            for (int j = 0, size2 = articleThreads2.size(); j < size2; ++j) {
                final TThread tThread2 = articleThreads2.get(j);
                if (tThread2 != null && "1".equals(tThread2.getIsFocus()))
                    list2.add(tThread2);
            }
            Collections.sort(list2, new StylePageThreadListViewModel.SliderThreadDatelineComparator(viewModel));
            // At most five slider threads are kept: 8 focus threads give subList(0, 5), and 3 give
            // all 3. Copying into a new ArrayList detaches the result from list2's sublist view.
            final int min = Math.min(5, list2.size());
            viewModel.setSliderShowThreads(new ArrayList<TThread>(list2.subList(0, min)));
            viewModel.loadMoreShowThreads();
        }
        final String s = "fireApiForStyleThreads response, [articleThreads size: %s][sliderShowThreads size: %s]";
        final Object[] args = new Object[2];
        args[0] = viewModel.getArticleThreads().size();
        args[1] = viewModel.getSliderShowThreads().size();
        TUtil.log("StylePageThreadListViewModel", String.format(s, args));
        // The raw wrapper is posted as success on every call, including null or empty responses,
        // so observers must check its thread list themselves.
        viewModel.threadsApiResponse().setValue(ApiResponse.success(tThreadWrapper));
    }

    public ThreadListResponseListener(final StylePageThreadListViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
