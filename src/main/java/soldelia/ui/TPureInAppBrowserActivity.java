/*
 * Shows a single web page in an embedded WebView with back, forward and reload buttons. onCreate
 * reads three optional values from the launching intent's extras: a URL, a header title and a
 * user-agent. It normalizes the URL's scheme and hands it to loadUrlInWebView, which configures
 * the WebView settings and starts the load. The button listeners act only on the WebView's own
 * history. The title strip shows the requested URL as passed in, not the loaded page's title.
 */
package soldelia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.soldelia.lib_soldelia_ui.R;

import unnamed.ForumHelper;

public class TPureInAppBrowserActivity extends Activity {
    
    /**
     * Extra key for the window title; when the extra is absent, onCreate falls back to the app
     * name.
     */
    public static String BUNDLE_KEY_HEADERNAME = "BUNDLE_KEY_HEADERNAME"; 
    /**
     * Extra key for a custom user-agent string.
     */
    public static String BUNDLE_KEY_USERAGENT = "BUNDLE_KEY_USERAGENT"; 
    /**
     * Stays null unless the intent supplies one; WebSettings treats a null user-agent as the
     * system default.
     */
    private String userAgentString;
    
    
    private WebView wv = null;
    private Button mBackwardButton;
    private Button mForwardButton;
    private TextView tvPageTitle;
    
    /**
     * Returns without touching the view for a null URL. Settings are applied before loadUrl so the
     * first request already uses the chosen user-agent, zoom and viewport behavior.
     */
    private void loadUrlInWebView(String url) {
        if (url == null)
            return;
        
        if (wv != null && wv.getSettings() != null) {
            wv.getSettings().setJavaScriptEnabled(true);
    
            wv.getSettings().setDefaultTextEncodingName("utf-8");
            wv.getSettings().setBuiltInZoomControls(true);
            wv.getSettings().setPluginState(WebSettings.PluginState.OFF);
            wv.getSettings().setSupportZoom(true);
            
            wv.getSettings().setUseWideViewPort(true);
            wv.getSettings().setLoadWithOverviewMode(true);
            
            wv.getSettings().setUserAgentString(this.userAgentString);
            
            wv.loadUrl(url);
        }
        
        wv.setWebViewClient(new WebViewClient() {
            // Loading the link in this same view and returning true keeps navigation inside the
            // activity instead of handing the link to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {        
        // Window features must be requested before the content view is set, so this call comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.pureinappbrowser);
        
        Bundle extra = getIntent().getExtras();                    
        String url = extra.getString("url".toUpperCase());
        if (url != null && !(url.toLowerCase().startsWith("http://") 
                || url.toLowerCase().startsWith("https://"))) {
            url = ForumHelper.concatStrings("http://", url);
        }
        
        String headerString = extra.getString(BUNDLE_KEY_HEADERNAME);
        String ua = extra.getString(BUNDLE_KEY_USERAGENT);
        if (ua != null) this.userAgentString = ua;
        
        if (headerString == null) {
            setTitle(getString(R.string.app_name));
        } else {
            setTitle(headerString);
        }
        
        wv = (WebView) findViewById(R.id.inAppwebView);
        loadUrlInWebView(url);
        
        mBackwardButton = (Button) findViewById(R.id.backwardButton);
        mBackwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // canGoBack guards goBack, so a tap with no history does nothing beyond the
                // console message.
                if (wv.canGoBack() == true){
                    System.out.print("Can go BACK");
                    wv.goBack();
                }else {
                    System.out.print("Cannot go BACK");
                }
            }}
        );
    
        mForwardButton = (Button) findViewById(R.id.forwardButton);
        mForwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wv.canGoForward() == true){
                    System.out.print("Can go FORWARD");
                    wv.goForward();
                }else {
                    System.out.print("Cannot go FORWARD");
                }
            }}
        );
    
        View mRefreshButton = findViewById(R.id.refreshButton);
        mRefreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wv.reload();
            }}
        );
    
        tvPageTitle = (TextView) findViewById(R.id.tvPageTitle);
        // Set once to the normalized URL; it does not follow later navigation.
        tvPageTitle.setText(url);
    }
    
    
}
