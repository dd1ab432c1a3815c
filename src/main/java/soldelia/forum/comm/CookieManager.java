/*
 * Keeps forum cookies in two SharedPreferences files keyed by cookie name. One holds the short
 * "name=value" text sent on requests, and the other holds the whole Set-Cookie line, whose expires
 * attribute decides expiry. storeCookies fills both from a response when the host ends in
 * .forum.example. For such hosts, setCookies first drops entries whose value is "deleted" or that
 * have expired, then joins the rest into the Cookie header. addCookie and getCookie write and read
 * single values with URL encoding, the short entries can be copied into the WebView cookie store,
 * and most methods are synchronized on one lazily built shared instance.
 */
package soldelia.forum.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.util.TUtil;

/**
 * Serializable, though the cookies themselves live in the static preference files, not in instance
 * fields.
 */
public class CookieManager implements Serializable {

    /**
     * Created on the first getInstance call. The constructor is also public, and each construction
     * runs the dfp_seg_ids check again.
     */
    public static CookieManager instance = null;
    public static final String COOKIE_NAME_DFP_SEG_IDS = "dfp_seg_ids";

    /**
     * Opened lazily by getListOfCookiesInFile; maps each cookie name to "name=value".
     */
    public static SharedPreferences _listOfCookiesInFile = null;
    /**
     * Opened lazily by getListOfFullCookiesInFile; maps each cookie name to the full Set-Cookie
     * line with its attributes.
     */
    public static SharedPreferences _listOfFullCookiesInFile = null;
    /**
     * A stored value equal to this, ignoring case, marks a cookie for removal by
     * clearAllDeletedCookiesInStore.
     */
    public static final String COOKIE_DELETED = "deleted";

    /**
     * Patterns tried in order by isExpiredByCookieKey; the first one that parses the expires value
     * wins.
     */
    public List<String> dateformatStrings = null;

    public CookieManager() {
        // The patterns are a two-digit year with dashes, a four-digit year with spaces, then a
        // four-digit year with dashes. They are parsed with Locale.US so English day and month
        // names match.
        this.dateformatStrings = Arrays.asList(
                "EEE, dd-MMM-yy HH:mm:ss z"
                , "EEE, dd MMM yyyy HH:mm:ss z"
                , "EEE, dd-MMM-yyyy HH:mm:ss z"
        );
        synchronized (this) {
            try {
                // A dfp_seg_ids entry with no full Set-Cookie line, such as one written only by
                // addCookie, is dropped from the short store whenever an instance is built. An
                // entry that came from a response stays.
                if(!getListOfFullCookiesInFile().contains(COOKIE_NAME_DFP_SEG_IDS)) {
                    SharedPreferences.Editor editor = getListOfCookiesInFile().edit();
                    if (editor != null) {
                        editor.remove(COOKIE_NAME_DFP_SEG_IDS);
                        editor.apply();
                        Log.w("Cookie", "adhocFix_removeCookieDfpSegIdsIfApplicable() done");
                    }
                }
            } catch (Exception e) {
                TUtil.printException(e);
            }
        }
    }

    public synchronized static CookieManager getInstance() {
        if(instance == null) {
            instance = new CookieManager();
        }

        return instance;
    }

