/*
 * Fetches an ad in two HTTP steps through a shared Volley queue and hands the result to a
 * listener, either as a web view or as native ad data. fetchAd sends a GET to the request URL,
 * cuts the JSON object out of the reply, parses it into a TResponse and takes the resource URL of
 * the first fodder entry. A second GET loads that resource, and its body is searched for a JSON
 * payload between the native tags. If the payload parses, the listener gets an AdBrokerNative
 * wrapper; otherwise the body is shown in a WebViewAd added to the AdBrokerView container. The
 * request URL and listener are read when the replies arrive, and the parsed response, raw reply,
 * ad type and native data stay in fields for the getters and the static tracking helpers.
 */
package soldelia.ad.AdBroker;

import android.content.Context;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import soldelia.ad.AdBroker.dto.TFodder;
import soldelia.ad.AdBroker.dto.TNativeAd;
import soldelia.ad.AdBroker.dto.TResponse;
import soldelia.ad.ui.AdBrokerView;
import soldelia.ad.ui.WebViewAd;
import soldelia.ad.util.TUtil;

public class AdBroker {
    public static final String GOOGLE_PLAY_PREFIX = "play.google.com/store/apps/details?id";
    public static final int IMPRESSION_THREADHOLD = 1000;
    public static final String MARKET_PREFIX = "market://details?id";
    public static final String NATIVE_TAG_PREFFIX = "<!--NWABN";
    public static final String NATIVE_TAG_SUFFIX = "NWABN-->";
    /**
     * Filled by sendAdBrokerCallback with oid, cid, loc, aver and soid in that order, plus the
     * text of a Math.random() value as the last query fragment, so each ping URL differs from the
     * one before.
     */
    public static final String PING_URL_PATTERN = "http://ping.example/p?oid=%1$s&cid=%2$s&loc=%3$s&aver=%4$s&soid=%5$s&k=&t=&r=&s=&%6$s";
    public static final String TAG = "AdBroker";
    /**
     * Placeholder in the resource body that is replaced by the first fodder entry's link-to value,
     * or by an empty string when that value is null.
     */
    public static final String TAG_CLICK_URL = "%%clickURL%%";
    /**
     * Stays null until the resource body has arrived and been classified as a web or native ad.
     */
    public AdType mAdType;
    public String mAdBrokerResponseStr;
    public String mReqUrl;
    public OnBannerAdListener mOnBannerAdListener;
    /**
     * Last parsed response; the tracking helpers read cid, oid, soid, aver and loc from it.
     */
    public TResponse mAdBrokerResponse;
    public TNativeAd mNativeAdDataObj;
    /**
     * Replaced by a new container on every valid fetchAd call.
     */
    public AdBrokerView mAdBrokerContainer;
    public Context mContext;

    public enum AdType {
        WEB_AD,
        NATIVE
    }

    /**
     * Every call site checks for a null listener first, so if none is set, events are dropped
     * without any error.
     */
    public interface OnBannerAdListener {
        void onAdClicked();

        void onAdRendered(AdType adType);

        void onError(String str, AdError adError);

        void onImpressionCounted();

        void onNativeAdLoaded(AdType adType, AdBrokerNative adBrokerNative);

        void onWebAdLoaded(AdType adType, ViewGroup viewGroup);
    }

