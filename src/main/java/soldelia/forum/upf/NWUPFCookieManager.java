/*
 * Keeps HTTP cookies for URLConnection requests in two SharedPreferences files, one shared
 * instance per process. The basic file maps a cookie name to "name=value", and the full file maps
 * the same name to the whole Set-Cookie line so its expiry can be checked later. storeCookies
 * fills both files from a response. setCookies first purges entries marked deleted or expired and
 * then joins the basic values into the outgoing Cookie header. getCookie finds one value by name
 * and URL-decodes it.
 */
package soldelia.forum.upf;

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
 * Normal HTTP cookie (URLConnection):
 *
 * Set-Cookie -> stored as Name=Value
 *
 * Cookie -> Name1=Value1; Name2=Value2; ... so on
 *
 */

public class NWUPFCookieManager implements Serializable {

    /**
     * Created lazily by getInstance; being static, every caller shares the same manager and
     * therefore the same preference files.
     */
    public static NWUPFCookieManager sInstance;
    /**
     * Opened lazily by getListOfCookiesInFile and cached for the process; values are "name=value"
     * strings keyed by name.
     */
    public static SharedPreferences _listOfCookiesInFile;
    /**
     * Opened lazily by getListOfFullCookiesInFile; values are full Set-Cookie lines, read only by
     * isExpiredByCookieKey to find the expires attribute.
     */
    public static SharedPreferences _listOfFullCookiesInFile;
    /**
     * Compared case-insensitively against the part after the first '=' of a stored entry.
     */
    public static final String COOKIE_DELETED = "deleted"; // Cookie value marking a deleted cookie

    /**
     * Tried in this order with Locale.US, and the first pattern that parses an expires value is
     * used.
     */
    public List<String> dateformatStrings = Arrays.asList(
            "EEE, dd-MMM-yy HH:mm:ss z",
            "EEE, dd MMM yyyy HH:mm:ss z",
            "EEE, dd-MMM-yyyy HH:mm:ss z"
    );

    public static synchronized NWUPFCookieManager getInstance() {

        if (sInstance == null) {
            sInstance = new NWUPFCookieManager();
        }
        return sInstance;
    }

