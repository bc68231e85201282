package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's listener (billing service): given the product details asked for.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
