package com.android.vending.billing.util;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the Google Play Store's billing service and the user's Play account (an outside
 * service that can't be had here). The products the publisher set up in the Play console, with
 * their prices, are read from play-console.txt beside this file. Nobody pays here: a
 * purchase ends unpaid unless a test's own call to pay(sku) has paid for the next purchase of
 * that sku; refund(sku) takes an owned purchase back, as a refund in the Play console does.
 */
public final class PlayStore {
    private static final Properties console = new Properties();
    private static final Map<String, String> owned = new HashMap<String, String>();
    private static final Set<String> paid = new HashSet<String>();
    private static int orders;

    static {
        try (InputStream in = PlayStore.class.getResourceAsStream("play-console.txt")) {
            console.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private PlayStore() {
    }

    /** A test pays for the next purchase of sku. */
    public static synchronized void pay(String sku) {
        paid.add(sku);
    }

    /** A test refunds the owned purchase of sku. */
    public static synchronized void refund(String sku) {
        owned.remove(sku);
    }

    static synchronized Inventory queryInventory(List<String> skus) {
        Inventory inventory = new Inventory();
        if (skus != null) {
            for (String sku : skus) {
                String price = console.getProperty(sku);
                if (price != null) {
                    inventory.addSkuDetails(new SkuDetails(sku, price));
                }
            }
        }
        try {
            for (String json : owned.values()) {
                inventory.addPurchase(new Purchase(json));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return inventory;
    }

    /** The answer of the purchase screen, as the activity result's data. */
    static synchronized Intent purchase(String sku, String developerPayload) {
        Intent data = new Intent();
        int response = IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED;
        if (console.getProperty(sku) == null) {
            response = IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
        } else if (owned.containsKey(sku)) {
            response = IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
        } else if (paid.remove(sku)) {
            try {
                String json = new JSONObject()
                        .put("orderId", "GPA.1234-5678-9012-" + (++orders))
                        .put("productId", sku)
                        .put("purchaseState", 0)
                        .put("developerPayload", developerPayload)
                        .toString();
                owned.put(sku, json);
                data.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, json);
                response = IabHelper.BILLING_RESPONSE_RESULT_OK;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        data.putExtra(IabHelper.RESPONSE_CODE, response);
        return data;
    }
}
