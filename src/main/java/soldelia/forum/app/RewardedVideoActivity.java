/*
 * Shows the rewarded-video prompt: it asks the phone service when the next reward is due and turns
 * the reply into an enabled watch button, a daily-limit notice or a live countdown that enables
 * the button when it ends. The server time is written into the shared rewarded video config and
 * saved, and that same config is later handed to RewardedVideoFragment when the user taps watch.
 * The fragment is pushed over the root view on the back stack while this screen's container is
 * hidden, and onResume shows the container again.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import soldelia.forum.ads.rewarded.NWRewardedVideoConfigManager;
import soldelia.forum.dto.TNextRewardTime;
import soldelia.forum.dto.TNextRewardTimeWrapper;
import soldelia.forum.dto.TRewardedVideoConfigWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;

public class RewardedVideoActivity extends BaseFragmentActivity {
	/**
	 * Extras key for the text shown to the user; an empty value shows the default earn-coin hint
	 * with the coin icon, any other value is shown with the sorry icon.
	 */
	public static final String KEY_MESSAGE = "message";
	public ProgressBar progressView;
	public View rlContainer, progressContainer, watchVideoContainer;
	public TextView tvResponse, tvWatchVideo;
	public ImageView imgIcon, imgPlayIcon;

	/**
	 * Read by the response callback, the countdown and onWatchVideo, which passes it on to the
	 * fragment.
	 */
	public TRewardedVideoConfigWrapper adConfig;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_rewarded_video);

		imgIcon = findViewById(R.id.imgIcon);
		progressContainer = findViewById(R.id.progressContainer);
		watchVideoContainer = findViewById(R.id.rlWatchVideoContainer);
		progressView = findViewById(R.id.progressView);
		rlContainer = findViewById(R.id.rlContainer);
		tvResponse = findViewById(R.id.tvResponse);
		tvWatchVideo = findViewById(R.id.tvWatchVideo);
		imgPlayIcon = findViewById(R.id.imgPlayIcon);
		findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				finish();
			}
		});

		if (getIntent().getExtras() != null) {
			String message = getIntent().getExtras().getString(KEY_MESSAGE);
			TextView tvMessage = findViewById(R.id.tvMessage);

			if (message.isEmpty()) {
				tvMessage.setText(getString(R.string.xd_redeem_earn_coin_method));
				imgIcon.setImageResource(R.drawable.store_coin);
			} else {
				tvMessage.setVisibility(View.VISIBLE);
				tvMessage.setText(message);
				imgIcon.setImageResource(R.drawable.sorry);
			}
		}

		// Assigned before the request starts, so both callbacks below can read it.
		adConfig = NWRewardedVideoConfigManager.getMyVideoConfig(getApplication());

		TPhoneService.newInstance(getApplicationContext()).nextRewardTime(new Response.Listener<TNextRewardTimeWrapper>()

		{
			@Override public void onResponse(TNextRewardTimeWrapper o) {
				progressView.setVisibility(View.GONE);

				if (o != null && o.getNextRewardTime() != null) {
					progressContainer.setVisibility(View.GONE);
					rlContainer.setVisibility(View.VISIBLE);

					final TNextRewardTime nrt = o.getNextRewardTime();

					// The watch button stays disabled until enableVideoPlay runs, either at once
					// when a reward is available or when the countdown ends.
					watchVideoContainer.setEnabled(false);

					if (nrt.isAvailable()) {
						enableVideoPlay();
					} else {
						// The 1000L keeps the product in long arithmetic; in int, 3,000,000 * 1000
						// = 3,000,000,000 would pass Integer.MAX_VALUE. When the config reports a
						// new day, the time is stored and saved before the daily-limit check reads
						// the config.
						if (adConfig.getVideoConfig().isNextDay(nrt.getAvailableTime() * 1000L)) {
							adConfig.getVideoConfig().setNextDay(nrt.getAvailableTime() * 1000L);
							adConfig.saveTimestamp(getApplicationContext());
						}

						// At the limit no countdown is started, so the button stays disabled for
						// the life of this screen.
						if (adConfig.getVideoConfig().isReachedDailyLimit(getApplicationContext())) {
							tvWatchVideo.setText(getString(R.string.xd_redeem_store_buttontitle_videoearn_reached_daily_max));
							imgPlayIcon.setImageResource(R.drawable.rewarded_video_ad_icon_disable);
						} else {
							long availableTime = nrt.getAvailableTime() * 1000L;
							// Stores the next available time so getCountDown and the formatted
							// string measure from it, and saves it before the timer starts.
							adConfig.getVideoConfig().setNext(availableTime);
							adConfig.saveTimestamp(getApplicationContext());
							imgPlayIcon.setImageResource(R.drawable.rewarded_video_ad_icon_disable);
							tvWatchVideo.setText(
									String.format(Locale.getDefault(), getString(R.string.xd_redeem_store_buttontitle_videoearn_count_down), adConfig.getVideoConfig().getCountDownFormattedString()));

							// Ticks every second for the config's remaining time; each tick
							// re-reads the text from the config rather than using
							// millisUntilFinished.
							new CountDownTimer(adConfig.getVideoConfig().getCountDown(), 1000) {
								@Override public void onTick(long millisUntilFinished) {
									tvWatchVideo.setText(String.format(Locale.getDefault(), getString(R.string.xd_redeem_store_buttontitle_videoearn_count_down),
											adConfig.getVideoConfig().getCountDownFormattedString()));
								}

								@Override public void onFinish() {
									enableVideoPlay();
								}
							}.start();
						}
					}
				} else {
					// A reply without a next reward time leaves the content hidden and shows only
					// a generic message.
					tvResponse.setVisibility(View.VISIBLE);
					tvResponse.setText(getString(R.string.xd_general_unknown));
				}
			}
		}

				, new Response.ErrorListener()

				{
					@Override public void onErrorResponse(VolleyError error) {
						progressView.setVisibility(View.GONE);

						// A service status error shows the server's own message, other errors with
						// a message show the unknown-status text, and errors without one show the
						// generic unknown text.
						if (error != null && error.getMessage() != null) {
							String errorMessage = getString(R.string.xd_general_unknownStatus);
							if (error instanceof NWServiceStatusError) {
								errorMessage = ((NWServiceStatusError) error).getTstatus().getMessage();
							}

							tvResponse.setVisibility(View.VISIBLE);
							tvResponse.setText(errorMessage);
						} else {
							tvResponse.setVisibility(View.VISIBLE);
							tvResponse.setText(getString(R.string.xd_general_unknown));
						}
					}
				}

				, "videoad");

		// LOG: Rewarded Video Screen View
		GAHelper.log_rewarded_video_screen_view(this);
	}

	public final void enableVideoPlay() {
		tvWatchVideo.setText(getString(R.string.xd_redeem_store_buttontitle_videoearn));
		imgPlayIcon.setImageResource(R.drawable.rewarded_video_ad_icon_playad);
		watchVideoContainer.setEnabled(true);
	}

	public void onCancel(View v) {
		finish();
	}

	public void onForumGame(View v) {
		// LOG: Rewarded Video Click on Go forum game
		GAHelper.log_click_on_go_to_forum_game(this);

		// Opens the thread view for the forum found by the fixed id "143".
		NaviManager.viewThread(this, ForumTreeManager.getWholeForumByFid(this, "143"), "");
	}

	@Override public void onResume() {
		super.onResume();

		// Undoes the hiding done in onWatchVideo; the null check covers a layout without that
		// view.
		View v = findViewById(R.id.container);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	public void onWatchVideo(View v) {
		// LOG: Rewarded Video Click on Watch a video
		GAHelper.log_click_on_watch_rewarded_video(this);

		findViewById(R.id.container).setVisibility(View.GONE);

		// Added to the back stack, so Back removes the fragment with the reverse slide animations.
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left_partial, R.anim.slide_in_left_partial, R.anim.slide_out_right)
				.replace(R.id.root, RewardedVideoFragment.newInstance(adConfig), RewardedVideoFragment.class.getName()).addToBackStack(null).commit();
	}
}
