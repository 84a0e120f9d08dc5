package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Purchase of Google Play in-app billing v3 (Play's billing service can't be had
 * here): one owned product, read from the purchase data JSON the Play service hands back.
 */
public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
