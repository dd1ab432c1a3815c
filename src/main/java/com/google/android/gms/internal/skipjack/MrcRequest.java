/*
 * Reports a purchase to the fixed MRC endpoint. The constructor fills request parameters: the SDK
 * version, "mcid" from tid, "oid" from invoiceId, and SKUs and quantities joined by commas in list
 * order. Priority is MED. Failures are logged with their code and message.
 */
package com.google.android.gms.internal.skipjack;

import android.util.Log;

import com.google.android.gms.ads.afsn.purchases.PurchaseInfo;

import java.util.Iterator;
import java.util.List;

public final class MrcRequest extends BaseRequest {

  @Override
  public final Priority getPriority() {
    return Priority.MED;
  }

  @Override
  public final void onFailure(int errorCode, String message) {
    // The initial capacity covers the fixed text plus the message length. A null message is
    // counted as "null", which is four characters.
    Log.e("AdSense for Search", new StringBuilder(59 + String.valueOf(message).length())
            .append("MRC Server Request Failed! Error Code: ")
            .append(errorCode)
            .append(" reason: ")
            .append(message)
            .toString());
  }

  @Override
  public final void onResponse(String responseString) {
    new StringBuilder("Mrc Response: ").append(responseString);
  }

  @Override
  public final String getUrl() {
    return "https://www.google.com/ads/mrc";
  }

  public MrcRequest(List<PurchaseInfo> purchaseList, String invoiceId, String tid, RequestManager requestManager) {
    super(requestManager);
    this.params.put("sdkv", "afsn-sdk-android-3.0.0");
    this.params.put("mcid", tid);
    this.params.put("oid", invoiceId);
    StringBuilder sb = new StringBuilder();
    StringBuilder sb2 = new StringBuilder();
    // A comma goes before every item except the first. For example, items (A, 2) and (B, 1) give
    // sku "A,B" and qty "2,1", and an empty list gives "" for both.
    boolean firstItem = true;
    Iterator<PurchaseInfo> it = purchaseList.iterator();
    while (it.hasNext()) {
      PurchaseInfo next = (PurchaseInfo) it.next();
      if (!firstItem) {
        sb.append(",");
        sb2.append(",");
      }
      if (firstItem) {
        firstItem = false;
      }
      sb.append(next.getSku());
      sb2.append(next.getQuantity());
    }
    this.params.put("sku", sb.toString());
    this.params.put("qty", sb2.toString());
  }
}
