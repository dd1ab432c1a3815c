/*
 * One action parsed from JSON: its kind ("act"), its triggering event ("et"), a data key, an
 * optional event subtree "en", extra fields "ad" and a value "nb". After parsing, the view builder
 * attaches the owning container, a handler, a listener and a view. zzb(zzbf) reports the action to
 * the handler. zza(zzbf) reads the value bound to the data key from the container and passes it to
 * the listener. The container must be set before zza(zzbf) or zzf reads a value through it.
 */
package com.google.android.gms.internal.skipjack;

import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class zzbe {
   // Action type ("act").
   private final String zza;
   // Event type ("et").
   private final String zzb;
   /**
    * Owning view container; bound values are read from it.
    */
   private zzbg zzi;
   // Data binding key ("dbk").
   private final String zzc;
   /**
    * Optional event subtree "en", which the view builder builds into its own view.
    */
   private final JSONObject zzd;
   /**
    * Extra fields "ad": objects with a name "n" and either a literal "v" or a data key "dbk".
    */
   private final JSONArray zze;
   private final String zzf;
   private zzbb zzh;
   private zzbc zzg;
   private View zzj;

   public zzbe(JSONObject json) {
      // The action kind defaults to OPEN_URL. Codes 0, 3 and 4 map to names, while 1, 2 and any
      // other code keep their text, e.g. 2 gives "2".
      String actionType = "OPEN_URL";
      int actionCode = json.optInt("act", -1);
      if (actionCode != -1) {
         switch(actionCode) {
         case 0:
            actionType = "OPEN_URL";
            break;
         case 1:
         case 2:
         default:
            String actionName = json.optString("act", null);
            if (actionName != null) {
               actionType = actionName;
            }
            break;
         case 3:
            actionType = "WTA";
            break;
         case 4:
            actionType = "ADD_TO_CART";
         }
      } else {
         String actionName = json.optString("act", null);
         if (actionName != null) {
            actionType = actionName;
         }
      }

      this.zza = actionType;
      // The event defaults to TAP. Codes 0 and 1 map to TAP and LONG_PRESS; other codes keep their
      // text.
      String eventType = "TAP";
      int eventCode = json.optInt("et", -1);
      if (eventCode != -1) {
         switch(eventCode) {
         case 0:
            eventType = "TAP";
            break;
         case 1:
            eventType = "LONG_PRESS";
            break;
         default:
            String eventName = json.optString("et", null);
            if (eventName != null) {
               eventType = eventName;
            }
         }
      } else {
         String eventName = json.optString("et", null);
         if (eventName != null) {
            eventType = eventName;
         }
      }

      this.zzb = eventType;
      this.zzc = json.optString("dbk", null);
      this.zzd = json.optJSONObject("en");
      this.zze = json.optJSONArray("ad");
      this.zzf = json.optString("nb", null);
   }

   public final String zza() {
      return this.zza;
   }

   public final String zzb() {
      return this.zzb;
   }

   public final zzbg zzc() {
      return this.zzi;
   }

   public final JSONObject zzd() {
      return this.zzd;
   }

   public final View zze() {
      return this.zzj;
   }

   /**
    * Entries with an empty name are skipped, and a literal "v" takes precedence over the data key.
    * E.g. {"n":"q","dbk":"query"} maps q to the container's value for "query", which may be null.
    * With duplicate names, the last entry wins.
    */
   public final Map<String, String> zzf() {
      HashMap<String, String> fields = new HashMap<>();
      if (this.zze == null) {
         return fields;
      } else {
         for(int i = 0; i < this.zze.length(); ++i) {
            JSONObject field = this.zze.optJSONObject(i);
            String name = field.optString("n");
            if (!TextUtils.isEmpty(name)) {
               String value = field.optString("v", null);
               if (value == null) {
                  String dataKey = field.optString("dbk");
                  value = this.zzi.zza(dataKey);
               }

               fields.put(name, value);
            }
         }

         return fields;
      }
   }

   public final String zzg() {
      return this.zzf;
   }

   public final void zza(zzbc listener) {
      this.zzg = listener;
   }

   /**
    * The handler must already be set when this is called.
    */
   public final void zzb(zzbf content) {
      this.zzh.zza(content, this);
   }

   public final void zza(zzbb handler) {
      this.zzh = handler;
   }

   public final void zza(zzbg templateView) {
      this.zzi = templateView;
   }

   /**
    * The container and the listener must both be set first.
    */
   public final void zza(zzbf content) {
      String value = this.zzi.zza(this.zzc);
      this.zzg.zza(content.zza(), value, this);
   }

   public final void zza(View view) {
      this.zzj = view;
   }
}
