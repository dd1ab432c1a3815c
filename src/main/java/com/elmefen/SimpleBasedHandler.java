package com.elmefen;

import android.content.Context;
import android.util.Xml;

import com.elmefen.simpleframework.xml.Element;
import com.elmefen.simpleframework.xml.Root;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Base of the feed handlers: fetches an XML document and maps it onto a class whose fields carry
 * {@link Element}. Nested elements map onto the field's own class; String, numbers and booleans
 * take the element's text. A @Root(strict = false) class skips elements it does not declare
 * (its nested classes inherit that); a missing required element fails the parse.
 */
public abstract class SimpleBasedHandler<T> {

    public abstract T update() throws Exception;

    /**
     * Fetches url and returns the raw document with the object read from it.
     */
    protected AdRootAndAdjxml<T> updateByURL(Class<T> type, Context context, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("User-Agent", Config.getSavedUserAgent(context));
        String xml;
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new Exception("HTTP " + code + " for " + url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            in.close();
            xml = out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
        return new AdRootAndAdjxml<T>(xml, read(type, xml));
    }

    /**
     * Reads the document xml into a new instance of type.
     */
    protected T read(Class<T> type, String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        int event = parser.next();
        while (event != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) throw new Exception("Empty document");
            event = parser.next();
        }
        Root root = type.getAnnotation(Root.class);
        if (root != null && root.name().length() > 0 && !root.name().equals(parser.getName())) {
            throw new Exception("Root element is <" + parser.getName() + ">, expected <" + root.name() + ">");
        }
        return readObject(type, parser, root == null || root.strict());
    }

    private <O> O readObject(Class<O> type, XmlPullParser parser, boolean strict) throws Exception {
        Root root = type.getAnnotation(Root.class);
        if (root != null) strict = root.strict();
        java.lang.reflect.Constructor<O> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        O obj = ctor.newInstance();
        HashMap<String, Field> fields = new HashMap<String, Field>();
        for (Field f : type.getFields()) {
            Element e = f.getAnnotation(Element.class);
            if (e == null || Modifier.isStatic(f.getModifiers())) continue;
            fields.put(e.name().length() > 0 ? e.name() : f.getName(), f);
        }
        HashSet<String> seen = new HashSet<String>();
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("Unclosed element");
            if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) break;
            if (event != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            Field f = fields.get(name);
            if (f == null) {
                if (strict) throw new Exception("Element <" + name + "> is not declared in " + type.getName());
                skip(parser);
                continue;
            }
            seen.add(name);
            Class<?> ft = f.getType();
            if (isValueType(ft)) {
                f.set(obj, toValue(ft, parser.nextText().trim()));
            } else {
                f.set(obj, readObject(ft, parser, strict));
            }
        }
        for (String name : fields.keySet()) {
            if (fields.get(name).getAnnotation(Element.class).required() && !seen.contains(name)) {
                throw new Exception("Required element <" + name + "> missing in " + type.getName());
            }
        }
        return obj;
    }

    private static void skip(XmlPullParser parser) throws Exception {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
            else if (event == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("Unclosed element");
        }
    }

    private static boolean isValueType(Class<?> t) {
        return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class;
    }

    private static Object toValue(Class<?> t, String text) {
        if (t == String.class) return text;
        if (t == int.class || t == Integer.class) return text.isEmpty() ? 0 : Integer.parseInt(text);
        if (t == short.class || t == Short.class) return text.isEmpty() ? (short) 0 : Short.parseShort(text);
        if (t == long.class || t == Long.class) return text.isEmpty() ? 0L : Long.parseLong(text);
        if (t == double.class || t == Double.class) return text.isEmpty() ? 0d : Double.parseDouble(text);
        if (t == float.class || t == Float.class) return text.isEmpty() ? 0f : Float.parseFloat(text);
        if (t == boolean.class || t == Boolean.class) return "true".equalsIgnoreCase(text) || "1".equals(text);
        throw new IllegalArgumentException("Unsupported element type " + t.getName());
    }
}
