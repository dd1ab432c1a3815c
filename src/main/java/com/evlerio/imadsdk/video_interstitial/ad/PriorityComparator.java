package com.evlerio.imadsdk.video_interstitial.ad;

import com.evlerio.imadsdk.core.ad.AdResponse2;

import java.util.Comparator;

/**
 * Raw Comparator: both arguments must be AdResponse2.ImageUrl or the casts throw
 * ClassCastException.
 */
public class PriorityComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        AdResponse2.ImageUrl au = (AdResponse2.ImageUrl) a;
        AdResponse2.ImageUrl bu = (AdResponse2.ImageUrl) b;

        // Ascending: a lower order value sorts first.
        return au.getOrder() - bu.getOrder();
    }
}
