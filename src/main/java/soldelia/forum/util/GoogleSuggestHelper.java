/*
 * Declares only the callback through which a keyword suggestion query reports success with its
 * TSearchWrapper, or failure with a VolleyError.
 */
package soldelia.forum.util;

import com.android.volley.VolleyError;

import soldelia.forum.dto.TSearchWrapper;

/**
 * The search box's keyword suggestions: the answer (search text and suggested keywords, as
 * unnamed.SuggestJsonResponseListener parses it) or the error reaches the Callbacks.
 */
public class GoogleSuggestHelper {

    public interface Callbacks {
        void onSuggestQueryDone(boolean isSuccess, TSearchWrapper searchWrapper, VolleyError error);
    }
}
