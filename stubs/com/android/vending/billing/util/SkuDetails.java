package com.android.vending.billing.util;

/**
 * Stand-in for SkuDetails of Google Play in-app billing v3 (Play's billing service can't be had
 * here): a product as set up in the Play console, with its price text.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