    /**
     * Writes only to the basic store, so a cookie added here has no full record and
     * isExpiredByCookieKey never reports it as expired.
     */
    public synchronized void addCookie(@NonNull String pKey, String pValue) {

        if (pKey == null) {
            return;
        }

		SharedPreferences.Editor editor = this.getListOfCookiesInFile().edit();

		if ( editor != null) {
            try {
                // The value is URL-encoded here, and getCookie decodes it on the way back out.
                pValue = URLEncoder.encode(pValue, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                TUtil.printException(e);
            }

            String _r = String.format("%s=%s", pKey, pValue);
            editor.putString(pKey, _r);
			editor.commit();

            TUtil.logError("NWUPFCookie", String.format("addCookie[%s]", pKey));
		}
    }

    /**
     * Walks every basic entry and removes it from both stores when its value is "deleted" or its
     * full record carries an expiry that has passed or cannot be parsed. All removals are
     * committed once, after the loop.
     */
    public final synchronized void clearAllDeletedCookiesInStore(){

        Collection<String> cookies = this.getCookieStore();

        if (cookies == null){
            return;
        }

        SharedPreferences.Editor	_basicEditor = this.getListOfCookiesInFile().edit();
        SharedPreferences.Editor	_fullEditor		= this.getListOfFullCookiesInFile().edit();

        if ((_basicEditor == null) || (_fullEditor == null)){
            return;
        }

        for(String item : cookies){

            if (item == null || !item.contains("=")){
                continue;
            }
            // Limit 2 keeps any '=' inside the value, so "a=b=c" gives key "a" and value "b=c".
            String[] _p = item.split("=", 2);
            if ((_p == null) || (_p.length != 2)){
                continue;
            }

            String _key = _p[0];

            if (COOKIE_DELETED.equalsIgnoreCase(_p[1])){
                _basicEditor.remove(_key);
                _fullEditor.remove(_key);
                TUtil.logError("NWUPFCookie", String.format("clearAllDeletedCookiesInStore(DELETED) removed cookie[%s]", item));
            }
            else{
                // An entry without a full record, or with no expires attribute, counts as not
                // expired and stays.
                if (isExpiredByCookieKey(_key)){
                    _basicEditor.remove(_key);
                    _fullEditor.remove(_key);
                    TUtil.logError("NWUPFCookie", String.format("clearAllDeletedCookiesInStore(EXPIRES) removed cookie[%s]", _key));
                }
            }
        }

        _basicEditor.commit();
        _fullEditor.commit();
    }

    /**
     * Both files are wiped, so no orphaned full records remain behind.
     */
    public synchronized void clearStore() {
		this.getListOfCookiesInFile().edit().clear().commit();
        this.getListOfFullCookiesInFile().edit().clear().commit();
    }

    /**
     * Decoding also applies to values stored raw by storeCookies, so a '+' in a server value comes
     * back as a space.
     */
    public synchronized String getCookie(String pKey) {

        String _r = this.getCookieRawValue(pKey);
        if (_r != null){
            try {
                _r = URLDecoder.decode(_r, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                TUtil.printException(e);
            }
        }
        return _r;
    }

    /**
     * Performs a linear scan over the basic values, matching the exact text before the first '='.
     * It returns null when nothing matches or the store is empty.
     */
    public synchronized String getCookieRawValue(String pKey) {

        Collection<String> _cookies = this.getCookieStore();
        if (_cookies == null) {
            return null;
        }

        for(String _s : _cookies) {

            if ((_s == null) || (_s.trim().contains("=") == false)) {
                continue;
            }
            String[] _p = _s.split("=", 2);

            if ((_p == null) || (_p.length != 2)) {
                if (_p != null && _p.length > 0) {
                    if (_p[0] != null && _p[0].equals(pKey)) {
                        return _p[0];
                    }
                }
                continue;
            }

            if ((_p[0] == null) || (_p[0].equals(pKey) == false)) {
                continue;
            }

            // This is the undecoded text after the first '=', and it may be empty for an entry
            // like "a=".
            return _p[1];
        }
        return null;
    }

    /**
     * The cast is unchecked and relies on every entry being written with putString, which the
     * methods of this class always do.
     */
    public synchronized Collection<String> getCookieStore() {
		return (Collection<String>) this.getListOfCookiesInFile().getAll().values();
    }

    public final synchronized SharedPreferences getListOfCookiesInFile() {

        if (_listOfCookiesInFile == null) {
            // The "-dev" suffix keeps cookies from debug runs in separate files from release ones.
            String filename = String.format("%s%s", "NwUPFCookieManager", (TUtil.isDebugging() ? "-dev" : ""));
            _listOfCookiesInFile = BaseApplication.getAppContext().getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
            TUtil.log("NWUPFCookie", String.format("init cookies store from SP[%s]", filename));
        }
        return _listOfCookiesInFile;
    }

    public final synchronized SharedPreferences getListOfFullCookiesInFile() {

        if (_listOfFullCookiesInFile == null) {
            String filename = String.format("%s%s", "NwUPFCookieManagerFull", (TUtil.isDebugging() ? "-dev" : ""));
            _listOfFullCookiesInFile = BaseApplication.getAppContext().getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        }
        return _listOfFullCookiesInFile;
    }

    /**
     * Finds the first ';'-separated attribute of the full record that starts with "expires=",
     * ignoring case and surrounding spaces, and parses its value. The result is true when that
     * date is in the past or cannot be parsed. It is false when there is no key, no record, or no
     * expires attribute, and any exception is logged and also yields false.
     */
    public final boolean isExpiredByCookieKey(String pKey) {

        boolean _r = false;
        String _expires = null;

        try {
            if (TextUtils.isEmpty(pKey) == false){
                String _full = this.getListOfFullCookiesInFile().getString(pKey, null);
                if ((_full != null) && (_full.length() > 0)){
                    String[] _partials = _full.split(";");
                    if ((_partials != null) && (_partials.length > 0)){
                        for (String _partial : _partials){
                            if ((_partial != null) && (_partial.trim().toLowerCase().startsWith("expires="))){
                                // Splitting on the untrimmed part is fine, because only the text
                                // after the first '=' is kept.
                                String[] _p = _partial.split("=", 2);
                                if ((_p != null) && (_p.length > 1)){
                                    _expires = _p[1];
                                }
                                break;
                            }
                        }
                    }
                }
            }

            if (_expires != null){
                Date _now = new Date();
                Date _date = null;

                for(String dateformat : this.dateformatStrings){
                    try {
                        // parse reads from the start of the text, and the first pattern that
                        // succeeds ends the loop with _date set.
                        _date = (new SimpleDateFormat(dateformat, Locale.US)).parse(_expires);
                        break;
                    }
                    catch (ParseException e) {
                        // try the next format
                    }
                }

                // An unparseable expiry date counts as expired
                if ((_date == null) || (_now.compareTo(_date) > 0)){
                    _r = true;
                }
            }
        }
        catch (Exception e) {
            TUtil.printException(e);
        }

        // Only expired results are actually written to the log.
        if (TUtil.isDebugging()){
            if (_r){
                Log.w("NWUPFCookie", String.format("isExpiredByCookieKey(%s): expires:[%s], %s", pKey, _expires, _r));
            }
            else{
                String.format("isExpiredByCookieKey(%s): expires:[%s], %s", pKey, _expires, _r);
            }
        }
        return _r;
    }

    /**
     * Purging first keeps deleted and expired cookies out of the header. The result looks like
     * "a=1; b=2; " with a trailing separator, and it is an empty string when the store is empty.
     */
    public synchronized void setCookies(URLConnection con) throws IOException {

        this.clearAllDeletedCookiesInStore();

        StringBuilder builder = new StringBuilder();
        for (String c : getCookieStore()){
            builder.append(c).append("; ");
        }
        con.setRequestProperty("Cookie", builder.toString());
        TUtil.printMessage("NWUPFCookie", "setCookies(): outgoing cookies set");
    }

    /**
     * For each Set-Cookie header, the part before the first ';' is stored as "name=value" and the
     * whole line is stored under the same name in the full store. A header whose first part has no
     * '=' removes that name from both stores instead.
     */
    public synchronized void storeCookies(URLConnection con) throws IOException {

        Map<String, List<String>> headerFields = con.getHeaderFields();
        SharedPreferences.Editor editor		= this.getListOfCookiesInFile().edit();
        SharedPreferences.Editor fullEditor	= this.getListOfFullCookiesInFile().edit();

        if (headerFields.containsKey("Set-Cookie")) {
            List<String> cookiesHeaders = headerFields.get("Set-Cookie");
            for (String cookie : cookiesHeaders) {
                // For example, "sid=abc; Path=/" gives cookieValue "sid=abc" and key "sid", while
                // the full line goes to the full store.
                String cookieValue = cookie.split(";")[0];

                String[] cookieK = cookieValue.split("=",2);
                String _key = cookieK[0];

                if (cookieK.length > 1) {
                    editor.putString(_key, cookieValue);
                    fullEditor.putString(_key, cookie);
                    TUtil.printMessage("NWUPFCookie", String.format(" storeCookies(): stored %s", _key));
                }
                else {
                    editor.remove(_key);
                    fullEditor.remove(_key);
                }
            }
		}
		// Both editors are committed even when the response had no Set-Cookie header, in which
		// case nothing changes.
		editor.commit();
        fullEditor.commit();
    }

    @Override
    public String toString() {
		// Shows only the basic "name=value" entries and not the full Set-Cookie lines.
		return this.getListOfCookiesInFile().getAll().values().toString();
	}

}
