/*
 * Abstract base for store list tabs, acting as the contract's View. On each resume it creates a
 * RedeemStoreListPresenter for the tab's type if none exists, reading the type from the arguments
 * when none was restored, then starts it. loadData asks for a forced reload. Item clicks open
 * RedeemDetailFragment in the activity's container and log the view. A DownloadStatus event
 * dismisses the loading dialog, reloads emoticons and posts a sticky CoinUpdateEvent.
 */
package soldelia.forum.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import java.util.List;

import soldelia.forum.dto.TRedeemStoreType;
import soldelia.forum.dto.TRedeemStoreTypeItem;
import soldelia.forum.keyboard.Emoticons;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;

public abstract class RedeemStoreListFragment extends RedeemStoreBaseListFragment
        implements RedeemStoreListContract.View {

    public RedeemStoreListContract.Presenter presenter;
    public List<TRedeemStoreTypeItem> items;
    public TRedeemStoreType category;
    public ProgressDialog progressDialog;

    @Override
    abstract public String getScreenName();

    public RedeemStoreListFragment() {
    }

    @Override
    public boolean isActive() {
        // The presenter checks this before every view update, so responses that arrive after
        // detach are dropped.
        return isAdded();
    }

    @Override
    public void loadData() {
        presenter.loadStoreItems(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The click listener is created on the first attach only and reused after that.
        if (listener == null) {
            listener = new OnItemClickListener() {
                @Override
                public void OnCardViewClick(int position) {
                    // A position of -1 is ignored; any other position must index into items.
                    if (position == -1) {
                        return;
                    }
                    if (items != null && items.get(position) != null) {
                        if (isActive() && getView() != null) {
                            // Clicks are acted on only while the fragment is attached and has a
                            // view, because the detail transaction needs the activity.
                            String redeemId = items.get(position).getRedeemId();
                            showItemDetailsUI(redeemId);
                            GAHelper.log_redeem_store_detail_view(getContext(), redeemId);
                        }
                    }
                }
            };
        }
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public void onEventMainThread(RedeemStoreFragment.DownloadStatus msg) {
        // The sticky event is removed so it is handled once. A false finished flag changes
        // nothing.
        EventBus.getDefault().removeStickyEvent(msg);
        if (msg.finished) {
            setLoadingDialog(false);
            Emoticons.reload(getContext());
            EventBus.getDefault().postSticky(new RedeemStoreFragment.CoinUpdateEvent());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (presenter == null) {
            // When state restore left category null, it is taken from the arguments, which must
            // then exist. If it is still null, no presenter is made and nothing loads.
            if (category == null) {
                category = getArguments().getParcelable("categories");
                if (category == null) {
                    return;
                }
            }
            // The presenter's constructor calls setPresenter, so the presenter field is assigned
            // there as well.
            presenter = new RedeemStoreListPresenter(this, category.getType());
        }
        // Runs on every resume, so the list is refetched each time the tab comes back.
        presenter.start();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // category is stored before super so it is in the bundle with the rest of the saved state.
        outState.putParcelable("categories", category);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            category = savedInstanceState.getParcelable("categories");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void setLoadingDialog(boolean workingStatusFlag) {
        // Without a view, no dialog is created or changed.
        if (getView() == null) {
            return;
        }

        // Built lazily and non-cancelable, so the user cannot dismiss it while work runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.xd_general_loading));
            progressDialog.setCancelable(false);
        }

        if (workingStatusFlag) {
            // The isShowing check keeps a repeated true from calling show again.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void setLoadingIndicator(final boolean active) {

        if (getView() == null) {
            return;
        }

        // Posting defers setRefreshing to the layout's message queue rather than calling it
        // inline.
        getSwipeRefreshLayout().post(new Runnable() {
            @Override
            public void run() {
                getSwipeRefreshLayout().setRefreshing(active);
            }
        });
    }

    @Override
    public void showItemDetailsUI(String redeemId) {
        RedeemDetailFragment frag = RedeemDetailFragment.newInstance(redeemId, getScreenName());

        // Replaces the activity's container with the detail screen. The back stack entry lets Back
        // return to the list, and the four animations cover enter, exit, pop enter and pop exit.
        FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left_partial,
                        R.anim.slide_in_left_partial, R.anim.slide_out_right)
                .replace(R.id.container, frag, frag.getClass().getName())
                .addToBackStack(null);
        ft.commit();
    }

    @Override
    public void showItems(List<TRedeemStoreTypeItem> TRedeemStoreTypeItems) {
        // items is kept for the click listener's position lookups. The adapter gets the same list
        // and is told to redraw everything.
        items = TRedeemStoreTypeItems;

        RedeemStoreRecyclerViewAdapter adapter = getAdapter();
        adapter.mStoreItems = TRedeemStoreTypeItems;
        adapter.notifyDataSetChanged();
        GAHelper.log_redeem_store_view_list(getContext());
    }

    @Override
    public void showLoadingItemsError(String message) {
        // A null message falls back to the generic no-data text.
        AppUtil.showDlg(getContext(), message == null ? getString(R.string.xd_general_noData) : message);
    }

    @Override
    public void showNoItems() {
        AppUtil.showDlg(getContext(), getString(R.string.xd_redeem_store_no_item));
    }

    @Override
    public void setPresenter(RedeemStoreListContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
