/*
 * Shares or uploads one bitmap, held in the static image field, to the network that
 * initShareParameters chose, and can also save it to the gallery. SharePhoto is the entry point.
 * It returns at once when image is null, and otherwise dispatches on share_network to a toast, the
 * Twitter OAuth flow, an Instagram share intent, or a delayed multipart upload. The Twitter flow
 * has two halves: TwitterAuthenticateTask opens the authentication URL, and setTwitterVerifier
 * later runs TwitterGetAccessTokenTask with the returned verifier to post the status. The static
 * context and image fields are shared by all instances, and progress reaches the caller only
 * through the optional OnSelfieRedirectResponse listener.
 */
package com.elmefen.socialmedia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elmefen.Commons;
import com.elmefen.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

import unnamed.ForumHelper;

public class SocialMediaUtil {

	/**
	 * Static and shared by every instance; SharePhoto and setTwitterVerifier set it, and the
	 * tasks, setPostOnFacebook and the save methods read it, so one of those setters must run
	 * first.
	 */
	private static Context context;
	/**
	 * Static, so setShareImage on any instance replaces the bitmap that every instance shares and
	 * uploads.
	 */
	public static Bitmap image;
	public static String bannerid = "";
	/**
	 * Filled from query parameters by initPreviewParameters; each stays 0 until a matching integer
	 * value arrives.
	 */
	public int camera_x = 0;
	public int camera_y = 0;
	public int camera_width = 0;
	public int camera_height = 0;
	/**
	 * Filled by initCaptureParameters; a value that fails to parse leaves the field as it was.
	 */
	public int crop_x = 0;
	public int crop_y = 0;
	public int crop_width = 0;
	public int crop_height = 0;
	/**
	 * Set from the bitmap by saveImageFile and saveImageFileIG and sent as the width and height
	 * form fields, so each upload saves the file before adding these fields.
	 */
	private int selfie_width = 0;
	private int selfie_height = 0;
	public String share_network = "";
	/**
	 * These share fields are static, and initShareParameters clears all of them except share_url,
	 * which keeps its earlier value when a new parameter string has no url.
	 */
	public static String share_text = "";
	public static String share_hashtags = "";
	public static String share_url = "";
	public static String share_subject = "";
	public static String share_body = "";
	/**
	 * initShareParameters resets this to "", not "me", so "fbfanpage" without an fbFanPageID
	 * parameter shows the unavailable toast.
	 */
	private String fanPageID = "me";
	private String postToUs = "n";

	public String loadingTxt = "";
	public String uploadSuccessTxt = "";
	public String uploadFailureTxt = "";
	public String serviceDisabledTxt = "";
	public String serviceUnavailableTxt = "";
	public String saveSuccessTxt = "";
	public String saveFailureTxt = "";
	public String serviceDisabledPhotoTxt = "";
	public String serviceUnavailablePhotoTxt = "";

	private OnSelfieRedirectResponse onSelfieRedirectResponse;

	/**
	 * Captured from the current activity by loginTwitter before the browser opens for
	 * authentication.
	 */
	public static Intent twitterBackIntent;
	public static Bundle savedInstance;

	public static String twitter_appkey = "";
	public static String twitter_appsecret = "";
	public static String PREFERENCE_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
	public static String PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";
	public static String PREFERENCE_TWITTER_IS_LOGGED_IN = "TWITTER_IS_LOGGED_IN";
	public static String TWITTER_CALLBACK_URL = "oauth://com.elmefen";
	public static String URL_PARAMETER_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

	/**
	 * onUploading signals that an upload has started, onFinish gives its result, and onRedirect
	 * follows a successful snap upload only when the server returns a non-empty redirect.
	 */
	public interface OnSelfieRedirectResponse {
		abstract void onFinish(Boolean success);
		abstract void onUploading();
		abstract void onRedirect(String url);
	}

	/**
	 * These three call the listener without a null check; every caller in this class tests
	 * onSelfieRedirectResponse first.
	 */
	public void OnFinish(Boolean success) {
		onSelfieRedirectResponse.onFinish(success);
	}

	public void OnUploading() {
		onSelfieRedirectResponse.onUploading();
	}

	public void OnRedirect(String url) {
		onSelfieRedirectResponse.onRedirect(url);
	}

	public static void onPause() {
		Config.LogDebug("SocialMedia", "onpause()");
	}

