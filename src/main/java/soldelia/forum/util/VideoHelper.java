/*
 * Embeds forum videos from YouTube, Facebook, Twitch, Twitter and other links in a WebView placed
 * inside a RelativeLayout of the caller's layout, and manages the shared state of that one player.
 * setupVideoView rewrites the link (getConvertedUrl), sizes the player (cal_video_size), builds or
 * reuses webView, overlays the exit, full-screen and first-use tutorial controls, and hands page
 * events to VideoWebViewClient, which later calls loadJS_to_adjust_autoplay. webView, rlContainer
 * and progressBarView are public fields shared with the listener classes and the client;
 * closeVideoView tears the first two down and nulls them. Static members keep the post-list
 * refresh flag and a device exception list taken from memory, preferences or a bundled asset and
 * refetched once it is a day old.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;

import java.util.List;

import soldelia.forum.app.FullScreenVideoActivity;
import soldelia.forum.app.R;
import soldelia.forum.dto.TVideoExceptionItem;
import soldelia.forum.dto.TVideoExceptionListWrapper;
import soldelia.forum.interfaces.OnVideoDragListener;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

import unnamed.ForumHelper;

public class VideoHelper {

    /**
     * Substrings matched against links: the twitch.tv ones choose the page-to-player rewrite in
     * getConvertedUrl, FB_VIDEO_BASE_URL marks links already in plugin form, and TWITTER_DOMAIN
     * selects direct loading in setupVideoView.
     */
    public static final String TWITCH_VIDEO_WEB_DOMAIN = "twitch.tv/";
    public static final String TWITCH_VIDEO_WEB_URL = TWITCH_VIDEO_WEB_DOMAIN + "videos/";
    public static final String TWITCH_VIDEO_BASE_URL = "player.twitch.tv/";
    public static final String FB_VIDEO_BASE_URL = "facebook.com/plugins/video.php";
    public static final String TWITTER_DOMAIN = "twitter.com";

    /**
     * Written through setShouldRefreshPostList, e.g. by ExitButtonClickListener, and read through
     * isShouldRefreshPostList; being static, one value is shared by every screen.
     */
    public static boolean shouldRefreshPostList ;
    /**
     * Plain substrings, not parsed hosts: any link containing one of them takes that branch in
     * getConvertedUrl and loadJS_to_adjust_autoplay.
     */
    public static final String VIDEO_TYPE_TWITTER = "twitter";
    public static final String VIDEO_TYPE_YOUTUBE = "youtube";
    public static final String VIDEO_TYPE_FB = "facebook";
    public static final String VIDEO_TYPE_TWITCH = "twitch";
    public static final String COMMON_VIDEO_FLAG = "video";

    /**
     * The single player WebView; setupVideoView creates or reuses it, closeVideoView destroys it
     * and sets it to null.
     */
    public WebView webView;
    /**
     * Loading view managed by VideoWebViewClient: added to rlContainer on page start and hidden on
     * page finish.
     */
    public View progressBarView;

    /**
     * Container found by id rlWebView in the caller's layout; it also holds the buttons and the
     * tutorial layer, which together drive isTutorialShowing.
     */
    public RelativeLayout rlContainer;

    /**
     * Created on first use by getInstance and kept here, so every caller shares one webView and
     * rlContainer.
     */
    public static VideoHelper mVideoHelper;

    /**
     * In-memory copy of the exception list; once set, getVideoExceptionList returns it without
     * reading preferences again.
     */
    public static TVideoExceptionListWrapper mExceptionListWrapper;

    /**
     * -1 for both custom sizes means the screen-based defaults are used, and lets the
     * tablet-landscape narrowing apply.
     */
    public static VideoSize cal_video_size(Activity activity, String video_url, boolean isCompact) {
        return cal_video_size(activity, video_url, isCompact, -1, -1);
    }

    public static VideoSize cal_video_size(Activity activity, String video_url, boolean isCompact, int customDpWidth, int customDpHeight) {
        int video_width = NumberUtil.parseInt(getStr_fromUrl(video_url, "width"), 1);

        // width doesn't exist in the url -> use a default width
        if (video_width == 1) {
            video_width = 1000;
        }

        // A missing height stays 1, so a link with neither value gives a ratio of 1000 / 1 = 1000
        // and takes the 16:9 fallback below; rewritten YouTube embed links, which carry neither,
        // are sized this way.
        int video_height = NumberUtil.parseInt(getStr_fromUrl(video_url, "height"), 1);

        // Multiplying by 1.0 forces floating-point division; integer division would turn 1280 /
        // 720 into 1.
        double ratio = video_width * 1.0 / video_height;

        int dp_screen_width = DeviceUtil.getScreenWidthDp(activity);

        // The default height budget is one third of the screen height, in dp like every size in
        // this method.
        int dp_screen_height = DeviceUtil.getScreenHeightDp(activity) / 3;

        if (customDpWidth > 0) {
            dp_screen_width = customDpWidth;
        }
        if (customDpHeight> 0) {
            dp_screen_height = customDpHeight;
        }

        // Narrowing applies only when neither custom size is given (both are -1 from the short
        // overload) and the page is not the full-screen video page.
        if (!DeviceUtil.isPortraitMode(activity) && DeviceUtil.isTablet(activity)
                && !(activity instanceof FullScreenVideoActivity)
                && (customDpWidth < 0 && customDpHeight < 0)) {
            // dont make it too wide or too small -> use 2.5 ratio for landscape mode on tablet
            dp_screen_width = (int) (DeviceUtil.getScreenWidthDp(activity) / 2.5);
        }

        int expect_video_width = dp_screen_width;
        int expect_video_height = dp_screen_height;

        // Example: width 360 dp and height budget 213 dp; 360 > 213, so the height becomes 360 * 9
        // / 16 = 202 and the player is 360 x 202.
        if (ratio > 100 || ratio < 0.1) { // video ratio is way too low (tall) or too high (wide)
            // fall back to a 16:9 (or 9:16) size
            if (expect_video_width > expect_video_height) {
                expect_video_height = (int) (expect_video_width * 9 / 16.0);
                ratio = 16 / 9.0;
            }else{
                expect_video_width = (int) (expect_video_height * 9 / 16.0);
                ratio = 16 / 9.0;
            }
        } else if(ratio == 1){
            if(video_height == video_width) {
                if(isCompact) {
                    expect_video_width = DeviceUtil.getScreenHeightDp(activity) / 3;
                }else{
                    expect_video_height = expect_video_width;
                }
            }else{
                if(expect_video_width > expect_video_height) {
                    expect_video_width = expect_video_height;
                }else{
                    expect_video_height = expect_video_width;
                }
            }
        } else if (ratio > 1) {
            // if it is not a tall(not square ) video ,make the height follow the width
            expect_video_height = (int) (expect_video_width / ratio);
        } else if (ratio < 1) //video is tall case
        {
            // Example: 720 x 1280 gives ratio 0.5625, so a 360 dp width yields height 640, which
            // the compact cap below usually trims.
            expect_video_height = (int) (expect_video_width / ratio);
        }
        // Compact players are capped at a third of the screen height and the width shrinks by the
        // same ratio: on a 640 dp tall screen the 360 x 640 case becomes 119 x 213.
        if(isCompact) {
            if (expect_video_height > (DeviceUtil.getScreenHeightDp(activity) / 3)) {
                expect_video_height = DeviceUtil.getScreenHeightDp(activity) / 3;
                expect_video_width = (int) (expect_video_height * ratio);
            }
        }else if(expect_video_height > DeviceUtil.getScreenHeightDp(activity)
                && ratio > 1.3 && ratio < 1.4){
            // Full-size players are capped to the screen height only for ratios between 1.3 and
            // 1.4, near 4:3; the width is rounded up from height * ratio.
            expect_video_height = DeviceUtil.getScreenHeightDp(activity);
            expect_video_width = (int) Math.ceil(expect_video_height * ratio);
        }

        // VideoSize recomputes its ratio from these two integers, so after the 16:9 fallback the
        // stored ratio is 360 / 202 = 1.78.
        return new VideoSize(expect_video_width, expect_video_height);
    }

    /**
     * @param queryString the full query string part from an URL, NOT including '?' prefix.
     * @return A bundle containing all the parameters with its values.
     */
    public static Bundle getQueryParams(String queryString) {
        if (queryString == null || queryString.isEmpty()) {
            // queryString is null or empty
            return null;
        }

        Bundle result = new Bundle();
        String[] paramPairs = queryString.split("&"); // NOTE: The first parameter on the right side is a regex-expression
        String[] tmpValue;
        for (String str : paramPairs) {
            tmpValue = str.split("="); // NOTE: The first parameter on the right side is a regex-expression
            // Pieces without '=' are dropped; for "a=b=c" only "b" is kept, values are stored as
            // written without URL decoding, and a repeated key keeps its last value.
            if(tmpValue.length >= 2){
                result.putString(tmpValue[0], tmpValue[1]);
            }
        }

        return result;
    }

    public static String getStr_fromUrl(String url, String param_key) {
        Uri uri = Uri.parse(url);
        String queryStr = uri.getQuery();
        Bundle params = getQueryParams(queryStr);
        if (params != null) {
            if (params.containsKey(param_key)) {
                return params.getString(param_key);
            }
        }
        // An absent query or key yields "" rather than null.
        return "";
    }

    public final void cleanup_webview() {
        // Loading a blank page first replaces the video page before caches, history and form data
        // are cleared; webView must be non-null here.
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
    }

    public static VideoHelper getInstance() {
        if (mVideoHelper == null) {
            mVideoHelper = new VideoHelper();
        }
        return mVideoHelper;
    }

    public boolean closeVideoView() {
        // Passes no context, so the tutorial flag is left untouched.
        return closeVideoView(null, false);
    }

    /**
     * Returns true when there was something to close: an existing WebView or a container with
     * children.
     */
    public boolean closeVideoView(Context context, boolean setTutorialShown) {
        boolean isChanged = false;


        if (webView != null) {
            isChanged = true;
            cleanup_webview();
            TUtil.detachFromParent(webView);
            webView.destroy();
            webView = null;
        }
        if (rlContainer != null) {
            if (rlContainer.getChildCount() > 0) {
                isChanged = true;
            }
            // The container is hidden, emptied of player, buttons and tutorial layer, then
            // forgotten, so isTutorialShowing reports false afterwards.
            rlContainer.setVisibility(View.GONE);
            rlContainer.removeAllViews();
            rlContainer = null;
        }

        // Only a call with a context and true records the tutorial as seen; the drag-to-close path
        // records it on its own.
        if (setTutorialShown && context != null) {
            setTutorialShown(context, true);
        }

        return isChanged;
    }

    // sets up the video again if its container in the given parent is visible
    public void refresh_videoView(Activity activity, View parent_view, @Nullable String video_url) {

        if ( parent_view == null) {
            return;
        }
        // rlContainer is rebound to this layout even when nothing is set up, so later
        // closeVideoView and isTutorialShowing act on it.
        rlContainer = (RelativeLayout) parent_view.findViewById(R.id.rlWebView);


        // Only a visible container is refilled, using the compact, fresh-WebView defaults of the
        // three-argument overload.
        if (rlContainer !=null && rlContainer.getVisibility() == View.VISIBLE && video_url != null) {
            setupVideoView(activity, parent_view, video_url);
        }
    }


    public void setupVideoView(Activity activity, View parent_view, String video_url) {
        // Defaults: compact player with drag-to-close, and a new WebView on every call.
        setupVideoView(activity, parent_view, video_url, true, false);
    }

    public void setupVideoView(Activity activity, View parent_view, String video_url
            , boolean isCompact, boolean load_from_cache) {

        // Null input returns at once, leaving the current player as it is.
        if (video_url == null || activity == null || parent_view == null) {
            return;
        }

        // On KitKat (API 19) Twitch links open in a Custom Tab instead of the embedded WebView,
        // using the converted player URL; getConvertedUrl reads neither context nor size for
        // Twitch.
        if (video_url.contains(TWITCH_VIDEO_WEB_DOMAIN) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {

            //convert URL
            String targetURL = getConvertedUrl(null, video_url, null);

            boolean dirtyCustomTabHack = false;

            try {

                CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder().enableUrlBarHiding();
                intentBuilder.setShowTitle(false);
                intentBuilder.setToolbarColor(ContextCompat.getColor(activity, R.color.black));
                CustomTabsIntent customTabsIntent = intentBuilder.build();
                // Chrome is pinned when installed; otherwise the intent is left for the system to
                // resolve.
                if (TUtil.isPackageInstalled(activity, "com.android.chrome")) {
                    customTabsIntent.intent.setPackage("com.android.chrome");

                }
                customTabsIntent.launchUrl(activity, Uri.parse(targetURL));
                // Set only after launchUrl returns; if any step throws, the flag stays false and
                // the normal WebView path below runs.
                dirtyCustomTabHack = true;
            } catch (Exception e) {
                TUtil.printException(e);
            }

            if (dirtyCustomTabHack) {
                TUtil.logError("VideoHelper", String.format("setupVideoView detected Twitch TV link but " +
                        "this device is not supported. Using ChromeCustomTabs to load the URL:>%s", video_url));
                return;
            }
        }

        String final_url = video_url;

        // indexOf > 0 needs the marker after position 0, which a link with a scheme satisfies.
        if ((final_url.indexOf("www.youtube.com") > 0
                || final_url.indexOf("youtu") > 0 || final_url.indexOf("youtu.be") > 0
                || final_url.indexOf("m.youtube.com") > 0)) {

            // Only watch links (v=) and short youtu.be links are rewritten to the embed player;
            // other YouTube links load as given.
            if(final_url.contains("v=") || final_url.contains("youtu.be")) {

                String youtube_arg = "";

                String key ;

                if(final_url.contains("youtu.be")){
                    if(final_url.indexOf("youtu.be/") > 0){
                        // 9 is the length of "youtu.be/", so the key is everything after it, any
                        // query included.
                        key = (final_url.substring(final_url.indexOf("youtu.be/") + 9));
                    }else {
                        key = "";
                    }
                }else {
                    // For watch links the key starts after "v=" and runs to the end of the link.
                    key = (final_url.substring(final_url.indexOf("v=") + 2));
                }

                TUtil.log("VideoHelper", "youtube key = " + key);

                // The first &-piece is the video id; youtube_arg becomes that id plus '?' followed
                // by each remaining piece and '&', and is placed ahead of the fixed player
                // parameters.
                String[] youtube_array = key.split("&");

                if (youtube_array != null && youtube_array.length > 0) {
                    youtube_arg = youtube_array[0] + "?";
                    for (int i = 1; i < youtube_array.length; i++) {
                        youtube_arg +=  youtube_array[i] + "&";
                    }
                }

                final_url = String.format("https://www.youtube.com/embed/%1$s?modestbranding=1&autohide=1&showinfo=0", youtube_arg);
            }
        }

        // Sized after the rewrite, so an embed link with no width or height gets the 16:9
        // fallback.
        VideoSize size = cal_video_size(activity, final_url, isCompact);
        // Precondition: parent_view must contain a RelativeLayout with id rlWebView; it is emptied
        // of any earlier player, buttons and tutorial layer.
        rlContainer = parent_view.findViewById(R.id.rlWebView);
        rlContainer.removeAllViews();
        // Portrait: as wide as the screen in pixels, with the height following its children.
        RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
                DeviceUtil.getScreenWidthPx(activity), ViewGroup.LayoutParams.WRAP_CONTENT);

        boolean isVideoPage = (activity instanceof FullScreenVideoActivity);
        if(isVideoPage){
            rl_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        // Landscape replaces the params entirely, dropping the centering rule: the container fills
        // the screen height and is ratio times as wide, e.g. 1080 px with ratio 1.78 gives about
        // 1922 px; a ratio of 0 or below falls back to 1.
        if (!DeviceUtil.isPortraitMode(activity)) {
            float expect_ratio = size.ratio > 0 ? size.ratio : 1;
            rl_lp = new RelativeLayout.LayoutParams((int) (DeviceUtil.getScreenHeightPx(activity) * expect_ratio), DeviceUtil.getScreenHeightPx(activity));
        }
        rlContainer.setLayoutParams(rl_lp);
        rlContainer.setVisibility(View.VISIBLE);

        // Reuse path: a non-compact caller asking for cache keeps the existing WebView and its
        // loaded page, only moving it into the new container.
        if (webView != null && !isCompact && load_from_cache) {
            // A view can have only one parent, so it is taken out of the old container before
            // addView below.
            if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
               ((ViewGroup) webView.getParent()).removeAllViews();
            }

            setWebViewLayoutParam(activity, size);

            // The script is rerun with autoplay off to fit the already loaded page player to the
            // new height; square sizes skip it.
            if (size.ratio != 1) {
                loadJS_to_adjust_autoplay(webView, final_url, size.height, false);
            }
            // webView content already in cache
            rlContainer.addView(webView);
        } else {
            // The old WebView is cleared but not destroyed before a new one takes its place.
            if (webView != null) {
                cleanup_webview();
            }

            webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setSaveFormData(true);

            boolean isTwitterWeb = final_url.contains(TWITTER_DOMAIN);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(true);

            webView.getSettings().setDomStorageEnabled(true);

            webView.getSettings().setAllowFileAccess(true);

            // The client keeps the rewritten URL and size so it can inject the matching player
            // script once the page has finished.
            VideoWebViewClient viewClient = new VideoWebViewClient(this, activity, final_url, size);
            webView.setWebViewClient(viewClient);

            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            webView.setBackgroundColor(activity.getResources().getColor(R.color.black));

            setWebViewLayoutParam(activity, size);

            // Twitter links and any link without "facebook" load directly; other Facebook links
            // are wrapped in an iframe page.
            boolean directLoadURLInWebView = isTwitterWeb ||
                    !final_url.contains(VIDEO_TYPE_FB);

            if (directLoadURLInWebView) {
                webView.loadUrl(getConvertedUrl(activity, final_url, size));
            } else {

                String convertedUrl = getConvertedUrl(activity, final_url, size);
                String final_fb_page_source = "<html><body style=\"margin: 0; padding: 0\">";
                // htmlEncode escapes quotes and ampersands so the URL stays inside the src
                // attribute.
                final_fb_page_source += "<iframe src=\"" + TextUtils.htmlEncode(convertedUrl) + "\"";
                final_fb_page_source += " width=\"100%\"";
                final_fb_page_source += " height=\"100%\"";
                final_fb_page_source += " style=\"border:none;overflow:hidden; position: absolute;\"";
                final_fb_page_source += " scrolling=\"yes\"";
                final_fb_page_source += " frameborder\"=0\"";
                final_fb_page_source += " allowTransparency=\"true\"";
                final_fb_page_source += " allowFullScreen=\"false\"";
                final_fb_page_source += " align=\"middle\"";
                final_fb_page_source += "></iframe>";
                final_fb_page_source += "</body></html>";

                // Empty base and history URLs; the page's only content is the iframe.
                webView.loadDataWithBaseURL("", final_fb_page_source, "text/html", "utf-8", "");
            }
            rlContainer.addView(webView);
        }

        if (isCompact) {
            // dragging the compact video closes it
            webView.setOnTouchListener(new OnVideoDragListener(webView, new OnVideoDragListener.OnDragActionListener() {
                @Override
                public void onDragStart(View view) {

                }

                @Override
                public void onDragEnd(View view) {
                    if(activity != null
                            || (view != null && view.getContext() != null)){
                        // Uses the activity, or the dragged view's context if the activity is
                        // null, to record the tutorial as seen before closing, so it is not
                        // offered again.
                        setTutorialShown( activity == null ? view.getContext(): activity, true);
                    }
                    closeVideoView();
                }
            }));
        } else {
            // Clears a drag listener left from an earlier compact setup of a reused WebView, so a
            // full-size player cannot be dragged closed.
            webView.setOnTouchListener(null);
        }

        // Children added later draw above earlier ones, so the buttons sit over the video and the
        // tutorial layer over everything.
        if ( rlContainer != null) {
            ImageView exitBtn = getExitBtn(activity);
            rlContainer.addView(exitBtn);
            // The full-screen page gets no full-screen button; the exit button is added on every
            // page.
            if (!isVideoPage) {
                ImageView fullScreenBtn = getFullScreenBtn(activity, final_url);
                rlContainer.addView(fullScreenBtn);
            }

            // The tutorial is offered only for compact players with the feature switch on, until
            // the user taps "noted" or drags the video closed.
            if (isCompact && Feature.ENABLE_UWANTS_SP36_DRAG_TO_CLOSE_VIDEO  && !getTutorialShown(activity)) {


                TUtil.log("VideoHelper","robin >>>> showTutorialLayer rlContainer.getMeasuredHeight() " + rlContainer.getMeasuredHeight());
                TUtil.log("VideoHelper","robin >>>> showTutorialLayer rlContainer.getMeasuredWidth() " + rlContainer.getMeasuredWidth());
                TUtil.log("VideoHelper","robin >>>> showTutorialLayer size.width " + size.width);
                TUtil.log("VideoHelper","robin >>>> showTutorialLayer size height  " + (int) DeviceUtil.dp2px(activity, size.height)+ " dp : " + size.height);

                // Layer height matches the player, or 200 dp when the size has no positive height;
                // its id rlTutorLayer is what isTutorialShowing and TutorialDismissClickListener
                // look up.
                RelativeLayout tutorLayer = new RelativeLayout(activity);
                RelativeLayout.LayoutParams layerLp  = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT
                        , (int) DeviceUtil.dp2px(activity, (size.height > 0) ? size.height : 200));
                tutorLayer.setLayoutParams(layerLp);

                tutorLayer.setBackgroundColor(activity.getResources().getColor(R.color.layerDim));
                tutorLayer.setId(R.id.rlTutorLayer);


                ImageView imgFinger = new ImageView(activity);
                imgFinger.setId(R.id.imgFinger);
                RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams((int) DeviceUtil.dp2px(activity, 50),(int) DeviceUtil.dp2px(activity, 50));
                imageParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                // The top margin puts the finger at 1/3.5 of the player height, e.g. a 200 dp
                // player at 3 px per dp gives 600 / 3.5 = 171 px.
                imageParam.setMargins((int) DeviceUtil.dp2px(activity, 10), (int) ((DeviceUtil.dp2px(activity, size.height) / 3.5f)) /* thumb image postion */,
                        (int) DeviceUtil.dp2px(activity, 10), (int) DeviceUtil.dp2px(activity, 10));
                imgFinger.setLayoutParams(imageParam);
                imgFinger.setImageResource(R.drawable.video_tutorial_finger);

                // Slides the finger horizontally from 50 dp left to 50 dp right of its place over
                // 2 seconds, restarting without end.
                TranslateAnimation animation = new TranslateAnimation(-(int) DeviceUtil.dp2px(activity, 50), (int) DeviceUtil.dp2px(activity, 50), 0, 0);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(2000);
                animation.setRepeatMode(Animation.RESTART);
                animation.setRepeatCount(Animation.INFINITE);
                imgFinger.startAnimation(animation);

                RelativeLayout rlBottom = new RelativeLayout(activity);
                RelativeLayout.LayoutParams rlBottomParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlBottomParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                rlBottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                rlBottomParam.setMargins(0, 0,0,(int) DeviceUtil.dp2px(activity, 20));
                rlBottom.setLayoutParams(rlBottomParam);

                TextView tvMsg = new TextView(activity);
                // tvMsg needs an id because the button is positioned BELOW and ALIGN_RIGHT of it.
                tvMsg.setId(R.id.tvMsg);
                RelativeLayout.LayoutParams tvMsgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvMsg.setGravity(Gravity.CENTER);
                tvMsg.setLayoutParams(tvMsgParam);
                tvMsg.setText(activity.getResources().getString(R.string.xd_tutorial_stickyVideo_dismiss));
                tvMsg.setTextColor(activity.getResources().getColor(R.color.white));


                TextView btnYes = new TextView(activity);
                RelativeLayout.LayoutParams btnYesParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                btnYesParam.setMargins((int) DeviceUtil.dp2px(activity, 10),(int) DeviceUtil.dp2px(activity, 10),(int) DeviceUtil.dp2px(activity, 10),(int) DeviceUtil.dp2px(activity, 10));
                btnYesParam.addRule(RelativeLayout.ALIGN_RIGHT,R.id.tvMsg);
                btnYesParam.addRule(RelativeLayout.BELOW,R.id.tvMsg);
                btnYes.setPadding((int) DeviceUtil.dp2px(activity, 10),(int) DeviceUtil.dp2px(activity, 5),(int) DeviceUtil.dp2px(activity, 10),(int) DeviceUtil.dp2px(activity, 5));
                btnYes.setGravity(Gravity.CENTER);
                btnYes.setLayoutParams(btnYesParam);
                btnYes.setText(activity.getResources().getString(R.string.xd_tutorial_alert_noted));
                btnYes.setTextColor(activity.getResources().getColor(R.color.white));
                btnYes.setBackground(activity.getResources().getDrawable(R.drawable.bg_round_app_orange));

                // Tapping "noted" saves the seen flag and removes this layer; until then the exit
                // and full-screen buttons ignore taps.
                btnYes.setOnClickListener(new TutorialDismissClickListener(this, activity));

                rlBottom.removeAllViews();
                rlBottom.addView(tvMsg, 0);
                rlBottom.addView(btnYes, 1);

                tutorLayer.removeAllViews();
                // Finger first and bottom bar second, so the bar draws above the finger where they
                // overlap.
                tutorLayer.addView(imgFinger,0);
                tutorLayer.addView(rlBottom,1);
                if (rlContainer != null) {
                    rlContainer.addView(tutorLayer);
                }
            }

        }
    }

    /**
     * 20 dp square with 10 dp margins and no alignment rule, so it sits in the container's
     * top-left corner.
     */
    public final ImageView getExitBtn(Activity activity) {

        ImageView exitBtn = new ImageView(activity);
        exitBtn.setImageResource(R.drawable.facebook_video_cross);
        RelativeLayout.LayoutParams exit_btn_params = new RelativeLayout.LayoutParams(
                (int) DeviceUtil.dp2px(activity, 20)
                , (int) DeviceUtil.dp2px(activity, 20));
        int margin = (int) DeviceUtil.dp2px(activity, 10);
        exit_btn_params.setMargins(margin, margin, margin, margin);
        exitBtn.setLayoutParams(exit_btn_params);
        exitBtn.setVisibility(View.VISIBLE);
        exitBtn.setOnClickListener(new ExitButtonClickListener(this, activity));
        return exitBtn;
    }

    /**
     * Same size as the exit button but aligned to the right; it carries the already rewritten URL
     * to the full-screen page.
     */
    public final ImageView getFullScreenBtn(Activity activity, final String url) {
        ImageView fullScreenBtn = new ImageView(activity);
        fullScreenBtn.setImageResource(R.drawable.facebook_video_fullscreen);
        RelativeLayout.LayoutParams expand_btn_params = new RelativeLayout.LayoutParams(
                (int) DeviceUtil.dp2px(activity, 20)
                , (int) DeviceUtil.dp2px(activity, 20));
        expand_btn_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = (int) DeviceUtil.dp2px(activity, 10);
        expand_btn_params.setMargins(margin, margin, margin, margin);
        fullScreenBtn.setLayoutParams(expand_btn_params);
        fullScreenBtn.setVisibility(View.VISIBLE);
        fullScreenBtn.setOnClickListener(new FullScreenButtonClickListener(this, activity, url));
        return fullScreenBtn;
    }

    /**
     * Sizes are in dp and converted to pixels; the WebView is centered in rlContainer. Nothing
     * happens when either the WebView or the size is null.
     */
    public final void setWebViewLayoutParam(Activity activity, VideoSize size) {
        if (webView != null && size != null) {
            TUtil.log("VideoHelper",String.format("robin >>>> setWebViewLayoutParam width %s , height %s " , size.width, size.height));
            RelativeLayout.LayoutParams webview_lp = new RelativeLayout.LayoutParams(
                    (int) DeviceUtil.dp2px(activity, size.width)
                    , (int) DeviceUtil.dp2px(activity, size.height));
            webview_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            webView.setLayoutParams(webview_lp);
        }
    }

    /**
     * Turns a page link into a URL the WebView can play. Substring tests run in the order
     * facebook, twitch, youtu, so a link matching several takes the first; links matching none are
     * returned unchanged. context and videoSize are read only on the Facebook branch.
     */
    public final String getConvertedUrl(Context context, String base_url, VideoSize videoSize) {
        TUtil.log("VideoHelper", "getConvertedUrl base_url " + base_url);

        int target_width = 0;
        int target_height = 0;
        if (base_url.contains(VIDEO_TYPE_FB)) {
            String final_fb_url = base_url;

            if (base_url.contains(FB_VIDEO_BASE_URL)) {
                if (base_url.startsWith("https://www.facebook")) {
                    StringBuilder sb = ForumHelper.newBuilderFromString("https://m.facebook");
                    final_fb_url = ForumHelper.appendSubstring(final_fb_url, 20, sb);
                }
            } else { // wrap other facebook links in the video plugin url

                // Any other Facebook link becomes the href of the mobile video plugin, appended as
                // is.
                final_fb_url = String.format("https://m.%s?href=", FB_VIDEO_BASE_URL) + final_fb_url;

                if (context != null && videoSize != null) {

                    // A size without positive sides leaves both targets at 0.
                    if (videoSize.height > 0 && videoSize.width > 0) {
                        target_height = videoSize.height;
                        target_width = videoSize.width;
                    }

                    // Example: ...videos/1?width=500&height=300 with a 360 x 202 size ends as
                    // ...videos/1?width=360&height=202; the dp values are written, not the pixel
                    // ones.
                    if (final_fb_url.contains("?width") && final_fb_url.contains("height")) {
                        float width = (int) DeviceUtil.dp2px(context, target_width);
                        float height = (int) DeviceUtil.dp2px(context, target_height);
                        TUtil.log("VideoHelper",String.format("replaceWidthHeight_fromURL pxWidth %s , pxHeight %s" ,width, height));

                        while (width > 1000) {
                            width /= 2.0;
                        }

                        String lastPart = final_fb_url.substring(final_fb_url.indexOf("?width"));
                        final_fb_url = final_fb_url.replace(lastPart,
                                String.format("?width=%1$s&height=%2$s", target_width, target_height));
                    }

                }
            }
            base_url = final_fb_url;
        } else if (base_url.contains(VIDEO_TYPE_TWITCH)) {
            /*
             * Webpage URLs are converted to player.twitch.tv URLs:
             * https://www.twitch.tv/<channel_name> -> https://player.twitch.tv/?channel=<channel_name>
             * https://www.twitch.tv/videos/<video_id> -> https://player.twitch.tv/?video=v<video_id>
             *
             * Then "autoplay=false" (if no autoplay parameter is set) and "html5" are appended.
             */
            StringBuilder playerUrlBuffer = new StringBuilder();
            // Links already on the player domain are kept; "twitch.tv/videos/" is tested before
            // bare "twitch.tv/" because the channel branch would otherwise read "videos" as a
            // channel name.
            if (base_url.indexOf(TWITCH_VIDEO_BASE_URL) > 0) {
                playerUrlBuffer.append(base_url);
            } else {
                if (base_url.indexOf(TWITCH_VIDEO_WEB_URL) > 0) {
                    String tempVideoId = base_url.substring(base_url.indexOf(TWITCH_VIDEO_WEB_URL)
                            + TWITCH_VIDEO_WEB_URL.length());
                    // The id ends at the first '/', or failing that the first '?'; if neither
                    // follows, the rest of the link is used. Example: twitch.tv/videos/12345?t=1
                    // gives 12345.
                    int endIndex = tempVideoId.indexOf("/");
                    if (endIndex < 0) {
                        endIndex = tempVideoId.indexOf("?");
                    }
                    if (endIndex > 0) {
                        tempVideoId = tempVideoId.substring(0, endIndex);
                    }
                    ForumHelper.appendThreeStrings(playerUrlBuffer, "https://", TWITCH_VIDEO_BASE_URL, "?video=");
                    playerUrlBuffer.append(String.format("v%s", tempVideoId));
                } else if (base_url.indexOf(TWITCH_VIDEO_WEB_DOMAIN) > 0) {
                    String tempChannelName = base_url.substring(base_url.indexOf(TWITCH_VIDEO_WEB_DOMAIN)
                            + TWITCH_VIDEO_WEB_DOMAIN.length());
                    int endIndex = tempChannelName.indexOf("/");
                    if (endIndex < 0) {
                        endIndex = tempChannelName.indexOf("?");
                    }
                    if (endIndex > 0) {
                        tempChannelName = tempChannelName.substring(0, endIndex);
                    }

                    ForumHelper.appendFourStrings(playerUrlBuffer, "https://", TWITCH_VIDEO_BASE_URL, "?channel=", tempChannelName);
                } else {
                    // A link containing "twitch" but neither domain form after its first character
                    // is kept as it is.
                    playerUrlBuffer.append(base_url);
                }
                TUtil.log("VideoHelper", String.format("VIDEO_TYPE_TWITCH converted URL[%s] to player URL: %s",
                        base_url, playerUrlBuffer.toString()));
            }

            // autoplay=false is added only when the link sets no autoplay, joined with '&' when a
            // '?' is already present, else with '?'.
            if (playerUrlBuffer.toString().indexOf("autoplay=") == -1) {
                String playerURL = playerUrlBuffer.toString();
                playerUrlBuffer.append(AppUtil.isValidStr(playerURL)
                        && playerURL.contains("?") ? "&" : "?");
                playerUrlBuffer.append("autoplay=false");
            }
            String nowPlayerUrl = playerUrlBuffer.toString();

            base_url = ForumHelper.appendTwoStrings(playerUrlBuffer,
                    AppUtil.isValidStr(nowPlayerUrl)
                    && nowPlayerUrl.contains("?") ? "&" : "?", "html5");
        } else if (base_url.contains("youtu")) {

            // youtu.be/<id> -> youtube.com/watch?v=<id>
            if (base_url.contains("youtu.be")
                    && base_url.indexOf("youtu.be/") > 0) {
                // Everything after "youtu.be/", query included, becomes the v value; an empty
                // remainder leaves the link unchanged. Links already rewritten to embed form by
                // setupVideoView contain no "youtu.be" and pass through.
                String key = (base_url.substring(base_url.indexOf("youtu.be/") + 9));
                if(!TextUtils.isEmpty(key)){
                    base_url = String.format("https://www.youtube.com/watch?v=%s" , key);
                }
            }
        }

        ForumHelper.logTuConcat("getConvertedUrl final url " , base_url, "VideoHelper");
        return base_url;
    }

    public void setTutorialShown(Context context,boolean isShown){
        // Stored under KEY_VIDEO_TUTOR through PrefUtil; getTutorialShown defaults to false, so
        // the tutorial is offered until this is set.
        PrefUtil.setBoolean(context , "KEY_VIDEO_TUTOR",isShown);
    }

    public boolean getTutorialShown(Context context){
        return PrefUtil.getBoolean(context , "KEY_VIDEO_TUTOR",false);
    }

    public boolean isTutorialShowing(){
        // True only while the container exists and still holds the layer; the button listeners use
        // it to ignore taps.
        return rlContainer != null && rlContainer.findViewById(R.id.rlTutorLayer) != null;
    }

    /**
     * Builds one script for the link's site and runs it in the current page through a javascript:
     * URL; VideoWebViewClient calls it from onPageFinished, the reuse path on the page already
     * loaded. fb_player_height is applied as CSS pixels, and turnOnAutoPlay adds a click or play
     * call.
     */
    public final void loadJS_to_adjust_autoplay(WebView webView, String video_url, int fb_player_height, boolean turnOnAutoPlay) {

        //some css bug fix / css selectors
        //1. remove header, 2. heightComponent sizing, 3. playsinline
        String JS_removeHeader = String.format("var header = document.getElementById('header'); if (typeof(header) != 'undefined' && header != null){header.parentNode.removeChild(header);}");
        // Inside #root it pads the first <i> to the player height, marks the video plays-inline
        // and, with autoplay, clicks the div found three levels down.
        String JS_fbVideoAction = String.format("var container = document.getElementById('root'); if (typeof(container) != 'undefined' && container != null){var video = container.childNodes[0]; var heightComponent = container.getElementsByTagName('i')[0]; heightComponent.style.paddingBottom = '%1$spx'; video.playsInline = 'true'; video.setAttribute('webkit-playsInline', 'true'); var button = container.getElementsByTagName('div')[0].getElementsByTagName('div')[0].getElementsByTagName('div')[0]; %2$s}", fb_player_height, turnOnAutoPlay ? "button.click()" : "");
        // Retries every 100 ms until a <video> element exists, then marks it inline and plays it
        // when asked.
        String JS_playVideo = String.format("function playVideo(){ var video = document.getElementsByTagName('video')[0]; if (video != undefined) {video.playsInline = 'true'; video.setAttribute('webkit-playsInline', 'true'); %1$s} else { setTimeout(playVideo, 100); } }; playVideo();", turnOnAutoPlay ? "video.play();" : "");

        // Sets the first video's height; with autoplay it also clicks the video.
        String JS_videoHeight = String.format("var vid = document.getElementsByTagName('video')[0]; if(vid != undefined){vid.style.height = \"%1$spx\"; %2$s};", fb_player_height, turnOnAutoPlay ? "vid.click();" : "");

        StringBuilder jsCode = new StringBuilder();

        // A link containing several site names gets the first matching script; links matching none
        // run an empty function.
        if (video_url.contains(VIDEO_TYPE_FB)) {
            jsCode.append(JS_removeHeader);
            jsCode.append(JS_fbVideoAction);
        } else if (video_url.contains(VIDEO_TYPE_TWITTER)) {
            jsCode.append(JS_playVideo);
        } else if (video_url.contains(VIDEO_TYPE_TWITCH)) {
            // Twitch polling also waits for a page global named player; no play call is made
            // whatever turnOnAutoPlay says.
            jsCode.append("function playVideo(){ var video = document.getElementsByTagName('video')[0]; if (video != undefined && player != undefined) {video.playsInline = 'true'; video.setAttribute('webkit-playsInline', 'true'); } else { setTimeout(playVideo, 100); } }; setTimeout(playVideo, 100);");
        } else if (video_url.contains(VIDEO_TYPE_YOUTUBE)) {
            jsCode.append(JS_videoHeight);
        }

        String final_js = String.format("javascript:(function(){%s})()", jsCode.toString());

        webView.loadUrl(final_js);

    }

    public static void setShouldRefreshPostList(boolean should) {
        shouldRefreshPostList = should;
    }


    public static boolean isShouldRefreshPostList(){
        return shouldRefreshPostList;
    }

    /**
     * Player size in dp; ratio is width / height as a float, e.g. 360 x 202 gives 1.78. A height
     * of 0 does not throw but gives an infinite or NaN ratio.
     */
    public static class VideoSize {
        public int width;
        public int height;
        public float ratio;


        public VideoSize(int width, int height) {
            this.width = width;
            this.height = height;
            ratio = width * 1f / height;
        }
    }

    /**
     * Skips the request while the stored list is younger than 24 hours; a missing list or one
     * without a positive timestamp triggers a request.
     */
    public static void syncVideoExceptionList(final Context context){
        if(context == null){
            return;
        }

        TVideoExceptionListWrapper wrapper = getVideoExceptionList(context);
        //check last updated time of list
        boolean isOutDate = true;
        if(wrapper!=null && wrapper.getLastUpdatedTimeMillis() > 0 ){

            // 1000 ms * 60 * 60 * 24 = 86,400,000 ms, one day.
            long onDayMillis = 1000 * 60 * 60 * 24;

            long timeDiff = System.currentTimeMillis() - wrapper.getLastUpdatedTimeMillis();
            isOutDate = timeDiff > onDayMillis;
        }

        if(!isOutDate){
            return;
        }

        TPhoneService.newInstance(context).get_video_exception_list(
                new Response.Listener<TVideoExceptionListWrapper>() {
                    @Override
                    public void onResponse(TVideoExceptionListWrapper response) {

                        // Only a non-empty list is saved, stamped with the time of receipt so the
                        // next sync can skip for a day; errors go to ToastErrorListener.
                        if(response != null && AppUtil.isValidList(response.getVideoExceptionList())){
                            response.setLastUpdatedTimeMillis(System.currentTimeMillis());
                            PrefUtil.setClass(context, "VIDEO_EXCEPTION_LIST", "KEY_VIDEO_EXCEPTION_LIST", response);
                        }

                    }
                },
                new ToastErrorListener(context)
        );
    }

    /**
     * Returns true when no list can be found, when the list is empty, or when an entry's brand
     * equals the device brand in upper case and its SDK strings include the device API level;
     * false otherwise. Example: brand "samsung" on API 19 matches an entry with brand "SAMSUNG"
     * and sdkVersion "19".
     */
    public static boolean isExceptionalDevice(Context context) {

        TVideoExceptionListWrapper wrapper = getVideoExceptionList(context);

        if (getVideoExceptionList(context) != null) {

            if(!AppUtil.isValidList(wrapper.getVideoExceptionList())){
                return true;
            }

            List<TVideoExceptionItem> list = wrapper.getVideoExceptionList();

            for (TVideoExceptionItem exceptionItem : list) {
                if(Build.BRAND.toUpperCase().equals(exceptionItem.getBrand())){
                    List<String> sdkVersions = exceptionItem.getSdkVersion();

                    for (String sdk : sdkVersions) {
                        if(String.format("%s" , Build.VERSION.SDK_INT).equals(sdk)){
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * trying to get Video Exception list from any way we can
     * */
    @Nullable
    public static TVideoExceptionListWrapper getVideoExceptionList(Context context) {

        if(context == null){
            return null;
        }

        // Lookup order: memory, then preferences, then the bundled asset.
        if (mExceptionListWrapper == null) {
            mExceptionListWrapper = (TVideoExceptionListWrapper) PrefUtil.getClass(context, "VIDEO_EXCEPTION_LIST", "KEY_VIDEO_EXCEPTION_LIST", TVideoExceptionListWrapper.class);
        }
        if (mExceptionListWrapper != null) {
            return mExceptionListWrapper;
        }

        // The asset result is not kept in memory, but loadFromAssets saves it to preferences, so
        // the next call finds it there and caches it.
        TVideoExceptionListWrapper wrapper = loadFromAssets(context);

        return wrapper;

    }

    @Nullable
    public static TVideoExceptionListWrapper loadFromAssets(Context context) {

        if(context == null){
            return null;
        }

        TVideoExceptionListWrapper wrapper = null;

        // Bundled asset parsed with Gson; an empty or missing string gives null.
        String jsonString = FileUtil.getStringFromAssets(context , "video_exception_list.json");
        TUtil.log("VideoHelper" , "loadFromAsset(): " + jsonString);
        if(AppUtil.isValidStr(jsonString)){
            wrapper = GsonHelper.getGson().fromJson(jsonString, TVideoExceptionListWrapper.class);
        }

        if(wrapper != null){
            // Saved to the same preference slot that syncVideoExceptionList writes.
            PrefUtil.setClass(context, "VIDEO_EXCEPTION_LIST", "KEY_VIDEO_EXCEPTION_LIST", wrapper);
        }

        return wrapper;
    }
}
