/*
 * Lazily builds one shared Gson, synchronized so that concurrent first calls get the same
 * instance. HTML escaping is off, so characters such as < and = stay literal in the JSON.
 */
package soldelia.forum.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson that the app parses and stores its DTOs with.
 */
public class GsonHelper {

    private static Gson sGson;

    public static synchronized Gson getGson() {
        if (sGson == null) {
            sGson = new GsonBuilder().disableHtmlEscaping().create();
        }
        return sGson;
    }
}
