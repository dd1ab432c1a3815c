/*
 * Subclasses implement update() for their own feed and build on two helpers. updateByURL downloads
 * a document over HTTP with the saved user agent and hands the text to read. read chooses strict
 * or lenient Simple XML parsing from the target class's @Root annotation. The raw text is returned
 * together with the parsed object in an AdRootAndAdjxml.
 */
package com.elmefen;

import android.content.Context;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the feed handlers: fetches an XML document and maps it onto a class whose fields carry
 * {@link Element}, read by the Simple XML framework. A @Root(strict = false) class skips elements
 * it does not declare (its nested classes too); a missing required element fails the parse.
 */
public abstract class SimpleBasedHandler<T> {

    public abstract T update() throws Exception;

    /**
     * Fetches url and returns the raw document with the object read from it.
     */
    protected AdRootAndAdjxml<T> updateByURL(Class<T> type, Context context, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second connect and read timeouts bound each blocking step, so a stalled server fails
        // with an exception instead of hanging the caller. Because this method does network I/O,
        // it cannot run on the Android main thread.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("User-Agent", Config.getSavedUserAgent(context));
        String xml;
        try {
            int code = connection.getResponseCode();
            // Any status other than 200 fails before the body is read, including 3xx responses the
            // connection does not follow itself.
            if (code != HttpURLConnection.HTTP_OK) throw new Exception("HTTP " + code + " for " + url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            in.close();
            // The bytes are collected first and decoded as UTF-8 in one step, so a multi-byte
            // character split across two reads stays whole.
            xml = out.toString("UTF-8");
        } finally {
            // disconnect runs on success and on failure. Parsing happens after it, once the text
            // is fully in memory.
            connection.disconnect();
        }
        return new AdRootAndAdjxml<T>(xml, read(type, xml));
    }

    /**
     * Reads the document xml into a new instance of type.
     */
    protected T read(Class<T> type, String xml) throws Exception {
        Root root = type.getAnnotation(Root.class);
        // A strict read would still reject undeclared elements in the nested classes, which carry no
        // @Root of their own; so a non-strict root reads the whole document non-strict.
        return new Persister().read(type, xml, root == null || root.strict());
    }
}
