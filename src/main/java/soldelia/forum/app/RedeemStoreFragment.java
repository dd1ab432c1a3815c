/*
 * Shows a tabbed redeem store with a coin header. onCreateView looks up the views and styles the
 * tab indicator. onViewCreated reads the store types from its arguments, builds one child page per
 * type through StickerStorePagerAdapter, and binds the indicator to the pager. It then reloads
 * member info through MyInfoManager and fills the header one way for guests and another for
 * logged-in members. The nested DownloadStatus, RewardedVideoCompleted and CoinUpdateEvent classes
 * are EventBus messages. The fragment handles RewardedVideoCompleted itself by reporting the
 * reward to TPhoneService and then redrawing the header from freshly reloaded member info.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.viewpagerindicator.NeoTitleTabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TRedeemStoreType;
import soldelia.forum.dto.TRedeemStoreTypesWrapper;
import soldelia.forum.dto.TRewardedVideoConfigWrapper;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.TUtil;

public class RedeemStoreFragment extends BaseFragment {

    /**
     * Also passed as the request tag on every MyInfoManager.reload call in this class.
     */
    public static final String TAG = RedeemStoreFragment.class.getSimpleName();
    /**
     * Set from the arguments in onViewCreated, replaced by the saved copy in onViewStateRestored
     * when state exists, and written back in onSaveInstanceState under the same "categories" key.
     */
    public TRedeemStoreTypesWrapper category;
    public StickerStorePagerAdapter pagerAdapter;
    public NeoTitleTabPageIndicator indicator;
    public ViewPager viewPager;
    /**
     * Assigned in onCreateView; the asynchronous callbacks touch them only after an isAdded check.
     */
    public TextView tvCoin, tvMyCoin, tvTransaction;
    public ImageView imgCoin;

    @Override
    public String getScreenName() {
        // A fixed screen name, unlike RedeemStoreOtherFragment, which reports its class name.
        return "redeem_store";
    }

    public RedeemStoreFragment() {
    }

    public static RedeemStoreFragment newInstance(TRedeemStoreTypesWrapper category) {
        RedeemStoreFragment fragment = new RedeemStoreFragment();

        Bundle bundle = new Bundle();
        // The "categories" key must match the one read back in onViewCreated, or the pager gets no
        // adapter.
        bundle.putParcelable("categories", category);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_redeem_store, container, false);

        tvCoin = view.findViewById(R.id.tvCoin);
        tvMyCoin = view.findViewById(R.id.myCoin);
        tvTransaction = view.findViewById(R.id.tvTransaction);
        imgCoin = view.findViewById(R.id.imgCoin);
        viewPager = view.findViewById(R.id.pager);

        indicator = view.findViewById(R.id.indicatorHomepage);
        // Padding and colours are applied here, before onViewCreated binds the pager, so the tabs
        // are styled when they are first built.
        indicator.setTabPadding(15,5, 15, 5);
        // The selected and unselected text colours come from resources; the footer colour is made
        // transparent.
        int startTrackingColor = getLifecycleActivity().getResources().getColor(R.color.homeTabIndicatorTextSelected);
        int endTrackingColor = getLifecycleActivity().getResources().getColor(R.color.homeTabIndicatorTextUnSelected);
        indicator.setSelectionColor(startTrackingColor, endTrackingColor, false);
        indicator.setFooterColor(getResources().getColor(R.color.transparent));

        return view;
    }

    /**
     * Builds one page per TRedeemStoreType. FragmentPagerAdapter keeps each created page in the
     * given fragment manager, so getItem is reached only when the fragment for a position does not
     * exist yet.
     */
    public static class StickerStorePagerAdapter extends FragmentPagerAdapter {

        public final ArrayList<TRedeemStoreType> categories;

        public StickerStorePagerAdapter(FragmentManager fm, ArrayList<TRedeemStoreType> categories) {
            super(fm);
            this.categories = categories;
        }

        @Override
        public int getCount() {
            // The list must be non-null here, because it is dereferenced without a check.
            return categories.size();
        }

        @Override
        public Fragment getItem(int position) {
            // RedeemStoreTabFactory supplies the page fragment for the type at this position.
            return RedeemStoreTabFactory.createFragment(categories.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns an empty title for a null list or an out-of-range index. For example,
            // position 3 with three types gives "".
            return categories != null && position < categories.size() ? categories.get(position).getName() : "";
        }
    }

    /**
     * RedeemStoreListFragment handles this message. When finished is true, it dismisses its
     * loading dialog, reloads emoticons and posts a sticky CoinUpdateEvent.
     */
    public static class DownloadStatus {
        public boolean finished;
        public DownloadStatus(boolean finished) {
            this.finished = finished;
        }
    }

    /**
     * The hash is sent with the reward request, and the ad config is saved once the server reports
     * success.
     */
    public static class RewardedVideoCompleted {
        public final String hash;
        public final TRewardedVideoConfigWrapper adConfig;
        public RewardedVideoCompleted(String hash, TRewardedVideoConfigWrapper adConfig) {
            this.hash = hash;
            this.adConfig = adConfig;
        }
    }

    /**
     * An empty marker, posted sticky by RedeemStoreListFragment after a finished download.
     */
    public static class CoinUpdateEvent {}

    /**
     * EventBus delivers this on the main thread. The sticky event is removed first so the same
     * completion is not handled again when a subscriber re-registers. The method logs the reward,
     * then calls rewardAdd with the source "videoad" and the video hash.
     */
    public void onEventMainThread(final RewardedVideoCompleted msg) {
        EventBus.getDefault().removeStickyEvent(msg);
        GAHelper.log_rewarded_video_reward_item(getContext());
        TPhoneService.newInstance(getLifecycleActivity().getApplicationContext())
                .rewardAdd(new Response.Listener<TStatusWrapper>() {
                               @Override
                               public void onResponse(TStatusWrapper response) {
                                   // Drops the response if the fragment has been detached, since
                                   // the activity lookups below need it, or if the status is
                                   // missing.
                                   if (!isAdded() || response == null || response.getStatus() == null) {
                                       return;
                                   }
                                   // On a failed status, the server message is shown and neither
                                   // the ad config nor the member info is touched.
                                   if (!response.getStatus().isSuccess()) {
                                       AppUtil.showDlg(getLifecycleActivity(), TUtil.Null2Str(response.getStatus().getMessage()));
                                       return;
                                   }
                                   // The ad config is saved only after the server accepts the
                                   // reward.
                                   msg.adConfig.save(getLifecycleActivity().getApplicationContext());
                                   // 更新我的金幣
                                   MyInfoManager.getInstance(getLifecycleActivity().getApplicationContext()).reload(getContext(), new MyInfoManager.Callbacks() {
                                       @Override
                                       public void onSyncDone(boolean success, TMemberWrapper memberWrapper, VolleyError error) {

                                           // The callback can arrive after the fragment has left
                                           // its activity. Views and getString are used only while
                                           // it is still added.
                                           if(isAdded()){
                                               // Check login status
                                               boolean isLogin = MemberManager.getInstance(getContext()).isLogin();
                                               // Guests see a login prompt and the plain coin icon,
                                               // with the coin label and history link hidden.
                                               if (!isLogin) {
                                                   tvCoin.setText(getString(R.string.xd_redeem_store_guest_login));
                                                   imgCoin.setImageResource(R.drawable.store_coin);
                                                   tvMyCoin.setVisibility(View.GONE);
                                                   tvTransaction.setVisibility(View.GONE);

                                               } else {
                                                   // Logged-in members get the visible label, the
                                                   // history link and the earn icon, plus click
                                                   // handlers on both.
                                                   imgCoin.setVisibility(View.VISIBLE);
                                                   tvMyCoin.setVisibility(View.VISIBLE);
                                                   tvTransaction.setVisibility(View.VISIBLE);
                                                   tvTransaction.setText(getString(R.string.xd_home_coins_history));
                                                   imgCoin.setImageResource(R.drawable.store_coin_earn);

                                                   if (MyInfoManager.getInstance(getContext()).getMemberInfo() != null) {
                                                       // The count string is parsed as a long and printed
                                                       // with the default locale's grouping. For example,
                                                       // 12345 shows as "12,345" in a US locale.
                                                       long coin = Long.parseLong(MyInfoManager.getInstance(getContext()).getMemberInfo().getExtcredits2());
                                                       tvCoin.setText(String.format(Locale.getDefault(), "%,d", coin));

                                                   }

                                                   imgCoin.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View v) {
                                                           // Tapping the coin icon opens the rewarded video
                                                           // screen with an empty argument.
                                                           NaviManager.viewRewardedVideo(getLifecycleActivity(), "");
                                                       }
                                                   });

                                                   tvTransaction.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View v) {
                                                           NaviManager.viewCoinsHistory(getLifecycleActivity());
                                                       }
                                                   });
                                               }
                                           }
                                       }
                                   }, TAG);

                                   // This shows the server message right after the reload is
                                   // requested, without waiting for its callback.
                                   AppUtil.showDlg(getLifecycleActivity(), TUtil.Null2Str(response.getStatus().getMessage()));
                               }
                           },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A detached fragment has no activity for a dialog, so the error
                                // is ignored.
                                if (!isAdded()) {
                                    return;
                                }
                                // Starts with a generic failure text and replaces it with the
                                // server's status message when the error carries a non-null one.
                                String errorMsg = getString(R.string.xd_redeem_store_coin_add_failure);
                                if (error instanceof NWServiceStatusError) {
                                    TStatus tStatus = ((NWServiceStatusError) error).getTstatus();
                                    if (tStatus != null && tStatus.getMessage() != null) {
                                        errorMsg = tStatus.getMessage();
                                    }
                                }
                                AppUtil.showDlg(getLifecycleActivity(), errorMsg);
                            }
                        },
                        "videoad",
                        msg.hash);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves category so that onViewStateRestored can bring it back after recreation.
        outState.putParcelable("categories", category);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Without saved state, category keeps the value read from the arguments.
        if (savedInstanceState != null) {
            category = savedInstanceState.getParcelable("categories");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The pager is built only when arguments exist. category.getTypes() must be non-null,
        // because the adapter's getCount uses it directly.
        Bundle args = getArguments();
        if (args != null) {
            category = args.getParcelable("categories");
            // The child fragment manager keeps the page fragments nested inside this fragment.
            pagerAdapter = new StickerStorePagerAdapter(getChildFragmentManager(), category.getTypes());
            // The adapter is set before the indicator is bound, so the indicator can read page
            // titles from it.
            viewPager.setAdapter(pagerAdapter);
            indicator.setViewPager(viewPager);
            indicator.notifyDataSetChanged();
        }

        // Member info is reloaded each time the view is created, and the header is drawn the same
        // way the reward handler redraws it.
        MyInfoManager.getInstance(getLifecycleActivity().getApplicationContext()).reload(getContext(), new MyInfoManager.Callbacks() {
            @Override
            public void onSyncDone(boolean success, TMemberWrapper memberWrapper, VolleyError error) {

                // Guards against a callback that arrives after the fragment has been detached.
                if(isAdded()){
                    // Check login status
                    boolean isLogin = MemberManager.getInstance(getContext()).isLogin();
                    if (!isLogin) {
                        tvCoin.setText(getString(R.string.xd_redeem_store_guest_login));
                        imgCoin.setImageResource(R.drawable.store_coin);
                        tvMyCoin.setVisibility(View.GONE);
                        tvTransaction.setVisibility(View.GONE);

                    } else {
                        imgCoin.setVisibility(View.VISIBLE);
                        tvMyCoin.setVisibility(View.VISIBLE);
                        tvTransaction.setVisibility(View.VISIBLE);
                        tvTransaction.setText(getString(R.string.xd_home_coins_history));
                        imgCoin.setImageResource(R.drawable.store_coin_earn);

                        if (MyInfoManager.getInstance(getContext()).getMemberInfo() != null) {
                            // Skipped when no member info is cached, which leaves the header text
                            // as laid out.
                            long coin = Long.parseLong(MyInfoManager.getInstance(getContext()).getMemberInfo().getExtcredits2());
                            tvCoin.setText(String.format(Locale.getDefault(), "%,d", coin));

                        }

                        imgCoin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NaviManager.viewRewardedVideo(getLifecycleActivity(), "");
                            }
                        });

                        // The history link opens the coin transaction history.
                        tvTransaction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NaviManager.viewCoinsHistory(getLifecycleActivity());
                            }
                        });
                    }
                }
            }
        }, TAG);
    }
}
