/*
 * Picks one of three post-list layouts at random by weight. A JSON string, parsed with Gson,
 * supplies the weights when it parses; otherwise fixed default weights are used.
 */
package soldelia.forum.ads;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import soldelia.forum.dto.TAdExtraPostListViewType;
import soldelia.forum.util.DistributedRandom;

public class NativePostListViewType
{
    public static final int TITLE_ONLY = 0;
    public static final int TITLE_SUMMARY = 1;
    public static final int TITLE_QUOTE = 2;
    public static final String KEY_VIEW_TYPE = "view_type";

    public static int getViewType( Object obj )
    {
        TAdExtraPostListViewType config = null;
        // Only a String is parsed; null or any other object type goes straight to the default
        // weights.
        if ( obj != null && obj instanceof String )
        {
            String jsonStr = obj.toString();
            try
            {
                config = new Gson().fromJson( jsonStr, TAdExtraPostListViewType.class );
            }
            catch ( JsonSyntaxException e )
            {
                // Malformed JSON is logged and treated as no config, so the defaults below apply.
                e.printStackTrace();
                config = null;
            }
            if ( config != null )
            {
                DistributedRandom dr = new DistributedRandom();
                dr.addEntity( TITLE_ONLY, config.getTitleOnly() );
                dr.addEntity( TITLE_SUMMARY, config.getTitleSummary() );
                dr.addEntity( TITLE_QUOTE, config.getTitleQuote() );
                // The cast turns the chosen entity back into one of the three layout constants.
                return (int) dr.getResult();
            }
        }
        // With the defaults, TITLE_ONLY (0.60) is three times as likely as either TITLE_SUMMARY or
        // TITLE_QUOTE (0.20 each).
        float titleOnly = 0.60f;
        float titleSummary = 0.20f;
        float titleQuote = 0.20f;

        DistributedRandom dr = new DistributedRandom();
        dr.addEntity( TITLE_ONLY, titleOnly );
        dr.addEntity( TITLE_SUMMARY, titleSummary );
        dr.addEntity( TITLE_QUOTE, titleQuote );
        return (int) dr.getResult();
    }
}
