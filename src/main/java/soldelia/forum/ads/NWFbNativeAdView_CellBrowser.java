/*
 * Facebook native ad cell for the browser list, built from cell_flurry_adview_browser. After the
 * parent's rendering it fills the headline, call-to-action, optional body text, cover media, ad
 * options, icon and advertiser name, and hides the reply and reshare areas. The advertiser label's
 * width is fixed after layout so the label ends a margin before the ad logo wrapper.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class NWFbNativeAdView_CellBrowser extends NWBaseFbNativeAdView {
	public static final int DEFAULT_INDEX = 0;

	public NWFbNativeAdView_CellBrowser(Context context, TAdParam adParam) {
		super(context, adParam);
	}
	@Override
	public View onCreateAdView() {
		// Inflated without a parent, then added to this view, so the same layout is both a child
		// and the view that getAdView returns.
		View adView = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_browser, null);
		addView(adView);
		return adView;
	}

	@Override
	public void renderNativeAdCell(NativeAd mNativeAd) {
		super.renderNativeAdCell(mNativeAd);
		// Nothing below runs when the view is GONE after the parent's rendering.
		if(getVisibility() == GONE){
			return;
		}

		if(mNativeAd.getAdHeadline() != null){
			TextView tvSubject = (TextView)getAdView().findViewById(R.id.tvSubject);
			tvSubject.setText(mNativeAd.getAdHeadline());
		}
		{
			Button btnCallToAction = (Button)getAdView().findViewById(R.id.btnFbCallToAction);
			if(btnCallToAction != null){
				// The button is shown and added to clickableViews only when the ad has
				// call-to-action text.
				if(TUtil.isNotEmpty(mNativeAd.getAdCallToAction())){
					btnCallToAction.setText(mNativeAd.getAdCallToAction());
					btnCallToAction.setBackgroundColor(getResources().getColor(R.color.btnCtaFbNative));
					btnCallToAction.setVisibility(View.VISIBLE);
					clickableViews.add(btnCallToAction);
				}
				else
					btnCallToAction.setVisibility(View.GONE);
			}
		}
		if(mNativeAd.getAdBodyText() != null){
			TextView tvPreMessage = (TextView)getAdView().findViewById(R.id.tvPreMessage);
			if(tvPreMessage != null){
				// Body text shows only on tablets in portrait and is hidden elsewhere; when the ad
				// has no body text, the view stays as inflated.
				if(DeviceUtil.isTablet(getContext()) && DeviceUtil.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT)
					tvPreMessage.setText(mNativeAd.getAdBodyText());
				else
					tvPreMessage.setVisibility(GONE);
			}
		}

		final TextView tvAdvertiser = (TextView)getAdView().findViewById(R.id.tvUsername);
		ImageView imgCover = (ImageView)getAdView().findViewById(R.id.imgCover);
		if(imgCover != null){
			// The placeholder cover is swapped for the inherited mediaView, and the logo
			// placeholder for an AdOptionsView built from this ad.
			NWAd.replaceView(imgCover, mediaView);
		}

		View imgAdLogo = getAdView().findViewById(R.id.imgAdLogo);
		imgAdLogo.setVisibility(VISIBLE);
		NWAd.replaceView(imgAdLogo, new AdOptionsView(getContext(), mNativeAd, this));

		{
			ImageView imgAvatar = (ImageView)getAdView().findViewById(R.id.imgAvatar);
			if(imgAvatar != null){
				// Each render with an avatar slot makes a new MediaView and stores it as
				// adIconView.
				adIconView = new MediaView(getContext());
				NWAd.replaceView(imgAvatar, adIconView);
			}
		}

		// Hide Layouts for Reply and reshare
		getAdView().findViewById(R.id.wrapperViews).setVisibility(View.GONE);
		getAdView().findViewById(R.id.wrapperReply).setVisibility(View.GONE);

		final View wrapperAdLogo = getAdView().findViewById(R.id.wrapperAdLogo);
		if(wrapperAdLogo != null){
			wrapperAdLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int[] arrLocInWindowSet = new int[2];
					int[] arrLocInWindowAdLogoWrapper = new int[2];
					tvAdvertiser.getLocationInWindow(arrLocInWindowSet);
					wrapperAdLogo.getLocationInWindow(arrLocInWindowAdLogoWrapper);
					// Waits until the wrapper has a positive x in the window, then removes itself
					// so the width is set only once.
					if(arrLocInWindowAdLogoWrapper[0] <= 0)
						return;
					wrapperAdLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					// Calculate the advertiser label width
					int margin = Math.round(DeviceUtil.dp2px(getContext(), 25));
					int adLogoDistanceFromLeft = arrLocInWindowAdLogoWrapper[0];
					// Example: wrapper at x 900, advertiser at x 200 and a margin of 50 px give a
					// width of 650 px.
					int deltaDistance = adLogoDistanceFromLeft - margin - arrLocInWindowSet[0];

					tvAdvertiser.getLayoutParams().width = deltaDistance; // deltaDistance is a value in px
					tvAdvertiser.setWidth(deltaDistance);

					// The advertiser name is filled in only after the width has been set.
					setFbAdvertiser(mNativeAd, tvAdvertiser);
				}
			});
		}

		// Runs after the media, icon and call-to-action views are in place.
		registerViewForInteraction(mNativeAd);
	}

	private void setFbAdvertiser(NativeAdBase ad, TextView tvAdvertiser){
		if(tvAdvertiser != null && TUtil.isNotEmpty(ad.getAdvertiserName()))
			tvAdvertiser.setText(TUtil.Null2Str(ad.getAdvertiserName()));
	}
}
