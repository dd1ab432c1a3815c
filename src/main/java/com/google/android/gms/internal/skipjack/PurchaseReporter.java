/*
 * Binds a channel id to the shared RequestManager when constructed; each reportPurchase wraps the
 * list, invoice id and channel in one MrcRequest and enqueues it, so the call returns before
 * anything is sent.
 */
package com.google.android.gms.internal.skipjack;

import android.content.Context;

import com.google.android.gms.ads.afsn.purchases.PurchaseInfo;

import java.util.List;

/**
 * Reports the purchases of one order, for one channel, to the ad server (a medium-priority
 * MrcRequest).
 */
public final class PurchaseReporter {
  private final String channelId;
  private final RequestManager requestManager;

  public PurchaseReporter(String channelId, Context context) {
    this.channelId = channelId;
    this.requestManager = RequestManager.getInstance(context);
  }

  public final void reportPurchase(List<PurchaseInfo> purchaseList, String invoiceId) {
    requestManager.enqueue(new MrcRequest(purchaseList, invoiceId, channelId, requestManager));
  }
}