    public AdBroker(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the container at once, before any reply; it stays empty until a web ad is added or
     * the caller registers a native view. With a null context or a null or empty request URL, it
     * reports an invalid request and returns null.
     */
    public AdBrokerView fetchAd() {
        if (!(this.mContext == null || this.mReqUrl == null || this.mReqUrl.length() == 0)) {
            TUtil.log(TAG, "     mReqUrl >>>>>> " + this.mReqUrl);
            this.mAdBrokerContainer = new AdBrokerView(this.mContext, this);
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A null reply is reported as an internal error; if the context is null when
                    // the reply arrives, nothing is reported.
                    if (response == null) {
                        OnBannerAdListener onBannerAdListener = mOnBannerAdListener;
                        if (onBannerAdListener != null) {
                            onBannerAdListener.onError(mReqUrl, AdError.errorInternalError());
                        }
                    } else if (mContext != null) {
                        mAdBrokerResponseStr = response;
                        TUtil.log(TAG, "REPSONSE  >>> " + response);
                        // May be null when the reply has no braces; Gson returns null for null
                        // input, so that case ends in the internal-error branch below.
                        String resultJson = extractJsonStrFromResponse(response);
                        try {
                            mAdBrokerResponse = new Gson().fromJson(resultJson, TResponse.class);
                            // Only the first fodder entry is used; a null response or a null or
                            // empty fodder list counts as an internal error.
                            if (mAdBrokerResponse != null && mAdBrokerResponse.getFodder() != null
                                    && mAdBrokerResponse.getFodder().size() != 0) {
                                String resourceUrl = ((TFodder) mAdBrokerResponse.getFodder().get(0)).getResourceUrl();
                                TUtil.log(TAG, "resource_url >>> " + resourceUrl);
                                // An empty resource URL counts as no fill: the listener gets
                                // errorNoFill and a tracking ping is sent with the response's
                                // identifiers.
                                if (TUtil.isNullOrEmpty(resourceUrl)) {
                                    OnBannerAdListener onBannerAdListener = mOnBannerAdListener;
                                    if (onBannerAdListener != null) {
                                        onBannerAdListener.onError(mReqUrl, AdError.errorNoFill());
                                    }
                                    sendTrackikng_NoFill(mContext, mAdBrokerResponse);
                                } else {
                                    final String linkTo = ((TFodder) mAdBrokerResponse.getFodder().get(0)).getLinkTo();
                                    Response.Listener<String> resourceListener = new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String finalUrl) {
                                            if (finalUrl != null && mContext != null) {
                                                finalUrl = finalUrl.replace(TAG_CLICK_URL, linkTo == null ? "" : linkTo);
                                                // A native ad is delivered as JSON embedded between the native tags
                                                int startIndex = finalUrl.indexOf(NATIVE_TAG_PREFFIX);
                                                // lastIndexOf keeps the suffix search from stopping
                                                // at an earlier copy of the suffix inside the
                                                // payload.
                                                int endIndex = finalUrl.lastIndexOf(NATIVE_TAG_SUFFIX);
                                                TNativeAd nativeAdDataObj = null;
                                                if (startIndex != -1 && endIndex != -1) {
                                                    // The prefix is 9 characters long, so for a body
                                                    // "<!--NWABN{\"title\":\"A\"}NWABN-->" the start
                                                    // index is 0 and the substring runs from 9 to the
                                                    // suffix, giving {"title":"A"}.
                                                    String nativeAdJsonString = TUtil.fixEncodingUnicode(
                                                            finalUrl.substring(startIndex + NATIVE_TAG_PREFFIX.length(), endIndex));
                                                    try {
                                                        nativeAdDataObj = new Gson().fromJson(nativeAdJsonString, TNativeAd.class);
                                                    } catch (JsonSyntaxException e) {
                                                        // A payload that does not parse leaves
                                                        // nativeAdDataObj null, so the body falls back to
                                                        // being shown as a web ad.
                                                        e.printStackTrace();
                                                    }
                                                }
                                                mNativeAdDataObj = nativeAdDataObj;
                                                if (mNativeAdDataObj == null) {
                                                    mAdType = AdType.WEB_AD;
                                                    WebViewAd webViewAd = new WebViewAd(mContext);
                                                    webViewAd.setAdKey(mReqUrl);
                                                    webViewAd.setAdListener(mOnBannerAdListener);
                                                    // The WebView gets the resource body fetched here,
                                                    // with its click URL filled in.
                                                    webViewAd.showAd(finalUrl);
                                                    // The web view is added before onWebAdLoaded, so the
                                                    // container handed to the listener already holds it.
                                                    mAdBrokerContainer.addView(webViewAd);
                                                    OnBannerAdListener onBannerAdListener = mOnBannerAdListener;
                                                    if (onBannerAdListener != null) {
                                                        onBannerAdListener.onWebAdLoaded(AdType.WEB_AD, mAdBrokerContainer);
                                                    }
                                                } else {
                                                    mAdType = AdType.NATIVE;
                                                    // No view is added to the container here; the caller
                                                    // must build one and pass it to
                                                    // registerViewForInteraction.
                                                    AdBrokerNative adBrokerNative = new AdBrokerNative(mNativeAdDataObj, mAdBrokerContainer);
                                                    adBrokerNative.setOnBannerAdListener(mOnBannerAdListener);
                                                    OnBannerAdListener onBannerAdListener = mOnBannerAdListener;
                                                    if (onBannerAdListener != null) {
                                                        onBannerAdListener.onNativeAdLoaded(AdType.NATIVE, adBrokerNative);
                                                    }
                                                }
                                            }
                                        }
                                    };
                                    // Method 0 is a GET in Volley; a failure of this second
                                    // request is reported as a network error, just like a failure
                                    // of the first.
                                    VolleySingleton.getInstance(mContext).addToRequestQueue(new StringRequest(0, resourceUrl, resourceListener, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            OnBannerAdListener onBannerAdListener = mOnBannerAdListener;
                                            if (onBannerAdListener != null) {
                                                onBannerAdListener.onError(mReqUrl, AdError.errorNetworkError());
                                            }
                                        }
                                    }));
                                }
                            } else {
                                OnBannerAdListener onBannerAdListener = mOnBannerAdListener;
                                if (onBannerAdListener != null) {
                                    onBannerAdListener.onError(mReqUrl, AdError.errorInternalError());
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            OnBannerAdListener onBannerAdListener = mOnBannerAdListener;
                            if (onBannerAdListener != null) {
                                onBannerAdListener.onError(mReqUrl, AdError.errorInternalError());
                            }
                            e.printStackTrace();
                        }
                    }
                }
            };
            VolleySingleton.getInstance(this.mContext).addToRequestQueue(new StringRequest(0, this.mReqUrl, listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    OnBannerAdListener onBannerAdListener = mOnBannerAdListener;
                    if (onBannerAdListener != null) {
                        onBannerAdListener.onError(mReqUrl, AdError.errorNetworkError());
                    }
                }
            }));
            return this.mAdBrokerContainer;
        }
        OnBannerAdListener onBannerAdListener = this.mOnBannerAdListener;
        if (onBannerAdListener != null) {
            onBannerAdListener.onError(this.mReqUrl, AdError.errorInvalidRequest());
        }
        return null;
    }

    /**
     * Keeps the text from the first '{' to the last '}', both included, so any text around the
     * object is dropped; for example "cb({\"a\":1});" gives {"a":1}. Returns null if either brace
     * is missing.
     */
    public static String extractJsonStrFromResponse(String httpResponse) {
        if (httpResponse == null) {
            return null;
        }
        int startIndex = httpResponse.indexOf("{");
        int lastIndex = httpResponse.lastIndexOf("}");
        if (startIndex < 0 || lastIndex < 0) {
            return null;
        }
        return httpResponse.substring(startIndex, lastIndex + 1);
    }

    public TResponse getAdBrokerResponse() {
        return this.mAdBrokerResponse;
    }

    public String getAdBrokerResponseStr() {
        return this.mAdBrokerResponseStr;
    }

    /**
     * The ad key is the request URL, the same value that setAdKey stores.
     */
    public String getAdKey() {
        return this.mReqUrl;
    }

    public AdType getAdType() {
        return this.mAdType;
    }

    public TNativeAd getNativeAdDataObj() {
        return this.mNativeAdDataObj;
    }

    public OnBannerAdListener getOnBannerAdListener() {
        return this.mOnBannerAdListener;
    }

    /**
     * Turns each identifier into a string with null2Str and sends a GET ping only when all five
     * are non-empty; otherwise it logs and returns. The reply body is ignored, and a failed
     * request is only logged.
     */
    public static void sendAdBrokerCallback(Context context, TResponse adBrokerResponse) {
        if (adBrokerResponse == null) {
            return;
        }
        String Cid = TUtil.null2Str(adBrokerResponse.getCid());
        String Oid = TUtil.null2Str(adBrokerResponse.getOid());
        String Soid = TUtil.null2Str(adBrokerResponse.getSoid());
        String AdsSize = TUtil.null2Str(adBrokerResponse.getAver());
        String Loc = TUtil.null2Str(adBrokerResponse.getLoc());
        if (Cid.length() == 0 || Oid.length() == 0 || Soid.length() == 0 || AdsSize.length() == 0 || Loc.length() == 0) {
            TUtil.log(TAG, "Error :: not enough data for sending log to server");
            return;
        }
        String url = String.format(PING_URL_PATTERN, Oid, Cid, Loc, AdsSize, Soid, "" + Math.random());
        TUtil.log(TAG, "Sending Ad event log >>> " + url);
        StringRequest strReq = new StringRequest(0, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TUtil.log(TAG, "Error :: request Error when sending log to server");
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(strReq);
    }

    /**
     * Sends the same ping as sendTracking_Impression; the URL built by sendAdBrokerCallback has no
     * field that tells the two events apart.
     */
    public static void sendTrackikng_NoFill(Context context, TResponse adBrokerResponse) {
        TUtil.log(TAG, "Start to send NO_FILL");
        sendAdBrokerCallback(context, adBrokerResponse);
    }

    public static void sendTracking_Impression(Context context, TResponse adBrokerResponse) {
        TUtil.log(TAG, "Start to send IMPRESSION");
        sendAdBrokerCallback(context, adBrokerResponse);
    }

    public void setAdKey(String reqUrl) {
        this.mReqUrl = reqUrl;
        TUtil.log(TAG, "AdKey(reqUrl) >>> " + reqUrl);
    }

    public void setOnBannerAdListener(OnBannerAdListener listener) {
        this.mOnBannerAdListener = listener;
    }

    /**
     * Same as the one-argument constructor followed by setAdKey, except that nothing is logged.
     */
    public AdBroker(Context mContext, String mReqUrl) {
        this(mContext);
        this.mReqUrl = mReqUrl;
    }
}
