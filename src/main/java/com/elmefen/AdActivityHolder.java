/*
 * Shows an ad banner from a transparent activity. onCreate reads a SerializableObj from the
 * launching intent's "PMAdObj" extra, keeping the custom width, the ad description and two
 * listeners. It then builds a browser dialog through crazyBannerBrowser and hands it to
 * splashBannerInit. That method hides the logo, and the close button when the ad asks for it, then
 * installs a load listener that can dismiss the dialog after a delay. Finally it loads the banner
 * in one of three ways chosen by its content type.
 */
package com.elmefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class AdActivityHolder extends Activity{
	private Commons.Language language;
	private int CustomWidth = 0;
	private CommonXMLHandler.AdRoot adItem;
	private View.OnClickListener sharedOnClickListener;
	private AdControl.OnDialogCreateListener onDialogCreateListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so the window is created translucent and
		// untitled; the empty transparent layout lets the dialog appear over what lies behind.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundResource(android.R.color.transparent);
		
		setContentView(mainLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		Intent intent = getIntent();
		// The extra is required: if it is missing, the getter calls below throw a
		// NullPointerException, and a value of another type fails the cast, so the activity does
		// not start.
		SerializableObj serializableObj = (SerializableObj) intent.getSerializableExtra("PMAdObj");
		CustomWidth = serializableObj.getCustomWidth();
		adItem = serializableObj.getAdItem();
		onDialogCreateListener = serializableObj.getOnDialogCreateListener();
		sharedOnClickListener = serializableObj.getSharedOnClickListener();

		ClassicBrowser myBrowser = crazyBannerBrowser(adItem, sharedOnClickListener);
		this.splashBannerInit(adItem,myBrowser, CustomWidth);
	}
	
	/**
	 * A user_interaction of exactly "YES" uses the constructor without the shared click listener.
	 * Any other value passes sharedOnClickListener on to the browser.
	 */
	private ClassicBrowser crazyBannerBrowser(CommonXMLHandler.AdRoot adItem, View.OnClickListener sharedOnClickListener){
		ClassicBrowser myBrowser;
		if (adItem.banner.user_interaction.equals("YES")) {
			myBrowser = new FullScreenBrowser(this, language, adItem, onDialogCreateListener);
		} else {
			myBrowser = new FullScreenBrowser(this, language, adItem, sharedOnClickListener, onDialogCreateListener);
		}
		return myBrowser;
	}
	
	private void splashBannerInit(final CommonXMLHandler.AdRoot adItem, final ClassicBrowser myBrowser, int customwidth) {
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		try {
			if (adItem.banner.close_button.equals("NO")) {
				myBrowser.setCloseButtonVisibility(View.GONE);
			}

			myBrowser.setImageLogoVisibility(View.GONE);

			myBrowser.setOnPMAdListener(new AdControl.OnPMAdListener() {

				@Override
				public void onAdLoadCompleted() {
					// autodismiss is in seconds: with 5 the background thread sleeps 5000 ms and
					// then dismisses. Zero or less leaves the dialog open, and each completed load
					// starts its own timer.
					if (adItem.banner.autodismiss > 0)
					{
						Thread thread = new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(adItem.banner.autodismiss * 1000);
									myBrowser.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
						thread.start();
					}

					Config.LogDebug("AdControl", "OnAdCompleted");

				}

				@Override
				public void onFeedCompleted() {
				}

				@Override
				public void onBrowserClosed() {
				}

				@Override
				public void onFailedToLoad(Exception exception) {
				}
			});

			final String myHtml = "<img style=\"width:100%\" src=\"" + TextUtils.htmlEncode(adItem.banner.banner_content_url) + "\"/>";
			final String myHtml2 = "<div style='320px;float:left'>" + adItem.banner.banner_content_url + "</div>";
			// The scale is the target width over the banner's native width. With no custom width,
			// a 1080-pixel display and a 320-pixel banner give 3.375. The page script divides that
			// by devicePixelRatio (3 gives 1.125) and rounds up to two decimals, giving 1.13.
			float screenScale = customwidth > 0 ? customwidth : display.getWidth();
			screenScale = screenScale / adItem.banner.banner_width;

			// "image" wraps the HTML-encoded URL in a full-width img tag. "html" inserts
			// banner_content_url unescaped as markup. Both render with a null base URL, and any
			// other type is loaded as a plain URL.
			if (adItem.banner.banner_content_type.equals("image")) {
				Config.LogDebug("AdControl", "Banner Resource is Image");

				myBrowser.loadDataWithBaseURL(String.format("<!DOCTYPE><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv='X-UA-Compatible' content='chrome=1'><meta name='viewport' content='width=device-width' /><script>var _scale = %f/window.devicePixelRatio;_scale = Math.ceil(_scale*100)/100;document.querySelector('meta[name=\"viewport\"]').content = \"width=device-width, initial-scale=\"+_scale+\", maximum-scale=\"+_scale;</script></head><body style='text-align: center;margin: 0px;padding: 0px'>%s</body></html>", 0.0, myHtml));
			} else if (adItem.banner.banner_content_type.equals("html")) {
				Config.LogDebug("AdControl", "Banner Resource is Html");

				myBrowser.loadDataWithBaseURL(String.format("<!DOCTYPE><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv='X-UA-Compatible' content='chrome=1'><meta name='viewport' content='width=device-width' /><script>var _scale = %f/window.devicePixelRatio;_scale = Math.ceil(_scale*100)/100;document.querySelector('meta[name=\"viewport\"]').content = \"width=device-width, initial-scale=\"+_scale+\", maximum-scale=\"+_scale;</script></head><body style='text-align: center;margin: 0px;padding: 0px'>%s</body></html>", (float) (screenScale), myHtml2));
			} else {
				Config.LogDebug("AdControl", "Banner Resource is Link");

				myBrowser.loadUrl(adItem.banner.banner_content_url);
			}

			myBrowser.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});

			// Dismissal pauses and destroys the web view and clears the field, so nothing may load
			// into this browser afterwards.
			myBrowser.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@SuppressLint("NewApi")
				@Override
				public void onDismiss(DialogInterface dialog) {
					myBrowser.webview.onPause();

					myBrowser.webview.destroy();
					myBrowser.webview = null;
				}
			});

		} catch (Exception e) {
			// Any failure during setup is only printed, and the activity stays open.
			e.printStackTrace();
		}
	}
	
}
