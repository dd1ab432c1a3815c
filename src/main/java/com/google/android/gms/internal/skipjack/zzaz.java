/*
 * Builds a tree of template nodes from JSON and answers typed queries about each node's layout
 * object ("lr") and style object ("sk"). The private recursive factory reads a node's actions,
 * type, data key and hide key, creates the node, and then builds the "ch" children with that node
 * as their parent, so every child can reach it through zzf(). The layout and style objects are
 * attached after construction and are only read afterward. Enumerated layout fields accept either
 * a numeric code or literal text. The getters that take a Context convert dp numbers to pixels
 * using the display metrics.
 */
package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ForumHelper;

public final class zzaz {
   // Node type, e.g. CONTAINER, TEXT, IMAGE or RATINGSTARS.
   private final String zza;
   // Data binding key ("dbk").
   private final String zzb;
   /**
    * Actions parsed from "ac", one per array entry and in array order; the factory always passes a
    * list, so this is never null.
    */
   private final List<zzbe> zzd;
   // Layout attributes ("lr").
   private JSONObject zzg;
   // Style attributes ("sk").
   private JSONObject zzh;
   /**
    * Children in "ch" order, filled by the factory after this node exists so each child can hold
    * it as its parent.
    */
   private final List<zzaz> zzc = new ArrayList<>();
   /**
    * Parent node; null for the root built through the public factory.
    */
   private final zzaz zze;
   // Key that hides this node when it resolves to a value ("hnk").
   private final String zzf;

   private zzaz(String type, String dataKey, List<zzbe> actions, zzaz parent, String nameKey) {
      this.zza = type;
      this.zzb = dataKey;
      this.zzd = actions;
      this.zze = parent;
      this.zzf = nameKey;
   }

   /**
    * Public entry point that builds the root with no parent; a null object yields null.
    */
   public static zzaz zza(JSONObject json) {
      return zza(json, null);
   }

   /**
    * Maps layout alignment "a" from a code to a name, e.g. 4 gives CENTER_BOTTOM and 9 gives
    * START_STRETCH; returns null when there is no layout object.
    */
   public final String zzb(String defaultValue) {
      if (this.zzg == null) {
         return null;
      } else {
         int alignment = this.zzg.optInt("a", -1);
         if (alignment != -1) {
            switch(alignment) {
            case 0:
               return "START_TOP";
            case 1:
               return "CENTER_TOP";
            case 2:
               return "END_TOP";
            case 3:
               return "START_BOTTOM";
            case 4:
               return "CENTER_BOTTOM";
            case 5:
               return "END_BOTTOM";
            case 6:
               return "START_CENTER";
            case 7:
               return "CENTER";
            case 8:
               return "END_CENTER";
            case 9:
               return "START_STRETCH";
            case 10:
               return "CENTER_STRETCH";
            case 11:
               return "END_STRETCH";
            }
         }

         // Reached for text values such as "CENTER", for which optInt yields -1, and for codes
         // outside 0..11, which come back as their text, e.g. 12 gives "12".
         String value = this.zzg.optString("a", null);
         if (value != null) {
            return value;
         } else {
            return null;
         }
      }
   }

   /**
    * Maps layout truncation "t": 0 is ELLIPSIS, 1 is DROP, other values come back as text, and
    * defaultValue is returned when there is no layout object or no "t".
    */
   public final String zzc(String defaultValue) {
      if (this.zzg == null) {
         return defaultValue;
      } else {
         int truncation = this.zzg.optInt("t", -1);
         if (truncation != -1) {
            switch(truncation) {
            case 0:
               return "ELLIPSIS";
            case 1:
               return "DROP";
            }
         }

         String value = this.zzg.optString("t", null);
         if (value != null) {
            return value;
         } else {
            return defaultValue;
         }
      }
   }

   public final List<zzbe> zzd() {
      return this.zzd;
   }

   public final String zze() {
      return this.zzb;
   }

   public final zzaz zzf() {
      return this.zze;
   }

   /**
    * True when the style object has a "po" entry; the view builder then sets margins on the node's
    * view from that entry's offsets.
    */
   public final boolean zzg() {
      return this.zzh == null ? false : this.zzh.has("po");
   }

   /**
    * Layout flag "ap"; when it is true, the view builder wraps the node's view in an extra
    * RelativeLayout.
    */
   public final boolean zzh() {
      return this.zzg == null ? false : this.zzg.optBoolean("ap", false);
   }

   /**
    * Parses the actions and the type first, then creates the node, so its children, built depth
    * first, can receive it as their parent. A non-object entry in "ch" produces a null child,
    * which is still added to the list.
    */
   private static zzaz zza(JSONObject json, zzaz parent) {
      if (json == null) {
         return null;
      } else {
         ArrayList<zzbe> actions = new ArrayList<>();
         if (json.has("ac")) {
            JSONArray actionArray = json.optJSONArray("ac");
            if (actionArray != null) {
               for(int i = 0; i < actionArray.length(); ++i) {
                  actions.add(new zzbe(actionArray.optJSONObject(i)));
               }
            }
         }

         // The type defaults to CONTAINER when "nt" is absent. Code 3 and any other unlisted code
         // fall to the default branch, which keeps the code's text, e.g. 3 becomes "3".
         String type = "CONTAINER";
         int typeCode = json.optInt("nt", -1);
         if (typeCode != -1) {
            switch(typeCode) {
            case 0:
               type = "CONTAINER";
               break;
            case 1:
               type = "TEXT";
               break;
            case 2:
               type = "IMAGE";
               break;
            case 4:
               type = "RATINGSTARS";
               break;
            default:
               String typeName = json.optString("nt", null);
               if (typeName != null) {
                  type = typeName;
               }
            }
         } else {
            String typeName = json.optString("nt", null);
            if (typeName != null) {
               type = typeName;
            }
         }

         String dataKey = json.optString("dbk", null);
         zzaz node = new zzaz(type, dataKey, actions, parent, json.optString("hnk", null));
         // Either object may be null; every getter checks for null before reading it.
         node.zzg = json.optJSONObject("lr");
         node.zzh = json.optJSONObject("sk");
         if (json.has("ch")) {
            JSONArray childArray = json.optJSONArray("ch");
            if (childArray != null) {
               for(int i = 0; i < childArray.length(); ++i) {
                  zzaz child = zza(childArray.optJSONObject(i), node);
                  node.zzc.add(child);
               }
            }
         }

         return node;
      }
   }

