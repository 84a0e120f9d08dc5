package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.List;

/**
 * Stand-in for IabHelper of Google Play in-app billing v3 (the sample helper that binds to the
 * Play Store's billing service, which can't be had here). It talks to PlayStore, the stand-in's
 * Play service, and calls its listeners on the main looper as the real helper does. The purchase
 * screen's answer comes back through handleActivityResult; it is unpaid unless a test paid.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
            }
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inv = PlayStore.queryInventory(querySkuDetails ? moreSkus : null);
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inv);
            }
        });
    }

    /** Opens the purchase screen; its answer comes back as the activity result for requestCode. */
    public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        final Intent data = PlayStore.purchase(sku, extraData);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, Activity.RESULT_OK, data);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA));
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE), null);
        }
        return true;
    }
}
