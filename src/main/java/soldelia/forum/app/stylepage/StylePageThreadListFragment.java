/*
 * Shows the style page as a vertical RecyclerView of section rows, backed by a view model that is
 * shared with the host activity. onCreateView inflates the layout, binds rvList and creates a
 * Handler. onActivityCreated then shows a full-screen loading dialog, attaches the adapter and
 * layout manager, and forwards taps on thread-article rows to the view model. It also registers
 * the threads API observer and requests style, shoes and watches threads only when the view model
 * holds none of that kind. The two scroll methods read the section type of the top visible row,
 * ask the view model for the neighbouring section and smooth-scroll to that section's adapter
 * position. onDestroyView cancels any pending update, unbinds the views and drops the handler and
 * position helper, so a recreated view gets fresh ones.
 */
package soldelia.forum.app.stylepage;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import soldelia.forum.app.BaseFragment;
import soldelia.forum.app.R;
import soldelia.forum.app.stylepage.adapter.StyleThreadListAdapter;
import soldelia.forum.app.stylepage.dto.SectionData;
import soldelia.forum.app.stylepage.ui.NaviSectionView;
import soldelia.forum.app.stylepage.vm.StylePageThreadListViewModel;
import soldelia.forum.ui.LinearLayoutManagerWithSmoothScroller;
import soldelia.forum.ui.NWRecyclerClickSupport;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.TUtil;

import unnamed.StylePageThreadListResponseObserver;

public class StylePageThreadListFragment extends BaseFragment implements NaviSectionView {
    public static final String TAG = StylePageThreadListFragment.class.getSimpleName();
    /**
     * Set by the ButterKnife binding in onCreateView and set back to null on unbind, so it is null
     * before onCreateView and after onDestroyView.
     */
    @BindView(R.id.rvList) public RecyclerView rvList;
    public Unbinder unbinder;
    /**
     * Created once per fragment instance: the null check in onActivityCreated stops a second
     * dialog when only the view is recreated. FirstLoadingDismissRunnable dismisses it.
     */
    public Dialog dlgFirstLoading;
    public StylePageThreadListViewModel viewModel;
    public StyleThreadListAdapter adapter;
    public LinearLayoutManagerWithSmoothScroller linearLayoutManager;
    public Handler mHandler;
    public RecyclerViewPositionHelper mRecyclerViewHelper;
    /**
     * The constructor leaves this null, and onDestroyView removes it from the handler only when it
     * is non-null.
     */
    public Runnable mScheduleToUpdateListViewAction;

    public StylePageThreadListFragment() {
        mScheduleToUpdateListViewAction = null;
    }

    public static StylePageThreadListFragment newInstance() {
        return new StylePageThreadListFragment();
    }

