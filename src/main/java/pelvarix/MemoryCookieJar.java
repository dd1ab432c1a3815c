/*
 * An OkHttp cookie jar that keeps cookies in memory only, keyed by host. saveFromResponse merges a
 * response's cookies into that host's list. loadForRequest returns the stored cookies that are
 * unexpired and match the request url. Both methods synchronize on the jar.
 */
package pelvarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookies kept in memory per host, for as long as the client lives.
 */
public class MemoryCookieJar implements CookieJar {
    /**
     * Keyed by exact host name, so cookies saved under one host are only looked up for requests to
     * that same host.
     */
    public final Map<String, List<Cookie>> cookies = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        List<Cookie> kept = new ArrayList<>();
        List<Cookie> old = cookies.get(url.host());
        if (old != null) {
            for (Cookie c : old) {
                boolean replaced = false;
                for (Cookie n : list) {
                    // A new cookie replaces an old one with the same name, regardless of path or
                    // domain. For example, old a and b plus new b leaves a and the new b.
                    if (n.name().equals(c.name())) {
                        replaced = true;
                    }
                }
                if (!replaced) {
                    kept.add(c);
                }
            }
        }
        kept.addAll(list);
        cookies.put(url.host(), kept);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> list = cookies.get(url.host());
        if (list != null) {
            long now = System.currentTimeMillis();
            for (Cookie c : list) {
                // Expired cookies are left out, and so are cookies whose domain, path or secure
                // flag don't fit the url.
                if (c.expiresAt() > now && c.matches(url)) {
                    result.add(c);
                }
            }
        }
        return result;
    }
}
