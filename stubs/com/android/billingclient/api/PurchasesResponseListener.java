package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's listener (billing service): given the purchases that the user owns.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
