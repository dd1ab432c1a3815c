/*
 * Shows an ad in a full-screen dialog built around a WebView. The WebView first displays a local
 * loading page, then fetches the ad page's HTML on a background task and reloads it with two
 * scripts placed before it. Page commands that CustomWebViewClient passes on drive front-camera
 * selfie preview, capture, share and save, and voice features that pair SpeechRecognizer input
 * with TextToSpeech output; results go back by calling page functions such as voiceclickReturn and
 * voiceclickCheck. A separate thread waits for the superclass flag requestShowAd and then for the
 * page's DOMContentLoaded report before calling pixelsSdkIsReady on the page. The static ad item,
 * isShown and stopSpeech are shared by every instance, and dismissing the dialog releases speech,
 * TTS, WebView and camera.
 */
package com.elmefen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elmefen.camera.CameraPreview;
import com.elmefen.camera.ResizableCameraPreview;
import com.elmefen.socialmedia.SocialMediaUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import unnamed.ForumHelper;

/**
 * Acts as its own RecognitionListener and TTS init listener, so every speech callback below lands
 * in this object and writes its answer into the same webview.
 */
public class FullScreenBrowser extends ClassicBrowser implements RecognitionListener, TextToSpeech.OnInitListener {
    public JavaScriptInterface JSInterface;
    /**
     * Set to true by a 3000 ms timer started in launchSpeechRecognition and consumed by
     * onRmsChanged, which resets it and stops listening. It is static, so all instances share one
     * flag.
     */
    public static AtomicBoolean stopSpeech = new AtomicBoolean(false);
    private ImageButton imgBtnClose;
    /**
     * Static, so the value stored by the latest init is what getScale, onAttachedToWindow,
     * initCamera and the command listener read. Inside init the parameter of the same name hides
     * it.
     */
    private static CommonXMLHandler.AdRoot mAdItem;
    private ResizableCameraPreview mPreview;
    private RelativeLayout previewContainer;
    private boolean adControl1SecondViewed = false;
    private boolean adControl5SecondsViewed = false;
    private boolean adControl15SecondsViewed = false;
    private boolean adControl30SecondsViewed = false;
    /**
     * Read by init and onAttachedToWindow to choose between banner-fitted sizing and plain full
     * size. The dismiss listener resets it to false.
     */
    public static AtomicBoolean isShown = new AtomicBoolean(false);
    private boolean running = false;
    private boolean stopwatchIsRunning = false;
    private long timeWhenStopped = 0;
    public Chronometer stopwatch;
    private boolean recordedStopPosition = false;
    private long intervalOnPause = 0;
    private long elapsedMillis = 0;
    private long mLastStopTime = 0;
    public boolean paused = true;
    public Timer timerTaskCrazyAdVisibilityDetector;
    private SpeechRecognizer speech;
    private TextToSpeech tts;
    private ImageView previewImage = null;
    private RelativeLayout browserLayout = null;
    private SocialMediaUtil socialMediaUtil = new SocialMediaUtil();
    private Handler handler = new Handler();
    public ProgressDialog pd = null;
    /**
     * Latest partial recognition text from onPartialResults. When it is non-empty, onError sends
     * it to the page in place of an error and then clears it.
     */
    private String returnedPartialResults = "";
    private Thread sdkReadyThread;
    /**
     * Makes only the first onPageFinished start FetchURLSource; that first finish belongs to the
     * local loading page. Later finishes, including the fetched page itself, only run the video
     * autoplay script.
     */
    private boolean executedOnce = false;
    /**
     * Set from the page through JavaScriptInterface.domContentLoaded and polled by sdkReadyThread.
     * It is atomic because the JavaScript bridge thread writes it and another thread reads it;
     * init resets it to false.
     */
    public AtomicBoolean pmDOMContentLoaded = new AtomicBoolean(false);
    /**
     * Taken just before startListening. onError subtracts it from the current time to tell an
     * immediate NO_MATCH from a real failure.
     */
    public long mSpeechRecognizerStartListeningTime = 0;

    /**
     * Both constructors build the whole dialog and show it, because init ends with show(). The
     * second one also lays a clickable overlay over the webview.
     */
    public FullScreenBrowser(Context ctx, Commons.Language lang,
                             CommonXMLHandler.AdRoot mAdItem, AdControl.OnDialogCreateListener dialogCreateListener) {
        super(ctx, lang, mAdItem, dialogCreateListener);
        language = lang;
        init(mAdItem, null);
    }

    public FullScreenBrowser(Context ctx, Commons.Language lang,
                             CommonXMLHandler.AdRoot mAdItem, View.OnClickListener clickLayer, AdControl.OnDialogCreateListener dialogCreateListener) {
        super(ctx, lang, mAdItem, clickLayer, dialogCreateListener);
        language = lang;
        init(mAdItem, clickLayer);
    }

