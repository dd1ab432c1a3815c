/*
 * Shows a full-screen dialog that hosts a WebView. The constructors that take an AdRoot call init
 * at once, which builds the layout and shows the dialog. The constructor without one only stores
 * the language, so the caller must run init. The container type depends on whether a close
 * listener is given. On dismiss the WebView is paused, destroyed and cleared, isShown is reset,
 * and onPMAdListener is told the browser closed.
 */
package com.elmefen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

public class MinimalBrowser extends CustomDialog
{
	public LinearLayout btnCloseLayout;
	public ImageView imageLogo;

	public WebView webview;

	/**
	 * init replaces this with a new AtomicBoolean set to true.
	 */
	public AtomicBoolean isLoadingDefaultPage = new AtomicBoolean(false);

	public String pendingURL = null;

	public AtomicBoolean hasAuthPopup;

	/**
	 * Static, so it is shared by every instance; the dismiss listener sets it to false.
	 */
	public static AtomicBoolean isShown = new AtomicBoolean(false);

	public String LOADING_HTML;

	public Commons.Language language;

	/**
	 * Optional; when set, the dismiss listener calls onBrowserClosed on it.
	 */
	public AdControl.OnPMAdListener onPMAdListener;

	public AdControl.AdMobDFPClickListener adMobClickListener;

	/**
	 * Builds no views and does not show the dialog; init must be called afterwards.
	 */
	public MinimalBrowser(Context context, Commons.Language language, AdControl.OnDialogCreateListener onDialogCreateListener)
	{
		super(context, onDialogCreateListener);
		this.language = language;
	}
	
	public void setAdMobDFPClickListener(AdControl.AdMobDFPClickListener adMobClickListener)
	{
		this.adMobClickListener = adMobClickListener;
	}
	
	public void setOnPMAdListener(AdControl.OnPMAdListener onPMAdListener)
	{
		this.onPMAdListener = onPMAdListener;
	}
	
	/**
	 * The skip label defaults to language.SKIP.
	 */
	public MinimalBrowser(Context context, Commons.Language language, CommonXMLHandler.AdRoot adroot, AdControl.OnDialogCreateListener onDialogCreateListener)
	{
		super(context, onDialogCreateListener);
		this.language = language;
		this.init(adroot, null, language.SKIP);
	}
	
	public MinimalBrowser(Context context, Commons.Language language, CommonXMLHandler.AdRoot adroot, View.OnClickListener onCloseListener, AdControl.OnDialogCreateListener onDialogCreateListener)
	{
		super(context, onDialogCreateListener);
		this.language = language;
		this.init(adroot, onCloseListener, language.SKIP);
	}

	public MinimalBrowser(Context context, Commons.Language language, CommonXMLHandler.AdRoot adroot, View.OnClickListener onCloseListener, String skipButtonLabel, AdControl.OnDialogCreateListener onDialogCreateListener)
	{
		super(context, onDialogCreateListener);
		this.language = language;
		this.init(adroot, onCloseListener, skipButtonLabel);
	}

	public MinimalBrowser(Context context, Commons.Language language, CommonXMLHandler.AdRoot adroot, String skipButtonLabel, AdControl.OnDialogCreateListener onDialogCreateListener)
	{
		super(context, onDialogCreateListener);
		this.language = language;
		this.init(adroot, null, skipButtonLabel);
	}

	/**
	 * Passes language.SKIP as the skip button label.
	 */
	public void init(CommonXMLHandler.AdRoot adroot, View.OnClickListener onCloseListener)
	{
		this.init(adroot, onCloseListener, language.SKIP);
	}
	
	@SuppressLint("NewApi")
	public void init(CommonXMLHandler.AdRoot adroot, View.OnClickListener onCloseListener, String skipButtonLabel)
	{
		final RelativeLayout layout = new RelativeLayout(context);
		// A new object is assigned rather than the old one set, so references taken before init
		// still see the old object.
		isLoadingDefaultPage = new AtomicBoolean(true);
		

		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);

		ViewGroup clv;
		LayoutParams lp;
		LinearLayout.LayoutParams llp;
		// With no close listener the container is a vertical LinearLayout, and weight 1 makes the
		// web content fill it. Otherwise a RelativeLayout is used.
		if(onCloseListener == null)
		{
			clv = new LinearLayout(context);
			((LinearLayout) clv).setOrientation(LinearLayout.VERTICAL);
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			((LinearLayout.LayoutParams) lp).weight = 1;
			llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		else
		{
			clv = new RelativeLayout(context);
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		}

		LayoutParams tlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// The minimum size comes from the display's pixel size, so the container covers the
		// screen.
		clv.setMinimumWidth(display.getWidth());
		clv.setMinimumHeight(display.getHeight());

		this.setContentView(clv, tlp);

		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


		// Remote WebView debugging is on only when the app's FLAG_DEBUGGABLE bit is set.
		WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		
		this.webview = new WebView(context.getApplicationContext());
		Config.LogDebug("MinimalBrowser", "init MinimalBrowser");
		layout.addView(webview, lp);

		clv.addView(layout, lp);
		

        // LOAD_NO_CACHE makes pages load from the network rather than the cache.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        this.setOnDismissListener(new OnDismissListener()
        {
            // After dismiss, webview is null, so any later code using the field must check for
            // null first.
            public void onDismiss(DialogInterface arg0)
            {
                webview.onPause();
                webview.destroy();
            	webview = null;
            	isShown.set(false);
            	if(onPMAdListener != null)
            	{
            		onPMAdListener.onBrowserClosed();
            	}
            }
        });
        
        this.show();
	}
	

}
