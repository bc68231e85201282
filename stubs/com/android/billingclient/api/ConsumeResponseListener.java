package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's listener (billing service): told whether a purchase was consumed.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
