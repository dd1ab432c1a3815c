/*
 * A full-screen dialog that hosts a WebView for showing an ad. The constructors that take an ad
 * call init at once. init builds the layout, configures the WebView and its clients, adds a close
 * button and a logo, and shows the dialog. Callers then load content through loadUrl or
 * loadDataWithBaseURL. Finished pages are reported to the OnPMAdListener set on the instance, and
 * dismissing the dialog destroys the WebView and resets the shared isShown flag.
 */
package com.elmefen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ForumHelper;

public class ClassicBrowser extends CustomDialog {


    /**
     * Created only in init and set to null on dismiss, so it is usable only between those two
     * points.
     */
    public WebView webview;

    /**
     * Static, so it is shared by every browser instance; dismissal sets it back to false.
     */
    public static AtomicBoolean isShown = new AtomicBoolean(false);
    public LinearLayout btnCloseLayout;
    public ImageView imageLogo;

    /**
     * True from init until the first onPageFinished, which only clears it. Only later page
     * finishes are reported as load completions.
     */
    public AtomicBoolean isLoadingDefaultPage = new AtomicBoolean(false);

    public String LOADING_HTML;

    public AdControl.OnPMAdListener onPMAdListener;
    public AdControl.AdMobDFPClickListener adMobClickListener;

    public String pendingURL = null;
    public AtomicBoolean requestShowAd = new AtomicBoolean(false);
    public AtomicBoolean hasAuthPopup;
    public final CountDownLatch showAdLatch = new CountDownLatch(1);
    public boolean pageSourceComplete = false;

    /**
     * Static, so it holds the last URL passed to loadUrl on any instance.
     */
    public static String urlToLoad;
    public Commons.Language language;

    /**
     * Does not call init, so webview, btnCloseLayout and imageLogo stay null until an init
     * overload runs; the loading and visibility methods need them.
     */
    public ClassicBrowser(Context context, Commons.Language lang, AdControl.OnDialogCreateListener listener) {
        super(context, listener);
        this.language = lang;
    }

    /**
     * Uses the language's SKIP text as the close button label, so language must already be set.
     */
    public void init(CommonXMLHandler.AdRoot adItem, View.OnClickListener listener) {
        this.init(adItem, listener, language.SKIP);
    }

    public void loadDataWithBaseURL(String html) {
        this.webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void loadUrl(String url) {
        Config.LogDebug("ClassicBrowser", "Loading URL:" + url);

        urlToLoad = url;
        webview.loadUrl(url);
    }

    public void setAdMobDFPClickListener(AdControl.AdMobDFPClickListener clickListener) {
        this.adMobClickListener = clickListener;
    }

    public void setCloseButtonVisibility(int visibility) {
        btnCloseLayout.setVisibility(visibility);
    }

    public void setImageLogoVisibility(int visibility) {
        imageLogo.setVisibility(visibility);
    }

    public void setOnPMAdListener(AdControl.OnPMAdListener listener) {
        this.onPMAdListener = listener;
    }

    /**
     * @param adItem
     * the ad to show.
     * @param adListener
     * pass listener of mouse click
     * @param closeButtonText
     * pass close button text
     */
    @SuppressLint("NewApi")
    public void init(final CommonXMLHandler.AdRoot adItem, View.OnClickListener adListener, String closeButtonText) {

        RelativeLayout mainViewHolder = new RelativeLayout(context);

        // A fresh flag is made on every init, so the first page that finishes afterwards is never
        // reported to onPMAdListener.
        isLoadingDefaultPage = new AtomicBoolean(true);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        ViewGroup.LayoutParams mainLayoutParams;
        ViewGroup.LayoutParams btnCloseLayoutParams;
        ViewGroup mainLayout;

        // Without a click listener the content stacks vertically: the web view, with weight 1,
        // takes the remaining height above a full-width close bar. With a listener the layout is
        // relative, and the close bar is pinned to the bottom over the web view.
        if (adListener == null) {
            mainLayout = new LinearLayout(context);
            ((LinearLayout) mainLayout).setOrientation(LinearLayout.VERTICAL);
            mainLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            ((LinearLayout.LayoutParams) mainLayoutParams).weight = 1.0f;
            btnCloseLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            mainLayout = new RelativeLayout(context);
            mainLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            btnCloseLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) btnCloseLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }

        ViewGroup.LayoutParams webviewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        // A minimum size equal to the display, together with the FILL_PARENT window layout below,
        // keeps the dialog full screen.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mainLayout.setMinimumWidth(display.getWidth());
        mainLayout.setMinimumHeight(display.getHeight());

        this.setContentView(mainLayout, webviewLayoutParams);
        this.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        int sdk = Build.VERSION.SDK_INT;
        // Remote debugging of web contents is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        webview = new WebView(context.getApplicationContext());
        Config.LogDebug("ClassicBrowser", "init classic browser");
                // Zero leaves the initial zoom to the WebView default. With wide viewport and
                // overview mode set below, that default fits the page width to the screen.
                webview.setInitialScale(0);
        if (sdk >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setDomStorageEnabled(true);
        // Lets media start without a tap, which the autoplay script run after each finished page
        // relies on.
        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webview.getSettings().setLoadWithOverviewMode(true);

        // A loading page centred on screen, at least half the display wide (540px on a 1080-pixel
        // screen), showing the NOW_LOADING text. It is built here, but init never loads it.
        LOADING_HTML = ForumHelper.buildThreeStrings(new StringBuilder()
        .append("<html><head><meta name = \"viewport\" content = \"width=device-width,height=device-height, initial-scale= 1.0 ,user-scalable=no\"></head><body><div style=\"text-align:center;min-width:")
        .append(display.getWidth() / 2)
        .append("px;min-height:300px;position:absolute; top:50%;width:100%\"><br/><br/>"),
        language.NOW_LOADING,
        "</div></body>"
        ,"</html>");

        // A clickable FrameLayout is laid over the web view by aligning all four of its edges to
        // the web view's id, so taps reach adListener instead of the page. The id comes from
        // hashCode only because the alignment rules need one.
        if (adListener != null) {
            mainLayout.addView(webview, mainLayoutParams);
            FrameLayout htmlTemplate = new FrameLayout(context);
            htmlTemplate.setClickable(true);
            Config.LogDebug("ClassicBrowser", "EnterSetOnClickListener");
            htmlTemplate.setOnClickListener(adListener);
            webview.setId(webview.hashCode());
            RelativeLayout.LayoutParams htmlTemplateLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            htmlTemplateLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, webview.getId());
            htmlTemplateLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, webview.getId());
            htmlTemplateLayoutParams.addRule(RelativeLayout.ALIGN_TOP, webview.getId());
            htmlTemplateLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, webview.getId());

