/*
 * Constant string keys for ad extras; each constant's value is its own name in lower snake_case.
 */
package soldelia.forum.ads;

public class NWAdExtraKey {
    public final static String CHANNEL_ID               = "channel_id";

    public final static String STYLE_ID                 = "style_id";

    public final static String ROWS                     = "rows";

    public final static String THREADLIST_GALLERY       = "threadlist_gallery";
}
