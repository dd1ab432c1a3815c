/*
 * Handles a successful response for style-page article threads. It keeps only threads by one fixed
 * author uid and adds them to the view model's articleThreads. It then starts the shoes request
 * and the watches request, so the loads run one after another. A page of "1" counts as a fresh
 * load, which replaces the stored list and re-initialises related threads.
 */
package unnamed;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TThreadWrapper;
import soldelia.forum.util.TUtil;

public final class ArticleThreadsResponseListener implements Response.Listener {
    public final StylePagePostListViewModel viewModel;

    public ArticleThreadsResponseListener(StylePagePostListViewModel stylePagePostListViewModel) {
        this.viewModel = stylePagePostListViewModel;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(Object obj) {
        StylePagePostListViewModel stylePagePostListViewModel = this.viewModel;
        TThreadWrapper tThreadWrapper = (TThreadWrapper) obj;
        Objects.requireNonNull(stylePagePostListViewModel);
        // A null wrapper, a missing thread list or an empty list skips filtering, but the
        // follow-up requests below still run.
        if (tThreadWrapper != null && tThreadWrapper.getThreadList() != null && tThreadWrapper.getThreadList().getThreads() != null && !tThreadWrapper.getThreadList().getThreads().isEmpty()) {
            List<TThread> threads = tThreadWrapper.getThreadList().getThreads();
            ArrayList arrayList = new ArrayList(0);
            int size = threads.size();
            for (int i = 0; i < size; i++) {
                TThread tThread = threads.get(i);
                // A thread is kept only when it and its author are non-null and the author uid
                // equals the literal, so threads without an author are dropped.
                if (tThread != null && tThread.getAuthor() != null && "6223651".equals(tThread.getAuthor().getUid())) {
                    arrayList.add(tThread);
                }
            }
            if (!arrayList.isEmpty()) {
                // On page "1" the old list is replaced only when something matched. With 3
                // matches, page "1" leaves exactly 3 and page "2" adds 3 to what was there. Page
                // "1" with no matches keeps the old list.
                if ("1".equals(tThreadWrapper.getThreadList().getPage())) {
                    stylePagePostListViewModel.articleThreads = new ArrayList(0);
                }
                stylePagePostListViewModel.articleThreads.addAll(arrayList);
            }
        }
        // This runs for page "1" even when no thread matched.
        if (tThreadWrapper != null && tThreadWrapper.getThreadList() != null && "1".equals(tThreadWrapper.getThreadList().getPage())) {
            stylePagePostListViewModel.initRelatedThreads();
        }
        // Both follow-up requests fire on every response, including a null one, so the chain never
        // stops here.
        stylePagePostListViewModel.fireApiForShoesThreads();
        stylePagePostListViewModel.fireApiForWatchesThreads();
        TUtil.log("StylePagePostListViewModel", String.format("fireApiForStyleThreads response, [articleThreads size: %s]", Integer.valueOf(stylePagePostListViewModel.getArticleThreads().size())));
    }
}