    /**
     * Stores the URL-encoded value as "key=value" under key, in the short store only, so
     * isExpiredByCookieKey finds no attributes and never treats it as expired. addCookie("a", "x
     * y") stores "a=x+y", which getCookie decodes back to "x y".
     */
    public synchronized void addCookie(@NonNull String key, String value) {
        if(key == null) {
            return;
        }

        SharedPreferences.Editor editor = getListOfCookiesInFile().edit();
        if (editor != null) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch(UnsupportedEncodingException e) {
                TUtil.printException(e);
            }
            editor.putString(key, String.format("%s=%s", key, value));
            editor.apply();
        }
    }

    /**
     * Scans the short entries and removes a cookie from both stores when its value is "deleted" in
     * any case or its full line has expired. All removals are applied together after the scan.
     */
    public final synchronized void clearAllDeletedCookiesInStore() {
        Collection<String> rawCookies = getCookieStore();

        if (rawCookies != null) {
            SharedPreferences.Editor listOfCookies = getListOfCookiesInFile().edit();
            SharedPreferences.Editor listOfFullCookies = getListOfFullCookiesInFile().edit();
            if (listOfCookies != null && listOfFullCookies != null) {
                for (String sCookie : rawCookies) {
                    if (sCookie != null && sCookie.contains("=")) {
                        // Splits on the first '=' only, so a value such as "a=b" stays whole. The
                        // name before it is used as the preference key, which matches how
                        // storeCookies and addCookie key their entries.
                        String[] pair = sCookie.split("=", 2);
                        if (pair != null && pair.length == 2) {
                            String cookieKey = pair[0];
                            String cookieValue = pair[1];
                            if(COOKIE_DELETED.equalsIgnoreCase(cookieValue)) {
                                listOfCookies.remove(cookieKey);
                                listOfFullCookies.remove(cookieKey);
                                TUtil.logError("Cookie", String.format("clearAllDeletedCookiesInStore(DELETED) removed cookie[%s]", sCookie));
                            } else if (isExpiredByCookieKey(cookieKey)) {
                                listOfCookies.remove(cookieKey);
                                listOfFullCookies.remove(cookieKey);
                                TUtil.logError("Cookie", String.format("clearAllDeletedCookiesInStore(EXPIRES) removed cookie[%s]", sCookie));
                            }
                        }
                    }
                }
                listOfCookies.apply();
                listOfFullCookies.apply();
            }
        }
    }

    /**
     * Removes a fixed set of member and session cookie names from both stores; other cookies
     * remain.
     */
    public synchronized void clearMemberCookieInStore() {
        SharedPreferences.Editor listOfCookies = getListOfCookiesInFile().edit();
        SharedPreferences.Editor listOfFullCookies = getListOfFullCookiesInFile().edit();
        if (listOfCookies != null) {
            listOfCookies.remove("cdb_sid");
            listOfCookies.remove("cdb_msid");
            listOfCookies.remove("cdb_auth");
            listOfCookies.remove("cdb_visitedfid");
            listOfCookies.remove("onlinedetail");
            listOfCookies.remove("nwu");
            listOfCookies.apply();
        }

        if (listOfFullCookies != null) {
            listOfFullCookies.remove("cdb_sid");
            listOfFullCookies.remove("cdb_msid");
            listOfFullCookies.remove("cdb_auth");
            listOfFullCookies.remove("cdb_visitedfid");
            listOfFullCookies.remove("onlinedetail");
            listOfFullCookies.remove("nwu");
            listOfFullCookies.apply();
        }
    }

    /**
     * Empties both stores, including entries written by addCookie.
     */
    public synchronized void clearStore() {
        SharedPreferences.Editor listOfCookies = getListOfCookiesInFile().edit();
        listOfCookies.clear().apply();

        SharedPreferences.Editor listOfFullCookies = getListOfFullCookiesInFile().edit();
        listOfFullCookies.clear().apply();
    }

    /**
     * Copies each short "name=value" entry into the WebView cookie store for the .forum.example
     * domain. Unlike most methods here, it takes no lock.
     */
    public void formatAppCookiesAndSetInAndroidCookieManager() {
        android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
        Collection<String> appCookies = this.getCookieStore();

        for(String aCookie : appCookies) {
            webCookies.setCookie(".forum.example", aCookie);
        }
    }

    /**
     * Looks the value up with getCookieRawValue and URL-decodes it, so a '+' becomes a space. A
     * null result means no entry has that name.
     */
    public synchronized String getCookie(String key) {
        String cookie = getCookieRawValue(key);

        if(cookie != null) {
            try {
                cookie = URLDecoder.decode(cookie, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                TUtil.printException(e);
            } catch (IllegalArgumentException e) {
                // A '%' that starts no escape, e.g. "50%", leaves the value as it is stored.
                TUtil.printException(e);
            }
        }

        TUtil.printMessage("Cookie", String.format("getCookie(%s): found=%s", key, cookie != null));
        return cookie;
    }

    /**
     * Scans entries in the map's iteration order and returns the text after the first '=' of the
     * first entry whose name matches exactly. For "sid=a=b" and key "sid" the result is "a=b". An
     * exception during the scan is printed and null is returned.
     */
    public synchronized String getCookieRawValue(String key) {
        Collection<String> rawCookies = getCookieStore();
        String cookie = null;

        if(rawCookies != null) {
            try {
                for (String sCookie : rawCookies) {
                    if(sCookie != null && sCookie.trim().contains("=")) {
                        String[] pair = sCookie.split("=", 2);
                        if(pair != null && pair.length == 2) {
                            if (pair[0] != null && pair[0].equals(key)) {
                                cookie = pair[1];
                                break;
                            }
                        } else if(pair != null && pair.length > 0) {
                            if (pair[0] != null && pair[0].equals(key)) {
                                cookie = pair[0];
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                TUtil.printException(e);
            }
        }

        return cookie;
    }

    /**
     * Returns the short "name=value" strings in no set order. The cast holds because every write
     * in this class uses putString.
     */
    public synchronized Collection<String> getCookieStore() {
        return (Collection<String>) getListOfCookiesInFile().getAll().values();
    }

    /**
     * Opens the file on first use and reuses the same handle after that.
     */
    public final synchronized SharedPreferences getListOfCookiesInFile() {
        if(_listOfCookiesInFile == null) {
            _listOfCookiesInFile = BaseApplication.getAppContext().getSharedPreferences("CookieManager", Context.MODE_MULTI_PROCESS);
        }

        return _listOfCookiesInFile;
    }

    public final synchronized SharedPreferences getListOfFullCookiesInFile() {
        if(_listOfFullCookiesInFile == null) {
            _listOfFullCookiesInFile = BaseApplication.getAppContext().getSharedPreferences("CookieManagerFull", Context.MODE_MULTI_PROCESS);
        }

        return _listOfFullCookiesInFile;
    }

    @Override
    public String toString() {
        return getListOfCookiesInFile().getAll().values().toString();
    }

    /**
     * Reads the full Set-Cookie line for the name, finds the first attribute that starts with
     * "expires=" (after trimming, in any case) and parses its value with each pattern in turn. The
     * cookie counts as expired when no pattern parses the value or the current time is after it.
     * With no full line, no expires attribute, or an exception, it counts as not expired.
     */
    public final boolean isExpiredByCookieKey(String keyInSharePerferenceEntry) {

        boolean isExpired = false;
        String expires = null;
        try {
            if (!TextUtils.isEmpty(keyInSharePerferenceEntry)) {
                String fullCookieInPersistedStorage = getListOfFullCookiesInFile().getString(keyInSharePerferenceEntry, null);

                if (fullCookieInPersistedStorage != null && fullCookieInPersistedStorage.length() > 0) {
                    String[] attributes = fullCookieInPersistedStorage.split(";");
                    if (attributes != null && attributes.length > 0) {
                        boolean isExpiredDateValid = true;
                        for (String oneAttribute : attributes) {
                            if (oneAttribute != null && oneAttribute.trim().toLowerCase().startsWith("expires=")) {
                                // An empty value, as in "expires=", parses with no pattern and so
                                // marks the cookie expired.
                                String[] pair = oneAttribute.split("=", 2);
                                if (pair.length > 1) {
                                    expires = pair[1];
                                }

                                if (expires != null) {
                                    Date now = new Date();
                                    Date parsedDate = null;
                                    for (String dateformatString : this.dateformatStrings) {
                                        try {
                                            parsedDate = new SimpleDateFormat(dateformatString, Locale.US).parse(expires);
                                            break;
                                        } catch (ParseException e) {
                                            // try next format
                                        }
                                    }

                                    // A date equal to now still counts as valid; only a time
                                    // strictly in the past, or a failed parse, makes it invalid.
                                    isExpiredDateValid = parsedDate != null && now.compareTo(parsedDate) <= 0;
                                }

                                break;
                            }
                        }

                        isExpired = !isExpiredDateValid;
                    }
                }
            }
        } catch (Exception e) {
            TUtil.printException(e);
        }

        if (TUtil.isDebugging() && isExpired) {
            Log.w("Cookie", String.format("isExpiredByCookieKey(%s): expires:[%s], %s", keyInSharePerferenceEntry, expires, isExpired));
        }
        return isExpired;
    }

    /**
     * Adds the stored cookies as one Cookie header, only for hosts ending in .forum.example; other
     * hosts get no Cookie header from here. As a request property, it must be set before the
     * connection is made.
     */
    public synchronized void setCookies(URLConnection url)
            throws java.io.IOException {
        String sHost = url.getURL().getHost();
        if (sHost.endsWith(".forum.example")) {
            clearAllDeletedCookiesInStore();

            // Entries are joined as "a=1; b=2; " with a trailing separator. With an empty store
            // the header is set to an empty string.
            StringBuilder sCookieStore = new StringBuilder();
            for (String cookie : getCookieStore()) {
                sCookieStore.append(cookie).append("; ");
            }
            url.setRequestProperty("Cookie", sCookieStore.toString());
        }
    }

    /**
     * Reads the response headers and records each Set-Cookie line when the host ends in
     * .forum.example. "sid=abc; path=/" stores "sid=abc" in the short store and the whole line in
     * the full store. A line with no '=' in its first part removes that name from both, and a
     * "sid=deleted" line is stored, then purged by the next clearAllDeletedCookiesInStore.
     */
    public synchronized void storeCookies(URLConnection url)
            throws java.io.IOException {
        String sHost = url.getURL().getHost();
        Map<String,List<String>> mapHeaders = url.getHeaderFields();
        SharedPreferences.Editor listOfCookies = getListOfCookiesInFile().edit();
        SharedPreferences.Editor listOfFullCookies = getListOfFullCookiesInFile().edit();

        if (sHost.endsWith(".forum.example")) {
            for (Map.Entry<String, List<String>> header : mapHeaders.entrySet()) {
                // Header names are case-insensitive: Android's connection finds any case, the JVM's
                // keeps the server's ("Set-cookie").
                if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    continue;
                }
                for (String sCookie : header.getValue()) {
                    String cookiePair = sCookie.split(";")[0];
                    String[] pair = cookiePair.split("=", 2);
                    String cookieKey = pair[0];
                    if(pair.length > 1) {
                        listOfCookies.putString(cookieKey, cookiePair);
                        listOfFullCookies.putString(cookieKey, sCookie);
                    } else {
                        listOfCookies.remove(cookieKey);
                        listOfFullCookies.remove(cookieKey);
                    }
                }
            }
        }

        // Both editors are applied even when the host didn't match; in that case they carry no
        // changes.
        listOfCookies.apply();
        listOfFullCookies.apply();
    }
}
