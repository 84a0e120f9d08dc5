package com.android.vending.billing.util;

/**
 * Stand-in for IabResult of Google Play in-app billing v3 (the sample helper that talks to the
 * Play Store's billing service, which can't be had here): the response code of one billing call.
 */
public class IabResult {
    private final int mResponse;

    public IabResult(int response) {
        mResponse = response;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
