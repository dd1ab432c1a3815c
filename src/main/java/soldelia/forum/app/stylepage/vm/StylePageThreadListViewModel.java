package soldelia.forum.app.stylepage.vm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import soldelia.forum.app.R;
import soldelia.forum.app.stylepage.StylePageHomeActivity;
import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.dto.SectionData;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TThreadWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

import unnamed.ShoesThreadsResponseListener;
import unnamed.StyleHeaderErrorListener;
import unnamed.StyleThreadsErrorListener;
import unnamed.ThreadListErrorListener;
import unnamed.ThreadListResponseListener;
import unnamed.WatchesThreadsResponseListener;

/**
 * The style page's home list: a slider of focused articles, the article threads shown a batch at a
 * time, then the shoes and watches sections. Scoped to the activity, so the lists outlive the
 * fragment's view.
 */
public class StylePageThreadListViewModel extends StylePageBaseViewModel {

    private static final String TAG = "StylePageThreadListViewModel";

    /**
     * How many more article rows one "more" tap shows, and the page size of the article request.
     */
    public static final int SHOW_THREADS_BATCH = 10;
    public static final int STYLE_THREADS_PAGE_SIZE = 20;

    public final MutableLiveData<ApiResponse<TThreadWrapper>> threadsApiResponseLiveData = new MutableLiveData<>();

    public ArrayList<TThread> articleThreads = new ArrayList<>(0);
    public ArrayList<TThread> sliderShowThreads = new ArrayList<>(0);
    public List<TThread> shoesThreads = new ArrayList<>(0);
    public List<TThread> watchesThreads = new ArrayList<>(0);
    public List<SectionData.ViewType> sections = new ArrayList<>(0);

    /**
     * Number of article rows (slider threads left out) the list shows.
     */
    public int showThreadsCount = 0;
    /**
     * The last page of article threads asked for.
     */
    public int styleThreadsPage = 1;

    public StylePageThreadListViewModel(@NonNull Application application) {
        super(application);
    }

    public final Context getContext() {
        return getApplication().getApplicationContext();
    }

    public void fireApiForStyleThreads() {
        fireApiForStyleThreads(1);
    }

    public void fireApiForStyleThreads(int page) {
        styleThreadsPage = page;
        TPhoneService.newInstance(TAG).getThreadList(
                new ThreadListResponseListener(this),
                new ThreadListErrorListener(this),
                "292", String.valueOf(page), "", String.valueOf(STYLE_THREADS_PAGE_SIZE), "", "723",
                "", "DESC", false, false, "stylepage", null);
    }

    public void fireApiForShoesThreads() {
        TPhoneService.newInstance(TAG).getThreadList(
                new ShoesThreadsResponseListener(this),
                new StyleHeaderErrorListener(this),
                "31", "1", "", "50", "", "",
                "", "DESC", false, false, "stylepage", null);
    }

    /**
     * A watches forum is picked at random on each call, as on the post page.
     */
    public void fireApiForWatchesThreads() {
        final String[] WATCHES_FIDS = {"29", "342", "343", "344", "345", "366", "367", "369", "621", "623", "1080", "1081"};
        String chosenFid = WATCHES_FIDS[new Random().nextInt(WATCHES_FIDS.length)];

        TPhoneService.newInstance(TAG).getThreadList(
                new WatchesThreadsResponseListener(this, chosenFid),
                new StyleThreadsErrorListener(this),
                chosenFid, "1", "", "50", "", "",
                "", "DESC", false, false, "stylepage", null);
    }

    /**
     * The article threads that are not in the slider, in list order.
     */
    public List<TThread> getListThreads() {
        ArrayList<TThread> rtn = new ArrayList<>();
        for (TThread t : getArticleThreads()) {
            if (t != null && !getSliderShowThreads().contains(t)) {
                rtn.add(t);
            }
        }
        return rtn;
    }

    /**
     * Shows one more batch of article rows. When every loaded article is already shown, the next
     * page is asked for; its rows appear when it arrives.
     */
    public void loadMoreShowThreads() {
        int available = getListThreads().size();
        if (showThreadsCount >= available && available > 0) {
            fireApiForStyleThreads(styleThreadsPage + 1);
        }
        showThreadsCount += SHOW_THREADS_BATCH;
        TUtil.log(TAG, String.format("loadMoreShowThreads() showThreadsCount: %s, available: %s", showThreadsCount, available));
    }

