/*
 * Shows one rewarded video ad over the activity and reports an earned reward back. The ad comes
 * from the ad manager for this page and slot; with none available the fragment removes itself, and
 * onNext swaps in a fallback ad or pops the back stack when there is none. The ad is shown once
 * onLoaded fires, a reward is kept in rewardItem, and onClosed posts it as a sticky event before
 * finishing the host activity.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.rewarded.RewardItem;

import de.greenrobot.event.EventBus;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.ads.rewarded.NWAdMobVideoAd;
import soldelia.forum.ads.rewarded.NWRewardedVideoAd;
import soldelia.forum.dto.TRewardedVideoConfigWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

public class RewardedVideoFragment extends	BaseFragment
																implements NWAdMobVideoAd.Callback
{
	public NWRewardedVideoAd rewardedVideoAd;
	public RewardItem rewardItem;
	public TRewardedVideoConfigWrapper config;

	@Override public String getScreenName() {
		return "rewarded_Video";
	}

	public static RewardedVideoFragment newInstance(TRewardedVideoConfigWrapper config) {
		RewardedVideoFragment fragment = new RewardedVideoFragment();
		Bundle bundle = new Bundle();
		// Sent as a parcelable argument so it survives recreation; onActivityCreated reads it
		// back.
		bundle.putParcelable("key_config", config);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_rewarded_video, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getArguments() != null) {
			config = getArguments().getParcelable("key_config");
		}

		// Dims whatever is behind the window by 80% while the ad fragment is up.
		WindowManager.LayoutParams lp = getLifecycleActivity().getWindow().getAttributes();
		lp.dimAmount = 0.8f;
		getLifecycleActivity().getWindow().setAttributes(lp);
		getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		TAdParam adParam = new TAdParam();
		adParam.setPageClassName("REWARDED_VIDEO");
		adParam.setAdSlot(6);
		rewardedVideoAd = NWAdManager.getInstance(getLifecycleActivity()).generateRewardedVideoAd(adParam);

		if (rewardedVideoAd == null) {
			TUtil.log("RewardedVideoFragment", "no rewarded video to display");
			// Without an ad the fragment removes itself; no listener is set, so no ad callbacks
			// arrive.
			getLifecycleActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
			return;
		}

		rewardedVideoAd.setListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isAdded()) {
			return;
		}

		if (rewardedVideoAd != null) {
			rewardedVideoAd.onResume();
		}
	}

	@Override
	public void onPause() {
		if (rewardedVideoAd != null) {
			rewardedVideoAd.onPause();
		}
		super.onPause();
	}

	@Override
	public void onNext(NWRewardedVideoAd rewardedVideoAd) {
		// The old ad is destroyed before the swap; a null fallback pops this fragment off the back
		// stack.
		this.rewardedVideoAd.onDestroy();
		if (rewardedVideoAd == null){
			TUtil.log("RewardedVideoFragment", "no fallback");
			getLifecycleActivity().getSupportFragmentManager().popBackStack();
			return;
		}

		this.rewardedVideoAd = rewardedVideoAd;
		this.rewardedVideoAd.setListener(this);
	}

	@Override
	public void onDestroy() {
		if (rewardedVideoAd != null) {
			rewardedVideoAd.onDestroy();
		}
		super.onDestroy();
	}

	@Override public void onLoaded() {
		if (!isAdded()) {
			return;
		}

		// Skipped once the fragment is detached, so a late load shows nothing.
		rewardedVideoAd.show();
	}

	@Override public void onRewarded(RewardItem rewardItem) {
		// LOG: Rewarded Video Completed
		GAHelper.log_rewarded_video_completed(getContext());

		// Without a config no reward is kept, so onClosed posts nothing.
		if (config == null) {
			return;
		}

		this.rewardItem = rewardItem;
	}

	@Override public void onVideoStarted() {
	}

	@Override
	public void onClosed() {
		// LOG: Rewarded Video Closed
		GAHelper.log_rewarded_video_closed(getContext());

		// The event is sticky so a subscriber that registers later still receives it; the activity
		// finishes whether or not a reward was earned.
		if (rewardItem != null) {
			String description = AppUtil.generateRewardedVideoHash(getContext(), rewardItem.getType());
			EventBus.getDefault().postSticky(new RedeemStoreFragment.RewardedVideoCompleted(description, config));
		}

		getLifecycleActivity().finish();
	}
}
