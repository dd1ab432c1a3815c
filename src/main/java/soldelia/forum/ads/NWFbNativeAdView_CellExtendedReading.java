/*
 * Facebook native ad cell for the extended-reading list, built from
 * cell_flurry_adview_extended_reading. After the parent's rendering it fills the headline,
 * call-to-action and cover media, adds the ad options view and registers for interaction. Unlike
 * the browser cell, it has no body text, icon or advertiser label, and it makes the headline and
 * media clickable.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class NWFbNativeAdView_CellExtendedReading extends NWBaseFbNativeAdView {

	public NWFbNativeAdView_CellExtendedReading(Context context, TAdParam adParam) {
		super(context, adParam);
	}
	@Override
	public View onCreateAdView() {
		View adView = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_extended_reading, null);
		addView(adView);
		return adView;
	}

	@Override
	public void renderNativeAdCell(NativeAd mNativeAd) {
		super.renderNativeAdCell(mNativeAd);
		// Stops when the view is GONE after the parent's rendering.
		if(getVisibility() == GONE){
			return;
		}
		TUtil.log(NWAdManager.TAG, "Render Ad Cell (Extended Reading)");

		if(mNativeAd.getAdHeadline() != null){
			TextView tvSubject = (TextView)getAdView().findViewById(R.id.tvSubject);
			if(tvSubject != null){
				tvSubject.setText(mNativeAd.getAdHeadline());
				// Only the right padding changes, to the rounded DeviceUtil.dp2px(15); the other
				// sides keep their padding.
				tvSubject.setPadding(tvSubject.getPaddingLeft(), tvSubject.getPaddingTop(), Math.round(DeviceUtil.dp2px(getContext(), 15)), tvSubject.getPaddingBottom());
                clickableViews.add(tvSubject);
			}
		}
		{
			Button btnCallToAction = (Button)getAdView().findViewById(R.id.btnFbCallToAction);
			if(btnCallToAction != null){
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
		ImageView imgCover = (ImageView)getAdView().findViewById(R.id.imgCover);
		if(imgCover != null){
			NWAd.replaceView(imgCover, mediaView);
			// The media view joins the clickable views only when it is non-null.
			if(mediaView != null)
				clickableViews.add(mediaView);
		}
		View imgAdLogo = getAdView().findViewById(R.id.imgAdLogo);
		imgAdLogo.setVisibility(VISIBLE);
		NWAd.replaceView(imgAdLogo, new AdOptionsView(getContext(), mNativeAd, this));
		// Registration runs last, after the headline, call-to-action and media have been collected
		// in clickableViews.
		registerViewForInteraction(mNativeAd);	}
}
