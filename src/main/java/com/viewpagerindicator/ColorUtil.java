/*
 * Parses a color string into an Android color int, accepting either a hash-prefixed form or
 * comma-separated decimal components.
 */
package com.viewpagerindicator;

import android.graphics.Color;

public class ColorUtil {

    public static int parseColorRGBA(String colorRGBA) {
        if (colorRGBA.startsWith("#")) {
            return Color.parseColor(colorRGBA);
        }
        else {
            String a = "0";
            String[] s = colorRGBA.split(",");
            int r = s[0] != null ? Integer.parseInt(s[0].trim()) : 0;
            int g = s[1] != null ? Integer.parseInt(s[1].trim()) : 0;
            int b = s[2] != null ? Integer.parseInt(s[2].trim()) : 0;
            int argb = -1;

            // With four parts the fourth is alpha, so "255,0,0,128" gives half-transparent red;
            // with three, Color.rgb gives an opaque color.
            if (s.length == 4){
                a = s[3] != null ? s[3].trim() : a;
                argb = Color.argb(Integer.parseInt(a), r, g, b);
            }
            else {
                argb = Color.rgb(r, g, b);
            }
            return argb;
        }
    }
}
