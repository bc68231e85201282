package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's listener (billing service): told whether a purchase was acknowledged.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
