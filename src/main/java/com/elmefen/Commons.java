/*
 * Gathers static helpers and shared static state for an ad-display program: localized UI strings
 * and the Language holder that picks one set of them, manifest permission flags, per-sid
 * orientation and dialog registries, connection factories, a background tracker request, and
 * screen measurements. onAdClick is the main flow: it reads the ad's expended content type and
 * then launches an external activity, opens one of several in-app dialogs, or starts a phone-call
 * dialog, firing the click tracker URL along the way. The permission flags that checkPermission
 * sets are read later by onAdClick, so checkPermission should run before a phone-link ad is
 * clicked. Per-sid data lives in static maps that last for the process and are only overwritten,
 * never removed, by this class.
 */
package com.elmefen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import unnamed.ForumHelper;

/**
 * Holds only static members plus the nested Language class, so callers never create an instance of
 * it.
 */
final public class Commons {

	/* Localization
	 * CHS - Chinese Simplified
	 * CHT - Chinese Traditional */

	public static final String CANCEL_ENG = "Cancel";
	public static final String CANCEL_CHS = "取消";
	public static final String CANCEL_CHT = "取消";

	public static final String CLOSE_ENG = "Close";
	public static final String CLOSE_CHS = "关闭";
	public static final String CLOSE_CHT = "關閉";
	
	public static final String CONFIRM_ENG = "OK";
	public static final String CONFIRM_CHS = "确定";
	public static final String CONFIRM_CHT = "確定";
	
	public static final String SKIP_ENG = "Skip";
	public static final String SKIP_CHS = "跳过";
	public static final String SKIP_CHT = "跳過";
	
	public static final String MESSAGE_MARKET_ENG = "Connect to the Google Play and download Android App";
	public static final String MESSAGE_MARKET_CHS = "链接到Google Play下载Android App";
	public static final String MESSAGE_MARKET_CHT = "連結到Google Play下載Android App";

	public static final String MESSAGE_WEBLINK_ENG = "Process to the URL:";
	public static final String MESSAGE_WEBLINK_CHS = "连接到网址:";
	public static final String MESSAGE_WEBLINK_CHT = "連結到網址:";

	public static final String MESSAGE_CALL_ENG = "Call to the number:";
	public static final String MESSAGE_CALL_CHS = "拨打电话到:";
	public static final String MESSAGE_CALL_CHT = "撥打電話到:";

	public static final String FAILED_OPEN_LINK_ENG = "Failed to open link";
	public static final String FAILED_OPEN_LINK_CHS = "无法打开链接";
	public static final String FAILED_OPEN_LINK_CHT = "無法打開鏈接";

	public static final String NOW_LOADING_ENG = "Now loading, please wait......";
	public static final String NOW_LOADING_CHS = "加载中请稍候......";
	public static final String NOW_LOADING_CHT = "載入中請稍候......";
	
	public static final String SELFIE_UPLOADING_ENG = "Uploading...";
	public static final String SELFIE_UPLOADING_CHS = "上载中...";
	public static final String SELFIE_UPLOADING_CHT = "上傳中...";

	public static final String SELFIE_UPLOAD_COMPLETE_ENG = "Congratulations! Photo was uploaded successfully!";
	public static final String SELFIE_UPLOAD_COMPLETE_CHS = "恭喜！照片已经上传成功！";
	public static final String SELFIE_UPLOAD_COMPLETE_CHT = "恭喜！照片已經上傳成功！";

	public static final String SELFIE_UPLOAD_FAIL_ENG = "Sorry, upload failed, please try again later.";
	public static final String SELFIE_UPLOAD_FAIL_CHS = "照片未能上传，请稍后再试。";
	public static final String SELFIE_UPLOAD_FAIL_CHT = "照片未能上傳，請稍後再試。";

	public static final String SELFIE_SAVE_TO_GALLERY_ENG = "Photo was saved to album";
	public static final String SELFIE_SAVE_TO_GALLERY_CHS = "相片保存到相簿";
	public static final String SELFIE_SAVE_TO_GALLERY_CHT = "相片保存到相簿";
	
	public static final String SELFIE_UNABLE_SAVE_TO_GALLLERY_ENG = "Photo cannot be saved to album";
	public static final String SELFIE_UNABLE_SAVE_TO_GALLLERY_CHS = "相片未能保存到相簿";
	public static final String SELFIE_UNABLE_SAVE_TO_GALLLERY_CHT = "相片未能保存到相簿";

