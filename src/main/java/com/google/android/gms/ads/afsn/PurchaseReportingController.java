/*
 * Public entry point for purchase reporting. The constructor builds one PurchaseReporter from the
 * channel id and context, and reportPurchase passes the list and product id straight to it without
 * checking them.
 */
package com.google.android.gms.ads.afsn;

import android.content.Context;

import com.google.android.gms.ads.afsn.purchases.PurchaseInfo;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.skipjack.PurchaseReporter;

import java.util.List;

@KeepForSdk
public final class PurchaseReportingController {
  private final PurchaseReporter reporter;

  @KeepForSdk
  public PurchaseReportingController(Context context, String channelId) {
    this.reporter = new PurchaseReporter(channelId, context);
  }

  @KeepForSdk
  public final void reportPurchase(List<PurchaseInfo> purchaseList, String productId) {
    reporter.reportPurchase(purchaseList, productId);
  }
}
