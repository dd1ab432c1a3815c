package com.evlerio.imadsdk.video_interstitial.ad;

import com.evlerio.imadsdk.core.ad.AdResponse;

import java.util.Comparator;

/**
 * Raw Comparator: both arguments must be AdResponse.ImageUrl or the casts throw
 * ClassCastException.
 */
public class PriorityComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        AdResponse.ImageUrl au = (AdResponse.ImageUrl) a;
        AdResponse.ImageUrl bu = (AdResponse.ImageUrl) b;

        // Ascending: a lower order value sorts first.
        return au.getOrder() - bu.getOrder();
    }
}
