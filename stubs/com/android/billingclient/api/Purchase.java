package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for Google Play Billing's purchase (billing service). The stand-in's purchases are paid.
 */
public class Purchase {
    final String mType;
    private final String mSku;
    private final String mPurchaseToken;
    boolean mAcknowledged = false;

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    Purchase(String sku, String type, String purchaseToken) {
        mSku = sku;
        mType = type;
        mPurchaseToken = purchaseToken;
    }

    /**
     * Always PURCHASED here, while Play Billing's purchase can also be pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(mSku));
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }
}
