/*
 * Shows a URL in a full-screen transparent dialog holding a WebView. The dialog can be sized from
 * optional w and h query parameters and loads the page with the app's own cookies. All the work
 * happens in onCreate. It closes the dialog at once for an empty URL, keeps link navigation inside
 * the same WebView, and closes the dialog when the close view is tapped.
 */
package soldelia.forum.app;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import soldelia.forum.util.ThemeHelper;

import unnamed.PopupDismissClickListener;

public class PopupWebDialog extends Dialog {
    public String mUrl;

    public PopupWebDialog(@NonNull Context context, String url) {
        super(context, R.style.FullScreenTransparentDialog);
        mUrl = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty or null URL closes the dialog before any content view is set.
        if (TextUtils.isEmpty(mUrl)) {
            this.dismiss();
            return;
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_web);

        WebViewClient mWebViewClient = new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Loads the requested URL in this same WebView and returns true, so the WebView
                // does not load it a second time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                }

                // Return value 'true' will open webpage in WebView directly.
                return true;
            }
        };

        WebView webView = findViewById(R.id.webView);
        if (webView != null) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        View webContainer = findViewById(R.id.rl_web_container);

        ThemeHelper.applyNightModeForWebview(getContext(), webView.getSettings());

        // w and h are read as sizes on a 360 by 640 frame, with 8 added to each, and scaled to the
        // screen, capped at the screen size. For example, w = 352 on a 1080-pixel-wide screen
        // gives (352 + 8) / 360 × 1080 = 1080, and h = 312 on a 1920-pixel-high screen gives 320 /
        // 640 × 1920 = 960. If either parameter is absent or empty, the layout size is kept.
        Uri videoUri = Uri.parse(mUrl);
        String videoW = videoUri.getQueryParameter("w");
        String videoH = videoUri.getQueryParameter("h");
        if (!TextUtils.isEmpty(videoW) && !TextUtils.isEmpty(videoH)) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            int screenW = metrics.widthPixels;
            int screenH = metrics.heightPixels;
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) webContainer.getLayoutParams();
            rlp.width = Math.min((int) ((Float.parseFloat(videoW) + 8.0f) / 360 * screenW), screenW);
            rlp.height = Math.min((int) ((Float.parseFloat(videoH) + 8.0f) / 640 * screenH), screenH);
            webContainer.setLayoutParams(rlp);
        }

        webView.setWebViewClient(mWebViewClient);

        // Clears all WebView cookies, then sets each cookie string from the app's own cookie store
        // for mUrl, so the page sees only the app's session.
        android.webkit.CookieManager.getInstance().removeAllCookie();

        for (String cookieStr : soldelia.forum.comm.CookieManager.getInstance().getCookieStore()) {
            android.webkit.CookieManager.getInstance().setCookie(mUrl, cookieStr);
        }
        webView.loadUrl(mUrl);

        // Dismiss on tapping the close view.
        View dismissView = findViewById(R.id.v_close);
        dismissView.setOnClickListener(new PopupDismissClickListener(this));
    }
}