    /**
     * Creates the position helper for rvList lazily on first call and caches it. It is
     * synchronized so only one helper is created per view. rvList must already be bound when it is
     * first called.
     */
    public final synchronized RecyclerViewPositionHelper getRecyclerViewHelper() {
        // The helper is tied to the rvList that exists at creation. onDestroyView nulls this
        // field, so the first call after the view is recreated builds a helper for the new
        // RecyclerView.
        if (mRecyclerViewHelper == null) {
            mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(rvList);
        }
        return mRecyclerViewHelper;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (dlgFirstLoading == null) {
            dlgFirstLoading = new Dialog(getContext(), R.style.FullScreenTransparentDialog);
            LayoutInflater li = LayoutInflater.from(getContext());
            View view = li.inflate(R.layout.stylepage_dlg_first_loading, null);
            view.findViewById(R.id.loading).startAnimation(
                    AnimationUtils.loadAnimation(getContext(), R.anim.stypep_loading));
            dlgFirstLoading.setContentView(view);
            dlgFirstLoading.show();
        }

        // The view model is scoped to the activity, so its thread lists outlive this fragment's
        // view, which is why the fetches at the end are skipped when data is already present.
        viewModel = new ViewModelProvider(getLifecycleActivity()).get(StylePageThreadListViewModel.class);
        adapter = new StyleThreadListAdapter(getLifecycleActivity(), viewModel);
        linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvList.setLayoutManager(linearLayoutManager);
        rvList.setItemAnimator(new DefaultItemAnimator());
        rvList.setAdapter(adapter);

        // Handling the user clicks on the list of threads
        if (getContext() != null && rvList != null) {
            NWRecyclerClickSupport.addTo(rvList).setOnItemClickListener(
                new NWRecyclerClickSupport.OnItemClickListener() {
                    @Override
                    public void onClick(ViewGroup rv, View child, int position) {
                        TUtil.log(TAG, ">>>>> clicked list item! #" + position);
                        // The bound check drops positions past the end. For example, position 5
                        // with 5 items is ignored.
                        if (adapter != null && position < adapter.getItemCount()) {
                            int viewType = adapter.getItemViewType(position);
                            // getItemViewType returns an int, so it is compared with the enum
                            // ordinal. This relies on the adapter using ordinals as view types.
                            if (viewType == SectionData.ViewType.THREAD_ARTICLE.ordinal()) {
                                SectionData item = adapter.getItem(position);
                                if (item.itemThread != null) {
                                    // The tapped row's banner image view is passed along with the
                                    // thread and its index.
                                    ImageView ivBanner = child.findViewById(R.id.image);
                                    viewModel.handleThreadItemClick(item.itemThread, item.itemIndex, ivBanner);
                                }
                            } else {
                                TUtil.logError(TAG, String.format("handleThreadItemClick "
                                        + "It is not the type of THREAD_ARTICLE."));
                            }
                        }
                    }

                    @Override
                    public void onLongClick(ViewGroup parent, View child, int position) {
                        // not implemented
                    }
                }
            );
        }

        // Initialize the navigation bar
        initNaviSectionView(getView());

        // Observers: Threads API
        viewModel.threadsApiResponse().observe(getViewLifecycleOwner(), new StylePageThreadListResponseObserver(this));

        // Threads display in sections
        if (viewModel.getArticleThreads() == null || viewModel.getArticleThreads().isEmpty()) {
            // Style threads are fetched only when none are held, and the screen-view analytics
            // event is logged only together with that first fetch, not on every view recreation.
            viewModel.fireApiForStyleThreads();

            viewModel.logGA_ScreenView(getLifecycleActivity());
        }

        if (viewModel.getShoesThreads() == null || viewModel.getShoesThreads().isEmpty()) {
            // Each section is checked on its own, so a section that failed or came back empty is
            // requested again while the others are not.
            viewModel.fireApiForShoesThreads();
        }

        if (viewModel.getWatchesThreads() == null || viewModel.getWatchesThreads().isEmpty()) {
            viewModel.fireApiForWatchesThreads();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stylepage_thread_list, container, false);
        // The unbinder is kept so onDestroyView can release the bound view.
        unbinder = ButterKnife.bind(this, rootView);
        // A no-arg Handler uses the looper of the thread running onCreateView, which is the main
        // thread here.
        mHandler = new Handler();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pending callbacks must be removed before mHandler is nulled below, or the queued action
        // could still run against a destroyed view.
        if (mScheduleToUpdateListViewAction != null) {
            mHandler.removeCallbacks(mScheduleToUpdateListViewAction);
        }
        super.onDestroyView();
        if (unbinder!=null) {
            unbinder.unbind();
        }
        mHandler = null;
        // Cleared so getRecyclerViewHelper creates a new helper for the next view instead of
        // keeping the old RecyclerView.
        mRecyclerViewHelper = null;
    }

    @Override
    public String getScreenName() {
        return "Style Page Thread List";
    }

    @Override
    public void scrollToNextSection() {
        // The first row that is even partly visible decides which section counts as current.
        int firstVisiblePosition = getRecyclerViewHelper().findFirstVisibleItemPosition();
        SectionData itemData = adapter.getItem(firstVisiblePosition);
        SectionData.ViewType type = itemData.type;
        SectionData.ViewType nextSection = viewModel.getNextSection(type);
        int targetIndex = adapter.getPositionBySectionViewType(nextSection);
        // A negative index means the adapter has no row of that section type, so nothing scrolls,
        // but the attempt is still logged.
        if (targetIndex >= 0) {
            rvList.smoothScrollToPosition(targetIndex);
        }
        TUtil.log(TAG, String.format("scrollToNextSection ---> [%s] #%s", nextSection, targetIndex));
    }

    @Override
    public void scrollToPreviousSection() {
        // A fully visible row is preferred, so a row mostly scrolled off the top does not set the
        // current section. When no row is fully visible (-1), for example a single tall row
        // filling the screen, it falls back to the first partly visible one.
        int firstVisiblePosition = getRecyclerViewHelper().findFirstCompletelyVisibleItemPosition();
        if (firstVisiblePosition == -1) {
            firstVisiblePosition = getRecyclerViewHelper().findFirstVisibleItemPosition();
        }
        SectionData itemData = adapter.getItem(firstVisiblePosition);
        SectionData.ViewType type = itemData.type;
        SectionData.ViewType previousSection = viewModel.getPreviousSection(type);
        int targetIndex = adapter.getPositionBySectionViewType(previousSection);
        if (targetIndex >= 0) {
            rvList.smoothScrollToPosition(targetIndex);
        }
        TUtil.log(TAG, String.format("scrollToPreviousSection ---> [%s] #%s", previousSection, targetIndex));
    }

    /**
     * Dismisses the given fragment's first-load dialog, skipping it when the dialog was never
     * created. It holds a strong reference to the fragment until it is released.
     */
    public static class FirstLoadingDismissRunnable implements Runnable {
      public final StylePageThreadListFragment fragment;

      public FirstLoadingDismissRunnable(StylePageThreadListFragment fragment) {
        this.fragment = fragment;
      }

      @Override
      public void run() {
        Dialog dlgFirstLoading = fragment.dlgFirstLoading;
        if (dlgFirstLoading != null)
          dlgFirstLoading.dismiss();
      }
    }
}