    /**
     * Rebuilds the sections field as a side effect, as on the post page; getNextSection and
     * getPreviousSection depend on it.
     */
    public List<SectionData> getSectionList() {
        final ArrayList<SectionData> rtn = new ArrayList<>();
        this.sections.clear();

        if (!getSliderShowThreads().isEmpty()) {
            sections.add(SectionData.ViewType.SECTION_SLIDERSHOW);
            rtn.add(new SectionData(SectionData.ViewType.SECTION_SLIDERSHOW, null, getSliderShowThreads()));
        }

        List<TThread> listThreads = getListThreads();
        int shown = Math.min(showThreadsCount, listThreads.size());
        if (shown > 0) {
            sections.add(SectionData.ViewType.THREAD_ARTICLE);
            for (int i = 0; i < shown; i++) {
                rtn.add(new SectionData(SectionData.ViewType.THREAD_ARTICLE, i, listThreads.get(i)));
            }
            rtn.add(new SectionData(SectionData.ViewType.MORE_THREAD_ARTICLE));
        }

        if (getShoesThreads() != null && !getShoesThreads().isEmpty()) {
            sections.add(SectionData.ViewType.SECTION_SHOES);
            rtn.add(new SectionData(SectionData.ViewType.SECTION_SHOES,
                    getContext().getString(R.string.xd_stylepage_section_shoes), getShoesThreads()));
        }

        if (getWatchesThreads() != null && !getWatchesThreads().isEmpty()) {
            sections.add(SectionData.ViewType.SECTION_WATCHES);
            rtn.add(new SectionData(SectionData.ViewType.SECTION_WATCHES,
                    getContext().getString(R.string.xd_stylepage_section_watch), getWatchesThreads()));
        }
        return rtn;
    }

    /**
     * Article rows and their "more" row count as the article section. The last section returns
     * itself; an empty list gives null.
     */
    public SectionData.ViewType getNextSection(SectionData.ViewType section) {
        if (section == SectionData.ViewType.MORE_THREAD_ARTICLE) {
            section = SectionData.ViewType.THREAD_ARTICLE;
        }
        int idx = this.sections.indexOf(section);
        if (idx >= 0 && (idx + 1) < this.sections.size()) {
            return this.sections.get(idx + 1);
        }
        return this.sections.isEmpty() ? null : this.sections.get(this.sections.size() - 1);
    }

    public SectionData.ViewType getPreviousSection(SectionData.ViewType section) {
        if (section == SectionData.ViewType.MORE_THREAD_ARTICLE) {
            section = SectionData.ViewType.THREAD_ARTICLE;
        }
        if (this.sections.isEmpty()) {
            return null;
        }
        int idx = this.sections.indexOf(section);
        return idx > 0 ? this.sections.get(idx - 1) : this.sections.get(0);
    }

    /**
     * Thread item click event
     */
    public void handleThreadItemClick(final TThread thread, int viewPosition, ImageView thumbImageView) {
        if (thread == null) return;

        GAHelper.setGa_from("nav");

        EventBus.getDefault().post(new StylePageHomeActivity.ShowPostListMsg(thread, thumbImageView));
    }

    public void logGA_ScreenView(Activity activity) {
        if (activity == null) {
            return;
        }
        GAHelper.log_Thread_List_Screen_View(activity, "-", "", "292", "", GAHelper.getGa_from(), "", "stylepage");
    }

    public ArrayList<TThread> getArticleThreads() {
        return articleThreads;
    }

    public ArrayList<TThread> getSliderShowThreads() {
        return sliderShowThreads;
    }

    public void setSliderShowThreads(ArrayList<TThread> sliderShowThreads) {
        this.sliderShowThreads = sliderShowThreads;
    }

    public List<TThread> getShoesThreads() {
        return shoesThreads;
    }

    public void setShoesThreads(List<TThread> shoesThreads) {
        this.shoesThreads = shoesThreads;
    }

    public List<TThread> getWatchesThreads() {
        return watchesThreads;
    }

    public void setWatchesThreads(List<TThread> watchesThreads) {
        this.watchesThreads = watchesThreads;
    }

    public MutableLiveData<ApiResponse<TThreadWrapper>> threadsApiResponse() {
        return threadsApiResponseLiveData;
    }

    /**
     * Orders the focused threads of the slider: newest first by dateline (seconds, as the server
     * sends it). Threads without a dateline go last.
     */
    public static class SliderThreadDatelineComparator implements Comparator<TThread> {
        public final StylePageThreadListViewModel viewModel;

        public SliderThreadDatelineComparator(StylePageThreadListViewModel viewModel) {
            this.viewModel = viewModel;
        }

        @Override
        public int compare(TThread t1, TThread t2) {
            long d1 = NumberUtil.parseLong(t1.getDateline());
            long d2 = NumberUtil.parseLong(t2.getDateline());
            return Long.compare(d2, d1);
        }
    }
}
