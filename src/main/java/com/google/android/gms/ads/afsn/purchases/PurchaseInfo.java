/*
 * Immutable pair of a SKU string and a quantity. getQuantity boxes the stored int on each call.
 * MrcRequest joins these values into comma-separated sku and qty parameters.
 */
package com.google.android.gms.ads.afsn.purchases;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public final class PurchaseInfo {
  private final String sku;
  private final int quantity;

  @KeepForSdk
  public PurchaseInfo(String sku, int quantity) {
    this.sku = sku;
    this.quantity = quantity;
  }

  @KeepForSdk
  public final Integer getQuantity() {
    return Integer.valueOf(this.quantity);
  }

  @KeepForSdk
  public final String getSku() {
    return this.sku;
  }
}
