/*
 * Renders a node tree into Android views and later fills those views with data. A build creates
 * each view through a builder looked up by node type in the registry and wires every action, but
 * only when the data key or the template key differs from the previous build. Binding then stores
 * a value source and pushes values into each built content, showing or hiding it. It also hides
 * every group whose hide key has a value, and finally collapses view groups whose children are all
 * hidden. Binding walks the maps that the build fills, so it must follow a build.
 */
package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class zzbg extends RelativeLayout {
   public View zza;
   private final zzq zzg;
   // Data key bound to each built view.
   private Map<zzbf, String> zzd = new HashMap<>();
   // Views grouped by their hide key.
   private Map<String, List<View>> zze = new HashMap<>();
   /**
    * Keys of the current build; a repeat call with the same pair keeps the existing views.
    */
   private String zzb;
   private String zzc;
   /**
    * Value source set by binding; until then, zza(String) returns null.
    */
   private zzax zzf;

   public zzbg(Context context, zzq registry) {
      super(context);
      this.zzg = registry;
   }

   public final String zza(String key) {
      return this.zzf != null ? this.zzf.zza(key) : null;
   }

   /**
    * Clears both maps and removes all views before building, so bindings from the previous
    * template are dropped.
    */
   public final void zza(String dataKey, String templateKey, zzba loader) {
      if (!dataKey.equals(this.zzb) || !templateKey.equals(this.zzc)) {
         this.zzb = dataKey;
         this.zzc = templateKey;
         this.zzd = new HashMap<>();
         this.zze = new HashMap<>();
         this.removeAllViews();
         View root = this.zza(loader.zza());
         if (root != null) {
            this.addView(root);
         }

      }
   }

   @VisibleForTesting
   private final View zza(zzaz node) {
      Context context = this.getContext();
      zzbi builder = this.zzg.zzc.get(node.zza());
      zzbf content = null;
      if (builder == null) {
         String type = String.valueOf(node.zza());
         Log.e("AdSense for Search", type.length() != 0 ? "Unable to build a view for ".concat(type) : new String("Unable to build a view for "));
         content = null;
      } else {
         content = builder.zza(context, node);
         builder.zza(context, content, node);
         builder.zzb(context, content, node);
      }

      if (content == null) {
         return null;
      } else {
         View view = content.zza();
         if (null != view) {
            view.setTag(node.zze());
         }

         // Records the binding even when the data key is null; binding always shows a ViewGroup
         // that has no data key.
         this.zzd.put(content, node.zze());
         Iterator<zzbe> actions = node.zzd().iterator();

         while(actions.hasNext()) {
            zzbe action = actions.next();
            // Each action gets this container and the registry entries keyed by its action kind
            // and by its event, and is then reported to its handler immediately.
            action.zza(this);
            action.zza(this.zzg.zzb.get(action.zza()));
            action.zza(this.zzg.zza.get(action.zzb()));
            action.zzb(content);
            if (action.zzd() != null) {
               // The event subtree goes through the same build, so its views are bound as well,
               // but the view is attached to the action rather than added here.
               action.zza(this.zza(zzaz.zza(action.zzd())));
            }
         }

         RelativeLayout.LayoutParams params = null;
         RelativeLayout wrapper = null;
         Context layoutContext = this.getContext();
         boolean positioned = node.zzg();
         int matchParent = -1;
         // Offsets are in pixels, and -1 means unset; left takes precedence over right, and top
         // over bottom. A right or bottom offset also adds rule 11 (ALIGN_PARENT_RIGHT) or rule 12
         // (ALIGN_PARENT_BOTTOM). E.g. r of 10px with a 2px parent border and a zero margin gives
         // a rightMargin of 12.
         if (positioned) {
            RelativeLayout.LayoutParams positionParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams)view.getLayoutParams());
            int left = node.zza("po", "l", -1, layoutContext);
            int top = node.zza("po", "t", -1, layoutContext);
            int right = node.zza("po", "r", -1, layoutContext);
            int bottom = node.zza("po", "b", -1, layoutContext);
            zzaz parent = node.zzf();
            // The parent's "bw" is added to the offsets only when the parent has a border color
            // "boc".
            boolean noBorder = TextUtils.isEmpty(parent.zza("boc", null));
            int borderWidth = 0;
            if (!noBorder) {
               borderWidth = parent.zza("bw", 0, layoutContext);
            }

            if (left == -1) {
               if (right != -1) {
                  positionParams.rightMargin = borderWidth + right + positionParams.rightMargin;
                  positionParams.addRule(11);
               }
            } else {
               positionParams.leftMargin = borderWidth + left + positionParams.leftMargin;
            }

            if (top == -1) {
               if (bottom != -1) {
                  positionParams.bottomMargin = borderWidth + bottom + positionParams.bottomMargin;
                  positionParams.addRule(12);
               }
            } else {
               positionParams.topMargin = borderWidth + top + positionParams.topMargin;
            }

            view.setLayoutParams(positionParams);
            params = positionParams;
         }

         // The wrapper takes over the node's layout params. The inner view fills it (-1,
         // MATCH_PARENT) unless its original dimension was WRAP_CONTENT (-2), e.g. a 120px width
         // becomes match parent inside a 120px wrapper.
         if (node.zzh()) {
            wrapper = new RelativeLayout(layoutContext);
            if (node.zzg()) {
               wrapper.setLayoutParams(params);
            } else {
               wrapper.setLayoutParams(view.getLayoutParams());
            }

            wrapper.addView(view);
            int width;
            if (wrapper.getLayoutParams().width == -2) {
               width = -2;
            } else {
               width = -1;
            }

            int height;
            if (wrapper.getLayoutParams().height == -2) {
               height = -2;
            } else {
               height = matchParent;
            }

            view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
         }

         // Nodes with a hide key join that key's group. The wrapper is stored when there is one,
         // so hiding removes the whole wrapped block.
         if (node.zzb() != null) {
            if (!this.zze.containsKey(node.zzb())) {
               this.zze.put(node.zzb(), new ArrayList<>());
            }

            List<View> group = this.zze.get(node.zzb());
            boolean wrapped = node.zzh();
            View groupedView = view;
            if (wrapped) {
               groupedView = wrapper;
            }

            group.add(groupedView);
         }

         // Children are added only when the content itself is a ViewGroup. Positioned children of
         // a wrapped node go into the wrapper, beside the content rather than inside it.
         if (content instanceof ViewGroup) {
            Iterator<zzaz> children = node.zzc().iterator();

            while(children.hasNext()) {
               zzaz child = children.next();
               View childView = this.zza(child);
               if (wrapper != null && child.zzg()) {
                  wrapper.addView(childView);
               } else {
                  ((ViewGroup)content).addView(childView);
               }
            }
         }

         if (node.zzh()) {
            return wrapper;
         } else {
            return content.zza();
         }
      }
   }

   /**
    * Any click listener set on this container is ignored.
    */
   @Override
   public final void setOnClickListener(View.OnClickListener listener) {
   }

   public final void zza(zzax valueSource) {
      this.zzf = valueSource;
      Iterator<Map.Entry<zzbf, String>> boundViews = this.zzd.entrySet().iterator();

      while(boundViews.hasNext()) {
         Map.Entry<zzbf, String> entry = boundViews.next();
         String dataKey = entry.getValue();
         String value = this.zza(dataKey);
         zzbf content = entry.getKey();
         // Content is shown and given its value when the value is non-empty, or when it is a
         // ViewGroup with no data key, which then receives null. Everything else is hidden, e.g. a
         // TEXT node whose key maps to "".
         if (content instanceof ViewGroup && dataKey == null || value != null && !value.isEmpty()) {
            content.zza(value);
            content.zza().setVisibility(View.VISIBLE);
            continue;
         }

         content.zza().setVisibility(View.GONE);
      }

      Iterator<Map.Entry<String, List<View>>> groups = this.zze.entrySet().iterator();

      while(groups.hasNext()) {
         Map.Entry<String, List<View>> group = groups.next();
         String hideKey = group.getKey();
         // Any non-null value for a hide key, even an empty one, hides every view in that group,
         // overriding the visibility set above.
         if (this.zza(hideKey) != null) {
            Iterator<View> views = group.getValue().iterator();

            while(views.hasNext()) {
               View view = views.next();
               view.setVisibility(8);
            }
         }
      }

      // Collapsing starts from the single root that the build added.
      View firstChild = this.getChildAt(0);
      if (firstChild != null) {
         zza(firstChild);
      }
   }

   // Hides a view group when all of its children are hidden.
   private static void zza(View view) {
      // Children are collapsed before their parent, so a group that holds only emptied groups is
      // hidden as well. A group with no children is left as it is, and only GONE (8) counts as
      // hidden, not INVISIBLE.
      if (view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup)view;
         int childCount = group.getChildCount();
         if (0 != childCount) {
            int hiddenCount = 0;

            for(int i = 0; i < childCount; ++i) {
               View child = group.getChildAt(i);
               zza(child);
               if (child.getVisibility() == 8) {
                  ++hiddenCount;
               }
            }

            if (hiddenCount == childCount) {
               view.setVisibility(View.GONE);
            }
         }
      }
   }
}