    /**
     * Returns the WebView initial scale, as a percent, that fits the banner height into the screen
     * below an assumed 25dp status bar and 2dp padding. Example: heightPixels 1080 at density 2
     * gives 1080 − 50 − 4 = 1026 pixels; with banner_height 480 that is 1026 / 480 × 100 = 213.75,
     * returned as 213 because intValue truncates.
     */
    private int getScale() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        double statusBarHeight = Math.ceil(25 * context.getResources().getDisplayMetrics().density);
        double dialogPadding = Math.ceil(2 * context.getResources().getDisplayMetrics().density);
        int actualPixelAvailable = (int) (metrics.heightPixels - statusBarHeight - dialogPadding);
        Double scale = (new Double(actualPixelAvailable) / new Double(mAdItem.banner.banner_height)) * 100;
        Config.LogDebug("Resize Scale:", String.valueOf(scale.intValue()));
        return scale.intValue();
    }

    /**
     * True when any reported network whose type name is WIFI or MOBILE, in any letter case, is
     * connected; networks with other type names are not counted. onError uses the result to decide
     * which error code to send.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Builds the views in this order: white root RelativeLayout, preview container, webview,
     * optional click overlay, close button, logo. Later children draw above earlier ones, so the
     * camera preview sits behind the webview, which turns transparent when a page finishes. Any
     * exception skips the rest of the setup, including show(), and only its message is logged.
     */
    @Override
    public void init(CommonXMLHandler.AdRoot mAdItem, View.OnClickListener clickLayer) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        pmDOMContentLoaded.set(false);
        // Created before anything else so the engine has time to initialise before a speak command
        // arrives; onInit only logs the outcome.
        tts = new TextToSpeech(context.getApplicationContext(), this);

        try {
            // If the mAdItem argument itself is null, reading banner throws NullPointerException
            // into the outer catch, and the dialog is never shown.
            if (mAdItem.banner != null) {
                this.mAdItem = mAdItem;
            }
            int version = android.os.Build.VERSION.SDK_INT;
            Config.LogDebug("FullScreenBrowser", "Enter Init, SDK VERSION:" + version);
            Commons.Language language = this.language;
            this.isLoadingDefaultPage = new AtomicBoolean(true);
            this.setCancelable(true);
            this.setCanceledOnTouchOutside(true);

            browserLayout = new RelativeLayout(context);
            browserLayout.setBackgroundResource(android.R.color.white);
            ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            Display getOrient = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            // Uses the display's current size as minimum dimensions so the root is at least
            // screen-sized before the window is resized in onAttachedToWindow.
            browserLayout.setMinimumWidth(getOrient.getWidth());
            browserLayout.setMinimumHeight(getOrient.getHeight());

            this.setContentView(browserLayout, params);
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            previewContainer = new RelativeLayout(context);
            previewImage = new ImageView(context);
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);

            // Added before the webview so it lies underneath it; the selfie preview placed in it
            // shows through the webview's transparent background.
            browserLayout.addView(previewContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Remote debugging of the WebView is on only when the application is built with the
            // debuggable flag.
            WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            webview = new WebView(context);

            // In landscape, on a first show, zooms so the banner height fills the screen using
            // getScale. All other cases use scale 1, which, together with wide viewport and
            // overview mode, lets the page's own viewport decide the size.
            if (getOrient.getWidth() > getOrient.getHeight()) {
                if (!isShown.get()) {
                    webview.setInitialScale(getScale());
                } else {
                    webview.setInitialScale(1);
                }
            } else {
                webview.setInitialScale(1);
            }

            webview.getSettings().setSupportZoom(false);
            webview.getSettings().setBuiltInZoomControls(false);
            webview.getSettings().setDomStorageEnabled(true);

            // Mixed content mode exists only from API 21, hence the guard.
            if (version >= 21) {
                webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setPluginState(WebSettings.PluginState.ON);
            webview.getSettings().setAllowFileAccess(true);
            webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webview.getSettings().setLoadsImagesAutomatically(true);
            JavaScriptInterface jsInterface = new JavaScriptInterface(context);

            // Exposes the bridge to the page as window.JSInterface. The DOMContentLoaded script
            // injected by FetchURLSource calls JSInterface.domContentLoaded by this name, so the
            // two strings must stay the same.
            webview.addJavascriptInterface(jsInterface, "JSInterface");

            // Lets media start without a tap; the script run in onPageFinished relies on this to
            // start the first autoplay video.
            webview.getSettings().setMediaPlaybackRequiresUserGesture(false);

            webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webview.getSettings().setLoadWithOverviewMode(true);

            android.widget.RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            browserLayout.addView(webview, layoutParams);

            // The language's NOW_LOADING text is centred on this page. It is loaded first, and its
            // onPageFinished is what starts the real fetch.
            LOADING_HTML =
                "<html><head><meta name = \"viewport\" content = \"width=device-width,height=device-height, initial-scale= 1.0 ,user-scalable=no\"></head><body><div style=\"text-align:center;min-height:300px;position:absolute; top:50%;width:100%\">"
                    + "<br/><br/>"
                    + language.NOW_LOADING
                    + "</div></body></html>";

            // With a click listener, a clickable FrameLayout covers the webview and takes every
            // tap, so taps reach clickLayer instead of the page.
            if(clickLayer != null) {
                Config.LogDebug("FullScreenBrowser", "clickLayer");

                FrameLayout clickLayerFrameLayout = new FrameLayout(context);
                clickLayerFrameLayout.setClickable(true);
                Config.LogDebug("FullScreenBrowser", "EntersetOnClickListener");
                clickLayerFrameLayout.setOnClickListener(clickLayer);
                // RelativeLayout rules refer to views by id, so the webview needs one before the
                // alignment rules below are added; its hashCode serves as that id.
                webview.setId(webview.hashCode());

                RelativeLayout.LayoutParams paramsClick;
                // Rotation only decides which dimension starts as wrap_content. The four ALIGN
                // rules then stretch the overlay to the webview's edges in either case.
                int rotation = getOrient.getRotation();
                if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_180)) {
                    paramsClick = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    paramsClick = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                paramsClick.addRule(RelativeLayout.ALIGN_BOTTOM, webview.getId());
                paramsClick.addRule(RelativeLayout.ALIGN_RIGHT, webview.getId());
                paramsClick.addRule(RelativeLayout.ALIGN_TOP, webview.getId());
                paramsClick.addRule(RelativeLayout.ALIGN_LEFT, webview.getId());
                browserLayout.addView(clickLayerFrameLayout, paramsClick);
            }

            // A null base URL is enough for this static page. Loading it triggers the first
            // onPageFinished, which starts FetchURLSource.
            webview.loadDataWithBaseURL(null, LOADING_HTML, "text/html", "utf-8", null);
            // Set after the loading page, so it applies to the later loads: the injected page and
            // the fallback loadUrl.
            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Downloads are not saved here; the URL is handed to whatever app handles ACTION_VIEW
            // for it.
            webview.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                        String contentDisposition, String mimetype,
                        long contentLength) {
                    Config.LogDebug("FullScreenBrowser",
                        "handling download...");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                }
            });

            CustomWebViewClient webViewClient = new CustomWebViewClient(context, language, mAdItem,
                    onDialogCreateListener) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(webview, url);
                    // Transparent background so the preview container behind the webview can show
                    // through.
                    webview.setBackgroundColor(0);

                    try {
                        Config.LogDebug("FullScreenBrowser",
                            "1 onPageFinished: " + url);
                        onContentChanged();
                        // urlToLoad comes from the superclass. FetchURLSource clears it after
                        // loading, so this branch runs once per dialog.
                        if(!executedOnce) {
                            Config.LogDebug("FullScreenBrowser", "pending: " + urlToLoad);
                            executedOnce = true;

                            FetchURLSource fetchURLSource = new FetchURLSource();
                            fetchURLSource.execute(urlToLoad);
                        }

                        // Plays only the first video element, and only if it carries an autoplay
                        // attribute. It runs after every page finish.
                        view.loadUrl("javascript:(function() { if(document.getElementsByTagName('video')[0] && document.getElementsByTagName('video')[0].attributes['autoplay']){document.getElementsByTagName('video')[0].play(); }})()");
                    } catch (Exception e1) {
                        Config.LogDebug("FullScreenBrowser", "onPageFinished Error");
                        e1.printStackTrace();
                    }
                }
            };

            webViewClient.setOnUnHandlePMCommandListener(new CustomWebViewClient.OnUnHandlePMCommandListener() {
                @Override
                @SuppressLint("NewApi")
                public void onUnHandlePMCommand(String url, Commons.Language language) {
                    int version = android.os.Build.VERSION.SDK_INT;
                    Config.LogDebug("FullScreenBrowser", "SET handlepmlistener " + url);
                    Display getOrient = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();

                    // Read once at the start of each command. The permission requests below are
                    // asynchronous and do not change these values, so a command sent before the
                    // user grants access takes the denied path and has to be sent again.
                    boolean isCameraPermissionsGranted = Commons.checkGrantedPermission(context, Manifest.permission.CAMERA);
                    boolean isStoragePermissionsGranted = Commons.checkGrantedPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    boolean isAudioPermissionsGranted = Commons.checkGrantedPermission(context, Manifest.permission.RECORD_AUDIO);

                    // indexOf matches the scheme anywhere in the URL, not only as a prefix.
                    if (url.indexOf("pmvoiceclick://") > -1) {
                        if (version >= 23) {
                            requestRecordingPermission(context);
                        }
                        // render the web view in software
                        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                        if (FullScreenBrowser.mAdItem != null) {
                            // SocialMediaUtil.bannerid is static; it is set only when init stored
                            // an ad item whose banner was non-null.
                            SocialMediaUtil.bannerid = String.valueOf(FullScreenBrowser.mAdItem.banner.bannerid);
                        }

                        String[] voiceClickCommandArray = url.replaceAll("pmvoiceclick://", "").split("\\?");

                        if (voiceClickCommandArray[0].equals("listen")) {
                            Config.LogDebug("speech", "listen, launching speech recog");
                            launchSpeechRecognition();
                        }

                        if (voiceClickCommandArray[0].equals("speak")) {
                            try {
                                speakOut(url);
                            } catch(Exception e) {
                                ForumHelper.logDebugException("speakOut() exception: ", e, "speech");
                            }
                        }

                        // The code sent to voiceclickCheck is tested in this order: 0 when
                        // everything is available and permitted, 5 when recognizer, TTS and
                        // microphone are all missing, 4 for no microphone, 3 for neither
                        // recognizer nor TTS, 2 for no TTS, 1 for no recognizer. A missing audio
                        // permission overrides all of these with 6, so the initial −1 never
                        // reaches the page. Example: microphone and TTS present, recognizer
                        // missing, permission granted → 1.
                        if (voiceClickCommandArray[0].equals("check")) {
                            int Error=-1;
                            boolean SpeechRecognizer_isAvailable=false;
                            try {
                                // Any failure from the availability query leaves the flag false,
                                // which counts as no recognizer.
                                SpeechRecognizer_isAvailable = SpeechRecognizer.isRecognitionAvailable(context);
                            } catch (Exception e) {/*swallowed*/}

                            try {
                                // An empty engine list counts as no TTS.
                                boolean TextToSpeech_isAvailable = !tts.getEngines().isEmpty();

                                boolean hasMicrophone = context.getPackageManager().
                                        hasSystemFeature(PackageManager.FEATURE_MICROPHONE);

                                if(SpeechRecognizer_isAvailable && TextToSpeech_isAvailable && hasMicrophone && isAudioPermissionsGranted){
                                    Error=0;
                                }else if(!SpeechRecognizer_isAvailable && !TextToSpeech_isAvailable && !hasMicrophone){
                                    Error=5;
                                }else if(!hasMicrophone){
                                    Error=4;
                                }else if(!SpeechRecognizer_isAvailable && !TextToSpeech_isAvailable){
                                    Error=3;
                                }else if(!TextToSpeech_isAvailable){
                                    Error=2;
                                }else if(!SpeechRecognizer_isAvailable){
                                    Error=1;
                                }

                                if(!isAudioPermissionsGranted){
                                    Error=6;
                                }

                                // If anything in this block throws, nothing is sent to the page;
                                // the exception is only logged.
                                webview.loadUrl("javascript:voiceclickCheck("+Error+")");
                        } catch(Exception e) {
                                ForumHelper.logDebugException("Error: ", e, "voicechecks");
                            }
                        }
                    }


                    if (!(url.indexOf("pmselfie://") > -1) || getOrient.getWidth() >= getOrient.getHeight() || !isStoragePermissionsGranted) {
                        // Only a selfie blocked by missing storage permission shows a toast.
                        // Non-empty custom text from socialMediaUtil takes priority over the
                        // language default.
                        if (url.indexOf("pmselfie://") > -1 && !isStoragePermissionsGranted) {
                            String toastTxt = language.SELFIE_serviceUnavailableTxt;
                            if (!socialMediaUtil.serviceUnavailableTxt.equals("")) {
                                toastTxt = socialMediaUtil.serviceUnavailableTxt;
                            }
                            Toast.makeText(context, toastTxt, Toast.LENGTH_LONG).show();
                            Config.LogDebug("Selfie Problem:", "Permission not granted => " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        Config.LogDebug("FullScreenBrowser",
                            "3 onPageFinished");
                        // open notify event
                        if (onPMAdListener != null) {
                            onPMAdListener.onAdLoadCompleted();
                        }
                    } else {
                        // Camera and storage are requested here; camera access is checked again
                        // below for each preview or retry command.
                        if (version >= 23) {
                            requestCameraPermission(context);
                            requestExtStoragePermission(context);
                        }
                        // render the web view in software
                        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                        if (FullScreenBrowser.mAdItem != null) {
                            SocialMediaUtil.bannerid = String.valueOf(FullScreenBrowser.mAdItem.banner.bannerid);
                        }

                        String[] selfieCommandArray = url.replaceAll("pmselfie://", "").split("\\?");

                        // preview and retry both read the layout parameters from the URL and
                        // rebuild the camera. Without camera permission a toast is shown instead,
                        // and any exception is swallowed.
                        if (selfieCommandArray[0].equals("preview")
                            || selfieCommandArray[0].equals("retry")) {
                            try {
                                socialMediaUtil.initPreviewParameters(url);
                                if(isCameraPermissionsGranted) {
                                    initCamera();
                                } else {
                                    String toastTxt = language.SELFIE_serviceDisabledPhotoTxt;
                                    if (!socialMediaUtil.serviceDisabledPhotoTxt.equals("")) {
                                        toastTxt = socialMediaUtil.serviceDisabledPhotoTxt;
                                    }
                                    Toast.makeText(context, toastTxt, Toast.LENGTH_LONG).show();
                                    Config.LogDebug("Selfie Problem:", "Permission not granted => " + Manifest.permission.CAMERA);
                                }
                            } catch (Exception e2) {
                                /* swallow */
                            }
                        }

                        // Needs a preceding preview so that mPreview exists; otherwise the
                        // NullPointerException is swallowed and nothing happens. The picture
                        // arrives through the TakenPictureListener set in initCamera.
                        if (selfieCommandArray[0].equals("capture")) {
                            try {
                                socialMediaUtil.initCaptureParameters(url);
                                mPreview.takePreviewPicture(browserLayout);
                            } catch (Exception e1) {
                                /* swallow */
                            }
                        }

                        // share and save both parse the share parameters from the URL first; the
                        // work itself is done inside SocialMediaUtil.
                        if (selfieCommandArray[0].equals("share")) {
                            socialMediaUtil.initShareParameters(url);
                            socialMediaUtil.SharePhoto(context, webview, language);
                        }

                        if (selfieCommandArray[0].equals("save")) {
                            socialMediaUtil.initShareParameters(url);
                            if (socialMediaUtil != null)
                                socialMediaUtil.saveImagetoGallery(context, language);
                        }
                    }
                }
            });

            // Attached only after its command listener is set, so no command can arrive before
            // there is a handler for it.
            webview.setWebViewClient(webViewClient);

            webview.getSettings().setPluginState(WebSettings.PluginState.ON);
            webview.getSettings().setGeolocationEnabled(true);
            webview.setWebChromeClient(new CustomWebChromeClient(context, webview));

            // The close button is 60dp square, placed top-right through ALIGN_PARENT_RIGHT. At
            // density 3 that is 180 × 180 pixels.
            imgBtnClose = new ImageButton(context);
            imageLogo = new ImageView(context);

            Resources res = context.getResources();
            android.widget.LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, res.getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, res.getDisplayMetrics()));

            imgBtnClose.setLayoutParams(lp);
            imgBtnClose.setScaleType(ImageView.ScaleType.FIT_XY);
            // Both button and logo images are decoded from embedded Base64 images looked up by
            // key.
            imgBtnClose.setImageBitmap(Commons.getImageBitmap(Base64Images
                .getBase64Image(context, "closeButton")));
            imgBtnClose.setBackgroundDrawable(null);
            imgBtnClose.setPadding(0, 0, 0, 0);

            Resources res2 = context.getResources();
            android.widget.RelativeLayout.LayoutParams rp =
                new RelativeLayout.LayoutParams(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, res2.getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, res2.getDisplayMetrics()));

            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            browserLayout.addView(imgBtnClose, rp);

            // Releases speech and TTS and then dismisses. The dismiss listener repeats the same
            // releases, and each sits in its own try, so a null speech (no listen command has run)
            // only throws into the catch.
            imgBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Config.MediaLoginTimeStamp = 0;
                    try {
                        speech.destroy();
                        Config.LogDebug("speech", "destroyed speech");
                    } catch (Exception e) {
                        /* swallow */
                    }

                    try {
                        if (tts != null) {
                            tts.stop();
                            tts.shutdown();
                            Config.LogDebug("TTS", "destroyed TTS");
                        }
                    } catch (Exception e) {
                        /* swallow */
                    }

                    dismiss();
                }
            });

            imageLogo.setImageBitmap(Commons.getImageBitmap(Base64Images
                .getBase64Image(context, "mobileLogo")));
            // Wrap-content logo pinned to the bottom-right corner, above the webview.
            RelativeLayout.LayoutParams rlime =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            rlime.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            browserLayout.addView(imageLogo, rlime);

            // Tear-down order: speech, TTS, webview paused, destroyed and set to null, camera
            // killed, isShown reset, shared share bitmap recycled, listener told the browser
            // closed.
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @SuppressLint("NewApi")
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        speech.destroy();
                        Config.LogDebug("speech", "destroyed speech");
                    } catch (Exception e) {
                        /* swallow */
                    }

                    try {
                        if (tts != null) {
                            tts.stop();
                            tts.shutdown();
                            Config.LogDebug("TTS", "destroyed TTS");
                        }
                    } catch (Exception e) {
                        /* swallow */
                    }

                    Config.MediaLoginTimeStamp = 0;

                    try {

                        webview.onPause();
                        webview.destroy();
                        webview = null;
                    } catch (Exception e) {
                    }
                    if (mPreview != null) {
                        mPreview.killCamera();
                    }
                    isShown.set(false);
                    SocialMediaUtil.recycleBitmap();
                    if (onPMAdListener != null) {
                        onPMAdListener.onBrowserClosed();
                    }
                }
            });
            // Shown last, after every view and listener is in place; onAttachedToWindow then
            // resizes the window.
            show();
        } catch (Exception e) {
            Config.LogDebug("FullScreenBrowser", e.getMessage());
        }
    }

    @SuppressLint("NewApi")
    public void initCamera() {
        ((Activity) context).getWindow().setFormat(PixelFormat.UNKNOWN);
        // Places a front-camera preview inside previewContainer, sized and positioned from the
        // camera_ fields of socialMediaUtil in banner units, scaled to screen width. Example:
        // screen width 1080 and banner_width 320 give scale 3.375; a 200×150 camera at x 40
        // becomes 675×506 pixels with a left margin of 135. A value of −1 centres the preview on
        // that axis.
        int preview_x = socialMediaUtil.camera_x;
        int preview_y = socialMediaUtil.camera_y;
        int camera_width = socialMediaUtil.camera_width;
        int camera_height = socialMediaUtil.camera_height;

        // Copied into finals so the anonymous upload callbacks below can use them.
        final String selfie_uploading = language.SELFIE_UPLOADING;
        final String selfie_Complete = language.SELFIE_UPLOAD_COMPLETE;
        final String selfie_Fail = language.SELFIE_UPLOAD_FAIL;

        // SocialMediaUtil calls these during an upload. onUploading opens a progress dialog,
        // onFinish changes its message and closes it 500 ms later, and onRedirect clears the
        // preview and loads the URL it is given.
        socialMediaUtil.setOnSelfieRedirectResponse(new SocialMediaUtil.OnSelfieRedirectResponse() {
            @Override
            public void onRedirect(String url) {
                previewContainer.removeAllViews();
                webview.clearView();
                webview.loadUrl(url);
            }

            @Override
            public void onUploading() {
                Activity aContext = (Activity) context;

                if (socialMediaUtil.loadingTxt.equals("")) {
                    pd =
                        ProgressDialog.show(aContext,
                            "", selfie_uploading);
                } else {
                    pd =
                        ProgressDialog.show(aContext,
                            "", socialMediaUtil.loadingTxt);
                }

                // Touching outside closes the progress dialog early; onFinish still sets a message
                // on it.
                pd.setCanceledOnTouchOutside(true);
            }

            @Override
            public void onFinish(Boolean status) {
                if (pd != null) {
                    if (status) {
                        if (socialMediaUtil.uploadSuccessTxt.equals("")) {
                            pd.setMessage(selfie_Complete);
                        } else {
                            pd.setMessage(socialMediaUtil.uploadSuccessTxt);
                        }
                    } else {
                        if (socialMediaUtil.uploadFailureTxt.equals("")) {
                            pd.setMessage(selfie_Fail);
                        } else {
                            pd.setMessage(socialMediaUtil.uploadFailureTxt);
                        }
                    }
                }

                // The 500 ms delay keeps the success or failure message on screen briefly before
                // the dialog closes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                }, 500);
            }
        });

        int imgWidth = mAdItem.banner.banner_width;
        final float scale =
            (((float) Commons.getSrceenWidth(context)) / ((float) imgWidth));

        previewContainer.removeAllViews();
        mPreview =
            new ResizableCameraPreview((Activity) context, Camera.CameraInfo.CAMERA_FACING_FRONT,
                CameraPreview.LayoutMode.FitToParent, false);

        android.widget.RelativeLayout.LayoutParams relativeCameraLayout = ForumHelper.relativeLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.CENTER_HORIZONTAL);
        mPreview.setLayoutParams(relativeCameraLayout);
        previewContainer.addView(mPreview);

        // previewImage is added after mPreview, so it covers the preview until the delayed task
        // below removes it.
        previewContainer.addView(previewImage);

        webview.setBackgroundColor(0);
        // Transparent background and software layer so the preview behind the webview is visible.
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        android.widget.RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(
                (int) (camera_width * scale),
                (int) (camera_height * scale));

        if (preview_x == -1) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else {
            params.leftMargin = (int) (scale * preview_x);
        }

        if (preview_y == -1) {
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else {
            params.topMargin = (int) (scale * preview_y);
        }

        previewContainer.setLayoutParams(params);
        previewContainer.requestLayout();

        // When a picture is taken: recycle the previous share bitmap, compose the screenshot, then
        // stop the camera.
        mPreview.setTakenPictureListener(new ResizableCameraPreview.TakenPictureListener() {
            @Override
            public void onComplete(Bitmap picture, View v) {
                SocialMediaUtil.recycleBitmap();
                takePreviewScreen(v, picture);

                if (mPreview != null) {
                    mPreview.killCamera();
                }
            }
        });

        // drop the placeholder image once the preview has had time to start
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect dRect = new Rect();
                previewContainer.getDrawingRect(dRect);
                previewContainer.removeView(previewImage);
            }
        }, 500);
    }

    /**
     * Sizes the window on attach. Portrait with a wider-than-tall banner: full width, height from
     * the aspect ratio, dimmed behind. Example: width 1080, banner 640×480 → 1080 × 810.
     * Landscape: fills the available height and takes width from the aspect. Example: heightPixels
     * 1080 at density 3 → 1080 − 75 − 6 = 999; banner 480×320 → 1.5 × 999 = 1498 wide. Any other
     * case gets MATCH_PARENT.
     */
    @Override
    @SuppressLint("NewApi")
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // No dimming by default; only the two banner-fitted cases set 0.8.
        params.dimAmount = ((float) 0.0);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        double statusBarHeight =
            Math.ceil(25 * context.getResources().getDisplayMetrics().density);
        double dialogPadding =
            Math.ceil(2 * context.getResources().getDisplayMetrics().density);
        int actualPixelContentAvailable =
            (int) (metrics.heightPixels - statusBarHeight - dialogPadding);
        int actualPixelWidthAvailable =
            (int) (metrics.widthPixels);

        // A square screen fails both orientation tests and ends in the final full-size branch, as
        // does any show after the first.
        if (metrics.heightPixels > metrics.widthPixels && !isShown.get()) {
            if (mAdItem != null) {
                int image_width = mAdItem.banner.banner_width;
                int image_height = mAdItem.banner.banner_height;
                if (image_width > image_height) {
                    params.width = actualPixelWidthAvailable;
                    params.height =
                        (int) (actualPixelWidthAvailable / (float) image_width * image_height);
                    params.dimAmount = ((float) 0.8);
                } else {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            if (metrics.widthPixels > metrics.heightPixels && !isShown.get()) {
                if (mAdItem != null) {
                    int image_width = mAdItem.banner.banner_width;
                    int image_height = mAdItem.banner.banner_height;
                    params.width =
                        (int) (((float) image_width / (float) image_height) * actualPixelContentAvailable);
                    params.height = actualPixelContentAvailable;
                    params.dimAmount = ((float) 0.8);
                } else {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }

        getWindow().setAttributes(params);
        // Transparent window background, so the dimmed area is visible around a fitted window.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Overrides the true set in init, so once the dialog is attached, taps outside it no
        // longer cancel it.
        this.setCanceledOnTouchOutside(false);
    }

    //check Android M permissions
    private static void requestCameraPermission(Context context)
    {
        // Asks the Activity for CAMERA only when it is not yet granted and the API is at least M.
        // All three request helpers use request code 1. A non-Activity context throws
        // ClassCastException, which is caught and logged.
        try {
            Activity activity = (Activity) context;
            if (activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{Manifest.permission.CAMERA};
                    activity.requestPermissions(permissions, 1);
                }
            }
        } catch (Exception e) {
            ForumHelper.logDebugException("problem requesting permission: ", e, "permission");
        }
    }

    private static void requestExtStoragePermission(Context context)
    {
        // Same pattern as the camera request, for WRITE_EXTERNAL_STORAGE, also with request code
        // 1.
        try {
            Activity activity = (Activity) context;
            if (activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    activity.requestPermissions(permissions, 1);
                }
            }
        } catch (Exception e) {
            ForumHelper.logDebugException("problem requesting permission: ", e, "permission");
        }
    }

    private static void requestRecordingPermission(Context context)
    {
        // Same pattern, for RECORD_AUDIO. It is requested before each voice command, and the
        // request does not wait for the user's answer.
        try {
            Activity activity = (Activity) context;
            if (activity.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                    activity.requestPermissions(permissions, 1);
                }
            }
        } catch (Exception e) {
            ForumHelper.logDebugException("problem requesting permission: ", e, "permission");
        }
    }

    /**
     * Takes the View visibility constants. takePreviewScreen uses it to hide the button while the
     * screen is captured and then restore it.
     */
    @Override
    public void setCloseButtonVisibility(int n) {
        imgBtnClose.setVisibility(n);
    }

    /**
     * Takes a screen shot and puts it in the correct spot
     * @param v the view
     * @param takenPicture the picture
     */
    @SuppressLint("NewApi")
    public void takePreviewScreen(final View v, final Bitmap takenPicture) {
        // Crop values are in a reference space 320 units wide. Example: a screen 1080 pixels wide
        // gives scaleX 3.375, so a crop_width of 100 becomes 337 pixels.
        final float scaleX = ((float) Commons.getSrceenWidth(context)) / ((float) 320);
        previewContainer.removeView(previewImage);
        // Re-added full size on top, so the screenshot shows the still picture instead of the live
        // preview.
        previewContainer.addView(previewImage, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

        previewImage.setImageBitmap(takenPicture);

        // Posted so the new bitmap is laid out and drawn before the drawing cache is read.
        handler.post(new Runnable() {
            @Override
            public void run() {
                v.setDrawingCacheEnabled(true);
                webview.setDrawingCacheEnabled(true);

                // hide the close button while capturing
                int visibility = imgBtnClose.getVisibility();
                setCloseButtonVisibility(View.GONE);

                // Copied while caching is still enabled, since caching is switched off right
                // after.
                Bitmap old_b = Bitmap.createBitmap(v.getDrawingCache());

                webview.setDrawingCacheEnabled(false);
                v.setDrawingCacheEnabled(false);

                setCloseButtonVisibility(visibility);
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                wm.getDefaultDisplay().getMetrics(metrics);

                int cropWidth = (int) (scaleX * socialMediaUtil.crop_width);
                int cropHeight = (int) (scaleX * socialMediaUtil.crop_height);

                // Negative crop origins are clamped to 0, and the clamped values are written back
                // into socialMediaUtil.
                if (socialMediaUtil.crop_x <= 0) {
                    socialMediaUtil.crop_x = 0;
                }

                if (socialMediaUtil.crop_y <= 0) {
                    socialMediaUtil.crop_y = 0;
                }

                // A crop size of 0 or less means the rest of the bitmap from the crop origin.
                // Example: a 1080-wide capture with crop_x 20 gives x = 67 (20 × 3.375 = 67.5,
                // truncated) and width 1080 − 67 = 1013.
                int cropViewWidth = cropWidth > 0 ? cropWidth : old_b.getWidth() - (int) (scaleX * socialMediaUtil.crop_x);
                int cropViewHeight = cropHeight > 0 ? cropHeight : old_b.getHeight() - (int) (scaleX * socialMediaUtil.crop_y);

                Bitmap bitmap = Bitmap.createBitmap(old_b, (int) (scaleX * socialMediaUtil.crop_x),
                    (int) (scaleX * socialMediaUtil.crop_y), cropViewWidth, cropViewHeight);

                socialMediaUtil.setShareImage(bitmap);

                // The full capture is recycled once the crop has been handed to setShareImage;
                // System.gc is only a hint to the runtime.
                old_b.recycle();
                System.gc();
            }
        });
    }

    @Override
    public void onBeginningOfSpeech() {
        Config.LogDebug("speech", "onBeginningOfSpeech!");
    }

    @Override
    public void onBufferReceived(byte[] arg0) {
        Config.LogDebug("speech", "onBufferReceived!");
    }

    @Override
    public void onEndOfSpeech() {
        Config.LogDebug("speech", "onEndOfSpeech!");
    }

    /** Escapes text so it can be placed inside a double-quoted JavaScript string. */
    private static String escapeJsString(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public void onError(int error) {
        Config.LogDebug("speech", "recieved onError: " + error);
        // Measured from the time stored just before startListening. Only ERROR_NO_MATCH inside 900
        // ms is ignored; every other code is handled below.
        long speechResultDuration = System.currentTimeMillis() - mSpeechRecognizerStartListeningTime;
        if (speechResultDuration < 900 && error == SpeechRecognizer.ERROR_NO_MATCH) {
            // a NO_MATCH this soon after starting means the recognizer never listened; ignore it
            Config.LogDebug("speech",
                "Doesn't seem like the system tried to listen at all. " +
                "duration = " + speechResultDuration + "ms. " +
                "This might be a bug with onError and startListening methods of SpeechRecognizer"
            );
            Config.LogDebug("speech", "Going to ignore the error");
        } else {
            // Online: partial text, if any, is sent as a normal result; otherwise the recognizer's
            // error code is sent unchanged. Offline: partial text is still preferred; otherwise
            // the fixed code 2 is sent, whatever the recognizer reported. Partial text is cleared
            // after sending so a later error cannot send it again.
            try {
                if (haveNetworkConnection()) {
                    if (!returnedPartialResults.equals("")) {
                        Config.LogDebug("speech", "sending partial: " + returnedPartialResults);
                        webview.loadUrl("javascript:voiceclickReturn(\"" + escapeJsString(returnedPartialResults) + "\")");
                        returnedPartialResults = "";
                    } else {
                        Config.LogDebug("speech", "sending onError: " + error);
                        webview.loadUrl("javascript:voiceclickError(" + error + ")");
                    }
                } else {
                    if (!returnedPartialResults.equals("")) {
                        Config.LogDebug("speech", "sending partial: " + returnedPartialResults);
                        webview.loadUrl("javascript:voiceclickReturn(\"" + escapeJsString(returnedPartialResults) + "\")");
                        returnedPartialResults = "";
                    } else {
                        Config.LogDebug("speech", "3sending onError: 2");
                        webview.loadUrl("javascript:voiceclickError(2)");
                    }
                }
            } catch (Exception e) {
                ForumHelper.logDebugException("Error: ", e, "speech");
            }
        }
    }

    @Override
    public void onEvent(int arg0, Bundle arg1) {
        Config.LogDebug("speech", "onEvent!");
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Config.LogDebug("TTS", "onInit success");
        } else {
            Config.LogDebug("TTS", "onInit fail");
        }
    }

    private void launchSpeechRecognition() {
            // A new recognizer is created for each listen command, asking for en-US, up to 5
            // results and partial results. The 3 s timer only raises stopSpeech; listening
            // actually stops at the first onRmsChanged after that.
            speech = SpeechRecognizer.createSpeechRecognizer(context);
            speech.setRecognitionListener(this);
            Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
                "en-US");
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,
                "en-US");
            // API 35's RecognizerIntent no longer names EXTRA_EXTRA_ADDITIONAL_LANGUAGES: its key.
            recognizerIntent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES",
                    new String[] { });
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    context.getPackageName());
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            // Recorded right before startListening, so onError measures the time from the start of
            // listening.
            mSpeechRecognizerStartListeningTime = System.currentTimeMillis();
            speech.startListening(recognizerIntent);
            // Cleared just after starting, so a flag left over from an earlier session does not
            // stop this one at its first RMS update.
            stopSpeech.set(false);
        Timer stopListeningTimer = new Timer();
        stopListeningTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopSpeech.set(true);
            }
        },
        3000);

        Config.LogDebug("speech", "Speech Recognizer Start Listening!");
    }

    @Override
    public void onPartialResults(Bundle results) {
        // Each bundle value is turned into text with toString, and the list form has its outer
        // brackets removed. Example: [hello there] becomes hello there, while two hypotheses give
        // a, b. Empty values, [] and the results_language key are skipped. Among several
        // qualifying keys, the last one in iteration order wins; if none qualifies, "" replaces
        // the earlier text.
        String partialText = "";
        Config.LogDebug("speech", "onPartialResults!");
        for (String key : results.keySet()) {
            Config.LogDebug("speech", "key: " + key + " value: "
                + results.get(key).toString());
            if (!results.get(key).toString().equals("[]") && !results.get(key).toString().equals("") && !key.equalsIgnoreCase("results_language")) {
                partialText = results.get(key).toString().substring(1,results.get(key).toString().length()-1);
            }
        }
        returnedPartialResults = partialText;
    }

    @Override
    public void onReadyForSpeech(Bundle arg0) {
        Config.LogDebug("speech", "onReadyForSpeech!");
    }

    @Override
    public void onResults(Bundle data) {
        // The first entry is sent as the top match; an empty list sends an empty string.
        ArrayList<String> matches =
            data.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        Config.LogDebug("speech", "Speech Recognizer Results Retrieved!");

        String topMatch = "";
        if (!matches.isEmpty()) {
            topMatch = matches.get(0);
        }

        try {
            Config.LogDebug("speech", "I heard: " + topMatch);
            webview.loadUrl("javascript:voiceclickReturn(\"" + escapeJsString(topMatch) + "\")");

        } catch (Exception e) {
            ForumHelper.logDebugException("Error: ", e, "speech");
        }
    }

    @Override
    public void onRmsChanged(float arg0) {
        Config.LogDebug("speech", "onRmsChanged!");
        // RMS updates keep arriving while the recognizer listens, so this is where the timed stop
        // takes effect. The flag is reset first so stopListening runs once per timer.
        if (stopSpeech.get()) {
            stopSpeech.set(false);
            try {
                Config.LogDebug("speech", "halt speech input");
                speech.stopListening();
            } catch (Exception e) {
                ForumHelper.logDebugException("problem stopping speech: ", e, "speech");
            }
        }
    }

    private void speakOut(String url) {
        String phrase = "";
        try {
            List<NameValuePair> urlfacebookServiceQuerry = URLEncodedUtils.parse(new URI(url),
                    "UTF-8");
            for (NameValuePair pair : urlfacebookServiceQuerry) {
                try {
                    if (pair.getName().equals("phrase")) {
                        phrase = pair.getValue();
                    }
                } catch (Exception e) {/*swallowed*/}
            }

        } catch (Exception e) {
            ForumHelper.logDebugException("Exception: ", e, "TTS");
        }

        tts.speak(phrase, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * doInBackground downloads the page text off the UI thread. onPostExecute, on the UI thread,
     * reloads the webview with the scripts in front and starts the ready handshake.
     */
    public class FetchURLSource extends AsyncTask<String, Void, HashMap<Integer, String>> {
        @Override
        public HashMap<Integer, String> doInBackground(String... url) {
            // Key 0 holds the HTML and key 1 the URL. The HTML stays "" on any failure, which
            // onPostExecute treats as a signal to load the URL directly.
            HashMap<Integer, String> output = new HashMap<Integer, String>();
            StringBuilder builder = new StringBuilder("");
            String html = "";
            try {
                URL pageurl = new URL(url[0]);
                HttpURLConnection uc = (HttpURLConnection)pageurl.openConnection(); BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream(), "UTF-8"));
                String line = "";
                while ((line = in.readLine()) != null)
                {
                    // Lines are joined again with \n, so the original line endings are not
                    // preserved.
                    builder.append(line + "\n");
                }
                in.close(); html = builder.toString();

            } catch (Exception e) {
                ForumHelper.logDebugException("retrieve error: ", e, "FetchURLSource");
            }
            output.put(0, html);
            output.put(1, url[0]);
            // pageSourceComplete is a superclass flag. It is set whether or not the download
            // worked.
            pageSourceComplete = true;
            return output;
        }

        @Override
        public void onPostExecute(HashMap<Integer, String> output) {
            String base_url = "";
            // Direct loadUrl fallback. This page does not get the injected scripts, so
            // pmDOMContentLoaded is set only if the page itself calls
            // JSInterface.domContentLoaded; otherwise the ready thread waits until the timer
            // interrupts it.
            if (output.get(0).equals("")) {
                Config.LogDebug("FetchURLSource",
                    "post fallback");
                try {
                    webview.loadUrl(output.get(1));
                } catch (Exception e) {
                    Config.LogDebug("FetchURLSource",
                        "error caught onPostExecute 1");
                }

            } else {
                if (output.get(1) != null && output.get(1).length() > 0) {
                    int lastIndex = output.get(1).lastIndexOf("/");
                    if (lastIndex != -1) {
                        base_url = output.get(1).substring(0, lastIndex);
                    }
                }

                if (!base_url.equals("")) {
                    if (base_url.equals("http:/")) {
                        Config.LogDebug("FetchURLSource",
                            "1 base url:" + output.get(1));

                        try {
                            // The first script defines sdkVersion(), returning a platform and
                            // version object. The second calls JSInterface.domContentLoaded on
                            // DOMContentLoaded, which sets pmDOMContentLoaded. The three branches
                            // differ only in the base URL passed.
                            webview.loadDataWithBaseURL(output.get(1) + "/", "<script>function sdkVersion(){var jsonData = {platform: \"android\",version: \"4.1.0.6\"};return jsonData;}</script>" +
                                    "<script type=\"text/javascript\">document.addEventListener(\"DOMContentLoaded\", function() {JSInterface.domContentLoaded();});</script>" + output.get(0), "text/html", "UTF-8", null);
                        } catch (Exception e) {
                            Config.LogDebug("FetchURLSource",
                                "error caught onPostExecute 2");
                        }
                    } else if (base_url.equals("https:/")) {
                        Config.LogDebug("FetchURLSource",
                            "2 base url:" + output.get(1));
                        try {
                            webview.loadDataWithBaseURL(output.get(1)+ "/", "<script>function sdkVersion(){var jsonData = {platform: \"android\",version: \"4.1.0.6\"};return jsonData;}</script>"  +
                                    "<script type=\"text/javascript\">document.addEventListener(\"DOMContentLoaded\", function() {JSInterface.domContentLoaded();});</script>" + output.get(0), "text/html", "UTF-8", null);
                        } catch (Exception e) {
                            Config.LogDebug("FetchURLSource",
                                "error caught onPostExecute 3");
                        }
                    } else {
                        Config.LogDebug("FetchURLSource",
                            "3 base url:" + base_url);
                        try {
                            webview.loadDataWithBaseURL(base_url + "/", "<script>function sdkVersion(){var jsonData = {platform: \"android\",version: \"4.1.0.6\"};return jsonData;}</script>" +
                                    "<script type=\"text/javascript\">document.addEventListener(\"DOMContentLoaded\", function() {JSInterface.domContentLoaded();});</script>" + output.get(0), "text/html", "UTF-8", null);
                        } catch (Exception e) {
                            Config.LogDebug("FetchURLSource",
                                "error caught onPostExecute 4");
                        }
                    }
                } else {
                    Config.LogDebug("FetchURLSource",
                        "base url fallback:" + output.get(1));
                    try {
                        webview.loadDataWithBaseURL(output.get(1), "<script>function sdkVersion(){var jsonData = {platform: \"android\",version: \"4.1.0.6\"};return jsonData;}</script>" +
                                "<script type=\"text/javascript\">document.addEventListener(\"DOMContentLoaded\", function() {JSInterface.domContentLoaded();});</script>" + output.get(0), "text/html", "UTF-8", null);
                    } catch (Exception e) {
                        Config.LogDebug("FetchURLSource",
                            "error caught onPostExecute 5");
                    }
                }
            }

            // Cleared so urlToLoad no longer holds a URL still to be fetched.
            urlToLoad = null;

            Config.LogDebug("FetchURLSource", "starting the new thread...");

            // Fired once the HTML is handed to the webview, before the page has reported
            // DOMContentLoaded.
            if (onPMAdListener != null) {
                onPMAdListener.onAdLoadCompleted();
            }

            // Waits first for requestShowAd and then for pmDOMContentLoaded, in that order, before
            // calling pixelsSdkIsReady. The interrupt checks let the 60 s timer end the wait.
            sdkReadyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Config.LogDebug("FetchURLSource",
                        "pmDOMContentLoaded.get() currently: " + pmDOMContentLoaded.get());
                    Config.LogDebug("FetchURLSource",
                        "requestShowAd.get() currently: " + requestShowAd.get());

                    while (!requestShowAd.get()) {
                        // busy wait, stopped by the timeout interrupt
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                    }

                    Config.LogDebug("FetchURLSource",
                        "requestShowAd.get() became " + requestShowAd.get());
                    Config.LogDebug("FetchURLSource", "requestShowAd received.");

                    while (!pmDOMContentLoaded.get()) {
                        // busy wait, stopped by the timeout interrupt
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                    }

                    Config.LogDebug("FetchURLSource", "pmDOMContentLoaded.get() became " + pmDOMContentLoaded.get());
                    Config.LogDebug("FetchURLSource", "DOMContentLoaded, fire sdkIsReady()");

                    ((Activity)context).runOnUiThread((new Runnable() {
                        @Override
                        public void run() {
                            try {
                                webview.loadUrl("javascript:pixelsSdkIsReady()");
                            } catch (Exception e) {
                                Config.LogDebug("FetchURLSource",
                                        "error caught onPostExecute 6");
                            }
                        }
                        }));
                }
            });

            sdkReadyThread.start();

            // Interrupts the ready thread after 60000 ms. If the thread has already finished, the
            // interrupt has no effect.
            Timer timerTask = new Timer();
            timerTask.schedule(new TimerTask() {
                @Override
                public void run() {
                    sdkReadyThread.interrupt();
                    Config.LogDebug("FetchURLSource", "sdkIsReady thread interrupt.");
                }
            },60000);
        }
    }

    public class JavaScriptInterface {
        public Context mContext;

        /** Instantiate the interface and set the context */
        public JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void domContentLoaded() {
            // Called from the WebView's JavaScript thread, not the UI thread; the AtomicBoolean
            // makes the change visible to sdkReadyThread.
            pmDOMContentLoaded.set(true);
        }
    }
}