            mainLayout.addView(htmlTemplate, htmlTemplateLayoutParams);

        } else {
            // mainViewHolder is attached only in this branch, so the logo added to it below is
            // displayed only when there is no click listener.
            mainViewHolder.addView(webview, mainLayoutParams);
            mainLayout.addView(mainViewHolder, mainLayoutParams);
        }

        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The client wraps CustomWebViewClient, adding completion reporting and video autoplay
        // after every page load.
        webview.setWebViewClient(new CustomWebViewClient(context, language, adItem, onDialogCreateListener) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {

                    Config.LogDebug("ClassicBrowser", "onPageFinished: " + url);

                    onContentChanged();

                    if (isLoadingDefaultPage.get()) {
                        isLoadingDefaultPage.set(false);
                    } else {

                        Config.LogDebug("ClassicBrowser", "onPageFinished");

                        if (onPMAdListener != null) {
                            onPMAdListener.onAdLoadCompleted();
                        }

                    }

                    // Runs after every finished page and starts the first video element if it
                    // carries an autoplay attribute.
                    webview.loadUrl("javascript:(function() { if(document.getElementsByTagName('video')[0] && document.getElementsByTagName('video')[0].attributes['autoplay']){document.getElementsByTagName('video')[0].play(); }})()");


                } catch (Exception e) {
                    // Errors from the listener or the script call are logged and swallowed, so a
                    // failing callback does not escape onPageFinished.
                    Config.LogDebug("ClassicBrowser", "onPageFinished Error");
                    e.printStackTrace();
                }
            }
        });

        webview.getSettings().setPluginState(WebSettings.PluginState.ON);

        webview.setWebChromeClient(new CustomWebChromeClient(context, webview));

        // create close button
        btnCloseLayout = new LinearLayout(context);
        Button closeBtn = new Button(context);
        closeBtn.setText(closeButtonText);
        btnCloseLayout.addView(closeBtn, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnCloseLayout.setBackgroundResource(android.R.color.background_light);
        mainLayout.addView(btnCloseLayout, btnCloseLayoutParams);
        // The close button dismisses the dialog, which runs the dismiss listener set below.
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        /* Create image logo */
        imageLogo = new ImageView(context);
        imageLogo.setImageBitmap(Commons.getImageBitmap(Base64Images.getBase64Image(context, "mobileLogo")));

        RelativeLayout.LayoutParams ImageEntity = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageEntity.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ImageEntity.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        mainViewHolder.addView(imageLogo, ImageEntity);

        // Frees the web view, clears the shared isShown flag and tells onPMAdListener the browser
        // closed. After this, webview is null.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                webview.onPause();
                webview.destroy();
                webview = null;
                isShown.set(false);
                if (onPMAdListener != null) {
                    onPMAdListener.onBrowserClosed();
                }

            }
        });

        // The dialog shows before any content loads, so callers load content only after the
        // constructor returns.
        this.show();
    }

    /**
     * Takes an explicit base URL, against which relative links in the html resolve; the
     * one-argument overload passes null.
     */
    public void loadDataWithBaseURL(String baseURL, String html) {
        this.webview.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", null);
    }

    /**
     * Shows the ad at once, with the SKIP close label and no click overlay.
     */
    public ClassicBrowser(Context context, Commons.Language lang, CommonXMLHandler.AdRoot adItem, AdControl.OnDialogCreateListener listener) {
        super(context, listener);
        this.language = lang;
        init(adItem, null, language.SKIP);
    }

    /**
     * Same as above, but a non-null adListener adds the tap-catching overlay.
     */
    public ClassicBrowser(Context context, Commons.Language lang, CommonXMLHandler.AdRoot adItem, View.OnClickListener adListener, AdControl.OnDialogCreateListener listener) {
        super(context, listener);
        this.language = lang;

        init(adItem, adListener, language.SKIP);
    }

    /**
     * Shows the ad without an overlay, using the given close label.
     */
    public ClassicBrowser(Context context, Commons.Language lang, CommonXMLHandler.AdRoot adItem,String closeButtonText, AdControl.OnDialogCreateListener listener) {
        super(context, listener);
        this.language = lang;

        init(adItem, null, closeButtonText);
    }

    /**
     * Full form, with both the overlay listener and the close label chosen by the caller.
     */
    public ClassicBrowser(Context context, Commons.Language lang, CommonXMLHandler.AdRoot adItem, View.OnClickListener adListener, String closeButtonText, AdControl.OnDialogCreateListener listener) {
        super(context, listener);
        this.language = lang;

        init(adItem, adListener, closeButtonText);
    }

}
