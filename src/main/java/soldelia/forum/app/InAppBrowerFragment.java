/*
 * Hosts an in-app browser: a WebView that loads the url from its arguments, with a toolbar back
 * button and a loading bar. The views are looked up in onViewCreated and configured in
 * onActivityCreated, which runs afterwards, so wvContent and pbLoading exist by then. Before
 * loading, the app's own cookies may be copied into the WebView cookie store, and once each page
 * finishes, its title replaces the toolbar text.
 */
package soldelia.forum.app;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import soldelia.forum.comm.UserAgentManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.ThemeHelper;

public class InAppBrowerFragment extends BaseFragment {
    public static final int DEFAULT_VALUE = 0;

    public WebView wvContent;
    public Toolbar mToolbar;
    public ProgressBar pbLoading;

    public String mUrl;
    public boolean isSyncAppCookies = true;

    /**
     * Shared back action for the toolbar. It does nothing once the fragment is detached, since the
     * activity is then null.
     */
    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getLifecycleActivity() != null) {
                getLifecycleActivity().onBackPressed();
            }
        }
    };

    /**
     * Packs the arguments that onActivityCreated reads back; a null url there causes an
     * IllegalStateException.
     */
    public static InAppBrowerFragment newInstance(String url, String customTitle, boolean isSyncCookies) {
        Bundle bundle = new Bundle();

        bundle.putString("BUNDLE_KEY_URL", url);
        bundle.putString("BUNDLE_KEY_CUSTOM_TITLE", customTitle);
        bundle.putBoolean("isSyncAppCookies", isSyncCookies);

        InAppBrowerFragment fragment = new InAppBrowerFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no arguments at all, mUrl stays null and isSyncAppCookies keeps its default of
        // true, so cookies are still synced but nothing is loaded. With arguments, a missing sync
        // flag reads as false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString("BUNDLE_KEY_URL");
            if (mUrl == null) {
                throw new IllegalStateException("Invalid data init.");
            }
            isSyncAppCookies = bundle.getBoolean("isSyncAppCookies");
        }

        mToolbar = (Toolbar) getView().findViewById(com.lorvera.sdk.R.id.toolbar);
        if (getLifecycleActivity() != null && mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.btn_back);
            mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
        }
        if (mToolbar != null) {
            // The title starts empty and is replaced by each finished page's title.
            mToolbar.setTitle(TUtil.Null2Str(""));
        }

        final String url = mUrl;

        // Copy the app's cookies into the WebView cookie store
        if (isSyncAppCookies) {
            // Order matters: existing WebView cookies are cleared first and only then are the app
            // cookies written, so the clear cannot wipe them. The final sync uses wvContent's
            // context, so the view must already have been found.
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().removeAllCookie();
            soldelia.forum.comm.CookieManager.getInstance().formatAppCookiesAndSetInAndroidCookieManager();
            CookieSyncManager.createInstance(wvContent.getContext()).sync();
        }

        // JavaScript and DOM storage are enabled, pages open zoomed out to fit the width, and the
        // user agent comes from the app's UserAgentManager.
        if (url != null && wvContent != null && wvContent.getSettings() != null) {
            ThemeHelper.applyNightModeForWebview(getContext(), wvContent.getSettings());
            wvContent.getSettings().setJavaScriptEnabled(true);
            wvContent.getSettings().setDomStorageEnabled(true);
            wvContent.getSettings().setDefaultTextEncodingName("utf-8");
            wvContent.getSettings().setBuiltInZoomControls(true);
            wvContent.getSettings().setPluginState(WebSettings.PluginState.OFF);
            wvContent.getSettings().setSupportZoom(true);
            wvContent.getSettings().setUseWideViewPort(true);
            wvContent.getSettings().setLoadWithOverviewMode(true);
            String userAgentString = UserAgentManager.getUserAgentString(wvContent.getContext());
            wvContent.getSettings().setUserAgentString(userAgentString);

            wvContent.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (view != null) {
                        // Show the page title in the toolbar
                        String title = TUtil.Null2Str(view.getTitle());
                        if (mToolbar != null) {
                            mToolbar.setTitle(TUtil.Null2Str(title));
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation is loaded into this same WebView, so links stay inside the
                    // fragment.
                    view.loadUrl(url);
                    return false;
                }
            });
            wvContent.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    // The bar hides once progress reaches 70 and shows below that; for example, 50
                    // shows it, while 70 or 100 hides it.
                    if (progress >= 70) {
                        pbLoading.setVisibility(View.GONE);
                    } else {
                        pbLoading.setVisibility(View.VISIBLE);
                    }
                }
            });
            wvContent.loadUrl(url);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inapp_browser, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any soft keyboard left open from typing into a page when the fragment stops.
        TUtil.hideKeyboard(getLifecycleActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
        pbLoading.setVisibility(View.GONE);
        pbLoading.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        wvContent = (WebView) view.findViewById(soldelia.discuss2.app.R.id.wvContent);
    }
}
