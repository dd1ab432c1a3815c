/*
 * Exposes methods to JavaScript running in an ad's WebView through @JavascriptInterface. Clicks,
 * closes, URL opens and property updates are forwarded to the AdController, and queries about
 * orientation, ad position, location, screen size and supported features are answered as JSON or
 * plain strings. The constructor reads the controller's context once and holds it weakly, so every
 * later call that needs a Context goes through contextRef and depends on that context still being
 * alive. One StorageScorer, built from the same context, gates both picture saving and the
 * STORE_PICTURE answer with the same threshold of 2. Most JSON errors are swallowed, which turns
 * the call into a no-op or an empty-string answer.
 */
package pelvarix;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeBridge {
    /**
     * Receives every user action and configuration change; it is also the source of the context,
     * the ad rectangle and the AdConfig.
     */
    public AdController controller;
    /**
     * Weak so the bridge does not keep the context alive; each use calls get() at that moment.
     */
    public WeakReference<Context> contextRef;
    /**
     * Its score is compared against 2 in both storePicture and supports, so the two answers always
     * agree.
     */
    public StorageScorer storageScorer;

    public NativeBridge(AdController panel) {
        super();
        controller = panel;
        contextRef = new WeakReference<>(controller.getContext());
        storageScorer = new StorageScorer(contextRef.get());
    }


    @JavascriptInterface
    public void click() {
        // "-1", "-1" marks a click with no known coordinates, the same value click(String) falls
        // back to when its JSON is bad.
        controller.recordClick("-1", "-1");
        // The click is recorded before the controller is told the click was handled.
        controller.onClickHandled();
    }

    @JavascriptInterface
    public void close() {
        controller.closeAd();
    }

    @JavascriptInterface
    public void createCalendarEvent(String eventJSON) {
        AdLogger.info("VponNativeBridgeImpl", "createCalendarEvent invoked!!");
        AdLogger.info("VponNativeBridgeImpl", "parameters : " + eventJSON);
        try {
            JSONObject json = new JSONObject(eventJSON);
            AdLogger.debug("VponNativeBridgeImpl", "jsonObject : " + json.toString());
            // A missing key becomes an empty string, and the matching extra is then left out of
            // the intent.
            String description = json.has("description") ? json.getString("description") : "";
            String location = json.has("location") ? json.getString("location") : "";
            String startStr = json.has("start") ? json.getString("start") : "";
            String endStr = json.has("end") ? json.getString("end") : "";
            String summary = json.has("summary") ? json.getString("summary") : "";
            // The pattern's Z takes an offset such as +0800, so the override below rewrites a
            // trailing +08:00 into that form before parsing.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ") {
                @Override
                public Date parse(String string, ParsePosition position) {
                    // Strip the colon from a "+hh:mm" zone offset so that "Z" can parse it.
                    string = string.replaceFirst(":(?=[0-9]{2}$)","");
                    return super.parse(string,position);
                }
            };
            // An empty or malformed start or end makes parse throw ParseException, which abandons
            // the whole call, so both times are effectively required.
            Date startDate = df.parse(startStr);
            Date endDate = df.parse(endStr);

            // ACTION_EDIT with the event item type opens a prefilled calendar editor rather than
            // inserting the event directly.
            Intent calIntent = new Intent(Intent.ACTION_EDIT);
            calIntent.setType("vnd.android.cursor.item/event");
            if(!description.isEmpty())
                calIntent.putExtra(CalendarContract.Events.TITLE, description);
            if(!summary.isEmpty())
                calIntent.putExtra(CalendarContract.Events.DESCRIPTION, summary);
            if(!location.isEmpty())
                calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
            if(startDate != null)
                calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
            if(endDate != null)
                calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());

            contextRef.get().startActivity(calIntent);
        } catch (JSONException | ParseException ignored) {}
    }

    @JavascriptInterface
    public void enableBackButton(boolean enabled) {
        AdLogger.info("VponNativeBridgeImpl", "enableBackButton :" + enabled);
        controller.setBackButtonEnabled(enabled);
    }

    @JavascriptInterface
    public String getCurrentAppOrientation() {
        // Only landscape and portrait are mapped; any other value leaves "orientation" out, and
        // "locked" is always false.
        final int orientation = AdSettings.getInstance(contextRef.get()).getOrientation();
        JSONObject json = new JSONObject();
        try {
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE: {
                    json.put("orientation", "landscape");
                    break;
                }
                case Configuration.ORIENTATION_PORTRAIT: {
                    json.put("orientation", "portrait");
                    break;
                }
            }
            json.put("locked", false);
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @JavascriptInterface
    public String getCurrentPosition() {
        final JSONObject json = new JSONObject();
        final Rect rect = controller.getAdRect();
        try {
            float deviceScale = AdSettings.getInstance(controller.getContext()).getDisplayMetrics().density;
            // Converts pixels to density-independent units: with density 2.0 and left 101, 101 /
            // 2.0 = 50.5 rounds to 51.
            json.put("x", Math.round(rect.left / deviceScale));
            json.put("y", Math.round(rect.top / deviceScale));
            json.put("width", Math.round(rect.width() / deviceScale));
            json.put("height", Math.round(rect.height() / deviceScale));
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @JavascriptInterface
    public String getLocation() {
        // Without a cached location the result is an empty string, not an empty JSON object.
        Location lastLocation = LocationProvider.getInstance(contextRef.get()).currentLocation();
        if (lastLocation != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("lat", lastLocation.getLatitude());
                json.put("lon", lastLocation.getLongitude());
                json.put("type", 1);
                json.put("accuracy", (float) lastLocation.getAccuracy());
                // The fix's age in whole seconds; the long division truncates before the round, so
                // 2999 ms gives 2.
                json.put("lastfix", Math.round((System.currentTimeMillis() - lastLocation.getTime()) / 1000L));
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    @JavascriptInterface
    public String getScreenSize() {
        final Point point = AdSettings.getInstance(contextRef.get()).getScreenSize();
        // Returns a script string rather than JSON; it calls
        // window._internal_android.setScreenSize with width then height and logs any thrown error
        // to the console.
        return String.format(Locale.TAIWAN,
                "javascript:try{window._internal_android.setScreenSize(%1$d,%2$d);}catch(e){console.log(e);}",
                point.x, point.y);
    }

    @JavascriptInterface
    public void omEventOccur(String eventJson){
        AdLogger.info("VponNativeBridgeImpl", "OM event occur string: " + eventJson);
        try {
            // Only logs the event; if eventType or sessionID is missing, the exception is
            // swallowed and nothing is logged beyond the raw string.
            JSONObject json = new JSONObject(eventJson);
            String eventName = json.getString("eventType");
            String sessionID = json.getString("sessionID");
            AdLogger.info("VponNativeBridgeImpl", "OM event occur : " + eventName + ", SessionID : " + sessionID);
        } catch (JSONException ignored) {    }
    }

    @JavascriptInterface
    public void open(final String url) {
        AdLogger.info("VponNativeBridgeImpl", "open(" + url + ") invoked!!");
        // Handling of the URL, including its scheme, is left entirely to the controller.
        controller.openUrl(url);
    }


    @JavascriptInterface
    public void playVideo(String url) {
        Uri uri = Uri.parse(url);
        Intent videoIntent = new Intent();
        videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        videoIntent.setDataAndType(uri, "video/*");
        contextRef.get().startActivity(videoIntent);
    }

    @JavascriptInterface
    public void setInitialProperties(String informationJSON) {
        AdLogger.info("VponNativeBridgeImpl", "setInitialProperties : " + informationJSON);
        try {
            JSONObject json = new JSONObject(informationJSON);
            // Both objects and the forceOrientation and useCustomClose keys are required; if any
            // is missing, the exception leaves the AdConfig untouched.
            JSONObject expandProperties = json.getJSONObject("expandProperties");
            JSONObject orientationProperties = json.getJSONObject("orientationProperties");
            String forceOrientation = orientationProperties.getString("forceOrientation");

            // Any value that matches neither enum name, including an empty one, stays NONE.
            AdController.ForceOrientation direct = AdController.ForceOrientation.NONE;
            if (AdController.ForceOrientation.LANDSCAPE.getName().equals(forceOrientation))
                direct = AdController.ForceOrientation.LANDSCAPE;
            if (AdController.ForceOrientation.PORTRAIT.getName().equals(forceOrientation))
                direct = AdController.ForceOrientation.PORTRAIT;

            AdConfig config = controller.getAdConfig();
            config.setDetectionState(direct);
            // The ad's useCustomClose flag is stored through setExcluded.
            config.setExcluded(expandProperties.getBoolean("useCustomClose"));
            // The modified config is written back so the controller applies it.
            controller.setAdConfig(config);
        } catch (JSONException e) {
        }
    }


    @JavascriptInterface
    public void storePicture(final String url) {
        // Only http and https sources are downloaded; other schemes are logged and ignored.
        if (!isNetworkUrl(url)) {
            AdLogger.warn("VponNativeBridgeImpl", "[storePicture] unsupported url : " + url);
            return;
        }
        int score = storageScorer.getScore();
        AdLogger.info("VponNativeBridgeImpl", "score(EXTERNAL_STORAGE) : " + score);
        // The download below runs on whichever thread called this method; the log records whether
        // that is the main thread.
        AdLogger.info("VponNativeBridgeImpl", "MainThread ? " + (Looper.myLooper() == Looper.getMainLooper()));
        if (score >= 2) {
            ContentValues values = new ContentValues();

            final ContentResolver resolver = contextRef.get().getContentResolver();
            // Inserts an empty image row first and then streams the downloaded bytes into it; a
            // null URI skips the download entirely.
            final Uri contentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (contentUri != null) {
                OutputStream outputStream = null;
                InputStream inputStream = null;

                try {
                    inputStream = new URL(url).openStream();
                    outputStream = resolver.openOutputStream(contentUri);
                    if (inputStream != null && outputStream != null) {
                        // Transfer bytes from src to dst
                        byte data[] = new byte[512];
                        int count;
                        // read returns -1 at end of stream, which ends the loop; a read of 0 bytes
                        // writes nothing and loops again.
                        while ((count = inputStream.read(data, 0, 512)) >= 0) {
                            outputStream.write(data, 0, count);
                        }
                    }
                } catch (IOException e) {
                    AdLogger.error("VponNativeBridgeImpl", e.getMessage(), e);
                } finally {
                    // Each stream is closed in its own try so a failure closing the output does
                    // not prevent closing the input.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        } else {
            AdLogger.warn("VponNativeBridgeImpl", "[storePicture] not grant with writeExternalStoragePermission");
        }
    }

    private static boolean isNetworkUrl(String url) {
        if (url == null) return false;
        // A URL without a scheme, such as "img.png", has a null scheme and is rejected; "HTTPS"
        // passes because the comparison ignores case.
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @JavascriptInterface
    public String supports(final String nativeFeature) {
        boolean isSupported = false;
        // Answers with the strings "1" or "0"; any feature value not listed below leaves
        // isSupported false.
        switch (NativeFeature.fromString(nativeFeature)) {
            case STORE_PICTURE: {
                if (storageScorer.getScore() >= 2)
                    isSupported = true;
                break;
            }
            case INLINE_VIDEO:
            case CALENDAR: {
                isSupported = true;
                break;
            }
            case LOCATION: {
                // Location counts as supported only while a location is currently cached, matching
                // when getLocation returns data.
                if (LocationProvider.getInstance(contextRef.get()).currentLocation() != null)
                    isSupported = true;
                break;
            }
            case TEL:
            case SMS: {
                DeviceInfoProvider provider = DeviceInfoProvider.getInstance(contextRef.get());
                if (provider.hasTelephony())
                    isSupported = true;
                break;
            }
        }
        return isSupported ? "1" : "0";
    }

    @JavascriptInterface
    public void click(String position) {
        AdLogger.info("VponNativeBridgeImpl", position);
        try {
            // Expects {"position":{"x":…,"y":…}}; getString also accepts numbers, passing them on
            // as their string form.
            JSONObject json = new JSONObject(position);
            JSONObject posJson = json.getJSONObject("position");
            String x = posJson.getString("x");
            String y = posJson.getString("y");
            controller.recordClick(x, y);
        } catch (JSONException ignored) {
            // Any parse failure still records the click, without coordinates.
            controller.recordClick("-1", "-1");
        }
        // Runs for both the parsed and the fallback click.
        controller.onClickHandled();
    }


    @JavascriptInterface
    public void expand(String url) {
        // Dummy
    }

    @JavascriptInterface
    public String getDefaultPosition() {
        // Dummy
        return null;
    }

    @JavascriptInterface
    public String getMaxSize() {
        // Dummy
        return null;
    }

    @JavascriptInterface
    public void resize() {
        // Dummy
    }

    @JavascriptInterface
    public void unload() {
        // Dummy
    }
}
