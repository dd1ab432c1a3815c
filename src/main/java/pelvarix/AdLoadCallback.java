/*
 * Handles the asynchronous VAST request. onResponse parses the body with parseVast and hands the
 * controller either a loaded VastAd or an error code; onFailure and failed parses both go through
 * fail. The parser walks the XML with a pull parser: it starts an ad at the VAST root, collects
 * child elements into it, groups verification scripts and parameters per Verification element, and
 * stops at the first closing Ad tag. Results reach the controller only when it is an
 * InReadBaseController.
 */
package pelvarix;

import com.evrerio.ads.VponAdRequest;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the ad server's VAST answer for an in-read controller, reads it into a VastAd and hands
 * it to the controller; an answer without a media file is no ad.
 */
public class AdLoadCallback<T> implements Callback<ResponseBody> {
    public final WebAdListener controller;

    public AdLoadCallback(WebAdListener controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        ResponseBody body = response.body();
        // A non-success status or a missing body counts as a network error, not as no fill.
        if (!response.isSuccessful() || body == null) {
            fail(VponAdRequest.VponErrorCode.NETWORK_ERROR);
            return;
        }
        VastAd ad;
        try {
            // parseVast returns null for a blank body, and read or parse errors are logged and
            // also leave a null ad.
            ad = parseVast(body.string());
        } catch (IOException | XmlPullParserException e) {
            AdLogger.error("AdLoadCallback", "bad VAST answer", e);
            ad = null;
        } finally {
            // Closes the body on every path, including a failed parse.
            body.close();
        }
        // An ad with no media file is reported as NO_FILL, the same as an empty answer.
        if (ad == null || ad.getFirstMediaFile() == null) {
            fail(VponAdRequest.VponErrorCode.NO_FILL);
            return;
        }
        if (controller instanceof InReadBaseController) {
            ((InReadBaseController) controller).onAdLoaded(ad);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        AdLogger.error("AdLoadCallback", "VAST request failed : " + t);
        fail(VponAdRequest.VponErrorCode.NETWORK_ERROR);
    }

    /**
     * Only an InReadBaseController is told; any other listener type gets no call.
     */
    public void fail(VponAdRequest.VponErrorCode errorCode) {
        if (controller instanceof InReadBaseController) {
            ((InReadBaseController) controller).onRequestFailed(errorCode);
        }
    }

    /**
     * Reads the first ad of a VAST document: impressions, error urls, tracking events, media
     * files, click-through (kept as the ad system the click opens) and verifications.
     */
    public static VastAd parseVast(String xml) throws XmlPullParserException, IOException {
        // Blank input gives null rather than a parser error.
        if (xml == null || xml.trim().isEmpty()) {
            return null;
        }
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        VastAd ad = null;
        String vendor = null;
        String params = "";
        List<String> scripts = new ArrayList<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // End tags are handled only after the VAST root has created the ad; before that they
            // are skipped.
            if (event == XmlPullParser.END_TAG && ad != null) {
                // Stops at the first closing Ad, so later Ad elements in the same document are
                // never read.
                if ("Ad".equals(parser.getName())) {
                    break;
                }
                if ("Verification".equals(parser.getName())) {
                    // Each closing Verification turns the collected vendor, parameters and scripts
                    // into one Creative and then resets them, so the next Verification starts
                    // empty. A missing vendor becomes an empty string.
                    ad.addAdParameter(new Creative(vendor == null ? "" : vendor, params, scripts));
                    scripts = new ArrayList<>();
                    params = "";
                    vendor = null;
                }
                continue;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("VAST".equals(name)) {
                String version = parser.getAttributeValue(null, "version");
                // A repeated VAST element reuses the existing ad and only overwrites its version.
                if (ad == null) {
                    ad = new VastAd();
                }
                ad.setVastVersion(version);
                continue;
            }
            // Elements that come before the VAST root are ignored.
            if (ad == null) {
                continue;
            }
            switch (name) {
                case "AdTitle":
                    ad.setAdTitle(text(parser));
                    break;
                case "Impression":
                    ad.addImpression(text(parser));
                    break;
                case "Error":
                    ad.addErrorUrl(text(parser));
                    break;
                case "Tracking": {
                    String type = parser.getAttributeValue(null, "event");
                    String offset = parser.getAttributeValue(null, "offset");
                    String url = text(parser);
                    // A tracking url is stored twice: with its event and offset, and in the plain
                    // url list.
                    ad.addTrackingEvent(type, offset, url);
                    ad.addTrackingUrl(url);
                    break;
                }
                case "MediaFile": {
                    String id = parser.getAttributeValue(null, "id");
                    String delivery = parser.getAttributeValue(null, "delivery");
                    String type = parser.getAttributeValue(null, "type");
                    // Width and height are joined by x, e.g. 640x360. A missing attribute is
                    // concatenated as the text null, e.g. nullx360.
                    String size = parser.getAttributeValue(null, "width") + "x" + parser.getAttributeValue(null, "height");
                    ad.addMediaFile(id, delivery, type, text(parser), size);
                    break;
                }
                case "ClickThrough":
                    // The click-through url is stored through setAdSystem.
                    ad.setAdSystem(text(parser));
                    break;
                case "Verification":
                    vendor = parser.getAttributeValue(null, "vendor");
                    break;
                case "JavaScriptResource":
                    // Scripts accumulate in the list until the next closing Verification consumes
                    // them.
                    scripts.add(text(parser));
                    break;
                case "VerificationParameters":
                    params = text(parser);
                    break;
                default:
                    break;
            }
        }
        return ad;
    }

    /**
     * Reads the text right after a start tag and joins consecutive TEXT and CDSECT events, so a
     * url split across them comes back whole. An element with no text gives an empty string.
     */
    public static String text(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder sb = new StringBuilder();
        // The event that ends the text run is consumed here, and the main loop's next() moves past
        // it, so the main loop never examines that event.
        int event = parser.next();
        while (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
            sb.append(parser.getText());
            event = parser.next();
        }
        // Trimmed so that whitespace and line breaks around a url in the XML are dropped.
        return sb.toString().trim();
    }
}
