/* Tenor's stand-in (the GIF search service can't be had here): the v1 paths that GifTenorHelper asks, served by the
   forum server's stand-in under /v1/ (GifTenorHelper.apiServerUrl pointed at it). It holds a few GIFs, each a
   placeholder picture (one solid square of its own colour): "search" finds those whose title holds every word of
   q, "trending" lists them all, both paged by pos (limit 20 a page, or "limit"), with the next page's pos in "next". */
package soldelia.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class TenorApi {

    /** The GIFs: id, title, colour. */
    static final String[][] GIFS = {{"101", "Happy cat dance", "F5A623"}, {"102", "Sad rainy day", "4A90E2"},
            {"103", "Happy birthday cake", "D0021B"}, {"104", "Thumbs up", "7ED321"}, {"105", "Cat waves hello", "9013FE"}};

    static final int DEFAULT_LIMIT = 20;

    private TenorApi() {
    }

    /**
     * The key parameter is never read here, so any request is served; Tenor's v1 API turns away a
     * request that lacks a valid client key.
     */
    static void handle(HttpExchange exchange, ForumData data) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/v1/".length());
        ForumServer.Call call = new ForumServer.Call(exchange, data);
        if (path.startsWith("media/")) {
            String[] gif = gif(path.substring("media/".length()).replace(".gif", ""));
            if (gif == null) ForumServer.send(exchange, 404, "text/plain", new byte[0]);
            else ForumServer.send(exchange, 200, "image/gif", picture(Integer.parseInt(gif[2], 16)));
            return;
        }
        List<String[]> found = new ArrayList<String[]>();
        if (path.equals("trending")) {
            for (String[] gif : GIFS) found.add(gif);
        } else if (path.equals("search")) {
            String[] words = call.get("q").toLowerCase(Locale.ROOT).trim().split("\\s+");
            for (String[] gif : GIFS) {
                boolean all = true;
                for (String w : words) all &= gif[1].toLowerCase(Locale.ROOT).contains(w);
                if (all) found.add(gif);
            }
        } else {
            ForumServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int pos = call.getInt("pos", 0);
        // The limit is taken as given, with no upper bound; Tenor's v1 API caps it at 50.
        int limit = call.getInt("limit", DEFAULT_LIMIT);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/v1/media/";
        JsonArray results = new JsonArray();
        for (int i = pos; i < Math.min(found.size(), pos + limit); i++) results.add(item(found.get(i), base));
        JsonObject out = new JsonObject();
        out.add("results", results);
        out.addProperty("next", String.valueOf(Math.min(found.size(), pos + limit)));
        ForumServer.send(exchange, 200, "application/json; charset=utf-8", ForumServer.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject item(String[] gif, String base) {
        JsonObject tiny = new JsonObject();
        tiny.addProperty("url", base + gif[0] + ".gif");
        tiny.addProperty("preview", base + gif[0] + ".gif");
        JsonArray dims = new JsonArray();
        dims.add(32);
        dims.add(32);
        tiny.add("dims", dims);
        JsonObject media = new JsonObject();
        // Each result gets only the tinygif format, with fixed 32x32 dims and no size field, where
        // Tenor lists several formats for every result.
        media.add("tinygif", tiny);
        JsonArray medias = new JsonArray();
        medias.add(media);
        JsonObject o = new JsonObject();
        o.addProperty("id", gif[0]);
        o.addProperty("title", gif[1]);
        o.addProperty("h1_title", gif[1]);
        o.add("media", medias);
        return o;
    }

    static String[] gif(String id) {
        for (String[] gif : GIFS) if (gif[0].equals(id)) return gif;
        return null;
    }

    /** A placeholder GIF: one solid square of the colour. */
    static byte[] picture(int rgb) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }
}