	public static void onDestroy() {
		Config.LogDebug("SocialMedia", "ondestroy()");
	}

	/**
	 * The field still points at the recycled bitmap afterwards, so setShareImage must supply a
	 * fresh one before the next share or save.
	 */
	public static void recycleBitmap() {
		if (image != null) {
			if (image != null) image.recycle();
			System.gc();
		}
	}

	/**
	 * Fetches the request token off the main thread, then opens its authentication URL with
	 * ACTION_VIEW; context is cast to Activity, so it must hold one.
	 */
	public class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {

		@Override
		public RequestToken doInBackground(String... params) {
			return TwitterUtil.getInstance().getRequestToken();
		}

		@Override
		public void onPostExecute(RequestToken requestToken) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL()));
			((Activity)context).startActivity(intent);
		}
	}

	/**
	 * Swaps the verifier for an access token, posts the status with the image attached, and hands
	 * the outcome to showPublishResult on the main thread.
	 */
	public class TwitterGetAccessTokenTask extends AsyncTask<String, String, Boolean> {

		/**
		 * Writes the bitmap as quality-80 JPEG to one fixed cache file, overwriting it on each
		 * call; the File is returned even when an IOException was printed.
		 */
		public File bitmap2file(Bitmap bitmap){
			File file = new File(context.getCacheDir(), "TwitterTempFile");
			try {
				file.createNewFile();
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				byte[] bitmapdata = bos.toByteArray();
				
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(bitmapdata);
			} catch(IOException ioe) {
				ioe.printStackTrace();
			}
			return file;
		}

		@SuppressLint("NewApi")
		public boolean isNotNullNotEmptyNotWhiteSpace(String input) {
			return input != null && !input.isEmpty() && !input.trim().isEmpty();
		}

		@Override
		public Boolean doInBackground(String... params) {
			Boolean returned = false;

			Twitter twitter = TwitterUtil.getInstance().getTwitter();
			RequestToken requestToken = TwitterUtil.getInstance().getRequestToken();

			if (isNotNullNotEmptyNotWhiteSpace(params[0])) {
				// A blank verifier or any TwitterException from the exchange or the post leaves
				// returned false, which onPostExecute reports as a failure.
				try {
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, params[0]);
					twitter.setOAuthAccessToken(accessToken);

					// Joins the parts with single spaces even when some are empty, e.g. text "Hi",
					// hashtags "#a" and url "" give "Hi #a ".
					String status_msg = share_text + " " + share_hashtags + " " + share_url;
					StatusUpdate statusUpdate = new StatusUpdate(status_msg);
					statusUpdate.setMedia(bitmap2file(image));
					twitter.updateStatus(statusUpdate);
					returned = true;
				} catch (TwitterException e) {
				}
			}
			return returned;
		}

		@Override
		public void onPostExecute(Boolean result) {
			if (result) {
				showPublishResult(true);
			} else {
				showPublishResult(false);
			}
		}
	}

	/**
	 * An empty verifier returns before anything runs, while a whitespace-only one still starts the
	 * task and ends in onFinish(false). context is assigned first because bitmap2file reads its
	 * cache directory. When this is called on the main thread, onUploading fires before onFinish,
	 * because onPostExecute is delivered to that thread only after this method returns.
	 */
	public void setTwitterVerifier(Context ctx, String verifier) {
		if (verifier.equals("")) return;
		context = ctx;
		new TwitterGetAccessTokenTask().execute(verifier);
		showStartPublish();
	}

	private void showStartPublish() {
		if (onSelfieRedirectResponse != null) OnUploading();
	}

	/**
	 * Resets the timestamp that SharePhoto set when the share began.
	 */
	private void showPublishResult(boolean success) {
		if (onSelfieRedirectResponse != null) OnFinish(success);
		Config.MediaLoginTimeStamp = 0;
	}

	/**
	 * A NameNotFoundException from the package manager means the package is not installed.
	 */
	private boolean Instagram_appInstalledOrNot() {
		try {
			context.getPackageManager().getApplicationInfo("com.instagram.android", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Relaxes StrictMode for the calling thread so the file write below is not flagged there; a
	 * zero delay still defers the save until the current message has finished.
	 */
	private void saveFBSelfie() {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				File myFile = new File(saveImageFile("image.jpg"));
			}
		}, 0);
	}

	/**
	 * The delay goes to postDelayed as milliseconds, so 1000 waits one second. The server response
	 * is only logged, and onFail and IOException do nothing, so no listener callback comes from
	 * this path.
	 */
	@SuppressLint("NewApi")
	public void SnapFBSelfieUpload(int delaySecond) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		final int timeDelayed = delaySecond;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			public void run() {

				File myFile = new File(saveImageFile("image.jpg"));

				try {
					MultipartUtility multipart = new MultipartUtility("https://selfie.upload.example/api/fb/1/", "UTF-8", context);

					multipart.addHeaderField("User-Agent", Config.getSavedUserAgent(context));//input the user agent here

					multipart.addFormField("width", String.valueOf(selfie_width));
					multipart.addFormField("height", String.valueOf(selfie_height));
					// bannerid is static, so the last value set on any instance is the one sent.
					multipart.addFormField("bannerid", String.valueOf(bannerid));

					multipart.addFilePart("file", myFile);

					multipart.setOnHttpPostListener(new MultipartUtility.OnHttpPostListener() {

						@Override
						public void onFinish(String response) {
							Config.LogDebug("HTTP Post Response",response);
						}

						@Override
						public void onFail(Exception e) {

						}
					});

					multipart.finish();
				} catch (IOException ex) {
				}
			}}, timeDelayed);
	}

	/**
	 * onUploading fires at once, before the delay. new Handler() binds to the calling thread's
	 * Looper, so the caller needs one, as the main thread has; the save then runs on that thread,
	 * which is why StrictMode is relaxed.
	 */
	@SuppressLint("NewApi")
	public void SnapSelfieUpload(int delaySecond) {
		if (onSelfieRedirectResponse != null) OnUploading();

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		final int timeDelayed = delaySecond;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			public void run() {

				File myFile = new File(saveImageFile("image.jpg"));

				try {
					MultipartUtility multipart = new MultipartUtility(
							"https://selfie.upload.example/api/snap/1/",
							"UTF-8", context);

					multipart.addHeaderField("User-Agent", Config.getSavedUserAgent(context));//input the user agent here

					multipart.addFormField("width", String.valueOf(selfie_width));
					multipart.addFormField("height", String.valueOf(selfie_height));
					multipart.addFormField("bannerid", String.valueOf(bannerid));

					multipart.addFilePart("file", myFile);

					multipart.setOnHttpPostListener(new MultipartUtility.OnHttpPostListener() {

						@Override
						public void onFinish(String response) {
							Config.LogDebug("HTTP Post Response: ",response);

							try {
								JSONObject returnedData = new JSONObject(response);

								// getString throws when "return" or "redirect" is missing. That
								// lands in the JSONException catch, which reports OnFinish(false)
								// for such a response.
								if (returnedData.getString("return").equals("success")) {
									String redirectUrl = returnedData.getString("redirect");

									if (onSelfieRedirectResponse != null) OnFinish(true);

									// An empty redirect still counts as success:
									// {"return":"success","redirect":""} gives onFinish(true) and
									// no onRedirect, and onRedirect always comes after
									// onFinish(true).
									if (redirectUrl != null && !redirectUrl.equals("")) {
										if (onSelfieRedirectResponse != null) OnRedirect(redirectUrl);
									}

								} else {
									if (onSelfieRedirectResponse != null) OnFinish(false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (onSelfieRedirectResponse != null) OnFinish(false);
							}
						}

						@Override
						public void onFail(Exception e) {
							if (onSelfieRedirectResponse != null) OnFinish(false);
						}
					});

					// An IOException from the request is reported to the listener as
					// onFinish(false).
					multipart.finish();
				} catch (IOException ex) {
					if (onSelfieRedirectResponse != null) OnFinish(false);
				}
			}}, timeDelayed);
	}

	@SuppressLint("NewApi")
	private String saveImageFile(String pic_name) {
		Config.LogDebug("SocialMedia", "saving image file... "+Environment.getExternalStorageDirectory()+"/PixelPreCache/"+pic_name);

		String file_loc = ForumHelper.concatStrings(Environment.getExternalStorageDirectory() + "/PixelPreCache/", pic_name);
		Commons._dirChecker( Environment.getExternalStorageDirectory() + "/PixelPreCache/" );
		FileOutputStream out = null;
		File newFile = new File(Environment.getExternalStorageDirectory() + "/PixelPreCache/" + pic_name);
		// Clears any earlier file of the same name; the false that delete returns when no file
		// exists is ignored.
		newFile.delete();

		try {
			out = new FileOutputStream(newFile);

			selfie_width=image.getWidth();
			selfie_height=image.getHeight();

			// large bitmaps are written at a lower JPEG quality
			int pixel_size = image.getByteCount();
			// The byte count is divided by 10,000,000, so a 2000x2000 ARGB_8888 bitmap of
			// 16,000,000 bytes gives 1.6 and quality 70, while a 1000x1000 one of 4,000,000 bytes
			// gives 0.4 and quality 100.
			double usedMemory = ((double)pixel_size)/10000000;
			int quality = 100;
			if(usedMemory>1){
				quality=70;
			}

			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file_loc;
	}

	/**
	 * Creates a uniquely named file in DCIM/Camera, using pic_name as prefix and ".jpg" as suffix,
	 * and writes the bitmap with the same quality rule as saveImageFile. It returns null only when
	 * creating the file throws; write errors are printed and the file is still returned.
	 */
	private File saveImageFileIG(String pic_name) {
		File newFile = null;

		File outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");

		try {
			newFile = File.createTempFile(pic_name, ".jpg", outputDir);
			FileOutputStream out = null;

			try {
				out = new FileOutputStream(newFile);

				selfie_width=image.getWidth();
				selfie_height=image.getHeight();

				int pixel_size = image.getByteCount();
				double usedMemory = ((double)pixel_size)/10000000;
				int quality = 100;
				if(usedMemory>1){
					quality=70;
				}

				image.compress(Bitmap.CompressFormat.JPEG, quality, out);
				out.flush();
				out.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception e){
			return null;
		}

		return newFile;

	}

	/**
	 * Static, yet it reads the static context, which must already be set; commit writes the flag
	 * synchronously under "facebookpixels" in the "pixels" preferences.
	 */
	public static void setPostOnFacebook(boolean postOnFacebook) {
		SharedPreferences prefs = context.getSharedPreferences("pixels", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("facebookpixels", postOnFacebook);
		editor.commit();
	}

	/**
	 * The flag is cleared first so that only the fbfanpage branch can turn it back on. "weibo" and
	 * any unknown network do nothing beyond that and the timestamp; the facebook toast uses only
	 * the language text and ignores serviceDisabledTxt.
	 */
	public void SharePhoto(Context ctx, WebView webview, Commons.Language language) {
		if (image == null) return;

		context = ctx;
		setPostOnFacebook(false);

		Config.LogDebug("SocialMediaUtil SharePhoto", share_network);

		//initialise timestamp
		Config.MediaLoginTimeStamp = (int) (System.currentTimeMillis() / 1000);

		if (share_network.equals("facebook")) {
			Toast.makeText(context, language.SELFIE_serviceDisabledTxt, Toast.LENGTH_LONG).show();
		} else if (share_network.equals("fbfanpage")) {
			// A parameter string with no fbFanPageID leaves this "", so the toast appears instead
			// of the save; a non-empty serviceUnavailableTxt replaces the language text.
			if (fanPageID.equals("")) {
				String toastString = language.SELFIE_serviceUnavailableTxt;
				if (!serviceUnavailableTxt.equals("")) toastString = serviceUnavailableTxt;
				Toast.makeText(context,toastString, Toast.LENGTH_LONG).show();
			} else {
				setPostOnFacebook(true);
				saveFBSelfie();
			}
		} else if (share_network.equals("weibo")) {
			// no action for weibo
		} else if (share_network.equals("twitter")) {
			loginTwitter();
		} else if (share_network.equals("instagram")) {
			startSharingtoInstagram(language);
		} else if (share_network.equals("snap")) {
			SnapSelfieUpload(1000);
		}
	}

	/**
	 * context must be an Activity here, whose intent is kept so the flow can return to it after
	 * the browser step; posting resumes only when setTwitterVerifier receives the verifier.
	 */
	public void loginTwitter(){
		twitterBackIntent = ((Activity)context).getIntent();
		new TwitterAuthenticateTask().execute();
	}

	private void shareViaEmail(Uri saveUri) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("application/image");
		sendIntent.putExtra(Intent.EXTRA_STREAM, saveUri);
		context.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
	}

	/**
	 * The read-grant flag lets the receiving app open a content URI, and setPackage limits
	 * delivery to that one app.
	 */
	private void shareInstagram(Uri saveUri, Commons.Language language) {
		Config.LogDebug("sharing", "uri recieved: "+saveUri);

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setType("image/*");

		shareIntent.putExtra(Intent.EXTRA_STREAM, saveUri);
		shareIntent.setPackage("com.instagram.android");
		context.startActivity(shareIntent);
	}

	private void startSharingtoInstagram(Commons.Language language) {
		int sdkVersion = Build.VERSION.SDK_INT;

		if(sdkVersion >= Build.VERSION_CODES.N) {
			File newFile = saveImageFileIG("instagram");

			Config.LogDebug("sharing", "file path: "+newFile.getAbsolutePath());

			try {
				Config.LogDebug("sharing", "going to use: "+context.getPackageName()+".com.elmefen.socialshare");
				Uri outSide = FileProvider.getUriForFile(context, context.getPackageName()+".com.elmefen.socialshare", newFile);

				if (Instagram_appInstalledOrNot()) {
					shareInstagram(outSide, language);
				} else {
					String toastString = language.SELFIE_serviceUnavailableTxt;
					if (!serviceUnavailableTxt.equals("")) toastString = serviceUnavailableTxt;
					Toast.makeText(context, toastString, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Config.LogDebug("sharing", "error: "+e);
				Config.LogDebug("sharing", "Have you remembered to include android:authorities=\"${applicationId}.com.elmefen.socialshare\" as the <provider> in your manifest?");
				String toastString = language.SELFIE_serviceUnavailableTxt;
				if (!serviceUnavailableTxt.equals("")) toastString = serviceUnavailableTxt;
				Toast.makeText(context, toastString, Toast.LENGTH_LONG).show();
			}
		}
		else{
			Config.LogDebug("sharing", "Version is less than N");
			String outsideMedia = "file://"+ saveImageFile("instagram.jpeg");
			Uri outSide = Uri.parse(outsideMedia);

			if (Instagram_appInstalledOrNot()) {
				shareInstagram(outSide, language);
			} else {
				String toastString = language.SELFIE_serviceUnavailableTxt;
				if (!serviceUnavailableTxt.equals("")) toastString = serviceUnavailableTxt;
				Toast.makeText(context, toastString, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Both a granted write permission and a non-null image are needed, and a null image takes the
	 * same failure path as a missing permission. The success toast appears before insertImage
	 * runs, and the title and description are share_subject and share_text, with null turned into
	 * "".
	 */
	public void saveImagetoGallery(Context ctx, Commons.Language language) {
		boolean permState = Commons.checkGrantedPermission(ctx, "android.permission.WRITE_EXTERNAL_STORAGE");
		if (permState && image != null) {
			String toastString = language.SELFIE_SAVE_TO_GALLERY;
			if (!saveSuccessTxt.equals("")) toastString = saveSuccessTxt;
			Toast.makeText(ctx, toastString, Toast.LENGTH_LONG).show();
			String subject = share_subject;
			if (subject == null) subject = "";
			String body = share_text;
			if (body == null) body = "";
			MediaStore.Images.Media.insertImage(ctx.getContentResolver(), image, subject, body);
		} else {
			Config.LogDebug(
					"Selfie Problem:",
					"Permission not granted => Commons.write_ext_storage");
			String toastString = language.SELFIE_UNABLE_SAVE_TO_GALLLERY;
			if (!saveFailureTxt.equals("")) toastString = saveFailureTxt;
			Toast.makeText(ctx, toastString, Toast.LENGTH_LONG).show();
		}
	}

	public void initCaptureParameters(String param) {
		try {
			List<NameValuePair> params = URLEncodedUtils.parse(new URI(param), "UTF-8");
			for (NameValuePair pair : params) {
				try {
					if (pair.getName().equals("x")) {
						crop_x = Integer.parseInt(pair.getValue());
					} else if (pair.getName().equals("y")) {
						crop_y = Integer.parseInt(pair.getValue());
					} else if (pair.getName().equals("width")) {
						crop_width = Integer.parseInt(pair.getValue());
					} else if (pair.getName().equals("height")) {
						crop_height = Integer.parseInt(pair.getValue());
					}
				} catch (Exception ignored) {}
			}
		} catch (Exception ignored) {}
	}

	/**
	 * Works like initCaptureParameters but also accepts the message overrides; unlike
	 * initShareParameters it keeps earlier values for keys that are absent.
	 */
	public void initPreviewParameters(String param) {
		try {
			List<NameValuePair> params = URLEncodedUtils.parse(new URI(param), "UTF-8");
			for (NameValuePair pair : params) {
				try {
					if (pair.getName().equals("x")) {
						camera_x = Integer.parseInt(pair.getValue());
					} else if (pair.getName().equals("y")) {
						camera_y = Integer.parseInt(pair.getValue());
					} else if (pair.getName().equals("width")) {
						camera_width = Integer.parseInt(pair.getValue());
					} else if (pair.getName().equals("height")) {
						camera_height = Integer.parseInt(pair.getValue());
					} else if (pair.getName().equals("serviceDisabledTxt")) {
						serviceDisabledTxt = pair.getValue();
					} else if (pair.getName().equals("serviceUnavailableTxt")) {
						serviceUnavailableTxt = pair.getValue();
					} else if (pair.getName().equals("serviceDisabledPhotoTxt")) {
						serviceDisabledPhotoTxt = pair.getValue();
					} else if (pair.getName().equals("serviceUnavailablePhotoTxt")) {
						serviceUnavailablePhotoTxt = pair.getValue();
					}
				} catch (Exception ignored) {}
			}
		} catch (Exception ignored) {}
	}

	/**
	 * Resets state first so a new share inherits nothing, except share_url. network and postToUs
	 * are lowercased, so "Twitter" matches "twitter"; with a repeated key the last value wins.
	 */
	public void initShareParameters(String param)
	{
		share_network = "";
		share_text = "";
		share_hashtags = "";
		share_subject = "";
		share_body = "";
		fanPageID = "";
		postToUs = "n";
		loadingTxt = "";
		uploadSuccessTxt = "";
		uploadFailureTxt = "";
		serviceDisabledTxt = "";
		serviceUnavailableTxt = "";
		saveSuccessTxt = "";
		saveFailureTxt = "";
		serviceDisabledPhotoTxt = "";
		serviceUnavailablePhotoTxt = "";

		try {
			List<NameValuePair> params = URLEncodedUtils.parse(new URI(param), "UTF-8");
			for (NameValuePair pair : params) {
				try {
					if (pair.getName().equals("network")) {
						share_network = pair.getValue().toLowerCase();
					} else if (pair.getName().equals("text")) {
						share_text = pair.getValue();
					} else if (pair.getName().equals("hashtags")) {
						share_hashtags = pair.getValue();
					} else if (pair.getName().equals("url")) {
						share_url = pair.getValue();
					} else if (pair.getName().equals("subject")) {
						share_subject = pair.getValue();
					} else if (pair.getName().equals("body")) {
						share_body = pair.getValue();
					} else if (pair.getName().equals("fbFanPageID")) {
						fanPageID = pair.getValue();
					} else if (pair.getName().equals("postToUs")) {
						postToUs = pair.getValue().toLowerCase();
					} else if (pair.getName().equals("loadingTxt")) {
						loadingTxt = pair.getValue();
					} else if (pair.getName().equals("uploadSuccessTxt")) {
						uploadSuccessTxt = pair.getValue();
					} else if (pair.getName().equals("uploadFailureTxt")) {
						uploadFailureTxt = pair.getValue();
					} else if (pair.getName().equals("serviceDisabledTxt")) {
						serviceDisabledTxt = pair.getValue();
					} else if (pair.getName().equals("serviceUnavailableTxt")) {
						serviceUnavailableTxt = pair.getValue();
					} else if (pair.getName().equals("saveSuccessTxt")) {
						saveSuccessTxt = pair.getValue();
					} else if (pair.getName().equals("saveFailureTxt")) {
						saveFailureTxt = pair.getValue();
					} else if (pair.getName().equals("serviceDisabledPhotoTxt")) {
						serviceDisabledPhotoTxt = pair.getValue();
					} else if (pair.getName().equals("serviceUnavailablePhotoTxt")) {
						serviceUnavailablePhotoTxt = pair.getValue();
					}
				} catch (Exception ignored) {}
			}
		} catch (Exception ignored) {}
	}

	/**
	 * null is accepted and just silences every callback, since each call site checks for it.
	 */
	public void setOnSelfieRedirectResponse(final OnSelfieRedirectResponse onSelfieRedirectResponse) {
		this.onSelfieRedirectResponse = onSelfieRedirectResponse;
	}

	/**
	 * Replaces the static bitmap shared by every instance without recycling the previous one.
	 */
	public void setShareImage(Bitmap bitmap) {
		image = bitmap;
	}
}