	public static final String SELFIE_serviceDisabledTxt_ENG = "Service is not available, please try again later.";
	public static final String SELFIE_serviceDisabledTxt_CHS = "對不起，您的裝置未能支援這個功能。";
	public static final String SELFIE_serviceDisabledTxt_CHT = "对不起，您的装置未能支援这个功能。";
	
	public static final String SELFIE_serviceUnavailableTxt_ENG = "Sorry, your device does not support this service.";
	public static final String SELFIE_serviceUnavailableTxt_CHS = "对不起，您的装置未能支援这个功能。";
	public static final String SELFIE_serviceUnavailableTxt_CHT = "對不起，您的裝置未能支援這個功能。";
	
	public static final String SELFIE_serviceDisabledPhotoTxt_ENG = "Sorry, your device does not support this service.";
	public static final String SELFIE_serviceDisabledPhotoTxt_CHS = "对不起，您的装置未能支援这个功能。";
	public static final String SELFIE_serviceDisabledPhotoTxt_CHT = "對不起，您的裝置未能支援這個功能。";

	public static final String SELFIE_serviceUnavailablePhotoTxt_ENG = "Sorry, your device does not support this service.";
	public static final String SELFIE_serviceUnavailablePhotoTxt_CHS = "对不起，您的装置未能支援这个功能。";
	public static final String SELFIE_serviceUnavailablePhotoTxt_CHT = "對不起，您的裝置未能支援這個功能。";
 
	/**
	 * Messages with a single English form; they are not routed through Language.
	 */
	public static final String ERROR_RETURN_ITEM_EMPTY = "Return item is empty";
	public static final String ERROR_UNKNOWN_BANNER_TYPE = "Unknown Banner Type";
	
	/**
	 * Starts and ends with a slash, so it can sit between a base directory and a file name without
	 * adding separators.
	 */
	public static final String SDPath = "/PixelPreCache/";

	public static Boolean is_RM5_Selfie_Running = false;

	/**
	 * Literal manifest permission names; checkPermission compares requested permissions against
	 * the record-audio and camera entries.
	 */
	public static final String camera_permission = "android.permission.CAMERA";
	public static final String record_audio_permission = "android.permission.RECORD_AUDIO";
	public static final String write_ext_storage = "android.permission.WRITE_EXTERNAL_STORAGE";
	
	/**
	 * Set to true by checkPermission when the manifest requests the matching permission and never
	 * reset to false in this class, so repeated calls can only add flags. foundCallPhone also
	 * gates the phonelink branch of onAdClick.
	 */
	public static boolean foundInternet = false;
	public static boolean foundCallPhone = false;
	public static boolean foundReadPhoneState = false;
	public static boolean foundAccessNetworkState = false;
	/**
	 * Stay at the default false until checkPermission finds the permission; unlike the four flags
	 * above, a missing entry here is not logged.
	 */
	public static boolean recordAudioInManifest;
	public static boolean cameraAccessInManifest;

	/**
	 * Keyed by sid; written by setOrientationBySID and read by containSID and getOrientationBySID.
	 */
	private static HashMap<String, Integer> orientationMap = new HashMap<String, Integer>();
	/**
	 * Keyed by sid; holds the caller's list reference as given, so later changes to that list are
	 * visible through getOpenedDialogsBySID.
	 */
	private static HashMap<String, ArrayList<Dialog>> dialogsMap = new HashMap<String, ArrayList<Dialog>>();

	public static boolean justPlayVideoBanner = false;

	/**
	 * Shared location state starting empty and null; nothing in this class assigns either field.
	 */
	public static String gpsLocation = "";
	public static Location SDK_GPSLocation = null;
	
	/**
	 * Returns a new array one slot longer with push in the last slot, leaving the input unchanged.
	 * Example: {"a","b"} and "c" give {"a","b","c"}; an empty array gives a one-element array. A
	 * null array throws NullPointerException on array.length.
	 */
	public static String[] ArrayPush(String[] array, String push) {
		String[] short_array = new String[array.length + 1];
		System.arraycopy(array, 0, short_array, 0, array.length);
		short_array[array.length] = push;
		return short_array;
	}

