/*
 * Watches page loads in the video WebView built by VideoHelper.setupVideoView. A page start puts a
 * fresh loading view into the shared container; a page finish, once at least one resource has
 * loaded, runs VideoHelper's player script with autoplay on and hides that view. A failed host
 * lookup replaces the page with a no-network message, and every navigation the page itself asks
 * for goes to the in-app browser instead.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import soldelia.forum.app.R;
import soldelia.forum.navigation.NaviManager;

import unnamed.ForumHelper;

public class VideoWebViewClient extends WebViewClient {
    /**
     * Set by the first onLoadResource and never cleared, so every onPageFinished after that point
     * injects the script.
     */
    private boolean isRealFinish = false;
    private final VideoHelper helper;
    private final Activity activity;
    private final String videoUrl;
    /**
     * Size from cal_video_size; its dp height becomes the player height passed to the injected
     * script.
     */
    private final VideoHelper.VideoSize videoSize;

    public VideoWebViewClient(VideoHelper helper, Activity activity, String videoUrl, VideoHelper.VideoSize videoSize) {
        this.helper = helper;
        this.activity = activity;
        this.videoUrl = videoUrl;
        this.videoSize = videoSize;
    }

    @Override
    public void onLoadResource(WebView view, String url)
    {
        // js code is only loaded in onPageFinished once a resource has been loaded
        ForumHelper.logTuConcat("msgReturn onLoadResource url " , url, "VideoHelper");
        isRealFinish = true;

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if(isRealFinish){
            helper.loadJS_to_adjust_autoplay(view, videoUrl, videoSize.height, true);
            if (helper.progressBarView != null) {
                helper.progressBarView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (activity != null) {
            if (helper.rlContainer != null && helper.progressBarView != null) {
                // Removes the view from the previous page start so repeated starts do not stack
                // several loading views in the container.
                helper.rlContainer.removeView(helper.progressBarView);
            }

            helper.progressBarView = new View(activity);
            // Inflated without a parent, so layout params are set by hand below to center it.
            helper.progressBarView = LayoutInflater.from(activity).inflate(R.layout.dlg_waiting, null);

            RelativeLayout.LayoutParams layoutParams = ForumHelper.relativeLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.CENTER_IN_PARENT);
            helper.progressBarView.setLayoutParams(layoutParams);
            helper.progressBarView.setBackgroundColor(activity.getResources().getColor(soldelia.ad.R.color.transparent));
            helper.progressBarView.setVisibility(View.VISIBLE);

            if (helper.rlContainer != null) {
                helper.rlContainer.addView(helper.progressBarView);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Only a failed host lookup swaps in the message; other errors get only the default
        // handling from super.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            String noNetworkMsg = activity.getResources().getString(R.string.xd_general_noNetwork);
            String data = String.format("<h3 style=\"text-align:center;\" \"vertical-align: middle;\" ><font color=\"white\"><br><br><br><br>%s</font></h3>", noNetworkMsg);
            view.loadData(data, "text/html; charset=utf-8", "UTF-8");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the video WebView on its page while the target opens in the in-app
        // browser.
        NaviManager.viewInAppBrowser(activity, url);

        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Limited to main-frame requests so a sub-resource that fails its lookup does not replace
        // the whole page.
        if (error != null && request != null && request.isForMainFrame() && error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP) {
            String noNetworkMsg = activity.getResources().getString(R.string.xd_general_noNetwork);
            String data = String.format("<h3 style=\"text-align:center;\" \"vertical-align: middle;\" ><font color=\"white\"><br><br><br><br>%s</font></h3>", noNetworkMsg);
            view.loadData(data, "text/html; charset=utf-8", "UTF-8");
        }
    }
}
