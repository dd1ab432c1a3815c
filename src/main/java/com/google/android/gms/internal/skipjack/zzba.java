/*
 * Turns template JSON made of a layout "l" and a style list "s" into a node tree. Styles are first
 * indexed by their "sk" key. The layout is then walked depth first, and each node's string style
 * key is replaced by a copy of the referenced style, in which missing text properties are filled
 * from the nearest ancestor that set them. The resolved JSON, which is changed in place, goes to
 * the node factory. Malformed input is logged and yields null.
 */
package com.google.android.gms.internal.skipjack;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class zzba {
   // Style keys that children inherit from their parents.
   private static final List<String> zzb;
   /**
    * Raw template JSON; may be null.
    */
   private final JSONObject zza;

   private zzba(JSONObject json) {
      this.zza = json;
   }

   /**
    * Returns null for a null template or a malformed one, e.g. one missing "l". Without "s", the
    * layout is parsed as it is, with no style inheritance.
    */
   public final zzaz zza() {
      try {
         if (this.zza != null) {
            JSONObject layout = this.zza.getJSONObject("l");
            JSONArray styles = this.zza.optJSONArray("s");
            if (styles == null) {
               return zzaz.zza(layout);
            } else {
               return zzaz.zza(this.zza(layout, zza(styles), new HashMap<>()));
            }
         } else {
            return null;
         }
      } catch (JSONException e) {
         Log.e("AdSense for Search", "Template data is malformed", e);
         return null;
      }
   }

   /**
    * Maps each entry's "sk" to its "r" object. Malformed entries are logged and skipped, and a
    * later entry with the same key replaces an earlier one.
    */
   private static Map<String, JSONObject> zza(JSONArray styles) {
      HashMap<String, JSONObject> stylesByKey = new HashMap<>();

      for(int i = 0; i < styles.length(); ++i) {
         try {
            stylesByKey.put(styles.getJSONObject(i).getString("sk"), styles.getJSONObject(i).getJSONObject("r"));
         } catch (JSONException e) {
            Log.w("AdSense for Search", "Template data is malformed", e);
         }
      }

      return stylesByKey;
   }

   private final JSONObject zza(JSONObject node, Map<String, JSONObject> stylesByKey, Map<String, Object> inherited) throws JSONException {
      // Each call works on its own copy of the inherited values, so overrides made in one subtree
      // don't reach its siblings.
      HashMap<String, Object> values = new HashMap<>();
      values.putAll(inherited);
      JSONObject style = new JSONObject();
      if (node.has("sk") && stylesByKey.containsKey(node.getString("sk"))) {
         // The string round trip copies the shared style, so filling it for this node leaves the
         // map entry unchanged for other nodes that use the same key.
         style = new JSONObject(stylesByKey.get(node.getString("sk")).toString());
      }

      Iterator<String> keys = zzb.iterator();

      // This outer loop runs exactly once, because its body always ends in the return.
      while(true) {
         while(keys.hasNext()) {
            String key = keys.next();
            // If the node's style lacks the key, it takes the ancestor value; otherwise the node's
            // own value is passed down. E.g. a parent with "fs" 14 and a child with no "fs": the
            // child gets 14. A child with "fs" 12 passes 12 to its own children.
            if (style.opt(key) == null) {
               style.put(key, values.get(key));
            } else {
               values.put(key, style.get(key));
            }
         }

         // Only a node whose "sk" is a string key, or is absent, receives the resolved object; a
         // node that already holds a style object keeps it.
         if (node.optJSONObject("sk") == null) {
            node.put("sk", style);
         }

         JSONArray array;
         int i;
         if (node.has("ch")) {
            array = node.getJSONArray("ch");

            for(i = 0; i < array.length(); ++i) {
               this.zza(array.getJSONObject(i), stylesByKey, values);
            }
         }

         // Event subtrees under an action's "en" inherit from this node just as its children do.
         if (node.has("ac")) {
            array = node.getJSONArray("ac");

            for(i = 0; i < array.length(); ++i) {
               JSONObject eventNode = array.getJSONObject(i).optJSONObject("en");
               if (eventNode != null) {
                  this.zza(eventNode, stylesByKey, values);
               }
            }
         }

         return node;
      }
   }

   public static zzba zza(JSONObject json) {
      return new zzba(json);
   }

   static {
      // The inheritable style keys, applied in this order.
      ArrayList<String> keys = new ArrayList<>();
      keys.add("fs");
      keys.add("ff");
      keys.add("fw");
      keys.add("lh");
      keys.add("ls");
      keys.add("tc");
      zzb = keys;
   }
}