	/**
	 * An empty array returns null without calling the decoder; otherwise the result comes from
	 * BitmapFactory, which also gives null when the bytes are not a decodable image. A null array
	 * throws NullPointerException.
	 */
	public static Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * When path is not already a directory, mkdirs creates it together with any missing parent
	 * directories.
	 */
	static public void _dirChecker(String path) {
		File f = new File(path);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	/**
	 * Only reports: Class.forName throws when the class is not on the classpath, and that case
	 * logs an error instead of failing the caller.
	 */
	public static void checkComscoreSDKExists(Context context) {
		try {
			Config.LogDebug("checkSetup", "comscore.jar");
			Class.forName("com.comscore.Analytics");
		} catch (ClassNotFoundException e) {
			Log.e("ElmeFen->CheckSetup", "please import library 'comscore.jar' into project");
		}
	}

	/**
	 * Asks ConnectivityManager for the Wi-Fi network entry only, so being online through any other
	 * network type, such as mobile data, still returns false.
	 */
	public static boolean checkConnectedToWifi(Context context) {
	    
	    boolean boolConnected = false;
	    NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    
	    if (networkInfo.isConnected()){
	    	boolConnected = true;
	    }

	    return boolConnected;
	}

	/**
	 * Checks the permission for the package name of the calling uid; outside a binder call
	 * Binder.getCallingUid returns this process's own uid, so the check then applies to this app.
	 */
	public static boolean checkGrantedPermission(Context context, String permission) {
		PackageManager packageManager = context.getPackageManager();
		return packageManager.checkPermission(permission, packageManager.getNameForUid(Binder.getCallingUid())) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Same pattern as the other library check: a missing class is logged as an error and nothing
	 * is thrown.
	 */
	public static void checkKruxLibraryExists(Context context) {
		try {
			Config.LogDebug("checkSetup", "pixels-krux-tracker-4.0.jar");
			Class.forName("com.krux.androidsdk.aggregator.KruxEventAggregator");
		} catch (ClassNotFoundException e) {
			Log.e("ElmeFen->CheckSetup", "please import library 'pixels-krux-tracker-4.0.jar' into project");
		}
	}

	/**
	 * Reads the manifest's requested permissions once, raises the matching static flags, then logs
	 * an error for each of the four core permissions still not found. requestedPermissions is null
	 * when the manifest requests none; the loop is then skipped and all four errors are logged
	 * unless an earlier call already set the flags. Any failure, such as the package lookup
	 * throwing, is caught and only logged.
	 */
	public static void checkPermission(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = packageInfo.requestedPermissions;
			
			if (requestedPermissions != null) {
				int i = requestedPermissions.length;
				
				for (int j = 0; j < i; j++) {
					
					String permission = requestedPermissions[j];
					Config.LogDebug("checkPermission->permission", permission);

					// The comparisons are independent, so each entry can raise at most one flag
					// and the order of entries in the manifest does not matter.
					if ("android.permission.INTERNET".equals(permission)) {
						foundInternet = true;
					}
					if ("android.permission.CALL_PHONE".equals(permission)) {
						foundCallPhone = true;
					}
					if ("android.permission.READ_PHONE_STATE".equals(permission)) {
						foundReadPhoneState = true;
					}
					if ("android.permission.ACCESS_NETWORK_STATE".equals(permission)) {
						foundAccessNetworkState = true;
					}

				// Check whether the permissions below are declared in the manifest
					
					if (record_audio_permission.equals(permission)) {
						recordAudioInManifest = true;
					}
					
					if (camera_permission.equals(permission)) {
						cameraAccessInManifest = true;
					}
				}
			}
			
			if (!foundInternet) {
				Log.e("ElmeFen->checkMission", "misconfiguration found, missing android.permission.INTERNET");
			}
			
			if (!foundCallPhone) {
				Log.e("ElmeFen->checkMission", "misconfiguration found, missing android.permission.CALL_PHONE");
			}
			
			if (!foundReadPhoneState) {
				Log.e("ElmeFen->checkMission", "misconfiguration found, missing android.permission.READ_PHONE_STATE");
			}
			
			if (!foundAccessNetworkState) {
				Log.e("ElmeFen->checkMission", "misconfiguration found, missing android.permission.ACCESS_NETWORK_STATE");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Config.LogDebug("checkPermission", e.getMessage());
		}
	}

	/**
	 * Call this before getOrientationBySID, which throws for an unknown sid.
	 */
	public static boolean containSID(String sid) {
		return orientationMap.containsKey(sid) ? true : false;
	}

	/**
	 * Opens the connection object but does not connect; the request goes out only when the caller
	 * connects or reads. Both timeouts are 10000 ms, and the User-Agent comes from Config. A URL
	 * whose scheme does not yield an HTTP connection makes the cast throw ClassCastException.
	 */
	public static HttpURLConnection getConnection(Context context, String url) throws IOException {
		Config.LogDebug("getConnection", "Create Connection Start");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setReadTimeout(10000);
		connection.setConnectTimeout(10000);
		connection.setRequestProperty("User-Agent", Config.getSavedUserAgent(context));
		Config.LogDebug("getConnection", "Create Connection Completed");
		return connection;
	}

	/**
	 * Converts pixels to dp by dividing by density and truncating. Example: 1080 x 1920 pixels at
	 * density 2.625 gives width 411 (from 411.43) and height 731 (from 731.43). A new map with
	 * keys "height" and "width" is built on each call.
	 */
	public static HashMap<String, Integer> getDpHeightWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float deviceHeight = metrics.heightPixels;
		float density = metrics.density;
		int dpWidth = (int) (metrics.widthPixels / density);
		int dpHeight = (int) (deviceHeight / density);
		HashMap<String, Integer> dpReMap = new HashMap<String, Integer>();
		dpReMap.put("height", dpHeight);
		dpReMap.put("width", dpWidth);
		return dpReMap;
	}

	/**
	 * Same setup as getConnection, but the cast needs an https URL: an http URL opens a plain
	 * HttpURLConnection and the cast throws ClassCastException.
	 */
	public static HttpsURLConnection getHttpsConnection(Context context, String url) throws IOException {
		Config.LogDebug("getConnection", "Create Connection Start");
		URL myURL = new URL(url);
		HttpsURLConnection connection = (HttpsURLConnection) myURL.openConnection();
		connection.setReadTimeout(10000);
		connection.setConnectTimeout(10000);
		connection.setRequestProperty("User-Agent", Config.getSavedUserAgent(context));
		Config.LogDebug("getConnection", "Create Connection Completed");
		return connection;
	}

	/**
	 * Decodes Base64 text with default flags and passes the bytes to Bytes2Bimap, so empty input
	 * gives null; malformed Base64 makes Base64.decode throw IllegalArgumentException.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	public static Bitmap getImageBitmap(String data) {
		return Bytes2Bimap(Base64.decode(data, Base64.DEFAULT));
	}

	/**
	 * Returns null for a sid that was never set, otherwise the stored list itself.
	 */
	public static ArrayList<Dialog> getOpenedDialogsBySID(String sid) {
		return dialogsMap.get(sid);
	}

	/**
	 * Unboxing a missing entry throws NullPointerException, so check containSID first.
	 */
	public static int getOrientationBySID(String sid) {
		return orientationMap.get(sid).intValue();
	}

	/**
	 * Scale factor from pixels to dp for the current resources; for example 2.0 means one dp spans
	 * two pixels.
	 */
	public static final float getSrceenDensity(Context context) {
		Resources res = context.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		return metrics.density;
	}

	/**
	 * Width in physical pixels, not dp, returned as a float.
	 */
	public static final float getSrceenWidth(Context context) {
		Resources res = context.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		return metrics.widthPixels;
	}

	/**
	 * Keeps the low four bits of screenLayout and accepts values of 3 or more; for example 0x12
	 * gives 2 and returns false, while 0x13 gives 3 and returns true.
	 */
	public static boolean isTabletDevice(Context context) {
		return (context.getResources().getConfiguration().screenLayout & 0xF) >= 3;
	}

	/**
	 * Only an empty string returns early. A non-empty URL is requested on a new thread so the
	 * caller never waits on network I/O, and any error is caught on that thread and logged, so the
	 * caller gets no result or failure back.
	 */
	public static void logAdEvent(final String logURL, final String urlType, final Context context) {
		if ((logURL != null) && (logURL.equals(""))) {
			return;
		}

		new Thread() {
			public synchronized void run() {
				try {
					Config.LogDebug("Commons", "Fire on " + urlType + ": " + logURL);
					HttpURLConnection conn = (HttpURLConnection) new URL(logURL).openConnection();
					conn.setRequestProperty("User-Agent", Config.getSavedUserAgent(context));
					// The same user agent is also sent under a second header name.
					conn.addRequestProperty("HTTP_USER_AGENT", Config.getSavedUserAgent(context));
					conn.connect();
					// Asking for the input stream forces the request and response to complete,
					// which is what registers the hit; the body is not read.
					conn.getInputStream();
					conn.disconnect();
					Config.LogDebug("Commons", urlType + " was hit");
				} catch (Exception e) {
					Config.LogDebug("Commons", "logAdEvent Thread Error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Builds an ACTION_SEND intent without starting it; the message/rfc822 type steers choosers
	 * toward mail apps. Recipient and cc are each wrapped in a one-element array, the form the
	 * EXTRA_EMAIL and EXTRA_CC extras take.
	 */
	public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
		intent.setType("message/rfc822");
		return intent;
	}

	/**
	 * Dispatches on the ad's expended content type. Each dialog branch first checks that dialog
	 * class's static isShown flag and returns when it is set, which ignores a second tap while one
	 * is open; the flag is set before the dialog is built and cleared by its cancel or dismiss
	 * listener, which also calls onPMAdListener.onBrowserClosed when a listener was given.
	 */
	@SuppressLint("NewApi")
	public static void onAdClick(Context context, final CommonXMLHandler.AdRoot returnObj, final Language language,
			final AdControl.OnPMAdListener onPMAdListener,
			final AdControl.OnDialogCreateListener onDialogCreateListener) {

		// ec supplies both the target URL and the type that selects the branch below.
		CommonXMLHandler.AdRoot.ExpendedContent ec = returnObj.expended_content;
		// This intent is used only by the external case. The other cases read the same URL again
		// themselves.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ec.expended_content_url));
		Config.LogDebug("onAdClick", new StringBuilder().append("ExpendedContentType: ").append(ec.getExpendedContentType().toString()).toString());

		switch (ec.getExpendedContentType()) {

		case external: {

			// The tracker fires before the launch, so the click is counted even if the activity
			// then fails to start.
			logAdEvent(returnObj.tracker.click_tracker_url, "Click Tracker", context);

			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

				// Starting an activity from the application context requires
				// FLAG_ACTIVITY_NEW_TASK; the earlier flag lets this activity be cleared when its
				// task is reset.
				context.getApplicationContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

				Config.LogDebug("onAdClick", "context: " + context.getApplicationContext());
			} catch (Exception e) {
				Toast.makeText(context, language.FAILED_OPEN_LINK, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

			break;

		}
		case internal: {

			Config.LogDebug("Commons", "INTERNAL");

			// The guard runs before the tracker, so a double tap neither opens a second browser
			// nor counts a second click.
			if (FullScreenBrowser.isShown.get()) {

				Config.LogDebug("Commons", "Banner double Clicked");
				return;
			}

			FullScreenBrowser.isShown.set(true);

			logAdEvent(returnObj.tracker.click_tracker_url, "Click Tracker", context);

			try {

				Config.LogDebug("Commons", "OPEN FS BROWSER");

				Config.LogDebug("onAdClick", "activity context: " + context);

				final FullScreenBrowser browser = new FullScreenBrowser(context, language, returnObj,
						onDialogCreateListener);

				Config.LogDebug("Commons", "LOAD URL: " + ec.expended_content_url);

				browser.loadUrl(ec.expended_content_url);

				browser.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialogInterface) {
						FullScreenBrowser.isShown.set(false);
						if (onPMAdListener != null)
							onPMAdListener.onBrowserClosed();
					}
				});

				// Cancelling a dialog also dismisses it, so a cancel runs the cancel listener and
				// then this one, and onBrowserClosed is called from both.
				browser.setOnDismissListener(new DialogInterface.OnDismissListener() {

					public void onDismiss(DialogInterface dialog) {
						// The web view is paused and destroyed before its field is cleared; after
						// this the browser's webview is null.
						browser.webview.onPause();
						browser.webview.destroy();
						browser.webview = null;
						FullScreenBrowser.isShown.set(false);
						if (onPMAdListener != null) {
							onPMAdListener.onBrowserClosed();
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		}

		// Same guard pattern as the internal branch but on ClassicBrowser's own flag, so the two
		// flags are tracked separately.
		case internal_splash: {
			Config.LogDebug("Commons", "INTERNAL SPLASH");

			if (ClassicBrowser.isShown.get()) {
				Config.LogDebug("Commons", "Banner double Clicked");
				return;
			}

			ClassicBrowser.isShown.set(true);

			logAdEvent(returnObj.tracker.click_tracker_url, "Click Tracker", context);

			try {

				Config.LogDebug("Commons", "OPEN CLASSIC BROWSER");

				// Built with the application context, unlike the internal branch, which passes the
				// caller's context.
				final ClassicBrowser dialog2 = new ClassicBrowser(context.getApplicationContext(), language,
						returnObj, language.CLOSE, onDialogCreateListener);

				Config.LogDebug("onAdClick", "context: " + context.getApplicationContext());

				Config.LogDebug("Commons", "LOAD URL: " + ec.expended_content_url);

				dialog2.loadUrl(ec.expended_content_url);

				dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialogInterface) {
						ClassicBrowser.isShown.set(false);
						if (onPMAdListener != null)
							onPMAdListener.onBrowserClosed();
					}
				});

				dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialogInterface) {

						dialog2.webview.getSettings().setBuiltInZoomControls(false);
						dialog2.webview.destroy();
						ClassicBrowser.isShown.set(false);
						if (onPMAdListener != null)
							onPMAdListener.onBrowserClosed();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		case video: {

			logAdEvent(returnObj.tracker.click_tracker_url, "Click Tracker", context);

			try {

				// A separate intent with a video MIME type so a video player is offered; the URL
				// is trimmed of surrounding whitespace first.
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				intent2.setDataAndType(Uri.parse(ec.expended_content_url.trim()), "video/*");

				context.getApplicationContext().startActivity(intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

				Config.LogDebug("onAdClick", "context: " + context.getApplicationContext());
			} catch (Exception e) {
				Toast.makeText(context, language.FAILED_OPEN_LINK, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			break;
		}

		case media: {

			// Guarded by MediaPlayerDialog's own flag, so only one media dialog is opened through
			// this branch at a time.
			if (MediaPlayerDialog.isShown.get()) {
				Config.LogDebug("Commons", "Banner double Clicked");
				return;
			}

			MediaPlayerDialog.isShown.set(true);

			logAdEvent(returnObj.tracker.click_tracker_url, "Click Tracker", context);

			try {

				final MediaPlayerDialog mediaPlayerDialog = new MediaPlayerDialog(context, null);

				Config.LogDebug("onAdClick", "context: " + context);

				mediaPlayerDialog.setMediaPath(returnObj.expended_content.expended_content_url);

				mediaPlayerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						MediaPlayerDialog.mediaDialog = null;
						MediaPlayerDialog.isShown.set(false);
						if (onPMAdListener != null) {
							onPMAdListener.onBrowserClosed();
						}
					}
				});

				mediaPlayerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						MediaPlayerDialog.mediaDialog = null;
						MediaPlayerDialog.isShown.set(false);
						if (onPMAdListener != null) {
							onPMAdListener.onBrowserClosed();
						}
					}
				});

				// Playback starts before show is called; if either throws, the catch clears
				// isShown so a later tap can try again.
				mediaPlayerDialog.startPlay();
				mediaPlayerDialog.show();

			} catch (Exception e) {
				MediaPlayerDialog.isShown.set(false);
				Toast.makeText(context, language.FAILED_OPEN_LINK, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

			break;
		}
		case phonelink: {
			// foundCallPhone stays false until checkPermission has seen CALL_PHONE in the
			// manifest, so this branch returns without firing the tracker if checkPermission has
			// not run.
			if (!foundCallPhone) {
				Config.LogDebug("Commons", "No permission for Phone Calling");
				return;
			}
			// Unlike the other guards, a repeat tap does not return: it only skips the tracker,
			// and the call dialog is still built below.
			if (CustomBuilder.isShown.get()) {
				Config.LogDebug("Commons", "phonelink Banner double Clicked");
			} else {
				CustomBuilder.isShown.set(true);
				logAdEvent(returnObj.tracker.click_tracker_url, "Click Tracker", context);
			}

			try {
				if (foundCallPhone) {

		// Android 6.0 request for calling phone permission
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)  {
						requestCallPhonePermission(context);
					}

					CustomBuilder customBuilder = new CustomBuilder(context);
					customBuilder.initPhoneCall(returnObj.expended_content.expended_content_url, language, onDialogCreateListener);
					Config.LogDebug("onAdClick", "context: " + context);
				}
			} catch (Exception e) {
				ForumHelper.logDebugException("error: ", e, "permission");
			}
			break;
		}
		// Any type not listed only fires the click tracker and opens nothing.
		default:
			logAdEvent(returnObj.tracker.click_tracker_url, "Click Tracker", context);
		}
	}

	/**
	 * Needs an Activity; any other context makes the cast throw, and that exception is caught and
	 * logged. Request code 1 comes back in the activity's onRequestPermissionsResult, and the
	 * request is made only when CALL_PHONE is not yet granted.
	 */
	private static void requestCallPhonePermission(Context context){
		try {
			final Activity activity = (Activity) context;
			int permissionCheck_1 = activity.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);

			if(permissionCheck_1 != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				activity.requestPermissions(
						new String[]{Manifest.permission.CALL_PHONE},
						1);
			}

		}catch(Exception e){
			// context may not be an Activity, in which case the permission cannot be requested
			ForumHelper.logDebugException("problem requesting permission: ", e, "permission");
		}
	}

	/**
	 * Replaces any earlier list for the sid; storing null makes the sid indistinguishable from one
	 * never set when read through getOpenedDialogsBySID.
	 */
	public static void setOpenedDialogsBySID(String sid, ArrayList<Dialog> dialogs) {
		dialogsMap.put(sid, dialogs);
	}

	/**
	 * Replaces any earlier orientation for the sid.
	 */
	public static void setOrientationBySID(String sid, int orientation) {
		orientationMap.put(sid, Integer.valueOf(orientation));
	}

	/**
	 * One language's UI strings, picked once in the constructor; all fields are final, so an
	 * instance never changes language after it is built.
	 */
	public static class Language {

		/**
		 * Each field takes one constant from the _ENG, _CHS and _CHT triples in Commons; a new
		 * string needs all three constants, a field here, and an assignment in the constructor.
		 */
		public final String SKIP;
		public final String CONFIRM;
		public final String CANCEL;

		public final String MESSAGE_MARKET;
		public final String MESSAGE_WEBLINK;
		public final String MESSAGE_CALL;

		public final String FAILED_OPEN_LINK;

		public final String NOW_LOADING;

		public final String CLOSE;

		public final String SELFIE_UPLOADING;
		public final String SELFIE_UPLOAD_COMPLETE;
		public final String SELFIE_UPLOAD_FAIL;
		public final String SELFIE_SAVE_TO_GALLERY;
		public final String SELFIE_UNABLE_SAVE_TO_GALLLERY;

		public final String SELFIE_serviceDisabledTxt;
		public final String SELFIE_serviceUnavailableTxt;
		public final String SELFIE_serviceDisabledPhotoTxt;
		public final String SELFIE_serviceUnavailablePhotoTxt;

		/**
		 * Every final field must be set in each branch, including default, or this will not
		 * compile. TRADITIONAL_CHINESE maps to the Traditional strings, SIMPIFIED_CHINESE to the Simplified ones, and every
		 * other value to English.
		 */
		public Language(Config.Language language) {

			// A null language throws NullPointerException here, because a switch on an enum reads
			// its ordinal.
			switch (language) {

			case TRADITIONAL_CHINESE:

				SKIP = Commons.SKIP_CHT;
				CONFIRM = Commons.CONFIRM_CHT;
				CANCEL = CANCEL_CHT;

				MESSAGE_MARKET = Commons.MESSAGE_MARKET_CHT;
				MESSAGE_WEBLINK = Commons.MESSAGE_WEBLINK_CHT;
				MESSAGE_CALL = Commons.MESSAGE_CALL_CHT;

				FAILED_OPEN_LINK = Commons.FAILED_OPEN_LINK_CHT;

				NOW_LOADING = Commons.NOW_LOADING_CHT;

				CLOSE = Commons.CLOSE_CHT;

				SELFIE_UPLOADING = Commons.SELFIE_UPLOADING_CHT;
				SELFIE_UPLOAD_COMPLETE = Commons.SELFIE_UPLOAD_COMPLETE_CHT;
				SELFIE_UPLOAD_FAIL = Commons.SELFIE_UPLOAD_FAIL_CHT;
				SELFIE_SAVE_TO_GALLERY = Commons.SELFIE_SAVE_TO_GALLERY_CHT;
				SELFIE_UNABLE_SAVE_TO_GALLLERY = Commons.SELFIE_UNABLE_SAVE_TO_GALLLERY_CHT;

				SELFIE_serviceDisabledTxt = Commons.SELFIE_serviceDisabledTxt_CHT;
				SELFIE_serviceUnavailableTxt = Commons.SELFIE_serviceUnavailableTxt_CHT;
				SELFIE_serviceDisabledPhotoTxt = Commons.SELFIE_serviceDisabledPhotoTxt_CHT;
				SELFIE_serviceUnavailablePhotoTxt = Commons.SELFIE_serviceUnavailablePhotoTxt_CHT;

				break;

			case SIMPIFIED_CHINESE:

				SKIP = Commons.SKIP_CHS;
				CONFIRM = Commons.CONFIRM_CHS;
				CANCEL = CANCEL_CHS;

				MESSAGE_MARKET = Commons.MESSAGE_MARKET_CHS;
				MESSAGE_WEBLINK = Commons.MESSAGE_WEBLINK_CHS;
				MESSAGE_CALL = Commons.MESSAGE_CALL_CHS;

				FAILED_OPEN_LINK = Commons.FAILED_OPEN_LINK_CHS;

				NOW_LOADING = Commons.NOW_LOADING_CHS;

				CLOSE = Commons.CLOSE_CHS;

				SELFIE_UPLOADING = Commons.SELFIE_UPLOADING_CHS;
				SELFIE_UPLOAD_COMPLETE = Commons.SELFIE_UPLOAD_COMPLETE_CHS;
				SELFIE_UPLOAD_FAIL = Commons.SELFIE_UPLOAD_FAIL_CHS;
				SELFIE_SAVE_TO_GALLERY = Commons.SELFIE_SAVE_TO_GALLERY_CHS;
				SELFIE_UNABLE_SAVE_TO_GALLLERY = Commons.SELFIE_UNABLE_SAVE_TO_GALLLERY_CHS;

				SELFIE_serviceDisabledTxt = Commons.SELFIE_serviceDisabledTxt_CHS;
				SELFIE_serviceUnavailableTxt = Commons.SELFIE_serviceUnavailableTxt_CHS;
				SELFIE_serviceDisabledPhotoTxt = Commons.SELFIE_serviceDisabledPhotoTxt_CHS;
				SELFIE_serviceUnavailablePhotoTxt = Commons.SELFIE_serviceUnavailablePhotoTxt_CHS;

				break;

			default:

				SKIP = Commons.SKIP_ENG;
				CONFIRM = Commons.CONFIRM_ENG;
				CANCEL = CANCEL_ENG;

				MESSAGE_MARKET = Commons.MESSAGE_MARKET_ENG;
				MESSAGE_WEBLINK = Commons.MESSAGE_WEBLINK_ENG;
				MESSAGE_CALL = Commons.MESSAGE_CALL_ENG;

				FAILED_OPEN_LINK = Commons.FAILED_OPEN_LINK_ENG;

				NOW_LOADING = Commons.NOW_LOADING_ENG;

				CLOSE = Commons.CLOSE_ENG;

				SELFIE_UPLOADING = Commons.SELFIE_UPLOADING_ENG;
				SELFIE_UPLOAD_COMPLETE = Commons.SELFIE_UPLOAD_COMPLETE_ENG;
				SELFIE_UPLOAD_FAIL = Commons.SELFIE_UPLOAD_FAIL_ENG;
				SELFIE_SAVE_TO_GALLERY = Commons.SELFIE_SAVE_TO_GALLERY_ENG;
				SELFIE_UNABLE_SAVE_TO_GALLLERY = Commons.SELFIE_UNABLE_SAVE_TO_GALLLERY_ENG;

				SELFIE_serviceDisabledTxt = Commons.SELFIE_serviceDisabledTxt_ENG;
				SELFIE_serviceUnavailableTxt = Commons.SELFIE_serviceUnavailableTxt_ENG;
				SELFIE_serviceDisabledPhotoTxt = Commons.SELFIE_serviceDisabledPhotoTxt_ENG;
				SELFIE_serviceUnavailablePhotoTxt = Commons.SELFIE_serviceUnavailablePhotoTxt_ENG;

				break;
			}
		}
	}
}