   public final String zzb() {
      return this.zzf;
   }

   public final List<zzaz> zzc() {
      return this.zzc;
   }

   public final String zza() {
      return this.zza;
   }

   /**
    * Maps layout orientation "o": 0 is ROW, 1 is COLUMN, other values come back as text, and
    * defaultValue is returned when there is no layout object or no "o".
    */
   public final String zza(String defaultValue) {
      if (this.zzg == null) {
         return defaultValue;
      } else {
         int orientation = this.zzg.optInt("o", -1);
         if (orientation != -1) {
            switch(orientation) {
            case 0:
               return "ROW";
            case 1:
               return "COLUMN";
            }
         }

         String value = this.zzg.optString("o", null);
         if (value != null) {
            return value;
         } else {
            return defaultValue;
         }
      }
   }

   public final int zza(int defaultValue) {
      return this.zzg == null ? -1 : this.zzg.optInt("nl", -1);
   }

   /**
    * Plain string lookup in the style object, keyed by name.
    */
   public final String zza(String name, String defaultValue) {
      return this.zzh == null ? defaultValue : this.zzh.optString(name, defaultValue);
   }

   public final int zza(String name, int defaultValue) {
      return this.zzh == null ? -1 : this.zzh.optInt(name, -1);
   }

   /**
    * Parses the style value as text, so both 3.5 and "3.5" work. A missing key falls back to
    * defaultValue, which is turned into text and parsed back. A non-numeric value throws
    * NumberFormatException here.
    */
   public final float zza(String name, float defaultValue) {
      return this.zzh == null ? defaultValue : Float.parseFloat(this.zzh.optString(name, Float.toString(defaultValue)));
   }

   public final boolean zza(String name, boolean defaultValue) {
      return this.zzh == null ? false : this.zzh.optBoolean(name, false);
   }

   /**
    * Reads an int dp value and converts it to pixels; unit 1 of applyDimension is DIP. The cast
    * truncates, e.g. 5 at density 1.5 gives 7.5 and then 7. A missing or non-int value returns
    * defaultValue, logging in the second case.
    */
   public final int zza(String name, int defaultValue, Context context) {
      if (this.zzh == null) {
         return defaultValue;
      } else if (!this.zzh.has(name)) {
         return defaultValue;
      } else {
         int value;
         try {
            value = this.zzh.getInt(name);
         } catch (NumberFormatException e) {
            Log.w("AdSense for Search", String.valueOf(name).concat(" requires an int value"), e);
            return defaultValue;
         } catch (JSONException e) {
            Log.w("AdSense for Search", String.valueOf(name).concat(" requires an int value"), e);
            return defaultValue;
         }

         return (int)TypedValue.applyDimension(1, value, context.getResources().getDisplayMetrics());
      }
   }

   /**
    * Float form of the dp conversion, without truncation. It returns 0 when there is no style
    * object or no key, or when the value can't be parsed, e.g. 5 at density 1.5 gives 7.5.
    */
   public final float zza(String name, float defaultValue, Context context) {
      if (this.zzh == null) {
         return 0.0F;
      } else if (!this.zzh.has(name)) {
         return 0.0F;
      } else {
         float value;
         try {
            value = Float.parseFloat(this.zzh.getString(name));
         } catch (NumberFormatException e) {
            Log.w("AdSense for Search", String.valueOf(name).concat(" requires a float value"), e);
            return 0.0F;
         } catch (JSONException e) {
            Log.w("AdSense for Search", String.valueOf(name).concat(" requires a float value"), e);
            return 0.0F;
         }

         return TypedValue.applyDimension(1, value, context.getResources().getDisplayMetrics());
      }
   }

   /**
    * Reads a dp value at style[name][key], e.g. {"po": {"l": 4}} with name "po" and key "l" gives
    * 4 dp in pixels. It returns -1 when the style, the name or the key is missing or isn't an int;
    * the view builder reads -1 as an unset offset.
    */
   public final int zza(String name, String key, int defaultValue, Context context) {
      if (this.zzh == null) {
         return -1;
      } else if (!this.zzh.has(name)) {
         return -1;
      } else {
         int value;
         try {
            JSONObject nested = this.zzh.getJSONObject(name);
            if (!nested.has(key)) {
               return -1;
            }

            value = nested.getInt(key);
         } catch (NumberFormatException e) {
            Log.w("AdSense for Search", ForumHelper.buildIntFourStrings(ForumHelper.lengthPlusInt(name, ForumHelper.lengthPlusInt(key, 26)), key, " in ", name, " requires an int value"), e);
            return -1;
         } catch (JSONException e) {
            Log.w("AdSense for Search", ForumHelper.buildIntFourStrings(ForumHelper.lengthPlusInt(name, ForumHelper.lengthPlusInt(key, 26)), key, " in ", name, " requires an int value"), e);
            return -1;
         }

         return (int)TypedValue.applyDimension(1, value, context.getResources().getDisplayMetrics());
      }
   }
}
