package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's product details (billing service).
 */
public class SkuDetails {
    private final String mSku;
    private final String mType;
    private final String mPrice;

    /**
     * Built from separate fields here, while Play Billing's SkuDetails is built from JSON.
     */
    SkuDetails(String sku, String type, String price) {
        mSku = sku;
        mType = type;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }
}
