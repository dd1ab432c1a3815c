/*
 * Parses a suggestion response that arrives as a JSON array: element 0 is the search text and
 * element 1 is an array of keyword strings. For example, ["sho", ["shoes", "shorts"]] gives the
 * text "sho" and two keywords. The wrapper, or a parse error, is reported to the optional
 * callbacks.
 */
package unnamed;

import com.android.volley.ParseError;
import com.android.volley.Response;

import java.util.ArrayList;

import soldelia.forum.dto.TSearchWrapper;
import soldelia.forum.util.GoogleSuggestHelper;
import soldelia.forum.util.TUtil;

import org.json.JSONArray;
import org.json.JSONException;

public final class SuggestJsonResponseListener implements Response.Listener {
    public final GoogleSuggestHelper.Callbacks callbacks;

    public SuggestJsonResponseListener(GoogleSuggestHelper.Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(Object obj) {
        GoogleSuggestHelper.Callbacks callbacks = this.callbacks;
        JSONArray jSONArray = (JSONArray) obj;
        TSearchWrapper tSearchWrapper = null;
        // Any JSONException, such as a missing index or a wrong type, reports failure with a
        // ParseError and returns before the success report.
        try {
            tSearchWrapper = new TSearchWrapper();
            tSearchWrapper.setSrchTxt(jSONArray.getString(0));
            ArrayList arrayList = new ArrayList(0);
            JSONArray keywordArray = jSONArray.getJSONArray(1);
            for (int i = 0; i < keywordArray.length(); i++) {
                arrayList.add(keywordArray.getString(i));
            }
            tSearchWrapper.setAutocompleteKeywords(arrayList);
        } catch (JSONException e) {
            TUtil.printException(e);
            if (callbacks != null) {
                callbacks.onSuggestQueryDone(false, null, new ParseError(e));
            }
            return;
        }
        if (callbacks != null) {
            // The wrapper is always non-null on this path, so success is reported as true.
            callbacks.onSuggestQueryDone(tSearchWrapper != null, tSearchWrapper, null);
        }
    }
}
