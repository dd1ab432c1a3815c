/* The forum server's stand-in (the real server can't be had): an HTTP server on port 80 that answers the paths
   TPhoneService calls (README, "Forum API scheme"; "Forum server stand-in") from the in-memory ForumData.
   Each POST /api/<methodName> reads the form (or multipart) parameters and answers the response DTO's JSON. */
package soldelia.forum.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ForumServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    final ForumData data;
    final Map<String, ApiMethod> methods = new HashMap<String, ApiMethod>();

    /** One API method: reads the call and fills the answer (status is set to success unless it sets one). */
    interface ApiMethod {
        void answer(Call call, JsonObject out);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        new ForumServer(ForumData.seeded()).start(port);
    }

    ForumServer(ForumData data) {
        this.data = data;
        ConfigApi.register(this);
        MemberApi.register(this);
        ThreadApi.register(this);
        PmApi.register(this);
        SocialApi.register(this);
        BookmarkApi.register(this);
        NotificationApi.register(this);
        PointsApi.register(this);
        SearchApi.register(this);
        PostApi.register(this);
        ListApi.register(this);
        AccountApi.register(this);
    }

    void on(String name, ApiMethod method) {
        methods.put(name, method);
    }

    HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/api/", this::handle);
        server.createContext("/attachment/", this::serveAttachment);
        server.createContext("/v1/", exchange -> TenorApi.handle(exchange, data));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        if (name.equals("getDeviceID")) {
            // The one answer in XML (DeviceIdResponseListener reads it).
            Call call = new Call(exchange, data);
            String xml;
            synchronized (data) {
                xml = AccountApi.deviceIdXml(data, call);
            }
            send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
            return;
        }
        ApiMethod method = methods.get(name);
        if (method == null) {
            send(exchange, 404, "text/plain", ("no such method: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Call call = new Call(exchange, data);
        JsonObject out = new JsonObject();
        synchronized (data) {
            try {
                method.answer(call, out);
            } catch (RuntimeException e) {
                // A call that the stand-in cannot read (bad JSON, a number that is none): an error status, not silence.
                e.printStackTrace();
                out = new JsonObject();
                fail(out, "The server could not read the call: " + e);
            }
        }
        if (!out.has("status")) {
            out.add("status", status("1", ""));
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    void serveAttachment(HttpExchange exchange) throws IOException {
        String aid = exchange.getRequestURI().getPath().substring("/attachment/".length()).split("/")[0];
        ForumData.Attachment a;
        synchronized (data) {
            a = data.attachments.get(aid);
        }
        if (a == null && (aid.startsWith("smilies-") || aid.startsWith("overlay-"))) {
            // The pictures that the config names (smilies, avatar overlays): the stand-in has no art, a placeholder.
            send(exchange, 200, "image/png", placeholder());
        } else if (a == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, a.contentType, a.bytes);
        }
    }

    /** A plain placeholder picture: one solid circle. */
    static byte[] placeholder() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0xF5A623));
        g.fillOval(2, 2, 28, 28);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
        exchange.close();
    }

    static JsonObject status(String code, String message) {
        JsonObject s = new JsonObject();
        s.addProperty("code", code);
        s.addProperty("message", message);
        s.addProperty("type", "1".equals(code) ? "success" : "error");
        return s;
    }

    /** Answers an error status: the app's error listener gets it as NWServiceStatusError. */
    static void fail(JsonObject out, String message) {
        out.add("status", status("-200", message));
    }

    /** A request: its parameters (form or multipart), uploaded files and the member its cdb_auth cookie names. */
    static class Call {
        final HttpExchange exchange;
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, Upload> files = new HashMap<String, Upload>();
        final ForumData.Member member;

        Call(HttpExchange exchange, ForumData data) {
            this.exchange = exchange;
            try {
                byte[] body = readAll(exchange.getRequestBody());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8));
                }
                String query = exchange.getRequestURI().getRawQuery();
                if (query != null) {
                    parseForm(query);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            ForumData.Member m = null;
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String c : cookies.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("cdb_auth")) {
                        synchronized (data) {
                            m = data.sessions.get(kv[1]);
                            if (m != null) {
                                m.online += ForumData.now() - m.lastvisit;
                                m.lastvisit = ForumData.now();
                            }
                        }
                    }
                }
            }
            this.member = m;
        }

        void parseForm(String form) {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }

        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The index of the first item asked for: "start" numbers the items from 1 (as the app's callers send it),
         * else the page's first. */
        int from(int page, int num) {
            return Math.max(0, getInt("start", (page - 1) * num + 1) - 1);
        }

        void setCookie(String name, String value, boolean remove) {
            exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Domain=.forum.example; Path=/"
                    + (remove ? "; Max-Age=0" : ""));
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** An uploaded file part. */
    static class Upload {
        String filename;
        String contentType;
        byte[] bytes;
    }
}
