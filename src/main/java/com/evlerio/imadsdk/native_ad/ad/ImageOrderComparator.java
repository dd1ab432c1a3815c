/*
 * Sorts ImageUrl entries by ascending order value, so any list sorted with it puts its
 * lowest-ordered image first.
 */
package com.evlerio.imadsdk.native_ad.ad;

import com.evlerio.imadsdk.core.ad.AdResponse;

import java.util.Comparator;

public class ImageOrderComparator implements Comparator {
    @Override
    public int compare(Object o, Object o2) {
        AdResponse.ImageUrl imageA = (AdResponse.ImageUrl) o;
        AdResponse.ImageUrl imageB = (AdResponse.ImageUrl) o2;

        return imageA.getOrder() - imageB.getOrder();
    }
}
