/*
 * Shows a sample screen by inflating its layout and loading the library's project page into the
 * layout's web view.
 */
package com.litesuits.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.litesuits.common.R;

/**
 * lite sample. 组件示例
 */
public class SamplesActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sample);
        // The layout must hold a WebView with this id, or the cast or the next call fails.
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl("https://github.com/litesuits/android-common");
    }
}
