/*
 * Serves as a JavaScript bridge through which ad content in a WebView stores resize and expand
 * geometry, reads screen size, and triggers resize, expand, close and unload actions on a host
 * Callback. The setters create each properties object lazily and merge incoming JSON key by key.
 * The getters serialize those objects back to JSON, or return an empty string while unset. Each
 * action method reads the stored properties and forwards them to the callback, doing nothing while
 * no callback is set. destroy drops properties, callback and metrics.
 */
package com.evlerio.imadsdk.engage.view;

import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

import com.evlerio.imadsdk.internal.annotation.Keep;
import com.evlerio.imadsdk.internal.util.DensityUtils;
import com.evlerio.imadsdk.internal.util.JsonUtils;
import com.evlerio.imadsdk.engage.EngageAdConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class EngageAdJsInterface {

    /**
     * Stays null until setResizeProperties receives parseable JSON, and both resize and close need
     * it.
     */
    public ResizeProperties resizeProps;
    public ExpandProperties expandProps;
    public EngageAdConfiguration configuration;
    public DisplayMetrics displayMetrics;

    public static class ResizeProperties {
        public double width;
        public double height;
        public double offsetX;
        public double offsetY;
        public boolean allowOffscreen;

        /**
         * The value -1 marks a field as unset. resize and close refuse to act while any of width,
         * height or the offsets is negative, while allowOffscreen is stored but never checked.
         */
        ResizeProperties() {
            width = -1;
            height = -1;
            offsetX = -1;
            offsetY = -1;
            allowOffscreen = false;
        }
    }

    public static class ExpandProperties {

        public double width;
        public double height;

        /**
         * Expand properties
         */
        ExpandProperties() {
            // Unlike resize properties, these default to 0, so expand can run with a zero size.
            width = 0;
            height = 0;
        }
    }

    public interface Callback {
        void adLoaded();
        void adUnloaded();
        void resize(double width, double height, double offsetX, double offsetY);
        void expand(double width, double height);
        void expandWithTransition(double width, double height);
        void close(double width, double height, double offsetX, double offsetY);
        int getScreenHeight();
        int getStatusBarHeight();
        int getTitleBarHeight();
    }

    /**
     * Stays null until setCallback is called, and each action and notification method checks it
     * before use.
     */
    public Callback callback;


    public EngageAdJsInterface(DisplayMetrics metrics, EngageAdConfiguration configuration) {
        resizeProps = null;
        expandProps = null;
        callback = null;
        this.displayMetrics = metrics;
        this.configuration = configuration;
    }

    @JavascriptInterface
    public void adLoaded() {
        if (callback != null) {
            callback.adLoaded();
        }
    }

    @JavascriptInterface
    public void setResizeProperties(String jsonProps) {
        // When parsing yields null the call is ignored and any earlier properties stay unchanged.
        JSONObject json = JsonUtils.parse(jsonProps);
        if (json == null)
            return;

        if (resizeProps == null)
            resizeProps = new ResizeProperties();

        // optDouble falls back to the current value for a missing or non-numeric key, so updates
        // merge. For example, sending {"width":300} after a full set changes only width, while the
        // other fields keep their values or the -1 default.
        resizeProps.width = json.optDouble("width", resizeProps.width);
        resizeProps.height = json.optDouble("height", resizeProps.height);
        resizeProps.offsetX = json.optDouble("offsetX", resizeProps.offsetX);
        resizeProps.offsetY = json.optDouble("offsetY", resizeProps.offsetY);
        resizeProps.allowOffscreen = json.optBoolean("allowOffscreen", resizeProps.allowOffscreen);
    }

    @JavascriptInterface
    public void setExpandProperties(String jsonProps) {
        JSONObject json = JsonUtils.parse(jsonProps);
        if (json == null)
            return;

        if (expandProps == null)
            expandProps = new ExpandProperties();

        expandProps.width = json.optDouble("width", expandProps.width);
        expandProps.height = json.optDouble("height", expandProps.height);
    }

    @JavascriptInterface
    public String getResizeProperties() {
        // Returns an empty string rather than JSON when no resize properties were ever set.
        if (resizeProps == null)
            return "";

        JSONObject json = new JSONObject();

        try {
            json.put("width", resizeProps.width);
            json.put("height", resizeProps.height);
            json.put("offsetX", resizeProps.offsetX);
            json.put("offsetY", resizeProps.offsetY);
            json.put("allowOffscreen", resizeProps.allowOffscreen);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonUtils.toJsonString(json);
    }

    @JavascriptInterface
    public String getExpandProperties() {
        if (expandProps == null)
            return "";

        JSONObject json = new JSONObject();

        try {
            json.put("width", expandProps.width);
            json.put("height", expandProps.height);
            // Reports isModal as true in every case, since there is no stored field for it.
            json.put("isModal", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonUtils.toJsonString(json);
    }

    @JavascriptInterface
    public String getScreenSize() {
        // display metrics width and height are in PIXELS, not DPI. need to convert to density pixels for javascript
        double displayW = DensityUtils.getScreenWidthDp(displayMetrics);
        // Height starts as the host's screen height in pixels converted to dp, so getScreenSize
        // expects the callback to be set by this point.
        double displayH = DensityUtils.pxToDp(callback.getScreenHeight(), displayMetrics);

        if(configuration != null && configuration.getAvailableAre() != null) {
            // When the configuration supplies an available-area rectangle, its pixel height and
            // width replace the whole-screen values.
            displayH = DensityUtils.pxToDp(configuration.getAvailableAre().bottom - configuration.getAvailableAre().top, displayMetrics);
            displayW = DensityUtils.pxToDp(configuration.getAvailableAre().right - configuration.getAvailableAre().left, displayMetrics);
        }

        JSONObject result = new JSONObject();
        try {

            result.put("width", displayW);
            result.put("height", displayH);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonUtils.toJsonString(result);
    }

    @JavascriptInterface
    public String getMaxSize() {
        // The maximum size reported is identical to the screen size.
        return getScreenSize();
    }

    @JavascriptInterface
    public void resize() {
        if (resizeProps == null) {
            return;
        }

        // Any unset field (still -1) or negative value makes the call do nothing.
        if (resizeProps.width < 0 || resizeProps.height < 0 ||
            resizeProps.offsetX < 0 || resizeProps.offsetY < 0) {
            return;
        }

        if (callback != null) {
            callback.resize(resizeProps.width, resizeProps.height, resizeProps.offsetX, resizeProps.offsetY);
        }
    }

    @JavascriptInterface
    public void expand() {
        // Width and height come from the expand properties, or else from the resize properties.
        // Both stay 0 if neither was set.
        double width = 0, height = 0;
        // Expand properties win whenever they exist, even if their size is 0. Resize properties
        // are used only when no expand properties have ever been set, and they may still hold -1.
        if (expandProps != null) {
            width = expandProps.width;
            height = expandProps.height;
        } else if (resizeProps != null) {
            width = resizeProps.width;
            height = resizeProps.height;
        }

        if (callback != null) {
            callback.expand(width, height);
        }
    }

    @JavascriptInterface
    public void expandWithTransition() {
        // Picks the size the same way expand does, differing only in which callback method
        // receives it.
        double width = 0, height = 0;
        if (expandProps != null) {
            width = expandProps.width;
            height = expandProps.height;
        } else if (resizeProps != null) {
            width = resizeProps.width;
            height = resizeProps.height;
        }

        if (callback != null) {
            callback.expandWithTransition(width, height);
        }
    }

    @JavascriptInterface
    public void close() {
        // Close reuses the resize geometry and applies the same checks, so it does nothing until a
        // complete, non-negative resize set exists.
        if (resizeProps == null)
            return;

        if (resizeProps.width < 0 || resizeProps.height < 0 ||
            resizeProps.offsetX < 0 || resizeProps.offsetY < 0) {
            return;
        }

        if (callback != null) {
            callback.close(resizeProps.width, resizeProps.height, resizeProps.offsetX, resizeProps.offsetY);
        }
    }

    @JavascriptInterface
    public void unload() {
        if (callback != null) {
            callback.adUnloaded();
        }
    }

    @JavascriptInterface
    public boolean checkNotch() {
        // always reports that there is no notch
        return false;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The configuration reference is kept. After this call the action methods do nothing because
     * callback is null.
     */
    public void destroy() {
        resizeProps = null;
        expandProps = null;
        callback = null;
        displayMetrics = null;
    }

}
